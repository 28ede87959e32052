/* A stand-in for the AMap location SDK's listener interface (not the vendor's code). */
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
