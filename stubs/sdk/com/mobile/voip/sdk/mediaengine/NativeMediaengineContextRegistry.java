/*
 * A stand-in for the native media engine's context registry (com.mobile.voip.sdk.mediaengine), written from
 * its caller MediaEngineManager: it hands the application context to the (here absent) native media library.
 */
package com.mobile.voip.sdk.mediaengine;

import android.content.Context;

public class NativeMediaengineContextRegistry {

    private static Context registered;

    public void register(Context context) {
        registered = context.getApplicationContext();
    }

    public void unRegister() {
        registered = null;
    }
}
