/*
 * Shows toasts, either centred or at the default position, from text or from a string resource.
 */
package com.evrerel.qidian.workmoments.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtil {
	public static final int DURATION = 800;
	public static void showToastPull(Context activity, CharSequence cs) {
		Toast toast = Toast.makeText(activity, cs, DURATION);
		// Gravity CENTER with zero x and y offsets puts the toast in the middle of the screen.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	public static void showToast(Context activity, CharSequence cs) {
		Toast toast = Toast.makeText(activity, cs, DURATION);
		toast.show();
	}

	public static void showToast(Context activity, int resId) {
		// getText keeps any styling in the resource, then the text overload shows it.
		showToast(activity, activity.getText(resId));
	}
	
}
