/*
 * Event carrying a result code (LOAD_SUCCESS, LOAD_FAIL or LOAD_EMPTY), a JSON text and a total
 * count.
 */
package com.evrerel.qidian.app.event.contact;

import com.evrerel.qidian.app.event.base.IEventType;

/**
 * 联系人备份事件
 */
public class ContactToJsonStringEvent implements IEventType {
    public static final int LOAD_SUCCESS = 0;
    public static final int LOAD_FAIL = 1;
    public static final int LOAD_EMPTY = 2;
    public int result = LOAD_SUCCESS;
    private String jsonString = "";
    private int total = 0;

    /**
     * The contacts argument overwrites the field initializer, so passing null makes getJsonString
     * return null.
     */
    public ContactToJsonStringEvent(int result, String contacts, int total) {
        this.result = result;
        this.jsonString = contacts;
        this.total = total;
    }

    public String getJsonString() {
        return jsonString;
    }

    public int getTotal() {
        return total;
    }
}
