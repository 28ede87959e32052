/*
 * Robolectric end-to-end tests of the attendance screens built on WorkTestBase's helpers: login,
 * start, tap and type drive activities, await blocks until an event class is posted, waitFor polls
 * a condition, and server records requests and table rows. Each test starts from the same GPS fix,
 * and groups are created through SignInMgr before the screens open. Each test follows one flow: an
 * out-of-area punch, group settings, work logs, the old check-in with its reminders, and the map
 * picker.
 */
package com.evrerel.qidian.attendance2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evrerel.qidian.R;
import com.evrerel.qidian.app.event.attendence.AttendanceGetRulesEvent;
import com.evrerel.qidian.app.event.attendence.AttendanceSignInEvent;
import com.evrerel.qidian.app.event.attendence2.CreateGroupEvent;
import com.evrerel.qidian.app.event.attendence2.SignInEvent;
import com.evrerel.qidian.attendance.activity.AlarmAlertActivty;
import com.evrerel.qidian.attendance.activity.AttendanceActivity;
import com.evrerel.qidian.attendance.activity.AttendanceRulesActivity;
import com.evrerel.qidian.attendance.activity.StatisticsActivity;
import com.evrerel.qidian.app.event.attendence.MyStatisticsEvent;
import com.evrerel.qidian.app.event.attendence.TeamStatisticsEvent;
import com.evrerel.qidian.app.event.attendence2.DeleteGroupEvent;
import com.evrerel.qidian.app.event.attendence2.SetBeMyGroupEvent;
import com.evrerel.qidian.attendance2.activity.AdvanceSetActivity;
import com.evrerel.qidian.discover.activity.RcsWebActivity;
import com.evrerel.qidian.attendance.bean.AttendanceRulesBean;
import com.evrerel.qidian.attendance.manager.AttendanceMgr;
import com.evrerel.qidian.attendance2.activity.LogActivity;
import com.evrerel.qidian.attendance2.activity.PhotoLocationActivity;
import com.evrerel.qidian.attendance2.activity.WriteLogActivity;
import com.evrerel.qidian.attendance2.manager.SignInMgr;
import com.evrerel.qidian.common.location.GaoDeLocationActivity;
import com.evrerel.qidian.task.WorkTestBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class AttendanceJobsTest extends WorkTestBase {

    /**
     * PLACE lies about 22 m from the device fix set below, since 0.0001° of latitude is about 11 m
     * and 0.0002° of longitude about 19 m here; FAR_PLACE is about 190 km away.
     */
    static final String PLACE = "[{\"title\":\"公司\",\"address\":\"文三路\",\"latitude\":30.27,\"longitude\":120.15}]";
    static final String FAR_PLACE = "[{\"title\":\"分部\",\"address\":\"远处\",\"latitude\":31.5,\"longitude\":121.5}]";

    /** The phone's position, as the device reports it (the host's part). */
    @Before
    public void position() {
        position(app);
    }

    /**
     * Needs no test instance: it takes the application, grants both location permissions and makes
     * a GPS fix stamped with the current time the last known location.
     */
    static void position(android.app.Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.2701);
        here.setLongitude(120.1502);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /**
     * Creates the group used by the settings test with the given places and out as its last
     * argument, then blocks until CreateGroupEvent reports flag 1, so a failed creation fails the
     * test here.
     */
    private void group(String places, int out) throws InterruptedException {
        // on duty by 23:59, off duty from 00:00: punches made during the day are on time
        SignInMgr.getInstance().createGroup("研发考勤", "10001,10002", 2, "一二三四五六日", 1, "23:59", "00:00", "", "", 0, 0,
                places, 300, "[{\"name\":\"office\",\"mac\":\"00:11:22:33:44:55\"}]", out);
        assertEquals(1, await(CreateGroupEvent.class, e -> true).getFlag());
    }

    /**
     * Returns the first stored punch with the given slot, or null when there is none; the table is
     * read while holding the server's monitor.
     */
    private JSONObject punch(int slot) {
        synchronized (server) {
            for (Object o : server.table("attend_signs")) {
                JSONObject p = (JSONObject) o;
                if (p.getIntValue("slot") == slot) return p;
            }
        }
        return null;
    }

    /** Outside every place, with out-of-area allowed, the punch is marked out of the area. */
    @Test
    public void punchOutsideThePlaceIsOutOfArea() throws Exception {
        login("13800000001");
        // The only place is about 190 km away and out is 1, which the Javadoc above ties to
        // out-of-area being allowed.
        group(FAR_PLACE, 1);
        SignInActivity screen = start(SignInActivity.class, new Intent(app, SignInActivity.class));
        TextView tips = screen.findViewById(R.id.tv_tips1);
        // Waiting for the tip makes sure the screen has judged the position before the punch is
        // tapped.
        assertTrue(waitFor(() -> tips.getText().toString().contains("外勤")));
        tap(screen, R.id.ll_sign1);
        assertEquals(1, await(SignInEvent.class, e -> true).getFlag());
        assertEquals(5, punch(1).getIntValue("state"));
    }

    /** The settings tab lists the group; it is made "mine" and deleted; the advanced settings explain. */
    @Test
    public void groupSettings() throws Exception {
        login("13800000001");
        group(PLACE, 0);
        SignInActivity screen = start(SignInActivity.class, new Intent(app, SignInActivity.class));
        tap(screen, R.id.ll_tab_3);
        // The settings tab loads its data first, so the test polls until the name view is shown
        // holding the group's name.
        assertTrue(waitFor(() -> shown(screen, R.id.tv_group_name)
                && "研发考勤".contentEquals(((TextView) screen.findViewById(R.id.tv_group_name)).getText())));
        tap(screen, R.id.tv_be_current_group);
        assertEquals(1, await(SetBeMyGroupEvent.class, e -> true).getFlag());
        // Delete sits behind the more menu and asks for confirmation; after the positive button
        // the row must be gone from the server's attend_groups table.
        tap(screen, R.id.iv_more);
        tap(screen, R.id.tv_delete);
        ((android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(1, await(DeleteGroupEvent.class, e -> true).getFlag());
        assertNull(row("attend_groups", "groupName", "研发考勤"));
        tap(screen, R.id.ll_advance_setting);
        AdvanceSetActivity advance = start(AdvanceSetActivity.class, waitForStarted(AdvanceSetActivity.class));
        tap(advance, R.id.rl_explain);
        assertNotNull(waitForStarted(RcsWebActivity.class));
    }

    /** From the plug-in "考勤" the work log list writes a text log (one with no text is refused) and takes a
     *  watermarked photo log (camera, fix, upload); the list then holds both. */
    @Test
    public void workLogs() throws Exception {
        login("13800000001");
        SignInActivity signIn = start(SignInActivity.class, plugIn("考勤", SignInActivity.class));
        tap(signIn, R.id.tv_log);
        LogActivity logs = start(LogActivity.class, waitForStarted(LogActivity.class));
        tap(logs, R.id.tv_log);
        // The log editor is started for a result, so it is taken from the started-for-result queue
        // and its result is handed back below.
        WriteLogActivity write = start(WriteLogActivity.class, shadowOf(logs).getNextStartedActivityForResult().intent);
        // An empty log is refused on the device: the insert request never reaches the server.
        tap(write, R.id.tvRight);
        assertFalse(server.log.contains("POST /neas_sc/v1/attend/log/insert_log"));
        type(write, R.id.et_log, "接口联调完成");
        tap(write, R.id.tvRight);
        assertTrue(waitFor(write::isFinishing));
        // Robolectric does not pass a finished activity's result back on its own, so receiveResult
        // delivers it to the list.
        shadowOf(logs).receiveResult(write.getIntent(), shadowOf(write).getResultCode(), null);
        tap(logs, R.id.tv_photo);
        PhotoLocationActivity photo = start(PhotoLocationActivity.class, shadowOf(logs).getNextStartedActivityForResult().intent);
        // The photo screen asks for a camera picture at once; the test writes a 40x30 JPEG to the
        // EXTRA_OUTPUT path as a camera app would, then returns RESULT_OK.
        Intent camera = shadowOf(photo).getNextStartedActivityForResult().intent;
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(((android.net.Uri) camera.getParcelableExtra(
                android.provider.MediaStore.EXTRA_OUTPUT)).getPath())) {
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(photo).receiveResult(camera, android.app.Activity.RESULT_OK, null);
        // The location text filling in is what the assertion message calls the watermark.
        assertTrue("the watermark", waitFor(() -> ((TextView) photo.findViewById(R.id.tv_location)).length() > 0));
        tap(photo, R.id.tv_queding);
        assertTrue(waitFor(photo::isFinishing));
        shadowOf(logs).receiveResult(photo.getIntent(), shadowOf(photo).getResultCode(), null);
        android.support.v7.widget.RecyclerView list = logs.findViewById(R.id.recyclerView);
        // Two items: the text log and the photo log.
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 2));
    }

    /** From the plug-in "考勤(旧)" the old check-in screen signs in; its statistics and rules show; its rules
     *  schedule the on-duty reminder, which fires. */
    @Test
    public void oldCheckInAndReminder() throws Exception {
        login("13800000001");
        // Rules running 09:00 to 18:00 on week days 1 through 7, with one place at PLACE's
        // coordinates, about 22 m from the device fix, and scope 300.
        AttendanceRulesBean rules = com.alibaba.fastjson.JSON.parseObject("{\"time\":{\"begin\":\"09:00\",\"end\":\"18:00\","
                + "\"time_details\":[{\"week_day\":1},{\"week_day\":2},{\"week_day\":3},{\"week_day\":4},{\"week_day\":5},"
                + "{\"week_day\":6},{\"week_day\":7}]},\"location_wifis\":[{\"id\":1,\"wifi_name\":\"公司\","
                + "\"latitude\":30.27,\"longitude\":120.15,\"scope\":300}]}", AttendanceRulesBean.class);
        // Waiting for AttendanceSetEvent after setRules lets the rules be set before the old
        // screen opens.
        AttendanceMgr.getInstance().setRules(rules);
        await(com.evrerel.qidian.app.event.attendence.AttendanceSetEvent.class, e -> true);
        AttendanceActivity screen = start(AttendanceActivity.class, plugIn("考勤(旧)", AttendanceActivity.class));
        assertEquals(1, await(AttendanceGetRulesEvent.class, e -> true).getResult());
        assertTrue(waitFor(() -> ((TextView) screen.findViewById(R.id.tv_attendance_place)).getText().toString().contains("已进入")));
        tap(screen, R.id.btn_sign_in);
        assertEquals(1, await(AttendanceSignInEvent.class, e -> true).getResult());
        tap(screen, R.id.tv_attendance_statistics);
        StatisticsActivity statistics = start(StatisticsActivity.class, waitForStarted(StatisticsActivity.class));
        assertEquals(1, await(TeamStatisticsEvent.class, e -> true).getResult());
        // After the team figures, the right button asks for the user's own, reported by
        // MyStatisticsEvent.
        tap(statistics, R.id.btn_right);
        assertEquals(MyStatisticsEvent.RESULT_SUCCESS, await(MyStatisticsEvent.class, e -> true).getResult());
        tap(screen, R.id.tv_attendance_rules);
        AttendanceRulesActivity view = start(AttendanceRulesActivity.class, waitForStarted(AttendanceRulesActivity.class));
        assertTrue(((TextView) view.findViewById(R.id.tv_begin)).getText().toString().endsWith("09:00"));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The rules scheduled two alarms, on duty and off duty, as the loop's comment says.
        assertEquals(2, alarms.getScheduledAlarms().size());
        AttendanceMgr.getInstance().set_notify_show_warn(true, true);
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            alarm.operation.send(); // the time comes: on duty (already signed in) and off duty
        }
        // Firing both alarms must open the alarm alert screen.
        assertNotNull(waitForStarted(AlarmAlertActivty.class));
    }

    /** The map picker lists the place the device is at and hands it back with the web page's callback. */
    @Test
    public void mapPickerReturnsThePlace() throws Exception {
        login("13800000001");
        // BACK_FUNC and BACK_ID travel to the result unchanged, so the web page can route the
        // picked place to its callback.
        GaoDeLocationActivity picker = start(GaoDeLocationActivity.class, new Intent(app, GaoDeLocationActivity.class)
                .putExtra(GaoDeLocationActivity.BACK_FUNC, "onLoc").putExtra(GaoDeLocationActivity.BACK_ID, "7"));
        android.support.v7.widget.RecyclerView list = picker.findViewById(R.id.locations_rv);
        // Waits until the picker lists at least one place around the device fix.
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() >= 1));
        shadowOf(picker).clickMenuItem(R.id.action_location_send);
        Intent result = shadowOf(picker).getResultIntent();
        // The latitude handed back is the device fix's, not the 30.27 of PLACE, so the picker
        // sends where the device is.
        assertEquals(30.2701, result.getDoubleExtra("latitude", 0), 1e-6);
        assertEquals("onLoc", result.getStringExtra(GaoDeLocationActivity.BACK_FUNC));
        assertEquals("7", result.getStringExtra(GaoDeLocationActivity.BACK_ID));
    }
}
