/*
 * Draws a countdown dial with a full background ring, a rounded arc that grows clockwise from
 * twelve o'clock, the remaining count over the total in the center, and a fixed unit label
 * beneath. Colors, text sizes and the ring inset come from XML attributes at construction.
 * onMeasure derives the center and the arc bounds, and onDraw reads the time fields and sweep
 * angle on each pass. setTotalTime and setUsedTime only store values, while setSweepAngle also
 * requests a redraw, so time changes appear on that or any later redraw.
 */
package com.evrerel.qidian.main.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.evrerel.qidian.R;

public class CircleIndicatorView extends View {

    /**
     * Vertical distance in pixels from the number baseline down to the unit label, before half the
     * digit height is added.
     */
    private final static float DEFAULT_GAP_BETWEEN_TIMER_NUMBER_AND_TEXT =
            30;

    private final static int DEFAULT_CIRCLE_COLOR = 0xff5c9afe;

    private float gapBetweenTimerNumberAndText;

    private Paint wholePaint, consumePaint;
    private Paint smallTextPaint;
    private Paint bigTextPaint;
    private Paint mediumTextPaint;

    private int defaultTextColor;
    private float bigTextSize;
    private float mediumTextSize;
    private float smallTextSize;

    private float height;
    private float width;
    private float cx;
    private float cy;
    private RectF oval;

    /**
     * Sweep of the progress arc in degrees, measured clockwise from the top; 360 closes the ring.
     */
    private float swipeAngle;

    private int totalTime;

    private int usedTime;

    private float circleStorkeWidth;

    public CircleIndicatorView(Context context) {
        this(context, null);
    }

    public CircleIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(attrs);
    }

    public CircleIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(attrs);
    }


    /**
     * The paints are built first so they exist even without attributes. Text sizes and colors are
     * read only when attrs is given, by index position in the ConcentricCircles styleable. With
     * null attrs the text keeps Paint's default size and the rings keep Paint's default color.
     */
    private void initialize(AttributeSet attrs) {
        wholePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        wholePaint.setStyle(Paint.Style.STROKE);
        wholePaint.setStrokeWidth(15);

        consumePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        consumePaint.setStyle(Paint.Style.STROKE);
        consumePaint.setStrokeWidth(15);
        consumePaint.setStrokeCap(Paint.Cap.ROUND);

        smallTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        smallTextPaint.setColor(Color.BLACK);
        smallTextPaint.setStrokeWidth(1);
        smallTextPaint.setTextAlign(Paint.Align.LEFT);

        bigTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bigTextPaint.setColor(DEFAULT_CIRCLE_COLOR);
        bigTextPaint.setStrokeWidth(1);
        bigTextPaint.setTextAlign(Paint.Align.RIGHT);

        mediumTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mediumTextPaint.setColor(DEFAULT_CIRCLE_COLOR);
        mediumTextPaint.setStrokeWidth(1);
        mediumTextPaint.setTextAlign(Paint.Align.CENTER);

        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.ConcentricCircles);
            defaultTextColor = ta.getColor(4, DEFAULT_CIRCLE_COLOR);
            bigTextSize = ta.getDimension(1, 46);
            mediumTextSize = ta.getDimension(2, 30);
            smallTextSize = ta.getDimension(3, 24);
            // Inset of the ring bounds from each edge, default 10; the paints' stroke width stays
            // 15 whatever this value is.
            circleStorkeWidth = ta.getDimension(0, 10);

            bigTextPaint.setTextSize(bigTextSize);
            mediumTextPaint.setTextSize(mediumTextSize);
            smallTextPaint.setTextSize(smallTextSize);

            bigTextPaint.setColor(defaultTextColor);
            mediumTextPaint.setColor(defaultTextColor);
            smallTextPaint.setColor(defaultTextColor);

            int whole = ta.getColor(5, 0xffe6e6e6);
            int consume = ta.getColor(6, DEFAULT_CIRCLE_COLOR);

            wholePaint.setColor(whole);
            consumePaint.setColor(consume);

            swipeAngle = 0;

            // Returns the TypedArray to the framework pool, so it must not be read after this.
            ta.recycle();
        }
        gapBetweenTimerNumberAndText = DEFAULT_GAP_BETWEEN_TIMER_NUMBER_AND_TEXT;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Uses the spec sizes directly, so the dial fills whatever size the parent offers. For
        // example, 300 x 300 with inset 10 gives an oval from (10,10) to (290,290) centered at
        // (150,150).
        height = MeasureSpec.getSize(heightMeasureSpec);
        width = MeasureSpec.getSize(widthMeasureSpec);
        cx = width / 2;
        cy = height / 2;

        oval = new RectF(circleStorkeWidth, circleStorkeWidth, width - circleStorkeWidth, height - circleStorkeWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Remaining time is total minus used, and it goes negative if used exceeds total.
        String timerNumberText = "" + (totalTime - usedTime);
        String timerText = "/" + totalTime;
        // The big number is right-aligned and the small "/total" left-aligned at the same x, so
        // they meet at cx + offset, and half the width difference centers the pair. For example,
        // widths 50 and 30 give offset 10: the number spans cx-40..cx+10 and the suffix
        // cx+10..cx+40.
        float startX = bigTextPaint.measureText(timerNumberText) -
                smallTextPaint.measureText(timerText);
        float offset = startX / 2;

        canvas.save();
        // The background ring is drawn first so the progress arc, painted last, lies over it.
        canvas.drawArc(oval, 0, 360, false, wholePaint);
        canvas.restore();

        canvas.save();

        canvas.drawText(timerNumberText, cx + offset, cy, bigTextPaint);
        canvas.drawText(timerText, cx + offset, cy, smallTextPaint);
        canvas.restore();

        canvas.save();
        // The label sits below the numbers' baseline by the fixed gap plus half the height of a
        // digit in the big paint, centered on cx.
        canvas.drawText("分钟", cx,
                cy + gapBetweenTimerNumberAndText +
                        getFontHeight(bigTextPaint) / 2, mediumTextPaint);
        canvas.restore();

        canvas.save();
        // Start angle 270 is twelve o'clock on the canvas and a positive sweep runs clockwise, so
        // 90 fills the top-right quarter.
        canvas.drawArc(oval, 270, swipeAngle, false, consumePaint);
        canvas.restore();

        super.onDraw(canvas);
    }

    public void setSweepAngle(int sweepAngle) {
        this.swipeAngle = sweepAngle;
        invalidate();
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }

    public void setUsedTime(int usedTime) {
        this.usedTime = usedTime;
    }

    /**
     * Height of the bounding box of the digit "1" in the given paint, which is a digit height
     * rather than a full line height with descent.
     */
    private float getFontHeight(Paint paint) {
        Rect rect = new Rect();
        String testText = "1";
        paint.getTextBounds(testText, 0, testText.length(), rect);
        return rect.height();
    }
}
