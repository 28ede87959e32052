/*
 * Describes a task change as an action code and an untyped object, plus a flag set afterwards
 * through setForDynamic. Two code ranges share the action field: positive RESULT_ values name the
 * kind of operation, and negative ACTION_ values name a stage of it.
 */
package com.evrerel.qidian.app.event.task;

import com.evrerel.qidian.app.event.base.IEventType;

public class TaskChangeEvent implements IEventType{

    /**
     * RESULT_ADD is 3. This default is always overwritten by the constructor.
     */
    private int action = RESULT_ADD;
    private Object object = null;
    /**
     * Not a constructor argument, so it stays false unless setForDynamic is called after
     * construction.
     */
    private boolean forDynamic = false;

    //操作类别: add/update/delete
    public static final int RESULT_UPDATE = 1;
    public static final int RESULT_DELETE = 2;
    public static final int RESULT_ADD = 3;

    //操作动作定义:
    //查询: 想查询/加载查询/加载成功/加载失败
    public static final int ACTION_WANT_ADD = -1;
    /**
     * Each operation has its own band of negative values: add uses -1 to -4, update -5 to -7 and
     * delete -8 to -10, so no two stages share a value and none collides with the positive RESULT_
     * codes.
     */
    public static final int ACTION_LOAD_ADD = -2;
    public static final int ACTION_OVER_ADD = -3;
    public static final int ACTION_ERROR_ADD = -4;

    //更新: 加载更新/更新成功/更新失败
    public static final int ACTION_LOAD_UPDATE = -5;
    public static final int ACTION_OVER_UPDATE = -6;
    public static final int ACTION_ERROR_UPDATE = -7;

    //删除: 加载删除/删除成功/删除失败
    public static final int ACTION_LOAD_DELETE = -8;
    public static final int ACTION_OVER_DELETE = -9;
    public static final int ACTION_ERROR_DELETE = -10;

    public TaskChangeEvent(int action, Object object) {
        this.action = action;
        this.object = object;
    }

    public int getAction() {
        return action;
    }

    public Object getObject() {
        return object;
    }

    public boolean isForDynamic() {
        return forDynamic;
    }

    public void setForDynamic(boolean forDynamic) {
        this.forDynamic = forDynamic;
    }
}
