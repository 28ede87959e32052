/*
 * Drives the attendance feature end to end through its real screens. Before each test the device
 * reports a fixed position and one scanned Wi-Fi network. Each test then taps views and opens each
 * started screen with startedFor or waitForStarted. The back helper returns a screen's result to
 * its caller, as if the user had come back to it. One test builds a group through the settings
 * screens and checks the row stored in attend_groups. The other creates the group through
 * SignInMgr, punches in and out, and follows those punches through the month record, the day
 * detail and the statistics screens.
 */
package com.evrerel.qidian.attendance2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evrerel.qidian.R;
import com.evrerel.qidian.app.db.bean.Contact;
import com.evrerel.qidian.app.event.attendence2.CreateGroupEvent;
import com.evrerel.qidian.app.event.attendence2.SignInEvent;
import com.evrerel.qidian.attendance.activity.AddWifiActivity;
import com.evrerel.qidian.attendance2.activity.GroupMembersActivity;
import com.evrerel.qidian.attendance2.activity.MonthRecordsActivity;
import com.evrerel.qidian.attendance2.activity.NewGroupActivity;
import com.evrerel.qidian.attendance2.activity.SignInDetailActivity;
import com.evrerel.qidian.attendance2.activity.SetWorkDayActivity;
import com.evrerel.qidian.attendance2.activity.SignInRulesActivity;
import com.evrerel.qidian.attendance2.activity.StatisticsMembersActivity;
import com.evrerel.qidian.attendance2.activity.WorkTimeSettingActivity;
import com.evrerel.qidian.attendance2.fragment.SignInSettingFragment;
import com.evrerel.qidian.attendance2.fragment.StatisticsFragment;
import com.evrerel.qidian.attendance2.manager.SignInMgr;
import com.evrerel.qidian.common.location.GaoDeLocationActivity;
import com.evrerel.qidian.task.WorkTestBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

/** The attendance jobs driven through the app's own screens from the Discover plug-in "考勤". */
@RunWith(RobolectricTestRunner.class)
public class AttendanceScreensTest extends WorkTestBase {

    /** The phone's position and the Wi-Fi it last scanned, as the device reports them (the host's part). */
    @Before
    public void device() {
        AttendanceJobsTest.position(app);
        // The only scan result the Wi-Fi screens can list; its BSSID is the value looked for in
        // the stored group's attendWifi and passed in the Wi-Fi JSON of the second test.
        ScanResult office = new ScanResult();
        office.SSID = "office";
        office.BSSID = "00:11:22:33:44:55";
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Collections.singletonList(office));
    }

    /** Starts the screen an activity asked for with startActivityForResult. */
    private <T extends Activity> T startedFor(Activity from, Class<T> cls) {
        // Takes the oldest pending startActivityForResult request from the caller's shadow; if the
        // screen started nothing, the null result ends the test here with an exception.
        Intent i = shadowOf(from).getNextStartedActivityForResult().intent;
        // Checking the target class here makes a wrong navigation fail at the tap that caused it,
        // not at some later lookup.
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return start(cls, i);
    }

    /** Hands the screen's result back to the one that asked for it. */
    private void back(Activity from, Activity to) {
        // The request intent is the one the started screen was created with, which lets the shadow
        // match it to the request code the caller used, so the caller's onActivityResult sees the
        // right request together with the screen's own result code and data.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        idle();
    }

    /** The list row that shows `text`, as the list binds it (null if none). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private View row(RecyclerView rv, String text) {
        // Creates and binds a fresh holder for every adapter position, so each item is checked,
        // not only the rows attached to the RecyclerView.
        RecyclerView.Adapter a = rv.getAdapter();
        for (int i = 0; i < a.getItemCount(); i++) {
            RecyclerView.ViewHolder h = a.onCreateViewHolder(rv, a.getItemViewType(i));
            a.onBindViewHolder(h, i);
            for (View v : all(h.itemView)) {
                // contentEquals compares characters only, so a span-styled getText still matches
                // the plain string; the first matching row's root view is returned for the caller
                // to click into.
                if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return h.itemView;
            }
        }
        return null;
    }

    /**
     * Returns the list of the first attached fragment of the given class, or null if none is
     * attached; a matching fragment whose view is not yet created would throw here.
     */
    private RecyclerView list(FragmentActivity a, Class<?> fragment) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (fragment.isInstance(f)) return f.getView().findViewById(R.id.recyclerView);
        }
        return null;
    }

    /** The admin creates a group on the settings tab: name, members, then the rules (work days, two shifts, a place
     *  and a Wi-Fi). */
    @Test
    public void adminCreatesGroupWithPlaceAndWifi() throws Exception {
        login("13800000001");
        // The controller is kept so the test can pause and resume this same screen after the group
        // is created.
        org.robolectric.android.controller.ActivityController<SignInActivity> screen =
                startController(SignInActivity.class, plugIn("考勤", SignInActivity.class));
        SignInActivity signIn = screen.get();
        tap(signIn, R.id.ll_tab_3);
        tap(signIn, R.id.ll_new_group);
        NewGroupActivity newGroup = start(NewGroupActivity.class, waitForStarted(NewGroupActivity.class));
        type(newGroup, R.id.et_group_name, "研发考勤");
        tap(newGroup, R.id.rl_add_members);
        GroupMembersActivity members = startedFor(newGroup, GroupMembersActivity.class);
        tap(members, R.id.rl_add_admins);
        ArrayList<Contact> picked = new ArrayList<>(); // what the org picker (contacts' job) hands back
        for (String uid : new String[]{"10001", "10002"}) {
            Contact c = new Contact();
            c.setUid(uid);
            picked.add(c);
        }
        // Answers the picker request that rl_add_admins started with two contacts carrying only
        // uids under the "contact_list" extra; taking that request off the queue also keeps it out
        // of later startedFor calls.
        shadowOf(members).receiveResult(shadowOf(members).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("contact_list", picked));
        tap(members, R.id.tvRight);
        back(members, newGroup);
        // "已选2人" reflects the two uids handed back, so the members result reached the new-group
        // screen.
        assertEquals("已选2人", ((TextView) newGroup.findViewById(R.id.tv_members)).getText().toString());
        tap(newGroup, R.id.tv_next);

        SignInRulesActivity rules = startedFor(newGroup, SignInRulesActivity.class);
        tap(rules, R.id.rl_workday);
        Activity days = startedFor(rules, SetWorkDayActivity.class);
        // These three days are what the stored attendPeriod is checked against below.
        for (int cb : new int[]{R.id.cb_1, R.id.cb_3, R.id.cb_5}) tap(days, cb);
        tap(days, R.id.title_confirm_btn);
        back(days, rules);
        tap(rules, R.id.rl_worktime);
        Activity times = startedFor(rules, WorkTimeSettingActivity.class);
        tap(times, R.id.ll_two); // two shifts: 08:30-12:00, 13:30-18:00
        tap(times, R.id.rl_set_late); // the late minutes box cleared and OK pressed: the 5 minutes stay
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.sign_address_title)).setText("");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        assertEquals("5分钟", ((TextView) times.findViewById(R.id.tv_time_late)).getText().toString());
        tap(times, R.id.title_confirm_btn);
        back(times, rules);
        tap(rules, R.id.rl_add_location);
        GaoDeLocationActivity picker = startedFor(rules, GaoDeLocationActivity.class);
        RecyclerView places = picker.findViewById(R.id.locations_rv);
        // The send menu item acts on a place in the list, so the test waits for the picker to fill
        // at least one; a timeout makes waitFor false and fails the assertion.
        assertTrue(waitFor(() -> places.getAdapter().getItemCount() >= 1));
        shadowOf(picker).clickMenuItem(R.id.action_location_send);
        back(picker, rules);
        tap(rules, R.id.rl_wifi);
        AddWifiActivity wifi = startedFor(rules, AddWifiActivity.class);
        ListView scanned = wifi.findViewById(R.id.tv_wifi_name);
        // Builds the row for position 0, the only network from device(), and clicks its checkbox
        // so that network is selected before confirming.
        scanned.getAdapter().getView(0, null, scanned).findViewById(R.id.ck_wifi).performClick();
        tap(wifi, R.id.title_confirm_btn);
        back(wifi, rules);
        tap(rules, R.id.title_confirm_btn);
        // A CreateGroupEvent with flag 1 marks a successful create, as in the second test; the
        // screen is then expected to finish on its own.
        assertEquals(1, await(CreateGroupEvent.class, e -> true).getFlag());
        assertTrue(waitFor(rules::isFinishing));
        screen.pause().resume(); // back on the settings tab: the list shows the new group
        assertTrue(waitFor(() -> row(list(signIn, SignInSettingFragment.class), "研发考勤") != null));

        // Reads the stored group back by name, so the assertions below check what was saved and
        // not what a screen displays.
        JSONObject group = row("attend_groups", "groupName", "研发考勤");
        assertEquals(java.util.Arrays.asList("10001", "10002"), group.getJSONArray("members").toJavaList(String.class));
        assertEquals("一三五", group.getJSONObject("rule").getString("attendPeriod"));
        assertEquals("13:30", group.getJSONObject("rule").getString("workTime2"));
        // The stored place must contain part of the coordinates of the place sent from the picker.
        assertTrue(group.getJSONObject("rule").getString("attendLocal").contains("30.2701"));
        assertTrue(group.getJSONObject("rule").getString("attendWifi").contains("00:11:22:33:44:55"));
    }

    /** In the place the member punches in and out; his month record and its day, and the statistics by
     *  group and member, show those punches. */
    @Test
    public void punchesShowInMonthRecordAndStatistics() throws Exception {
        login("13800000001");
        // on duty by 23:59, off duty from 00:00, every day: punches made during the day are on time
        SignInMgr.getInstance().createGroup("研发考勤", "10001,10002", 2, "一二三四五六日", 1, "23:59", "00:00", "", "", 0, 0,
                AttendanceJobsTest.PLACE, 300, "[{\"name\":\"office\",\"mac\":\"00:11:22:33:44:55\"}]", 0);
        // Waiting for the create before opening the sign-in screen makes sure the screen loads a
        // group that already exists.
        assertEquals(1, await(CreateGroupEvent.class, e -> true).getFlag());
        SignInActivity signIn = start(SignInActivity.class, plugIn("考勤", SignInActivity.class));
        // The tip changes once the reported position counts as inside the group's range; the punch
        // buttons below depend on that.
        assertTrue(waitFor(() -> ((TextView) signIn.findViewById(R.id.tv_tips1)).getText().toString().contains("已入考勤范围")));
        assertFalse("one shift: two slots", shown(signIn, R.id.tv_time3) || shown(signIn, R.id.tv_time4));
        tap(signIn, R.id.ll_sign1);
        // Awaiting each SignInEvent before the next tap ties each event to its own punch, in-punch
        // first and out-punch second.
        assertEquals(1, await(SignInEvent.class, e -> true).getFlag());
        tap(signIn, R.id.ll_sign2);
        assertEquals(1, await(SignInEvent.class, e -> true).getFlag());

        tap(signIn, R.id.tv_record);
        MonthRecordsActivity month = start(MonthRecordsActivity.class, waitForStarted(MonthRecordsActivity.class));
        // One normal day, today, is expected once both punches are recorded.
        assertTrue(waitFor(() -> "1天".contentEquals(((TextView) month.findViewById(R.id.tv_zhengchang)).getText())));
        // The calendar's day grid is taken as the first GridView anywhere under myCalendar.
        GridView days = (GridView) all(month.findViewById(R.id.myCalendar)).stream().filter(v -> v instanceof GridView).findFirst().get();
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        for (int p = 0; p < days.getAdapter().getCount(); p++) {
            // The second entry of all() for a cell is read as the day number; every cell whose
            // number equals today's day of month is clicked.
            TextView cell = (TextView) all(days.getAdapter().getView(p, null, days)).get(1);
            if (String.valueOf(today).contentEquals(cell.getText())) days.performItemClick(cell, p, p);
        }
        SignInDetailActivity detail = start(SignInDetailActivity.class, waitForStarted(SignInDetailActivity.class));
        // The detail's second result shows an HH:mm time once the out-punch is loaded.
        assertTrue("the day's punch out", waitFor(() -> ((TextView) detail.findViewById(R.id.tv_result2)).getText().toString().matches("\\d\\d:\\d\\d.*")));
        assertFalse("one shift: two slots", shown(detail, R.id.tv_time3) || shown(detail, R.id.tv_time4));

        tap(signIn, R.id.ll_tab_2);
        RecyclerView groups = list(signIn, StatisticsFragment.class);
        assertTrue(waitFor(() -> row(groups, "研发考勤") != null));
        // Clicks rl_group inside the bound row; the test then expects this click to open the
        // members' statistics screen.
        row(groups, "研发考勤").findViewById(R.id.rl_group).performClick();
        StatisticsMembersActivity people = start(StatisticsMembersActivity.class, waitForStarted(StatisticsMembersActivity.class));
        RecyclerView list = people.findViewById(R.id.recyclerView);
        // The member row is found by the login phone number, the account that made the punches.
        assertTrue(waitFor(() -> row(list, "13800000001") != null));
        row(list, "13800000001").findViewById(R.id.main_rl).performClick();
        MonthRecordsActivity his = start(MonthRecordsActivity.class, waitForStarted(MonthRecordsActivity.class));
        // That member's own month record must show the same single normal day.
        assertTrue(waitFor(() -> "1天".contentEquals(((TextView) his.findViewById(R.id.tv_zhengchang)).getText())));
    }
}
