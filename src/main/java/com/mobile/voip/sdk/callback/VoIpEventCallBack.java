package com.mobile.voip.sdk.callback;

/**
 * Receive the Event
 */
public interface VoIpEventCallBack {

    void onEventCallBack(String response);

}
