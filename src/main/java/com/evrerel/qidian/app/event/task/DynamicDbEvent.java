/*
 * Reports whether a database step for the given task id succeeded, using RESULT_SUCCESS or
 * RESULT_ERROR.
 */
package com.evrerel.qidian.app.event.task;

import com.evrerel.qidian.app.event.base.IEventType;

public class DynamicDbEvent implements IEventType{
    public static final int RESULT_ERROR = 0;
    public static final int RESULT_SUCCESS = 1;

    /**
     * The constructor overwrites both of these defaults.
     */
    private int result = RESULT_ERROR;
    private long taskId = 0;

    public DynamicDbEvent(int result, long taskId) {
        this.result = result;
        this.taskId = taskId;
    }

    public int getResult() {
        return result;
    }

    public long getTaskId() {
        return taskId;
    }
}
