/*
 * Converts dp values to pixels.
 */
package com.evrerel.qidian.mail.helper;

import android.content.Context;

/**
 * 邮件模块（及工作圈）用到的小工具。
 */
public class Utility {

    /**
     * dp 转像素
     */
    public static int dip2px(Context context, int dip) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 gives 5.
        return (int) (dip * scale + 0.5f);
    }
}
