package com.evrerel.qidian.common.view.MyCalendar;

/**
 * One day of the calendar grid; month runs 0..11, as java.util.Calendar (MonthRecordsActivity hands it on as such).
 */
public class Day {

    private final int year;
    private final int month;
    private final int day;

    public Day(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }
}
