/*
 * Shows one image, named by the uri extra, in a PhotoView with the header bar hidden; showActivity
 * starts the screen without asking for a result.
 */
package com.evrerel.qidian.attendance2.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.common.base.activity.BaseEventActivity;
import com.evrerel.qidian.common.view.photoviewcb.PhotoView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ShowSingleImageActivity extends BaseEventActivity {

    @Bind(R.id.photeView)
    PhotoView photeView;

    public static void showActivity(Context context, String uri) {
        Intent intent = new Intent(context, ShowSingleImageActivity.class);
        intent.putExtra("uri", uri);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_iamge_show);
        ButterKnife.bind(this);
        // The fields are bound before initData, which loads the image into photeView.
        initData();

    }

    @Override
    protected void initData() {
        super.initData();
        tvLeftText.setText("图片详情");
        tvRight.setVisibility(View.GONE);
        rlHead.setVisibility(View.GONE);
        String uri = getIntent().getStringExtra("uri");
        ImageLoader.getInstance().displayImage(uri, photeView);
    }

    @Override
    public void onEventMainThread(IEventType iEventType) {

    }
}
