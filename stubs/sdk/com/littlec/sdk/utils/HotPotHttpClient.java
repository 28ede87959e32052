/*
 * Stand-in for the littlec IM SDK's HotPotHttpClient (com.littlec.sdk.utils.HotPotHttpClient): one shared Apache
 * HttpClient (httpclient 4.x from Maven Central) with connection pooling and timeouts. Plain http only: the
 * builder's default TLS factory can't initialise under Robolectric (its android-all holds an older
 * org.apache.http.conn.ssl), so the pool is given its own socket factory registry.
 */
package com.littlec.sdk.utils;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

public class HotPotHttpClient {

    private static HttpClient client;

    public static synchronized HttpClient getHttpClient() {
        if (client == null) {
            RequestConfig config = RequestConfig.custom().setConnectTimeout(20000).setSocketTimeout(30000).build();
            PoolingHttpClientConnectionManager pool = new PoolingHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
                    .register("http", PlainConnectionSocketFactory.getSocketFactory()).build());
            pool.setMaxTotal(20);
            pool.setDefaultMaxPerRoute(10);
            client = HttpClientBuilder.create().setDefaultRequestConfig(config).setConnectionManager(pool).build();
        }
        return client;
    }
}
