/*
 * Shows the first-run guide as swipeable pages, one GuideFragment per drawable in GUIDE_IMAGES,
 * with the last page flagged so it can offer the start action.
 */
package com.evrerel.qidian.main.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.evrerel.qidian.R;
import com.evrerel.qidian.main.fragment.GuideFragment;

/**
 * 首次启动的引导页：逐页显示 GuideFragment，最后一页的“开始使用”进入登录。
 */
public class GuideActivity extends FragmentActivity {

    /**
     * Page order and page count both come from this array, so adding a drawable adds a page.
     */
    private static final int[] GUIDE_IMAGES = {R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        ViewPager viewPager = (ViewPager) findViewById(R.id.vp_guide);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Only the final position gets true: with three images, positions 0 and 1 pass
                // false and position 2 passes true.
                return GuideFragment.newInstance(GUIDE_IMAGES[position], position == GUIDE_IMAGES.length - 1);
            }

            @Override
            public int getCount() {
                return GUIDE_IMAGES.length;
            }
        });
    }
}
