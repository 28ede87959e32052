/*
 * Reports the outcome of a contact restore as a status code, LOAD_SUCCESS or LOAD_FAIL, set by the
 * only constructor and with no setter.
 */
package com.evrerel.qidian.app.event.contact;

import com.evrerel.qidian.app.event.base.IEventType;

/**
 * 联系人恢复结果返回
 */
public class RestoreContactsEvent implements IEventType {

    public static final int LOAD_SUCCESS = 0;
    public static final int LOAD_FAIL = 1;
    private int result = LOAD_SUCCESS;

    public RestoreContactsEvent(int result) {
        this.result = result;
    }

    public int getResult() {
        return result;
    }
}
