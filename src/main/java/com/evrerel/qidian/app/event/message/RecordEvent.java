/*
 * Event holding a type code, TYPE_PLAY or TYPE_RECORD, and an int msg, both set once by the
 * constructor.
 */
package com.evrerel.qidian.app.event.message;

import com.evrerel.qidian.app.event.base.IEventType;

public class RecordEvent implements IEventType {
    private int type = TYPE_PLAY;
    private int msg;

    public static final int TYPE_PLAY = 0;
    public static final int TYPE_RECORD = 1;

    /**
     * Any int is stored as the type, replacing the TYPE_PLAY default.
     */
    public RecordEvent(int type, int msg) {
        this.type = type;
        this.msg = msg;
    }

    public int getType() {
        return type;
    }

    public int getMsg() {
        return msg;
    }
}
