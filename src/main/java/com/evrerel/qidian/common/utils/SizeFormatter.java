/*
 * Turns a byte count into short text with one decimal place and a unit suffix.
 */
package com.evrerel.qidian.common.utils;

import android.content.Context;

import com.evrerel.qidian.R;

public class SizeFormatter {

	public static String formatSize(Context context, long size) {
		String suffix = null;

		if (size > 1024000000) {
			suffix = "GB";
			// Integer division truncates first: 1,536,000,000 / 102,400,000 = 15, then 15 / 10f
			// gives "1.5GB"; only GB is fixed text, and the other suffixes come from resources.
			return String.valueOf((size / 102400000) / (float) 10) + suffix;
		} else if (size > 1024000) {
			suffix = context.getString(R.string.abbrev_megabytes);
			return String.valueOf((size / 102400) / (float) 10) + suffix;
		} else if (size > 1024) {
			suffix = context.getString(R.string.abbrev_kilobytes);
			return String.valueOf((size / 102) / (float) 10) + suffix;
		} else {
			return String.valueOf(size) + context.getString(R.string.abbrev_bytes);
		}
	}

}
