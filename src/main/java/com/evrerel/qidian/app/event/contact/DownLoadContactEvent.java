/*
 * Carries the result of a contact download as an event: a status code, meant to be one of the
 * three constants, plus the downloaded contacts as a JSON string.
 */
package com.evrerel.qidian.app.event.contact;

import com.evrerel.qidian.app.event.base.IEventType;

/**
 * 联系人下载后发送的事件
 */
public class DownLoadContactEvent implements IEventType {

    public static final int LOAD_SUCCESS = 0;
    public static final int LOAD_FAIL = 1;
    public static final int LOAD_ING = 2;
    private String jsonString = "";
    private int result = LOAD_SUCCESS;

    /**
     * Status-only form, used when there are no contacts to pass; getJsonString then returns the
     * empty initial value.
     */
    public DownLoadContactEvent(int result) {
        this.result = result;
    }

    public DownLoadContactEvent(int result, String contacts) {
        this.jsonString = contacts;
        this.result = result;
    }

    public String getJsonString() {
        return jsonString;
    }

    public int getResult() {
        return result;
    }
}
