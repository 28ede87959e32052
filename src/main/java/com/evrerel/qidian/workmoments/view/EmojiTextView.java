package com.evrerel.qidian.workmoments.view;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView for text with emoji spans that can tell, before it is laid out, how many lines and how much
 * height its text takes at a given width.
 */
public class EmojiTextView extends TextView {

    private CharSequence mText = "";
    private int mMeasureWidth;
    private boolean mUseDefault;

    public EmojiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMText(CharSequence text) {
        mText = text == null ? "" : text;
        setText(mText);
    }

    /** With true, line counts are taken at the view's own width instead of a measured one. */
    public void setUseDefault(boolean useDefault) {
        mUseDefault = useDefault;
    }

    private int widthForCount() {
        if (mUseDefault || mMeasureWidth <= 0) {
            int w = getWidth() - getPaddingLeft() - getPaddingRight();
            if (w > 0) {
                return w;
            }
        }
        return mMeasureWidth;
    }

    private StaticLayout layout(CharSequence text, int width) {
        return new StaticLayout(text, getPaint(), Math.max(1, width), Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
    }

    /** Lines the text takes at the width last measured (or the view's width); 0 when none is known. */
    public int getMLineCount(String text) {
        int width = widthForCount();
        if (width <= 0 || text == null) {
            return 0;
        }
        return layout(text, width).getLineCount();
    }

    /**
     * Lays the current text out at widthPx and returns its height; withPadding adds the view's top and
     * bottom padding.
     */
    public int measureContentHeight(int widthPx, boolean withPadding) {
        mMeasureWidth = widthPx;
        int height = layout(mText, widthPx).getHeight();
        if (withPadding) {
            height += getPaddingTop() + getPaddingBottom();
        }
        return height;
    }
}
