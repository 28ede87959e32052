/*
 * Writes solid-colour PNGs of known sizes to a temporary folder and checks that BitmapUtil halves
 * a large one (2560x1280 to 1280x640, flag 1). A small one keeps its size and flag 0, and
 * getCompressFile hands back the source file itself.
 */
package com.evrerel.qidian.common.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BitmapUtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** TaskMgr.sendDynamic: a large picture gets a smaller copy (flag 1) with its new size; a small one is sent as it is (flag 0). */
    @Test
    public void compressesOnlyLargePictures() throws Exception {
        File big = picture("big.png", 2560, 1280);
        // The out folder does not exist beforehand, so the non-empty output also shows the
        // compressor created it.
        File out = new File(tmp.getRoot(), "out/big.jpg");
        assertArrayEquals(new int[]{1280, 640, 1}, BitmapUtil.imageCompressBack(big.getPath(), out.getPath()));
        assertTrue(out.length() > 0);
        // Reading the written file's size back confirms the returned 1280x640 is the real size of
        // the copy, keeping the 2:1 ratio.
        assertArrayEquals(new int[]{1280, 640}, BitmapUtil.getImgRectHandle(out.getPath()));

        File small = picture("small.png", 64, 32);
        // none.jpg is never written; the equality below shows the small picture is returned as its
        // own file.
        File none = new File(tmp.getRoot(), "none.jpg");
        assertArrayEquals(new int[]{64, 32, 0}, BitmapUtil.imageCompressBack(small.getPath(), none.getPath()));
        assertEquals(small, BitmapUtil.getCompressFile(small.getPath(), none.getPath()));
    }

    private File picture(String name, int w, int h) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff336699);
        File f = tmp.newFile(name);
        try (FileOutputStream fos = new FileOutputStream(f)) {
            // PNG is lossless, so the quality of 100 has no effect and the source keeps its exact
            // pixel size.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        return f;
    }
}
