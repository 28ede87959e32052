/*
 * Packs the log directory into a zip in the cache directory and uploads it to the crash-log
 * endpoint. start zips on the app's executor, then posts upload to the main-thread handler. The
 * HTTP response handler, or any exception along the way, ends in finish. finish is the single exit
 * for every path: it deletes the zip, clears the RCSApp.uploadlog flag and posts a BaseEvent
 * carrying the outcome. One instance is shared through getInstance.
 */
package com.evrerel.qidian.main.utils;

import com.evrerel.qidian.app.RCSApp;
import com.evrerel.qidian.app.event.base.BaseEvent;
import com.evrerel.qidian.common.utils.FileUtil;
import com.evrerel.qidian.common.utils.MyLogger;
import com.evrerel.qidian.common.utils.app.HttpEqClient;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import cz.msebera.android.httpclient.Header;
import de.greenrobot.event.EventBus;

/**
 * 上传本机日志：把日志目录打成 zip 上传到服务器；结束后清除 RCSApp.uploadlog 并发出 BaseEvent（成功与否见 isSucceed）。
 */
public class LogUploadUtils {

    /**
     * Created lazily under the class lock in getInstance. The object holds no state of its own.
     */
    private static LogUploadUtils mInstance;

    private LogUploadUtils() {
    }

    public static synchronized LogUploadUtils getInstance() {
        if (mInstance == null) {
            mInstance = new LogUploadUtils();
        }
        return mInstance;
    }

    public void start() {
        RCSApp.getInstance().getExecutorServices().submit(new Runnable() {
            @Override
            public void run() {
                // The timestamp in the name keeps a new archive from overwriting one that an
                // earlier run has not yet deleted.
                final File zip = new File(RCSApp.getInstance().getCacheDir(), "log_" + System.currentTimeMillis() + ".zip");
                try {
                    zipLogs(new File(FileUtil.MTC_LOG_PATH), zip);
                } catch (Exception e) {
                    MyLogger.getLogger().e("LogUploadUtils: zip failed", e);
                    finish(false, zip);
                    return;
                }
                // Only the upload step moves to the main thread, and the zip work above stays off
                // it.
                RCSApp.getInstance().getMainThreadHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        upload(zip);
                    }
                });
            }
        });
    }

    private void upload(final File zip) {
        try {
            HttpEqClient.uploadFile(zip, HttpEqClient.getAbsoluteUrl(HttpEqClient.Logs.UPLOAD_CRASH_LOG), new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    MyLogger.getLogger().d("LogUploadUtils:upload:failure [" + statusCode + "]" + responseString);
                    // Both outcomes go through finish, so the zip is removed and the flag cleared
                    // whatever the server answers.
                    finish(false, zip);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    finish(true, zip);
                }
            });
        } catch (Exception e) {
            // Catches exceptions thrown while starting the request, before the response handler is
            // called.
            MyLogger.getLogger().e("LogUploadUtils: upload failed", e);
            finish(false, zip);
        }
    }

    /**
     * Runs on the executor thread when zipping fails and from the upload path otherwise, so event
     * subscribers cannot assume a particular thread.
     */
    private void finish(boolean succeed, File zip) {
        zip.delete();
        RCSApp.uploadlog.set(false);
        BaseEvent event = new BaseEvent();
        event.setIsSucceed(succeed);
        EventBus.getDefault().post(event);
    }

    private static void zipLogs(File dir, File zip) throws Exception {
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        try {
            // With an empty prefix, the log directory's own name becomes the top folder; for
            // example, a file a.txt in a directory logs is stored as logs/a.txt.
            addToZip(out, dir, "");
            // an empty zip can't be written
            out.putNextEntry(new ZipEntry("device.txt"));
            // device.txt holds only the current time in milliseconds.
            out.write(("time=" + System.currentTimeMillis() + "\n").getBytes("UTF-8"));
            out.closeEntry();
        } finally {
            out.close();
        }
    }

    private static void addToZip(ZipOutputStream out, File file, String prefix) throws Exception {
        // A missing path adds nothing rather than failing.
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            // listFiles gives null on an I/O error, and such a directory is skipped.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    addToZip(out, child, prefix + file.getName() + "/");
                }
            }
            return;
        }
        out.putNextEntry(new ZipEntry(prefix + file.getName()));
        InputStream in = new FileInputStream(file);
        try {
            byte[] buf = new byte[8192];
            // Copies in 8192-byte chunks until read reports no more bytes.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
        }
        out.closeEntry();
    }
}
