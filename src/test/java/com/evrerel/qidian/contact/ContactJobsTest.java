package com.evrerel.qidian.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.db.daohelper.ContactDaoHelper;
import com.evrerel.qidian.contact.activity.ContactDetailActivity;
import com.evrerel.qidian.contact.activity.NetContactFragment;
import com.evrerel.qidian.contact.adapter.base.ListItem;
import com.evrerel.qidian.app.db.bean.Contact;
import com.evrerel.qidian.contact.fragment.CardContactFragment;
import com.evrerel.qidian.contact.fragment.ContactTabFragment;
import com.evrerel.qidian.contact.fragment.LocalContactFragment;
import com.evrerel.qidian.main.LoginTestBase;
import com.evrerel.qidian.main.activity.MainTabActivity;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evrerel.qidian.app.RCSApp;
import com.evrerel.qidian.common.view.DrawerListView;
import com.evrerel.qidian.contact.activity.AddPhoneContactActivity;
import com.evrerel.qidian.contact.activity.LocalContactBackupActivity;
import com.evrerel.qidian.contact.activity.LocalContactDetailActivity;
import org.junit.Before;
import com.evrerel.qidian.main.activity.TeamEditMemberActivity;
import com.evrerel.qidian.main.activity.TeamSingleMemberOperActivity;
import com.evrerel.qidian.app.db.daohelper.RelateContactDaoHelper;
import com.evrerel.qidian.contact.activity.RelateContactActivity;
import com.evrerel.qidian.contact.activity.RelateContactFragment;
import com.evrerel.qidian.main.activity.ChangeRelateCorpActivity;
import com.evrerel.qidian.main.bean.Corporation;
import com.evrerel.qidian.main.manager.AccountManager;
import com.evrerel.qidian.main.manager.LoginManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.WindowManager;
import com.evrerel.qidian.contact.activity.ContactChoiceActivity;
import com.evrerel.qidian.contact.activity.ContactsWithOrganizationListActivity;
import com.evrerel.qidian.contact.activity.SelectContactActivity;
import com.evrerel.qidian.contact.activity.SelectLocalContactActivity;
import com.evrerel.qidian.contact.activity.SelectOrgContactActivity;
import com.evrerel.qidian.contact.callpop.CallerDisplayService;
import com.evrerel.qidian.contact.callpop.CallerStatusReceiver;
import com.evrerel.qidian.app.db.bean.CardContact;
import com.evrerel.qidian.app.db.daohelper.CardContactDaoHelper;
import com.evrerel.qidian.contact.activity.CardContactDetailActivity;
import com.evrerel.qidian.contact.activity.CardContactEditDetailActivity;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The contacts screens after a seed login (13800000001 张伟, team 星河科技 with five members). */
@RunWith(RobolectricTestRunner.class)
public class ContactJobsTest extends LoginTestBase {

    private PhoneBookProvider book;

    /** The phone's own contacts app, and a new process for the contacts manager. */
    @Before
    public void phoneBook() throws Exception {
        book = Robolectric.setupContentProvider(PhoneBookProvider.class, "com.android.contacts");
        newContactsProcess();
    }

    /** A new process: the contacts manager and the directory kept in RCSApp's statics start empty again. */
    static void newContactsProcess() throws Exception {
        // (LoginTestBase.newProcess has already let the shared pool's work end and cleared dbReady/reloadContact)
        // an EventBus hand-over to the main thread that the looper reset of the last test dropped leaves the
        // poster marked busy, and no later event from a worker would reach the screens
        java.lang.reflect.Field m = de.greenrobot.event.EventBus.class.getDeclaredField("mainThreadPoster");
        m.setAccessible(true);
        Object poster = m.get(de.greenrobot.event.EventBus.getDefault());
        java.lang.reflect.Field active = poster.getClass().getDeclaredField("handlerActive");
        active.setAccessible(true);
        active.setBoolean(poster, false);
        java.lang.reflect.Field f = ContactMgr.class.getDeclaredField("INSTANCE");
        f.setAccessible(true);
        f.set(null, null);
        RCSApp.mContactLists = null;
        RCSApp.mOrgLists = null;
        RCSApp.mDatass = null;
        RCSApp.root = null;
        RCSApp.mContactUidOrgIdMap = null;
        RCSApp.mContactOrgList = null;
    }

    private static ListView list(Fragment f) {
        return f == null || f.getView() == null ? null : (ListView) f.getView().findViewById(R.id.contact_index_List);
    }

    /** The position of the list row that holds the named contact (-1 if none), the list laid out. */
    private static int rowOf(ListView list, String name) {
        ListAdapter a = list.getAdapter();
        list.layout(0, 0, 480, 4000);
        for (int i = 0; i < a.getCount(); i++) {
            Object o = a.getItem(i);
            if (o instanceof ListItem && ((ListItem) o).getData() instanceof Contact && name.equals(((Contact) ((ListItem) o).getData()).getName())) {
                return i;
            }
        }
        return -1;
    }

    /** Clicks the list row that holds the named contact. */
    private static boolean clickRow(ListView list, String name) {
        int i = rowOf(list, name);
        return i >= 0 && list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, 0);
    }

    private JSONObject serverUser(String phone) {
        synchronized (server) {
            for (Object o : server.table("users")) {
                if (phone.equals(((JSONObject) o).getString("phone"))) return (JSONObject) o;
            }
            return null;
        }
    }

    private MainTabActivity contactTab() throws Exception {
        assertNotNull("logged in", passwordLogin("13800000001", "abc123"));
        Intent i = new Intent(app, MainTabActivity.class);
        i.putExtra(MainTabActivity.TAB_INDEX, MainTabActivity.TAB_CONTACT);
        return start(MainTabActivity.class, i);
    }

    static <T extends Fragment> T find(List<Fragment> fs, Class<T> cls) {
        for (Fragment f : fs) {
            if (cls.isInstance(f)) return cls.cast(f);
            if (f.isAdded()) {
                T t = find(f.getChildFragmentManager().getFragments(), cls);
                if (t != null) return t;
            }
        }
        return null;
    }

    static List<String> names(ListAdapter a) {
        List<String> out = new ArrayList<>();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            Object o = a.getItem(i);
            if (o instanceof ListItem && ((ListItem) o).getData() instanceof Contact) {
                out.add(((Contact) ((ListItem) o).getData()).getName());
            }
        }
        return out;
    }

    /** The contacts tab opens on the directory; a member's row opens the person's detail. */
    @Test
    public void directoryListsTheTeamAndARowOpensTheDetail() throws Exception {
        MainTabActivity main = contactTab();
        final List<Fragment> fs = main.getSupportFragmentManager().getFragments();
        assertNotNull(find(fs, ContactTabFragment.class));
        ListView tree = main.findViewById(R.id.menu_listview_l);
        // the tab first shows a quick preload; the full build (it publishes RCSApp's lists, then clears dbReady)
        // replaces tree and list, so a department picked before it ends would be lost
        assertTrue(waitFor(() -> RCSApp.mContactLists != null && RCSApp.dbReady.get() == 0
                && tree.getAdapter() != null && tree.getAdapter().getCount() > 1));
        // the root counts and lists the whole team, a department only its own members
        assertEquals("全部,5", ((com.evrerel.qidian.contact.utils.Node) tree.getAdapter().getItem(0)).getName());
        assertEquals(5, names(list(find(fs, NetContactFragment.class)).getAdapter()).size());
        for (int i = 0; i < tree.getAdapter().getCount(); i++) {
            if (((com.evrerel.qidian.contact.utils.Node) tree.getAdapter().getItem(i)).getName().startsWith("研发部")) {
                tree.performItemClick(null, i, i);
            }
        }
        assertTrue(waitFor(() -> names(list(find(fs, NetContactFragment.class)).getAdapter()).contains("李娜")));
        assertEquals("[李娜, 王强]", names(list(find(fs, NetContactFragment.class)).getAdapter()).toString());
        assertTrue(clickRow(list(find(fs, NetContactFragment.class)), "李娜"));
        Intent detail = waitForStarted(ContactDetailActivity.class);
        assertNotNull(detail);
        ContactDetailActivity d = start(ContactDetailActivity.class, detail);
        assertEquals("李娜", ((TextView) d.findViewById(R.id.contact_name)).getText().toString());
        assertEquals("13800000002", ((TextView) d.findViewById(R.id.contact_phone1)).getText().toString());

        tap(main, R.id.personal_tab_layout);
        assertNotNull(find(fs, LocalContactFragment.class));
        tap(main, R.id.relate_menu_layout);
        assertNotNull(waitForStarted(LocalContactBackupActivity.class));
        tap(main, R.id.card_tab_layout);
        assertNotNull(find(fs, CardContactFragment.class));
    }

    /** Leaving the contacts tab while its directory still loads: the load's later steps find no screen and end quietly. */
    @Test
    public void leavingTheDirectoryWhileItLoads() throws Exception {
        assertNotNull("logged in", passwordLogin("13800000001", "abc123"));
        Intent i = new Intent(app, MainTabActivity.class);
        i.putExtra(MainTabActivity.TAB_INDEX, MainTabActivity.TAB_CONTACT);
        assertTrue(waitFor(() -> ContactDaoHelper.getInstance().getContactByUid("10002") != null && RCSApp.dbReady.get() == 0));
        // the shared pool is kept busy until the tab is gone, so the preload ends after it
        java.util.concurrent.CountDownLatch busy = new java.util.concurrent.CountDownLatch(1);
        for (int n = 0; n < Runtime.getRuntime().availableProcessors(); n++) {
            com.evrerel.qidian.contact.response.ThreadPool.runThread(() -> {
                try {
                    busy.await();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            });
        }
        startController(MainTabActivity.class, i).pause().stop().destroy();
        busy.countDown();
        assertTrue(waitFor(() -> RCSApp.mContactLists != null && RCSApp.dbReady.get() == 0));
    }

    /** Pull-to-refresh on the directory brings a member added on the server and drops one removed there. */
    @Test
    public void pullToRefreshBringsANewMemberAndDropsARemovedOne() throws Exception {
        MainTabActivity main = contactTab();
        final List<Fragment> fs = main.getSupportFragmentManager().getFragments();
        // the tab's full build has ended (a sync that lands while it holds dbReady is dropped)
        assertTrue(waitFor(() -> list(find(fs, NetContactFragment.class)) != null && RCSApp.mContactLists != null
                && RCSApp.dbReady.get() == 0 && ContactDaoHelper.getInstance().getContactByUid("10002") != null));
        JSONObject u = JSON.parseObject("{\"user_id\":\"19999\",\"name\":\"新人\",\"phone\":\"13800009999\","
                + "\"user_dept_info\":[{\"corp_id\":\"1001\",\"belong_dept_id\":\"100100\"}],\"updated\":" + System.currentTimeMillis() + "}");
        JSONObject gone = serverUser("13700000005");
        synchronized (server) {
            server.table("users").add(u);
            gone.getJSONArray("user_dept_info").clear();
            gone.put("left_corp", "1001");
            gone.put("updated", System.currentTimeMillis());
        }
        java.lang.reflect.Field f = DrawerListView.class.getDeclaredField("refreshListener");
        f.setAccessible(true);
        ((DrawerListView.OnRefreshListener) f.get(list(find(fs, NetContactFragment.class)))).onRefresh();
        assertTrue(waitFor(() -> ContactDaoHelper.getInstance().getContactByUid("19999") != null
                && names(list(find(fs, NetContactFragment.class)).getAdapter()).contains("新人")
                && ContactDaoHelper.getInstance().getContactByUid("10005") == null
                && !names(list(find(fs, NetContactFragment.class)).getAdapter()).contains("陈静")));
    }

    /** The personal tab lists the phone's contacts; a row opens its detail with every number. */
    @Test
    public void personalTabListsThePhoneBookAndOpensADetail() throws Exception {
        book.add("赵六", "zhao@example.com", "13511112222", "13511113333");
        MainTabActivity main = contactTab();
        tap(main, R.id.personal_tab_layout);
        final List<Fragment> fs = main.getSupportFragmentManager().getFragments();
        assertTrue(waitFor(() -> list(find(fs, LocalContactFragment.class)) != null
                && names(list(find(fs, LocalContactFragment.class)).getAdapter()).contains("赵六")));
        assertTrue(clickRow(list(find(fs, LocalContactFragment.class)), "赵六"));
        LocalContactDetailActivity d = start(LocalContactDetailActivity.class, waitForStarted(LocalContactDetailActivity.class));
        assertEquals("赵六", ((TextView) d.findViewById(R.id.contact_name)).getText().toString());
        assertEquals(2, ((android.view.ViewGroup) d.findViewById(R.id.contact_phone_list)).getChildCount());
        assertEquals("zhao@example.com", ((TextView) d.findViewById(R.id.contact_mail)).getText().toString());
    }

    private static View row(Activity a, int item, int id) {
        RecyclerView rv = a.findViewById(R.id.rv_backps);
        rv.measure(480, 4000);
        rv.layout(0, 0, 480, 4000);
        return rv.getChildAt(item).findViewById(id);
    }

    /** The phone book is backed up, restored from the backup after it was lost, and the backup deleted. */
    @Test
    public void backupRestoreAndDelete() throws Exception {
        book.add("赵六", null, "13511112222");
        assertNotNull(passwordLogin("13800000001", "abc123"));
        LocalContactBackupActivity b = start(LocalContactBackupActivity.class, new Intent(app, LocalContactBackupActivity.class));
        assertTrue(waitFor(() -> "暂无备份记录".equals(ShadowToast.getTextOfLatestToast())));
        shadowOf(b).clickMenuItem(R.id.action_upload);
        button(ShadowDialog.getLatestDialog(), "确定").performClick();
        RecyclerView rv = b.findViewById(R.id.rv_backps);
        assertTrue(waitFor(() -> rv.getAdapter().getItemCount() == 1));
        assertEquals(1, server.table("contact_backups").getJSONObject(0).getIntValue("total"));

        book.data.clear();
        row(b, 0, R.id.iv_download).performClick();
        button(ShadowDialog.getLatestDialog(), "确定").performClick();
        assertTrue(waitFor(() -> "还原成功".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("13511112222", ContactMgr.getInstance().getLocalContactList().get(0).getPhone());

        row(b, 0, R.id.iv_delete).performClick();
        button(ShadowDialog.getLatestDialog(), "确定").performClick();
        assertTrue(waitFor(() -> server.table("contact_backups").isEmpty() && rv.getAdapter().getItemCount() == 0));
    }

    /** A phone contact is invited into the team and becomes a directory member. */
    @Test
    public void aPhoneContactIsInvitedIntoTheTeam() throws Exception {
        book.add("孙七", null, "13622223333");
        assertNotNull(passwordLogin("13800000001", "abc123"));
        AddPhoneContactActivity a = start(AddPhoneContactActivity.class, new Intent(app, AddPhoneContactActivity.class));
        ListView lv = a.findViewById(R.id.lv_contacts);
        assertTrue(waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0));
        lv.measure(480, 4000);
        lv.layout(0, 0, 480, 4000);
        Button invite = null;
        for (View v : all(lv)) {
            if (v.getId() == R.id.btn_invite && v.getTag() instanceof Contact && "孙七".equals(((Contact) v.getTag()).getName())) invite = (Button) v;
        }
        assertNotNull(invite);
        invite.performClick();
        assertTrue(waitFor(() -> serverUser("13622223333") != null && ContactDaoHelper.getInstance().getAllPhone().contains("13622223333")));
        // the search item tapped again while its bar is shown leaves the one bar
        shadowOf(a).clickMenuItem(R.id.action_search);
        shadowOf(a).clickMenuItem(R.id.action_search);
        assertTrue(shown(a, R.id.search_et));
    }

    /** The card tab fetches the card holder; a card opens, is edited, and the detail shows the change; a
     *  long press on its row deletes it. */
    @Test
    public void cardListDetailEditAndDelete() throws Exception {
        JSONObject card = JSON.parseObject("{\"user_id\":\"10001\",\"name\":\"周总\",\"phone\":\"13912345678\",\"corpName\":\"远山贸易\"}");
        server.table("cards").add(card);
        MainTabActivity main = contactTab();
        tap(main, R.id.card_tab_layout);
        final List<Fragment> fs = main.getSupportFragmentManager().getFragments();
        assertTrue(waitFor(() -> list(find(fs, CardContactFragment.class)) != null
                && names(list(find(fs, CardContactFragment.class)).getAdapter()).contains("周总")));
        assertTrue(clickRow(list(find(fs, CardContactFragment.class)), "周总"));
        org.robolectric.android.controller.ActivityController<CardContactDetailActivity> dc =
                startController(CardContactDetailActivity.class, waitForStarted(CardContactDetailActivity.class));
        tap(dc.get(), R.id.tvRight);
        Intent editIntent = shadowOf(dc.get()).getNextStartedActivityForResult().intent;
        CardContactEditDetailActivity edit = start(CardContactEditDetailActivity.class, editIntent);
        type(edit, R.id.contact_name, "");
        tap(edit, R.id.contact_save);
        assertEquals("姓名和号码不能为空", ShadowToast.getTextOfLatestToast());
        type(edit, R.id.contact_name, "周总");
        type(edit, R.id.contact_phone, "13987654321");
        tap(edit, R.id.contact_save);
        assertTrue(waitFor(() -> edit.isFinishing()));
        assertEquals("13987654321", card.getString("phone"));
        shadowOf(dc.get()).receiveResult(editIntent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        assertEquals("13987654321", ((TextView) dc.get().findViewById(R.id.contact_phone)).getText().toString());

        ListView cards = list(find(fs, CardContactFragment.class));
        cards.getOnItemLongClickListener().onItemLongClick(cards, null, rowOf(cards, "周总"), 0);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list)).performItemClick(null, 0, 0);
        assertTrue(waitFor(() -> server.table("cards").isEmpty() && !names(cards.getAdapter()).contains("周总")));
    }

    /** The card tab's camera button takes a photo; nothing is recognised, so the user fills the card in and confirms it. */
    @Test
    public void aScannedCardIsFilledInAndConfirmed() throws Exception {
        MainTabActivity main = contactTab();
        tap(main, R.id.card_tab_layout);
        tap(main, R.id.relate_menu_layout);
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        java.io.File photo = new java.io.File(((android.net.Uri) camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getPath());
        java.nio.file.Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, (byte) 0xFF, (byte) 0xD9});
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        CardContactEditDetailActivity edit = start(CardContactEditDetailActivity.class, waitForStarted(CardContactEditDetailActivity.class));
        assertTrue(waitFor(() -> "请填写明片信息".equals(ShadowToast.getTextOfLatestToast())));
        type(edit, R.id.contact_name, "王经理");
        type(edit, R.id.contact_phone, "13900001111");
        tap(edit, R.id.contact_save);
        assertTrue(waitFor(() -> edit.isFinishing()));
        List<CardContact> stored = CardContactDaoHelper.getInstance().getAllData();
        assertEquals("王经理", stored.get(0).getName());
        assertTrue(stored.get(0).getImg_big().contains("bizCard/images/"));
        assertEquals("王经理", server.table("cards").getJSONObject(0).getString("name"));
    }

    /** The task flow's picker (104) finds a member by initials and returns the uids of the picked members. */
    @Test
    public void pickerByUidReturnsThePickedMember() throws Exception {
        assertNotNull(passwordLogin("13800000001", "abc123"));
        Intent i = new Intent(app, SelectContactActivity.class);
        i.putExtra(SelectContactActivity.INTENT_REQUEST_FROM_KEY, SelectContactActivity.REQ_FROM_TASKFLOW);
        SelectContactActivity pick = start(SelectContactActivity.class, i);
        ListView main = pick.findViewById(R.id.main_list);
        assertTrue(waitFor(() -> names(main.getAdapter()).contains("李娜")));
        type(pick, R.id.contact_list_select_search_input, "ly");
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300)); // the search waits for typing to pause
        ListView found = pick.findViewById(R.id.search_tree_list);
        assertTrue(waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1
                && "刘洋".equals(((Contact) found.getAdapter().getItem(0)).getName())));
        type(pick, R.id.contact_list_select_search_input, "");
        assertTrue(clickRow(main, "李娜"));
        tap(pick, R.id.tvRight);
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        assertEquals("[10002]", shadowOf(pick).getResultIntent().getStringArrayListExtra("key_selected_uid_list").toString());
    }

    /** The group-SMS picker (org, long numbers) selects all members of the shown department and returns their phones. */
    @Test
    public void smsPickerReturnsThePhonesOfTheSelectedMembers() throws Exception {
        assertNotNull(passwordLogin("13800000001", "abc123"));
        Intent i = new Intent(app, SelectLocalContactActivity.class);
        i.putExtra(SelectLocalContactActivity.REQUEST_FROM_KEY, SelectLocalContactActivity.CONTACT_TYPE_ORG_LONG);
        SelectLocalContactActivity pick = start(SelectLocalContactActivity.class, i);
        final List<Fragment> fs = pick.getSupportFragmentManager().getFragments();
        assertTrue(waitFor(() -> names(list(find(fs, NetContactFragment.class)) == null ? null : list(find(fs, NetContactFragment.class)).getAdapter()).contains("张伟")));
        tap(pick, R.id.btn_select_all);
        tap(pick, R.id.btn_confirm);
        assertTrue(shadowOf(pick).getResultIntent().getStringArrayListExtra("phone").contains("13800000001"));
    }

    /** The org picker for a group sign-in (120) returns the selected contacts. */
    @Test
    public void orgPickerReturnsTheSelectedContacts() throws Exception {
        assertNotNull(passwordLogin("13800000001", "abc123"));
        Intent i = new Intent(app, SelectOrgContactActivity.class);
        i.putExtra(SelectOrgContactActivity.REQUEST_FROM_KEY, SelectOrgContactActivity.REQ_FROM_SIGN_IN);
        SelectOrgContactActivity pick = start(SelectOrgContactActivity.class, i);
        tap(pick, R.id.btn_confirm);
        assertEquals(pick.getString(R.string.toast_no_contact_is_selected), ShadowToast.getTextOfLatestToast());
        final List<Fragment> fs = pick.getSupportFragmentManager().getFragments();
        assertTrue(waitFor(() -> names(list(find(fs, NetContactFragment.class)) == null ? null : list(find(fs, NetContactFragment.class)).getAdapter()).contains("张伟")));
        tap(pick, R.id.btn_select_all);
        tap(pick, R.id.btn_confirm);
        List<Contact> picked = (List<Contact>) shadowOf(pick).getResultIntent().getSerializableExtra("contact_list");
        assertEquals("张伟", picked.get(0).getName());
    }

    /** A ringing call from a member shows the caller card with the member's name. */
    @Test
    public void aRingingMemberShowsTheCallerCard() throws Exception {
        assertNotNull(passwordLogin("13800000001", "abc123"));
        shadowOf((TelephonyManager) app.getSystemService(android.content.Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra("incoming_number", "13800000002"));
        idle();
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
        } while (started != null && !CallerDisplayService.class.getName().equals(started.getComponent().getClassName()));
        assertNotNull(started);
        CallerDisplayService card = Robolectric.buildService(CallerDisplayService.class, started).create().startCommand(0, 1).get();
        java.lang.reflect.Field f = CallerDisplayService.class.getDeclaredField("mCallerDisplayView");
        f.setAccessible(true);
        View shown = (View) f.get(card);
        assertTrue(shown.isAttachedToWindow());
        assertEquals("李娜", ((TextView) shown.findViewById(R.id.tv_name)).getText().toString());
    }

    /** The org chart walks from the team into a department (breadcrumb added) and opens a member. */
    @Test
    public void orgChartWalksIntoADepartment() throws Exception {
        assertNotNull(passwordLogin("13800000001", "abc123"));
        ContactsWithOrganizationListActivity chart = start(ContactsWithOrganizationListActivity.class, new Intent(app, ContactsWithOrganizationListActivity.class));
        RecyclerView rv = chart.findViewById(R.id.org_or_contact_rv);
        clickText(rv, "研发部");
        assertEquals(2, ((android.view.ViewGroup) chart.findViewById(R.id.contact_org_breadcrumbs_ll)).getChildCount());
        clickText(rv, "李娜");
        Intent detail = waitForStarted(ContactDetailActivity.class);
        assertNotNull(detail);
    }

    private void clickText(RecyclerView rv, String text) {
        idle();
        rv.measure(480, 4000);
        rv.layout(0, 0, 480, 4000);
        for (View v : all(rv)) {
            if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
                View p = v;
                while (!p.hasOnClickListeners() && p.getParent() instanceof View) p = (View) p.getParent();
                p.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** The single-contact chooser returns the tapped contact. */
    @Test
    public void theChooserReturnsTheTappedContact() throws Exception {
        assertNotNull(passwordLogin("13800000001", "abc123"));
        ArrayList<Contact> members = new ArrayList<>(ContactDaoHelper.getInstance().getContactByCorpId("1001"));
        Intent i = new Intent(app, ContactChoiceActivity.class);
        i.putExtra("title", "选择要@的人");
        i.putExtra("contacts", members);
        ContactChoiceActivity choose = start(ContactChoiceActivity.class, i);
        clickText(choose.findViewById(R.id.rv_contact_choice), "王强");
        assertEquals("王强", ((Contact) shadowOf(choose).getResultIntent().getSerializableExtra(ContactChoiceActivity.RESULT_CONTACT)).getName());
    }

    /** The org tab's button lists the related corps; one is downloaded and its directory browsed. */
    @Test
    public void aRelatedCorpIsDownloadedAndBrowsed() throws Exception {
        synchronized (server) {
            server.table("corps").add(JSON.parseObject("{\"corp_id\":2002,\"corp_name\":\"远山贸易\",\"root_dept_id\":200200,\"status\":\"FREE\"}"));
            server.table("depts").add(JSON.parseObject("{\"corp_id\":\"2002\",\"dept_id\":\"200200\",\"dept_name\":\"远山贸易\",\"belong_dept_id\":\"0\"}"));
            server.table("users").add(JSON.parseObject("{\"user_id\":\"20001\",\"name\":\"赵总\",\"phone\":\"13300002001\","
                    + "\"user_dept_info\":[{\"corp_id\":\"2002\",\"belong_dept_id\":\"200200\"}]}"));
            server.table("corp_relations").add(JSON.parseObject("{\"corp_id\":\"1001\",\"relate_corp_id\":\"2002\"}"));
        }
        MainTabActivity main = contactTab();
        tap(main, R.id.relate_menu_layout);
        assertNotNull(waitForStarted(ChangeRelateCorpActivity.class));
        Corporation corp = AccountManager.getInstance().getAccount().getRelateCorpList().get(0);
        assertEquals("远山贸易", corp.getCorp_name());
        LoginManager.getInstance().getContactsForCorpRelated(corp.getCorp_id(), true);
        assertTrue(waitFor(() -> RelateContactDaoHelper.getInstance().getContactByCorpId("2002").size() == 1));
        Intent i = new Intent(app, RelateContactActivity.class);
        i.putExtra("corp_info", corp);
        RelateContactActivity relate = start(RelateContactActivity.class, i);
        final List<Fragment> fs = relate.getSupportFragmentManager().getFragments();
        assertTrue(waitFor(() -> list(find(fs, RelateContactFragment.class)) != null
                && names(list(find(fs, RelateContactFragment.class)).getAdapter()).contains("赵总")));
    }

    /** The team's member list (edit mode) opens the tapped member for editing. */
    @Test
    public void teamMemberListOpensAMember() throws Exception {
        assertNotNull(passwordLogin("13800000001", "abc123"));
        TeamEditMemberActivity team = start(TeamEditMemberActivity.class, new Intent(app, TeamEditMemberActivity.class));
        ListView lv = team.findViewById(R.id.contact_index_List);
        assertTrue(waitFor(() -> names(lv.getAdapter()).contains("刘洋")));
        assertTrue(clickRow(lv, "刘洋"));
        Intent edit = waitForStarted(TeamSingleMemberOperActivity.class);
        assertEquals("刘洋", ((Contact) edit.getSerializableExtra("contact")).getName());
    }
}
