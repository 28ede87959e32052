package com.evrerel.qidian.app.event.moment;

import com.evrerel.qidian.app.event.base.IEventType;

/**
 * The work circle's unread notification count; -1 asks the listeners to fetch it again.
 */
public class MomentNotifyEvent implements IEventType {
    private int count;

    public MomentNotifyEvent(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
