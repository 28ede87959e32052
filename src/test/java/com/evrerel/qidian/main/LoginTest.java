/*
 * Drives the login screens against the local test server that LoginTestBase starts. The tests
 * cover password login with right and wrong credentials, the empty-number check, a full
 * registration, sign-in after a restart and the refresh of an expired access token. Each test
 * types into views and taps them by id, then polls with waitFor, which idles the main looper for
 * up to 20 seconds so server replies and their UI updates run. Results are checked on screen and
 * in the server's tables and request log.
 */
package com.evrerel.qidian.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.evrerel.qidian.R;
import com.evrerel.qidian.app.db.daohelper.ContactDaoHelper;
import com.evrerel.qidian.app.event.main.AccountPermissionEvent;
import com.evrerel.qidian.contact.PhoneBookProvider;
import com.evrerel.qidian.main.activity.LoginActivity;
import com.evrerel.qidian.main.activity.MainTabActivity;
import com.evrerel.qidian.main.manager.AccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends LoginTestBase {

    @Test
    public void seedUserLogsInWithPasswordAndLandsOnTheTabsWithTheDirectory() throws Exception {
        // passwordLogin returns the intent the app used for MainTabActivity, or null if it never
        // started; the test then builds that activity from the intent itself.
        Intent main = passwordLogin("13800000001", "abc123");
        assertNotNull("MainTabActivity started", main);
        MainTabActivity tabs = start(MainTabActivity.class, main);
        assertEquals(0, tabs.getCurrentIndex());
        // The login also fills the local directory; the test expects the seed directory's five
        // contacts.
        assertEquals(5, ContactDaoHelper.getInstance().getTotalCount());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        LoginActivity login = launch();
        type(login, R.id.et_login_name, "13800000001");
        type(login, R.id.et_login_psw, "wrong1");
        tap(login, R.id.btn_login_login);
        // The toast only appears after the server's reply is handled on the main looper, so its
        // presence is polled before its text is compared.
        assertTrue(waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
        // The login form is still shown, so no screen change followed the failed login.
        assertTrue(shown(login, R.id.et_login_name));
    }

    @Test
    public void emptyPhoneAsksForANumberAndTheLoginButtonStaysOff() throws Exception {
        LoginActivity login = launch();
        type(login, R.id.et_login_psw, "abc123");
        // With the phone field empty the login button stays disabled even though a password was
        // typed.
        assertFalse(login.findViewById(R.id.btn_login_login).isEnabled());
        tap(login, R.id.tv_login_verify_code);
        assertEquals(login.getString(R.string.phoneTip), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newUserRegistersWithTheServersCodeAppliesToAContactsTeamAndCreatesOne() throws Exception {
        // Registers a phone book under the contacts authority with one contact whose number
        // belongs to a seed server user, so the join step has a team to offer.
        Robolectric.setupContentProvider(PhoneBookProvider.class, "com.android.contacts").add("李娜", null, "13800000002");
        final LoginActivity login = launch();
        tap(login, R.id.tv_login_register);
        type(login, R.id.et_login_register_name_name, "赵敏");
        tap(login, R.id.btn_login_register_name_next);
        type(login, R.id.et_login_register_tel_tel, "13812345678");
        tap(login, R.id.btn_login_register_tel_next);
        // The code is generated by the server and read back from its verify_codes table, so both
        // the row and the code field must exist before typing.
        assertTrue(waitFor(() -> server.table("verify_codes").size() > 0 && shown(login, R.id.et_login_verify_code_name)));
        type(login, R.id.et_login_verify_code_name, server.table("verify_codes").getJSONObject(0).getString("code"));
        tap(login, R.id.btn_login_verify_code_confirm);
        assertTrue("password step", waitFor(() -> shown(login, R.id.et_login_register_psw_psw)));
        type(login, R.id.et_login_register_psw_psw, "pass1234");
        tap(login, R.id.btn_login_register_psw_next);
        assertTrue("join step", waitFor(() -> shown(login, R.id.btn_login_register_corp_list_1)));
        tap(login, R.id.btn_login_register_corp_list_1);
        // Tapping the first listed team must file exactly one join application before the flow
        // goes on to team creation.
        assertTrue(waitFor(() -> server.table("join_applications").size() == 1));
        type(login, R.id.et_login_register_team_name, "新星团队");
        tap(login, R.id.btn_login_register_team_create);
        assertNotNull("MainTabActivity started", waitForStarted(MainTabActivity.class));

        JSONObject me = null;
        for (Object o : server.table("users")) {
            if ("13812345678".equals(((JSONObject) o).getString("phone"))) me = (JSONObject) o;
        }
        assertEquals("pass1234", me.getString("password"));
        JSONObject membership = me.getJSONArray("user_dept_info").getJSONObject(0);
        // Only the 0x20 bit of the first membership's state is tested, so other bits the server
        // sets don't affect the result.
        assertEquals(0x20, membership.getIntValue("user_state") & 0x20);
    }

    @Test
    public void aRestartLogsInAgainFromTheStoredAccount() throws Exception {
        assertNotNull(passwordLogin("13800000002", "abc123"));
        closeActivities();
        // newProcess empties the in-memory account singleton, so the next launch can only use what
        // the app stored; before marks where this run's requests start in the log.
        newProcess();
        int before = server.log.size();

        LoginActivity login = launch();
        assertFalse("no login form", shown(login, R.id.et_login_name));
        assertNotNull("MainTabActivity started", waitForStarted(MainTabActivity.class));
        // Among the new requests there is no password token request but there is a team login, so
        // the app signed in from its stored account.
        assertFalse(server.log.subList(before, server.log.size()).contains("POST /login_sc/oauth/token"));
        assertTrue(server.log.subList(before, server.log.size()).contains("POST /neas_sc/v1/user/login_corp"));
    }

    @Test
    public void anExpiredAccessTokenIsRefreshedAndTheRequestRepeated() throws Exception {
        assertNotNull(passwordLogin("13800000001", "abc123"));
        String old = AccountManager.getInstance().getAccount().getAccess_token();
        // Removing the token from the server's accepted set makes the next authenticated request
        // fail with it.
        server.tokens.remove(old);
        // Registered on the shared default bus and unregistered in finally, so it gets no events
        // in later tests.
        final PermissionListener listener = new PermissionListener();
        EventBus.getDefault().register(listener);
        try {
            AccountManager.getInstance().getPermission();
            assertTrue(waitFor(() -> listener.got != null));
        } finally {
            EventBus.getDefault().unregister(listener);
        }
        assertTrue(listener.got.isSucceed());
        // A different access token afterwards shows that a refresh took place and the repeated
        // request succeeded.
        assertFalse(old.equals(AccountManager.getInstance().getAccount().getAccess_token()));
    }

    /**
     * Holds the last AccountPermissionEvent delivered on the main thread; got stays null until one
     * arrives, which waitFor polls for.
     */
    public static class PermissionListener {
        volatile AccountPermissionEvent got;

        public void onEventMainThread(AccountPermissionEvent e) {
            got = e;
        }
    }
}
