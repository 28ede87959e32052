/*
 * An immutable event whose only value, the flag, is fixed in the constructor and read by
 * subscribers after members change.
 */
package com.evrerel.qidian.app.event.attendence2;

import com.evrerel.qidian.app.event.base.IEventType;

/**
 * A group's members were changed (flag 1).
 */
public class ChangeGRoupMembersEvent implements IEventType {
    private int flag;

    public ChangeGRoupMembersEvent(int flag) {
        this.flag = flag;
    }

    public int getFlag() {
        return flag;
    }
}
