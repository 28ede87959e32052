/* Part of the stand-in for the AMap search SDK (not the vendor's code): asks the device's android.location.Geocoder,
 * the platform's geocoding service, and turns its answers into the SDK's shapes. Nothing here knows a place itself. */
package com.amap.api.services.core;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Places {
    /** AMap's success code. */
    public static final int OK = 1000;
    /** AMap's code for a failed service call. */
    public static final int SERVICE_ERROR = 1804;

    public static List<Address> near(Context context, double lat, double lng, int max) throws IOException {
        if (!Geocoder.isPresent()) {
            throw new IOException("no geocoder on this device");
        }
        List<Address> list = new Geocoder(context).getFromLocation(lat, lng, max);
        return list == null ? new ArrayList<Address>() : list;
    }

    public static List<Address> named(Context context, String name, int max) throws IOException {
        if (!Geocoder.isPresent()) {
            throw new IOException("no geocoder on this device");
        }
        List<Address> list = new Geocoder(context).getFromLocationName(name, max);
        return list == null ? new ArrayList<Address>() : list;
    }

    public static String line(Address a) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
            sb.append(a.getAddressLine(i));
        }
        return sb.toString();
    }

    public static PoiItem poi(Address a, int index) {
        String line = line(a);
        String title = a.getFeatureName() != null ? a.getFeatureName() : line;
        return new PoiItem(String.valueOf(index), new LatLonPoint(a.getLatitude(), a.getLongitude()), title, line);
    }

    public static String nz(String s) {
        return s == null ? "" : s;
    }
}
