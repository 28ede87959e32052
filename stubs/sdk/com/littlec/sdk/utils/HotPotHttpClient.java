/*
 * Stand-in for the littlec IM SDK's HotPotHttpClient (com.littlec.sdk.utils.HotPotHttpClient): one shared Apache
 * HttpClient (httpclient 4.x from Maven Central) with connection pooling and timeouts.
 */
package com.littlec.sdk.utils;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.HttpClientBuilder;

public class HotPotHttpClient {

    private static HttpClient client;

    public static synchronized HttpClient getHttpClient() {
        if (client == null) {
            RequestConfig config = RequestConfig.custom().setConnectTimeout(20000).setSocketTimeout(30000).build();
            client = HttpClientBuilder.create().setDefaultRequestConfig(config).setMaxConnTotal(20).setMaxConnPerRoute(10).build();
        }
        return client;
    }
}
