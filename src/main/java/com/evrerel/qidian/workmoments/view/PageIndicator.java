/*
 * Contract for a page indicator bound to a ViewPager. It receives the pager's page-change
 * callbacks, can jump to a page, takes a page-change listener and refreshes on data change.
 */
package com.evrerel.qidian.workmoments.view;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {

	void setViewPager(ViewPager view);

	void setViewPager(ViewPager view, int initialPosition);

	void setCurrentItem(int item);

	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

	void notifyDataSetChanged();

}
