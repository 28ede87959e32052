/*
 * Index bar that draws the 29 entries of LETTERS evenly down its height and turns touch positions
 * into entries. dispatchTouchEvent maps the finger's y to a row; on each change of row it stores
 * it in choose, tells the listener, shows the entry in the linked TextView and redraws, and onDraw
 * then colours the chosen row. Lifting or cancelling clears choose and calls onThouchFinish.
 */
package com.evrerel.qidian.common.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * The letter index beside a contact list: touching or dragging over a letter reports it and shows
 * it in the overlay text view; lifting the finger reports the end of the touch.
 */
public class SideBar extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);

        void onThouchFinish();
    }

    public static final String[] LETTERS = {"↑", "☆", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private OnTouchingLetterChangedListener listener;
    private TextView textView;
    /**
     * Index into LETTERS of the highlighted entry, -1 for none.
     */
    private int choose = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    public TextView getTextView() {
        return textView;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        float single = height / (float) LETTERS.length;
        // Text is 80% of a row's height but no more than 12sp, e.g. 29 rows in 580px give 20px
        // rows and at most 16px text.
        paint.setTextSize(Math.min(single * 0.8f, 12 * getResources().getDisplayMetrics().scaledDensity));
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == choose ? 0xFF1E88E5 : Color.GRAY);
            float x = width / 2f - paint.measureText(LETTERS[i]) / 2;
            // Baseline at the bottom of row i, that is single * (i + 1).
            canvas.drawText(LETTERS[i], x, single * i + single, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Row under the finger, e.g. y 100 in a 580px bar gives 100/580*29 = 5.0, index 5, which
        // is D.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                choose = -1;
                invalidate();
                if (listener != null) {
                    listener.onThouchFinish();
                }
                break;
            default:
                // Only a change of row is reported, so dragging within one letter does not repeat
                // calls; rows out of range are ignored.
                if (index != choose && index >= 0 && index < LETTERS.length) {
                    choose = index;
                    if (listener != null) {
                        listener.onTouchingLetterChanged(LETTERS[index]);
                    }
                    if (textView != null) {
                        textView.setText(LETTERS[index]);
                        textView.setVisibility(View.VISIBLE);
                    }
                    invalidate();
                }
                break;
        }
        // Every event is consumed, so the bar keeps the whole gesture once it is touched.
        return true;
    }
}
