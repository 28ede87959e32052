/* A stand-in for the AMap 2D map SDK's BitmapDescriptor (not the vendor's code): the drawable a marker shows. */
package com.amap.api.maps2d.model;

public class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
