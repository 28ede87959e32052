/*
 * Sends debug messages to MyLogger, through the "all" logger or through the logger named by the
 * given tag.
 */
package com.evrerel.qidian.workmoments;

import com.evrerel.qidian.common.utils.MyLogger;

public class SdkLogger {
	public static void Log(String msg) {
		MyLogger.getLogger("all").d(msg);
	}

	public static void Log(String tag, String msg) {
		MyLogger.getLogger(tag).d(msg);
	}
}
