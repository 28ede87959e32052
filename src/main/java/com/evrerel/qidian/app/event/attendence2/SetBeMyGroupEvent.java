package com.evrerel.qidian.app.event.attendence2;

import com.evrerel.qidian.app.event.base.IEventType;

/**
 * A group was made the user's own (flag 1).
 */
public class SetBeMyGroupEvent implements IEventType {
    private int flag;

    public SetBeMyGroupEvent(int flag) {
        this.flag = flag;
    }

    public int getFlag() {
        return flag;
    }
}
