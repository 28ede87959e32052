/*
 * Uploads one or more image files to a batch upload endpoint as a single multipart POST off the
 * main thread, then passes the server's image list to a listener as a JSON string. doInBackground
 * builds the multipart body, re-encoding large images, wraps it in a progress-reporting entity and
 * calls uploadFile, which stores the response body in resultJson. onPostExecute then reads that
 * field on the UI thread and turns three response shapes into one JSON array of ImageBean. The
 * listener gets null when parsing throws or no shape matches.
 */
package com.evrerel.qidian.workmoments.task;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evrerel.qidian.app.RCSApp;
import com.evrerel.qidian.common.utils.MyLogger;
import com.evrerel.qidian.common.utils.app.HttpEqClient;
import com.evrerel.qidian.workmoments.entity.ImageBean;
import com.evrerel.qidian.workmoments.entity.response.PicUploadResult;
import com.evrerel.qidian.workmoments.http.ProgressListener;
import com.evrerel.qidian.workmoments.http.ProgressOutHttpEntity;
import com.evrerel.qidian.workmoments.util.ImageUtil;
import com.littlec.sdk.CMChatConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;
import org.apache.http.util.TextUtils;

/**
 * 上传图片
 */
public class UploadPicTask extends AsyncTask<File, Integer, Boolean> {
    private HashMap<Uri, HttpClient> mUploadMap = new HashMap<>();
    String url = HttpEqClient.HTTP_IN_HTTPS_SERVER_RELELSE + "/pafs/rest/uploadservices/batchUpload";
    UploadPicListener mListener;
    /**
     * Written by uploadFile in the background and read in onPostExecute; AsyncTask runs these in
     * that order, so no extra locking is used.
     */
    String resultJson;
    public UploadPicTask(UploadPicListener listener){
        this.mListener = listener;
        // Logs the configured file server addresses for diagnostics only; the upload itself goes
        // to url.
        MyLogger.getLogger(this.getClass().getName()).d("file server = " + CMChatConfig.ServerConfig.getFileServerAddress());
        MyLogger.getLogger(this.getClass().getName()).d("commen file server = " + CMChatConfig.ServerConfig.getCommonFileServerAddress());

    }
    @Override
    protected Boolean doInBackground(File... arg0) {
        final MultipartEntityBuilder entitys = MultipartEntityBuilder.create();
        entitys.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        entitys.setCharset(Charset.forName("UTF-8"));
        for(File file : arg0){
            if(file != null){
                String fileName = file.getName();
                // String.replace removes every ".eq", so "photo.jpg.eq" becomes "photo.jpg". The
                // result is also the multipart part name, so two files with the same name produce
                // two parts with the same name.
                if (fileName.contains(".eq")) {
                    fileName = fileName.replace(".eq", "");
                }
                Bitmap img = ImageUtil.getImageThumbnail(file.getAbsolutePath(), RCSApp.screen_height, RCSApp.screen_width);
                int degree = ImageUtil.readPictureDegree(file.getAbsolutePath());
                // Any exception from rotation or compression falls back to sending the original
                // file unchanged.
                try {
                    if (degree != 0) {
                        img = ImageUtil.rotatePicture(img, degree);
                    }
                    // Only files over 512000 bytes are replaced by the rotated, JPEG-compressed
                    // thumbnail. Smaller files are sent as they are on disk, without the rotation
                    // applied.
                    if (file.length() > 512000) {
                        byte[] data = compressImageToByteArray(img);
                        ByteArrayBody imgBody = new ByteArrayBody(data, "image/jpg", fileName);
                        entitys.addPart(fileName,imgBody);
                    } else {

                        FileBody imgBody = new FileBody(file);
                        entitys.addPart(fileName,imgBody);
                    }
                } catch (Exception e) {
                    FileBody imgBody = new FileBody(file);
                    entitys.addPart(fileName,imgBody);
                }
            }
        }
        final HttpEntity httpEntity = entitys.build();
        // The length of the unwrapped entity is read once and reused as the denominator for every
        // progress callback.
        final long totalSize = httpEntity.getContentLength();
        ProgressOutHttpEntity progressHttpEntity = new ProgressOutHttpEntity(httpEntity, new ProgressListener() {

                    @Override
                    public void transferred(long transferedBytes) {
                        // 通过回调我们就可以获取到当前上传进度 , 等等数据
                        int progress = (int) (transferedBytes * 100 / totalSize);
                        // Publishes three values in order: percent, bytes sent and total bytes,
                        // each narrowed to int.
                        publishProgress(progress, (int) transferedBytes, (int) totalSize);
                    }
                }


        );

        return uploadFile(url, progressHttpEntity);
    }

    private byte[] compressImageToByteArray(final Bitmap image) {
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            // Quality 70 applies to the already scaled thumbnail. A failure here, including a null
            // bitmap, is rethrown unchecked so the caller's catch switches to the plain file body.
            image.compress(Bitmap.CompressFormat.JPEG, 70, baos);
        } catch (Exception e) {
            MyLogger.getLogger("all").e("", e);
            throw new RuntimeException(e);
        }
        return baos.toByteArray();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        MyLogger.getLogger(this.getClass().getName()).i("file response = " + resultJson);
        try {
            final JSONObject obj = JSONObject.parseObject(resultJson);
            String listStr = obj.getString("list");
            // Shape one: the response has no "list" field, so the whole body is parsed as a single
            // ImageBean and wrapped in a one-element list.
            if(TextUtils.isEmpty(listStr)){
                List<ImageBean> data = new ArrayList<>();
                ImageBean picUrl = JSON.parseObject(resultJson, ImageBean.class);
                data.add(picUrl);
                if (mListener != null) mListener.onFinish(JSON.toJSONString(data));
                return;
            };
            // Shape two: "list" holds a single object rather than an array, so that object is
            // parsed and wrapped the same way.
            if(!listStr.startsWith("[")){
                List<ImageBean> data = new ArrayList<>();
                ImageBean picUrl = JSON.parseObject(listStr, ImageBean.class);
                data.add(picUrl);
                if (mListener != null) mListener.onFinish(JSON.toJSONString(data));
                return;
            }
            // Shape three: "list" is an array, so the full response is bound to PicUploadResult
            // and its list is passed on as is.
            PicUploadResult picUploadResult = JSON.parseObject(resultJson, PicUploadResult.class);
            if(picUploadResult != null){
                List<ImageBean> imgs = picUploadResult.getList();
                if (mListener != null) mListener.onFinish(JSON.toJSONString(imgs));
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mListener != null) mListener.onFinish(null);
    }

    /**
     * A new client is created for each call and its connection manager is shut down in finally.
     * The method returns true only for HTTP 200; any other status or exception leaves resultJson
     * untouched and returns false.
     */
    public Boolean uploadFile(String RequestURL, ProgressOutHttpEntity reqEntity) {
        int res = 0;
        Boolean result = false;
        HttpClient httpClient = new DefaultHttpClient();
        httpClient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
        // A 5000 ms limit on establishing the connection.
        httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000); // 超时设置
        HttpPost httpPost = new HttpPost(RequestURL);

        httpPost.setEntity(reqEntity);
        try {
            HttpResponse response = httpClient.execute(httpPost);
            res = response.getStatusLine().getStatusCode();
            if (res == 200) {
                HttpEntity resEntity = response.getEntity();
                if (resEntity != null) {
                    resultJson = EntityUtils.toString(resEntity, "utf-8");
                }
                result = true;
            }
        } catch (ClientProtocolException e) {
            MyLogger.getLogger("Exception").e("", e);
        } catch (ConnectTimeoutException e) {
            MyLogger.getLogger("Exception").e("", e);
        } catch (Exception e) {
            MyLogger.getLogger("Exception").e("", e);
        } finally {
            if (httpClient != null && httpClient.getConnectionManager() != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }

        return result;
    }

    /**
     * onFinish is called once per task on the UI thread, either with a JSON array of images or
     * with null.
     */
    public interface UploadPicListener{
        public void onFinish(String json);
    }

}
