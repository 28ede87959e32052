package com.evrerel.qidian.app.event.attendence;

import com.evrerel.qidian.app.event.base.IEventType;

/**
 * Geofence news (first version): result 1 entered the place locationId, 0 left it, 2 no position.
 */
public class AttendanceLocationEvent implements IEventType {
    private String locationId;
    private int result;

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
