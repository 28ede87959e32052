/*
 * Carries a list of Dynamic items together with a task id and a position. The getter turns a null
 * list into an empty one.
 */
package com.evrerel.qidian.app.event.task;

import com.evrerel.qidian.app.db.bean.Dynamic;
import com.evrerel.qidian.app.event.base.IEventType;

import java.util.ArrayList;
import java.util.List;

public class DynamicDataEvent implements IEventType{
    private List<Dynamic> dynamicList = null;
    private long taskId = 0;
    /**
     * This default of -1 is always replaced by the constructor argument.
     */
    private int position = -1;

    public DynamicDataEvent(List<Dynamic> dynamicList, long taskId, int position) {
        if(this.dynamicList == null){
            this.dynamicList = new ArrayList<>();
            if(dynamicList != null){
                this.dynamicList.clear();
                this.dynamicList.addAll(dynamicList);
            }
        }

        this.dynamicList = dynamicList;
        this.taskId = taskId;
        this.position = position;
    }

    public List<Dynamic> getDynamicList() {
        // When the field is null, each call returns a new empty list, so anything added to that
        // result is not kept.
        return (dynamicList == null) ? new ArrayList<Dynamic>() : dynamicList;
    }

    public long getTaskId() {
        return taskId;
    }

    public int getPosition() {
        return position;
    }
}
