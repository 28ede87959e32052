/*
 * Shows a new-version dialog for one UpdateInfo and downloads the update file when the user taps
 * upgrade. showUpdateDialog turns the description into lines, closes any dialog still showing, and
 * builds a new one. It wires that dialog's upgrade button to downLoadFile, using a path from
 * downloadPath. downLoadFile streams progress, completion and failure into the dialog it is given,
 * and a failed forced update calls showUpdateDialog again. The newUpdateDialog field is shared by
 * both methods, so the dialog on screen is the one the download reports to.
 */
package com.evrerel.qidian.main.handler;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.event.version.CancelUpdateEvent;
import com.evrerel.qidian.app.event.version.UpdateInfo;
import com.evrerel.qidian.common.utils.DialogFactory;
import com.evrerel.qidian.common.utils.FileUtil;
import com.evrerel.qidian.common.utils.MyLogger;
import com.evrerel.qidian.common.utils.xutils.HttpUtils;
import com.evrerel.qidian.common.utils.xutils.exception.HttpException;
import com.evrerel.qidian.common.utils.xutils.http.ResponseInfo;
import com.evrerel.qidian.common.utils.xutils.http.callback.RequestCallBack;
import com.evrerel.qidian.common.view.dialog.DownloadProgressDialog;

import de.greenrobot.event.EventBus;

import java.io.File;

public class UpdateHandler {

    Activity mContext;
    UpdateInfo info;

    /**
     * The dialog currently on screen; each showUpdateDialog call dismisses it and replaces it.
     */
    private DownloadProgressDialog newUpdateDialog = null;
    /**
     * Created on the first download and reused by later downloads and retries.
     */
    private HttpUtils httpUtils = null;

    public UpdateHandler(Activity mContext, UpdateInfo info) {
        this.mContext = mContext;
        this.info = info;
    }

    public void downLoadFile(final DownloadProgressDialog dialog, final String url, final String filePath) {
        if (httpUtils == null) {
            httpUtils = new HttpUtils();
        }
        httpUtils.download(url, filePath, new RequestCallBack<File>() {
            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                MyLogger.getLogger().d(url + " down Success, localFile="
                        + responseInfo.result.getAbsolutePath());
                // Completes with the requested filePath rather than responseInfo.result, so the
                // dialog gets the path this class chose.
                dialog.complementUpdate(new File(filePath));
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
                // Fraction done, turned into a whole percent below; for example 500 of 2000 bytes
                // gives 0.25 and then 25.
                float percent = (float) (current * 1.0 / total);
                Log.e("dd", "total:" + total + ",current:" + current + ",isUploading:" + isUploading + percent);
                dialog.updateProgress((int) (percent * 100));
            }

            @Override
            public void onFailure(HttpException e, String s) {
                MyLogger.getLogger().d(url + " down Failure");
                // A failed download closes the dialog. A forced update shows its dialog again so the
                // user can retry or exit.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // The isFinishing check keeps a new dialog off an activity that is closing.
                if (info.is_force() && !mContext.isFinishing()) {
                    showUpdateDialog();
                }
            }
        });
    }

    /**
     * Keeps only the last path component of the server-supplied name and maps . and .. to empty. A
     * name such as a/b/app.apk is saved as FileUtil.MTC_DOWN_PATH + app.apk, with no directories
     * added.
     */
    private static String downloadPath(String fileName) {
        String name = fileName == null ? null : new File(fileName).getName();
        if (".".equals(name) || "..".equals(name)) {
            name = "";
        }
        return FileUtil.MTC_DOWN_PATH + name;
    }

    public void showUpdateDialog() {
        String[] data = {"无更新日志"};
        String description = info.getDescription();
        if (!TextUtils.isEmpty(description)) {
            // Only the first separator found is used, checked as ASCII semicolon, then full-width
            // semicolon, then CRLF; for example a;b；c gives [a, b；c].
            if (description.contains(";")) {
                data = description.split(";");
            } else if (description.contains("；")) {
                data = description.split("；");
            } else if (description.contains("\r\n")) {
                data = description.split("\r\n");
            } else {
                // With no separator the single default entry is replaced, so data keeps length 1.
                data[0] = description;
            }
        }

        // A forced update labels the left button exit with no listener; otherwise it is cancel and
        // posts CancelUpdateEvent with this version.
        if (info.is_force()) {
            if (newUpdateDialog != null && newUpdateDialog.isShowing()) {
                newUpdateDialog.dismiss();
            }
            // The click handler reads newUpdateDialog at click time, which is the dialog created
            // here.
            newUpdateDialog = DialogFactory.getNewUpdateConfirmDialog(mContext, mContext.getString(R.string.newversion), data, mContext.getResources().getString(R.string.exit), mContext.getResources().getString(R.string.upgrade), null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //点击更新！
                    downLoadFile(newUpdateDialog, info.getFile_url(), downloadPath(info.getFile_name()));
                }
            });
            if (newUpdateDialog != null && !newUpdateDialog.isShowing()) {
                newUpdateDialog.show();
            }
        } else {
            if (newUpdateDialog != null && newUpdateDialog.isShowing()) {
                newUpdateDialog.dismiss();
            }
            //有新版本升级！
            newUpdateDialog = DialogFactory.getNewUpdateConfirmDialog(mContext, mContext.getString(R.string.newversion), data, mContext.getResources().getString(R.string.cancel), mContext.getResources().getString(R.string.upgrade), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tells EventBus subscribers which version the user declined.
                    EventBus.getDefault().post(new CancelUpdateEvent(info.getVersion()));
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    downLoadFile(newUpdateDialog, info.getFile_url(), downloadPath(info.getFile_name()));
                }
            });

            if (newUpdateDialog != null && !newUpdateDialog.isShowing()) {
                newUpdateDialog.show();
            }
        }
    }
}
