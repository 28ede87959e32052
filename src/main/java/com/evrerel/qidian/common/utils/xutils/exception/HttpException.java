package com.evrerel.qidian.common.utils.xutils.exception;

/**
 * Why an HttpUtils request failed: an HTTP error status or an I/O error.
 */
public class HttpException extends Exception {

    public HttpException(String detailMessage) {
        super(detailMessage);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
}
