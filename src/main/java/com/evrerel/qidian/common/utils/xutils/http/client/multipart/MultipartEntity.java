package com.evrerel.qidian.common.utils.xutils.http.client.multipart;

import com.evrerel.qidian.common.utils.xutils.http.callback.RequestCallBackHandler;

/**
 * Multipart body; its parts report their written bytes through CallBackInfo.
 */
public class MultipartEntity {

    /**
     * Progress of writing the whole body: each part adds what it wrote to pos.
     */
    public static class CallBackInfo {
        public RequestCallBackHandler callBackHandler = null;
        public long totalLength = 0;
        public long pos = 0;
    }
}
