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
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads files and sends multipart requests in the background (Apache HttpClient); the
 * callbacks run on the main thread.
 */
public class HttpUtils {

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
    /** Shortest time between two onLoading calls, in ms. */
    private static final long LOADING_INTERVAL = 200;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * GETs url into the file target (its folder is made when missing); onSuccess gets that file.
     */
    public void download(final String url, final String target, final RequestCallBack<File> callBack) {
        start(callBack);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                CloseableHttpClient client = HttpClients.createDefault();
                try {
                    CloseableHttpResponse response = client.execute(new HttpGet(url));
                    try {
                        int status = response.getStatusLine().getStatusCode();
                        HttpEntity entity = response.getEntity();
                        if (status / 100 != 2) {
                            fail(callBack, new HttpException(status + " " + response.getStatusLine().getReasonPhrase()),
                                    entity != null ? EntityUtils.toString(entity, "UTF-8") : "");
                            return;
                        }
                        File file = new File(target);
                        if (file.getParentFile() != null) {
                            file.getParentFile().mkdirs();
                        }
                        long total = entity.getContentLength();
                        long current = 0;
                        long lastReport = 0;
                        InputStream in = entity.getContent();
                        OutputStream out = new FileOutputStream(file);
                        try {
                            byte[] buffer = new byte[8192];
                            int n;
                            while ((n = in.read(buffer)) != -1) {
                                out.write(buffer, 0, n);
                                current += n;
                                long now = System.currentTimeMillis();
                                if (now - lastReport >= LOADING_INTERVAL) {
                                    lastReport = now;
                                    loading(callBack, total, current, false);
                                }
                            }
                        } finally {
                            out.close();
                            in.close();
                        }
                        loading(callBack, total < 0 ? current : total, current, false);
                        succeed(callBack, new ResponseInfo<File>(file));
                    } finally {
                        response.close();
                    }
                } catch (IOException e) {
                    MyLogger.getLogger("HttpUtils").e("download " + url, e);
                    fail(callBack, new HttpException(e), e.getMessage());
                } finally {
                    close(client);
                }
            }
        });
    }

    /**
     * Sends the params' headers and file parts (multipart/form-data) to url; onSuccess gets the
     * response text.
     */
    public void send(HttpRequest.HttpMethod method, final String url, final RequestParams params,
                     final RequestCallBack<String> callBack) {
        start(callBack);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                CloseableHttpClient client = HttpClients.createDefault();
                try {
                    HttpPost post = new HttpPost(url);
                    for (String[] header : params.getHeaders()) {
                        post.addHeader(header[0], header[1]);
                    }
                    MultipartEntityBuilder builder = MultipartEntityBuilder.create()
                            .setMode(HttpMultipartMode.BROWSER_COMPATIBLE).setCharset(Charset.forName("UTF-8"));
                    for (Map.Entry<String, File> part : params.getFileParams().entrySet()) {
                        builder.addPart(part.getKey(), new FileBody(part.getValue()));
                    }
                    final HttpEntity entity = builder.build();
                    final long total = entity.getContentLength();
                    post.setEntity(new HttpEntityWrapper(entity) {
                        @Override
                        public void writeTo(OutputStream out) throws IOException {
                            wrappedEntity.writeTo(new FilterOutputStream(out) {
                                long current;
                                long lastReport;

                                @Override
                                public void write(byte[] b, int off, int len) throws IOException {
                                    out.write(b, off, len);
                                    current += len;
                                    long now = System.currentTimeMillis();
                                    if (now - lastReport >= LOADING_INTERVAL || current == total) {
                                        lastReport = now;
                                        loading(callBack, total, current, true);
                                    }
                                }
                            });
                        }
                    });
                    HttpResponse response = client.execute(post);
                    int status = response.getStatusLine().getStatusCode();
                    String body = response.getEntity() != null ? EntityUtils.toString(response.getEntity(), "UTF-8") : "";
                    if (status / 100 == 2) {
                        succeed(callBack, new ResponseInfo<String>(body));
                    } else {
                        fail(callBack, new HttpException(status + " " + response.getStatusLine().getReasonPhrase()), body);
                    }
                } catch (IOException e) {
                    MyLogger.getLogger("HttpUtils").e("send " + url, e);
                    fail(callBack, new HttpException(e), e.getMessage());
                } finally {
                    close(client);
                }
            }
        });
    }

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

    private static void close(CloseableHttpClient client) {
        try {
            client.close();
        } catch (IOException e) {
            MyLogger.getLogger("HttpUtils").e("close", e);
        }
    }
}
