/*
 * Converts dp values to whole pixels for the current screen density.
 */
package com.evrerel.qidian.common.utils;

import android.content.Context;
import android.util.TypedValue;

/**
 * Unit conversion for layouts built in code.
 */
public class ThemeUtil {

    public static int dpToPx(Context context, int dp) {
        // The 0.5 added before the cast rounds to nearest: 3 dp at density 1.5 is 4.5 px, giving
        // 5.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }
}
