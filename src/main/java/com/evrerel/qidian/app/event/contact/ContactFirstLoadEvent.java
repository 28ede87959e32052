/*
 * Event carrying one int code, set by the constructor and read back through getType; LOAD_SUCCESS
 * and LOAD_FAIL are the defined values.
 */
package com.evrerel.qidian.app.event.contact;

import com.evrerel.qidian.app.event.base.IEventType;

/**
 * 联系人启动加载事件
 */
public class ContactFirstLoadEvent implements IEventType {
    public static final int LOAD_SUCCESS = 0;
    public static final int LOAD_FAIL = 1;
    int type;

    public ContactFirstLoadEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
