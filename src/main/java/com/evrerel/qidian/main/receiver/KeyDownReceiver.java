/*
 * Turns the broadcast sent when system dialogs close into a callback. A reason of homekey reports
 * CODE_HOME, recentapps reports CODE_RECENT, and anything else is ignored.
 */
package com.evrerel.qidian.main.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class KeyDownReceiver extends BroadcastReceiver {


    private final String SYSTEM_REASON = "reason";
    private final String SYSTEM_HOME_KEY = "homekey";
    private final String SYSTEM_RECENT_APPS = "recentapps";

    OnKeyDownListener onKeyDownListener;

    /**
     * Codes passed to OnKeyDownListener.onKeyDown.
     */
    public static int CODE_RECENT = 1;
    public static int CODE_HOME = 2;

    @Override
    public void onReceive(Context context, Intent intent) {
        //Action为系统默认标识
        if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
            // The reason extra may be missing; then nothing is reported.
            String systemReason = intent.getStringExtra(SYSTEM_REASON);
            if (systemReason != null) {
                if (systemReason.equals(SYSTEM_HOME_KEY)) {
                    System.out.println("按下HOME键");
                    if (onKeyDownListener != null) {
                        onKeyDownListener.onKeyDown(CODE_HOME);
                    }
                } else if (systemReason.equals(SYSTEM_RECENT_APPS)) {
                    System.out.println("按下RECENT_APPS键");
                    if (onKeyDownListener != null) {
                        onKeyDownListener.onKeyDown(CODE_RECENT);
                    }
                }
            }
        }
    }


    /**
     * Holds one listener; a new call replaces the old one. With null, callbacks stop, but presses
     * are still printed.
     */
    public void setOnKeyDownListener(OnKeyDownListener onKeyDownListener) {
        this.onKeyDownListener = onKeyDownListener;
    }

    public interface OnKeyDownListener {
        public void onKeyDown(int keyCode);
    }
}
