/*
 * Draws an oval filled with one colour and a line of text centred on it, using a second Paint for
 * the text. A single Builder instance stands behind both interfaces: beginConfig and endConfig
 * return it as itself, the config setters store values, and buildRound copies them into a drawable
 * whose settings are final. A value of -1 for width, height or font size means the drawn bounds
 * decide it at draw time.
 */
package com.evrerel.qidian.common.view.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

/**
 * A filled circle with a short text centred on it (the letter avatars). Made through
 * builder().beginConfig()...endConfig().buildRound(text, color).
 */
public class TextDrawable extends ShapeDrawable {

    public interface IConfigBuilder {
        IConfigBuilder textColor(int color);

        IConfigBuilder fontSize(int size);

        IConfigBuilder width(int width);

        IConfigBuilder height(int height);

        IBuilder endConfig();
    }

    public interface IBuilder {
        IConfigBuilder beginConfig();

        TextDrawable buildRound(String text, int color);
    }

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String text;
    private final int width;
    private final int height;
    /**
     * -1 (the builder default) means half of the smaller drawn side.
     */
    private final int fontSize;

    private TextDrawable(Builder builder, String text, int color) {
        super(new OvalShape());
        // Null text becomes empty so drawText never gets null.
        this.text = text == null ? "" : text;
        this.width = builder.width;
        this.height = builder.height;
        this.fontSize = builder.fontSize;
        // The ShapeDrawable's own paint fills the oval; textPaint is separate so fill colour and
        // text colour stay apart.
        getPaint().setColor(color);
        textPaint.setColor(builder.textColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public static IBuilder builder() {
        return new Builder();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Rect r = getBounds();
        // A negative size falls back to the bounds, e.g. bounds 100x80 with no config give w=100,
        // h=80 and a font size of 40.
        int w = width < 0 ? r.width() : width;
        int h = height < 0 ? r.height() : height;
        textPaint.setTextSize(fontSize < 0 ? Math.min(w, h) / 2f : fontSize);
        // ascent is negative and descent positive, so subtracting their half-sum moves the
        // baseline down and puts the middle of the glyphs on the centre line; e.g. ascent -30 and
        // descent 10 give y = centerY + 10.
        float y = r.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(text, r.centerX(), y, textPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        super.setAlpha(alpha);
        // Alpha and colour filter also go to textPaint, so the text fades and tints together with
        // the circle.
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        super.setColorFilter(cf);
        textPaint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        // -1 when no width was configured, which Drawable users read as no intrinsic width, so the
        // drawable takes whatever bounds it is given.
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    private static class Builder implements IConfigBuilder, IBuilder {
        /**
         * Opaque white text unless textColor is called.
         */
        private int textColor = 0xFFFFFFFF;
        private int fontSize = -1;
        private int width = -1;
        private int height = -1;

        @Override
        public IConfigBuilder beginConfig() {
            return this;
        }

        @Override
        public IConfigBuilder textColor(int color) {
            textColor = color;
            return this;
        }

        @Override
        public IConfigBuilder fontSize(int size) {
            fontSize = size;
            return this;
        }

        @Override
        public IConfigBuilder width(int width) {
            this.width = width;
            return this;
        }

        @Override
        public IConfigBuilder height(int height) {
            this.height = height;
            return this;
        }

        @Override
        public IBuilder endConfig() {
            return this;
        }

        @Override
        public TextDrawable buildRound(String text, int color) {
            return new TextDrawable(this, text, color);
        }
    }
}
