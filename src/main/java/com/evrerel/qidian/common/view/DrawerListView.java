package com.evrerel.qidian.common.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evrerel.qidian.R;

/**
 * The directory list inside the contacts drawer: pull down at the top to refresh (when a refresh
 * listener is set and enabled), and a leftward swipe closes the drawer. The swipe also sets the
 * "save" flag, which tells the screen that the gesture was not a long press on a row.
 */
public class DrawerListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private static final int STATE_IDLE = 0;
    private static final int STATE_PULL = 1;
    private static final int STATE_RELEASE = 2;
    private static final int STATE_REFRESHING = 3;

    private static final float CLOSE_DISTANCE = 150;
    private static final float CLOSE_DRIFT = 140;

    private String flag;
    private DrawerLayout drawerLayout;
    private Fragment fragment;
    private boolean save = false;

    private OnRefreshListener refreshListener;
    private boolean refreshEnable = false;
    private TextView header;
    private int headerHeight;
    private int state = STATE_IDLE;
    private float downX;
    private float downY = -1;

    public DrawerListView(Context context) {
        super(context);
        init(context);
    }

    public DrawerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DrawerListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        headerHeight = (int) (48 * context.getResources().getDisplayMetrics().density);
        header.setHeight(headerHeight);
        header.setText(R.string.pull_to_refresh);
        header.setPadding(0, -headerHeight, 0, 0);
        header.setVisibility(View.GONE);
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
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (drawerLayout != null && downX - ev.getX() > CLOSE_DISTANCE
                        && Math.abs(downY < 0 ? 0 : downY - ev.getY()) <= CLOSE_DRIFT) {
                    drawerLayout.closeDrawer(Gravity.LEFT);
                    save = true;
                }
                if (refreshEnable && state != STATE_REFRESHING) {
                    if (downY < 0 && getFirstVisiblePosition() == 0) {
                        downY = ev.getY();
                    }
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
        return super.onTouchEvent(ev);
    }
}
