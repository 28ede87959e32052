/*
 * Exercises the "More" jobs after a password login of the seed admin: password change, feedback,
 * member removal, licence purchase, renaming the account and the team, and logout. Each test
 * drives the relevant activity through LoginTestBase's type, tap and waitFor helpers. It then
 * checks the outcome in the app (toasts, views, account singleton, local directory) and in the
 * server's JSON tables, which user() searches by user id. Two tests listen on the default EventBus
 * for AccountUpdateEvent and unregister in finally so the listener can't outlive them.
 */
package com.evrerel.qidian.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evrerel.qidian.R;
import com.evrerel.qidian.app.db.daohelper.ContactDaoHelper;
import com.evrerel.qidian.app.event.main.AccountUpdateEvent;
import com.evrerel.qidian.auth.activity.AuthoParforActivity;
import com.evrerel.qidian.main.activity.AccountPswActivity;
import com.evrerel.qidian.main.activity.FeedbackActivity;
import com.evrerel.qidian.main.activity.LoginActivity;
import com.evrerel.qidian.main.activity.MainTabActivity;
import com.evrerel.qidian.main.activity.TeamSingleMemberOperActivity;
import com.evrerel.qidian.main.activity.UpdateCorpNameActivity;
import com.evrerel.qidian.main.manager.AccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import de.greenrobot.event.EventBus;

/** The "More" screens after a seed login (13800000001 is the team's admin). */
@RunWith(RobolectricTestRunner.class)
public class MoreJobsTest extends LoginTestBase {

    /**
     * Linear scan of the server's users table; returns the row whose user_id equals id, or null if
     * none does.
     */
    private JSONObject user(String id) {
        for (Object o : server.table("users")) {
            if (id.equals(((JSONObject) o).getString("user_id"))) return (JSONObject) o;
        }
        return null;
    }

    @Test
    public void aTooShortPasswordShowsItsTipAndAValidOneIsStored() throws Exception {
        assertNotNull(passwordLogin("13800000001", "abc123"));
        AccountPswActivity psw = start(AccountPswActivity.class, new Intent(app, AccountPswActivity.class));
        type(psw, R.id.et_account_change_psw, "12");
        // tvRight is the title bar action; a two-character password is refused on the spot with
        // the error tip shown.
        tap(psw, R.id.tvRight);
        assertTrue(shown(psw, R.id.tv_account_psw_error_tip));
        type(psw, R.id.et_account_change_psw, "newpass1");
        tap(psw, R.id.tvRight);
        // Advances the main looper's clock by three seconds so tasks the screen posted with a
        // delay run before the server is polled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(waitFor(() -> "newpass1".equals(user("10001").getString("password"))));
    }

    @Test
    public void anEmptyFeedbackIsRefusedAndAWrittenOneReachesTheServer() throws Exception {
        assertNotNull(passwordLogin("13800000001", "abc123"));
        FeedbackActivity f = start(FeedbackActivity.class, new Intent(app, FeedbackActivity.class));
        // Submitting with an empty text only shows the noFeedback toast; nothing reaches the
        // server.
        tap(f, R.id.btnSubmit);
        assertEquals(f.getString(R.string.noFeedback), ShadowToast.getTextOfLatestToast());
        type(f, R.id.etFeedback, "很好用");
        tap(f, R.id.btnSubmit);
        // Both must hold: exactly one feedback row on the server and the screen finishing itself
        // after the reply.
        assertTrue(waitFor(() -> server.table("feedback").size() == 1 && f.isFinishing()));
    }

    @Test
    public void aRemovedMemberIsGoneFromTheTeamAndTheDirectory() throws Exception {
        assertNotNull(passwordLogin("13800000001", "abc123"));
        Intent i = new Intent(app, TeamSingleMemberOperActivity.class);
        // The member comes from the local directory, so the screen receives the same contact
        // object the app stores.
        i.putExtra("contact", ContactDaoHelper.getInstance().getDataById("10005"));
        TeamSingleMemberOperActivity member = start(TeamSingleMemberOperActivity.class, i);
        tap(member, R.id.tv_team_delete);
        // button() finds the dialog's view by its visible text; it is null if the dialog isn't
        // showing.
        button(ShadowDialog.getLatestDialog(), "移除").performClick();
        assertTrue(waitFor(() -> ContactDaoHelper.getInstance().getDataById("10005") == null));
        // The removal must take effect on both sides: gone from the local directory and with no
        // memberships left on the server.
        assertTrue(user("10005").getJSONArray("user_dept_info").isEmpty());
    }

    @Test
    public void aLicencePurchaseEndsUnpaid() throws Exception {
        assertNotNull(passwordLogin("13800000001", "abc123"));
        Intent i = new Intent(app, AuthoParforActivity.class);
        i.putExtra(AuthoParforActivity.INTENT_TYPE, AuthoParforActivity.TYPE_OPENPROFESSIONAL);
        AuthoParforActivity pay = start(AuthoParforActivity.class, i);
        // The price text is filled from the server's reply, so paying is only attempted once it is
        // non-empty.
        assertTrue(waitFor(() -> ((TextView) pay.findViewById(R.id.money_content_tv)).getText().length() > 0));
        tap(pay, R.id.goto_payfor_btn);
        assertTrue(waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast())));
        // A failed payment leaves the order unpaid and the team's status at FREE.
        assertEquals("unpaid", server.table("orders").getJSONObject(0).getString("status"));
        assertEquals("FREE", server.table("corps").getJSONObject(0).getString("status"));
    }

    @Test
    public void aNewNameShowsInTheMoreHeaderAndIsStillThereAfterARestart() throws Exception {
        MainTabActivity tabs = moreTab();
        final UpdateListener listener = new UpdateListener();
        EventBus.getDefault().register(listener);
        try {
            // The rename is checked twice: in the "More" header of the running main screen via the
            // AccountUpdateEvent, then after a simulated restart from the account reloaded by the
            // automatic login.
            AccountManager.getInstance().updateAccountName("张大伟");
            assertTrue(waitFor(() -> listener.got != null));
        } finally {
            EventBus.getDefault().unregister(listener);
        }
        assertEquals("张大伟", ((TextView) tabs.findViewById(R.id.tv_menu_name)).getText().toString());
        closeActivities();
        newProcess();
        launch();
        assertNotNull(waitForStarted(MainTabActivity.class));
        assertEquals("张大伟", AccountManager.getInstance().getAccount().getName());
    }

    @Test
    public void logoutFromTheMenuReturnsToTheLoginWithTheNumberFilledIn() throws Exception {
        MainTabActivity tabs = start(MainTabActivity.class, passwordLogin("13800000001", "abc123"));
        tap(tabs, R.id.tab_more);
        tap(tabs, R.id.rl_menu_left_logout);
        button(ShadowDialog.getLatestDialog(), "退出").performClick();
        Intent login = waitForStarted(LoginActivity.class);
        // The login screen gets the signed-out number as loginNumber, and the account singleton is
        // cleared.
        assertEquals("13800000001", login.getStringExtra("loginNumber"));
        assertNull(AccountManager.getInstance().getAccount());
    }

    @Test
    public void theAdminRenamesTheTeamAndTheMoreTabShowsIt() throws Exception {
        MainTabActivity tabs = moreTab();
        UpdateCorpNameActivity rename = start(UpdateCorpNameActivity.class, new Intent(app, UpdateCorpNameActivity.class));
        type(rename, R.id.et_copr_name, "星河科技集团");
        tap(rename, R.id.tv_title_bar_next);
        assertTrue(waitFor(() -> "星河科技集团".equals(server.table("corps").getJSONObject(0).getString("corp_name"))));
        // The "More" tab started before the rename shows the new team name without being
        // restarted.
        assertTrue(waitFor(() -> "星河科技集团".contentEquals(((TextView) tabs.findViewById(R.id.tv_menu_left_accounts)).getText())));
    }

    /**
     * Records the last AccountUpdateEvent delivered on the main thread; got stays null until one
     * arrives.
     */
    public static class UpdateListener {
        volatile AccountUpdateEvent got;

        public void onEventMainThread(AccountUpdateEvent e) {
            got = e;
        }
    }
}
