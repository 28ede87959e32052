/*
 * Callback interface through which a Wi-Fi connectivity change arrives as a NetworkInfo.State.
 */
package com.evrerel.qidian.common.receiver;

import android.net.NetworkInfo;

public interface WifiStateListener {
    public void wifiStateChange(NetworkInfo.State state);
}
