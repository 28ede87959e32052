/*
 * Describes one position fix for subscribers. An empty instance is built and then filled through
 * setters, so unset fields keep their defaults: flag 0, null address and building, and coordinates
 * 0.0. A reader should check the flag before trusting the text or the coordinates.
 */
package com.evrerel.qidian.app.event.attendence2;

import com.evrerel.qidian.app.event.base.IEventType;

/**
 * A one-shot position fix: address, the place's name (building) and coordinates; flag 1 = a fix.
 */
public class GetLocationEvent implements IEventType {
    private int flag;
    private String address;
    private String building;
    /**
     * lat and lon are primitive doubles, so a missing coordinate reads as 0.0 rather than null.
     */
    private double lat;
    private double lon;

    public GetLocationEvent() {
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getBuilding() {
        return building;
    }

    public void setBuilding(String building) {
        this.building = building;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }
}
