/*
 * Event object reporting an XMPP connection state as one int code from the constants below, fixed
 * at construction.
 */
package com.evrerel.qidian.app.event.main;

import com.evrerel.qidian.app.event.base.IEventType;

public class XmppConnectionEvent implements IEventType {

    /**
     * 连接断开
     **/
    public static final int TYPE_DISCONNECT = 1;
    /**
     * 正在连接
     **/
    public static final int TYPE_CONNECTING = 2;
    /**
     * 已经连接
     **/
    public static final int TYPE_CONNECTED = 3;
    /**断线重连中*/
    public static final int TYPE_RECONNECTED = 4;
    /**
     * Codes run from 1 to 4, so zero matches none of them.
     */
    private int type;

    public XmppConnectionEvent(int type) {

        this.type = type;
    }

    public int getType() {
        return type;
    }

}
