/*
 * Wraps an HttpEntity and passes its content through the decoder that a subclass supplies in
 * decorate.
 */
package com.evrerel.qidian.common.utils.xutils.http.client.entity;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A response entity whose content is decompressed on reading; subclasses give the decoder.
 */
abstract class DecompressingEntity extends HttpEntityWrapper {

    private InputStream content;

    DecompressingEntity(final HttpEntity wrapped) {
        super(wrapped);
    }

    abstract InputStream decorate(final InputStream wrapped) throws IOException;

    @Override
    public InputStream getContent() throws IOException {
        // A streaming entity can be read only once, so its decoded stream is made once and cached.
        // A repeatable entity gets a fresh decoded stream on each call.
        if (wrappedEntity.isStreaming()) {
            if (content == null) {
                content = decorate(wrappedEntity.getContent());
            }
            return content;
        }
        return decorate(wrappedEntity.getContent());
    }

    /**
     * Unknown once decompressed.
     */
    @Override
    public long getContentLength() {
        return -1;
    }

    /**
     * Copies the decoded content into outStream in 4 KB chunks, and closes the input even if a
     * write throws.
     */
    @Override
    public void writeTo(OutputStream outStream) throws IOException {
        InputStream in = getContent();
        try {
            byte[] buffer = new byte[4096];
            int l;
            while ((l = in.read(buffer)) != -1) {
                outStream.write(buffer, 0, l);
            }
        } finally {
            in.close();
        }
    }
}
