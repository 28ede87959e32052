/*
 * Shows the account's email address and lets the user remove it. Confirming the removal shows a
 * loading dialog. It then deletes the default stored mail account if there is one, and resets the
 * mail conversation to its "configure your mailbox" state. Finally it sends a PUT that sets the
 * user's email to an empty string. The reply's email is written to the cached account and the
 * matching contact, an AccountUpdateEvent is posted, and the local mail tables are cleared. After
 * any reply that is not a failure, the screen opens the mail list and closes.
 */
package com.evrerel.qidian.main.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.db.bean.Contact;
import com.evrerel.qidian.app.db.bean.Conversation;
import com.evrerel.qidian.app.db.daohelper.ContactDaoHelper;
import com.evrerel.qidian.app.db.daohelper.ConversationDaoHelper;
import com.evrerel.qidian.app.db.daohelper.FoldersDaoHelper;
import com.evrerel.qidian.app.db.daohelper.MailMessageDaoHelper;
import com.evrerel.qidian.app.db.daohelper.MessagePartsDaoHelper;
import com.evrerel.qidian.app.db.daohelper.ThreadsDaoHelper;
import com.evrerel.qidian.app.event.main.AccountUpdateEvent;
import com.evrerel.qidian.common.base.activity.BaseActivity;
import com.evrerel.qidian.common.utils.DialogFactory;
import com.evrerel.qidian.common.utils.MyLogger;
import com.evrerel.qidian.common.utils.app.HttpEqClient;
import com.evrerel.qidian.mail.account.MailAccount;
import com.evrerel.qidian.mail.activity.MailListActivity;
import com.evrerel.qidian.mail.preferences.Preferences;
import com.evrerel.qidian.main.manager.AccountManager;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class AccountManagerMailActivity extends BaseActivity {
    private TextView mailAccount;
    private TextView deleteAccount;
    /**
     * Address passed in the "email" intent extra by showAccountManagerMailActity; it is only
     * displayed here.
     */
    private String email;
    /**
     * Loading dialog shared between the delete click and the request callbacks;
     * dismissRequestDialog closes it and clears it to null.
     */
    private Dialog requestDialog;


    /**
     * The address travels under the "email" key that initData reads.
     */
    public static void showAccountManagerMailActity(Context context, String account) {
        Intent intent = new Intent(context, AccountManagerMailActivity.class);
        intent.putExtra("email", account);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_manage_email);

        findViews();
        initData();
        initViews();
        setUpListeners();
    }

    private void findViews() {
        mailAccount = (TextView) findViewById(R.id.tv_manager_email_account);
        deleteAccount = (TextView) findViewById(R.id.tv_manager_email_delete);

    }

    @Override
    protected void initData() {
        email = getIntent().getStringExtra("email");
        mailAccount.setText(email);
    }

    private void initViews() {
        setTitle("邮箱管理");
        mailAccount.setText(email);
    }


    private void setUpListeners() {
        // The navigation button at index 0 just closes this screen without changing anything.
        initNavigation(0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        deleteAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tips = getString(R.string.mail_delete_account_tips);
                Dialog dialog = DialogFactory.getConfirmDialog(AccountManagerMailActivity.this, tips, getString(R.string.cancel), getString(R.string.mail_delete_account), null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestDialog = DialogFactory.getLoadingDialog(AccountManagerMailActivity.this, "正在删除...");
                        requestDialog.show();
                        List<MailAccount> accounts = Preferences.getIntance(AccountManagerMailActivity.this).getAccounts();
                        // The default account is only deleted when at least one mail account is
                        // stored, so with no accounts nothing is deleted.
                        if (accounts.size() > 0) {
                            Preferences.getIntance(AccountManagerMailActivity.this).deleteAccount(Preferences.getIntance(AccountManagerMailActivity.this).getDefaultAccount());
                        }
                        // 邮件会话重置为未配置邮箱的状态
                        Conversation conversation = ConversationDaoHelper.getInstance().getConversationByType(3);
                        conversation.setMsg_content_type("-3");
                        conversation.setDate(new Date());
                        conversation.setEdit_date(new Date());
                        conversation.setRecipient_address("");
                        conversation.setMsg_content("赶紧配置您的邮箱吧！");
                        conversation.setTop(0);
                        conversation.setTotal_count(0);
                        conversation.setType(3);
                        conversation.setUnread_count(0);
                        ConversationDaoHelper.getInstance().updateData(conversation);

                        // The server clear is sent after the local reset; its reply decides
                        // whether the screen moves on or stays open.
                        modifyAccountEmail("");
                    }
                });
                dialog.show();

            }
        });
    }

    /*
     * 设置邮箱参数
     */
    public void modifyAccountEmail(String email) {
        // Sends the given address as the "email" parameter in a PUT to the user resource. An empty
        // string clears it.
        RequestParams params = new RequestParams();
        params.add("email", email);

        HttpEqClient.put("/neas_sc/v1/user", params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // On failure the dialog is closed and the failure shown; the screen stays open
                // and no event is posted.
                dismissRequestDialog();
                Toast.makeText(AccountManagerMailActivity.this, R.string.mail_operate_failed, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    dismissRequestDialog();
                    JSONObject json = new JSONObject(responseString);

                    // A reply without an "email" field is treated as an empty address.
                    String emails = "";
                    if (json.has("email"))
                        emails = json.getString("email");
                    AccountManager.getInstance().getAccount().setEmail(emails);
                    // The matching contact, found by the account's user id, gets the same address
                    // when it exists. No contact means only the cached account is updated.
                    Contact mContact = ContactDaoHelper.getInstance().getContactByUid(AccountManager.getInstance().getAccount().getUserId());
                    if (mContact != null) {
                        mContact.setMail(emails);
                        ContactDaoHelper.getInstance().updateData(mContact);
                    }
                    EventBus.getDefault().post(new AccountUpdateEvent(AccountUpdateEvent.TYPE_UPDATE_EMAIL, AccountUpdateEvent.ACCOUNT_UPDATE_REPONSE_SUCCESS));
                    MyLogger.getLogger().e("AccountManager:updateAccountName:Success");
                    // The mail tables are cleared only after the event is posted. A JSON parse
                    // error skips both steps, but the navigation below still runs.
                    deleteAllMailDataInDb();
                } catch (Exception e) {
                    MyLogger.getLogger().e("AccountManager:updateAccountName:JSON parsing failure" + e.toString());
                }
                // Reached on every non-failure reply, even when parsing failed, so the screen
                // always ends by showing the mail list.
                MailListActivity.showMailListActivity(AccountManagerMailActivity.this);
                finish();
            }
        });
    }

    /**
     * Safe to call twice: the null check and reset make a second call do nothing.
     */
    private void dismissRequestDialog() {
        if (requestDialog != null) {
            requestDialog.dismiss();
            requestDialog = null;
        }
    }

    /**
     * Deletes all rows from the thread, message-part, mail message and folder tables.
     */
    private void deleteAllMailDataInDb() {
        ThreadsDaoHelper.getInstance().deleteAll();
        MessagePartsDaoHelper.getInstance().deleteAll();
        MailMessageDaoHelper.getInstance().deleteAll();
        FoldersDaoHelper.getInstance().deleteAll();

    }

    private void deleteAllMailAttachmentFile() {
    }
}
