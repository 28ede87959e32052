/*
 * Pairs one Dynamic object with the id of its task, both stored as given and only read afterwards.
 */
package com.evrerel.qidian.app.event.task;

import com.evrerel.qidian.app.db.bean.Dynamic;
import com.evrerel.qidian.app.event.base.IEventType;

public class DynamicSendEvent implements IEventType{
    /**
     * Stored by reference, so changes to the Dynamic after sending are visible to receivers.
     */
    private Dynamic dynamic  = null;
    private long taskId = 0;

    public DynamicSendEvent(Dynamic dynamic, long taskId) {
        this.dynamic = dynamic;
        this.taskId = taskId;
    }

    public Dynamic getDynamic() {
        return dynamic;
    }

    public long getTaskId() {
        return taskId;
    }
}
