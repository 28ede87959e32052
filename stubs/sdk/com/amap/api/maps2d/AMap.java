/* A stand-in for the AMap 2D map SDK's AMap controller (not the vendor's code). No tiles are drawn: it keeps the
 * camera (centre, zoom), the markers and the "my location" layer, and reports camera moves to its listener. With
 * the location layer on, the first position from the LocationSource centres the camera, as the map's locate mode does. */
package com.amap.api.maps2d;

import android.graphics.Bitmap;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMapScreenShotListener {
        void onMapScreenShot(Bitmap bitmap);
    }

    private final MapView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<Marker>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 10);
    private OnCameraChangeListener cameraListener;
    private LocationSource locationSource;
    private boolean myLocationEnabled;
    private Location myLocation;
    private float myLocationRotateAngle;

    private final LocationSource.OnLocationChangedListener myLocationListener = new LocationSource.OnLocationChangedListener() {
        @Override
        public void onLocationChanged(Location location) {
            boolean first = myLocation == null;
            myLocation = location;
            if (first && location != null) {
                moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
            }
            view.invalidate();
        }
    };

    AMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker m = new Marker(options, new Runnable() {
            @Override
            public void run() {
                view.invalidate();
            }
        });
        markers.add(m);
        return m;
    }

    public void setLocationSource(LocationSource source) {
        if (locationSource != null && myLocationEnabled) {
            locationSource.deactivate();
        }
        locationSource = source;
        if (source != null && myLocationEnabled) {
            source.activate(myLocationListener);
        }
    }

    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == myLocationEnabled) {
            return;
        }
        myLocationEnabled = enabled;
        if (locationSource != null) {
            if (enabled) {
                locationSource.activate(myLocationListener);
            } else {
                locationSource.deactivate();
            }
        }
    }

    /**
     * The angle is only stored and nothing draws it; the AMap SDK rotates the location icon by it.
     */
    public void setMyLocationRotateAngle(float angle) {
        myLocationRotateAngle = angle;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraListener = listener;
    }

    public void moveCamera(CameraUpdate update) {
        apply(update);
    }

    /**
     * Jumps at once, like moveCamera, with no animation, unlike the AMap SDK, which moves the
     * camera over a duration before reporting the change as finished.
     */
    public void animateCamera(CameraUpdate update) {
        apply(update);
    }

    private void apply(CameraUpdate update) {
        camera = new CameraPosition(update.target != null ? update.target : camera.target,
                update.zoom != null ? update.zoom : camera.zoom);
        final CameraPosition now = camera;
        view.invalidate();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (cameraListener != null) {
                    cameraListener.onCameraChange(now);
                    cameraListener.onCameraChangeFinish(now);
                }
            }
        });
    }

    void destroy() {
        if (locationSource != null && myLocationEnabled) {
            locationSource.deactivate();
        }
        myLocationEnabled = false;
        handler.removeCallbacksAndMessages(null);
    }
}
