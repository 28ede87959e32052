package com.evrerel.qidian.app.event.attendence2;

import com.evrerel.qidian.app.event.base.IEventType;

/**
 * A work log was deleted (flag 1) or not (msg).
 */
public class DeleteLogEvent implements IEventType {
    private int flag;
    private String msg;

    public DeleteLogEvent() {
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
