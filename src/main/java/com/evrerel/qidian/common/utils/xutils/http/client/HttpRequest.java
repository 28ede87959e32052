package com.evrerel.qidian.common.utils.xutils.http.client;

/**
 * Request kinds HttpUtils.send takes.
 */
public class HttpRequest {

    public enum HttpMethod {
        POST
    }
}
