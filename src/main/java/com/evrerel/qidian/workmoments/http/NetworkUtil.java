/*
 * Gathers static helpers for connectivity, current wifi details, an MD5 hex digest and Base64. The
 * connectivity and wifi methods query the system services on every call. They return false or null
 * when a service, the active network or the wifi info is missing.
 */
package com.evrerel.qidian.workmoments.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Base64;

import java.security.MessageDigest;

public class NetworkUtil {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // True for a connected active network of any type; false when there is none.
        return info != null && info.isConnected();
    }

    public static boolean isWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Only a connected network of type WIFI counts, so mobile data gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static WifiInfo getWifiInfo(Context context) {
        // Uses the application context, which Android expects for WifiManager so that no activity
        // is held by the service.
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wm == null ? null : wm.getConnectionInfo();
    }

    /** BSSID (the access point's MAC) of the wifi in use. */
    public static String getCurrentWifiMac(Context context) {
        WifiInfo info = getWifiInfo(context);
        return info == null ? null : info.getBSSID();
    }

    /** SSID of the wifi in use, without the quotes Android puts round it. */
    public static String getCurrentWifiName(Context context) {
        WifiInfo info = getWifiInfo(context);
        if (info == null || info.getSSID() == null) {
            return null;
        }
        String ssid = info.getSSID();
        // Quotes are stripped only when both ends have one: "\"Office\"" gives Office, and an
        // unquoted name is returned unchanged. The length check keeps a lone quote character from
        // counting as a pair.
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /** 32 lower-case hex digits of the MD5 of the UTF-8 text. */
    public static String md5Digest32(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] d = md.digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                // b & 0xff turns the signed byte into 0 to 255, so -1 prints "ff", and %02x pads
                // to two digits. The 16 digest bytes give 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Any exception returns null, including the NullPointerException a null text raises in
            // getBytes.
            return null;
        }
    }

    public static String base64Encode(byte[] data) {
        // NO_WRAP leaves out the line breaks Base64's default mode inserts every 76 characters.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
