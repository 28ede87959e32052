/*
 * Shows moment notifications on two tabs, new and history, as two MomentNotifyFragment pages in a
 * pager with a sliding cursor under the tab labels. Swiping, or tapping a tab label, changes the
 * page. The page-change listener then moves the cursor, recolours the labels and makes the
 * fragment now shown load its data. The adapter keeps mFragments, mCurrentFragment and
 * mHistoryFragment pointing at the fragment instances the pager actually shows. Results from child
 * activities are passed back to this activity's caller, and a result flagged as a deleted moment
 * also closes this screen.
 */
package com.evrerel.qidian.workmoments.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.RCSApp;
import com.evrerel.qidian.common.base.activity.BaseActivity;
import com.evrerel.qidian.workmoments.fragment.MomentNotifyFragment;
import com.evrerel.qidian.common.view.photoviewcb.HackyViewPager;

import java.util.ArrayList;
import java.util.List;

public class MomentNotifyActivity extends BaseActivity {

    HackyViewPager mPager;

    TextView tvNewNotify, tvOldNotify;
    MomentNotifyFragment mCurrentFragment;

    List<MomentNotifyFragment> mFragments;

    MomentNotifyFragment mHistoryFragment;

    View mCursor;
    /**
     * Records which tab the cursor is under, so a move animates and reloads only when the side
     * actually changes.
     */
    boolean isCursorLeft = true;
    public static final int DURATION = 250;
    Animation toRightAimation, toLeftAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_moment_notify);

        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        tvLeftText.setText(R.string.my_notify);
        tvTitle.setText("");
        tvRight.setText("");
        tvRight.setEnabled(false);
        mPager = (HackyViewPager) findViewById(R.id.pager_notify);

        mCursor = findViewById(R.id.view_cursor);

        // The count labels in this shared layout are not used on this screen.
        findViewById(R.id.tv_like_num).setVisibility(View.GONE);
        findViewById(R.id.tv_comment_num).setVisibility(View.GONE);

        tvNewNotify = (TextView) findViewById(R.id.tv_left);
        tvOldNotify = (TextView) findViewById(R.id.tv_like);

        tvNewNotify.setText(R.string.newNotify);
        tvOldNotify.setText(R.string.oldNotify);

        mFragments = new ArrayList<>();

        mCurrentFragment = MomentNotifyFragment.newInstance(true);
        mHistoryFragment = MomentNotifyFragment.newInstance(false);

        mFragments.add(mCurrentFragment);
        mFragments.add(mHistoryFragment);
        mPager.setAdapter(new NotifyAdapter(getSupportFragmentManager()));

        initCursorSize();

        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    cursorMoveToLeft();
                } else {
                    cursorMoveToRight();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        findViewById(R.id.ll_comment).setOnClickListener(this);
        findViewById(R.id.ll_like).setOnClickListener(this);

    }

    private void initCursorSize() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mCursor.getLayoutParams();
        // The cursor is a quarter of the screen wide and sits near the middle of the left half.
        // For a screen width of 1080, it is 270 wide with a left margin of 145.
        params.width = RCSApp.screen_width / 4;
        params.leftMargin = RCSApp.screen_width / 8 + 10;
        mCursor.setLayoutParams(params);
    }

    private void cursorMoveToLeft() {
        // Each animation is built once and reused. fillAfter keeps the cursor at its end position,
        // because the view's layout position never changes; moving left starts half a screen width
        // to the right and ends at the layout position.
        if (toLeftAnimation == null) {
            toLeftAnimation = new TranslateAnimation(RCSApp.screen_width / 2, 0, 0, 0);
            toLeftAnimation.setDuration(DURATION);
            toLeftAnimation.setFillAfter(true);
        }
        if (isCursorLeft == false) {
            // Returning to the first tab reloads the new notifications.
            mCurrentFragment.refreshData();
            mCursor.startAnimation(toLeftAnimation);
            isCursorLeft = true;
            // cor3 marks the selected label and cor2 the other one.
            tvNewNotify.setTextColor(getResources().getColor(R.color.cor3));
            tvOldNotify.setTextColor(getResources().getColor(R.color.cor2));
        }
    }

    private void cursorMoveToRight() {
        if (toRightAimation == null) {
            // Moves the cursor half a screen width to the right, under the second label.
            toRightAimation = new TranslateAnimation(0, RCSApp.screen_width / 2, 0, 0);
            toRightAimation.setDuration(DURATION);
            toRightAimation.setFillAfter(true);
        }
        if (isCursorLeft == true) {
            // Entering the second tab loads the history notifications.
            mHistoryFragment.getNotify(true);
            mCursor.startAnimation(toRightAimation);
            isCursorLeft = false;
            tvOldNotify.setTextColor(getResources().getColor(R.color.cor3));
            tvNewNotify.setTextColor(getResources().getColor(R.color.cor2));
        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_comment: {
                // ll_comment selects page 0, the new tab, and ll_like selects page 1, the history
                // tab.
                if (mPager.getCurrentItem() != 0) {
                    mPager.setCurrentItem(0);
                }
                break;
            }
            case R.id.ll_like: {
                if (mPager.getCurrentItem() != 1) {
                    mPager.setCurrentItem(1);
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && null != data) {
            // The data is passed on as this activity's result in both cases; a deleted moment also
            // finishes this activity.
            boolean isDelete = data.getBooleanExtra("delete_moment", false);
            if (isDelete) {
                this.setResult(Activity.RESULT_OK, data);
                finish();
            } else {
                this.setResult(Activity.RESULT_OK, data);
            }
        }
    }

    class NotifyAdapter extends FragmentPagerAdapter {

        public NotifyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        /**
         * FragmentPagerAdapter reuses fragments that it finds in the FragmentManager, such as
         * those restored after the activity is recreated, instead of calling getItem. The
         * references are therefore replaced here with the instances on screen, so that refreshData
         * and getNotify reach the fragments actually shown.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            MomentNotifyFragment fragment = (MomentNotifyFragment) super.instantiateItem(container, position);
            mFragments.set(position, fragment);
            if (position == 0) {
                mCurrentFragment = fragment;
            } else {
                mHistoryFragment = fragment;
            }
            return fragment;
        }
    }

    @Override
    public void resetResource() {
        super.resetResource();
        // After the base reset, applies the base class's resId as the cursor background.
        mCursor.setBackgroundResource(resId);
    }

}
