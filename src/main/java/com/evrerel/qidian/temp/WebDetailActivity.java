/*
 * Hosts a full-screen WebView on a fixed page with JavaScript enabled, and keeps link navigation
 * and back-key history inside it. When a page asks to upload a file, a system image picker opens
 * through startActivityForResult. The pending WebView callback is held in a field until
 * onActivityResult hands it the picked Uri and clears it. Alerts from the page are shown as
 * toasts, and the WebView is destroyed with the activity.
 */
package com.evrerel.qidian.temp;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.evrerel.qidian.R;
import com.evrerel.qidian.common.base.activity.BaseActivity;

public class WebDetailActivity extends BaseActivity {



    private WebView web;
    /**
     * Overwritten in initData before any load.
     */
    private String url = "http://www.baidu.com";

    public static void showActivity(Context mContext) {
        Intent intent = new Intent(mContext, WebDetailActivity.class);
        mContext.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_chrome);
        // The layout's toolbar is hidden so the WebView fills the screen.
        findViewById(R.id.toolbar).setVisibility(View.GONE);
        web = (WebView) findViewById(R.id.rcs_web);
        initData();
    }

    @Override
    protected void onDestroy() {
        if (web != null) {
            web.destroy();
            web = null;
        }
        super.onDestroy();
    }

    @Override
    protected void initData() {
        WebSettings webSettings = web.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // Pages cannot load file content directly; local files reach the page only through the
        // picker below.
        webSettings.setAllowFileAccess(false);
        webSettings.setDatabaseEnabled(true);

        web.setWebChromeClient(new WebViewChromeClient());
        web.setWebViewClient(new RcsWebViewClient());
        url = "http://qa-site.example/wecenter";
        web.loadUrl(url);
    }

    /**
     * Request code that ties the picker's result back to the pending upload callback.
     */
    private static final int FILECHOOSER_RESULTCODE = 1023;
    /**
     * A non-null value in either holder means a picker is already open; this one comes from the
     * openFileChooser overloads and the array one from onShowFileChooser.
     */
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mUploadListMessage;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case FILECHOOSER_RESULTCODE:
                // a cancelled chooser still has to release the pending callbacks
                Uri result = (data == null || resultCode != RESULT_OK) ? null : data.getData();
                if (mUploadListMessage != null) {
                    // When nothing was picked, the array callback receives null rather than an
                    // empty array.
                    mUploadListMessage.onReceiveValue(result == null ? null : new Uri[]{result});
                }
                if (null != mUploadMessage) {
                    mUploadMessage.onReceiveValue(result);
                }

                // Both holders are cleared so the next upload request can open a picker.
                mUploadMessage = null;
                mUploadListMessage = null;
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private class WebViewChromeClient extends WebChromeClient {


        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }


        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            Toast.makeText(WebDetailActivity.this, message, Toast.LENGTH_SHORT).show();
            // Returning false leaves the alert to the WebView's default handling in addition to
            // the toast.
            return false;
        }


        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            openFileChooser(uploadMsg, "");
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            // A request that arrives while another is pending opens no picker.
            if (mUploadMessage == null) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
            }
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            openFileChooser(uploadMsg, acceptType);
        }


        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Returning false while a picker is pending tells the WebView this request was not
            // handled.
            if (mUploadListMessage != null) {
                return false;
            }
            mUploadListMessage = filePathCallback;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);

            return true;
        }
    }

    class RcsWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String urlNew) {
            // Every URL, including those from links, loads in this same WebView; returning true
            // stops the system from handing it to another app.
            view.loadUrl(urlNew);
            return true;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back steps through the page history first; only when there is none does the key fall
        // through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && web.canGoBack()) {  //表示按返回键 时的操作
            web.goBack(); //后退

            return true;    //已处理
        }
        return super.onKeyUp(keyCode, event);
    }

}
