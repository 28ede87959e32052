/*
 * Holds only a result code, RESULT_SUCCESS or RESULT_ERROR, for a task database operation.
 */
package com.evrerel.qidian.app.event.task;

import com.evrerel.qidian.app.event.base.IEventType;

public class TaskDbEvent implements IEventType{
    public static final int RESULT_ERROR = 0;
    public static final int RESULT_SUCCESS = 1;

    /**
     * The constructor always replaces this default.
     */
    private int result = RESULT_ERROR;

    public TaskDbEvent(int result) {
        this.result = result;
    }

    public int getResult() {
        return result;
    }
}
