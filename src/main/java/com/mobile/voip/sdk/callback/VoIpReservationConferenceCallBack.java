package com.mobile.voip.sdk.callback;

/**
 * Result of creating a reserved conference
 */
public interface VoIpReservationConferenceCallBack {

    void onSuccess(int confId);

    void onError(String errorDesc);
}
