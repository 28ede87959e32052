/*
 * Carries the id of an item to delete, set once in the constructor.
 */
package com.evrerel.qidian.app.event.task;

import com.evrerel.qidian.app.event.base.IEventType;

public class TaskDesDelEvent implements IEventType{
    private long deleteId = 0;

    public TaskDesDelEvent(long id) {
        this.deleteId = id;
    }

    public long getDeleteId() {
        return deleteId;
    }
}
