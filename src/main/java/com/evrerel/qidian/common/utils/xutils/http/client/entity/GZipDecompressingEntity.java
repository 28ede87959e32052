/*
 * Wraps an entity whose body is gzip-compressed so that readers of its content get the
 * decompressed bytes.
 */
package com.evrerel.qidian.common.utils.xutils.http.client.entity;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public class GZipDecompressingEntity extends DecompressingEntity {

    public GZipDecompressingEntity(final HttpEntity entity) {
        super(entity);
    }

    @Override
    InputStream decorate(final InputStream wrapped) throws IOException {
        // Decompression happens lazily as the returned stream is read.
        return new GZIPInputStream(wrapped);
    }

    @Override
    public Header getContentEncoding() {
        // This HttpEntityWrapper has dealt with the Content-Encoding.
        return null;
    }

}
