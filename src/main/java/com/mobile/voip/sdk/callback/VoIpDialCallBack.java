package com.mobile.voip.sdk.callback;

/**
 * Result of a dial
 */
public interface VoIpDialCallBack {

    void onHandleDialSuccess();

    /**
     * @param errorCode 1 invalid number, 2 callout failed
     */
    void onHandleDialError(int errorCode);
}
