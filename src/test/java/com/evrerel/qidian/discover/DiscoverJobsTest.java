/*
 * Drives the discover features after a password login as 13800000001. The tests cover the server's
 * marquee and each plugin tile, the JavaScript bridge of the web container, and the cloud disk's
 * folder navigation and file preview. To learn which screen a tap opens, each test drains the
 * application's queue of started intents with nextStarted and starts that activity itself.
 * RecyclerView rows are read by binding them into fresh holders with item instead of laying the
 * lists out.
 */
package com.evrerel.qidian.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.evrerel.qidian.R;
import com.evrerel.qidian.discover.activity.RcsWebActivity;
import com.evrerel.qidian.discover.activity.SkyDiskActivity;
import com.evrerel.qidian.main.LoginTestBase;
import com.evrerel.qidian.main.activity.MainTabActivity;
import com.evrerel.qidian.main.manager.AccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DiscoverJobsTest extends LoginTestBase {

    /**
     * Fails the test unless the password login yields the intent for the main tabs, then starts
     * that activity.
     */
    private MainTabActivity login() throws Exception {
        Intent tabs = passwordLogin("13800000001", "abc123");
        assertNotNull(tabs);
        return start(MainTabActivity.class, tabs);
    }

    /** Binds the item at pos of a RecyclerView's adapter into a fresh row and returns the row. */
    @SuppressWarnings("unchecked")
    private static View item(RecyclerView rv, int pos) {
        // Binding into a holder made outside layout reads row content even though the RecyclerView
        // was never measured; the row is not attached to the list.
        RecyclerView.Adapter ad = rv.getAdapter();
        RecyclerView.ViewHolder vh = ad.createViewHolder(rv, ad.getItemViewType(pos));
        ad.bindViewHolder(vh, pos);
        return vh.itemView;
    }

    /**
     * Runs pending main-looper work, then drains the started-intent queue and returns its last
     * entry, or null if the queue is empty; for a queue of A then B it returns B and leaves the
     * queue empty.
     */
    private Intent nextStarted() {
        idle();
        Intent i = shadowOf(app).getNextStartedActivity();
        while (i != null) {
            Intent n = shadowOf(app).getNextStartedActivity();
            if (n == null) return i;
            i = n;
        }
        return null;
    }

    @Test
    public void discoverShowsTheServerMarqueeAndEachTileOpensItsScreen() throws Exception {
        MainTabActivity main = login();
        tap(main, R.id.tab_discover);
        assertTrue(waitFor(() -> AccountManager.getInstance().getAccount().getMarquee() != null
                && AccountManager.getInstance().getAccount().getMarquee().contains("本周五下午三点全员大会")));
        assertTrue(shown(main, R.id.tvScroll));
        RecyclerView grid = (RecyclerView) main.findViewById(R.id.plug_rv);
        // Drains the intents started during login so the first tile's click is not matched against
        // them.
        nextStarted();
        List<String> opened = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            View row = item(grid, i);
            String name = ((TextView) row.findViewById(R.id.name_tv)).getText().toString();
            row.findViewById(R.id.main_rl).performClick();
            // The array lets the lambda hand the intent out; the wait's result is not asserted, so
            // a tile that starts nothing fails on the assertNotNull below, which names that tile.
            final Intent[] got = new Intent[1];
            waitFor(() -> (got[0] = nextStarted()) != null);
            Intent started = got[0];
            assertNotNull(name, started);
            // Records name=short class name, for example 待办=.task.activity.TaskActivity, so a
            // failure message shows every mapping seen.
            opened.add(name + "=" + started.getComponent().getShortClassName());
        }
        assertTrue(opened.toString(), opened.contains("待办=.task.activity.TaskActivity"));
        assertTrue(opened.toString(), opened.contains("政企专享流量=.discover.activity.RcsWebActivity"));
    }

    @Test
    public void aWebPageCallsTheBridgeAndGetsItsAnswer() throws Exception {
        MainTabActivity main = login();
        // showActivity only queues the intent, so the activity is built from the intent that
        // nextStarted returns.
        RcsWebActivity.showActivity(main, "bridge", server.url() + "discover/bridge.html", false);
        RcsWebActivity web = start(RcsWebActivity.class, nextStarted());
        WebView wv = null;
        // Keeps the last WebView found in the decor view tree.
        for (View v : all(web.getWindow().getDecorView())) if (v instanceof WebView) wv = (WebView) v;
        // Takes the object registered under the name WebContainer and calls its methods by
        // reflection, as page script would.
        Object bridge = shadowOf(wv).getJavascriptInterface("WebContainer");
        Method m = bridge.getClass().getMethod("getDiscoverVersion", String.class);
        m.invoke(bridge, "onVersion");
        idle();
        // The bridge answers by loading a javascript: URL that calls the named callback with the
        // result.
        assertEquals("javascript:onVersion(3)", shadowOf(wv).getLastLoadedUrl());
        bridge.getClass().getMethod("getContact", String.class, String.class, String.class, String.class)
                .invoke(bridge, "10002", "b1", "onContact", "x");
        final WebView w = wv;
        // The contact lookup answers asynchronously: the callback's first argument is the request
        // tag b1, and the payload must carry the name of user 10002.
        assertTrue(waitFor(() -> shadowOf(w).getLastLoadedUrl().startsWith("javascript:onContact('b1'")
                && shadowOf(w).getLastLoadedUrl().contains("李娜")));
    }

    @Test
    public void theCloudDiskListsFoldersAndOpensAFile() throws Exception {
        MainTabActivity main = login();
        SkyDiskActivity.showActivity(main);
        SkyDiskActivity sky = start(SkyDiskActivity.class, nextStarted());
        final RecyclerView rv = (RecyclerView) sky.findViewById(R.id.sky_rv);
        // The root folder shows two entries before anything is clicked.
        assertTrue(waitFor(() -> rv.getAdapter().getItemCount() == 2));
        // Opens the first entry; afterwards the list again has two rows, and row 1's name is
        // checked to confirm the folder's contents are shown.
        item(rv, 0).findViewById(R.id.main_rl).performClick();
        assertTrue(waitFor(() -> rv.getAdapter().getItemCount() == 2
                && ((TextView) item(rv, 1).findViewById(R.id.name_tv)).getText().toString().contains("考勤制度")));
        // Clicking row 1 starts the preview screen, whose WebView must load the preview_files URL
        // for file f3.
        item(rv, 1).findViewById(R.id.main_rl).performClick();
        Intent open = nextStarted();
        assertEquals(".discover.activity.SkyDiskPreviewActivity", open.getComponent().getShortClassName());
        Activity preview = start(com.evrerel.qidian.discover.activity.SkyDiskPreviewActivity.class, open);
        WebView page = null;
        for (View v : all(preview.getWindow().getDecorView())) if (v instanceof WebView) page = (WebView) v;
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("preview_files?file_id=f3"));
        // Row 0 inside the folder also navigates: after the click the list has two rows again,
        // with a different name at row 1.
        item(rv, 0).findViewById(R.id.main_rl).performClick();
        assertTrue(waitFor(() -> rv.getAdapter().getItemCount() == 2
                && ((TextView) item(rv, 1).findViewById(R.id.name_tv)).getText().toString().contains("通讯录说明")));
    }
}
