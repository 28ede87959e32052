package com.evrerel.qidian.common.utils.xutils.http.callback;

import com.evrerel.qidian.common.utils.xutils.exception.HttpException;
import com.evrerel.qidian.common.utils.xutils.http.ResponseInfo;

/**
 * Callbacks of an HttpUtils request, all on the main thread: onStart, onLoading as bytes move, then
 * onSuccess or onFailure.
 */
public abstract class RequestCallBack<T> {

    public void onStart() {
    }

    /**
     * current of total bytes moved; isUploading tells an upload from a download.
     */
    public void onLoading(long total, long current, boolean isUploading) {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);
}
