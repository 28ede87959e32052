/*
 * Uploads a local file to the app server as a multipart POST, and separately can pack one file
 * into a zip. start works on its own thread: it builds a User-Agent from the app version string,
 * OS release, device model and device id, then hands the file and URL to uploadLogFile, which adds
 * the account's bearer token. Exceptions are logged and clear the shared RCSApp.uploadlog flag;
 * HTTP error responses are only logged.
 */
package com.evrerel.qidian.contact.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.evrerel.qidian.app.RCSApp;
import com.evrerel.qidian.common.utils.DateUtil;
import com.evrerel.qidian.common.utils.MyLogger;
import com.evrerel.qidian.common.utils.app.HttpEqClient;
import com.evrerel.qidian.common.utils.xutils.HttpUtils;
import com.evrerel.qidian.common.utils.xutils.exception.HttpException;
import com.evrerel.qidian.common.utils.xutils.http.RequestParams;
import com.evrerel.qidian.common.utils.xutils.http.ResponseInfo;
import com.evrerel.qidian.common.utils.xutils.http.callback.RequestCallBack;
import com.evrerel.qidian.common.utils.xutils.http.client.HttpRequest;
import com.evrerel.qidian.main.manager.AccountManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ContactUploadUtil {
    /**
     * Shared instance, created on the first getInstance call; the second null check inside the
     * class lock stops two threads that both saw null from each building one.
     */
    public static ContactUploadUtil logUploadUtil = null;

    private ContactUploadUtil() {

    }

    public static ContactUploadUtil getInstance() {
        if (logUploadUtil == null){
            synchronized (ContactUploadUtil.class) {
                if (logUploadUtil == null) {
                    logUploadUtil = new ContactUploadUtil();
                }
            }
        }

        return logUploadUtil;
    }

    /**
     * Returns at once and does all work on a new thread. If path names no existing file, nothing
     * is uploaded and the uploadlog flag is left unchanged.
     */
    public void start(final String path){
        try{
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try{
                       String imsi = AccountManager.getInstance().getAccount().getPhone();
                       String appVerName = "1.3.0.240368";
                       TelephonyManager tm = (TelephonyManager) RCSApp.mContext
                                .getSystemService(Context.TELEPHONY_SERVICE);
                       // If reading the device id throws, the catch below logs it, clears
                       // uploadlog and no upload is attempted; the outer catch only covers
                       // creating and starting the thread.
                       String imei = tm.getDeviceId();
                       String timeStr = DateUtil.getTimeStr(new Date(System.currentTimeMillis()),"yyyyMMddHHmmss");
                       String fileName = imsi + "_android_" + appVerName + "_" + imei + "_"
                               + timeStr + ".zip";
                       // Example: release 9, model X and id 123 give
                       // yiqiapp_chxin/android/1.3.0.240368(Android 9;X;123).
                       String user_agent = "yiqiapp_chxin/android/" + appVerName + "(Android "
                               + Build.VERSION.RELEASE + ";" + Build.MODEL + ";"
                               + imei + ")";
                       String url = HttpEqClient.HTTP_APP_SERVER_RELEASE + "/neas_sc/v1/files/personalcontact";
                       File file = new File(path);
                        if(file.exists()){
                            MyLogger.getLogger("all").d("file: " + file.getAbsolutePath() + " user_agent: " + user_agent + " url: " + url);
                            Log.e("zll","file: " + file.length() + file.getAbsolutePath() + " user_agent: " + user_agent + " url: " + url);
                            uploadLogFile(file,user_agent,url);
                        }
                    }catch (Exception e){
                        MyLogger.getLogger("all").e("",e);
                        RCSApp.uploadlog.set(false);
                    }
                }
            }).start();
        }catch (Exception e){
            MyLogger.getLogger("all").e("",e);
            RCSApp.uploadlog.set(false);
        }
    }

    /**
     * Writes path/zipName as a zip holding one entry, named after the last path element of
     * fileName and filled with its bytes. An existing zip of that name is deleted and recreated
     * first, so no entries from an earlier run remain.
     */
    public void createZip(String fileName,String path , String zipName){
        try {
            File f = new File(path + File.separator + zipName); // 定义压缩文件名称
            if (!f.exists()) {
                f.createNewFile(); // 不存在时创建文件
            } else {
                f.delete();
                f.createNewFile();
            }

            ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f)); // 定义输出流，要输出哪个文件
            try {
                File fa = new File(fileName); // 定义文件名称
                InputStream in = new FileInputStream(fa); // 定义读取哪个文件
                try {
                    String fName = fa.getName();
                    ZipEntry ze = new ZipEntry(fName);
                    ze.setSize(fa.length());
                    out.putNextEntry(ze); // 写入文件
                    int b;
                    byte[] buffer = new byte[1024];
                    // Copies in 1024-byte chunks; read gives -1 at end of file, otherwise the
                    // count to write, which can be short. Example: a 2500-byte file typically goes
                    // out as 1024, 1024 and 452 bytes.
                    while ((b = in.read(buffer)) != -1) { // 循环读取文件
                        out.write(buffer, 0, b); // 循环向内写文件
                    }
                } finally {
                    in.close(); // 关闭文件
                }
            } finally {
                out.close(); // 关闭文件压缩包
            }
        } catch (IOException e) {
            // Any IOException from creating, writing or closing ends here and clears uploadlog, so
            // the method itself never throws it.
            MyLogger.getLogger().d(e.toString());
            RCSApp.uploadlog.set(false);
        }
    }

    /**
     * Sends file as the multipart field file in a POST to url, with the account's access token as
     * a Bearer Authorization header. The callbacks only log, so a failed response leaves uploadlog
     * as it was, while an exception thrown inside this try clears it.
     */
    public void uploadLogFile(File file,String user_agent,String url){
        try {
            final RequestParams params = new RequestParams();
            params.addHeader("Authorization", "Bearer " + AccountManager.getInstance().getAccount().getAccess_token());
            params.addHeader("User-Agent", user_agent);
            params.addBodyParameter("file", file);
            HttpUtils http = new HttpUtils();
            http.send(HttpRequest.HttpMethod.POST, url,
                    params,
                    new RequestCallBack<String>() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onLoading(long total, long current, boolean isUploading) {

                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            Log.e("zll","uploadLogFile onSuccess:fdfsdsf" );
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            Log.e("zll","uploadLogFile onFailure:" + error.toString() + "\nmsg:" + msg);
                        }
                    });
        } catch (Exception e) {
            MyLogger.getLogger("all").e("",e);
            RCSApp.uploadlog.set(false);
        }
    }

}
