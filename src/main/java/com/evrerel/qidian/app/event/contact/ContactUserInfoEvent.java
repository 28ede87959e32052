/*
 * Event carrying one int code read through getType; the constants list the defined codes, from
 * load success or failure through user changes to account deletion or closing.
 */
package com.evrerel.qidian.app.event.contact;

import com.evrerel.qidian.app.event.base.IEventType;

/**
 * 用户信息加载结果事件
 */
public class ContactUserInfoEvent implements IEventType {
    public static final int LOAD_SUCCESS = 0;
    public static final int LOAD_FAIL = 1;
    public static final int LOAD_CHANGE = 2;    //用户变更通知(昵称等变化)
    public static final int DELETE_ACCOUNT = 3;
    public static final int CLOSE_ACCOUNT = 4;
    int type;

    public ContactUserInfoEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
