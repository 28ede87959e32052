/*
 * Exercises account settings against the stub server after a password login, opening screens from
 * the More tab. Each test taps a view, takes the intent the app starts with waitForStarted, and
 * starts that activity itself. It then checks both the screen and the server row through me, the
 * first users row. The tests cover portrait upload and signature editing, a phone change using the
 * SMS code the server stored, unbinding the mail address, and the update download with its
 * signature check. They also cover quitting a team and deleting one. Dialog buttons are pressed by
 * their label through button.
 */
package com.evrerel.qidian.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evrerel.qidian.R;
import com.evrerel.qidian.common.utils.FileUtil;
import com.evrerel.qidian.mail.activity.MailListActivity;
import com.evrerel.qidian.main.activity.AboutRcsActivity;
import com.evrerel.qidian.main.activity.AccountActivity;
import com.evrerel.qidian.main.activity.AccountManagerMailActivity;
import com.evrerel.qidian.main.activity.AccountTelInputActivity;
import com.evrerel.qidian.main.activity.LoginActivity;
import com.evrerel.qidian.main.activity.MainTabActivity;
import com.evrerel.qidian.main.activity.PortraitClipActivity;
import com.evrerel.qidian.main.activity.SignActivity;
import com.evrerel.qidian.main.activity.TeamManageActivity;
import com.evrerel.qidian.main.activity.VerifyCodeActivity;
import com.evrerel.qidian.main.manager.AccountManager;
import com.evrerel.qidian.message.activity.ImageChooserActivity;
import com.evrerel.qidian.workmoments.activity.MomentPersonalPageActivity;
import com.evrerel.qidian.workmoments.util.TextUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;

/** Account details, the manual update download and quitting/deleting a team, from the "More" tab after a seed login. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends LoginTestBase {

    /**
     * Logs in with the given phone and the fixed password, closes the finished login screen, and
     * opens the More tab.
     */
    private MainTabActivity moreTab(String phone) throws Exception {
        Intent main = passwordLogin(phone, "abc123");
        assertNotNull("logged in", main);
        closeActivities(); // the login screen has finished: it goes, as on a device
        MainTabActivity tabs = start(MainTabActivity.class, main);
        tap(tabs, R.id.tab_more);
        return tabs;
    }

    private AccountActivity accountScreen() throws Exception {
        tap(moreTab("13800000001"), R.id.rl_menu_account);
        return start(AccountActivity.class, waitForStarted(AccountActivity.class));
    }

    /**
     * The first user row, the account of 13800000001 in these tests.
     */
    private JSONObject me() {
        return server.table("users").getJSONObject(0);
    }

    private String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void aClippedPortraitIsUploadedAnEmptySignatureRefusedANewOneSavedAndThePersonalPageOpens() throws Exception {
        AccountActivity account = accountScreen();
        // Keeps the avatar time so the test can prove the upload raised it.
        long before = AccountManager.getInstance().getAccount().getAvatarTime();
        tap(account, R.id.riv_account_portrait);
        // The portrait tap starts the image chooser for a result, read from Robolectric's
        // for-result queue.
        Intent chooser = shadowOf(account).getNextStartedActivityForResult().intent;
        assertEquals(ImageChooserActivity.class.getName(), chooser.getComponent().getClassName());
        File pic = File.createTempFile("portrait", ".png");
        try (OutputStream out = new FileOutputStream(pic)) {
            // A real 300x300 PNG file is handed back as the chosen image.
            Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<String> chosen = new ArrayList<>();
        chosen.add(pic.getPath());
        // Answers the chooser with RESULT_OK and the list extra select_imgs holding that one file
        // path.
        shadowOf(account).receiveResult(chooser, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_imgs", chosen));
        Intent clipIntent = waitForStarted(PortraitClipActivity.class);
        assertEquals(pic.getPath(), clipIntent.getStringExtra("pic_file"));
        PortraitClipActivity clip = start(PortraitClipActivity.class, clipIntent);
        // Confirming the clip finishes the screen and advances both the local avatar time and the
        // server's avatar_update_time.
        tap(clip, R.id.tvRight);
        assertTrue(waitFor(clip::isFinishing));
        assertTrue(AccountManager.getInstance().getAccount().getAvatarTime() > before);
        assertTrue(me().getLongValue("avatar_update_time") > 0);

        tap(account, R.id.tvSign);
        SignActivity sign = start(SignActivity.class, waitForStarted(SignActivity.class));
        // Confirming an empty signature shows the noSignTip toast and keeps the screen open.
        tap(sign, R.id.tvRight);
        assertEquals(sign.getString(R.string.noSignTip), ShadowToast.getTextOfLatestToast());
        type(sign, R.id.etSign, "专注做好产品");
        tap(sign, R.id.tvRight);
        assertTrue(waitFor(sign::isFinishing));
        assertEquals("专注做好产品", me().getString("signature"));
        // The account screen shows the new signature after the signature screen finishes.
        assertEquals("专注做好产品", text(account, R.id.tvSign));

        tap(account, R.id.llPersonal);
        assertEquals("13800000001", waitForStarted(MomentPersonalPageActivity.class).getStringExtra("ui_phone"));
    }

    @Test
    public void aNewPhoneIsTakenWithItsSmsCodeAndTheMailAddressIsUnbound() throws Exception {
        AccountActivity account = accountScreen();
        tap(account, R.id.ll_account_change_tel);
        AccountTelInputActivity tel = start(AccountTelInputActivity.class, waitForStarted(AccountTelInputActivity.class));
        // A seven-digit number must show the error tip instead of moving on.
        type(tel, R.id.et_account_change_tel, "1360000");
        tap(tel, R.id.tvRight);
        assertTrue(shown(tel, R.id.tv_account_change_tel_error_tip));
        type(tel, R.id.et_account_change_tel, "13600000006");
        tap(tel, R.id.tvRight);
        VerifyCodeActivity verify = start(VerifyCodeActivity.class, waitForStarted(VerifyCodeActivity.class));
        // The server stores one code for the new phone, and the test types that same code.
        assertTrue(waitFor(() -> server.table("verify_codes").size() == 1));
        type(verify, R.id.et_verify_code, server.table("verify_codes").getJSONObject(0).getString("code"));
        tap(verify, R.id.btn_verify_code_confirm);
        assertTrue(waitFor(verify::isFinishing));
        assertEquals("13600000006", me().getString("phone"));
        assertEquals("13600000006", text(account, R.id.tv_account_change_tel));

        tap(account, R.id.ll_account_change_email);
        Intent manage = waitForStarted(AccountManagerMailActivity.class);
        assertEquals("zhangwei@xinghe.test", manage.getStringExtra("email"));
        AccountManagerMailActivity mail = start(AccountManagerMailActivity.class, manage);
        tap(mail, R.id.tv_manager_email_delete);
        // The dialog button labelled mail_delete_account confirms the unbind, after which the app
        // opens the mail list.
        button(ShadowDialog.getLatestDialog(), mail.getString(R.string.mail_delete_account)).performClick();
        assertNotNull(waitForStarted(MailListActivity.class));
        assertEquals("", me().getString("email"));
        // With no address bound, the account screen shows the set-email label again.
        assertEquals("设置电子邮件", text(account, R.id.tv_account_set_email));
    }

    @Test
    public void aNewerVersionIsDownloadedFromTheFileServiceAndOnlyAnApkSignedLikeThisAppIsInstalled() throws Exception {
        // ISO-8859-1 maps each char to one byte, so these exact bytes can be compared with the
        // installed file at the end.
        byte[] apk = "PK\3\4 yiqi 1.4.0".getBytes(StandardCharsets.ISO_8859_1);
        JSONObject f = new JSONObject();
        f.put("id", "900");
        f.put("name", "yiqi1.4.0.apk");
        f.put("content_type", "application/vnd.android.package-archive");
        f.put("data", Base64.getEncoder().encodeToString(apk));
        server.table("files").add(f);
        JSONObject v = new JSONObject();
        v.put("version", "1.4.0");
        v.put("code", 250000);
        v.put("description", "修复若干问题;提升速度");
        v.put("file_url", server.url() + "pafs/files/900/yiqi1.4.0.apk");
        MainTabActivity tabs = moreTab("13800000001");
        // Added only after login, so the login itself runs without this version row.
        server.table("versions").add(v);
        tap(tabs, R.id.rl_menu_left_about);
        AboutRcsActivity about = start(AboutRcsActivity.class, waitForStarted(AboutRcsActivity.class));
        String upgrade = about.getString(R.string.upgrade);

        // a download that is not this app under its own signer is refused and removed
        tap(about, R.id.rl_about_go_update);
        assertTrue(waitFor(() -> button(ShadowDialog.getLatestDialog(), upgrade) != null));
        button(ShadowDialog.getLatestDialog(), upgrade).performClick();
        assertTrue(waitFor(() -> TextUtil.GET_DATA_FAILED.equals(ShadowToast.getTextOfLatestToast())));
        // The download path is FileUtil.MTC_DOWN_PATH plus the file name from the URL.
        File download = new File(FileUtil.MTC_DOWN_PATH + "yiqi1.4.0.apk");
        assertFalse(download.exists());

        // For the second attempt, package info naming this app's package with a signature is
        // registered for the download path; with it the download is kept and handed to the
        // installer.
        PackageInfo signed = new PackageInfo();
        signed.packageName = app.getPackageName();
        signed.signatures = new Signature[]{new Signature("0102030405")};
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(download.getPath(), signed);
        tap(about, R.id.rl_about_go_update);
        assertTrue(waitFor(() -> button(ShadowDialog.getLatestDialog(), upgrade) != null));
        button(ShadowDialog.getLatestDialog(), upgrade).performClick();
        final Intent[] install = new Intent[1];
        // The install is a VIEW intent with the package-archive type whose data points at the
        // saved file.
        assertTrue(waitFor(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null
                && Intent.ACTION_VIEW.equals(install[0].getAction())));
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The file handed to the installer holds exactly the served bytes.
        assertArrayEquals(apk, Files.readAllBytes(new File(install[0].getData().getPath()).toPath()));
    }

    @Test
    public void aMemberQuitsTheOnlyTeamAndIsLoggedOut() throws Exception {
        // Logs in as the second user; the team screen must offer quitting rather than deleting.
        tap(moreTab("13800000002"), R.id.rl_menu_left_accounts);
        TeamManageActivity team = start(TeamManageActivity.class, waitForStarted(TeamManageActivity.class));
        assertEquals("退出团队", text(team, R.id.tv_team_delete));
        tap(team, R.id.tv_team_delete);
        button(ShadowDialog.getLatestDialog(), "退出").performClick();
        assertNotNull(waitForStarted(LoginActivity.class));
        assertNull(AccountManager.getInstance().getAccount());
        // Quitting signs the user out locally and empties that user's department list on the
        // server.
        assertTrue(server.table("users").getJSONObject(1).getJSONArray("user_dept_info").isEmpty());
    }

    @Test
    public void theAdminDeletesTheTeamAndMovesToTheRemainingOne() throws Exception {
        MainTabActivity tabs = moreTab("13800000001");
        // Registers token t-10001 for user 10001 so the raw request below is authorised as that
        // user.
        server.tokens.put("t-10001", "10001");
        // Creates a second team straight through the REST endpoint with a form-encoded corp_name,
        // the name expected after the deletion.
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "neas_sc/v1/user/corps/").openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("Authorization", "Bearer t-10001");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write("corp_name=%E7%AC%AC%E4%BA%8C%E5%9B%A2%E9%98%9F".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        tap(tabs, R.id.rl_menu_left_accounts);
        TeamManageActivity team = start(TeamManageActivity.class, waitForStarted(TeamManageActivity.class));
        // With a second team present, the first user's team screen offers deletion.
        assertEquals("删除团队", text(team, R.id.tv_team_delete));
        tap(team, R.id.tv_team_delete);
        button(ShadowDialog.getLatestDialog(), "删除").performClick();
        assertTrue(waitFor(team::isFinishing));
        // After deletion the login corporation switches to the remaining team, and the server
        // keeps one corp row.
        assertEquals("第二团队", AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_name());
        assertEquals(1, server.table("corps").size());
    }
}
