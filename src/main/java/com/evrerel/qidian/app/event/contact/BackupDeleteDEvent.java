/*
 * Event reporting one outcome code, LOAD_SUCCESS or LOAD_FAIL, read back through getStatus.
 */
package com.evrerel.qidian.app.event.contact;

import com.evrerel.qidian.app.event.base.IEventType;

/**
 * 联系人一次性删除完成以后的回调
 */
public class BackupDeleteDEvent implements IEventType {
    public static final int LOAD_SUCCESS = 0;
    public static final int LOAD_FAIL = 1;
    /**
     * The constructor always overwrites this initial value.
     */
    private int result = LOAD_FAIL;

    public BackupDeleteDEvent(int result) {
        this.result = result;
    }

    public int getStatus() {
        return result;
    }
}
