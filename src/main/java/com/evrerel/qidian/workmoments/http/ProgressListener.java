package com.evrerel.qidian.workmoments.http;

/**
 * Callback to report transfer progress.
 */
public interface ProgressListener {
    public void transferred(long num);
}
