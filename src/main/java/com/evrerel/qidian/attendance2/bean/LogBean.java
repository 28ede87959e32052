/*
 * A work-log entry: its type tells whether content holds text or a picture URL.
 */
package com.evrerel.qidian.attendance2.bean;

/**
 * A work-log entry: type 0 text, 1 picture URL; time in ms.
 */
public class LogBean {
    private int id;
    private int type;
    /**
     * A long is needed: a millisecond count passes int's limit of 2,147,483,647 after about 24.8
     * days.
     */
    private long time;
    private String content;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
