package com.evrerel.qidian.common.utils;

import android.view.View;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Click filtering and view ids for views made in code.
 */
public class ViewUtil {

    /** Shortest time between two accepted clicks, in ms. */
    private static final long CLICK_INTERVAL = 600;
    private static long lastClickTime;
    private static final AtomicInteger nextGeneratedId = new AtomicInteger(1);

    /**
     * False for a click that comes within CLICK_INTERVAL of the last accepted one.
     */
    public static synchronized boolean canClick() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < CLICK_INTERVAL) {
            return false;
        }
        lastClickTime = now;
        return true;
    }

    /**
     * A view id that is not used by aapt-generated ids (those are 0x7fxxxxxx and above 0x00FFFFFF).
     */
    public static int generateViewId() {
        if (android.os.Build.VERSION.SDK_INT >= 17) {
            return View.generateViewId();
        }
        for (; ; ) {
            final int result = nextGeneratedId.get();
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) {
                newValue = 1;
            }
            if (nextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }
}
