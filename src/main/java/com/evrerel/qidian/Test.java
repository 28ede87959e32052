package com.evrerel.qidian;

import android.os.SystemClock;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Sets the device clock from a date ("yyyy-MM-dd HH:mm") and a number of seconds. Only a
 * system app may change the clock; for others the call changes nothing.
 */
public class Test {

    public static boolean settime(String date, String second) {
        if (date == null) {
            return false;
        }
        try {
            Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).parse(date);
            long millis = d.getTime();
            if (second != null && second.length() > 0) {
                millis += Long.parseLong(second) * 1000L;
            }
            return SystemClock.setCurrentTimeMillis(millis);
        } catch (ParseException e) {
            return false;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
