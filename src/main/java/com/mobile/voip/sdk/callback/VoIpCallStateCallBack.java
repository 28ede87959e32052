package com.mobile.voip.sdk.callback;

/**
 * Receive the changes of the call state
 */
public interface VoIpCallStateCallBack {

    void onCallReleased();

    void onCallProceeding();

    void onCallAlerting();

    void onCallAnswered();

    /**
     * @param errorCode the native reason of the failed call
     */
    void onMakeCallFailed(int errorCode);
}
