/*
 * Signals that a message database operation touched a conversation, giving the conversation id and
 * the kind of operation.
 */
package com.evrerel.qidian.app.event.message;

import com.evrerel.qidian.app.event.base.IEventType;

public class MessageDbOperateEvent implements IEventType {

    /**
     * The codes start at 1, so a type of 0 matches none of them.
     */
    public static final int TYPE_INSERT = 1;
    public static final int TYPE_UPDATE = 2;
    public static final int TYPE_DELETE = 3;

    private String conv_id;
    private int type;

    public MessageDbOperateEvent(int type, String conv_id) {
        this.type = type;
        this.conv_id = conv_id;
    }

    public String getConv_id() {
        return conv_id;
    }

    public int getType() {
        return type;
    }
}
