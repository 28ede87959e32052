/*
 * Holds the attendance rules as a tree: TimeBean for hours and week days, and a list of
 * LocationWifisBean for places. Each nested class is also Serializable, because Java serialization
 * needs every reachable object to be, so the whole tree can be written as one value.
 */
package com.evrerel.qidian.attendance.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The corporation's attendance rules (first version): working hours with the week days they apply to
 * (week_day Sunday = 1 .. Saturday = 7), and the places/Wi-Fis where signing in counts.
 */
public class AttendanceRulesBean implements Serializable {
    /**
     * begin and end apply to the week days listed in time_details.
     */
    private TimeBean time;
    private List<LocationWifisBean> location_wifis;

    public TimeBean getTime() {
        return time;
    }

    public void setTime(TimeBean time) {
        this.time = time;
    }

    public List<LocationWifisBean> getLocation_wifis() {
        return location_wifis;
    }

    public void setLocation_wifis(List<LocationWifisBean> location_wifis) {
        this.location_wifis = location_wifis;
    }

    public static class TimeBean implements Serializable {
        private String begin;
        private String end;
        private List<TimeDetailsBean> time_details;

        /**
         * True only for a non-null list with at least one entry; null and empty both give false,
         * so callers can test this before iterating.
         */
        public boolean hasTimeDetail() {
            return time_details != null && !time_details.isEmpty();
        }

        public String getBegin() {
            return begin;
        }

        public void setBegin(String begin) {
            this.begin = begin;
        }

        public String getEnd() {
            return end;
        }

        public void setEnd(String end) {
            this.end = end;
        }

        public List<TimeDetailsBean> getTime_details() {
            return time_details;
        }

        public void setTime_details(List<TimeDetailsBean> time_details) {
            this.time_details = time_details;
        }

        public static class TimeDetailsBean implements Serializable {
            /**
             * These numbers match java.util.Calendar's DAY_OF_WEEK values (SUNDAY = 1, SATURDAY =
             * 7), so they compare directly with Calendar.get(Calendar.DAY_OF_WEEK).
             */
            private int week_day;

            public int getWeek_day() {
                return week_day;
            }

            public void setWeek_day(int week_day) {
                this.week_day = week_day;
            }
        }
    }

    /**
     * One place where signing in counts. Primitive fields read 0 or 0.0 when never set, so a
     * coordinate of 0.0 cannot be told apart from a missing one.
     */
    public static class LocationWifisBean implements Serializable {
        private int id;
        private String wifi_name;
        private double latitude;
        private double longitude;
        private float scope;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getWifi_name() {
            return wifi_name;
        }

        public void setWifi_name(String wifi_name) {
            this.wifi_name = wifi_name;
        }

        public double getLatitude() {
            return latitude;
        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }

        public float getScope() {
            return scope;
        }

        public void setScope(float scope) {
            this.scope = scope;
        }
    }
}
