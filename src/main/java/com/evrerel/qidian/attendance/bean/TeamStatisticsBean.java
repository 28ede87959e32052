package com.evrerel.qidian.attendance.bean;

import java.util.List;

/**
 * A day's team attendance (first version), from "StatGroupResponse": the day, how many members are
 * counted, and how many of them are in each state (states.get(i) = members in state i).
 */
public class TeamStatisticsBean {
    private String day;
    private int total;
    private List<Integer> states;

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<Integer> getStates() {
        return states;
    }

    public void setStates(List<Integer> states) {
        this.states = states;
    }
}
