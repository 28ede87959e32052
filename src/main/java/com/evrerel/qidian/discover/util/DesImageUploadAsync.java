package com.evrerel.qidian.discover.util;

import android.app.Activity;
import android.os.AsyncTask;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evrerel.qidian.common.utils.MyLogger;
import com.evrerel.qidian.common.utils.app.HttpEqClient;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Uploads the pictures a web page asked for (WebContainer.getImage) to the picture service, then calls the
 * page back: jsFunc(backId, '[{"small_link","real_link"}...]'), or jsFunc(backId, '') on failure.
 */
public class DesImageUploadAsync extends AsyncTask<Void, Void, String> {

    private final ArrayList<String> paths;
    private final String jsFunc;
    private final String backId;
    private final WebView webView;
    private final Activity activity;

    public DesImageUploadAsync(ArrayList<String> paths, String jsFunc, String backId, WebView webView, Activity activity) {
        this.paths = paths;
        this.jsFunc = jsFunc;
        this.backId = backId;
        this.webView = webView;
        this.activity = activity;
    }

    @Override
    protected String doInBackground(Void... voids) {
        if (paths == null || paths.isEmpty()) {
            return "";
        }
        DefaultHttpClient client = new DefaultHttpClient();
        try {
            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            builder.setCharset(Charset.forName("UTF-8"));
            for (String path : paths) {
                File file = new File(path);
                builder.addBinaryBody(file.getName(), file);
            }
            HttpPost post = new HttpPost(HttpEqClient.HTTP_IN_HTTPS_SERVER_RELELSE + "/pafs/rest/uploadservices/batchUpload");
            post.setEntity(builder.build());
            HttpResponse response = client.execute(post);
            if (response.getStatusLine().getStatusCode() != 200) {
                return "";
            }
            JSONObject result = JSON.parseObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
            return result.getJSONArray("list") == null ? "" : result.getJSONArray("list").toJSONString();
        } catch (Exception e) {
            MyLogger.getLogger("DesImageUploadAsync").e("", e);
            return "";
        } finally {
            client.getConnectionManager().shutdown();
        }
    }

    @Override
    protected void onPostExecute(final String json) {
        if (activity.isFinishing()) {
            return;
        }
        webView.loadUrl("javascript:" + jsFunc + "('" + backId + "','" + json + "')");
    }
}
