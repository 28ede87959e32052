/*
 * Plain serializable data holder for one teleconference, with snake_case fields and matching
 * getters and setters. No method checks, converts or relates any of the values.
 */
package com.evrerel.qidian.teleconference.bean;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * A teleconference as the server returns it. type: 0 immediate, 1 booked once, 2 recurring on the
 * weekdays of point (0 Sunday .. 6 Saturday); status: 0 booked, 1 running, 2 ended.
 */
public class TeleConferenceBean implements Serializable {

    private String conf_id;
    private String name;
    private int type;
    private int status;
    private String creator;
    private String creator_name;
    /**
     * start_time and start_date are separate Date values, and nothing here combines them.
     */
    private Date start_time;
    private Date start_date;
    /**
     * Weekday numbers, e.g. [1, 3, 5] means Monday, Wednesday and Friday; Calendar.DAY_OF_WEEK
     * values are one higher, since Sunday is 1 there.
     */
    private List<Integer> point;
    /**
     * The members list and the counts number and online_number are stored independently, and
     * nothing here keeps them consistent.
     */
    private List<MemberBean> members;
    private int number;
    private int online_number;

    public String getConf_id() {
        return conf_id;
    }

    public void setConf_id(String conf_id) {
        this.conf_id = conf_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getCreator_name() {
        return creator_name;
    }

    public void setCreator_name(String creator_name) {
        this.creator_name = creator_name;
    }

    public Date getStart_time() {
        return start_time;
    }

    public void setStart_time(Date start_time) {
        this.start_time = start_time;
    }

    public Date getStart_date() {
        return start_date;
    }

    public void setStart_date(Date start_date) {
        this.start_date = start_date;
    }

    public List<Integer> getPoint() {
        return point;
    }

    public void setPoint(List<Integer> point) {
        this.point = point;
    }

    public List<MemberBean> getMembers() {
        return members;
    }

    public void setMembers(List<MemberBean> members) {
        this.members = members;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getOnline_number() {
        return online_number;
    }

    public void setOnline_number(int online_number) {
        this.online_number = online_number;
    }
}
