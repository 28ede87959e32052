/*
 * Stand-in for the littlec IM SDK's ImageUtil (com.littlec.sdk.utils.ImageUtil): save as JPEG.
 * Only the members the app calls.
 */
package com.littlec.sdk.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {

    public static void saveMyBitmap(String path, Bitmap bitmap) {
        File f = new File(path);
        if (f.getParentFile() != null) {
            f.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(f)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
