package com.evrerel.qidian.attendance2.bean;

/**
 * A punch time and day of a month record row; queka = the punch is missing.
 */
public class TimeAndDateBean {
    private String time;
    private String date;
    private boolean queka;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public boolean isQueka() {
        return queka;
    }

    public void setQueka(boolean queka) {
        this.queka = queka;
    }
}
