package com.mobile.voip.sdk.callback;

/**
 * Receive the raw result of a conference request
 */
public interface VoIpConferenceCallBack {

    /**
     * @param result the response body, or null when nothing came back
     */
    void onResult(String result);
}
