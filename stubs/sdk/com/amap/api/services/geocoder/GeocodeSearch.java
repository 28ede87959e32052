/* A stand-in for the AMap search SDK's GeocodeSearch (not the vendor's code). Reverse geocoding asks the device's
 * Geocoder; when it knows no address for the point, the address is the point's coordinates. */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.Places;

import java.util.List;
import java.util.Locale;

public class GeocodeSearch {
    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int code);

        void onGeocodeSearched(GeocodeResult result, int code);
    }

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        // The Geocoder lookup runs on the main looper, unlike AMap, which does the search off the
        // main thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                RegeocodeResult result = null;
                int code;
                LatLonPoint p = query.getPoint();
                try {
                    List<Address> list = Places.near(context, p.getLatitude(), p.getLongitude(), 1);
                    RegeocodeAddress address;
                    if (list.isEmpty()) {
                        address = new RegeocodeAddress(String.format(Locale.US, "%.6f,%.6f", p.getLatitude(), p.getLongitude()),
                                "", "", "");
                    } else {
                        Address a = list.get(0);
                        String line = Places.line(a);
                        String province = Places.nz(a.getAdminArea());
                        String city = Places.nz(a.getLocality());
                        // cityCode gets the postal code here, not AMap's city code.
                        address = new RegeocodeAddress(line.isEmpty() ? province + city : line, province, city,
                                Places.nz(a.getPostalCode()));
                    }
                    result = new RegeocodeResult(address);
                    code = Places.OK;
                } catch (Exception e) {
                    code = Places.SERVICE_ERROR;
                }
                if (listener != null) {
                    listener.onRegeocodeSearched(result, code);
                }
            }
        });
    }
}
