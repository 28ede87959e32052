package com.evrerel.qidian.contact.bean;

/**
 * A member's current out-of-office state as the attendance records carry it ("out"): the state and
 * its start and end times.
 */
public class ContactStates {
    private String end_time;
    private String start_time;
    private String state;
    private long user_id;

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }
}
