/*
 * Robolectric tests drive the app's start screens against a stub server and the app's own
 * preferences, using helpers from LoginTestBase. Each test launches the login screen, acts on its
 * views, and checks which activity the app asks to start next and what it stores. waitForStarted
 * only captures the Intent of a started activity, so a test that needs that screen passes the
 * Intent to start or startController to bring it up before touching its views. The tests share the
 * server's tables and the preferences store, and several assertions read values the app wrote
 * there.
 */
package com.evrerel.qidian.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.evrerel.qidian.R;
import com.evrerel.qidian.app.RCSApp;
import com.evrerel.qidian.main.activity.GuideActivity;
import com.evrerel.qidian.main.activity.LoginActivity;
import com.evrerel.qidian.main.activity.LoginConfigActivity;
import com.evrerel.qidian.main.activity.MainTabActivity;
import com.evrerel.qidian.main.receiver.NotifClickReceiver;
import com.evrerel.qidian.message.activity.MessageActivity;
import com.evrerel.qidian.workmoments.RCSSharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The other ways in and out of the start: guide, code login, server address, update check, the tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest extends LoginTestBase {

    @Test
    public void firstRunShowsTheGuideWhoseLastPageOpensTheLogin() throws Exception {
        // The first-run flag is set before launch, so the login screen is expected to forward to
        // the guide; the same key is expected to read false at the end.
        RCSSharedPreferences.putBoolean(LoginActivity.IS_FIRST, true);
        launch();
        Intent guide = waitForStarted(GuideActivity.class);
        assertNotNull(guide);
        GuideActivity g = start(GuideActivity.class, guide);
        ViewPager pager = (ViewPager) g.findViewById(R.id.vp_guide);
        // Jumps to the last page without animation; idle() then runs the pending work so that
        // page's views are laid out and can report isShown.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        idle();
        View button = null;
        // The loop keeps the last matching view that is shown; if none is shown, button stays null
        // and the click below fails with a NullPointerException.
        for (View v : all(pager)) {
            if (v.getId() == R.id.btnStartLogin && v.isShown()) button = v;
        }
        button.performClick();
        Intent login = waitForStarted(LoginActivity.class);
        assertTrue(login.getBooleanExtra("from_guide", false));
        // The default is true, so this passes only if the key was actually written as false.
        assertFalse(RCSSharedPreferences.getBoolean(LoginActivity.IS_FIRST, true));
    }

    @Test
    public void verifyCodeLoginWithTheCodeTheServerSent() throws Exception {
        final LoginActivity login = launch();
        type(login, R.id.et_login_name, "13800000001");
        tap(login, R.id.tv_login_verify_code);
        // The verify-code input may not appear at once, so waitFor polls until it is shown.
        assertTrue(waitFor(() -> shown(login, R.id.et_login_verify_code_name)));
        // Types the code from the first row of the stub server's verify_codes table, which is
        // whatever the server issued after the tap above.
        type(login, R.id.et_login_verify_code_name, server.table("verify_codes").getJSONObject(0).getString("code"));
        tap(login, R.id.btn_login_verify_code_confirm);
        assertNotNull(waitForStarted(MainTabActivity.class));
    }

    @Test
    public void fiveTapsOnTheTitleOpenTheServerAddressScreenWhichStoresTheAddress() throws Exception {
        LoginActivity login = launch();
        // Five taps are the count this test relies on to open the server address screen.
        for (int i = 0; i < 5; i++) {
            tap(login, R.id.tv_login_config);
        }
        Intent config = waitForStarted(LoginConfigActivity.class);
        assertNotNull(config);
        LoginConfigActivity c = start(LoginConfigActivity.class, config);
        // An empty address saved through the menu item is expected to leave the default server
        // address in the preferences.
        type(c, R.id.server_url_et, "");
        shadowOf(c).clickMenuItem(R.id.action_edit);
        assertEquals("https://api.corpapp.example/", RCSApp.getInstance().getPreferences().getString("HttpEqClient_url", null));
        // The spaces around the address are typed on purpose; the stored value must come back
        // without them.
        type(c, R.id.server_url_et, " http://127.0.0.1:9/ ");
        shadowOf(c).clickMenuItem(R.id.action_edit);
        assertEquals("http://127.0.0.1:9/", RCSApp.getInstance().getPreferences().getString("HttpEqClient_url", null));
    }

    @Test
    public void aNewerVersionAsksToUpdateAndCancellingGoesOnToTheTabs() throws Exception {
        // The versions row has is_force false, the case under test: the dialog must offer cancel
        // and the login must still reach the tabs.
        JSONObject v = new JSONObject();
        v.put("version", "1.4.0");
        v.put("code", 250000);
        v.put("is_force", false);
        v.put("description", "修复若干问题;提升速度");
        v.put("file_url", server.url() + "files/yiqi140.apk");
        server.table("versions").add(v);
        LoginActivity login = launch();
        type(login, R.id.et_login_name, "13800000001");
        type(login, R.id.et_login_psw, "abc123");
        tap(login, R.id.btn_login_login);
        // The cancel label is read from the app's string resource, so the dialog is found under
        // whatever language the resources use.
        final String cancel = login.getString(R.string.cancel);
        assertTrue(waitFor(() -> button(ShadowDialog.getLatestDialog(), cancel) != null));
        button(ShadowDialog.getLatestDialog(), cancel).performClick();
        assertNotNull(waitForStarted(MainTabActivity.class));
        // After the cancel the app is expected to remember that an update was offered.
        assertTrue(RCSApp.getInstance().getUpdateHint());
    }

    @Test
    public void theTabsSwitchAndASecondScreenReturnsToItsTab() throws Exception {
        Intent main = passwordLogin("13800000001", "abc123");
        // A controller, not a bare activity, is kept so newIntent can later deliver a second
        // Intent to this same instance.
        ActivityController<MainTabActivity> tabs = startController(MainTabActivity.class, main);
        tap(tabs.get(), R.id.tab_discover);
        assertEquals(MainTabActivity.TAB_DISCOVER, tabs.get().getCurrentIndex());
        MainTabActivity.startFromSecondActivity(tabs.get(), MainTabActivity.TAB_TASK);
        // startFromSecondActivity only requests a start; handing the captured Intent to the
        // running instance through newIntent is what must switch its tab.
        tabs.newIntent(waitForStarted(MainTabActivity.class));
        assertEquals(MainTabActivity.TAB_TASK, tabs.get().getCurrentIndex());
    }

    @Test
    public void aNotificationTapOpensTheLoginFirstAndTheChatOnceLoggedIn() throws Exception {
        Intent tap = new Intent(NotifClickReceiver.RECEIVER_NOTIF_OF_TASK);
        tap.putExtra("notification_type", 2);
        tap.putExtra("conv_id", 7L);
        // receive is called directly, with a null third argument; the first call happens while
        // logged out and is expected to open the login.
        new NotifClickReceiver().receive(app, tap, null);
        assertNotNull(waitForStarted(LoginActivity.class));
        assertNotNull(passwordLogin("13800000001", "abc123"));
        // The same tap after login must open the tabs with conv_id 7 carried over, and starting
        // the tabs with it is expected to open the chat.
        new NotifClickReceiver().receive(app, tap, null);
        Intent main = waitForStarted(MainTabActivity.class);
        assertEquals(7L, main.getLongExtra("conv_id", 0));
        start(MainTabActivity.class, main);
        Intent chat = waitForStarted(MessageActivity.class);
        assertNotNull(chat);
    }
}
