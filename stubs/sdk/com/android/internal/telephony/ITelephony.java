/*
 * A stand-in for the platform's hidden telephony service interface (com.android.internal.telephony.ITelephony),
 * written from its one caller (TeleConferenceActivity.onEnd, which fetches it through TelephonyManager's private
 * getITelephony and hangs up). The SDK the app compiles against no longer declares endCall; on a device the
 * object comes from the phone service, this file only declares the member the app calls.
 */
package com.android.internal.telephony;

public interface ITelephony {

    /** Hangs up the current call; true when a call was ended. */
    boolean endCall();
}
