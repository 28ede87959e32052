/*
 * Reports the group SMS outcome as an enum value fixed at construction. Subscribers compare
 * getType() with SUCCESS or FAIL.
 */
package com.evrerel.qidian.app.event.sms;

import com.evrerel.qidian.app.event.base.BaseEvent;

/**
 * Outcome of sending the group SMS.
 */
public class SmsSendEvent extends BaseEvent {

    private EventType type;

    public enum EventType {
        SUCCESS, FAIL
    }

    public SmsSendEvent(EventType type) {
        this.type = type;
    }

    public EventType getType() {
        return type;
    }
}
