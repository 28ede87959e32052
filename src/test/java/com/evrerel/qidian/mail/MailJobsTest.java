/*
 * Runs the mail feature against a local mail server started on the stub server before each test.
 * openMailLogin blanks every user's email, logs in, and walks the account screen, the mail list
 * and the provider chooser to the mail login form. addMailbox fills that form with the fixed
 * address and password and returns the intent for the mail list that the app starts on success.
 * Tests deliver MIME messages built by mail and read the default account's local INBOX through
 * inbox. They check address binding, the wrong-password dialog, listing, attachment and search,
 * the poll alarm, and creating a task from a mail.
 */
package com.evrerel.qidian.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evrerel.qidian.R;
import com.evrerel.qidian.app.db.bean.MailMessages;
import com.evrerel.qidian.mail.account.MailAccount;
import com.evrerel.qidian.mail.activity.ChooseMailActivity;
import com.evrerel.qidian.mail.activity.MailDetailActivity;
import com.evrerel.qidian.mail.activity.MailListActivity;
import com.evrerel.qidian.mail.activity.MailLoginActivity;
import com.evrerel.qidian.mail.controller.MessagingController;
import com.evrerel.qidian.mail.preferences.Preferences;
import com.evrerel.qidian.mail.service.MailPollService;
import com.evrerel.qidian.main.LoginTestBase;
import com.evrerel.qidian.main.activity.AccountActivity;
import com.evrerel.qidian.main.activity.MainTabActivity;
import com.evrerel.qidian.search.activity.SearchMailActivity;
import com.evrerel.qidian.task.activity.TaskCreateForMailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import stubserver.MailServer;

/** Mail: add a mailbox on the local mail server, its list, a mail with its attachment, polling, search, task. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the mail server's TLS runs on the JDK's provider, as the start runs it
public class MailJobsTest extends LoginTestBase {

    /**
     * The mailbox address used to log in, the recipient of every built mail, and the value
     * expected in the user's email column.
     */
    private static final String ADDRESS = "zhangwei@xinghe.test";

    /** The mail server, and a new process for the mail singletons (the mailbox list, the controller). */
    @Before
    public void startMailServer() throws Exception {
        // Starts the mail server bound to this test's stub server before the static state is
        // cleared.
        MailServer.start(server);
        // Nulls both static instance fields by reflection so Preferences and MessagingController
        // are rebuilt on next use instead of carrying a mailbox from an earlier test.
        for (java.lang.reflect.Field f : new java.lang.reflect.Field[]{
                Preferences.class.getDeclaredField("mPreferences"), MessagingController.class.getDeclaredField("instance")}) {
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** Logs in (the user has no mailbox bound yet) and adds the mailbox from the account screen. */
    private MailLoginActivity openMailLogin() throws Exception {
        // With every email blank, the account screen's email row leads to adding a mailbox instead
        // of managing a bound one.
        for (Object u : server.table("users")) {
            ((JSONObject) u).put("email", "");
        }
        assertNotNull(passwordLogin("13800000001", "abc123"));
        AccountActivity account = start(AccountActivity.class, new Intent(app, AccountActivity.class));
        tap(account, R.id.ll_account_change_email);
        start(MailListActivity.class, waitForStarted(MailListActivity.class));
        ChooseMailActivity choose = start(ChooseMailActivity.class, waitForStarted(ChooseMailActivity.class));
        android.widget.ListView providers = (android.widget.ListView) choose.findViewById(R.id.lv_choose_mail);
        // Picks the last provider entry, the generic one for any other server.
        shadowOf(providers).performItemClick(providers.getCount() - 1); // 其他邮箱
        return start(MailLoginActivity.class, waitForStarted(MailLoginActivity.class));
    }

    private Intent addMailbox() throws Exception {
        MailLoginActivity login = openMailLogin();
        type(login, R.id.et_login_account, ADDRESS);
        type(login, R.id.et_login_password, "mail123");
        tap(login, R.id.btn_login_mail);
        // Success is the app starting the mail list; the intent is returned so callers can start
        // that screen themselves.
        return waitForStarted(MailListActivity.class);
    }

    /**
     * Builds a multipart mail from a fixed sender to ADDRESS: a UTF-8 text body, plus a text/plain
     * attachment part only when attachmentName is not null.
     */
    private static MimeMessage mail(String subject, String text, String attachmentName) throws Exception {
        MimeMessage m = new MimeMessage(Session.getInstance(new Properties()));
        m.setFrom(new InternetAddress("lina@xinghe.test", "李娜", "UTF-8"));
        m.setRecipient(Message.RecipientType.TO, new InternetAddress(ADDRESS));
        m.setSubject(subject, "UTF-8");
        MimeMultipart multipart = new MimeMultipart();
        MimeBodyPart body = new MimeBodyPart();
        body.setText(text, "UTF-8");
        multipart.addBodyPart(body);
        if (attachmentName != null) {
            MimeBodyPart file = new MimeBodyPart();
            file.setContent("季度报表内容", "text/plain; charset=UTF-8");
            file.setFileName(attachmentName);
            file.setDisposition(MimeBodyPart.ATTACHMENT);
            multipart.addBodyPart(file);
        }
        m.setContent(multipart);
        return m;
    }

    private List<MailMessages> inbox() throws Exception {
        // With no saved account this throws; the waiting lambdas catch that and keep polling.
        MailAccount account = Preferences.getIntance(app).getDefaultAccount();
        int id = account.getLocalStore().getFolder("INBOX").getId();
        // Reads up to 100 messages stored locally under the INBOX folder's id.
        return account.getLocalStore().getMessages(id, 100);
    }

    @Test
    public void addingTheMailboxChecksBothServersSavesItStartsPollingAndBindsTheAddress() throws Exception {
        assertNotNull(addMailbox());
        MailAccount account = Preferences.getIntance(app).getDefaultAccount();
        assertNotNull(account.getLocalStore().getFolder("Trash"));
        assertEquals("张伟", account.getName());
        // The address is written back to the first server user row, the account of 13800000001.
        assertTrue(waitFor(() -> ADDRESS.equals(server.table("users").getJSONObject(0).getString("email"))));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // A scheduled alarm counts as proof that polling has started.
        assertTrue(waitFor(() -> alarms.peekNextScheduledAlarm() != null));
    }

    @Test
    public void aWrongPasswordShowsItsMessageAndSavesNothing() throws Exception {
        MailLoginActivity login = openMailLogin();
        type(login, R.id.et_login_account, ADDRESS);
        type(login, R.id.et_login_password, "wrong");
        tap(login, R.id.btn_login_mail);
        // The error text is found by gathering every TextView of the latest dialog through text.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && text(ShadowDialog.getLatestDialog()).contains("用户名或密码错误")));
        // A rejected login leaves no default account.
        assertNull(Preferences.getIntance(app).getDefaultAccount());
    }

    @Test
    public void theInboxListsDeliveredMailWhichOpensWithItsAttachmentAndIsFoundBySearch() throws Exception {
        // Delivered before the mailbox is added, so the first sync after adding already has a mail
        // to fetch.
        MailServer.deliver(mail("季度报表", "请查收附件。", "report.txt"));
        MailListActivity list = start(MailListActivity.class, addMailbox());
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.mail_list_rv);
        assertTrue(waitFor(() -> rows.getAdapter().getItemCount() == 1));
        // Measuring and laying out the list creates attached row views, so the click goes through
        // the item view the list itself bound.
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        MailDetailActivity detail = start(MailDetailActivity.class, waitForStarted(MailDetailActivity.class));
        android.widget.LinearLayout attachments = (android.widget.LinearLayout) detail.findViewById(R.id.ll_mail_detail_attachments);
        assertTrue(waitFor(() -> attachments.getChildCount() == 1));
        assertTrue(((TextView) attachments.getChildAt(0)).getText().toString().startsWith("report.txt"));
        // Opening the detail marks the stored message read (1).
        assertEquals(1, (int) inbox().get(0).getRead());

        SearchMailActivity search = start(SearchMailActivity.class, new Intent(app, SearchMailActivity.class));
        // Typing a subject fragment must find exactly the one delivered mail.
        type(search, R.id.search_input_et, "季度");
        RecyclerView results = (RecyclerView) search.findViewById(R.id.search_result_rv);
        assertTrue(waitFor(() -> results.getAdapter().getItemCount() == 1));
    }

    @Test
    public void theAlarmStartsThePollWhichFetchesNewMailAndSchedulesTheNext() throws Exception {
        addMailbox();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertTrue(waitFor(() -> alarms.peekNextScheduledAlarm() != null));
        // The alarm's PendingIntent carries the poll intent, whose action must be START_SERVICE.
        android.app.PendingIntent operation = alarms.peekNextScheduledAlarm().operation;
        Intent poll = shadowOf(operation).getSavedIntent();
        assertEquals(MailPollService.START_SERVICE, poll.getAction());
        ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(operation);
        assertNull(alarms.peekNextScheduledAlarm());
        MailServer.deliver(mail("新的邮件", "你好", null));
        // Runs the service by hand with the saved intent, as the alarm would start it.
        Robolectric.buildService(MailPollService.class, poll).create().startCommand(0, 1);
        assertTrue(waitFor(() -> {
            try {
                return inbox().size() == 1;
            } catch (Exception e) {
                return false;
            }
        }));
        // After the poll, a next alarm must be scheduled.
        assertTrue(waitFor(() -> alarms.peekNextScheduledAlarm() != null));
    }

    @Test
    public void aTaskIsCreatedFromTheMail() throws Exception {
        MailServer.deliver(mail("评审会议", "周五下午评审。", null));
        MailListActivity list = start(MailListActivity.class, addMailbox());
        assertTrue(waitFor(() -> {
            try {
                return inbox().size() == 1;
            } catch (Exception e) {
                return false;
            }
        }));
        // The detail screen is opened directly by uid and folder name rather than through the
        // list.
        MailMessages mail = inbox().get(0);
        MailDetailActivity detail = start(MailDetailActivity.class,
                new Intent(app, MailDetailActivity.class).putExtra("uid", mail.getUid()).putExtra("folder_name", "INBOX"));
        // The task menu item is clicked only after the loading view has left the visible state.
        assertTrue(waitFor(() -> detail.findViewById(R.id.tv_mail_detail_loading).getVisibility() != android.view.View.VISIBLE));
        shadowOf(detail).clickMenuItem(R.id.action_mail_task);
        // The task screen is started for a result, so its intent is read from the for-result
        // queue.
        Intent create = shadowOf(detail).getNextStartedActivityForResult().intent;
        TaskCreateForMailActivity task = start(TaskCreateForMailActivity.class, create);
        type(task, R.id.create_tv, "准备评审材料");
        shadowOf(task).clickMenuItem(R.id.action_ok);
        assertTrue(waitFor(() -> {
            try {
                // Saving the task sets is_task to 1 on the local message.
                return inbox().get(0).getIs_task() == 1;
            } catch (Exception e) {
                return false;
            }
        }));
        // The last row of the server's tasks table is the task just created; its quote must carry
        // the mail's subject.
        JSONObject created = server.table("tasks").getJSONObject(server.table("tasks").size() - 1);
        assertEquals("准备评审材料", created.getString("name"));
        assertTrue(created.getString("quote").contains("评审会议"));
    }

    /**
     * Concatenates the text of every TextView in the dialog's view tree, depth first, each
     * followed by a newline.
     */
    private static String text(Dialog dialog) {
        StringBuilder sb = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collect(android.view.View v, StringBuilder sb) {
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                collect(((android.view.ViewGroup) v).getChildAt(i), sb);
            }
        }
    }
}
