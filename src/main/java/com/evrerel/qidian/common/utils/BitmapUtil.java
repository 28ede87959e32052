/*
 * Builds skin-coloured drawables from state lists of rounded GradientDrawables. It also does
 * bitmap work: centre circle crop, box blur, reading picture sizes, QR rendering and shrinking
 * large pictures for upload. The upload path runs getCompressFile, then imageCompressBack, which
 * reads the size with getImgRectHandle. Only a picture over MAX_SIDE on its longer side or over
 * MAX_BYTES on disk goes on through decodeScaled and writeJpeg. The skin colour comes from
 * NewBaseActivity.resId. All members are static and no state is kept between calls.
 */
package com.evrerel.qidian.common.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.graphics.drawable.DrawableCompat;

import com.evrerel.qidian.common.base.activity.NewBaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Drawables in the skin's colours, and bitmap helpers (round crop, blur, sizes, compression).
 */
public class BitmapUtil {

    /** Corner radius of buttons, in dp. */
    private static final int CORNER_DP = 4;
    /** Pictures whose longer side is above this, or whose file is above MAX_BYTES, are compressed. */
    private static final int MAX_SIDE = 1280;
    /**
     * 300 KB. A file at or below this whose longer side is also at or below MAX_SIDE is sent
     * unchanged.
     */
    private static final long MAX_BYTES = 300 * 1024;
    /**
     * JPEG quality, on the 0 to 100 scale, used by writeJpeg.
     */
    private static final int JPEG_QUALITY = 80;

    /**
     * A rounded button background: pressColor while pressed, normalColor otherwise.
     */
    public static Drawable getColorCorner(int normalColorRes, int pressColorRes, Context context) {
        StateListDrawable drawable = new StateListDrawable();
        // StateListDrawable uses the first state set that matches. The pressed entry must
        // therefore come before the empty set, which matches every state.
        drawable.addState(new int[]{android.R.attr.state_pressed}, getCorner(context, pressColorRes));
        drawable.addState(new int[]{}, getCorner(context, normalColorRes));
        return drawable;
    }

    /**
     * A rounded rectangle filled with the colour.
     */
    public static Drawable getCorner(Context context, int colorRes) {
        GradientDrawable drawable = new GradientDrawable();
        // The dp radius is converted to pixels for this screen's density.
        drawable.setCornerRadius(ThemeUtil.dpToPx(context, CORNER_DP));
        // getColor takes a colour resource id, not an ARGB value.
        drawable.setColor(context.getResources().getColor(colorRes));
        return drawable;
    }

    /**
     * A rounded background that is disabledColor while disabled, pressColor while pressed and
     * normalColor otherwise.
     */
    public static Drawable getEnableBack(int normalColorRes, int pressColorRes, int disabledColorRes, Context context) {
        StateListDrawable drawable = new StateListDrawable();
        // The minus sign means "not enabled". This entry comes first, so a disabled button keeps
        // its disabled colour even while pressed.
        drawable.addState(new int[]{-android.R.attr.state_enabled}, getCorner(context, disabledColorRes));
        drawable.addState(new int[]{android.R.attr.state_pressed}, getCorner(context, pressColorRes));
        drawable.addState(new int[]{}, getCorner(context, normalColorRes));
        return drawable;
    }

    /**
     * Text colours: disabledColor while disabled, normalColor otherwise.
     */
    public static ColorStateList getColorState(int normalColorRes, int disabledColorRes, Context context) {
        // Same first-match rule: the disabled colour pairs with the first state set and the normal
        // colour with the empty set.
        return new ColorStateList(new int[][]{{-android.R.attr.state_enabled}, {}},
                new int[]{context.getResources().getColor(disabledColorRes), context.getResources().getColor(normalColorRes)});
    }

    /**
     * A round check mark box: filled with the skin colour when checked, a grey ring otherwise.
     */
    public static Drawable getCheckBoxDrawable(Context context) {
        // Both ovals get the same 20 dp size, so the box keeps its size when checked.
        int size = ThemeUtil.dpToPx(context, 20);
        GradientDrawable checked = new GradientDrawable();
        checked.setShape(GradientDrawable.OVAL);
        checked.setColor(context.getResources().getColor(NewBaseActivity.resId));
        checked.setSize(size, size);
        GradientDrawable unchecked = new GradientDrawable();
        unchecked.setShape(GradientDrawable.OVAL);
        unchecked.setColor(Color.TRANSPARENT);
        unchecked.setStroke(ThemeUtil.dpToPx(context, 1), Color.GRAY);
        unchecked.setSize(size, size);
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_checked}, checked);
        drawable.addState(new int[]{}, unchecked);
        return drawable;
    }

    /**
     * A switch track: the skin colour when on, grey when off.
     */
    public static Drawable getSwitchTrack(Context context) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_checked}, track(context, context.getResources().getColor(NewBaseActivity.resId)));
        drawable.addState(new int[]{}, track(context, Color.LTGRAY));
        return drawable;
    }

    private static Drawable track(Context context, int color) {
        GradientDrawable drawable = new GradientDrawable();
        // A 14 dp radius is half the 28 dp height, so both ends of the track are fully round.
        drawable.setCornerRadius(ThemeUtil.dpToPx(context, 14));
        drawable.setColor(color);
        drawable.setSize(ThemeUtil.dpToPx(context, 48), ThemeUtil.dpToPx(context, 28));
        return drawable;
    }

    public static Drawable tintDrawable(Drawable drawable, ColorStateList colors) {
        // mutate first, so the tint does not spread to other drawables sharing the same constant
        // state.
        Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTintList(wrapped, colors);
        return wrapped;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // A BitmapDrawable's own bitmap is returned as is, so the caller must not recycle it while
        // the drawable is still in use.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size report -1. Clamping to 1 lets createBitmap still
        // succeed, giving a 1x1 bitmap.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * The centre circle of the bitmap, transparent outside it.
     */
    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        // The output square uses the shorter edge: a 400x300 bitmap gives 300x300, cropped from
        // left 50, top 0.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawOval(new RectF(0, 0, size, size), paint);
        // SRC_IN keeps the bitmap's pixels only where the oval was drawn, leaving the corners
        // transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        int left = (bitmap.getWidth() - size) / 2;
        int top = (bitmap.getHeight() - size) / 2;
        canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
        return output;
    }

    /**
     * Box blur of the given radius (horizontal then vertical pass). With canReuseInBitmap the input
     * bitmap (which must be mutable) receives the result; otherwise a copy does.
     */
    public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
        // The copy is made mutable so setPixels can write into it.
        Bitmap bitmap = canReuseInBitmap ? sentBitmap : sentBitmap.copy(sentBitmap.getConfig(), true);
        // A radius below 1 returns the bitmap, copied or not, without blurring.
        if (radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pix = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        // A horizontal pass into tmp, then a vertical pass back into pix. Together they average a
        // square of side 2r+1.
        blurPass(pix, tmp, w, h, radius, true);
        blurPass(tmp, pix, w, h, radius, false);
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Each output pixel is the per-channel mean of the pixels within r of it along one line. At
     * the edges the window is clipped and n counts only real pixels: with r = 1 the first pixel
     * averages 2 values and inner ones 3. The cost is about w*h*(2r+1) per pass.
     */
    private static void blurPass(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < len; i++) {
                int a = 0, red = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++) {
                    int p = horizontal ? in[line * w + k] : in[k * w + line];
                    // The unsigned shift keeps alpha in 0 to 255; a signed shift would go negative
                    // for alpha above 127.
                    a += p >>> 24;
                    red += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                    n++;
                }
                int idx = horizontal ? line * w + i : i * w + line;
                // Means of 0 to 255 values stay in 0 to 255, so the channels do not overlap when
                // shifted back into place.
                out[idx] = ((a / n) << 24) | ((red / n) << 16) | ((g / n) << 8) | (b / n);
            }
        }
    }

    /**
     * Width and height of the picture file, read from its header.
     */
    public static int[] getImgRectHandle(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read; no pixel memory is allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{options.outWidth, options.outHeight};
    }

    /**
     * Compresses a large picture into outPath. Returns {width, height, 1} of the written copy, or
     * {width, height, 0} when the picture is small enough to send as it is; null when it cannot be
     * read or written.
     */
    public static int[] imageCompressBack(String path, String outPath) {
        int[] size = getImgRectHandle(path);
        // A non-positive size means the header could not be read, so there is nothing to compress.
        if (size[0] <= 0 || size[1] <= 0) {
            return null;
        }
        // Both limits must hold to skip compression. A 1000x800 picture at 250 KB is sent as is;
        // the same picture at 400 KB is re-encoded.
        if (Math.max(size[0], size[1]) <= MAX_SIDE && new File(path).length() <= MAX_BYTES) {
            return new int[]{size[0], size[1], 0};
        }
        Bitmap bitmap = decodeScaled(path, size);
        if (bitmap == null) {
            return null;
        }
        // Records the written bitmap's size, which can differ from the original's: 4000x3000
        // becomes 1280x960.
        int[] result = new int[]{bitmap.getWidth(), bitmap.getHeight(), 1};
        boolean written = writeJpeg(bitmap, outPath);
        // Recycled right after writing to free the pixel memory at once.
        bitmap.recycle();
        return written ? result : null;
    }

    /**
     * The picture to upload: a compressed copy (in outPath, or a new file in the account's picture
     * folder when outPath is null) when it is large, the file itself otherwise.
     */
    public static File getCompressFile(String path, String outPath) {
        // When outPath is null, the target comes from FileUtil.getPicOutPutPath().
        String target = outPath != null ? outPath : FileUtil.getPicOutPutPath();
        int[] info = imageCompressBack(path, target);
        // Only info[2] == 1 means a copy was written. A small picture and a failure (null) both
        // fall back to the original file.
        if (info != null && info[2] == 1) {
            return new File(target);
        }
        return new File(path);
    }

    private static Bitmap decodeScaled(String path, int[] size) {
        int longer = Math.max(size[0], size[1]);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // The sample size doubles while the halved picture would still be at least MAX_SIDE, so
        // the decoded picture's longer side is at least MAX_SIDE. A 4000 px side gives
        // inSampleSize 2 (2000 px); 6000 gives 4 (1500 px).
        while (longer / (options.inSampleSize * 2) >= MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        int sampledLonger = Math.max(bitmap.getWidth(), bitmap.getHeight());
        // After sampling, the longer side is usually between MAX_SIDE and twice that. An exact
        // scale then brings it down to MAX_SIDE and keeps the aspect ratio: 2000x1500 times 0.64
        // gives 1280x960.
        if (sampledLonger > MAX_SIDE) {
            float scale = MAX_SIDE / (float) sampledLonger;
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
            // createScaledBitmap can return the same object when the size does not change;
            // recycling it then would destroy the result.
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            bitmap = scaled;
        }
        return bitmap;
    }

    private static boolean writeJpeg(Bitmap bitmap, String outPath) {
        File out = new File(outPath);
        if (out.getParentFile() != null) {
            // The mkdirs result is not checked. A folder that still does not exist makes the
            // stream open fail with an IOException, which returns false.
            out.getParentFile().mkdirs();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(out);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, fos);
        } catch (IOException e) {
            MyLogger.getLogger("BitmapUtil").e("writeJpeg " + outPath, e);
            return false;
        } finally {
            // The stream is closed whether compress succeeds or throws. A close error is ignored
            // because the return value is already decided.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** The QR code of a text, black on white, w x h pixels (MyQRCodeActivity's card link). */
    public static Bitmap createQRImage(String text, int w, int h) {
        try {
            java.util.Map<com.google.zxing.EncodeHintType, Object> hints = new java.util.HashMap<com.google.zxing.EncodeHintType, Object>();
            // The UTF-8 hint makes non-ASCII text encode as UTF-8 bytes.
            hints.put(com.google.zxing.EncodeHintType.CHARACTER_SET, "UTF-8");
            com.google.zxing.common.BitMatrix m = new com.google.zxing.qrcode.QRCodeWriter()
                    .encode(text, com.google.zxing.BarcodeFormat.QR_CODE, w, h, hints);
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    // BitMatrix is read as (x, y), while the pixel array is row-major at y*w+x.
                    // Set modules become opaque black and the rest opaque white.
                    pixels[y * w + x] = m.get(x, y) ? 0xff000000 : 0xffffffff;
                }
            }
            return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        } catch (com.google.zxing.WriterException e) {
            MyLogger.getLogger().e("createQRImage", e);
            return null;
        }
    }
}
