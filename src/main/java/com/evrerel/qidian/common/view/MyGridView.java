/*
 * Overrides only measuring and touch. It forces full height, and when a finger lifts over no cell
 * it hands the event to the listener, whose return value becomes the result of onTouchEvent. With
 * no listener, or with a lift over a cell, the grid handles the touch as usual.
 */
package com.evrerel.qidian.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * A grid that shows all its rows (for use inside a list) and reports taps on the empty space
 * beside the cells to OnTouchBlankPositionListener.
 */
public class MyGridView extends GridView {

    public interface OnTouchBlankPositionListener {
        boolean onTouchBlankPosition();
    }

    private OnTouchBlankPositionListener mTouchBlankPosListener;

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTouchBlankPositionListener(OnTouchBlankPositionListener listener) {
        mTouchBlankPosListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size a measure spec can carry, because its top two
        // bits hold the mode. AT_MOST with that size lets the grid measure every row.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mTouchBlankPosListener != null && event.getActionMasked() == MotionEvent.ACTION_UP) {
            int position = pointToPosition((int) event.getX(), (int) event.getY());
            if (position == AdapterView.INVALID_POSITION) {
                // super.onTouchEvent is not called for this lift, so the grid's own handling of it
                // is skipped.
                return mTouchBlankPosListener.onTouchBlankPosition();
            }
        }
        return super.onTouchEvent(event);
    }
}
