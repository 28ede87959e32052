/*
 * Gives the pull layout a ListView as its child, judges which edge the list has reached from its
 * first and last visible rows, and forwards adapter, click, scroll and selection calls to the
 * inner list.
 */
package com.evrerel.qidian.workmoments.view.pulltofresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that can be pulled to refresh (down) and to load more (up); position 0 is its pull header.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context, attrs);
        listView.setId(android.R.id.list);
        // The list's first position is the pull header, as the callers' position arithmetic expects.
        listView.addHeaderView(new View(context), null, false);
        return listView;
    }

    /**
     * Ready when the list is empty, or when position 0 is visible and its top is not above the top
     * padding; a header scrolled even 1px off the top blocks a downward pull.
     */
    @Override
    protected boolean isReadyForPullStart() {
        ListView lv = mRefreshableView;
        return lv.getCount() == 0 || (lv.getFirstVisiblePosition() == 0 && lv.getChildCount() > 0
                && lv.getChildAt(0).getTop() >= lv.getPaddingTop());
    }

    /**
     * The mirror check: the last position is visible and its bottom lies within the bottom padding
     * edge.
     */
    @Override
    protected boolean isReadyForPullEnd() {
        ListView lv = mRefreshableView;
        int last = lv.getChildCount() - 1;
        return lv.getCount() == 0 || (lv.getLastVisiblePosition() == lv.getCount() - 1 && last >= 0
                && lv.getChildAt(last).getBottom() <= lv.getHeight() - lv.getPaddingBottom());
    }

    public void setAdapter(ListAdapter adapter) {
        mRefreshableView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mRefreshableView.setOnItemClickListener(listener);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        mRefreshableView.setOnScrollListener(listener);
    }

    /**
     * Positions count the empty header, so position 0 is that header and the adapter's first item
     * is position 1.
     */
    public void setSelection(int position) {
        mRefreshableView.setSelection(position);
    }
}
