/*
 * Stacks a zoomable PhotoView under a FrameView overlay, both filling the layout. The overlay and
 * clip() both use frameRect, so the dimmed hole and the crop come from the same rectangle. clip()
 * renders the image view at its current zoom and pan into a bitmap of the layout's size, then cuts
 * the frame out of it. The decoded bitmap is owned here and recycled by release, which
 * setImageResource also calls before loading another picture.
 */
package com.evrerel.qidian.common.view.clipview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.evrerel.qidian.common.view.photoviewcb.PhotoView;

/**
 * Picture cropping for the portrait: the picture can be zoomed and moved under a square frame in
 * the middle; clip() returns what lies inside the frame.
 */
public class ClipImageLayout extends RelativeLayout {

    /** space left and right of the frame, in dp */
    private static final int HORIZONTAL_PADDING_DP = 20;

    private final PhotoView imageView;
    private final int horizontalPadding;
    private Bitmap bitmap;

    public ClipImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        horizontalPadding = (int) (HORIZONTAL_PADDING_DP * getResources().getDisplayMetrics().density);
        imageView = new PhotoView(context);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(new FrameView(context), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** loads the picture at this path, scaled down to about the screen size */
    public void setImageResource(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This first pass reads only the picture's size, without allocating pixels.
        BitmapFactory.decodeFile(path, options);
        int limit = Math.max(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
        int sample = 1;
        // Doubles the sample until both sides fit within the screen's longer side. A 4000x3000
        // photo with a 1920 limit gives 2000 at sample 2, which is still too big, so sample
        // becomes 4 (1000x750).
        while (options.outWidth / sample > limit || options.outHeight / sample > limit) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        // The previous bitmap is recycled before the new one is decoded.
        release();
        bitmap = BitmapFactory.decodeFile(path, options);
        imageView.setImageBitmap(bitmap);
    }

    private Rect frameRect() {
        // The square's side is the width less both paddings, and the square is centred vertically.
        // At density 3 and width 1080, padding is 60, side is 960, and on a height of 1920 top is
        // 480.
        int side = getWidth() - 2 * horizontalPadding;
        int top = (getHeight() - side) / 2;
        return new Rect(horizontalPadding, top, horizontalPadding + side, top + side);
    }

    /** the part of the picture inside the frame, as shown */
    public Bitmap clip() {
        Bitmap all = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(all);
        imageView.draw(canvas);
        Rect r = frameRect();
        Bitmap clipped = Bitmap.createBitmap(all, r.left, r.top, r.width(), r.height());
        // createBitmap can return the source itself when the rectangle covers all of it, so the
        // full image is recycled only when a separate bitmap came back.
        if (clipped != all) {
            all.recycle();
        }
        return clipped;
    }

    public void release() {
        if (bitmap != null) {
            // Detached from the view first, so the view does not draw a recycled bitmap.
            imageView.setImageBitmap(null);
            bitmap.recycle();
            bitmap = null;
        }
    }

    /** dims everything outside the square frame and draws the frame's border */
    private class FrameView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();

        FrameView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            Rect r = frameRect();
            path.reset();
            // With even-odd fill, the inner rectangle lies inside two shapes and is left
            // unpainted, so only the area outside the frame is dimmed.
            path.setFillType(Path.FillType.EVEN_ODD);
            path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            path.addRect(r.left, r.top, r.right, r.bottom, Path.Direction.CW);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xAA000000);
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2);
            paint.setColor(0xFFFFFFFF);
            canvas.drawRect(r, paint);
        }
    }
}
