/*
 * Feeds every touch first to a GestureDetector, whose callbacks record the row under the finger on
 * down and decide, on a fling, whether to open the left drawer. It then runs a small
 * pull-to-refresh state machine (idle, pull, release, refreshing) over a header row. When the
 * detector reports a swipe, the list's own handling receives a cancel copy in place of the real
 * event. The refreshing state lasts until the owner calls onRefreshComplete, which hides the
 * header again.
 */
package com.evrerel.qidian.common.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evrerel.qidian.R;

/**
 * The directory list beside the contacts drawer (the newer form of contact.view.Drawerlistview,
 * with the drawer handed in by setFlag): a rightward fling opens the drawer, and when it ran
 * along one row it sets the "save" flag, which tells the screen to skip that row's long press.
 * Pull down at the top to refresh, when a refresh listener is set and enabled.
 */
public class DrawerListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private static final int STATE_IDLE = 0;
    private static final int STATE_PULL = 1;
    private static final int STATE_RELEASE = 2;
    private static final int STATE_REFRESHING = 3;

    /**
     * Distances are in raw pixels. A fling must move right by more than 150 and drift vertically
     * by no more than 140 either way. For example, 200 right and 100 down qualifies, but 200 right
     * and 150 up does not.
     */
    private static final float FLING_MIN_DISTANCE = 150;
    private static final float FLING_MAX_DRIFT = 140;

    private String flag;
    private DrawerLayout drawerLayout;
    private Fragment fragment;
    /**
     * Nothing in this class resets it to false; the owner clears it through setSave after reading
     * it.
     */
    private boolean save = false;

    private OnRefreshListener refreshListener;
    private boolean refreshEnable = false;
    private TextView header;
    private int headerHeight;
    private int state = STATE_IDLE;
    /**
     * Y of the touch where a pull began, or -1 while no pull can start because the list was not at
     * its top.
     */
    private float downY = -1;
    private GestureDetector gestureDetector;
    /**
     * List position under the finger at the last down, or INVALID_POSITION when the finger was
     * outside every row. It is compared with the row at the end of a fling or drag.
     */
    private int downItem;

    public DrawerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning false keeps the down itself from counting as a swipe, so the list
                // still gets that down normally.
                downItem = pointToPosition((int) e.getX(), (int) e.getY());
                return false;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                float dy = e1.getY() - e2.getY();
                // Bail out when no drawer was handed in, when the move is not far enough right, or
                // when it drifts too far vertically.
                if (drawerLayout == null || e2.getX() - e1.getX() <= FLING_MIN_DISTANCE
                        || dy > FLING_MAX_DRIFT || dy < -FLING_MAX_DRIFT) {
                    return false;
                }
                int upItem = pointToPosition((int) e2.getX(), (int) e2.getY());
                // The flag is set only when the start and end of the fling land on the same real
                // row.
                if (upItem == downItem && upItem != INVALID_POSITION) {
                    save = true;
                }
                // with a long list the fling must run along one row; a short list opens from anywhere
                if (!drawerLayout.isDrawerOpen(Gravity.LEFT) && (getCount() < 7 || upItem == downItem)) {
                    drawerLayout.openDrawer(Gravity.LEFT);
                }
                return true;
            }

            // A true result here makes swiped true for that move, so the list receives a cancel
            // instead of scrolling.
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // a rightward drag along its row is a swipe, not a scroll of the list
                return pointToPosition((int) e2.getX(), (int) e2.getY()) == downItem
                        && e2.getX() - e1.getX() > FLING_MIN_DISTANCE;
            }
        });
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        // 48 dp converted to pixels; at a density of 2 this is 96 px.
        headerHeight = (int) (48 * context.getResources().getDisplayMetrics().density);
        header.setHeight(headerHeight);
        header.setText(R.string.pull_to_refresh);
        // A top padding of minus its own height pushes the text out of view until a pull reveals
        // it.
        header.setPadding(0, -headerHeight, 0, 0);
        header.setVisibility(View.GONE);
        // Added as a non-selectable header, before any other header, so it is the first row of the
        // list.
        addHeaderView(header, null, false);
    }

    /** which list this is (its tag), the drawer it lives in and the fragment showing it */
    public void setFlag(String flag, DrawerLayout drawerLayout, Fragment fragment) {
        this.flag = flag;
        this.drawerLayout = drawerLayout;
        this.fragment = fragment;
    }

    public boolean getSave() {
        return save;
    }

    public void setSave(boolean save) {
        this.save = save;
    }

    public void setOnRefreshListener(OnRefreshListener listener, boolean enable) {
        this.refreshListener = listener;
        // Refresh stays off when listener is null, even if enable is true, so the release branch
        // in onTouchEvent is never taken without a listener.
        this.refreshEnable = enable && listener != null;
        header.setVisibility(refreshEnable ? View.VISIBLE : View.GONE);
    }

    public void onRefreshComplete() {
        state = STATE_IDLE;
        header.setText(R.string.pull_to_refresh);
        header.setPadding(0, -headerHeight, 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean swiped = gestureDetector.onTouchEvent(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A pull can only start from a down made while the first row is on screen;
                // otherwise -1 marks that there is no pull.
                downY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (refreshEnable && state != STATE_REFRESHING) {
                    // If the list reached its top during this move, the pull starts from here.
                    if (downY < 0 && getFirstVisiblePosition() == 0) {
                        downY = ev.getY();
                    }
                    // Half the finger's travel gives a damped pull, and 0 when there is no start
                    // point. With headerHeight 96, a finger 150 px below downY gives pulled 75,
                    // padding -21 and state PULL. At 192 px of travel, pulled reaches 96 and the
                    // state turns to RELEASE.
                    float pulled = downY < 0 ? 0 : (ev.getY() - downY) / 2;
                    if (pulled > 0 && getFirstVisiblePosition() == 0) {
                        header.setPadding(0, (int) (pulled - headerHeight), 0, 0);
                        state = pulled >= headerHeight ? STATE_RELEASE : STATE_PULL;
                        header.setText(state == STATE_RELEASE ? R.string.release_to_refresh : R.string.pull_to_refresh);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Letting go past the threshold shows the header at full height and calls the
                // listener. A shorter pull snaps back. REFRESHING blocks further pull tracking
                // until onRefreshComplete.
                if (refreshEnable && state == STATE_RELEASE) {
                    state = STATE_REFRESHING;
                    header.setPadding(0, 0, 0, 0);
                    header.setText(R.string.refreshing);
                    refreshListener.onRefresh();
                } else if (state == STATE_PULL) {
                    onRefreshComplete();
                }
                downY = -1;
                break;
            default:
                break;
        }
        if (swiped) {
            // a handled swipe neither scrolls nor clicks the list
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
