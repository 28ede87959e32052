/*
 * Drives the image picker end to end under Robolectric. It logs in and marks external storage as
 * mounted. It creates two empty JPEGs in two folders and registers a content provider under the
 * media authority that serves their paths. The picker builds its grid and its folder popup from
 * that query. The test picks the folder whose path ends in Pictures and checks that the grid
 * narrows to its one file. It then selects that file, confirms through the title bar, and reads
 * the returned path list from the activity's result intent.
 */
package com.evrerel.qidian.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.MatrixCursor;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ListView;

import com.evrerel.qidian.R;
import com.evrerel.qidian.message.activity.ImageChooserActivity;
import com.evrerel.qidian.message.bean.ImageFloder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ImageChooserTest extends ImTestBase {

    /** The picker lists the device's pictures, a chosen folder narrows the grid, and the picked one is returned. */
    @Test
    public void folderChoiceNarrowsTheGridAndThePickIsReturned() throws Exception {
        if (passwordLogin("13800000001", "abc123") == null) throw new AssertionError("no main screen");
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        java.io.File card = java.nio.file.Files.createTempDirectory("sdcard").toFile();
        java.io.File a = new java.io.File(card, "DCIM/a.jpg"), b = new java.io.File(card, "Pictures/b.jpg");
        for (java.io.File f : new java.io.File[]{a, b}) {
            // The parent folders must exist before createNewFile can make the file. Only the paths
            // are served to the picker, so the files can stay empty.
            f.getParentFile().mkdirs();
            f.createNewFile();
        }
        final MatrixCursor media = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
        media.addRow(new Object[]{a.getPath()});
        media.addRow(new Object[]{b.getPath()});
        // Every query on this authority returns the same two-row cursor, whatever URI, projection,
        // selection or order the picker passes. So the picker sees exactly the paths of a and b.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return media; }
            public String getType(Uri u) { return null; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });

        ImageChooserActivity.start_type = 0;
        final ImageChooserActivity chooser = start(ImageChooserActivity.class, new Intent(app, ImageChooserActivity.class));
        final GridView grid = (GridView) chooser.findViewById(R.id.gv_msg_image_chooser);
        // The query result reaches the adapter after the activity starts, so the count is polled
        // rather than read at once.
        assertTrue(waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3));

        tap(chooser, R.id.rl_msg_image_chooser_bottom);
        // The folder list lives in a popup that the activity holds in a private field, not in the
        // activity's view tree. Reflection reads it so its list view can be found.
        java.lang.reflect.Field popup = ImageChooserActivity.class.getDeclaredField("mListImageDirPopupWindow");
        popup.setAccessible(true);
        ListView dirs = (ListView) ((android.widget.PopupWindow) popup.get(chooser)).getContentView()
                .findViewById(R.id.lv_msg_image_chooser_list_dir);
        // The test does not fix the folder order in the adapter. The Pictures row is therefore
        // found by its path suffix rather than by a fixed index.
        int pictures = -1;
        for (int i = 0; i < dirs.getAdapter().getCount(); i++) {
            if (((ImageFloder) dirs.getAdapter().getItem(i)).getDir().endsWith("Pictures")) pictures = i;
        }
        dirs.performItemClick(null, pictures, pictures);
        // Choosing the Pictures folder leaves only b in the grid.
        assertEquals(1, grid.getAdapter().getCount());
        // getView builds a fresh row for position 0, and clicking its image selects b for the
        // result.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_msg_image_chooser_item_image).performClick();
        tap(chooser, R.id.tvRight);
        // select_imgs must hold exactly b's path.
        assertEquals(Collections.singletonList(b.getPath()),
                shadowOf(chooser).getResultIntent().getStringArrayListExtra("select_imgs"));
    }
}
