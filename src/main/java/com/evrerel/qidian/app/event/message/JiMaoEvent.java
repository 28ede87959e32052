/*
 * Event pairing a JiMaoInfo with an action code, ACTION_ADD or ACTION_UPDATE; both are set by the
 * constructor and only read through the getters.
 */
package com.evrerel.qidian.app.event.message;

import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.message.jimao.deckview.JiMaoInfo;

public class JiMaoEvent implements IEventType{
    private JiMaoInfo jiMaoInfo;
    private int action = ACTION_ADD;
    public static final int ACTION_ADD = 0;
    public static final int ACTION_UPDATE = 1;

    /**
     * Any int is accepted as the action without checking, and it always replaces the ACTION_ADD
     * default.
     */
    public JiMaoEvent(JiMaoInfo jiMaoInfo, int action) {
        this.jiMaoInfo = jiMaoInfo;
        this.action = action;
    }

    public JiMaoInfo getJiMaoInfo() {
        return jiMaoInfo;
    }

    public int getAction() {
        return action;
    }
}
