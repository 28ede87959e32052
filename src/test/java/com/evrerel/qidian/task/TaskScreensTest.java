/*
 * Drives task edits through the list rows, the detail header, the member picker and the settings
 * screen, and checks each edit in the server's tasks table. listWithTask is the shared setup: it
 * logs in, creates a task on the server and waits for the list to show it. rows, head and clickRow
 * locate views. memberPicker and pickMember carry a picker round trip by hand: the test builds
 * each started activity itself and passes results back with receiveResult.
 */
package com.evrerel.qidian.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evrerel.qidian.R;
import com.evrerel.qidian.app.db.bean.Contact;
import com.evrerel.qidian.auth.activity.AuthoExplainActivity;
import com.evrerel.qidian.contact.activity.SelectContactActivity;
import com.evrerel.qidian.contact.adapter.base.ListItem;
import com.evrerel.qidian.task.activity.TaskActivity;
import com.evrerel.qidian.task.activity.TaskDelMemberActivity;
import com.evrerel.qidian.task.activity.TaskDetailActivity;
import com.evrerel.qidian.task.activity.TaskEditDesActivity;
import com.evrerel.qidian.task.activity.TaskSetActivity;
import com.evrerel.qidian.task.manager.TaskMgr;
import com.evrerel.qidian.task.widget.DateTimePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The task edits as the user makes them: on the list's rows and the detail's header, from the plug-in "待办". */
@RunWith(RobolectricTestRunner.class)
public class TaskScreensTest extends WorkTestBase {

    /**
     * Returns the task's row in the server's tasks table, found by task_id.
     */
    private JSONObject serverTask(long id) {
        return row("tasks", "task_id", id);
    }

    /** Logs 张伟 in, gives him a task (made on his other phone) and opens the plug-in; the list's first sync brings it. */
    private TaskActivity listWithTask(String name) throws Exception {
        login("13800000001");
        // The task is created through the server API, not on screen. The title is form-encoded as
        // UTF-8.
        callAs("10001", "POST", "/neas_sc/v1/user/tasks", "name=" + URLEncoder.encode(name, "UTF-8"));
        TaskActivity list = start(TaskActivity.class, plugIn("待办", TaskActivity.class));
        assertTrue(waitFor(() -> {
            // idleFor advances the looper clock by 100 ms on each poll. Without it, the list's
            // delayed sync would never run, and the row would never appear.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100)); // the sync starts a second after the list shows
            return !rows(list, name).isEmpty();
        }));
        return list;
    }

    /** The list rows (over all three tabs) that show this title. */
    private static List<View> rows(Activity a, String title) {
        // Returns the parent of each matching title_tv. A task listed in two tabs yields two rows.
        List<View> out = new ArrayList<>();
        for (View v : all(a.getWindow().getDecorView())) {
            if (v.getId() == R.id.title_tv && title.contentEquals(((TextView) v).getText())) out.add((View) v.getParent());
        }
        return out;
    }

    /** The task header of the detail (its row 0), as laid out now. */
    private static View head(TaskDetailActivity d) {
        // Exact 480×1600 specs and a fresh layout on every call. Header views fetched after an
        // edit therefore reflect the rebound data.
        RecyclerView rv = d.findViewById(R.id.task_rv);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 1600);
        return rv.getLayoutManager().findViewByPosition(0);
    }

    private static boolean clickRow(ListView list, String name) {
        ListAdapter a = list.getAdapter();
        // A 4000-pixel-tall layout makes every adapter item a child. i − getFirstVisiblePosition()
        // then maps the adapter index to its child view. It returns false until a Contact with
        // that name is listed, so waitFor retries.
        list.layout(0, 0, 480, 4000);
        for (int i = 0; a != null && i < a.getCount(); i++) {
            Object o = a.getItem(i);
            if (o instanceof ListItem && ((ListItem) o).getData() instanceof Contact && name.equals(((Contact) ((ListItem) o).getData()).getName())) {
                return list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, 0);
            }
        }
        return false;
    }

    /** Taps the members row of the detail and opens the picker it asks for (the picker's answer goes back by hand). */
    private ShadowActivity.IntentForResult memberPicker(TaskDetailActivity detail) {
        head(detail).findViewById(R.id.detail_members_rl).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(detail).getNextStartedActivityForResult();
        // The picker must be asked for from the task flow. Otherwise its answer would not be meant
        // for this detail.
        assertEquals(SelectContactActivity.REQ_FROM_TASKFLOW, picker.intent.getIntExtra(SelectContactActivity.INTENT_REQUEST_FROM_KEY, 0));
        return picker;
    }

    private void pickMember(TaskDetailActivity detail, String name) throws Exception {
        ShadowActivity.IntentForResult forResult = memberPicker(detail);
        SelectContactActivity pick = start(SelectContactActivity.class, forResult.intent);
        ListView main = pick.findViewById(R.id.main_list);
        assertTrue(waitFor(() -> clickRow(main, name)));
        tap(pick, R.id.tvRight);
        // The picker's result code and intent are copied into the detail, as the platform would do
        // when the picker finishes.
        shadowOf(detail).receiveResult(forResult.intent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
    }

    /** The star on a row stars the task (it shows in the 星标 tab too) and, tapped again, unstars it. */
    @Test
    public void theStarOnARowStarsAndUnstars() throws Exception {
        TaskActivity list = listWithTask("周报");
        long id = row("tasks", "name", "周报").getLongValue("task_id");
        ImageView star = rows(list, "周报").get(0).findViewById(R.id.import_cb);
        star.performClick();
        // Starring sets this user's entry in user_category to 1, and unstarring sets it back to 0.
        assertTrue(waitFor(() -> serverTask(id).getJSONObject("user_category").getIntValue("10001") == 1));
        // While starred, the task is listed in two tabs, so two rows show its title.
        assertTrue("listed under 进行中 and 星标", waitFor(() -> rows(list, "周报").size() == 2));
        // The first row's star drawable switches to level 1 when starred.
        assertEquals(1, ((ImageView) rows(list, "周报").get(0).findViewById(R.id.import_cb)).getDrawable().getLevel());
        rows(list, "周报").get(0).findViewById(R.id.import_cb).performClick();
        assertTrue(waitFor(() -> serverTask(id).getJSONObject("user_category").getIntValue("10001") == 0));
        assertTrue(waitFor(() -> rows(list, "周报").size() == 1));
    }

    /** From a row's detail, the header edits the title, the deadline, the members (add, add, remove) and the description. */
    @Test
    public void theDetailHeaderEditsTheTask() throws Exception {
        TaskActivity list = listWithTask("周报");
        long id = row("tasks", "name", "周报").getLongValue("task_id");
        rows(list, "周报").get(0).performClick();
        Intent opened = waitForStarted(TaskDetailActivity.class);
        assertNotNull(opened);
        TaskDetailActivity detail = start(TaskDetailActivity.class, opened);

        // Tapping the title shows the edit row. The new text is saved only by title_ok_btn.
        head(detail).findViewById(R.id.detail_title_et).performClick();
        assertTrue(shown(detail, R.id.title_edit_rl));
        ((TextView) head(detail).findViewById(R.id.detail_title_et)).setText("月报");
        tap(detail, R.id.title_ok_btn);
        assertTrue(waitFor(() -> "月报".equals(serverTask(id).getString("name"))));

        head(detail).findViewById(R.id.detail_deadline_rl).performClick();
        idle();
        DateTimePicker picker = (DateTimePicker) ((android.support.v4.app.DialogFragment) detail.getSupportFragmentManager()
                .findFragmentByTag("DATETIME_FRAGMENT")).getDialog().findViewById(R.id.select_dt);
        long shown = picker.getDate();
        // The picker proposes the next whole hour: at 10:20 it shows 11:00. That time is in the
        // future and divisible by 3,600,000 ms.
        assertTrue("the next whole hour", shown > System.currentTimeMillis() && shown % 3600000L == 0);
        confirm(detail, "DATETIME_FRAGMENT");
        assertTrue(waitFor(() -> serverTask(id).getLongValue("deadline") == shown));

        pickMember(detail, "李娜");
        // Each pick adds to the members list on the server. The second pick keeps the first, as
        // the next assertion checks.
        assertTrue(waitFor(() -> "[\"10001\",\"10002\"]".equals(serverTask(id).getString("members"))));
        pickMember(detail, "王强");
        assertTrue("the members already there stay",
                waitFor(() -> "[\"10001\",\"10002\",\"10003\"]".equals(serverTask(id).getString("members"))));
        SelectContactActivity pick = start(SelectContactActivity.class, memberPicker(detail).intent);
        tap(pick, R.id.remove_member_tv);
        Intent del = waitForStarted(TaskDelMemberActivity.class);
        assertNotNull(del);
        TaskDelMemberActivity remove = start(TaskDelMemberActivity.class, del);
        ((ListView) remove.findViewById(R.id.member_lv)).performItemClick(null, 0, 0); // 李娜
        tap(remove, R.id.tvRight);
        assertTrue(waitFor(() -> "[\"10001\",\"10003\"]".equals(serverTask(id).getString("members"))));

        head(detail).findViewById(R.id.detail_desc_rl).performClick();
        Intent des = waitForStarted(TaskEditDesActivity.class);
        assertNotNull(des);
        TaskEditDesActivity edit = start(TaskEditDesActivity.class, des);
        type(edit, R.id.des_et, "周五前交");
        shadowOf(edit).clickMenuItem(R.id.action_ok);
        assertTrue(waitFor(edit::isFinishing));
        // The description is stored in the server's comment field as JSON holding content.
        // String.valueOf covers a null comment.
        assertTrue(waitFor(() -> String.valueOf(serverTask(id).getString("comment")).contains("\"content\":\"周五前交\"")));
        assertTrue("the header shows it", waitFor(() ->
                "周五前交".contentEquals(((TextView) head(detail).findViewById(R.id.detail_desc_tv)).getText())));
    }

    /** A task with a deadline keeps it when the deadline dialog is confirmed without moving the picker. */
    @Test
    public void confirmingTheDeadlineUnchangedKeepsIt() throws Exception {
        TaskActivity list = listWithTask("周报");
        long id = row("tasks", "name", "周报").getLongValue("task_id");
        // Truncates now to whole hours and adds 72: for now = 1,000,000,000,000 ms, that is
        // (277777 + 72) × 3,600,000 = 1,000,256,400,000.
        long deadline = (System.currentTimeMillis() / 3600000L + 72) * 3600000L;
        assertTrue(callAs("10001", "PUT", "/neas_sc/v1/tasks/" + id, "deadline=" + deadline).startsWith("200"));
        SwipeRefreshLayout swipe = list.findViewById(R.id.swipe);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        // The detail is opened only after TaskMgr holds the new deadline. The picker then starts
        // from it.
        assertTrue(waitFor(() -> Long.valueOf(deadline).equals(TaskMgr.getInstance().getTaskById(id).getTimeOfDead())));
        rows(list, "周报").get(0).performClick();
        TaskDetailActivity detail = start(TaskDetailActivity.class, waitForStarted(TaskDetailActivity.class));
        head(detail).findViewById(R.id.detail_deadline_rl).performClick();
        confirm(detail, "DATETIME_FRAGMENT");
        // Confirming without moving the picker still reports success. The server's deadline must
        // equal the one set above.
        assertTrue(waitFor(() -> detail.getString(R.string.update_task_success).equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(deadline, serverTask(id).getLongValue("deadline"));
    }

    /**
     * The limit dialog: the task was completed on the user's other phone and is still open here; flipping its mute
     * sends the category without the completed bit, i.e. reopens it, which the team's task limit refuses.
     */
    @Test
    public void theSettingsShowTheTaskLimit() throws Exception {
        TaskActivity list = listWithTask("周报");
        long id = row("tasks", "name", "周报").getLongValue("task_id");
        // A second task is created and the team limit set to 1 under the server lock. Reopening
        // the first task would then exceed the limit.
        callAs("10001", "POST", "/neas_sc/v1/user/tasks", "name=x");
        synchronized (server) {
            server.db.put("task_limit", 1);
        }
        // After this PUT the server row is completed, as the assertion below shows. The phone's
        // list still holds the task open.
        assertTrue(callAs("10001", "PUT", "/neas_sc/v1/tasks/" + id, "category=4").startsWith("200"));
        rows(list, "周报").get(0).performClick();
        TaskDetailActivity detail = start(TaskDetailActivity.class, waitForStarted(TaskDetailActivity.class));
        shadowOf(detail).clickMenuItem(R.id.action_set);
        TaskSetActivity set = start(TaskSetActivity.class, waitForStarted(TaskSetActivity.class));
        tap(set, R.id.trouble_s);
        // Advances the looper 500 ms so the mute request is sent and its refusal handled.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(waitFor(() -> set.getSupportFragmentManager().findFragmentByTag("AUTHO_TASK_FRAGMENT") != null));
        assertTrue(serverTask(id).getBooleanValue("completed"));
        confirm(set, "AUTHO_TASK_FRAGMENT");
        // Confirming the limit dialog starts AuthoExplainActivity.
        assertNotNull("an admin is led to the licence page", waitForStarted(AuthoExplainActivity.class));
    }

    /** A task deleted on the user's other phone leaves the list at the next pull-to-refresh. */
    @Test
    public void aTaskDeletedElsewhereLeavesTheListAtTheNextRefresh() throws Exception {
        TaskActivity list = listWithTask("周报");
        long id = row("tasks", "name", "周报").getLongValue("task_id");
        // The DELETE answers 204, and the list drops the row only after the refresh that follows.
        assertTrue(callAs("10001", "DELETE", "/neas_sc/v1/tasks/" + id, null).startsWith("204"));
        SwipeRefreshLayout swipe = list.findViewById(R.id.swipe);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        assertTrue(waitFor(() -> rows(list, "周报").isEmpty()));
    }
}
