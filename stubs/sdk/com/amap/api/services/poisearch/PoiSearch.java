/* A stand-in for the AMap search SDK's PoiSearch (not the vendor's code). A keyword search asks the device's Geocoder
 * for places of that name; with a bound and no keyword it asks for the places at the bound's centre; a bound keeps
 * only places inside its radius. */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.Places;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int code);

        void onPoiItemSearched(PoiItem item, int code);
    }

    public static class Query {
        private final String query, category, city;
        private int pageSize = 20;
        private int pageNum;

        public Query(String query, String category, String city) {
            this.query = query;
            this.category = category;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int radius;

        public SearchBound(LatLonPoint center, int radiusInMeters) {
            this.center = center;
            this.radius = radiusInMeters;
        }
    }

    private final Context context;
    private final Query query;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.query = query;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        // The search and its blocking Geocoder call run on the main looper; AMap's async search
        // works off the main thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                PoiResult result = null;
                int code;
                try {
                    int max = Math.max(1, query.pageSize) * (query.pageNum + 1);
                    List<Address> found;
                    // Category and city are never read, so unlike AMap they do not narrow the
                    // search.
                    if (!TextUtils.isEmpty(query.query)) {
                        found = Places.named(context, query.query, max);
                    } else if (bound != null) {
                        found = Places.near(context, bound.center.getLatitude(), bound.center.getLongitude(), max);
                    } else {
                        found = new ArrayList<Address>();
                    }
                    ArrayList<PoiItem> pois = new ArrayList<PoiItem>();
                    int from = query.pageSize * query.pageNum;
                    for (int i = from; i < found.size() && pois.size() < query.pageSize; i++) {
                        Address a = found.get(i);
                        // A bound only filters found places by distance; places without
                        // coordinates stay.
                        if (bound != null && a.hasLatitude() && a.hasLongitude()) {
                            float[] d = new float[1];
                            Location.distanceBetween(bound.center.getLatitude(), bound.center.getLongitude(),
                                    a.getLatitude(), a.getLongitude(), d);
                            if (d[0] > bound.radius) {
                                continue;
                            }
                        }
                        // The POI id is the place's list index, not an AMap POI id.
                        pois.add(Places.poi(a, i));
                    }
                    result = new PoiResult(pois);
                    code = Places.OK;
                } catch (Exception e) {
                    code = Places.SERVICE_ERROR;
                }
                if (listener != null) {
                    listener.onPoiSearched(result, code);
                }
            }
        });
    }
}
