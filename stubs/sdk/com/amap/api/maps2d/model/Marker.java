/* A stand-in for the AMap 2D map SDK's Marker (not the vendor's code): a point shown on the map view. */
package com.amap.api.maps2d.model;

public class Marker {
    private LatLng position;
    private final Runnable onChange;

    public Marker(MarkerOptions options, Runnable onChange) {
        this.position = options.position;
        this.onChange = onChange;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        onChange.run();
    }

    public LatLng getPosition() {
        return position;
    }
}
