/*
 * Event with a one-value EventType, an untyped payload and a result code of SUCCESS or FAIL, all
 * set by its single constructor.
 */
package com.evrerel.qidian.app.event.contact;

import com.evrerel.qidian.app.event.base.IEventType;

/**
 * 读取本地联系人相关的事件
 */
public class ReadLocalContactsEvent implements IEventType {

    private EventType type;
    private Object msg;
    private int result;
    public static final int SUCCESS = 0;
    public static final int FAIL = 1;

    public enum EventType {
        GET_CONTACTS_LIST
    }

    public ReadLocalContactsEvent(EventType type, Object msg, int result) {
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
