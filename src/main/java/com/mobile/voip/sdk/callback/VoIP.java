/*
 * Groups the SDK's call-facing types: a call type enum with fixed integer codes, and the callback
 * interfaces that deliver call results, network changes, call states, incoming calls, conference
 * results and member lists to the app.
 */
package com.mobile.voip.sdk.callback;

import com.mobile.voip.sdk.model.Member;

import java.util.List;

public class VoIP {

    /**
     * Type of call
     */
    public static enum CallType {
        /**
         * Each type carries an explicit code (0, 1, 2) in nativeInt rather than relying on
         * ordinal, so the codes do not depend on declaration order.
         */
        TYPE_AUDIO_1V1(0), TYPE_VIDEO_1V1(1), TYPE_AUDIO_CONFERENCE(2);

        public final int nativeInt;

        CallType(int i) {
            nativeInt = i;
        }

    }

    /**
     * VoIP CallBack Interface
     */
    public interface CallBack {
        void onSuccess();

        void onFailed(int errorCode, String errorDesc);
    }

    public static interface OnNetChangedListener {
        void onDisConnected();

        void onConnected();

    }

    public static interface OnCallStateListener extends VoIpCallStateCallBack {

        void onMakeCallFailed(int errorCode);

        void onCallReleased();

        void onCallProceeding();

        void onCallAlerting();

        void onCallAnswered();

    }

    /**
     * Because this extends VoIpInComingCallListener, an implementer must supply both this
     * one-argument onInComingCall and the two-argument version taking a CallType.
     */
    public static interface OnInComingCallListener extends VoIpInComingCallListener {

        /**
         * Incoming Call Interface
         *
         * @param remotephone The number who calls you.
         */
        void onInComingCall(String remotephone);

    }

    public static interface OnConferenceCallBack {
        void onSuccess(Object obj);

        void onError(int errorCode, String errorDesc);
    }

    public static interface OnMemberUpdatedListener {
        void onResult(List<Member> members);
    }
}
