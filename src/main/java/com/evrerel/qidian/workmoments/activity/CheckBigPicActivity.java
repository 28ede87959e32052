/*
 * Shows the images passed in the launching intent as swipeable full-screen pages, one
 * BigPicFragment per image, starting at a given position. initData builds the fragments from the
 * intent's ImageBean list, makes each fragment's finish callback close the activity, and attaches
 * the pager to a circle indicator. When the intent's source is "task" or "msg", the indicator is
 * hidden and the left title shows the position as current/total. The right-hand Save button asks
 * the fragment on the indicator's current page to save its bitmap.
 */
package com.evrerel.qidian.workmoments.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.evrerel.qidian.R;
import com.evrerel.qidian.common.base.activity.BaseActivity;
import com.evrerel.qidian.workmoments.entity.ImageBean;
import com.evrerel.qidian.workmoments.fragment.BigPicFragment;
import com.evrerel.qidian.workmoments.view.CirclePageIndicator;
import com.evrerel.qidian.common.view.photoviewcb.HackyViewPager;

import java.util.ArrayList;
import java.util.List;

public class CheckBigPicActivity extends BaseActivity {

	HackyViewPager mPager;

	List<BigPicFragment> mFragments;

	CirclePageIndicator indicator;

	public static final String PIC_PATH = "pic_path";
	public static final String CURRENT_POSITION = "current_position";
	public static final String FROM = "from";

	List<ImageBean> mImageUrl;

	int mCurrent;

	String mSrc = "";

	String mPaths;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_check_big_pic);

		// initView must run first, because initData uses mPager, indicator and the title views
		// that it sets up.
		initView();
		initData();
	}

	@Override
	protected void initData() {

		mImageUrl = getIntent().getParcelableArrayListExtra(PIC_PATH);
		mCurrent = getIntent().getIntExtra(CURRENT_POSITION, 0);
		mSrc = getIntent().getStringExtra(FROM);
		mFragments = new ArrayList<BigPicFragment>();

		// With no images, the pager gets no adapter and the indicator is never attached, so
		// nothing is shown.
		if (null == mImageUrl || mImageUrl.isEmpty()) {
			return;
		}
		for (ImageBean ib : mImageUrl) {
			BigPicFragment fragment = BigPicFragment
					.newInstance(ib.getReal_link());
			fragment.setFinishListener(new BigPicFragment.FinishListener() {
				@Override
				public void onFinish() {
					CheckBigPicActivity.this.finish();
				}
			});
			mFragments.add(fragment);

		}

		mPager.setAdapter(new PagerAdapter(getSupportFragmentManager()));
		mPager.setCurrentItem(mCurrent);
		// The listener is registered on the indicator before setViewPager attaches the pager to
		// it.
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Only the "task" and "msg" sources keep the current/total text up to date as
				// pages change.
				if ("task".equals(mSrc) || "msg".equals(mSrc)) {
					setPostionText(position);
				}

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		indicator.setViewPager(mPager);

		if ("task".equals(mSrc) || "msg".equals(mSrc)) {
			setPostionText(mCurrent);
			indicator.setVisibility(View.GONE);
		}

		// A single image hides the indicator whatever the source.
		if (mImageUrl.size() == 1) {
			indicator.setVisibility(View.GONE);
		}

	}

	private void setPostionText(int position) {
		if (null == mImageUrl || mImageUrl.isEmpty()) {
			return;
		}
		// position is zero-based, so the second of three images shows 2/3.
		tvLeftText.setText(position + 1 + "/" + mImageUrl.size());
	}

	@Override
	protected void clickRight() {
		if (indicator != null && mFragments != null && !mFragments.isEmpty()) {
			// Uses the indicator's page index as the index into mFragments, which works because
			// the adapter serves that list in order.
			mFragments.get(indicator.getmCurrentPage()).saveBitmap();
		}
	}

	@Override
	protected void initView() {
		super.initView();
		tvLeftText.setText("");
		tvRight.setText("保存");
		tvRight.setVisibility(View.VISIBLE);
		tvRight.setEnabled(true);
		tvTitle.setText("");
		mPager = (HackyViewPager) findViewById(R.id.pager_web_pic);
		indicator = (CirclePageIndicator) findViewById(R.id.circleIndicator);
		// Colours are ARGB: translucent white for unselected dots, opaque white fill and black
		// stroke.
		indicator.setPageColor(0x66ffffff);
		indicator.setFillColor(0xffffffff);
		indicator.setStrokeColor(0xff000000);
		indicator.setStrokeWidth(0);
	}

	/**
	 * Serves the prebuilt fragments in list order, so mFragments must be filled before the adapter
	 * is set.
	 */
	class PagerAdapter extends FragmentPagerAdapter {

		public PagerAdapter(FragmentManager fm) {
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
	}

}
