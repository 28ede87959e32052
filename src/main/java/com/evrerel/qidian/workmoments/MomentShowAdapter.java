/*
 * Feeds a moment's picture grid. getCount treats a null list as empty and caps it at max. getView
 * creates each square ImageView once and, on every bind, passes it to Universal Image Loader with
 * that position's small_link.
 */
package com.evrerel.qidian.workmoments;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evrerel.qidian.R;
import com.evrerel.qidian.workmoments.entity.ImageBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The picture grid of a moment: one square thumbnail (small_link) per picture, at most max of them.
 */
public class MomentShowAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<ImageBean> mImages;
    private final int mMax;

    public MomentShowAdapter(Context context, List<ImageBean> images, int max) {
        mContext = context;
        mImages = images;
        mMax = max;
    }

    @Override
    public int getCount() {
        return mImages == null ? 0 : Math.min(mImages.size(), mMax);
    }

    @Override
    public ImageBean getItem(int position) {
        return mImages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            // Converts 90dp to pixels, rounding to nearest. Density 2.0 gives 180.5, cast to 180;
            // density 1.5 gives 135.5, cast to 135.
            int size = (int) (90 * mContext.getResources().getDisplayMetrics().density + 0.5f);
            imageView = new ImageView(mContext);
            imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setBackgroundResource(R.color.moment_pic_bg);
        }
        // Called on every bind, so a reused view is pointed at the new position's picture. The
        // loader fills the view asynchronously.
        ImageLoader.getInstance().displayImage(getItem(position).getSmall_link(), imageView);
        return imageView;
    }
}
