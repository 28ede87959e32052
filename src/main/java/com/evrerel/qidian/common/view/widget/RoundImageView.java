package com.evrerel.qidian.common.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view with rounded corners: a circle by default, or corners of the radius (px) set
 * with setRect_adius / setRectAdius; a radius of half the side or more also gives a circle.
 */
public class RoundImageView extends ImageView {

    private float radius = -1;
    private final Path clipPath = new Path();
    private final RectF rect = new RectF();

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRect_adius(float radius) {
        this.radius = radius;
        invalidate();
    }

    public void setRectAdius(int radius) {
        setRect_adius(radius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        float max = Math.min(w, h) / 2f;
        float r = radius < 0 || radius > max ? max : radius;
        clipPath.reset();
        rect.set(0, 0, w, h);
        clipPath.addRoundRect(rect, r, r, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
