/*
 * Progress callback taking total and current counts plus a flag that forces a UI update.
 */
package com.evrerel.qidian.common.utils.xutils.http.callback;

public interface RequestCallBackHandler {
    boolean updateProgress(long total, long current, boolean forceUpdateUI);
}
