/*
 * Ripple view whose breath and water-wave modes share one ripple start. On top it draws a progress
 * ring that fills over a given number of seconds. The fill comes from the uptime clock on each
 * draw, so the ring reflects elapsed time whenever the view is redrawn.
 */
package com.evrerel.qidian.message.jimao.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;

/**
 * 鸡毛信录音按钮下的水波：temp.WaterWaveView 的波纹（呼吸、录音时都显示），
 * 录音时再画一圈按录音时长走完的进度
 */
public class WaterWaveView extends com.evrerel.qidian.temp.WaterWaveView {

    /**
     * Shared by both start methods, so the parent ripple is started at most once for this view.
     */
    private boolean mRippling;
    private long mProgressStart;
    private int mProgressSeconds;
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArc = new RectF();

    public WaterWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mProgressPaint.setColor(Color.parseColor("#ff9900"));
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(6);
    }

    private void ripple() {
        if (!mRippling) {
            mRippling = true;
            stratRipple();
        }
    }

    public void stratBreathWave() {
        ripple();
    }

    public void stratWaterWave() {
        ripple();
    }

    /**
     * 进度一圈走完用 seconds 秒
     */
    public void startProgress(int seconds) {
        mProgressSeconds = seconds;
        mProgressStart = SystemClock.uptimeMillis();
        invalidate();
    }

    public void stopProgress() {
        // Zero seconds turns the ring off in onDraw.
        mProgressSeconds = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mProgressSeconds > 0) {
            // The fraction of the duration elapsed, capped at 1. For example, with 10 seconds and
            // 5000 ms elapsed it is 0.5, which gives a 180 degree arc.
            float done = Math.min(1f, (SystemClock.uptimeMillis() - mProgressStart) / (mProgressSeconds * 1000f));
            // The radius is 0.4 of the smaller of half the width and the full height. For a 200 by
            // 150 view that is 0.4 × 100 = 40.
            float r = Math.min(getWidth() / 2f, getHeight()) * 0.4f;
            // The circle is centred on the middle of the bottom edge, so only its upper half falls
            // inside the view.
            mArc.set(getWidth() / 2f - r, getHeight() - r, getWidth() / 2f + r, getHeight() + r);
            // Starts at the top (-90 degrees) and sweeps clockwise in proportion to elapsed time.
            canvas.drawArc(mArc, -90, 360 * done, false, mProgressPaint);
        }
    }
}
