/*
 * Signs a user in to a mail account and registers that account in the app. The user types an
 * address and a password, with domain suggestions in the drop-down list, or types only the part
 * before a fixed suffix passed in the launch intent. Pressing login checks the address and builds
 * IMAP and SMTP server settings from its domain. CheckAccountTask then verifies both servers in
 * the background. On success it saves the account, starts mail polling, sends the new address to
 * the user profile service and opens the mail list. On failure it removes the account again and
 * shows a message on the main thread.
 */
package com.evrerel.qidian.mail.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.RCSApp;
import com.evrerel.qidian.app.db.bean.Contact;
import com.evrerel.qidian.app.db.daohelper.ContactDaoHelper;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.app.event.mail.MailFolderCreateEvent;
import com.evrerel.qidian.app.event.mail.MailLoginSuicideEvent;
import com.evrerel.qidian.app.event.main.AccountUpdateEvent;
import com.evrerel.qidian.common.base.activity.BaseActivity;
import com.evrerel.qidian.common.utils.DialogFactory;
import com.evrerel.qidian.common.utils.KeyBoardUtil;
import com.evrerel.qidian.common.utils.MyLogger;
import com.evrerel.qidian.common.utils.app.HttpEqClient;
import com.evrerel.qidian.k9mail_library.AuthType;
import com.evrerel.qidian.k9mail_library.AuthenticationFailedException;
import com.evrerel.qidian.k9mail_library.CertificateValidationException;
import com.evrerel.qidian.k9mail_library.ConnectionSecurity;
import com.evrerel.qidian.k9mail_library.MessagingException;
import com.evrerel.qidian.k9mail_library.ServerSettings;
import com.evrerel.qidian.k9mail_library.Store;
import com.evrerel.qidian.k9mail_library.Transport;
import com.evrerel.qidian.k9mail_library.store.RemoteStore;
import com.evrerel.qidian.mail.account.MailAccount;
import com.evrerel.qidian.mail.controller.MessagingController;
import com.evrerel.qidian.mail.preferences.Preferences;
import com.evrerel.qidian.main.manager.AccountManager;
import com.evrerel.qidian.main.receiver.MailPullReceiver;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * mAccount is created anew on each login attempt in onManualSetup, and CheckAccountTask reads it.
 * fieldName, when not empty, is appended to the typed account text to form the address, is shown
 * in fieldText and turns off the suggestion list.
 */
public class MailLoginActivity extends BaseActivity {
    private AutoCompleteTextView mAccountEt;
    private EditText mPassowrdEt;
    private Button mLoginBtn;
    private TextView fieldText;
    private String fieldName = "";
    private MailAccount mAccount;
    private String mailName = "";
    private Dialog loginDialog;
    private ImageView accountDeleteIv;
    private ImageView passwordDeleteIv;
    private Dialog tipsDialog;
    /**
     * Backing list for the suggestion adapter; it is cleared and refilled by autoAddEmails on
     * every edit.
     */
    private ArrayList<String> data;
    /**
     * Created during construction on the main thread, so posting to it from CheckAccountTask runs
     * code on the UI thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Domain suffixes offered as completions; autoAddEmails matches them with contains, not
     * startsWith.
     */
    String[] AUTO_EMAILS = {"@139.com", "@chinamobile.com", "@126.com", "@163.com", "@yeah.net", "@sina.com", "@sina.cn",
            "@tom.com", "@hotmail.com", "@outlook.com", "@qq.com", "@foxmail.com", "@yahoo.com", "@gmail.com", "@sohu.com"};
    private ArrayAdapter<String> mAdapter = null;

    /**
     * The two extras are read back in onCreate: "field" becomes fieldName and "mailname" becomes
     * the toolbar title.
     */
    public static void showMailLoginActivity(Context context, String field, String mailname) {
        Intent intent = new Intent(context, MailLoginActivity.class);
        intent.putExtra("field", field);
        intent.putExtra("mailname", mailname);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mail_login);
        if (getIntent() != null) {
            fieldName = getIntent().getStringExtra("field");
            mailName = getIntent().getStringExtra("mailname");
        }
        // initViews must run first, because initData and setListeners use the views it looks up,
        // and initViews already needs fieldName.
        initViews();
        initData();
        setListeners();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hides the soft keyboard for both fields whenever the screen stops being visible.
        KeyBoardUtil.closeKeybord(mAccountEt, this);
        KeyBoardUtil.closeKeybord(mPassowrdEt, this);
    }

    @Override
    protected void onDestroy() {
        // Both dialogs are dismissed before the window goes away. Any exception from that is
        // caught and only logged, so destruction still finishes.
        try {
            if (tipsDialog != null)
                tipsDialog.dismiss();
            if (loginDialog != null)
                loginDialog.dismiss();
        } catch (Exception e) {
            MyLogger.getLogger().d("dialog 取消失败！");
        }
        super.onDestroy();
    }

    @Override
    protected void initData() {
        data = new ArrayList<String>();
        // Suggestions are offered only in free-entry mode, with no fixed suffix. A threshold of 1
        // shows the drop-down after the first typed character.
        if (TextUtils.isEmpty(fieldName)) {
            mAccountEt.setThreshold(1);
            mAccountEt.setDropDownBackgroundDrawable(getResources().getDrawable(R.drawable.mail_bg_hint));
        }
    }

    private void initViews() {
        // The loading dialog is built up front. dismissDialog later nulls it, and the login click
        // then builds a fresh one.
        loginDialog = DialogFactory.getLoadingDialog(this, "正在登录...");
        mAccountEt = (AutoCompleteTextView) findViewById(R.id.et_login_account);
        mAccountEt.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        mPassowrdEt = (EditText) findViewById(R.id.et_login_password);
        mLoginBtn = (Button) findViewById(R.id.btn_login_mail);
        fieldText = (TextView) findViewById(R.id.tv_filed_name);
        accountDeleteIv = (ImageView) findViewById(R.id.iv_account_delete);
        passwordDeleteIv = (ImageView) findViewById(R.id.iv_password_delete);

        // With no fixed suffix there is nothing to show next to the account field, so the label is
        // removed from the layout.
        if (TextUtils.isEmpty(fieldName)) {
            fieldText.setVisibility(View.GONE);
        } else {
            fieldText.setText(fieldName);
        }
        initNavigation(0, new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mToolbar.setTitle(mailName);
    }

    private void setListeners() {
        // The clear icons empty their field and hide themselves. Each field's TextWatcher then
        // sees the empty text and disables the login button.
        accountDeleteIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mAccountEt.setText("");
                accountDeleteIv.setVisibility(View.GONE);
            }
        });
        passwordDeleteIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPassowrdEt.setText("");
                passwordDeleteIv.setVisibility(View.GONE);
            }
        });
        // The account clear icon is visible only while the field has focus and holds text. Losing
        // focus always hides it.
        mAccountEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    accountDeleteIv.setVisibility(View.GONE);
                } else {
                    if (!TextUtils.isEmpty(mAccountEt.getText().toString())) {
                        accountDeleteIv.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // Picking a suggestion completes the address, so focus moves straight to the password
        // field.
        mAccountEt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mPassowrdEt.requestFocus();
            }
        });
        mAccountEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {// 自动匹配
                String user = mAccountEt.getText().toString();
                // The suggestion list is rebuilt on each keystroke, and only in free-entry mode. A
                // new adapter is set each time so the drop-down reflects the refilled data list.
                if (!TextUtils.isEmpty(user) && TextUtils.isEmpty(fieldName)) {
                    data.clear();
                    autoAddEmails(user);
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(MailLoginActivity.this, R.layout.mail_address_config_item, data);
                    mAccountEt.setAdapter(adapter);
                    mAccountEt.showDropDown();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    accountDeleteIv.setVisibility(View.GONE);
                } else {
                    if (mAccountEt.isFocused()) {
                        accountDeleteIv.setVisibility(View.VISIBLE);
                    }
                }
                // Login is enabled only when both fields hold text. The same check is repeated in
                // the password watcher because either field can change last.
                if (!TextUtils.isEmpty(mAccountEt.getText()) && !TextUtils.isEmpty(mPassowrdEt.getText())) {
                    mLoginBtn.setEnabled(true);
                } else {
                    mLoginBtn.setEnabled(false);
                }
            }
        });

        mPassowrdEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    passwordDeleteIv.setVisibility(View.GONE);
                } else {
                    if (!TextUtils.isEmpty(mPassowrdEt.getText().toString())) {
                        passwordDeleteIv.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        mPassowrdEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    passwordDeleteIv.setVisibility(View.GONE);
                } else {
                    // Like the account field, the clear icon appears only for a focused, non-empty
                    // field.
                    if(mPassowrdEt.isFocused()){
                        passwordDeleteIv.setVisibility(View.VISIBLE);
                    }
                }

                if (!TextUtils.isEmpty(mAccountEt.getText()) && !TextUtils.isEmpty(mPassowrdEt.getText())) {
                    mLoginBtn.setEnabled(true);
                } else {
                    mLoginBtn.setEnabled(false);
                }
            }
        });
        mLoginBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isEmail(mAccountEt.getText().toString().trim() + fieldName)) {
                    Toast.makeText(MailLoginActivity.this, "邮箱地址输入错误！", Toast.LENGTH_SHORT).show();
                } else {
                    MobclickAgent.onEvent(MailLoginActivity.this, "LoginMail");
                    // The button stays disabled while the check runs, which blocks repeat
                    // submissions. showErrorDialong enables it again after a failure.
                    mLoginBtn.setEnabled(false);
                    passwordDeleteIv.setVisibility(View.GONE);
                    accountDeleteIv.setVisibility(View.GONE);
                    if (loginDialog != null) {
                        // loginDialog is null after dismissDialog has run, so this branch rebuilds
                        // it.
                        if (!loginDialog.isShowing())
                            loginDialog.show();
                    } else {
                        loginDialog = DialogFactory.getLoadingDialog(MailLoginActivity.this, "正在登陆...");
                        loginDialog.show();
                    }
                    //login action
                    onManualSetup();

                }

            }
        });
    }

    public boolean isEmail(String email) {

        String str = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";

        Pattern p = Pattern.compile(str);

        Matcher m = p.matcher(email);

        return m.matches();

    }

    /**
     * Fills data with full-address guesses. Without '@', every suffix is appended, so "abc" gives
     * 15 entries. With '@', the text from the first '@' on must appear inside a suffix, and that
     * suffix replaces it. So "abc@" keeps all 15, because every suffix contains "@", while "abc@x"
     * keeps none.
     */
    private void autoAddEmails(String input) {
        if (input.length() > 0) {
            if (input.contains("@")) {
                int index = input.indexOf("@");
                String front = input.substring(0, index);
                String end = input.substring(index);
                for (int i = 0; i < AUTO_EMAILS.length; i++) {
                    if (AUTO_EMAILS[i].contains(end)) {
                        data.add(front + AUTO_EMAILS[i]);
                    }
                }
            } else {
                for (int i = 0; i < AUTO_EMAILS.length; i++) {
                    data.add(input + AUTO_EMAILS[i]);
                }
            }
        }
    }

    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
        }
    };

    private Handler handler = new Handler();

    private void onManualSetup() {
        // Here the suffix is appended before trimming; the click handler trimmed the typed part
        // first.
        String email = (mAccountEt.getText().toString() + fieldName).trim();
        String[] emailParts = splitEmail(email);
        String user = emailParts[0];
        String domain = emailParts[1];
        mAccount = Preferences.getIntance(this).newAccount();
        // Both servers get the same plain-password authentication, credentials and no client
        // certificate.
        AuthType authenticationType = AuthType.PLAIN;
        String password = mPassowrdEt.getText().toString();
        mAccount.setEmail(email);
        String clientCertificateAlias = null;

        ServerSettings storeServer = null;
        ServerSettings transportServer = null;
        // Any address containing the tested substring uses IMAP port 143 and SMTP port 25 without
        // connection security. All other addresses use 993 and 465 with SSL/TLS required.
        if (email.contains("chinamobile")) {
            storeServer = new ServerSettings(ServerSettings.Type.IMAP, "imap." + domain, 143, ConnectionSecurity.NONE, authenticationType, user, password, clientCertificateAlias);
            transportServer = new ServerSettings(ServerSettings.Type.SMTP, "smtp." + domain, 25, ConnectionSecurity.NONE, authenticationType, user, password, clientCertificateAlias);
        } else {
            storeServer = new ServerSettings(ServerSettings.Type.IMAP, "imap." + domain, 993, ConnectionSecurity.SSL_TLS_REQUIRED, authenticationType, user, password, clientCertificateAlias);
            transportServer = new ServerSettings(ServerSettings.Type.SMTP, "smtp." + domain, 465, ConnectionSecurity.SSL_TLS_REQUIRED, authenticationType, user, password, clientCertificateAlias);
        }
        // The settings are stored on the account only as URIs. setupFolderNames also writes to
        // mAccount, so mAccount must already exist when it runs.
        String storeUri = RemoteStore.createStoreUri(storeServer);
        String transportUri = Transport.createTransportUri(transportServer);
        setupFolderNames(domain);
        mAccount.setStoreUri(storeUri);
        mAccount.setTransportUri(transportUri);
        // The server check runs off the UI thread; its results reach the screen only through
        // handler and mHandler posts.
        new CheckAccountTask(mAccount, email).execute();
    }

    private String[] splitEmail(String email) {
        String[] retParts = new String[2];
        String[] emailParts = email.split("@");
        // Returns the text before and after the first '@'. Callers pass an address that already
        // passed isEmail, so both parts are present.
        retParts[0] = emailParts.length > 0 ? emailParts[0] : "";
        retParts[1] = emailParts.length > 0 ? emailParts[1] : "";
        return retParts;
    }

    private void setupFolderNames(String domain) {
        // Default special-folder names. The branches below adjust them by domain suffix, and only
        // the last branch sets the spam folder name from a string resource.
        mAccount.setDraftsFolderName("Drafts");
        mAccount.setTrashFolderName("Trash");
        mAccount.setSentFolderName("Sent");
        mAccount.setArchiveFolderName("Archive");

        // Yahoo! has a special folder for Spam, called "Bulk Mail".
        if (domain.endsWith(".yahoo.com")) {
            mAccount.setSpamFolderName("Bulk Mail");
        } else if (domain.endsWith("qq.com")) {
            mAccount.setSentFolderName("Sent Messages");
            mAccount.setTrashFolderName("Deleted Messages");
        } else {
            mAccount.setSpamFolderName(getString(R.string.special_mailbox_name_spam));
        }
    }

    /**
     * The steps run in a fixed order: check incoming settings, list folders, check outgoing
     * settings, then save. The account is saved and polling starts only after all three checks
     * pass. Any exception in between goes to one of the catch blocks.
     */
    private class CheckAccountTask extends AsyncTask<Void, Integer, Void> {
        private final MailAccount account;
        private String emailAddress;
        private CheckAccountTask(MailAccount account,String emailAddress) {
            this.account = account;
            this.emailAddress = emailAddress;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                checkIncoming();
                // The folder list is fetched synchronously between the two checks, so the log line
                // below can report the inbox name the server listing produced.
                MessagingController.getInstance(getApplication()).listFoldersSynchronous(account, true, null);
                MyLogger.getLogger().w("account inbox folder name :" + account.getInboxFolderName());
                checkOutgoint();
                MyLogger.getLogger().d("save Mail account to preference");
                // The address and the display name of the signed-in app user are set just before
                // the account is saved to Preferences.
                mAccount.setEmail(emailAddress);
                mAccount.setName(AccountManager.getInstance().getAccount().getName());
                mAccount.save(Preferences.getIntance(MailLoginActivity.this));
                // 开始定时收信
                sendBroadcast(new Intent(MailPullReceiver.RECEIVER_POLL_SERVICE).setPackage(getPackageName()));
                createMailFile(mAccount.getUuid());// 创建uuid文件夹
                // modifyAccountEmail is posted to the main-thread handler instead of being called
                // from this worker thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        modifyAccountEmail(emailAddress);
                    }
                });
                Thread.sleep(200);
                MailLoginActivity.this.gotoMailListActivity(account);
            } catch (final AuthenticationFailedException afe) {// 验证异常
                MyLogger.getLogger().e("AuthenticationFailedException:" + afe.getMessage());
                showErrorDialong("提示", "用户名或密码错误");

                afe.printStackTrace();
                Preferences.getIntance(MailLoginActivity.this).removeAccount(mAccount);
            } catch (final CertificateValidationException cve) {// 认证失败
                MyLogger.getLogger().e("CertificateValidationException:" + cve.getMessage());
                cve.printStackTrace();
                showErrorDialong("提示", "验证失败，请重试！");
                Preferences.getIntance(MailLoginActivity.this).removeAccount(mAccount);
            } catch (final Throwable t) {
                MyLogger.getLogger().e("Throwable error message:" + t.getMessage());
                t.printStackTrace();
                showErrorDialong("提示", "无法连接到服务器！");
                Preferences.getIntance(MailLoginActivity.this).removeAccount(mAccount);
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }


    /**
     * checkSettings throws on failure, and the exception type decides which message
     * CheckAccountTask shows.
     */
    private void checkIncoming() throws MessagingException {
        MyLogger.getLogger().d("check incoming setting!");
        mAccount.getRemoteStore().checkSettings();
    }

    private void checkOutgoint() throws MessagingException {
        MyLogger.getLogger().d("check smtp transport setting!");
        // Opening the transport is what tests the SMTP settings. It is closed before opening, so
        // the test starts from a closed state, and closed again afterwards because no mail is
        // sent.
        Transport transport = Transport.getInstance(RCSApp.getInstance(), mAccount);
        transport.close();
        transport.open();
        transport.close();
    }

    /**
     * Called from the worker thread, so everything is posted to mHandler. The loading dialog is
     * closed and the login button re-enabled so the user can correct the input and retry.
     */
    private void showErrorDialong(final String title, final String message) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (loginDialog != null)
                    loginDialog.dismiss();
                if (mLoginBtn != null)
                    mLoginBtn.setEnabled(true);
                generateDialog(title, message);

            }
        });
    }

    private void generateDialog(String title, final String message) {
        // Only one tips dialog exists at a time; an earlier one is dismissed and dropped before
        // the new one is built.
        if (tipsDialog != null) {
            if (tipsDialog.isShowing()) {
                tipsDialog.dismiss();
            }
            tipsDialog = null;
        }

        // Both buttons only close the dialog.
        tipsDialog = DialogFactory.getConfirmDialog(MailLoginActivity.this, message, "取消", "确定", new OnClickListener() {

            @Override
            public void onClick(View v) {
                tipsDialog.dismiss();
            }
        }, new OnClickListener() {

            @Override
            public void onClick(View v) {
                tipsDialog.dismiss();
            }
        });
        tipsDialog.show();
    }

    private void gotoMailListActivity(MailAccount account) {
        // The uuid extra tells MailListActivity which account to show. This screen then finishes
        // and posts MailLoginSuicideEvent for any EventBus subscribers.
        dismissDialog();
        Intent intent = new Intent();
        intent.setClass(MailLoginActivity.this, MailListActivity.class);
        intent.putExtra("uuid", account.getUuid()); // 跳转到对应账户的邮件列表
        MailLoginActivity.this.startActivity(intent);
        MailLoginActivity.this.finish();
        EventBus.getDefault().post(new MailLoginSuicideEvent());
    }

    /**
     * When a MailFolderCreateEvent is delivered, the loading dialog is closed whatever result it
     * carries.
     */
    public void onEventMainThread(IEventType iEventType) {
        if (iEventType instanceof MailFolderCreateEvent) {
            if (((MailFolderCreateEvent) iEventType).getType() == MailFolderCreateEvent.FOLDER_CREATE_SUCCESS) {
                dismissDialog();
            } else {
                dismissDialog();
            }
        }
    }

    private void createMailFile(String fileName) {
        // Creates a directory named after the account uuid inside the app-specific external alarms
        // directory. mkdirs also creates missing parent directories, and its result is not
        // checked.
        File file = new File(getExternalFilesDir(Environment.DIRECTORY_ALARMS), fileName);
        Log.e("dd", "file:" + file.getAbsolutePath());
        file.mkdirs();
    }

    /**
     * 更新邮箱地址
     */
    public void modifyAccountEmail(final String newEmail) {
        // Sends the new address as the "email" parameter of a PUT request to the user endpoint.
        RequestParams requestParams = new RequestParams();
        requestParams.add("email", newEmail);
        HttpEqClient.put("/neas_sc/v1/user", requestParams, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String email;
                    // A reply without an "email" key gives an empty string. That fails isEmail, so
                    // the local account and contact stay unchanged.
                    if (jsonObject.has("email")) {
                        email = jsonObject.getString("email");
                    } else {
                        email = "";
                    }
                    if (isEmail(email)) {
                        // A valid address is copied to the signed-in user and to the contact row
                        // for that user id, if one exists.
                        AccountManager.getInstance().getAccount().setEmail(email);
                        Contact contact = ContactDaoHelper.getInstance().getContactByUid(AccountManager.getInstance().getAccount().getUserId());
                        if (contact != null) {
                            contact.setMail(email);
                            ContactDaoHelper.getInstance().updateData(contact);
                        }
                    }
                    // The update event is posted whenever the JSON parses, even if the returned
                    // address was rejected. A parse failure skips it and is only logged.
                    EventBus.getDefault().post(new AccountUpdateEvent(AccountUpdateEvent.TYPE_UPDATE_EMAIL, AccountUpdateEvent.ACCOUNT_UPDATE_REPONSE_SUCCESS));
                    MyLogger.getLogger().e("AccountManager:updateAccountName:Success");
                } catch (Exception e) {
                    MyLogger.getLogger().e("AccountManager:updateAccountName:JSON parsing failure" + e.toString());
                }
            }

            // A failed request is ignored, so the mail account stays saved even if the profile
            // address is not updated.
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
            }
        });
    }

    private void dismissDialog() {
        if (loginDialog != null && loginDialog.isShowing()) {
            loginDialog.dismiss();
        }
        // Nulling the field makes the next login click build a new loading dialog.
        loginDialog = null;
    }
}
