/*
 * Event tagged with an EventType for corp list or corp contacts, an untyped payload and a SUCCESS
 * or FAIL result code.
 */
package com.evrerel.qidian.app.event.contact;

import com.evrerel.qidian.app.event.base.IEventType;

/**
 * 伙伴联系人相关的事件
 */
public class RelateContactEvent implements IEventType {

    private EventType type;
    private Object msg;
    private int result;
    public static final int SUCCESS = 0;
    public static final int FAIL = 1;

    public enum EventType {
        GET_CORP_LIST, GET_CORP_CONTACTS
    }

    /**
     * The shorter constructors leave result 0, which equals SUCCESS, and this one-argument form
     * also leaves msg null.
     */
    public RelateContactEvent(EventType type) {
        this.type = type;
    }

    public RelateContactEvent(EventType type, Object msg) {
        this.type = type;
        this.msg = msg;
    }

    public RelateContactEvent(EventType type, Object msg, int result) {
        this.type = type;
        this.msg = msg;
        this.result = result;
    }


    public EventType getEvent() {
        return type;
    }

    /**
     * Receivers cast this Object to the type the sender stored.
     */
    public Object getMsg() {
        return msg;
    }

    public int getEventResult() {
        return result;
    }
}
