/*
 * Reports upload progress by wrapping an HttpEntity. writeTo hands the wrapped entity a
 * CountingOutputStream. That stream forwards each write and then calls the listener with the
 * running byte total.
 */
package com.evrerel.qidian.workmoments.http;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

/**
 * Wraps an entity and tells the listener how many bytes have been written so far.
 */
public class ProgressOutHttpEntity extends HttpEntityWrapper {

    private final ProgressListener listener;

    public ProgressOutHttpEntity(HttpEntity entity, ProgressListener listener) {
        super(entity);
        this.listener = listener;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        // An already counting stream is reused as is, so bytes are not counted twice. In that case
        // this entity's listener is not attached.
        wrappedEntity.writeTo(out instanceof CountingOutputStream ? out : new CountingOutputStream(out, listener));
    }

    static class CountingOutputStream extends FilterOutputStream {
        private final ProgressListener listener;
        /**
         * Starts at 0 for each new stream, so a second writeTo call restarts the count.
         */
        private long transferred;

        CountingOutputStream(OutputStream out, ProgressListener listener) {
            super(out);
            this.listener = listener;
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            // Counted after the write, so a throwing write adds nothing. The total is cumulative:
            // writes of 4096 and 1000 bytes report 4096, then 5096. Overriding this keeps
            // FilterOutputStream from splitting the array into single-byte writes.
            out.write(b, off, len);
            transferred += len;
            if (listener != null) {
                listener.transferred(transferred);
            }
        }

        @Override
        public void write(int b) throws IOException {
            out.write(b);
            transferred++;
            if (listener != null) {
                listener.transferred(transferred);
            }
        }
    }
}
