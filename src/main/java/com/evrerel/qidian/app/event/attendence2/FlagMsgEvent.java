package com.evrerel.qidian.app.event.attendence2;

import com.evrerel.qidian.app.event.base.IEventType;

/**
 * The answer shared by the attendance events: flag 1 done, else failed with msg.
 */
public abstract class FlagMsgEvent implements IEventType {
    private int flag;
    private String msg;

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
