/*
 * Reports a sign-in or score-exchange request: which of the four EventType requests ran, SUCCESS
 * or FAIL, and an untyped payload.
 */
package com.evrerel.qidian.app.event.present;

import com.evrerel.qidian.app.event.base.IEventType;

public class SigninEvent implements IEventType {
    private EventType type;
    private Object msg;
    private int result;

    public static final int SUCCESS = 0;
    public static final int FAIL = 1;

    public enum EventType {
        GET_EXCHANGE_HISTORY_LIST,
        SCORES_EXCHANGE,
        GET_SIGNIN,
        MAKE_SIGNED
    }

    public SigninEvent(EventType type, int result, Object msg) {
        this.type = type;
        this.result = result;
        this.msg = msg;
    }

    /**
     * The getter names differ from the fields: getEvent returns type, and getEventResult returns
     * result.
     */
    public EventType getEvent() {
        return type;
    }

    public int getEventResult() {
        return result;
    }

    public Object getMsg() {
        return msg;
    }
}
