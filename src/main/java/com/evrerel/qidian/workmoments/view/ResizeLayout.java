package com.evrerel.qidian.workmoments.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A layout that tells when the soft keyboard (window resized by adjustResize) hides (-2) or shows (-3).
 */
public class ResizeLayout extends LinearLayout {

    public static final int KEYBOARD_HIDE = -2;
    public static final int KEYBOARD_SHOW = -3;

    public interface IOnKeyboardStateChangedListener {
        void onKeyboardStateChanged(int state);
    }

    private IOnKeyboardStateChangedListener mListener;

    public ResizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnKeyboardStateChangedListener(IOnKeyboardStateChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mListener == null || oldh == 0 || w != oldw) {
            return;
        }
        // a big shrink means the keyboard came up, a big growth that it went away
        int threshold = getResources().getDisplayMetrics().heightPixels / 5;
        if (oldh - h > threshold) {
            mListener.onKeyboardStateChanged(KEYBOARD_SHOW);
        } else if (h - oldh > threshold) {
            mListener.onKeyboardStateChanged(KEYBOARD_HIDE);
        }
    }
}
