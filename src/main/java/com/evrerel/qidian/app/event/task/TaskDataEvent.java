/*
 * Carries a loaded task list with a result code and a firstLoad flag. The constructor copies the
 * tasks into a list the event owns.
 */
package com.evrerel.qidian.app.event.task;

import com.evrerel.qidian.app.db.bean.Task;
import com.evrerel.qidian.app.event.base.IEventType;

import java.util.ArrayList;
import java.util.List;

public class TaskDataEvent implements IEventType {

    public static final int RESULT_ERROR = 0;
    public static final int RESULT_SUCCESS = 1;

    private int result = RESULT_ERROR;
    private List<Task> taskList = null;
    private boolean firstLoad = false;

    public TaskDataEvent(int result, boolean firstLoad, List<Task> taskList) {
        this.result = result;
        // Always creates the list, so a null taskList gives an empty list rather than null, and
        // later changes to the caller's list do not reach the event.
        if(this.taskList == null){
            this.taskList = new ArrayList<>();
        }

        if(taskList != null){
            this.taskList.clear();
            this.taskList.addAll(taskList);
        }
        this.firstLoad = firstLoad;
    }

    public int getResult() {
        return result;
    }

    /**
     * Returns the owned list itself, so all receivers share it and can change it.
     */
    public List<Task> getTaskList() {
        if (taskList == null) {
            taskList = new ArrayList<>();
        }
        return taskList;
    }

    public boolean isFirstLoad() {
        return firstLoad;
    }
}
