package com.mobile.voip.sdk.callback;

/**
 * Receive the incoming call
 */
public interface VoIpInComingCallListener {

    /**
     * Receive the incoming call
     *
     * @param remotephone    The Number which calls
     * @param callType       The type of the incoming call
     */
    void onInComingCall(String remotephone, VoIP.CallType callType);

}
