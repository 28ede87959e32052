/* A stand-in for the AMap location SDK's AMapLocationClient (not the vendor's code). The position is the device's:
 * what android.location.LocationManager reports (last known fix, then updates), with the address the device's
 * Geocoder gives for it. With no fix the listener gets an error code. Geofences (addGeoFenceAlert) are checked
 * against each fix: entering sends the PendingIntent with event=1, leaving with event=2, and fenceid. */
package com.amap.api.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class AMapLocationClient {
    /** Error code when the device has no position (AMap reports failures with a nonzero code). */
    public static final int ERROR_NO_FIX = 12;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;
    private final List<Fence> fences = new ArrayList<Fence>();

    private static class Fence {
        String id;
        double latitude, longitude;
        float radius;
        PendingIntent intent;
        Boolean inside;
    }

    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (started) {
                deliver(location);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            deliver(lastKnown());
            if (!option.isOnceLocation()) {
                handler.postDelayed(this, Math.max(1000, option.getInterval()));
            }
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        if (started) {
            return;
        }
        started = true;
        handler.post(tick);
        if (!option.isOnceLocation()) {
            LocationManager lm = manager();
            try {
                for (String provider : lm.getProviders(true)) {
                    lm.requestLocationUpdates(provider, option.getInterval(), 0, updates, Looper.getMainLooper());
                }
            } catch (SecurityException e) {
                // no permission: the ticks report the failure
            }
        }
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(tick);
        try {
            manager().removeUpdates(updates);
        } catch (SecurityException e) {
            // nothing was registered
        }
    }

    /**
     * Does nothing here; in the AMap SDK it ends WebView-assisted location.
     */
    public void stopAssistantLocation() {
    }

    public void onDestroy() {
        stopLocation();
        fences.clear();
        listener = null;
    }

    /**
     * The expiration is ignored, so a fence never lapses here, unlike in the AMap SDK, where it
     * lapses after that time.
     */
    public void addGeoFenceAlert(String fenceId, double latitude, double longitude, float radius, long expiration,
                                 PendingIntent intent) {
        Fence f = new Fence();
        f.id = fenceId;
        f.latitude = latitude;
        f.longitude = longitude;
        f.radius = radius;
        f.intent = intent;
        fences.add(f);
    }

    private LocationManager manager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private Location lastKnown() {
        LocationManager lm = manager();
        Location best = null;
        try {
            for (String provider : lm.getAllProviders()) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        return best;
    }

    private void deliver(Location fix) {
        AMapLocation loc;
        if (fix == null) {
            loc = new AMapLocation(LocationManager.GPS_PROVIDER);
            loc.setErrorCode(ERROR_NO_FIX);
            loc.setErrorInfo("no location fix");
            loc.setLocationDetail("the device reports no position");
        } else {
            loc = new AMapLocation(fix);
            describe(loc);
            checkFences(loc);
        }
        if (option.isOnceLocation()) {
            stopLocation();
        }
        if (listener != null) {
            listener.onLocationChanged(loc);
        }
    }

    /** Fills the address fields from the device's Geocoder; without an answer the address is the coordinates. */
    private void describe(AMapLocation loc) {
        Address a = null;
        try {
            if (Geocoder.isPresent()) {
                List<Address> list = new Geocoder(context).getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
                if (list != null && !list.isEmpty()) {
                    a = list.get(0);
                }
            }
        } catch (Exception e) {
            a = null;
        }
        if (a == null) {
            loc.setAddress(String.format(java.util.Locale.US, "%.6f,%.6f", loc.getLatitude(), loc.getLongitude()));
            return;
        }
        StringBuilder line = new StringBuilder();
        for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
            line.append(a.getAddressLine(i));
        }
        loc.setProvince(a.getAdminArea() == null ? "" : a.getAdminArea());
        loc.setCity(a.getLocality() == null ? "" : a.getLocality());
        loc.setAddress(line.length() > 0 ? line.toString() : loc.getProvince() + loc.getCity());
        loc.setPoiName(a.getFeatureName() == null ? "" : a.getFeatureName());
    }

    private void checkFences(Location loc) {
        for (Fence f : fences) {
            float[] d = new float[1];
            Location.distanceBetween(loc.getLatitude(), loc.getLongitude(), f.latitude, f.longitude, d);
            boolean inside = d[0] <= f.radius;
            boolean changed = f.inside == null ? inside : f.inside != inside;
            f.inside = inside;
            if (changed) {
                Intent fill = new Intent();
                fill.putExtra("event", inside ? 1 : 2);
                fill.putExtra("fenceid", f.id);
                try {
                    f.intent.send(context, 0, fill);
                } catch (PendingIntent.CanceledException e) {
                    // the receiver is gone
                }
            }
        }
    }
}
