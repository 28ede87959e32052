/*
 * One sign-in record, carried as plain getters and setters.
 */
package com.evrerel.qidian.attendance.bean;

/**
 * One sign-in record (first version): where (location name, address), when, its type and state.
 */
public class AttendanceRecordBean {
    /**
     * id and type are boxed, so they can be null when unset; unboxing them into int would throw.
     */
    private Integer id;
    private String location;
    private String state;
    private String time;
    private Integer type;
    private String address;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
