package com.mobile.voip.sdk.callback;

/**
 * Result of creating an instant conference
 */
public interface VoIpInstantConferenceCallBack {

    void onSuccess(int accessCode, int confId, String pin);

    void onError(String errorDesc);
}
