/*
 * Turns a response into the request to send next when handling redirects.
 */
package com.evrerel.qidian.common.utils.xutils.http.callback;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;

public interface HttpRedirectHandler {
    HttpRequestBase getDirectRequest(HttpResponse response);
}
