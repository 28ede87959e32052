package com.evrerel.qidian.common.utils.xutils.http.client.multipart.content;

import com.evrerel.qidian.common.utils.xutils.http.client.multipart.MultipartEntity;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Multipart content.
 */
public interface ContentBody extends ContentDescriptor {

    /**
     * Returns the filename   If not {@code null}, the filename will
     * be appended to the Content-Disposition header (if present).
     * Returns {@code null} if not specified.
     *
     * @return The filename.
     */
    String getFilename();

    /**
     * Links this part to the MultipartEntity's CallBackInfo for progress reporting.
     */
    void setCallBackInfo(MultipartEntity.CallBackInfo callBackInfo);

    /**
     * Any IOException from out is passed to the caller.
     */
    void writeTo(OutputStream out) throws IOException;

}
