/*
 * Shows skin preview images in a ViewPager and saves the chosen skin when confirmed. setSkinType
 * should be called before the pager builds its pages, because the images shown depend on skinType.
 * Confirm writes skinType under "skin_type", posts ChangeSkinEvent on the default EventBus,
 * restyles the button and leaves through the activity's back handling.
 */
package com.evrerel.qidian.main.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.RCSApp;
import com.evrerel.qidian.app.event.skin.ChangeSkinEvent;
import com.evrerel.qidian.common.base.activity.NewBaseActivity;
import com.evrerel.qidian.common.utils.BitmapUtil;
import com.evrerel.qidian.workmoments.RCSSharedPreferences;
import com.evrerel.qidian.workmoments.fragment.BaseFragment;

import de.greenrobot.event.EventBus;

public class SkinConfirmFragment extends BaseFragment {

    Button btnConfirm;
    ViewPager mPager;
    /**
     * One entry per pager page; its length sets getCount.
     */
    int[] resId = new int[]{R.drawable.skin, R.drawable.skin_second, R.drawable.skin_third,R.drawable.skin_fourth};

    /**
     * Stays 0 until setSkinType is called.
     */
    int skinType;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_skin_preview, null);
        }
        // Runs on every onCreateView, not only on first inflation, so a fresh adapter and click
        // listener are set each time.
        initView();
        return mRootView;
    }

    @Override
    protected void initView() {
        super.initView();
        btnConfirm = (Button) mRootView.findViewById(R.id.btnConfirm);
        mPager = (ViewPager) mRootView.findViewById(R.id.viewpager);
        btnConfirm.setText(android.R.string.ok);
        btnConfirm.setOnClickListener(this);
        mPager.setAdapter(new SkinAdapter());

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnConfirm:
                // commit writes synchronously before the event is posted, so a subscriber that
                // reads the preference sees the new value.
                RCSSharedPreferences.getInstance().edit().putInt("skin_type", skinType).commit();
                EventBus.getDefault().post(new ChangeSkinEvent());
                resetResource();
                getActivity().onBackPressed();
                break;
        }
    }

    public void setSkinType(int type) {
        skinType = type;
    }

    @Override
    public void resetResource() {
        super.resetResource();
        // Background is rebuilt from NewBaseActivity's static resId and pressResId, so the button
        // follows the current skin colors.
        mRootView.findViewById(R.id.btnConfirm).setBackgroundDrawable(BitmapUtil.getColorCorner(NewBaseActivity.resId, NewBaseActivity.pressResId, getActivity()));
    }

    public class SkinAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return resId.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Fixed sizes override the FILL_PARENT and WRAP_CONTENT values; on a 1080 by 1920
            // screen a page is 720 by 1440.
            params.width = RCSApp.screen_width * 2 / 3;
            params.height = RCSApp.screen_height * 3 / 4;
            ImageView photoView = new ImageView(container.getContext());
            photoView.setImageResource(resId[position]+skinType);
            container.addView(photoView, params);
            return photoView;
        }


        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself as the page key, so identity comparison
            // is enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removed pages are dropped; scrolling back builds a new ImageView.
            container.removeView((View) object);
        }

    }
}
