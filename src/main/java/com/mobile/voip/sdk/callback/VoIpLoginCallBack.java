package com.mobile.voip.sdk.callback;

/**
 * Result of the login
 */
public interface VoIpLoginCallBack {

    void onLoginSuccess();

    /**
     * @param errorCode one of the VoIpConstant codes 51..56
     */
    void onLoginFailed(int errorCode);
}
