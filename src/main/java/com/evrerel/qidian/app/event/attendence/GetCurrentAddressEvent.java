/*
 * Carries the outcome of one current-address lookup to event subscribers. Fields are filled by
 * setters after construction, so any field not set reads as its default (0 or null).
 */
package com.evrerel.qidian.app.event.attendence;

import com.evrerel.qidian.app.event.base.IEventType;
import com.amap.api.maps2d.model.LatLng;

/**
 * The current address (first version): result 1 with address and position, 0 none.
 */
public class GetCurrentAddressEvent implements IEventType {
    private int result;
    private String address;
    /**
     * An AMap 2D map coordinate; it stays null unless a setter supplied it.
     */
    private LatLng latLng;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }
}
