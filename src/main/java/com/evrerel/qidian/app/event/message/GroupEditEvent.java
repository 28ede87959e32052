/*
 * Carries the outcome of one group edit request: the group id, which operation ran (a GROUP_
 * constant), whether it succeeded (an EDIT_ constant) and an untyped payload. All four fields are
 * set once in the constructor and are only read afterwards.
 */
package com.evrerel.qidian.app.event.message;

import com.evrerel.qidian.app.event.base.IEventType;

public class GroupEditEvent implements IEventType {
    private String group_id;
    private int type;//进行的操作
    private int response;//请求结果
    private Object msg;

    /**
     * Values for response. The constructor does not check the argument against them.
     */
    public static final int EDIT_SUCCESS = 0;
    public static final int EDIT_FAIL = 1;

    public static final int GROUP_QUIT = 0;
    public static final int GROUP_INVITE = 1;
    public static final int GROUP_KICK = 2;
    public static final int GROUP_SUBJECT = 3;
    public static final int GROUP_CREATE = 4;

    /**
     * The argument order differs from the field order: msg comes second, and type comes before
     * response, so callers passing two ints must keep type first.
     */
    public GroupEditEvent(String group_id, Object msg, int type, int response) {
        this.group_id = group_id;
        this.type = type;
        this.response = response;
        this.msg = msg;
    }

    public int getType() {
        return type;
    }

    public int getResponse() {
        return response;
    }

    public String getGroup_id() {
        return group_id;
    }

    public Object getMsg() {
        return msg;
    }
}
