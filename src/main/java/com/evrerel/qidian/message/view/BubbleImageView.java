/*
 * Image view that can cover itself with a half-transparent dark layer after drawing the image.
 */
package com.evrerel.qidian.message.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 聊天气泡中的图片：发送中盖一层半透明的遮罩
 */
public class BubbleImageView extends ImageView {

    private boolean loadingCovered;

    public BubbleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoadingCovered() {
        loadingCovered = true;
        invalidate();
    }

    public void clearLoadingCovered() {
        loadingCovered = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (loadingCovered) {
            // Drawn after the image so the layer sits on top. Alpha 0x80 is about half opacity.
            canvas.drawColor(Color.argb(0x80, 0, 0, 0));
        }
    }
}
