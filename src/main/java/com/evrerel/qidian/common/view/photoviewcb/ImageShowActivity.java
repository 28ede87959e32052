/*
 * Full-screen image pager started through showActivity, which packs the URL list and start index
 * into the Intent. onCreate reads them back, builds one PhotoView per page that ImageLoader fills
 * from its URL, and keeps a counter text in step with the selected page. The urls field is shared
 * by the adapter and showIndex and is not replaced after onCreate.
 */
package com.evrerel.qidian.common.view.photoviewcb;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrerel.qidian.R;
import com.evrerel.qidian.common.base.activity.BaseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Shows pictures (image-loader URIs: http(s)://, file://) full screen, one per page, zoomable,
 * starting at the given index; a tap on a picture closes the viewer.
 */
public class ImageShowActivity extends BaseActivity {

    private static final String EXTRA_URLS = "image_urls";
    private static final String EXTRA_INDEX = "image_index";

    private ArrayList<String> urls;
    private TextView tvIndex;

    public static void showActivity(Context context, ArrayList<String> urls, int index) {
        Intent intent = new Intent(context, ImageShowActivity.class);
        intent.putStringArrayListExtra(EXTRA_URLS, urls);
        intent.putExtra(EXTRA_INDEX, index);
        if (!(context instanceof android.app.Activity)) {
            // Starting an activity from a context that is not an Activity, such as an application
            // context, needs a new task, otherwise startActivity throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_show);
        urls = getIntent().getStringArrayListExtra(EXTRA_URLS);
        // A missing extra becomes an empty list, so the pager shows no pages instead of failing on
        // null.
        if (urls == null) {
            urls = new ArrayList<String>();
        }
        int index = getIntent().getIntExtra(EXTRA_INDEX, 0);
        // An index out of range starts at the first picture, e.g. index 7 with 5 URLs gives 0.
        if (index < 0 || index >= urls.size()) {
            index = 0;
        }
        tvIndex = (TextView) findViewById(R.id.tv_image_show_index);
        HackyViewPager pager = (HackyViewPager) findViewById(R.id.vp_image_show);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the PhotoView itself as the page key, so identity is the
                // test.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                PhotoView photoView = new PhotoView(container.getContext());
                photoView.setBackgroundColor(Color.BLACK);
                // Only taps that land on the drawn picture are reported by the attacher, and such
                // a tap closes the viewer.
                photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                    @Override
                    public void onPhotoTap(View view, float x, float y) {
                        finish();
                    }
                });
                // The view is added before loading; PhotoView refits the picture when the loader
                // sets its image or the view is sized.
                container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                ImageLoader.getInstance().displayImage(urls.get(position), photoView);
                return photoView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Pages leaving the pager's kept range are removed; instantiateItem loads them
                // again from the URL if they come back.
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        // false skips the scroll animation; showIndex is also called directly, since the page
        // listener may not fire when the start page is already current, e.g. index 0.
        pager.setCurrentItem(index, false);
        showIndex(index);
    }

    private void showIndex(int position) {
        // One-based counter, e.g. position 2 of 5 URLs shows 3/5.
        tvIndex.setText((position + 1) + "/" + urls.size());
    }
}
