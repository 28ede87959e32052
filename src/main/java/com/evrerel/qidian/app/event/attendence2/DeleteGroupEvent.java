/*
 * An immutable event whose single flag, fixed at construction, reports the outcome of deleting a
 * group.
 */
package com.evrerel.qidian.app.event.attendence2;

import com.evrerel.qidian.app.event.base.IEventType;

/**
 * A group was deleted (flag 1).
 */
public class DeleteGroupEvent implements IEventType {
    private int flag;

    public DeleteGroupEvent(int flag) {
        this.flag = flag;
    }

    public int getFlag() {
        return flag;
    }
}
