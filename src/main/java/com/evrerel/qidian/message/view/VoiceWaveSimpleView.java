/*
 * Draws a row of bars, pulsing while a task reposts every STEP_MS. Record and play share the same
 * start and pause. Pausing removes the pending task and freezes the bars. Stopping a recording
 * also flattens the bars.
 */
package com.evrerel.qidian.message.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 录音/播放时的简单声波：一排竖条，录音或播放时起伏，暂停时停住，停止时回到平线
 */
public class VoiceWaveSimpleView extends View {

    private static final int BARS = 15;
    private static final long STEP_MS = 80;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Each value is the bar height as a fraction of view height, from 0.1 when flat up to 1.0 at
     * most.
     */
    private final float[] mLevels = new float[BARS];
    private boolean mRunning;
    private int mStep;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            // The flag is checked on each tick, so a tick already queued after a pause does
            // nothing.
            if (!mRunning) {
                return;
            }
            mStep++;
            for (int i = 0; i < BARS; i++) {
                // Levels stay between 0.2 and 1.0, each bar offset by 3 steps from its neighbour.
                // For step 1, bar 0 gives 0.2 + 0.8 × |sin 0.35| ≈ 0.47.
                mLevels[i] = (float) (0.2 + 0.8 * Math.abs(Math.sin((mStep + i * 3) * 0.35)));
            }
            invalidate();
            postDelayed(this, STEP_MS);
        }
    };

    public VoiceWaveSimpleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mPaint.setColor(Color.parseColor("#f5da21"));
        reset();
    }

    private void reset() {
        for (int i = 0; i < BARS; i++) {
            mLevels[i] = 0.1f;
        }
        invalidate();
    }

    /**
     * The guard keeps a second start from creating a second tick chain.
     */
    private void run() {
        if (!mRunning) {
            mRunning = true;
            post(mTick);
        }
    }

    private void pause() {
        mRunning = false;
        removeCallbacks(mTick);
    }

    public void startRecord() {
        run();
    }

    public void pauseRecord() {
        pause();
    }

    public void stopRecord() {
        pause();
        // Flattens every bar to 0.1 and redraws.
        reset();
    }

    public void startPlay() {
        run();
    }

    public void pausePlay() {
        pause();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each bar gets a slot two bar-widths wide. For a 300 px view, w is 300 / 30 = 10, so bar
        // 0 spans 5 to 15 and bar 1 spans 25 to 35.
        float w = getWidth() / (float) (BARS * 2);
        float h = getHeight();
        for (int i = 0; i < BARS; i++) {
            float bar = h * mLevels[i];
            float left = w * (2 * i + 0.5f);
            // Bars are centred on the view's vertical middle.
            canvas.drawRect(left, (h - bar) / 2, left + w, (h + bar) / 2, mPaint);
        }
    }
}
