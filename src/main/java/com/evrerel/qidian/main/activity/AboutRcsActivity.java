/*
 * Shows the About screen and runs the in-app update flow. initView wires each row to onClick,
 * which opens web pages or the feedback screen, or starts checkUpdateProcess. That method shows a
 * loading dialog and queries the versions endpoint. When an update is reported, it builds a
 * confirm dialog whose upgrade button calls downLoadFile. downLoadFile saves the APK locally and
 * rejects it unless isSignedLikeThisApp matches its package name and signatures with the installed
 * app; otherwise it hands the file to the dialog. The update flag in RCSApp is written after each
 * successful check and read on screen creation to show the hint icon.
 */
package com.evrerel.qidian.main.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.evrerel.qidian.R;
import com.evrerel.qidian.app.RCSApp;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.common.base.activity.BaseActivity;
import com.evrerel.qidian.common.utils.DialogFactory;
import com.evrerel.qidian.common.utils.FileUtil;
import com.evrerel.qidian.common.utils.MyLogger;
import com.evrerel.qidian.common.utils.app.HttpEqClient;
import com.evrerel.qidian.common.utils.xutils.HttpUtils;
import com.evrerel.qidian.common.utils.xutils.exception.HttpException;
import com.evrerel.qidian.common.utils.xutils.http.ResponseInfo;
import com.evrerel.qidian.common.utils.xutils.http.callback.RequestCallBack;
import com.evrerel.qidian.common.view.dialog.DownloadProgressDialog;
import com.evrerel.qidian.main.manager.LoginManager;
import com.evrerel.qidian.workmoments.util.ToastUtil;
import com.evrerel.qidian.discover.activity.RcsWebActivity;
import com.evrerel.qidian.workmoments.http.NetworkUtil;
import com.evrerel.qidian.workmoments.util.TextUtil;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

public class AboutRcsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Loading dialog for the version check. It is created lazily in showCheckUpdateDialog and
     * reset to null on dismissal, so each check builds a fresh one.
     */
    private Dialog checkingDialog;

    /**
     * Created on the first download and reused by later downloads from this screen.
     */
    private HttpUtils httpUtils = null;
    /**
     * The current update prompt. Each check dismisses any visible one and replaces it, and this
     * dialog is passed to downLoadFile so progress and completion land on it.
     */
    private DownloadProgressDialog newUpdateDialog = null;

    /**
     * Launches this screen from any Context; no extras are passed.
     */
    public static void showActivity(Context context) {
        Intent intent = new Intent(context, AboutRcsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_about);
    }

    @Override
    protected void initView() {
        super.initView();
        tvLeftText.setText(R.string.about);
        tvRight.setVisibility(View.INVISIBLE);
        tvRight.setEnabled(false);

        TextView aboutContent = (TextView) findViewById(R.id.about_content_tv);
        aboutContent.setText("YUNQIXIN-CLIENT_SCV1.3.0");
        findViewById(R.id.about_go_point).setOnClickListener(this);
        findViewById(R.id.about_go_help).setOnClickListener(this);
        findViewById(R.id.about_go_advice).setOnClickListener(this);
        findViewById(R.id.rl_about_go_update).setOnClickListener(this);
        findViewById(R.id.about_go_policy).setOnClickListener(this);

        // checkUpdateProcess sets this flag after each successful response, so the icon reflects
        // the last result recorded in RCSApp when the screen is created.
        boolean updateHint = RCSApp.getInstance().getUpdateHint();
        if (updateHint) {
            findViewById(R.id.iv_about_update_hint).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.iv_about_update_hint).setVisibility(View.GONE);
        }

    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Tapping this row does nothing beyond the base class handling.
            case R.id.about_go_point:
                break;
            case R.id.about_go_help:
                MobclickAgent.onEvent(this, "icon_help");
                RcsWebActivity.showActivity(this, getResources().getString(R.string.about_go_help_and_feedback),
                        "http://203.0.113.12/webapp/QA/index.html#/", false);
                break;

            case R.id.about_go_update:
                MobclickAgent.onEvent(this, "icon_update");
                checkUpdateProcess(240368);
                break;
            // Unlike the about_go_update case, this row checks connectivity first and shows a
            // network error toast instead of starting the request.
            case R.id.rl_about_go_update:
                if (NetworkUtil.isNetworkAvailable(this)) {
                    MobclickAgent.onEvent(this, "icon_update");
                    checkUpdateProcess(240368);
                } else {
                    ToastUtil.showToast(this, getString(R.string.hint_network_error));
                }
                break;
            case R.id.about_go_advice:
                // Feedback is only opened when a network is available; otherwise the same network
                // error toast is shown.
                if (NetworkUtil.isNetworkAvailable(this)) {
                    Intent intent = new Intent(this, FeedbackActivity.class);
                    startActivity(intent);
                }else{
                    ToastUtil.showToast(this, getString(R.string.hint_network_error));
                }
                break;
            case R.id.about_go_policy:
                MobclickAgent.onEvent(this, "ProtocolsAndPolicy");
                RcsWebActivity.showActivity(this, getResources().getString(R.string.about_go_policy),
                        "http://203.0.113.12/webapp/UserPrivacy/index.html", false);
                break;
            default:
                break;
        }
    }

    private void finishActivity() {
        finish();
    }


    public void onEventMainThread(IEventType eventType) {

    }

    /**
     * Starts an asynchronous version check, with serviceSx sent as a request parameter. Both
     * callbacks dismiss the loading dialog first, so it closes however the request ends.
     */
    private void checkUpdateProcess(int serviceSx) {
        // 显示"检测中"dialog
        showCheckUpdateDialog();
        RequestParams params = new RequestParams();
        params.put("User-Agent", serviceSx);
        HttpEqClient.get("/neas_sc/v1/versions", params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                dismissCheckUpdateDialog();
                MyLogger.getLogger().d("Check update failed, response is " + responseString);
                Toast.makeText(AboutRcsActivity.this, TextUtil.GET_DATA_FAILED, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                dismissCheckUpdateDialog();
                // Only this status code means no update. Any other success status is treated as an
                // available update, and its body is parsed as JSON with version, is_force,
                // description, file_url and size fields.
                if (statusCode == LoginManager.NO_UPDATE_CODE) {
                    RCSApp.getInstance().setUpdateHint(false);
                    Toast.makeText(AboutRcsActivity.this, "当前已是最新版本", Toast.LENGTH_SHORT).show();
                } else {

                    RCSApp.getInstance().setUpdateHint(true);

                    JSONObject obj = JSONObject.parseObject(responseString);
                    String version = obj.getString("version");
                    boolean is_force = obj.getBoolean("is_force");
                    String description = obj.getString("description");
                    final String file_url = obj.getString("file_url");
                    long size = obj.getLongValue("size");

                    // getName keeps only the last path segment of the built name, so the file
                    // always lands directly under MTC_DOWN_PATH. For example, version 2.1 gives
                    // yiqi2.1.apk, and a null version gives yiqinull.apk.
                    final String fileName = new File("yiqi" + version + ".apk").getName();
                    // Separators are tried in order: ASCII semicolon, full-width semicolon, then
                    // CRLF, and only the first one found is used. For example, "Fix crash;Faster
                    // sync" gives two lines. Text with no separator becomes the single entry, and
                    // an empty description keeps this placeholder.
                    String[] dScrip = {"无更新日志"};
                    if (!TextUtils.isEmpty(description)) {
                        if (description.contains(";")) {
                            dScrip = description.split(";");
                        } else if (description.contains("；")) {
                            dScrip = description.split("；");
                        } else if (description.contains("\r\n")) {
                            dScrip = description.split("\r\n");
                        } else {
                            dScrip[0] = description;
                        }
                    }

                    // The forced and optional branches differ only in the negative button label,
                    // exit versus cancel. Both dismiss any prompt still showing before building a
                    // new one.
                    if (is_force) {
                        if (newUpdateDialog != null && newUpdateDialog.isShowing()) {
                            newUpdateDialog.dismiss();
                        }
                        newUpdateDialog = DialogFactory.getNewUpdateConfirmDialog(AboutRcsActivity.this,
                                getResources().getString(R.string.newversion), dScrip,
                                getResources().getString(R.string.exit),
                                getResources().getString(R.string.upgrade), null,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // newUpdateDialog is read when the button is tapped, not
                                        // when the listener is built, so it refers to the dialog
                                        // assigned just above.
                                        downLoadFile(newUpdateDialog, file_url, FileUtil.MTC_DOWN_PATH + fileName);
                                    }
                                });
                        if (newUpdateDialog != null && !newUpdateDialog.isShowing()) {
                            newUpdateDialog.show();
                        }
                    } else {
                        if (newUpdateDialog != null && newUpdateDialog.isShowing()) {
                            newUpdateDialog.dismiss();
                        }

                        newUpdateDialog = DialogFactory.getNewUpdateConfirmDialog(AboutRcsActivity.this,
                                getResources().getString(R.string.newversion), dScrip,
                                getResources().getString(R.string.cancel),
                                getResources().getString(R.string.upgrade), null,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Same download path as the forced case, built from
                                        // MTC_DOWN_PATH and the sanitised file name.
                                        downLoadFile(newUpdateDialog, file_url, FileUtil.MTC_DOWN_PATH + fileName);
                                    }
                                });
                        if (newUpdateDialog != null && !newUpdateDialog.isShowing()) {
                            newUpdateDialog.show();
                        }
                    }

                }
            }
        });
    }

    /**
     * Reuses an existing dialog and skips the show call if it is already visible.
     */
    private void showCheckUpdateDialog() {
        if (checkingDialog == null) {
            checkingDialog = DialogFactory.getLoadingDialog(AboutRcsActivity.this, "检查更新");
        }
        if (!checkingDialog.isShowing()) {
            checkingDialog.show();
        }
    }

    /**
     * Nulling the field after dismissal means a later check creates a new dialog rather than
     * reusing this one.
     */
    private void dismissCheckUpdateDialog() {
        if (checkingDialog != null) {
            if (checkingDialog.isShowing()) {
                checkingDialog.dismiss();
            }
            checkingDialog = null;
        }
    }

    /**
     * Returns versionName and versionCode joined by a dot, so 1.3 and 12 give 1.3.12. Returns null
     * if the package lookup fails.
     */
    private String getVersionName() {

        int versionCode;
        String appVersionName = null;
        try {
            String packageName = getPackageName();
            PackageInfo packageInfo = this.getPackageManager().getPackageInfo(
                    packageName, 0);
            appVersionName = packageInfo.versionName;
            versionCode = this.getPackageManager().getPackageInfo(packageName, 0).versionCode;
            appVersionName = appVersionName + "." + versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            appVersionName = null;
        }
        return appVersionName;

    }

    @Override
    public void downLoadFile(final DownloadProgressDialog dialog, final String url, final String filePath) {
        if (null == httpUtils) {
            httpUtils = new HttpUtils();
        }
        httpUtils.download(url, filePath, new RequestCallBack<File>() {

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                MyLogger.getLogger().d(url + " down Success, localFile=" + responseInfo.result.getAbsolutePath());
                File apkFile = new File(filePath);
                // If the downloaded file does not declare this package with the same signing
                // certificates, it is deleted, the dialog closed and a failure toast shown. Only a
                // matching file reaches complementUpdate.
                if (!isSignedLikeThisApp(filePath)) {
                    MyLogger.getLogger().d(url + " package does not match the installed application");
                    apkFile.delete();
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Toast.makeText(AboutRcsActivity.this, TextUtil.GET_DATA_FAILED, Toast.LENGTH_SHORT).show();
                    return;
                }
                dialog.complementUpdate(apkFile);
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
                // The fraction done is scaled to a percent: 512 of 2048 bytes gives 0.25, shown as
                // 25.
                float fprogress = (float) ((current * 1.0) / total);
                Log.e("dd", "total:" + total + ",current:" + current + ",isUploading:" + isUploading + fprogress);
                dialog.updateProgress((int) (fprogress * 100));
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Failure only closes the dialog; no file is checked or deleted here.
                MyLogger.getLogger().d(url + " down Failure");
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Returns true only when the archive declares this app's package name and its signature set
     * equals the installed app's. Comparing HashSets ignores order, and missing or empty
     * signatures on either side return false.
     */
    private boolean isSignedLikeThisApp(String apkPath) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            // A failed lookup of the installed package is mapped to false, like any other
            // mismatch.
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            return new HashSet<>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

}
