/*
 * Gives the pull layout a ScrollView as its child and judges its edges by scroll offset.
 */
package com.evrerel.qidian.workmoments.view.pulltofresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView that can be pulled to refresh (down) and to load more (up).
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        ScrollView scrollView = new ScrollView(context, attrs);
        // Clears the id the view read from the shared attribute set, so only the outer layout
        // carries it.
        scrollView.setId(View.NO_ID);
        return scrollView;
    }

    /**
     * The base constructor adds header, scroll view and footer first; any child added after those
     * three, such as content declared in the layout, goes inside the scroll view.
     */
    @Override
    public void addView(View child, int index, android.view.ViewGroup.LayoutParams params) {
        // children declared in the layout go into the scroll view
        if (mRefreshableView != null && getChildCount() >= 3) {
            mRefreshableView.addView(child, params);
        } else {
            super.addView(child, index, params);
        }
    }

    @Override
    protected boolean isReadyForPullStart() {
        return mRefreshableView.getScrollY() == 0;
    }

    /**
     * At the end once the scroll offset reaches content height minus view height, e.g. 1500 - 800
     * = 700; with no content it counts as ready.
     */
    @Override
    protected boolean isReadyForPullEnd() {
        View child = mRefreshableView.getChildAt(0);
        return child == null || mRefreshableView.getScrollY() >= child.getHeight() - mRefreshableView.getHeight();
    }
}
