package com.evrerel.qidian.common.utils.xutils.http.client.multipart;

/**
 * Selects one of several preset multipart modes.
 */
public enum HttpMultipartMode {

    STRICT,

    BROWSER_COMPATIBLE

}
