/*
 * Runs task flows end to end against the server kept by WorkTestBase: a task created, filled and
 * closed through its screens, a shared task arriving by push, and a send reply matched to its
 * pending timeline entry. Each test logs in, drives a screen, and then polls with waitFor until
 * the server's tables or the app's TaskMgr show the change. Microphone replaces MediaRecorder's
 * shadow so a recorded voice note leaves a file behind.
 */
package com.evrerel.qidian.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evrerel.qidian.R;
import com.evrerel.qidian.app.db.bean.Dynamic;
import com.evrerel.qidian.app.db.bean.Task;
import com.evrerel.qidian.app.event.task.DynamicSendEvent;
import com.evrerel.qidian.app.event.task.TaskChangeEvent;
import com.evrerel.qidian.message.activity.ImageChooserActivity;
import com.evrerel.qidian.task.activity.TaskActivity;
import com.evrerel.qidian.task.activity.TaskDetailActivity;
import com.evrerel.qidian.task.activity.TaskSetActivity;
import com.evrerel.qidian.task.manager.TaskMgr;
import com.evrerel.qidian.task.widget.DynamicSendView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;

import de.greenrobot.event.EventBus;

/**
 * Task ids come either from the first TaskChangeEvent with action 3 or from the server's reply,
 * and later checks look the task up by that id.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskJobsTest extends WorkTestBase {

    /**
     * Returns the task's row in the server's tasks table, found by task_id.
     */
    private JSONObject serverTask(long id) {
        return row("tasks", "task_id", id);
    }

    /**
     * Counts the task's status rows with this content_type and status_type 0. After one text, one
     * picture and one voice note, each of the three types counts 1. The table is read while
     * holding the lock on server.
     */
    private int statuses(long id, String type) {
        int n = 0;
        synchronized (server) {
            for (Object o : server.table("task_statuses")) {
                JSONObject s = (JSONObject) o;
                if (s.getLongValue("task_id") == id && type.equals(s.getString("content_type")) && s.getIntValue("status_type") == 0) n++;
            }
        }
        return n;
    }

    /** The phone's microphone: Robolectric's recorder that also leaves the note it recorded (an AMR header) in its file. */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        /**
         * The note's bytes are written after super.stop(), so the output file exists and is
         * non-empty once recording stops. The IOException is rethrown unchecked because stop()
         * declares no checked exceptions.
         */
        @Implementation
        @Override
        protected void stop() {
            super.stop();
            try {
                Files.write(Paths.get(getOutputPath()), new byte[]{'#', '!', 'A', 'M', 'R', '\n', 0});
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** From the plug-in "待办" a task is created inline (not with an empty title), gets text,
     *  picture and voice in the detail its row opens and is completed in the settings of the detail's menu; a second
     *  one is deleted there (the edits: TaskScreensTest). */
    @Test
    @Config(shadows = Microphone.class)
    public void aTaskRunsItsCourse() throws Exception {
        login("13800000001");
        TaskActivity list = start(TaskActivity.class, plugIn("待办", TaskActivity.class));
        // The add item opens the inline title row; idle lets it appear before the first tap.
        shadowOf(list).clickMenuItem(R.id.action_add);
        idle();
        tap(list, R.id.add_task_add_bt);
        // Tapping add with an empty title must send no POST. The server also answers a blank name
        // with 400, so both sides refuse it.
        assertFalse("an empty title is refused", server.log.contains("POST /neas_sc/v1/user/tasks"));
        assertTrue(callAs("10001", "POST", "/neas_sc/v1/user/tasks", "name=").startsWith("400"));
        type(list, R.id.add_task_et, "写周报");
        tap(list, R.id.add_task_add_bt);
        // The first TaskChangeEvent with action 3 carries the created Task, whose id the server
        // checks below use.
        long id = ((Task) await(TaskChangeEvent.class, e -> e.getAction() == 3).getObject()).getTaskId();
        shadowOf(list).clickMenuItem(R.id.action_add);
        idle();
        type(list, R.id.add_task_et, "作废");
        tap(list, R.id.add_task_add_bt);
        // A second task is created only to be deleted at the end of the test.
        long spare = ((Task) await(TaskChangeEvent.class, e -> e.getAction() == 3).getObject()).getTaskId();

        TaskDetailActivity detail = detail(list, "写周报");
        DynamicSendView send = detail.findViewById(R.id.dynamic_send_dsv);
        ((TextView) send.findViewById(R.id.send_et)).setText("开工");
        send.findViewById(R.id.send_btn).performClick();
        send.findViewById(R.id.plus_btn).performClick();
        send.findViewById(R.id.send_plus_image_btn).performClick();
        // The picture button starts ImageChooserActivity for a result. The test answers it by
        // hand, with a real 8×8 PNG path under select_imgs.
        Intent chooser = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(ImageChooserActivity.class.getName(), chooser.getComponent().getClassName());
        File picture = File.createTempFile("pic", ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<String> chosen = new ArrayList<>();
        chosen.add(picture.getPath());
        shadowOf(detail).receiveResult(chooser, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_imgs", chosen));
        View mic = send.findViewById(R.id.voice_btn);
        long down = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent here. The press stays held while waitFor polls, until the
        // recording panel's send icon shows.
        mic.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertTrue("held past half a second, it records", waitFor(() -> shown(detail, R.id.voice_send_iv)));
        TextView seconds = detail.findViewById(R.id.voice_time_tv);
        // The pattern accepts 00:01 to 00:09, so at least one whole second has been recorded
        // before release.
        assertTrue("the panel counts the seconds", waitFor(() -> seconds.getText().toString().matches("00:0[1-9]")));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100)); // lays the recording panel out
        View sendIcon = detail.findViewById(R.id.voice_send_iv);
        int[] at = new int[2];
        sendIcon.getLocationOnScreen(at);
        // The centre of the send icon on screen. Moving there and releasing at 1.7 s and 1.8 s
        // after the press ends the recording on "send" rather than cancelling it.
        float x = at[0] + sendIcon.getWidth() / 2f, y = at[1] + sendIcon.getHeight() / 2f;
        mic.dispatchTouchEvent(MotionEvent.obtain(down, down + 1700, MotionEvent.ACTION_MOVE, x, y, 0));
        mic.dispatchTouchEvent(MotionEvent.obtain(down, down + 1800, MotionEvent.ACTION_UP, x, y, 0)); // released on "send"
        // Exactly one status row of each content type proves each item was sent once.
        assertTrue("text, picture and voice reach the timeline",
                waitFor(() -> statuses(id, "text") == 1 && statuses(id, "picture") == 1 && statuses(id, "audio") == 1));
        RecyclerView timeline = detail.findViewById(R.id.task_rv);
        // Row 0 is the task header, so more than 3 items means all three new entries are listed.
        assertTrue("the detail shows them", waitFor(() -> timeline.getAdapter().getItemCount() > 3));

        TaskSetActivity set = settings(detail);
        tap(set, R.id.finish_btn);
        confirm(set, "COMPLETE_TASK_FRAGMENT");
        // Completing is confirmed in a dialog and checked on the server's completed flag. The
        // settings item must then disappear from the detail's menu.
        assertTrue(waitFor(() -> serverTask(id).getBooleanValue("completed")));
        assertTrue("a completed task has no settings", waitFor(() -> !setItem(detail).isVisible()));
        // The spare task is opened from its own row and deleted through the same settings screen.
        set = settings(detail(list, "作废"));
        tap(set, R.id.delete_btn);
        confirm(set, "DELETE_TASK_FRAGMENT");
        assertTrue(waitFor(() -> serverTask(spare).getBooleanValue("deleted")));
    }

    /** Taps the list row of that title and returns the detail it opens. */
    private TaskDetailActivity detail(TaskActivity list, String title) throws Exception {
        // A one-element array lets the lambda hand back the row. The assignment runs only for a
        // title_tv whose text matches, thanks to short-circuit &&, and stores that view's parent.
        View[] row = new View[1];
        assertTrue(waitFor(() -> all(list.getWindow().getDecorView()).stream().anyMatch(v -> v.getId() == R.id.title_tv
                && title.contentEquals(((TextView) v).getText()) && (row[0] = (View) v.getParent()) != null)));
        row[0].performClick();
        // The detail is built by the test from the intent the row click started, then idled so its
        // first load is in.
        TaskDetailActivity detail = start(TaskDetailActivity.class, waitForStarted(TaskDetailActivity.class));
        idle();
        return detail;
    }

    /**
     * Reads the item from the toolbar's menu. Its visibility is what the tests check.
     */
    private static MenuItem setItem(TaskDetailActivity detail) {
        return ((Toolbar) detail.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_set);
    }

    /** Taps the detail's menu item 设置. */
    private TaskSetActivity settings(TaskDetailActivity detail) throws Exception {
        // Fails fast if the item is hidden, as it is for a completed task.
        assertTrue(setItem(detail).isVisible());
        shadowOf(detail).clickMenuItem(R.id.action_set);
        return start(TaskSetActivity.class, waitForStarted(TaskSetActivity.class));
    }

    /** A task another member shares arrives by the IM push. */
    @Test
    public void theOtherMemberGetsItByPush() throws Exception {
        login("13800000002");
        // The test logs in as the second member and starts the IM connection, so the push can
        // arrive.
        startIm("10002_1001");
        String created = callAs("10001", "POST", "/neas_sc/v1/user/tasks", "name=%E5%BC%80%E4%BC%9A");
        // The reply string starts with a three-digit status and one separator, so substring(4) is
        // the JSON body.
        long id = JSON.parseObject(created.substring(4)).getLongValue("task_id");
        assertTrue(callAs("10001", "PUT", "/neas_sc/v1/tasks/" + id, "members=%5B%2210001%22%2C%2210002%22%5D").startsWith("200"));
        // Another user's PUT adds this member to the task. The push is seen when TaskMgr holds the
        // task locally.
        assertTrue("pushed to the member", waitFor(() -> TaskMgr.getInstance().getTaskById(id) != null));
    }

    /** The answer to a sent update reaches its row even when the row holds another Long of the same packet id. */
    @Test
    public void aSentUpdateLeavesSending() throws Exception {
        login("13800000001");
        // saveTask is called directly, without the list screen. Its change event supplies the
        // saved Task.
        TaskMgr.getInstance().saveTask("对账", null);
        Task task = (Task) await(TaskChangeEvent.class, e -> e.getAction() == 3).getObject();
        TaskDetailActivity detail = start(TaskDetailActivity.class, new Intent(app, TaskDetailActivity.class)
                .putExtra(TaskDetailActivity.INTENT_TASK_ID, task.getTaskId()));
        // The sleep plus idle lets the timeline's first database load finish, so the pending entry
        // posted below is not replaced by it.
        Thread.sleep(300);
        idle(); // the timeline's first load from the database is in
        Dynamic sending = new Dynamic();
        sending.setDynamicId(5000L);
        // Long.valueOf(5000L) and new Long(5000L) below are distinct objects with equal values.
        // Matching the reply by identity would miss; matching by value finds the row.
        sending.setPacketId(Long.valueOf(5000L));
        sending.setTaskId(task.getTaskId());
        sending.setType(0);
        sending.setContentType(0);
        sending.setContent("hi");
        sending.setCreator("10001");
        sending.setAction(0);
        // The first event, with action 0, adds the pending entry. The second, with action 2 and
        // the same packet id, is the server's answer.
        EventBus.getDefault().post(new DynamicSendEvent(sending, task.getTaskId()));
        Dynamic sent = new Dynamic();
        sent.setDynamicId(77L);
        sent.setPacketId(new Long(5000L));
        sent.setAction(2);
        sent.setTimeOfCreate(System.currentTimeMillis());
        EventBus.getDefault().post(new DynamicSendEvent(sent, task.getTaskId()));
        idle();
        // The answer updated the original Dynamic in place. getAction returns an Integer, hence
        // Integer.valueOf(2).
        assertEquals(Integer.valueOf(2), sending.getAction());
        RecyclerView rv = detail.findViewById(R.id.task_rv);
        // The RecyclerView is measured and laid out to 480×800 so the layout manager binds its
        // rows. findViewByPosition returns null until that happens.
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 800);
        // Position 1 is the sent entry, right below the task header at 0. Its state text must be
        // gone once the answer arrived.
        View row = rv.getLayoutManager().findViewByPosition(1);
        assertNotNull(row);
        assertEquals(View.GONE, row.findViewById(R.id.dynamic_state_tv).getVisibility());
    }
}
