/*
 * Dot ripple that draws nothing while stopped and starts the parent's ripple once per run.
 */
package com.evrerel.qidian.message.jimao.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

/**
 * 鸡毛信录好的语音条上的点状波纹：temp.PointWaveView 的点波纹，加上开始、停止
 */
public class PointWaveView extends com.evrerel.qidian.temp.PointWaveView {

    /**
     * Starts as stopped, so nothing is drawn until stratPointWave is called.
     */
    private boolean mStopped = true;

    public PointWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void stratPointWave() {
        // Repeated start calls while running do not call stratRipple again.
        if (mStopped) {
            mStopped = false;
            stratRipple();
        }
    }

    public void stopWave() {
        mStopped = true;
        // Forces a redraw, which now skips the parent's drawing and clears the dots.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!mStopped) {
            super.onDraw(canvas);
        }
    }
}
