/*
 * Shows one page of the startup guide. newInstance stores an image resource and a last-page flag
 * in the arguments, and initView applies them each time the view is created. Only the last page
 * shows a start button. Clicking it opens LoginActivity with the from_guide extra, sets the
 * is_first preference to false and finishes the hosting activity.
 */
package com.evrerel.qidian.main.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.evrerel.qidian.R;
import com.evrerel.qidian.common.utils.BitmapUtil;
import com.evrerel.qidian.main.activity.LoginActivity;
import com.evrerel.qidian.workmoments.RCSSharedPreferences;
import com.evrerel.qidian.workmoments.fragment.BaseFragment;

/**
 * 启动时 多个fragment提示新功能
 */

public class GuideFragment extends BaseFragment{

    Button btnStartLogin;
    public final static String IMAGE_ID = "image_id";
    public final static String IS_LAST = "is_last";
    ImageView ivGuide;
    /**
     * Puts the page image and the last-page flag into the arguments bundle, so they are restored
     * when the system recreates the fragment.
     */
    public static GuideFragment newInstance(int imageId, boolean isLast){
        GuideFragment fragment = new GuideFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(IMAGE_ID, imageId);
        bundle.putBoolean(IS_LAST, isLast);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated root is reused once set, but initView still runs on every call, so views,
        // image and button state are bound again each time.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_guide, null);
        }
        initView();
        return mRootView;
    }

    protected void initView() {
        super.initView();
        ivGuide = (ImageView) mRootView.findViewById(R.id.ivGuide);
        btnStartLogin = (Button) mRootView.findViewById(R.id.btnStartLogin);
        Bundle bundle = getArguments();
        int imageId = bundle.getInt(IMAGE_ID);
        boolean isLast = bundle.getBoolean(IS_LAST, false);

        // getInt returns 0 when the key is absent, so a missing or zero id keeps the layout's
        // default image.
        if(imageId > 0){
            ivGuide.setImageResource(imageId);
        }

        if (isLast) {
            btnStartLogin.setVisibility(View.VISIBLE);
            btnStartLogin.setBackground(BitmapUtil.getColorCorner(R.color.guideFillColor, R.color.guideFillColorPressed, getActivity()));
            btnStartLogin.setOnClickListener(this);
        } else {
            btnStartLogin.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnStartLogin://点击开始使用
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                intent.putExtra("from_guide", true);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                RCSSharedPreferences.putBoolean("is_first", false);
                getActivity().finish();
                break;
        }
    }

}
