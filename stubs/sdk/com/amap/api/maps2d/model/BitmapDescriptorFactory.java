/* A stand-in for the AMap 2D map SDK's BitmapDescriptorFactory (not the vendor's code). */
package com.amap.api.maps2d.model;

public class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
