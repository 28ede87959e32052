/*
 * Helps prepare pictures for upload. It decodes a subsampled bitmap, reads the EXIF rotation
 * angle, and rotates a bitmap by such an angle. readPictureDegree returns degrees in the form
 * rotatePicture accepts.
 */
package com.evrerel.qidian.workmoments.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.evrerel.qidian.common.utils.MyLogger;

import java.io.IOException;

/**
 * Picture helpers of the work circle's upload.
 */
public class ImageUtil {

    /**
     * Decodes the picture at path, subsampled so that it is not much larger than maxH x maxW.
     */
    public static Bitmap getImageThumbnail(String path, int maxH, int maxW) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this pass only fills outHeight and outWidth and allocates
        // no pixels.
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // A zero or negative limit keeps sample 1, so the picture is decoded at full size.
        if (maxH > 0 && maxW > 0) {
            // Doubles the sample while the halved size still reaches a limit. For 4000x3000 with
            // 1000x1000: 2000 ≥ 1000 gives 2, 1000 ≥ 1000 gives 4, then 500 and 375 stop the loop,
            // so a 1000x750 bitmap is decoded.
            while (options.outHeight / (sample * 2) >= maxH || options.outWidth / (sample * 2) >= maxW) {
                sample *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        // BitmapFactory returns null when the file cannot be decoded.
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * The rotation in degrees that the picture's EXIF orientation asks for.
     */
    public static int readPictureDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    // Flipped, transposed and unknown orientations all give 0.
                    return 0;
            }
        } catch (IOException e) {
            MyLogger.getLogger("ImageUtil").e("", e);
            // An unreadable file is logged and treated as upright.
            return 0;
        }
    }

    public static Bitmap rotatePicture(Bitmap bitmap, int degree) {
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // Returns a new rotated bitmap, with filtering smoothing the result; the input bitmap is
        // not recycled here.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
