/*
 * Shows a cloud-disk file inside an embedded web view using the server's preview page. That page's
 * URL depends on the logged-in company, with the file id added as the file_id query parameter.
 * Nothing is downloaded to local storage here.
 */
package com.evrerel.qidian.discover.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evrerel.qidian.R;
import com.evrerel.qidian.common.base.activity.BaseEventActivity;
import com.evrerel.qidian.common.utils.app.HttpEqClient;
import com.evrerel.qidian.discover.bean.SkyDisk;
import com.evrerel.qidian.main.manager.AccountManager;

/**
 * 云盘文件预览: shows the server's preview page of a cloud disk file.
 */
public class SkyDiskPreviewActivity extends BaseEventActivity {

    /**
     * It has the same value as the download screen's key but is private, so only this class's
     * showActivity fills it.
     */
    private static final String SKY_DISK = "sky_disk";

    public static void showActivity(Context context, SkyDisk skyDisk) {
        Intent intent = new Intent(context, SkyDiskPreviewActivity.class);
        intent.putExtra(SKY_DISK, skyDisk);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skydisk_preview);
        SkyDisk skyDisk = (SkyDisk) getIntent().getSerializableExtra(SKY_DISK);
        setTitle(skyDisk.fileName);
        initNavigation(0, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        WebView web = (WebView) findViewById(R.id.preview_web);
        // A plain WebViewClient keeps redirects and link taps inside this WebView instead of
        // handing them to a browser.
        web.setWebViewClient(new WebViewClient());
        long corpId = AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id();
        // The id is appended as given, so for id 42 the page loaded is the preview URL followed by
        // ?file_id=42.
        web.loadUrl(HttpEqClient.getAbsoluteUrl(HttpEqClient.Sky.getPreviewUrl(corpId)) + "?file_id=" + skyDisk.id);
    }
}
