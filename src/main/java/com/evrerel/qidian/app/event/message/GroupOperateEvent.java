/*
 * Reports a change to a group or conversation by its group_id, with a type code and a text
 * message, all fixed at construction.
 */
package com.evrerel.qidian.app.event.message;

import com.evrerel.qidian.app.event.base.IEventType;

public class GroupOperateEvent implements IEventType{

    private String group_id;
    private int type;
    private String msg;

    /**
     * Values for type. The constructor accepts any int without checking it against these.
     */
    public static final int GROUP_MEMBERS_CHANGE = 0;
    public static final int GROUP_NAME_CHANGE = 1;
    public static final int CONV_MUTE_CHANGE = 2;

    public GroupOperateEvent(String group_id, int type, String msg){
        this.group_id = group_id;
        this.type = type;
        this.msg = msg;
    }

    public int getType() {
        return type;
    }
    public String getMsg() {
        return msg;
    }
    public String getGroup_id() {
        return group_id;
    }
}
