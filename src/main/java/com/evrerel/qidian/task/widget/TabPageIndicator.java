/*
 * Builds one tab view per adapter page and keeps the marked tab in step with a ViewPager.
 * setViewPager registers as the page-change listener, rebuilds the tabs and marks the current
 * page. A tab click only moves the pager, and the onPageSelected callback then comes back here to
 * re-mark. Each tab is a FrameLayout whose child 0 is the title and child 1 is the red dot, an
 * index layout that the other methods rely on. mSelected keeps the marked position so
 * makeUpdateNotify can skip it.
 */
package com.evrerel.qidian.task.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrerel.qidian.R;

/**
 * A row of tabs, one per page of a ViewPager (titles from the adapter's getPageTitle). Tapping a tab
 * shows its page; the selected tab is marked. makeUpdateNotify(position) puts a red dot on a tab that
 * is not selected, until that tab is shown.
 */
public class TabPageIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {
    private ViewPager mViewPager;
    private int mSelected;

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setViewPager(ViewPager viewPager) {
        // Unhooks from a previous pager so only the current one drives the selection.
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        // A pager with no adapter yields no tabs.
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            addTab(i, adapter.getPageTitle(i));
        }
        // Tabs are rebuilt before marking, because setCurrentItem walks the current child views.
        setCurrentItem(viewPager.getCurrentItem());
    }

    private void addTab(final int index, CharSequence title) {
        FrameLayout tab = new FrameLayout(getContext());
        TextView text = new TextView(getContext());
        text.setText(title);
        text.setGravity(Gravity.CENTER);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        int pad = dp(10);
        text.setPadding(pad, pad, pad, pad);
        tab.addView(text, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        View dot = new View(getContext());
        GradientDrawable red = new GradientDrawable();
        red.setShape(GradientDrawable.OVAL);
        red.setColor(Color.RED);
        dot.setBackgroundDrawable(red);
        dot.setVisibility(GONE);
        // An 8dp dot is pinned to the tab's top-right corner, 8dp down and 16dp in from the right
        // edge.
        FrameLayout.LayoutParams dotParams = new FrameLayout.LayoutParams(dp(8), dp(8), Gravity.TOP | Gravity.RIGHT);
        dotParams.setMargins(0, dp(8), dp(16), 0);
        tab.addView(dot, dotParams);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(index);
            }
        });
        addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    private int dp(int v) {
        // Rounds to the nearest pixel, e.g. 10dp at density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Marks the tab at position as having news (a red dot), unless it is the one shown. */
    public void makeUpdateNotify(int position) {
        if (position < 0 || position >= getChildCount() || position == mSelected) {
            return;
        }
        ((FrameLayout) getChildAt(position)).getChildAt(1).setVisibility(VISIBLE);
    }

    public void setCurrentItem(int item) {
        // mSelected is stored even when item is outside the tab range, and then no tab is marked.
        mSelected = item;
        for (int i = 0; i < getChildCount(); i++) {
            FrameLayout tab = (FrameLayout) getChildAt(i);
            TextView text = (TextView) tab.getChildAt(0);
            boolean selected = i == item;
            tab.setSelected(selected);
            text.setTextColor(getResources().getColor(selected ? R.color.bgcor3 : R.color.cor8));
            if (selected) {
                // Showing a tab clears its own dot; dots on other tabs stay as they are.
                tab.getChildAt(1).setVisibility(GONE);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        setCurrentItem(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
