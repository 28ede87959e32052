package com.evrerel.qidian.teleconference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evrerel.qidian.R;
import com.evrerel.qidian.app.db.bean.Contact;
import com.evrerel.qidian.app.db.daohelper.ContactDaoHelper;
import com.evrerel.qidian.app.event.teleconference.ContactUpdateEvent;
import com.evrerel.qidian.conference.activity.TeleConferenceActivity;
import com.evrerel.qidian.conference.bean.CreateConfInfo;
import com.evrerel.qidian.contact.activity.SelectContactActivity;
import com.evrerel.qidian.contact.adapter.base.ListItem;
import com.evrerel.qidian.main.LoginTestBase;
import com.evrerel.qidian.teleconference.activity.SelectMemberActivity;
import com.evrerel.qidian.teleconference.activity.TeleConfDetailActivity;
import com.evrerel.qidian.teleconference.activity.TeleConferenceAppointmentActivity;
import com.evrerel.qidian.teleconference.activity.TeleConferenceMainActivity;
import com.evrerel.qidian.teleconference.manager.TeleConferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import de.greenrobot.event.EventBus;

/** Teleconferences, after a seed login, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class TeleConferenceJobsTest extends LoginTestBase {

    private static final String ME = "13800000001";

    private void login() throws Exception {
        assertNotNull("logged in", passwordLogin(ME, "abc123"));
        assertTrue(waitFor(() -> contact("13800000002") != null));
    }

    private static Contact contact(String phone) {
        return ContactDaoHelper.getInstance().getContactByNum(phone);
    }

    private JSONObject conf() {
        synchronized (server) {
            return server.table("teleconfs").isEmpty() ? null : server.table("teleconfs").getJSONObject(0);
        }
    }

    private String memberType(String phone) {
        synchronized (server) {
            for (Object m : conf().getJSONArray("members")) {
                if (phone.equals(((JSONObject) m).getString("phone"))) return ((JSONObject) m).getString("type");
            }
        }
        return null;
    }

    /** Answers the picker the screen opened, as SelectMemberActivity would. */
    private void pick(Activity a, Contact... contacts) {
        ShadowActivity.IntentForResult opened = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(SelectMemberActivity.class.getName(), opened.intent.getComponent().getClassName());
        ArrayList<Contact> list = new ArrayList<>(Arrays.asList(contacts));
        shadowOf(a).receiveResult(opened.intent, Activity.RESULT_OK, new Intent().putExtra("contact_list", list)
                .putExtra("new_contact_list", list));
        idle();
    }

    private Contact gridItem(Activity a, int i) {
        return (Contact) ((GridView) a.findViewById(R.id.gvMember)).getAdapter().getItem(i);
    }

    private void longPressAndConfirm(Activity a, int position) {
        GridView grid = (GridView) a.findViewById(R.id.gvMember);
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, position, position);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        idle();
    }

    /** Jobs A, B, D, E: start with two members, both online; hang one up, redial him, end; the list shows it. */
    @Test
    public void immediateConferenceWithTwoMembersIsHungUpRedialledAndEnded() throws Exception {
        login();
        ActivityController<TeleConferenceMainActivity> main = startController(TeleConferenceMainActivity.class, new Intent());
        tap(main.get(), R.id.btnImmediate);
        pick(main.get(), contact(ME), contact("13800000002"), contact("13900000003"));
        Intent wait = waitForStarted(TeleConfDetailActivity.class);
        assertEquals(TeleConfDetailActivity.TYPE_WAIT, wait.getIntExtra(TeleConfDetailActivity.TYPE, -1));
        final TeleConfDetailActivity detail = start(TeleConfDetailActivity.class, wait);
        assertTrue("members shown", waitFor(() -> shown(detail, R.id.gvMember)));
        assertEquals(ME, gridItem(detail, 0).getPhone());
        assertEquals("online", gridItem(detail, 1).getMessage());
        assertEquals("online", gridItem(detail, 2).getMessage());

        longPressAndConfirm(detail, 1);
        assertTrue(waitFor(() -> "offline".equals(memberType("13800000002"))));
        assertTrue("refreshed", waitFor(() -> "offline".equals(gridItem(detail, 1).getMessage())));
        longPressAndConfirm(detail, 1);
        assertTrue("redialled", waitFor(() -> "online".equals(memberType("13800000002"))));

        tap(detail, R.id.btnExit);
        assertTrue("ended", waitFor(() -> conf().getIntValue("status") == 2 && detail.isFinishing()));
        main.pause().resume();
        assertTrue(waitFor(() -> ((ListView) main.get().findViewById(R.id.lvConference)).getAdapter().getCount() == 1));
    }

    @Test
    public void aConferenceWithNoMembersIsRefused() throws Exception {
        login();
        TeleConferenceMainActivity main = start(TeleConferenceMainActivity.class, new Intent());
        tap(main, R.id.btnImmediate);
        pick(main, contact(ME));
        assertTrue(waitFor(() -> "请至少选择一位参会人".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(null, conf());
    }

    /** Jobs C and F: book a recurring conference on workdays, rename it, then cancel it. */
    @Test
    public void recurringConferenceIsBookedEditedAndCancelled() throws Exception {
        login();
        TeleConferenceAppointmentActivity book = start(TeleConferenceAppointmentActivity.class, new Intent());
        // custom days confirmed with none checked leave the booking as it was
        String startTime = ((TextView) book.findViewById(R.id.tvStartTime)).getText().toString();
        tap(book, R.id.tvRepeat);
        RadioGroup repeat = (RadioGroup) ShadowDialog.getLatestDialog().findViewById(R.id.rgGroup);
        repeat.check(repeat.getChildAt(2).getId());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        idle();
        assertEquals(startTime, ((TextView) book.findViewById(R.id.tvStartTime)).getText().toString());
        tap(book, R.id.tvRepeat);
        repeat.check(repeat.getChildAt(1).getId());
        idle();
        ((TextView) book.findViewById(R.id.tvConfName)).setText("周例会");
        GridView grid = (GridView) book.findViewById(R.id.gvMember);
        grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
        Contact plus = new Contact();
        plus.setPhone("");
        plus.setName("");
        pick(book, contact(ME), contact("13800000002"), plus);
        tap(book, R.id.btnExit);
        assertTrue("booked", waitFor(() -> conf() != null && book.isFinishing()));
        assertEquals(2, conf().getIntValue("type"));
        assertEquals(Arrays.asList(1, 2, 3, 4, 5), conf().getJSONArray("point").toJavaList(Integer.class));

        ActivityController<TeleConferenceMainActivity> mainScreen = startController(TeleConferenceMainActivity.class, new Intent());
        TeleConferenceMainActivity main = mainScreen.get();
        final ListView list = (ListView) main.findViewById(R.id.lvConference);
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 1));
        list.performItemClick(null, 0, 0);
        Intent open = waitForStarted(TeleConfDetailActivity.class);
        final TeleConfDetailActivity edit = start(TeleConfDetailActivity.class, open);
        assertTrue(waitFor(() -> edit.findViewById(R.id.btnCancelConf) != null && edit.findViewById(R.id.btnCancelConf).isShown()));
        ((TextView) edit.findViewById(R.id.tvConfName)).setText("周例会(新)");
        tap(edit, R.id.btnExit);
        assertTrue("updated", waitFor(edit::isFinishing));
        assertEquals("周例会(新)", conf().getString("name"));
        assertEquals(2, conf().getJSONArray("members").size());

        final TeleConfDetailActivity cancel = start(TeleConfDetailActivity.class, open);
        assertTrue(waitFor(() -> cancel.findViewById(R.id.btnCancelConf) != null && cancel.findViewById(R.id.btnCancelConf).isShown()));
        tap(cancel, R.id.btnCancelConf);
        assertTrue("cancelled", waitFor(() -> conf() == null && cancel.isFinishing()));
        // back on the list, the reload answers [] and the cancelled row goes
        mainScreen.pause().resume();
        assertTrue("cancelled row gone", waitFor(() -> list.getAdapter().getCount() == 0));
    }

    /** Job H: an ended booked conference opens read-only. */
    @Test
    public void anEndedBookedConferenceShowsReadOnly() throws Exception {
        login();
        TeleConferenceManager.getInstance().createConf(Arrays.asList(contact(ME), contact("13900000003")), "项目会", 1,
                new java.util.Date(System.currentTimeMillis() - 60000), null);
        assertTrue(waitFor(() -> conf() != null));
        synchronized (server) {
            conf().put("status", 2);
        }
        TeleConferenceMainActivity main = start(TeleConferenceMainActivity.class, new Intent());
        final ListView list = (ListView) main.findViewById(R.id.lvConference);
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 1));
        list.performItemClick(null, 0, 0);
        final TeleConfDetailActivity ended = start(TeleConfDetailActivity.class, waitForStarted(TeleConfDetailActivity.class));
        assertTrue(waitFor(() -> ended.findViewById(R.id.tvConfName) != null));
        assertEquals("项目会", ((TextView) ended.findViewById(R.id.tvConfName)).getText().toString());
        assertEquals(View.GONE, ended.findViewById(R.id.btnExit).getVisibility());
        assertEquals(2, ((GridView) ended.findViewById(R.id.gvMember)).getAdapter().getCount());
    }

    /** Job I: confirming from the related-company picker returns the new picks too. */
    @Test
    public void confirmingThePickerReturnsAllAndTheNewMembers() throws Exception {
        login();
        ArrayList<Contact> selected = new ArrayList<>(Arrays.asList(contact(ME)));
        Intent open = new Intent().putExtra("key_selected_uid_list", selected).putExtra("title_name", "即时会议")
                .putExtra("is_teleconf", true);
        SelectMemberActivity picker = start(SelectMemberActivity.class, open);
        EventBus.getDefault().post(new ContactUpdateEvent(contact("13800000002"), 0));
        EventBus.getDefault().post(new ContactUpdateEvent(4));
        idle();
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(2, ((ArrayList<?>) result.getSerializableExtra("contact_list")).size());
        assertEquals("13800000002", ((Contact) ((ArrayList<?>) result.getSerializableExtra("new_contact_list")).get(0)).getPhone());
    }

    /** Job J: the call-back call asks the server to ring both phones. */
    @Test
    public void twoPartyCallIsPlaced() throws Exception {
        login();
        TeleConferenceManager.getInstance().twoUserConference("13900000003");
        assertTrue(waitFor(() -> {
            synchronized (server) {
                return server.table("teleconf_calls").size() == 1;
            }
        }));
        assertEquals("13900000003", server.table("teleconf_calls").getJSONObject(0).getString("callee"));
    }

    /** Jobs K and L: the group call screen opens waiting, and closes when the phone goes idle. */
    @Test
    public void groupCallScreenOpensAndClosesWhenThePhoneGoesIdle() throws Exception {
        login();
        // the host's media player knows the ringing sound, as a device's does; the waiting waves repeat
        // forever, so frames are drawn only when asked for
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ShadowChoreographer.setPaused(true);
        com.evrerel.qidian.conference.manager.TeleConferenceManager old = com.evrerel.qidian.conference.manager.TeleConferenceManager.getInstance();
        old.createConference(new CreateConfInfo("{\"conf_id\":\"tc1\",\"phone\":\"95013733712\"}"), ME,
                new ArrayList<>(Arrays.asList(contact(ME), contact("13800000002"))));
        TeleConferenceActivity call = start(TeleConferenceActivity.class, new Intent());
        assertTrue(call.findViewById(R.id.conference_loading_view).isShown());
        GridView grid = (GridView) call.findViewById(R.id.conference_gridview);
        assertEquals(1, grid.getAdapter().getCount() - 1);
        // the "+" cell opens the picker, whose pick comes back as the conference result
        grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(call).getNextStartedActivityForResult();
        old.resetIncomingNumber();
        assertTrue(call.isFinishing());
        SelectContactActivity pick = start(SelectContactActivity.class, opened.intent);
        ListView rows = (ListView) pick.findViewById(R.id.main_list);
        // a frame lets the list's pending layout through
        assertTrue(waitFor(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(17));
            return rows.getAdapter() != null && rows.getAdapter().getCount() > 0;
        }));
        rows.measure(480, 4000);
        rows.layout(0, 0, 480, 4000);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            Object row = rows.getAdapter().getItem(i);
            if (row instanceof ListItem && ((ListItem) row).getData() instanceof Contact
                    && "13900000003".equals(((Contact) ((ListItem) row).getData()).getPhone())) rows.performItemClick(rows.getChildAt(i), i, 0);
        }
        tap(pick, R.id.tvRight);
        assertEquals(SelectContactActivity.RESULT_CODE_TO_CONFERENCE, shadowOf(pick).getResultCode());
        ArrayList<?> picked = (ArrayList<?>) shadowOf(pick).getResultIntent().getSerializableExtra(SelectContactActivity.RESULT_TO_CONFERENCE);
        assertEquals("13900000003", ((Contact) picked.get(0)).getPhone());
    }
}
