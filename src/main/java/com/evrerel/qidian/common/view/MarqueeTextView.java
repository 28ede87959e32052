/*
 * Animates by reposting one Runnable to its own message queue every 30 ms while there is text.
 * Each run moves the x offset left and redraws, and onDraw paints the whole joined string at that
 * offset, centred vertically. setText restarts the loop, and detaching from the window stops it.
 */
package com.evrerel.qidian.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.List;

/**
 * A one-line ticker: the texts run from right to left, speed pixels a frame, starting at
 * currentPosition and starting over at scrollWidth once they have left the view.
 */
public class MarqueeTextView extends TextView {

    private static final long FRAME_DELAY = 30;
    /**
     * Eight spaces are placed between consecutive texts.
     */
    private static final String SEPARATOR = "        ";

    private String content = "";
    private float scrollWidth;
    private float currentPosition;
    private int speed = 1;

    private final Runnable scroller = new Runnable() {
        @Override
        public void run() {
            currentPosition -= speed;
            // The text wraps once its right end has passed x = 0. With a text 300 px wide,
            // currentPosition jumps back to scrollWidth once it goes below -300.
            float textWidth = getPaint().measureText(content);
            if (currentPosition < -textWidth) {
                currentPosition = scrollWidth;
            }
            invalidate();
            // The loop stops reposting itself once content is empty.
            if (content.length() > 0) {
                postDelayed(this, FRAME_DELAY);
            }
        }
    };

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollWidth(int width) {
        scrollWidth = width;
    }

    public void setCurrentPosition(int position) {
        currentPosition = position;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    /** the texts are shown one after the other, spaced apart, and start running */
    public void setText(List<String> texts) {
        StringBuilder sb = new StringBuilder();
        if (texts != null) {
            for (String text : texts) {
                if (sb.length() > 0) {
                    sb.append(SEPARATOR);
                }
                sb.append(text);
            }
        }
        content = sb.toString();
        // Removing any pending run first keeps two loops from running at once, which would move
        // the text twice per frame.
        removeCallbacks(scroller);
        invalidate();
        if (content.length() > 0) {
            postDelayed(scroller, FRAME_DELAY);
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        Paint.FontMetrics fm = paint.getFontMetrics();
        // This baseline centres the font box. With height 60, top -24 and bottom 6, y = (60 - 6 +
        // 24) / 2 = 39.
        float y = (getHeight() - fm.bottom - fm.top) / 2;
        canvas.drawText(content, currentPosition, y, paint);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the loop so it no longer posts to a detached view.
        removeCallbacks(scroller);
        super.onDetachedFromWindow();
    }
}
