/*
 * Uploads one local file to an HTTP server as a multipart POST and reports bytes written to an
 * optional listener. The server base address is static shared state: it starts as an HttpEqClient
 * constant plus "/pafs", init can replace it for all later calls, and each post method appends its
 * relative path to it. Each call builds its own client and wraps the multipart entity in
 * ProgressEntity, whose writeTo routes bytes through CountingOutputStream. The outcome is
 * collapsed into a ResponseHandler with code 200, 400 or 500.
 */
package com.evrerel.qidian.common.utils.app;

import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class UploadFileAsync {
    /**
     * Starts with a slash because getAbsoluteUrl joins it to the base address with no separator.
     */
    public static final String IMAGE_UPLOAD = "/rest/uploadservices/upload";

    private static String HTTP_APP_SERVER = HttpEqClient.HTTP_IN_HTTPS_SERVER_RELELSE + "/pafs";

    /**
     * 初始化时候使用的http服务地址
     */
    public static void init(String appServerUrl) {
        // Strips one trailing slash so relative paths join cleanly: "srv/pafs/" becomes
        // "srv/pafs", while "srv/pafs//" keeps one slash. An empty string gives -1 on both sides
        // and reaches substring(0, -1), which throws.
        if (appServerUrl.lastIndexOf("/") == appServerUrl.length() - 1) {
            HTTP_APP_SERVER = appServerUrl.substring(0, appServerUrl.length() - 1);
        } else {
            HTTP_APP_SERVER = appServerUrl;
        }
    }

    /**
     * 奇点日志，上传
     */
    public static ResponseHandler postCrashLog(String relativeUrl, File sendFile, ProgressListener progress) {
        org.apache.http.impl.client.DefaultHttpClient httpClient = new DefaultHttpClient();
        // Connect and read both time out after 5000 ms; a timeout is an IOException and so ends as
        // code 500.
        httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
        httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 5000);
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        // The text field "content" carries the file name, and the file part is keyed by that same
        // name.
        builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE).setCharset(Charset.forName("UTF-8"))
                .addTextBody("content", sendFile.getName()).addPart(sendFile.getName(), new FileBody(sendFile));
        HttpPost post = new HttpPost(getAbsoluteUrl(relativeUrl));
        HttpEntity httpEntity = builder.build();
        // Read before wrapping so the listener receives the size of the whole multipart body,
        // boundaries and headers included.
        long totalSize = httpEntity.getContentLength();
        ProgressEntity progressEntity = new ProgressEntity(httpEntity, totalSize, progress);
        post.setEntity(progressEntity);

        try {
            HttpResponse response = httpClient.execute(post);
            // Any 2xx becomes 200 and every other status becomes 400, so a 404 or 503 both reach
            // the caller as 400; the body is read as UTF-8, or "" when absent.
            if (response.getStatusLine().getStatusCode() / 100 == 2) {
                return new ResponseHandler(200, response.getEntity() != null ? EntityUtils.toString(
                        response.getEntity(), HTTP.UTF_8) : "");
            }
            return new ResponseHandler(400, response.getEntity() != null ? EntityUtils.toString(response.getEntity(),
                    HTTP.UTF_8) : "");

        } catch (IOException e) {
            // Transport failures become 500 with the exception message, which may be null, as the
            // body.
            return new ResponseHandler(500, e.getMessage());
        } finally {
            // The client exists only for this call, so its connections are released here whether
            // the call returned or threw.
            httpClient.getConnectionManager().shutdown();
        }
    }


    /**
     * 图片 ="/rest/uploadservices/upload";
     * *         视频 ="/rest/uploadservices/upload";
     * *          音乐 ="/rest/uploadservices/upload";
     * *           其他附件 ="/rest/uploadservices/upload";
     */
    public static ResponseHandler post(String relativeUrl, File sendFile, ProgressListener progress) {
        DefaultHttpClient httpClient = new DefaultHttpClient();
        httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
        httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 5000);
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        // Same request as postCrashLog except the text field is named "fileName".
        builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE).setCharset(Charset.forName("UTF-8"))
                .addTextBody("fileName", sendFile.getName()).addPart(sendFile.getName(), new FileBody(sendFile));
        HttpPost post = new HttpPost(getAbsoluteUrl(relativeUrl));
        HttpEntity httpEntity = builder.build();
        long totalSize = httpEntity.getContentLength();
        ProgressEntity progressEntity = new ProgressEntity(httpEntity, totalSize, progress);
        post.setEntity(progressEntity);

        try {
            HttpResponse response = httpClient.execute(post);
            if (response.getStatusLine().getStatusCode() / 100 == 2) {
                return new ResponseHandler(200, response.getEntity() != null ? EntityUtils.toString(
                        response.getEntity(), HTTP.UTF_8) : "");
            }
            return new ResponseHandler(400, response.getEntity() != null ? EntityUtils.toString(response.getEntity(),
                    HTTP.UTF_8) : "");

        } catch (IOException e) {
            return new ResponseHandler(500, e.getMessage());
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * With base "srv/pafs", IMAGE_UPLOAD gives "srv/pafs/rest/uploadservices/upload".
     */
    private static String getAbsoluteUrl(String relativeUrl) {
        return HTTP_APP_SERVER + relativeUrl;
    }

    public interface ProgressListener {
        void transferred(long transferredBytes, long totalSize);
    }

    /**
     * Reports the running byte count and the fixed totalSize after every write; a null listener
     * just skips reporting.
     */
    public static class CountingOutputStream extends FilterOutputStream {
        private final ProgressListener listener;
        private long transferred;
        private long totalSize = 0;

        CountingOutputStream(final OutputStream out, long totalSize, final ProgressListener listener) {
            super(out);
            this.listener = listener;
            transferred = 0;
            this.totalSize = totalSize;
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            // Passes the slice straight through, because the inherited version loops byte by byte
            // through write(int) and would fire the listener once per byte.
            out.write(b, off, len);
            this.transferred += len;
            if (this.listener != null) {
                this.listener.transferred(this.transferred, this.totalSize);
            }
        }

        @Override
        public void write(int b) throws IOException {
            out.write(b);
            this.transferred++;
            if (this.listener != null) {
                this.listener.transferred(this.transferred, this.totalSize);
            }
        }

    }

    public static class ResponseHandler {
        /**
         * Holds 200, 400 or 500 as chosen by the post methods, not the raw HTTP status.
         */
        public int statusCode = 0;
        public String responseString = null;

        ResponseHandler(int statusCode, String responseString) {
            this.statusCode = statusCode;
            this.responseString = responseString;
        }
    }

    public static class ProgressEntity extends HttpEntityWrapper {
        private long totalSize = 0;
        private final ProgressListener listener;

        public ProgressEntity(HttpEntity wrapped, long totalSize, final ProgressListener listener) {
            super(wrapped);
            this.listener = listener;
            this.totalSize = totalSize;
        }

        @Override
        public void writeTo(OutputStream out) throws IOException {
            // Reuses a stream that already counts so the same bytes are not counted twice;
            // otherwise each writeTo call starts a fresh count from zero.
            wrappedEntity.writeTo(out instanceof CountingOutputStream ? out : new CountingOutputStream(out, totalSize,
                    this.listener));
        }
    }

}
