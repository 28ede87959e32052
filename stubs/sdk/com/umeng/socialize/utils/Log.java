/*
 * Stand-in for the umeng social SDK's log helper (the SDK is not served): hands on to android.util.Log.
 */
package com.umeng.socialize.utils;

public class Log {

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }
}
