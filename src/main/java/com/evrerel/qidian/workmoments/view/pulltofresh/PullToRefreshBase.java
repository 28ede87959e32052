/*
 * Stacks a header strip, the scrollable child built by the subclass and a footer strip, and turns
 * a vertical drag into a pull once it passes the touch slop while the child sits at the matching
 * edge and the mode allows it. onInterceptTouchEvent picks the direction and takes the gesture;
 * onTouchEvent then sizes the strip to half the finger travel and, on release past the threshold,
 * marks a refresh and calls the listener. mDownY, mPulling and mRefreshing are shared by both
 * handlers, and a refresh lasts until onRefreshComplete is called.
 */
package com.evrerel.qidian.workmoments.view.pulltofresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrerel.qidian.R;

/**
 * A vertical layout that wraps a scrollable view: pulling it down at its top, or up at its bottom, past
 * a threshold and letting go asks the listener to refresh; a strip above or below says what happens.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean allowsStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean allowsEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);

        /** The user has started pulling up at the end of the view. */
        void onPullUp();
    }

    /**
     * Divides finger travel into strip height: a 200px drag shows a 100px strip.
     */
    private static final float FRICTION = 2.0f;

    T mRefreshableView;
    private Mode mMode = Mode.BOTH;
    private OnRefreshListener2<T> mListener;
    private boolean mRefreshing;
    private final int mTouchSlop;
    /**
     * 60dp in pixels; at density 2.0 that is 120px of strip, so the finger must travel 240px.
     */
    private final int mThreshold;
    private float mDownY;
    /** 1 while pulling down at the start, -1 while pulling up at the end, 0 otherwise. */
    private int mPulling;

    private final LinearLayout mHeader;
    private final LinearLayout mFooter;

    /**
     * The strips are made before the child and added above and below it; the child gets height 0
     * with weight 1 so it fills what the strips leave, and exactly three children exist when
     * construction ends.
     */
    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mThreshold = (int) (60 * getResources().getDisplayMetrics().density);
        mHeader = createLoadingLayout(context);
        mFooter = createLoadingLayout(context);
        // The subclass factory runs inside this constructor, before the subclass's own field
        // initialisers have run.
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
        addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the view shows its first row/top edge. */
    protected abstract boolean isReadyForPullStart();

    /** True when the view shows its last row/bottom edge. */
    protected abstract boolean isReadyForPullEnd();

    /**
     * Child 0 is a hidden small progress bar and child 1 the text; showState depends on that
     * order. The strip starts hidden.
     */
    private LinearLayout createLoadingLayout(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        ProgressBar progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        progress.setVisibility(View.GONE);
        layout.addView(progress);
        TextView text = new TextView(context);
        text.setPadding(pad, 0, 0, 0);
        layout.addView(text);
        layout.setVisibility(View.GONE);
        return layout;
    }

    /**
     * height becomes the minimum height: while dragging it equals the pull distance so the strip
     * grows with the finger, and 0 lets it shrink back to its content once refreshing.
     */
    private void showState(LinearLayout layout, int textRes, boolean progress, int height) {
        layout.setVisibility(View.VISIBLE);
        layout.getChildAt(0).setVisibility(progress ? View.VISIBLE : View.GONE);
        ((TextView) layout.getChildAt(1)).setText(textRes);
        layout.setMinimumHeight(height);
    }

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setMode(Mode mode) {
        mMode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mListener = listener;
    }

    public final boolean isRefreshing() {
        return mRefreshing;
    }

    /** Starts a refresh from code: shows the refreshing state at the top and asks the listener to load, as a pull would. */
    public final void setRefreshing() {
        setRefreshing(true);
    }

    /**
     * Ignored while a refresh runs, so the listener is asked once per refresh; otherwise it uses
     * the header and onPullDownToRefresh, as a finished pull from the top does.
     */
    public final void setRefreshing(boolean doScroll) {
        if (mRefreshing) return;
        mRefreshing = true;
        showState(mHeader, R.string.ptr_refreshing, true, 0);
        if (mListener != null) mListener.onPullDownToRefresh(this);
    }

    /** Ends a refresh: hides the strips. */
    public final void onRefreshComplete() {
        mRefreshing = false;
        mPulling = 0;
        mHeader.setVisibility(View.GONE);
        mFooter.setVisibility(View.GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mRefreshing || mMode == Mode.DISABLED) {
            return false;
        }
        // ACTION_DOWN only records the start and returns false, so the child keeps the gesture
        // until a move qualifies. Example: with a slop of 16px and the child at its top, a move
        // 20px below mDownY sets mPulling to 1 and returns true, and the rest of the gesture goes
        // to onTouchEvent.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                mPulling = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - mDownY;
                if (dy > mTouchSlop && mMode.allowsStart() && isReadyForPullStart()) {
                    mPulling = 1;
                } else if (-dy > mTouchSlop && mMode.allowsEnd() && isReadyForPullEnd()) {
                    mPulling = -1;
                    // Fires as soon as an upward pull is recognised, before any distance is
                    // checked, so even a pull let go early reports it.
                    if (mListener != null) {
                        mListener.onPullUp();
                    }
                }
                return mPulling != 0;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Not pulling: false leaves the touch alone. During a refresh started by a pull, mPulling
        // stays set and touches are consumed without changing the strip.
        if (mPulling == 0 || mRefreshing) {
            return mPulling != 0;
        }
        // At density 2.0, mDownY 100 and y 400 give 300 / 2 = 150px, at least the 120px threshold,
        // so the strip shows the release text and letting go starts a refresh.
        int distance = (int) (Math.abs(event.getY() - mDownY) / FRICTION);
        LinearLayout strip = mPulling > 0 ? mHeader : mFooter;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                showState(strip, distance >= mThreshold ? R.string.ptr_release : R.string.ptr_pull, false, distance);
                return true;
            case MotionEvent.ACTION_UP:
                if (distance >= mThreshold) {
                    mRefreshing = true;
                    showState(strip, R.string.ptr_refreshing, true, 0);
                    if (mListener != null) {
                        if (mPulling > 0) {
                            mListener.onPullDownToRefresh(this);
                        } else {
                            mListener.onPullUpToRefresh(this);
                        }
                    }
                } else {
                    // A short pull, like a cancelled one below, hides both strips and clears the
                    // direction without calling the listener.
                    onRefreshComplete();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                onRefreshComplete();
                return true;
            default:
                return true;
        }
    }
}
