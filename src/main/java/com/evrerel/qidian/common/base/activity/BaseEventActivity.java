package com.evrerel.qidian.common.base.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.common.utils.DialogFactory;

import de.greenrobot.event.EventBus;

/**
 * Base of the screens that listen to the EventBus: registers the screen while it exists, so the
 * events posted by the managers reach onEventMainThread on the main thread. Also offers a loading
 * dialog and swipe-from-the-left-edge to go back.
 */
public class BaseEventActivity extends BaseActivity {

    private Dialog mLoadingDialog;

    private boolean swipeBackEnable = true;
    private float swipeStartX = -1;
    private float swipeStartY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        dismissLoadingDialog();
        super.onDestroy();
    }

    public void onEventMainThread(IEventType event) {
    }

    public void showLoadingDiaolog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = DialogFactory.getLoadingDialog(this, getString(R.string.loading));
        }
        if (!mLoadingDialog.isShowing() && !isFinishing()) {
            mLoadingDialog.show();
        }
    }

    public void dismissLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    public void setSwipeBackEnable(boolean enable) {
        swipeBackEnable = enable;
    }

    /** a swipe that starts at the left edge and runs a third of the screen to the right goes back */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (swipeBackEnable) {
            int edge = ViewConfiguration.get(this).getScaledEdgeSlop();
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    swipeStartX = ev.getRawX() <= edge ? ev.getRawX() : -1;
                    swipeStartY = ev.getRawY();
                    break;
                case MotionEvent.ACTION_UP:
                    if (swipeStartX >= 0) {
                        float dx = ev.getRawX() - swipeStartX;
                        float dy = Math.abs(ev.getRawY() - swipeStartY);
                        swipeStartX = -1;
                        if (dx > getResources().getDisplayMetrics().widthPixels / 3 && dy < dx / 2) {
                            onBackPressed();
                            return true;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
