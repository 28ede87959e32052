/*
 * Reuses the file download screen for pictures. It starts the download as soon as the screen is
 * created instead of waiting for the button. On success it decodes the saved file into the image
 * view instead of handing it to another app.
 */
package com.evrerel.qidian.discover.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import com.evrerel.qidian.R;
import com.evrerel.qidian.discover.bean.SkyDisk;

/**
 * 云盘图片下载: downloads a cloud disk picture at once and shows it.
 */
public class SkyDiskDownImageActivity extends SkyDiskDownFileActivity {

    public static void showActivity(Context context, SkyDisk skyDisk) {
        Intent intent = new Intent(context, SkyDiskDownImageActivity.class);
        intent.putExtra(SKY_DISK, skyDisk);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs after super.onCreate has set up target and the views. It downloads even when
        // target already exists.
        download();
    }

    @Override
    protected void onDownloaded() {
        ((ImageView) findViewById(R.id.iv_file)).setImageBitmap(BitmapFactory.decodeFile(target.getAbsolutePath()));
    }
}
