/*
 * Holds what HttpUtils.send reads: header name/value pairs in the order added, and file parts
 * keyed by form field name.
 */
package com.evrerel.qidian.common.utils.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Headers and multipart file parts of an HttpUtils.send request.
 */
public class RequestParams {

    /**
     * Each entry is a two-element array of name and value. Duplicate names stay as separate
     * entries and each is added to the request.
     */
    final List<String[]> headers = new ArrayList<String[]>();
    /**
     * Adding a second file under the same name replaces the first one but keeps its place in the
     * order.
     */
    final Map<String, File> fileParams = new LinkedHashMap<String, File>();

    public void addHeader(String name, String value) {
        headers.add(new String[]{name, value});
    }

    public void addBodyParameter(String name, File file) {
        fileParams.put(name, file);
    }

    public List<String[]> getHeaders() {
        return headers;
    }

    public Map<String, File> getFileParams() {
        return fileParams;
    }
}
