/*
 * Shows one cloud-disk file's name and size, with a button that opens a local copy or downloads
 * one. The local path is FileUtil.ACCOUNT_SKYDISK followed by the file's path, fixed once in
 * onCreate. A tap opens the file through FileSuffix if it exists; otherwise download fetches it
 * from the download URL built from the logged-in company and the file id. Progress moves the bar,
 * and a failure deletes the partial file and re-enables the button. Success calls onDownloaded,
 * which subclasses override to show the file their own way.
 */
package com.evrerel.qidian.discover.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evrerel.qidian.R;
import com.evrerel.qidian.common.base.activity.BaseEventActivity;
import com.evrerel.qidian.common.utils.FileSuffix;
import com.evrerel.qidian.common.utils.FileUtil;
import com.evrerel.qidian.common.utils.MyLogger;
import com.evrerel.qidian.common.utils.app.HttpEqClient;
import com.evrerel.qidian.discover.bean.SkyDisk;
import com.evrerel.qidian.main.manager.AccountManager;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;

/**
 * 云盘文件下载: downloads a cloud disk file to FileUtil.ACCOUNT_SKYDISK + its path, then opens it.
 */
public class SkyDiskDownFileActivity extends BaseEventActivity {

    /**
     * Package-private, so SkyDiskDownImageActivity stores its file under the same key that this
     * onCreate reads.
     */
    static final String SKY_DISK = "sky_disk";

    protected SkyDisk skyDisk;
    protected ProgressBar pbDown;
    protected Button btnDown;
    protected File target;

    public static void showActivity(Context context, SkyDisk skyDisk) {
        Intent intent = new Intent(context, SkyDiskDownFileActivity.class);
        intent.putExtra(SKY_DISK, skyDisk);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skydisk_down);
        // The SkyDisk must be passed through showActivity; its name, size, path and id are all
        // read from this extra.
        skyDisk = (SkyDisk) getIntent().getSerializableExtra(SKY_DISK);
        setTitle(skyDisk.fileName);
        initNavigation(0, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_file_name)).setText(skyDisk.fileName);
        ((TextView) findViewById(R.id.tv_file_size)).setText(skyDisk.fileSize);
        pbDown = (ProgressBar) findViewById(R.id.pb_down);
        btnDown = (Button) findViewById(R.id.btn_down);
        // Any file already at this path counts as downloaded, so an earlier copy is opened instead
        // of fetched again.
        target = new File(FileUtil.ACCOUNT_SKYDISK + skyDisk.filePath);
        btnDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (target.exists()) {
                    FileSuffix.OpenFileIntent(target, SkyDiskDownFileActivity.this);
                } else {
                    download();
                }
            }
        });
    }

    protected void download() {
        // Disabled until the request ends, so a second tap cannot start another download into the
        // same file.
        btnDown.setEnabled(false);
        // The folders for the file's path must exist before the handler writes the file.
        target.getParentFile().mkdirs();
        long corpId = AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id();
        String url = HttpEqClient.getAbsoluteUrl(HttpEqClient.Sky.getDownLoadUrl(corpId, skyDisk.id));
        HttpEqClient.client.get(url, new FileAsyncHttpResponseHandler(target) {
            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                // totalSize is not positive when the server sends no length, and the bar then
                // stays as it is. For example, 300 of 1200 bytes gives 300*100/1200 = 25. The
                // arithmetic is done in long, so large files do not overflow before the division.
                if (totalSize > 0) {
                    pbDown.setProgress((int) (bytesWritten * 100 / totalSize));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                MyLogger.getLogger("SkyDisk").d("download failure [" + statusCode + "]");
                // Deleting the partial file keeps the exists() check from opening an incomplete
                // file on the next tap.
                target.delete();
                btnDown.setEnabled(true);
                Toast.makeText(SkyDiskDownFileActivity.this, R.string.network_ill, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                // Forced to 100 because onProgress may never have moved the bar when no length was
                // sent.
                pbDown.setProgress(100);
                btnDown.setEnabled(true);
                // The next tap finds the target present and opens it instead of downloading again.
                btnDown.setText(R.string.skydisk_open);
                onDownloaded();
            }
        });
    }

    /** The file is there: open it. */
    protected void onDownloaded() {
        FileSuffix.OpenFileIntent(target, this);
    }
}
