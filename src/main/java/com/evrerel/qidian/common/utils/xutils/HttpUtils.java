/*
 * Runs file downloads and multipart uploads over HttpURLConnection on a shared pool of background
 * threads, and reports back on the main thread by posting to a Handler. A request posts start
 * first, then loading as bytes move, then succeed or fail. All of these are posted one after
 * another to the same main-looper Handler, so the callback receives them in that order.
 * IOExceptions are logged and turned into onFailure with the exception message as msg.
 */
package com.evrerel.qidian.common.utils.xutils;

import android.os.Handler;
import android.os.Looper;

import com.evrerel.qidian.common.utils.MyLogger;
import com.evrerel.qidian.common.utils.xutils.exception.HttpException;
import com.evrerel.qidian.common.utils.xutils.http.RequestParams;
import com.evrerel.qidian.common.utils.xutils.http.ResponseInfo;
import com.evrerel.qidian.common.utils.xutils.http.callback.RequestCallBack;
import com.evrerel.qidian.common.utils.xutils.http.client.HttpRequest;

import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads files and sends multipart requests in the background (HttpURLConnection); the
 * callbacks run on the main thread.
 */
public class HttpUtils {

    /**
     * The pool is static, so it is shared by every HttpUtils instance. At most three requests run
     * at once, and the rest wait in the pool's queue.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
    /** Shortest time between two onLoading calls, in ms. */
    private static final long LOADING_INTERVAL = 200;

    /**
     * Bound to the main looper, so callbacks run on the UI thread whichever thread posts them.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * GETs url into the file target (its folder is made when missing); onSuccess gets that file.
     */
    public void download(final String url, final String target, final RequestCallBack<File> callBack) {
        // start is posted on the caller's thread before the task is queued, so onStart comes
        // before any progress from the worker.
        start(callBack);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    int status = conn.getResponseCode();
                    // Any status outside 200-299 counts as a failure. For example, 404/100 = 4, so
                    // the error body is read and passed as msg and no file is created.
                    if (status / 100 != 2) {
                        fail(callBack, new HttpException(status + " " + conn.getResponseMessage()), readText(conn.getErrorStream()));
                        return;
                    }
                    File file = new File(target);
                    // A bare file name has no parent folder, and the check skips mkdirs for it.
                    if (file.getParentFile() != null) {
                        file.getParentFile().mkdirs();
                    }
                    // This is -1 when the server sends no Content-Length, and onLoading then gets
                    // -1 as total during the transfer.
                    long total = conn.getContentLength();
                    long current = 0;
                    long lastReport = 0;
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(file);
                    try {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            current += n;
                            long now = System.currentTimeMillis();
                            // Progress is posted at most once per 200 ms so a fast stream does not
                            // flood the main thread. Because lastReport starts at 0, the first
                            // chunk always reports.
                            if (now - lastReport >= LOADING_INTERVAL) {
                                lastReport = now;
                                loading(callBack, total, current, false);
                            }
                        }
                    } finally {
                        // Both streams are closed even when a read or write throws, before the
                        // IOException reaches the catch below.
                        out.close();
                        in.close();
                    }
                    // This final report is needed because the throttle may have skipped the last
                    // chunks. With an unknown length, total becomes the bytes read, so progress
                    // ends at, say, 30000 of 30000.
                    loading(callBack, total < 0 ? current : total, current, false);
                    succeed(callBack, new ResponseInfo<File>(file));
                } catch (IOException e) {
                    MyLogger.getLogger("HttpUtils").e("download " + url, e);
                    fail(callBack, new HttpException(e), e.getMessage());
                } finally {
                    // disconnect runs on every path, including the early return for an error
                    // status.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }

    /**
     * POSTs the params' headers and file parts (multipart/form-data, built by httpmime) to url;
     * onSuccess gets the response text.
     */
    public void send(HttpRequest.HttpMethod method, final String url, final RequestParams params,
                     final RequestCallBack<String> callBack) {
        start(callBack);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    // Only file parts go into the body. The params' headers are sent as request
                    // properties further down.
                    MultipartEntityBuilder builder = MultipartEntityBuilder.create()
                            .setMode(HttpMultipartMode.BROWSER_COMPATIBLE).setCharset(Charset.forName("UTF-8"));
                    for (Map.Entry<String, File> part : params.getFileParams().entrySet()) {
                        builder.addPart(part.getKey(), new FileBody(part.getValue()));
                    }
                    HttpEntity entity = builder.build();
                    // The entity is built before connecting so the body length is known up front;
                    // -1 means the length is unknown.
                    final long total = entity.getContentLength();
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    for (String[] header : params.getHeaders()) {
                        conn.addRequestProperty(header[0], header[1]);
                    }
                    // Set after the params' headers, so it replaces any Content-Type they carried.
                    // It comes from the same entity that is written, so it carries that body's
                    // boundary string.
                    conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
                    // With a known length the body is streamed out as it is written. Otherwise
                    // HttpURLConnection uses its default handling.
                    if (total >= 0) {
                        conn.setFixedLengthStreamingMode((int) total);
                    }
                    // Wraps the connection's stream to count bytes as the entity writes them,
                    // which drives the upload progress.
                    OutputStream counting = new FilterOutputStream(conn.getOutputStream()) {
                        long current;
                        long lastReport;

                        @Override
                        public void write(byte[] b, int off, int len) throws IOException {
                            out.write(b, off, len);
                            current += len;
                            long now = System.currentTimeMillis();
                            // Besides the 200 ms throttle, the write that reaches total always
                            // reports, so the last upload progress shows current equal to total.
                            if (now - lastReport >= LOADING_INTERVAL || current == total) {
                                lastReport = now;
                                loading(callBack, total, current, true);
                            }
                        }
                    };
                    entity.writeTo(counting);
                    // Closing ends the request body before getResponseCode reads the reply.
                    counting.close();
                    int status = conn.getResponseCode();
                    if (status / 100 == 2) {
                        succeed(callBack, new ResponseInfo<String>(readText(conn.getInputStream())));
                    } else {
                        fail(callBack, new HttpException(status + " " + conn.getResponseMessage()), readText(conn.getErrorStream()));
                    }
                } catch (IOException e) {
                    MyLogger.getLogger("HttpUtils").e("send " + url, e);
                    fail(callBack, new HttpException(e), e.getMessage());
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }

    /**
     * Reads a stream to its end as UTF-8 text and closes it. A null stream, which getErrorStream
     * gives when there is no error body, yields "".
     */
    private static String readText(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * Like loading, succeed and fail below, this wraps one callback method in a Runnable posted to
     * mainHandler, so worker threads never call the callback directly.
     */
    private void start(final RequestCallBack<?> callBack) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
    }

    private void loading(final RequestCallBack<?> callBack, final long total, final long current, final boolean isUploading) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onLoading(total, current, isUploading);
            }
        });
    }

    private <T> void succeed(final RequestCallBack<T> callBack, final ResponseInfo<T> info) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess(info);
            }
        });
    }

    private void fail(final RequestCallBack<?> callBack, final HttpException error, final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(error, msg);
            }
        });
    }
}
