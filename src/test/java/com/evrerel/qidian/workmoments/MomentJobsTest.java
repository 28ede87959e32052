/*
 * Exercises the work circle (moments) through its screens. The user under test acts through the
 * UI. Other users act by posting forms straight to the server's moment service with postAs.
 * Results are checked in the server's "moments" table, in the local moment cache and in the views
 * on screen. Each test opens the circle with openCircle: log in, open the main tab screen, tap its
 * work circle entry, then wait for the first refresh to finish. Rows are found by building each
 * adapter item's view and searching its text views for a substring (row, listShowing, position).
 * pullUp calls the list's private refresh listener directly, instead of simulating a drag gesture.
 */
package com.evrerel.qidian.workmoments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evrerel.qidian.R;
import com.evrerel.qidian.message.ImTestBase;
import com.evrerel.qidian.main.activity.MainTabActivity;
import com.evrerel.qidian.workmoments.activity.MomentPublishActivity;
import com.evrerel.qidian.workmoments.activity.WorkMomentMainActivity;
import com.evrerel.qidian.workmoments.view.pulltofresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MomentJobsTest extends ImTestBase {

    /**
     * Set by openCircle; a test reads the red-dot counter on it.
     */
    protected MainTabActivity main;

    /** A new process also starts with the moment cache's provider closed. */
    @org.junit.Before
    public void newProviderProcess() throws Exception {
        // The provider keeps its database helper in a static field that would outlive the test's
        // application; clearing it makes the provider open its database again for this test.
        java.lang.reflect.Field f = com.evrerel.qidian.workmoments.provider.RcsProvider.class.getDeclaredField("mDbHelper");
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Logs in and opens the work circle from the "工作圈" entry of the conversation list. */
    protected WorkMomentMainActivity openCircle(String phone) throws Exception {
        // Every seed user here logs in with the same password.
        Intent tabs = passwordLogin(phone, "abc123");
        assertNotNull(tabs);
        return openCircle(tabs);
    }

    /**
     * Also used when login already happened some other way, as in the push test.
     */
    protected WorkMomentMainActivity openCircle(Intent tabs) throws Exception {
        main = start(MainTabActivity.class, tabs);
        idle();
        // The entry sits on the conversation tab and starts the circle screen.
        tap(main, R.id.tvWorkMoment);
        Intent i = waitForStarted(WorkMomentMainActivity.class);
        assertNotNull(i);
        final WorkMomentMainActivity w = start(WorkMomentMainActivity.class, i);
        // Waits until the first page load has ended, so callers see the timeline's loaded rows.
        assertTrue(waitFor(() -> !((PullToRefreshListView) w.findViewById(R.id.listMoments)).isRefreshing()));
        return w;
    }

    protected static ListView list(Activity a) {
        // The pull-to-refresh widget wraps the real ListView that holds the adapter.
        return ((PullToRefreshListView) a.findViewById(R.id.listMoments)).getRefreshableView();
    }

    /** Another user acting on his own phone: a form post straight to the stand-in's moment service. */
    protected String postAs(String uid, String path, String form) throws Exception {
        // Goes to the server directly, with no app code in between and no auth header.
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "ecircle_sc/service/moment/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
        try (OutputStream os = c.getOutputStream()) {
            // gid 1001 and the uid come first; the form is appended as given and is not
            // URL-encoded here, so callers encode values that need it.
            os.write(("gid=1001&uid=" + uid + "&" + form).getBytes(StandardCharsets.UTF_8));
        }
        // Reads the body only from the input stream; an error status makes HttpURLConnection throw
        // from getInputStream.
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    protected JSONObject moment(int i) {
        synchronized (server) {
            JSONArray a = server.table("moments");
            // Null when the table has fewer than i + 1 rows; index 0 is the first row in table
            // order.
            return a.size() > i ? a.getJSONObject(i) : null;
        }
    }

    protected String picture(String name) throws Exception {
        // Writes a 40x30 PNG into the app's cache directory, replacing any file already there
        // under that name.
        File f = new File(app.getCacheDir(), name);
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getAbsolutePath();
    }

    /** Finds the visible row view of the adapter item that shows the given text. */
    protected View row(ListView lv, String text) {
        // Measures the list at an exact width of 720 and a height of at most 4000 before its rows
        // are built.
        lv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        ListAdapter ad = lv.getAdapter();
        for (int p = 0; p < ad.getCount(); p++) {
            // A fresh view is made for every position with no recycled view, so the returned view
            // is a new copy bound to that item, carrying the adapter's click listeners.
            View v = ad.getView(p, null, lv);
            for (View t : all(v)) {
                // Substring match: the first item with any TextView containing the text is
                // returned, so a short text can also match a longer one.
                if (t instanceof TextView && ((TextView) t).getText().toString().contains(text)) return v;
            }
        }
        return null;
    }

    @Test
    public void publishWithTwoPicturesThenTheTimelineShowsItAndALikeCountsOnce() throws Exception {
        final WorkMomentMainActivity w = openCircle("13800000001");
        tap(w, R.id.tvRight);
        Intent pi = waitForStarted(MomentPublishActivity.class);
        MomentPublishActivity p = start(MomentPublishActivity.class, pi);
        android.widget.GridView grid = (android.widget.GridView) p.findViewById(R.id.llPics);
        // Clicking grid cell 0 of the empty picture grid opens the image chooser for a result.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent chooser = shadowOf(p).getNextStartedActivityForResult().intent;
        // The chooser answers with two generated file paths under the extra "select_imgs".
        Intent chosen = new Intent().putStringArrayListExtra("select_imgs",
                new ArrayList<>(java.util.Arrays.asList(picture("a.png"), picture("b.png"))));
        shadowOf(p).receiveResult(chooser, Activity.RESULT_OK, chosen);
        type(p, R.id.et_content, "第一条动态");
        tap(p, R.id.tvRight);
        // The publish screen finishes once the server has accepted the moment.
        assertTrue(waitFor(() -> p.isFinishing()));
        JSONObject m = moment(0);
        assertEquals("第一条动态", m.getString("content"));
        // The "img" field is a JSON array string with one entry per picture.
        assertEquals(2, JSONArray.parseArray(m.getString("img")).size());
        assertEquals("10001", m.getString("uid"));

        // Hands the publish screen's result back to the timeline, using the intent the timeline
        // started it with, just as onActivityResult would.
        shadowOf(w).receiveResult(pi, Activity.RESULT_OK, shadowOf(p).getResultIntent());
        assertTrue(waitFor(() -> row(list(w), "第一条动态") != null));
        // Reads the local cache: the next page for uid 10001 older than one minute from now, with
        // at most 10 entries; the new moment must come first.
        java.util.List<com.evrerel.qidian.workmoments.entity.MomentBean> cached = new com.evrerel.qidian.workmoments.db.MomentResolver(w)
                .getNextPage("10001", System.currentTimeMillis() + 60000, 10);
        assertEquals("第一条动态", cached.get(0).getContent());
        row(list(w), "第一条动态").findViewById(R.id.tv_praise).performClick();
        // One like is recorded for the single click.
        assertTrue(waitFor(() -> moment(0).getJSONArray("likes").size() == 1));
    }

    @Test
    public void anEmptyMomentIsRefused() throws Exception {
        openCircle("13800000001");
        MomentPublishActivity p = start(MomentPublishActivity.class, new Intent(app, MomentPublishActivity.class));
        // Empty text gets one message ...
        type(p, R.id.et_content, "");
        tap(p, R.id.tvRight);
        // The toast is shown synchronously, so it is checked without waiting.
        assertEquals(app.getString(R.string.no_moment_content), ShadowToast.getTextOfLatestToast());
        // ... and text made only of spaces and newlines gets a different one.
        type(p, R.id.et_content, "  \n ");
        tap(p, R.id.tvRight);
        assertEquals(app.getString(R.string.publish_illegal), ShadowToast.getTextOfLatestToast());
        // Neither attempt reached the server.
        assertEquals(0, server.table("moments").size());
    }

    /** The comment and like of another user reach the open app as the relay's work-circle push. */
    @Test
    public void aCommentAndALikeOfAnotherUserArePushedToTheRedDotAndTheNotifications() throws Exception {
        // The moment exists before login, so it is already in the first page the circle loads.
        postAs("10001", "create_moment.json", "content=hello&img=");
        String id = moment(0).getString("moment_id");
        loginWithIm();
        final WorkMomentMainActivity w = openCircle(new Intent(app, MainTabActivity.class));
        // No red dot before anyone else acts.
        assertTrue(!w.findViewById(R.id.tv_count).isShown());
        // A comment and a like from user 10002 arrive as pushes; each one adds one to the counter.
        postAs("10002", "create_comment.json", "content=nice work&moment_id=" + id + "&father_id=" + id);
        postAs("10002", "like.json", "like=1&moment_id=" + id);
        // The counter on the circle screen reaches 2 ...
        assertTrue(waitFor(() -> "2".contentEquals(((TextView) w.findViewById(R.id.tv_count)).getText())));
        assertTrue(w.findViewById(R.id.tv_count).isShown());
        // ... and so does the main tab screen's counter for the same pushes.
        assertTrue(waitFor(() -> "2".contentEquals(((TextView) main.findViewById(R.id.tv_count)).getText())));
        // Opens the notifications just as tapping the counter would; the view argument is not
        // used.
        w.onNotify(null);
        Intent ni = waitForStarted(com.evrerel.qidian.workmoments.activity.MomentNotifyActivity.class);
        final Activity n = start(com.evrerel.qidian.workmoments.activity.MomentNotifyActivity.class, ni);
        assertTrue(waitFor(() -> listShowing(n, "nice work") != null));
    }

    /** Re-entering the new notifications after their end was reached lets a pull-up load older ones again. */
    @Test
    public void newNotificationsPageAgainAfterTheTabIsReentered() throws Exception {
        postAs("10001", "create_moment.json", "content=hello&img=");
        String id = moment(0).getString("moment_id");
        // Exactly one comment exists when the notifications first open.
        postAs("10002", "create_comment.json", "content=first&moment_id=" + id + "&father_id=" + id);
        final WorkMomentMainActivity w = openCircle("13800000001");
        w.onNotify(null);
        final Activity n = start(com.evrerel.qidian.workmoments.activity.MomentNotifyActivity.class,
                waitForStarted(com.evrerel.qidian.workmoments.activity.MomentNotifyActivity.class));
        assertTrue(waitFor(() -> listShowing(n, "first") != null));
        // Pulling up with only that one comment reaches the end, shown by the NO_MORE_LAST toast.
        pullUp(listShowing(n, "first"));
        assertTrue(waitFor(() -> com.evrerel.qidian.workmoments.util.TextUtil.NO_MORE_LAST.equals(ShadowToast.getTextOfLatestToast())));
        // k runs from 0 to 10, so 11 more comments are posted, c0 through c10.
        for (int k = 0; k <= 10; k++) {
            postAs("10002", "create_comment.json", "content=c" + k + "&moment_id=" + id + "&father_id=" + id);
        }
        // Switching to the likes tab and back to comments re-enters the list, which reloads and
        // allows paging again.
        tap(n, R.id.ll_like);
        tap(n, R.id.ll_comment);
        // c10 shows up in the reloaded list.
        assertTrue(waitFor(() -> listShowing(n, "c10") != null));
        pullUp(listShowing(n, "c10"));
        // c0 appears only once the pull-up has loaded older entries.
        assertTrue(waitFor(() -> listShowing(n, "c0") != null));
    }

    /**
     * Walks up from any view inside the list to the PullToRefreshListView, then reads its private
     * listener by reflection and calls onPullUpToRefresh on it directly.
     */
    @SuppressWarnings("unchecked")
    private void pullUp(View list) {
        while (!(list instanceof PullToRefreshListView)) list = (View) list.getParent();
        ((com.evrerel.qidian.workmoments.view.pulltofresh.PullToRefreshBase.OnRefreshListener2<ListView>)
                org.robolectric.util.ReflectionHelpers.getField(list, "mListener")).onPullUpToRefresh((PullToRefreshListView) list);
    }

    /**
     * Searches the whole window's view tree for a ListView with an adapter whose built rows
     * contain the text; returns the first one found or null, so it can be polled by waitFor.
     */
    protected ListView listShowing(Activity a, String text) {
        for (View v : all(a.getWindow().getDecorView())) {
            if (v instanceof ListView && ((ListView) v).getAdapter() != null && row((ListView) v, text) != null) return (ListView) v;
        }
        return null;
    }

    /**
     * Same matching as row(), but returns the adapter position, or -1 when no item matches.
     */
    protected int position(ListView lv, String text) {
        for (int p = 0; p < lv.getAdapter().getCount(); p++) {
            for (View t : all(lv.getAdapter().getView(p, null, lv))) {
                if (t instanceof TextView && ((TextView) t).getText().toString().contains(text)) return p;
            }
        }
        return -1;
    }

    @Test
    public void commentInTheDetailThenDeleteTheOwnCommentAndTheOwnMoment() throws Exception {
        // The other user's moment is posted first, so moment(0) is that moment.
        postAs("10002", "create_moment.json", "content=from lina&img=");
        postAs("10001", "create_moment.json", "content=mine&img=");
        final WorkMomentMainActivity w = openCircle("13800000001");
        assertTrue(waitFor(() -> row(list(w), "from lina") != null));
        // The comment button opens the moment's detail screen.
        row(list(w), "from lina").findViewById(R.id.tv_comment).performClick();
        Intent di = waitForStarted(com.evrerel.qidian.workmoments.activity.MomentDetailActivity.class);
        final com.evrerel.qidian.workmoments.activity.MomentDetailActivity d = start(com.evrerel.qidian.workmoments.activity.MomentDetailActivity.class, di);
        type(d, R.id.et_comment, "good one");
        tap(d, R.id.btn_send);
        assertTrue(waitFor(() -> moment(0).getJSONArray("comments").size() == 1));
        // The comment is stored under the logged-in user's uid, 10001.
        assertEquals("10001", moment(0).getJSONArray("comments").getJSONObject(0).getString("uid"));
        assertTrue(waitFor(() -> listShowing(d, "good one") != null));
        ListView comments = listShowing(d, "good one");
        int pos = position(comments, "good one");
        // Long-press with a null view and id 0 opens the comment's action menu.
        comments.getOnItemLongClickListener().onItemLongClick(comments, null, pos, 0);
        idle();
        android.app.Dialog menu = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ListView items = (ListView) menu.findViewById(R.id.dialog_list);
        // Picks menu entry 1; confirming it must leave the moment with no comments.
        items.performItemClick(null, 1, 1);
        idle();
        // The OK button is found by its text among the views that are shown.
        button(org.robolectric.shadows.ShadowDialog.getLatestDialog(), app.getString(android.R.string.ok)).performClick();
        assertTrue(waitFor(() -> moment(0).getJSONArray("comments").isEmpty()));

        // The timeline screen is still open behind the detail screen, and its own moment's delete
        // button is used.
        row(list(w), "mine").findViewById(R.id.tv_delete).performClick();
        idle();
        button(org.robolectric.shadows.ShadowDialog.getLatestDialog(), app.getString(android.R.string.ok)).performClick();
        // Only the other user's moment is left on the server, and the row is gone from the
        // timeline.
        assertTrue(waitFor(() -> server.table("moments").size() == 1 && row(list(w), "mine") == null));
    }

    @Test
    public void thePersonalPageListsOnlyThatUsersMoments() throws Exception {
        postAs("10002", "create_moment.json", "content=lina one&img=");
        postAs("10001", "create_moment.json", "content=zhang one&img=");
        final WorkMomentMainActivity w = openCircle("13800000001");
        assertTrue(waitFor(() -> row(list(w), "lina one") != null));
        // Tapping the author's name opens that user's personal page.
        row(list(w), "lina one").findViewById(R.id.tv_name).performClick();
        Intent pi = waitForStarted(com.evrerel.qidian.workmoments.activity.MomentPersonalPageActivity.class);
        final Activity p = start(com.evrerel.qidian.workmoments.activity.MomentPersonalPageActivity.class, pi);
        final ListView lv = ((PullToRefreshListView) p.findViewById(R.id.ptrlv_moments)).getRefreshableView();
        assertTrue(waitFor(() -> row(lv, "lina one") != null));
        // The other user's moment is missing from this list.
        assertEquals(null, row(lv, "zhang one"));
    }

    /** The second picture of a post opens full screen, and 保存 saves that picture. */
    @Test
    public void aPictureOpensFullScreenAndIsSaved() throws Exception {
        String p1 = "file://" + picture("p1.png"), p2 = "file://" + picture("p2.png");
        String img = "[{\"small_link\":\"" + p1 + "\",\"real_link\":\"" + p1 + "\"},{\"small_link\":\"" + p2 + "\",\"real_link\":\"" + p2 + "\"}]";
        // Both links are used as thumbnail and full image; the JSON is URL-encoded because postAs
        // sends the form as given.
        postAs("10002", "create_moment.json", "content=pictures&img=" + java.net.URLEncoder.encode(img, "UTF-8"));
        final WorkMomentMainActivity w = openCircle("13800000001");
        assertTrue(waitFor(() -> row(list(w), "pictures") != null));
        ((android.widget.GridView) row(list(w), "pictures").findViewById(R.id.myPics)).performItemClick(null, 1, 1);
        final Activity big = start(com.evrerel.qidian.workmoments.activity.CheckBigPicActivity.class,
                waitForStarted(com.evrerel.qidian.workmoments.activity.CheckBigPicActivity.class));
        // The saved copy keeps the source's file name.
        File saved = new File(com.evrerel.qidian.app.RCSApp.MTC_SAVE_PATH, "p2.png");
        // Presses save on every poll until the file exists, since the first presses may come
        // before the picture has loaded.
        assertTrue(waitFor(() -> {
            big.findViewById(R.id.tvRight).performClick();
            return saved.exists();
        }));
    }

    @Test
    public void theDetailsMoreButtonSharesTheMomentToWeixin() throws Exception {
        postAs("10002", "create_moment.json", "content=share me&img=");
        final WorkMomentMainActivity w = openCircle("13800000001");
        assertTrue(waitFor(() -> row(list(w), "share me") != null));
        // Tapping the time opens the detail screen.
        row(list(w), "share me").findViewById(R.id.tv_time).performClick();
        Intent di = waitForStarted(com.evrerel.qidian.workmoments.activity.MomentDetailActivity.class);
        Activity d = start(com.evrerel.qidian.workmoments.activity.MomentDetailActivity.class, di);
        d.findViewById(R.id.rl_operate).performClick();
        // The popup is held in a private field, so its content view is reached by reflection.
        java.lang.reflect.Field f = d.getClass().getDeclaredField("mShareWindow");
        f.setAccessible(true);
        ((android.widget.PopupWindow) f.get(d)).getContentView().findViewById(R.id.ll_share_wx).performClick();
        final Intent[] chooser = new Intent[1];
        waitFor(() -> {
            Intent i;
            // Drains every started activity and keeps the last chooser seen; the wait result
            // itself is not asserted, and the null check below covers a missing chooser.
            while ((i = shadowOf(app).getNextStartedActivity()) != null) {
                if (Intent.ACTION_CHOOSER.equals(i.getAction())) chooser[0] = i;
            }
            return chooser[0] != null;
        });
        // The chooser wraps the real share intent in EXTRA_INTENT.
        Intent send = chooser[0] == null ? null : (Intent) chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertNotNull(send);
        assertEquals(Intent.ACTION_SEND, send.getAction());
    }

    protected View button(Activity a, String text) {
        // First shown TextView whose whole text equals the given text; null if none.
        for (View v : all(a.getWindow().getDecorView())) {
            if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) return v;
        }
        return null;
    }
}
