package com.evrerel.qidian.discover.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.evrerel.qidian.R;

/**
 * The dots under the Discover banners: one per banner, the shown one highlighted.
 */
public class BannerView extends View {

    private int mTotal;
    private int mPosition;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRadius = 3 * getResources().getDisplayMetrics().density;
    }

    public void setChangePosition(int position) {
        mPosition = position;
        invalidate();
    }

    public void setToatlSize(int total) {
        mTotal = total;
        if (mPosition >= total) {
            mPosition = 0;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float step = 4 * mRadius;
        float left = (getWidth() - (mTotal - 1) * step) / 2;
        float cy = getHeight() / 2f;
        for (int i = 0; i < mTotal; i++) {
            mPaint.setColor(getResources().getColor(i == mPosition ? R.color.banner_dot_on : R.color.banner_dot_off));
            canvas.drawCircle(left + i * step, cy, mRadius, mPaint);
        }
    }
}
