/*
 * Walks each remaining "More" row from the main screen after a seed login: QR card, app sharing,
 * notification switches, skins, about, team switching, removal by an admin, login elsewhere and
 * conference minutes. Robolectric doesn't start activities by itself, so a tap is followed by
 * waitForStarted and the test builds the started activity from its intent. sharedText reads what a
 * share sheet would send and pick chooses from the app's list dialogs. as makes API calls under
 * another user's token to mimic a second device. Effects are checked in views, started activities
 * and services, notifications, static skin fields and the account singleton.
 */
package com.evrerel.qidian.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evrerel.qidian.R;
import com.evrerel.qidian.app.db.DbManager;
import com.evrerel.qidian.app.db.bean.Conversation;
import com.evrerel.qidian.common.base.activity.NewBaseActivity;
import com.evrerel.qidian.common.utils.app.HttpEqClient;
import com.evrerel.qidian.discover.activity.RcsWebActivity;
import com.evrerel.qidian.main.activity.AboutRcsActivity;
import com.evrerel.qidian.main.activity.ChangeRcsActivity;
import com.evrerel.qidian.main.activity.ChangeSkinActivity;
import com.evrerel.qidian.main.activity.ConferenceConsumeActivity;
import com.evrerel.qidian.main.activity.CreateRcsActivity;
import com.evrerel.qidian.main.activity.FullScreenActivity;
import com.evrerel.qidian.main.activity.KickOutActivity;
import com.evrerel.qidian.main.activity.LoginActivity;
import com.evrerel.qidian.main.activity.MainTabActivity;
import com.evrerel.qidian.main.activity.MoreActivity;
import com.evrerel.qidian.main.activity.MyQRCodeActivity;
import com.evrerel.qidian.main.activity.SetActivity;
import com.evrerel.qidian.main.activity.ShareRcsActivity;
import com.evrerel.qidian.main.activity.TeamManageActivity;
import com.evrerel.qidian.main.manager.AccountManager;
import com.evrerel.qidian.message.ImTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The "More" rows not covered by MoreJobsTest, each from the main screen after a seed login. */
@RunWith(RobolectricTestRunner.class)
public class MoreMenuTest extends ImTestBase {

    /** The text a share sheet was asked to send (the umeng stand-in hands it to ACTION_SEND). */
    private String sharedText() throws Exception {
        // Drains every activity start recorded so far and keeps the last chooser intent; the text
        // is read from the intent the chooser wraps.
        final Intent[] chooser = new Intent[1];
        waitFor(() -> {
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (Intent.ACTION_CHOOSER.equals(i.getAction())) chooser[0] = i;
            }
            return chooser[0] != null;
        });
        return ((Intent) chooser[0].getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    /** A call to the stand-in server as the given user (another device). */
    private int as(String uid, String method, String path, String form) throws Exception {
        // Registering t-uid in the server's token map makes the server treat that bearer token as
        // uid; the URL is the server root plus neas_sc/v1/ plus path.
        server.tokens.put("t-" + uid, uid);
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "neas_sc/v1/" + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Authorization", "Bearer t-" + uid);
        // A form, when given, is written as the UTF-8 body; the return value is the HTTP status,
        // such as 200 for success.
        if (form != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        return c.getResponseCode();
    }

    /**
     * Waits for the latest dialog to show a dialog_list, then clicks each row whose item equals
     * name.
     */
    private void pick(String name) throws InterruptedException {
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list) != null));
        ListView l = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
        for (int i = 0; i < l.getCount(); i++) {
            if (name.equals(l.getItemAtPosition(i))) l.performItemClick(null, i, i);
        }
        idle();
    }

    @Test
    public void myQrCardShowsTheCodeAndSharesTheCardLink() throws Exception {
        // moreTab logs in and selects the More tab, whose QR row starts MyQRCodeActivity.
        tap(moreTab(), R.id.rl_menu_left_qrcode);
        MyQRCodeActivity qr = start(MyQRCodeActivity.class, waitForStarted(MyQRCodeActivity.class));
        // The QR image is set only once the code is made, so the drawable is polled.
        assertTrue(waitFor(() -> ((ImageView) qr.findViewById(R.id.ivQRCode)).getDrawable() != null));
        AdapterView<?> targets = (AdapterView<?>) qr.findViewById(R.id.gvShare);
        // Position 0 of the share grid is the first share target; the shared text must contain the
        // card page URL and the user's name.
        targets.performItemClick(null, 0, 0);
        String text = sharedText();
        assertTrue(text, text.contains(server.url() + "eec_sc/sharecard/shareCard.html?userinfo="));
        assertTrue(text, text.contains("张伟"));
    }

    @Test
    public void shareTheAppSendsTheDownloadLink() throws Exception {
        tap(moreTab(), R.id.rl_menu_left_share);
        ShareRcsActivity share = start(ShareRcsActivity.class, waitForStarted(ShareRcsActivity.class));
        // The text shared to the moments target carries the app's download URL from
        // HttpEqClient.SHARE_URL.
        tap(share, R.id.share_wx_circle);
        assertTrue(sharedText().contains(HttpEqClient.SHARE_URL));
    }

    @Test
    public void notificationSettingsTakeEffectWhereMessagesAreNotified() throws Exception {
        tap(moreTab(), R.id.rl_menu_left_set);
        SetActivity set = start(SetActivity.class, waitForStarted(SetActivity.class));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A conversation with one unread message: the input for a group notification.
        Conversation c = new Conversation();
        c.setId(1L);
        c.setMsg_content("下午开会");
        c.setMsg_content_type("0");
        c.setUnread_count(1);
        // The first tap turns notifications off, which the preference check confirms, so showing
        // the conversation posts nothing.
        tap(set, R.id.switch_set_notify);
        com.evrerel.qidian.message.manager.NotificationManager.getInstance().showGroupTeamNotification(c);
        assertEquals(0, shadowOf(nm).size());
        assertFalse(AccountManager.getInstance().getPreferences().getBoolean("notify_recevice", true));
        // Notifications on again and sound off: the posted notification keeps the vibrate default
        // but lacks the sound default.
        tap(set, R.id.switch_set_notify);
        tap(set, R.id.switch_set_voice);
        com.evrerel.qidian.message.manager.NotificationManager.getInstance().showGroupTeamNotification(c);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(0, n.defaults & Notification.DEFAULT_SOUND);
        assertEquals(Notification.DEFAULT_VIBRATE, n.defaults & Notification.DEFAULT_VIBRATE);
    }

    @Test
    public void aChosenSkinIsKeptAndHandedBackToTheMainScreen() throws Exception {
        tap(moreTab(), R.id.rl_menu_left_skin);
        ChangeSkinActivity skin = start(ChangeSkinActivity.class, waitForStarted(ChangeSkinActivity.class));
        AdapterView<?> grid = (AdapterView<?>) skin.findViewById(R.id.gvSkin);
        // Position 1 is the second skin, so the static skin type becomes 2 with colour
        // skin_main_2.
        grid.performItemClick(null, 1, 1);
        idle();
        tap(skin, R.id.btnConfirm);
        // Going back after confirming returns RESULT_OK with IS_RECREATE true, telling the main
        // screen to rebuild itself.
        skin.onBackPressed();
        idle();
        try {
            assertEquals(2, NewBaseActivity.type);
            assertEquals(R.color.skin_main_2, NewBaseActivity.resId);
            assertEquals(Activity.RESULT_OK, shadowOf(skin).getResultCode());
            assertTrue(shadowOf(skin).getResultIntent().getBooleanExtra(ChangeSkinActivity.IS_RECREATE, false));
        } finally {
            // type is static, so it is reset to keep the chosen skin out of tests that share the
            // class.
            NewBaseActivity.type = 0;
        }
    }

    @Test
    public void aboutOpensHelpAndPolicyAndChecksForUpdates() throws Exception {
        tap(moreTab(), R.id.rl_menu_left_about);
        AboutRcsActivity about = start(AboutRcsActivity.class, waitForStarted(AboutRcsActivity.class));
        tap(about, R.id.about_go_help);
        // Help and policy each open the web screen with a URL containing /QA/ or UserPrivacy.
        assertTrue(waitForStarted(RcsWebActivity.class).getStringExtra(RcsWebActivity.INTENT_WEBURL).contains("/QA/"));
        tap(about, R.id.about_go_policy);
        assertTrue(waitForStarted(RcsWebActivity.class).getStringExtra(RcsWebActivity.INTENT_WEBURL).contains("UserPrivacy"));
        tap(about, R.id.rl_about_go_update);
        // The update check against the server ends with the already-latest-version toast.
        assertTrue(waitFor(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void switchTeamLogsIntoTheOtherTeam() throws Exception {
        // Creates a second team for user 10001 through the API before login, so the login shows a
        // team choice.
        assertEquals(200, as("10001", "POST", "user/corps/", "corp_name=%E7%AC%AC%E4%BA%8C%E5%9B%A2%E9%98%9F"));
        LoginActivity login = launch();
        type(login, R.id.et_login_name, "13800000001");
        type(login, R.id.et_login_psw, "abc123");
        tap(login, R.id.btn_login_login);
        // With two teams the login asks which one; the seed team is picked first.
        pick("星河科技");
        MainTabActivity tabs = start(MainTabActivity.class, waitForStarted(MainTabActivity.class));
        tap(tabs, R.id.tab_more);
        while (shadowOf(app).getNextStartedService() != null) ;
        // Services started by the login were drained just before, so the later wait sees only the
        // one the switch starts.
        tap(tabs, R.id.rl_menu_left_switch);
        pick("第二团队");
        // The switch updates the account's team, the menu header and the database name, which
        // becomes user id, a dash, then team id, e.g. 10001-1002.
        assertTrue(waitFor(() -> "第二团队".equals(AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_name())));
        assertTrue(waitFor(() -> "第二团队".contentEquals(((android.widget.TextView) tabs.findViewById(R.id.tv_menu_left_accounts)).getText())));
        String corp = String.valueOf(AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id());
        assertTrue(waitFor(() -> ("10001-" + corp).equals(DbManager.DB_NAME)));
        // the switch ends by starting the message service for the new team
        assertTrue(waitFor(() -> {
            Intent s = shadowOf(app).getNextStartedService();
            return s != null && s.getComponent().getClassName().endsWith("MessageService");
        }));
        // the switch screen lists the teams and, also after its list refresh, a row that opens team creation
        tap(start(MoreActivity.class, new Intent(app, MoreActivity.class)), R.id.rl_menu_left_switch);
        // The switch screen opened from MoreActivity is built from its started intent.
        ChangeRcsActivity change = start(ChangeRcsActivity.class, waitForStarted(ChangeRcsActivity.class));
        // its 同步中… loader closes once the refreshed list is in
        assertTrue(waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> !d.isShowing()
                && d.findViewById(R.id.dialog_loading_msg) != null && "同步中…".contentEquals(((TextView) d.findViewById(R.id.dialog_loading_msg)).getText()))));
        // The list isn't laid out by the test runner, so it is measured and laid out at 480 by
        // 4000 pixels for its rows to become child views that can be searched.
        View rv = change.findViewById(R.id.team_rv);
        rv.measure(480, 4000);
        rv.layout(0, 0, 480, 4000);
        View create = null;
        for (View v : all(rv)) {
            // The creation row is found by its change_to_team text in a team-name view; clicking
            // it must start CreateRcsActivity.
            if (v.getId() == R.id.tv_corporation_name && change.getString(R.string.change_to_team).contentEquals(((TextView) v).getText())) create = v;
        }
        assertNotNull("a 创建新团队 row", create);
        create.performClick();
        assertNotNull(waitForStarted(CreateRcsActivity.class));
    }

    @Test
    public void aMemberRemovedByAnAdminSeesTheNoticeAndIsLoggedOut() throws Exception {
        loginWithIm();
        start(MainTabActivity.class, new Intent(app, MainTabActivity.class));
        // Changes the membership state of the second seed user, who then removes user 10001 from
        // team 1001 through the API as if on another device.
        server.table("users").getJSONObject(1).getJSONArray("user_dept_info").getJSONObject(0).put("user_state", 33);
        assertEquals(200, as("10002", "DELETE", "corps/1001/users/10001", null));
        // The removal reaches this app as a notice screen; its OK button returns to login with the
        // account cleared.
        Intent notice = waitForStarted(KickOutActivity.class);
        assertNotNull(notice);
        KickOutActivity kicked = start(KickOutActivity.class, notice);
        tap(kicked, R.id.dialog_ok_btn);
        assertNotNull(waitForStarted(LoginActivity.class));
        assertNull(AccountManager.getInstance().getAccount());
    }

    @Test
    public void aLoginElsewhereShowsTheConflictNotice() throws Exception {
        loginWithIm();
        start(MainTabActivity.class, new Intent(app, MainTabActivity.class));
        // peerLogin is ImTestBase's; the app then shows FullScreenActivity with type 0, where -1
        // would mean the extra is missing.
        peerLogin(ME);
        Intent notice = waitForStarted(FullScreenActivity.class);
        assertEquals(0, notice.getIntExtra("type", -1));
    }

    @Test
    public void conferenceMinutesAreReadFromTheServer() throws Exception {
        ((JSONObject) server.table("teleconf_minutes").get(0)).put("teleconf_paid", 120);
        tap(moreTab(), R.id.rl_menu_left_accounts);
        // The accounts row opens team management, whose meeting info opens the conference
        // consumption screen.
        TeamManageActivity team = start(TeamManageActivity.class, waitForStarted(TeamManageActivity.class));
        tap(team, R.id.tv_team_meeting_info);
        start(ConferenceConsumeActivity.class, waitForStarted(ConferenceConsumeActivity.class));
        // Opening that screen fetches the minutes, so the account's paid time matches the server's
        // 120.
        assertTrue(waitFor(() -> AccountManager.getInstance().getAccount().getTeleconfPaidTime() == 120f));
    }
}
