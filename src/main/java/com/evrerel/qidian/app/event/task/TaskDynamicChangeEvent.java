/*
 * Carries a task id in a public mutable field that has no getter.
 */
package com.evrerel.qidian.app.event.task;

import com.evrerel.qidian.app.event.base.IEventType;

public class TaskDynamicChangeEvent implements IEventType{
    public long taskId = 0;

    public TaskDynamicChangeEvent(long id){
        taskId = id;
    }
}
