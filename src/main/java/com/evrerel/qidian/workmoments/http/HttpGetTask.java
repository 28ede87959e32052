/*
 * Sends a GET for the first URL argument, asks for compressed content, and returns the body as one
 * string with line breaks removed, inflating it when the server marks it as gzip.
 */
package com.evrerel.qidian.workmoments.http;

import com.evrerel.qidian.common.utils.MyLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.ParseException;
import org.apache.http.client.methods.HttpGet;

public class HttpGetTask extends HttpBaseTask {
    @Override
    protected String doInBackground(String... urls) {
        logger.d("HttpTask<GET>: " + mTaskName + " start!");
        logger.d("HttpGetTask = " + urls[0]);
        // % is escaped before spaces so that new escapes are not escaped again: "a b%c" becomes
        // "a%20b%25c". An already escaped URL is escaped a second time ("%20" turns into "%2520"),
        // so callers must pass raw text.
        mHttpRequest = new HttpGet(urls[0].replace("%", "%25").replace(" ", "%20"));
        mHttpRequest.addHeader("Accept-Encoding", "gzip, deflate");
        return execute(true);
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    @Override
    protected String onHandleResponse(HttpEntity responseEntity) {
        try {
            StringBuffer sb = null;
            String content_encode = "";
            boolean is_gzip = false;
            // Gzip is assumed only when a Content-Encoding header exists and contains gzip in any
            // letter case; otherwise the bytes are read as plain UTF-8.
            Header headers = responseEntity.getContentEncoding();
            if (headers != null) {
                content_encode = headers.getValue();
                if (content_encode == null || !content_encode.toLowerCase().contains("gzip")) {
                    is_gzip = false;
                } else {
                    is_gzip = true;
                }
            }
            InputStream is = null;
            InputStream inputStream = responseEntity.getContent();
            BufferedReader br = null;
            try {
                if (is_gzip) {
                    // 新建一个InputStream对象，封装了传入的inputStream对象
                    is = new GZIPInputStream(inputStream);
                    br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                } else {
                    logger.d("onHandleResponse no gzip encoding:" + content_encode);
                    br = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                }

                sb = new StringBuffer();
                String readLine;

                // readLine strips line terminators, so a body of "a\nb" comes back as "ab".
                while ((readLine = br.readLine()) != null) {
                    sb.append(readLine);
                }
            } finally {
                // Closing the reader also closes the streams it wraps; the raw stream is closed
                // directly only when no reader was built, for example when GZIPInputStream rejects
                // the header.
                if (br != null) {
                    br.close();
                } else {
                    inputStream.close();
                }
            }
            String result = sb.toString();
            logger.d("onHandleResponse=" + result);
            return result;
        } catch (ParseException e) {
            MyLogger.getLogger("all").e("", e);
        } catch (IOException e) {
            MyLogger.getLogger("all").e("", e);
        } catch (OutOfMemoryError e) {
            MyLogger.getLogger("all").e("", e);
        }
        return null;
    }
}
