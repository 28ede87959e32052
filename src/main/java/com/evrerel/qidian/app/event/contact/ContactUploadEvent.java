/*
 * Event reporting an upload outcome code, LOAD_SUCCESS or LOAD_FAIL, read back through getStatus.
 */
package com.evrerel.qidian.app.event.contact;

import com.evrerel.qidian.app.event.base.IEventType;

/**
 * 联系人批量上传成功失败的消息
 */
public class ContactUploadEvent implements IEventType {
    public static final int LOAD_SUCCESS = 0;
    public static final int LOAD_FAIL = 1;
    /**
     * The constructor always overwrites this default.
     */
    private int result = LOAD_FAIL;

    public ContactUploadEvent(int result) {
        this.result = result;
    }

    public int getStatus() {
        return result;
    }
}
