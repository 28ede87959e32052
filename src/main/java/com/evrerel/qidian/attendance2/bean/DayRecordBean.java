/*
 * Plain holder for one day's record. It keeps a date string, numbered on and off time strings, int
 * states numbered 1 and 2, an ifOnDay value and a dayNum count. Each getter returns exactly what
 * its setter stored, with no checks or conversion.
 */
package com.evrerel.qidian.attendance2.bean;

public class DayRecordBean {

    /**
     * The date is kept as a string; no format is parsed or enforced here.
     */
    private String date;
    /**
     * Int fields read as 0 when never set, so 0 cannot be told apart from a missing value.
     */
    private int ifOnDay;
    private int offState1;
    private int offState2;
    private int onState1;
    private int onState2;
    /**
     * Time strings stay null when never set, so any code that formats them must handle null.
     */
    private String offTime1;
    private String offTime2;
    private String onTime1;
    private String onTime2;
    private int dayNum;


    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getIfOnDay() {
        return ifOnDay;
    }

    public void setIfOnDay(int ifOnDay) {
        this.ifOnDay = ifOnDay;
    }

    public int getOffState1() {
        return offState1;
    }

    public void setOffState1(int offState1) {
        this.offState1 = offState1;
    }

    public int getOffState2() {
        return offState2;
    }

    public void setOffState2(int offState2) {
        this.offState2 = offState2;
    }

    public int getOnState1() {
        return onState1;
    }

    public void setOnState1(int onState1) {
        this.onState1 = onState1;
    }

    public int getOnState2() {
        return onState2;
    }

    public void setOnState2(int onState2) {
        this.onState2 = onState2;
    }

    public String getOffTime1() {
        return offTime1;
    }

    public void setOffTime1(String offTime1) {
        this.offTime1 = offTime1;
    }

    public String getOffTime2() {
        return offTime2;
    }

    public void setOffTime2(String offTime2) {
        this.offTime2 = offTime2;
    }

    public String getOnTime1() {
        return onTime1;
    }

    public void setOnTime1(String onTime1) {
        this.onTime1 = onTime1;
    }

    public String getOnTime2() {
        return onTime2;
    }

    public void setOnTime2(String onTime2) {
        this.onTime2 = onTime2;
    }

    public int getDayNum() {
        return dayNum;
    }

    public void setDayNum(int dayNum) {
        this.dayNum = dayNum;
    }
}
