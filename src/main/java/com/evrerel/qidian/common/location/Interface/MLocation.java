package com.evrerel.qidian.common.location.Interface;

/**
 * A position as IMLocationManager hands out the last one: latitude and longitude, as
 * IMLocationListener reports them.
 */
public class MLocation {
    private double latitude;
    private double longitude;

    public MLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
