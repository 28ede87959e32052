/*
 * Wraps one private SharedPreferences file holding the SDK's server addresses, appkey and
 * per-appkey port. Every accessor goes through getSharedPreferences, which initialises the store
 * from VoIpManager's application context if init was not called first. Writes use commit and
 * return its boolean result.
 */
package com.mobile.voip.sdk.constants;

import android.content.Context;
import android.content.SharedPreferences;

import com.mobile.voip.sdk.api.VoIpManager;
import com.mobile.voip.sdk.config.VoIpConfig;

/**
 * sharedPreferences for the VoIP settings
 */
public class VoIPSharedPreferences {

    private static final String CM_PREFERENCES = "cm_preferences_voip";
    public static final String SERVICE_1V1 = "cmcc-im-service-voip";
    public static final String SERVICE_CONFERENCE = "cmcc-im-service-conference";
    public static final String SERVICE_APPKEY = "cmcc-voip-appkey";
    public static final String SERVICE_ADAPTER_SERVER = "cmcc-im-adapter";

    private static SharedPreferences sp;

    private static final String VOIP = "voip";

    public static void init(Context mContext) {
        sp = mContext.getSharedPreferences(CM_PREFERENCES, Context.MODE_PRIVATE);
    }

    private static SharedPreferences getSharedPreferences() {
        if (sp == null) {
            synchronized (VoIPSharedPreferences.class) {
                // Re-checked inside the lock so that concurrent first callers initialise the store
                // only once.
                if (sp == null) {
                    init(VoIpManager.getInstance().getApplicationContext());
                }
            }
        }
        return sp;
    }

    public static int getPort(int defValue) {
        // The key is "voip" followed by the current appkey, so each appkey keeps its own port, and
        // changing VoIpConfig.appkey changes which entry is read.
        return getSharedPreferences().getInt(VOIP + VoIpConfig.appkey, defValue);
    }

    public static boolean putPort(int value) {
        return getSharedPreferences().edit().putInt(VOIP + VoIpConfig.appkey, value).commit();
    }

    public static boolean deletePort() {
        return getSharedPreferences().edit().remove(VOIP + VoIpConfig.appkey).commit();
    }


    public static boolean putString(String key, String value) {
        return getSharedPreferences().edit().putString(key, value).commit();
    }

    public static String getString(String key, String defValue) {
        return getSharedPreferences().getString(key, defValue);
    }

    public static int getInt(String key, int defValue) {
        return getSharedPreferences().getInt(key, defValue);
    }

    public static void removeServiceConfig() {
        // Each key is removed in its own commit; the per-appkey port is left in place.
        getSharedPreferences().edit().remove(SERVICE_1V1).commit();
        getSharedPreferences().edit().remove(SERVICE_CONFERENCE).commit();
        getSharedPreferences().edit().remove(SERVICE_APPKEY).commit();
        getSharedPreferences().edit().remove(SERVICE_ADAPTER_SERVER).commit();
    }

}
