/*
 * Reports whether the calling process or this app holds a given permission; any permission name is
 * accepted, not only storage ones.
 */
package com.evrerel.qidian.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class SystemPermissionUtil {

	/**
	 * 检查调用方或本应用是否已获得指定权限
	 */
	public static boolean checkExternalStoragePermission(Context context, String permission) {
		int perm = context.checkCallingOrSelfPermission(permission);
		if (perm == PackageManager.PERMISSION_GRANTED) {
			return true;
		} else {
			return false;
		}
	}
}
