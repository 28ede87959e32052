/* A stand-in for the AMap 2D map SDK's MarkerOptions (not the vendor's code). */
package com.amap.api.maps2d.model;

public class MarkerOptions {
    BitmapDescriptor icon;
    LatLng position;

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }
}
