package com.evrerel.qidian.common.utils.xutils.http;

/**
 * The outcome of a successful HttpUtils request: the downloaded file, or the response text.
 */
public class ResponseInfo<T> {

    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
