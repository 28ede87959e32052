package com.evrerel.qidian.common.location.bean;

/**
 * A place: a name, its address and coordinates (an attendance place in a rule's attendLocal JSON; a picked place handed to a web page).
 */
public class LocationBean {
    private String title;
    private String address;
    private double latitude;
    private double longitude;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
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
}
