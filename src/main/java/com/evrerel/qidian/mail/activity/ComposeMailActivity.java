package com.evrerel.qidian.mail.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.evrerel.qidian.R;
import com.evrerel.qidian.common.base.activity.BaseActivity;
import com.evrerel.qidian.common.utils.MyLogger;
import com.evrerel.qidian.mail.account.MailAccount;
import com.evrerel.qidian.mail.controller.MessagingController;
import com.evrerel.qidian.mail.preferences.Preferences;

import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * 写一封邮件并发送（发送进度在通知栏）。
 */
public class ComposeMailActivity extends BaseActivity {

    private static final String EXTRA_UUID = "uuid";

    private MailAccount mAccount;
    private EditText mToEt;
    private EditText mSubjectEt;
    private EditText mContentEt;

    public static void actionCompose(Context context, MailAccount account) {
        Intent intent = new Intent(context, ComposeMailActivity.class);
        intent.putExtra(EXTRA_UUID, account.getUuid());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAccount = Preferences.getIntance(this).getDefaultAccount();
        for (MailAccount account : Preferences.getIntance(this).getAccounts()) {
            if (account.getUuid().equals(getIntent().getStringExtra(EXTRA_UUID))) {
                mAccount = account;
            }
        }
        setContentView(R.layout.activity_compose_mail);
        setTitle(getString(R.string.mail_compose_title));
        initNavigation(0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mToEt = (EditText) findViewById(R.id.et_compose_to);
        mSubjectEt = (EditText) findViewById(R.id.et_compose_subject);
        mContentEt = (EditText) findViewById(R.id.et_compose_content);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_mail_compose, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_mail_send) {
            send();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void send() {
        String to = mToEt.getText().toString().trim();
        try {
            InternetAddress[] recipients = InternetAddress.parse(to.replace(';', ','), true);
            if (TextUtils.isEmpty(to) || recipients.length == 0) {
                Toast.makeText(this, R.string.mail_compose_no_recipient, Toast.LENGTH_SHORT).show();
                return;
            }
            MimeMessage message = new MimeMessage(Session.getInstance(new Properties()));
            message.setFrom(new InternetAddress(mAccount.getEmail(), mAccount.getName(), "UTF-8"));
            message.setRecipients(Message.RecipientType.TO, recipients);
            message.setSubject(mSubjectEt.getText().toString(), "UTF-8");
            message.setText(mContentEt.getText().toString(), "UTF-8");
            message.setSentDate(new Date());
            MessagingController.getInstance(getApplication()).sendMessage(mAccount, message);
            finish();
        } catch (Exception e) {
            MyLogger.getLogger().e("ComposeMailActivity send", e);
            Toast.makeText(this, R.string.mail_compose_no_recipient, Toast.LENGTH_SHORT).show();
        }
    }
}
