/*
 * Event tagged with an EventType naming the card operation, plus an untyped payload and a result
 * code of SUCCESS or FAIL.
 */
package com.evrerel.qidian.app.event.contact;

import com.evrerel.qidian.app.event.base.IEventType;

/**
 * 名片相关的事件
 */
public class CardContactEvent implements IEventType {

    private EventType type;
    private Object msg;
    private int result;
    public static final int SUCCESS = 0;
    public static final int FAIL = 1;

    public enum EventType {
        GET_ALL, GET_ONE, DELETE_ONE, MODIFY_ONE, CONFIRM_ONE, UPLOAD_ONE
    }

    /**
     * Leaves msg null and result 0, which equals SUCCESS.
     */
    public CardContactEvent(EventType type) {
        this.type = type;
    }

    public CardContactEvent(EventType type, Object msg, int result) {
        this.type = type;
        this.msg = msg;
        this.result = result;
    }

    public EventType getEvent() {
        return type;
    }

    /**
     * Receivers cast this Object to whatever type the sender stored in it.
     */
    public Object getMsg() {
        return msg;
    }

    public int getEventResult() {
        return result;
    }
}
