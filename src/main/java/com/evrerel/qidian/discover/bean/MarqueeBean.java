package com.evrerel.qidian.discover.bean;

/**
 * One text of the Discover marquee.
 */
public class MarqueeBean {
    private String msg;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
