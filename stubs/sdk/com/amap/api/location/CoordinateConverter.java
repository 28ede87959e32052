/* A stand-in for the AMap location SDK's CoordinateConverter (not the vendor's code): the distance in metres
 * between two points, computed by android.location.Location. */
package com.amap.api.location;

import android.location.Location;

public class CoordinateConverter {
    public static float calculateLineDistance(DPoint start, DPoint end) {
        float[] result = new float[1];
        Location.distanceBetween(start.getLatitude(), start.getLongitude(), end.getLatitude(), end.getLongitude(), result);
        return result[0];
    }
}
