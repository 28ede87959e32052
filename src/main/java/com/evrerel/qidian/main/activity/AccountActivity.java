/*
 * Shows the signed-in user's account screen and routes each row's tap to the screen or request
 * that changes it. onCreate finds the views, loads the cached Account from AccountManager into
 * them, then wires the click listeners. Changes made elsewhere come back as AccountUpdateEvent or
 * SignEvent, and onEventMainThread repaints only the affected views. Portrait changes go through
 * the image chooser and return via onActivityResult to the clipping screen. Renaming and logout
 * show a loading dialog, then post a delayed message to the Handler, which makes the
 * AccountManager or LoginManager call.
 */
package com.evrerel.qidian.main.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.db.bean.Contact;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.app.event.contact.SignEvent;
import com.evrerel.qidian.app.event.main.AccountUpdateEvent;
import com.evrerel.qidian.common.base.activity.BaseEventActivity;
import com.evrerel.qidian.common.utils.DialogFactory;
import com.evrerel.qidian.common.utils.app.HeadImgCreate;
import com.evrerel.qidian.common.utils.app.HttpEqClient;
import com.evrerel.qidian.common.view.widget.RoundImageView;
import com.evrerel.qidian.workmoments.util.ToastUtil;
import com.evrerel.qidian.mail.activity.MailListActivity;
import com.evrerel.qidian.main.bean.Account;
import com.evrerel.qidian.main.bean.Corporation;
import com.evrerel.qidian.main.manager.AccountManager;
import com.evrerel.qidian.main.manager.LoginManager;
import com.evrerel.qidian.main.utils.AccountUtils;
import com.evrerel.qidian.message.activity.ImageChooserActivity;
import com.evrerel.qidian.workmoments.activity.MomentPersonalPageActivity;
import com.evrerel.qidian.workmoments.entity.UserInfo;
import com.evrerel.qidian.workmoments.http.NetworkUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

/**
 * Description: 帐号详情界面
 */
public class AccountActivity extends BaseEventActivity implements View.OnClickListener {

    public static final int REQUEST_SIGN = 1000;

    private RoundImageView riv_account_portrait;
    private ImageView iv_account_edit_name;
    /**
     * Cached account from AccountManager, set in initDatas and reloaded there after a successful
     * rename. The name, avatar, email and personal-page data are all read from it.
     */
    private Account account;
    private TextView tv_account_name;
    private TextView tv_account_set_email;
    private TextView tv_account_change_email, tv_account_change_tel;
    private LinearLayout ll_account_change_email, ll_account_change_tel;
    private LinearLayout ll_account_logout;
    private LinearLayout ll_account_change_psw;
    /**
     * Loading dialog shown while a rename is pending; the name-update event dismisses it whether
     * the update succeeded or failed.
     */
    private Dialog updateNameDialog;
    private LinearLayout ll_sign, llMail;
    /**
     * Image path handed to PortraitClipActivity; the picture-chooser result sets it to the first
     * selected path.
     */
    private String pic_file;
    private LinearLayout llPersonal;

    /**
     * Opens this screen with no extras; everything shown is read from AccountManager.
     */
    public static void startAccountActivityFromMenu(Context mContext) {
        Intent intent = new Intent(mContext, AccountActivity.class);
        mContext.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_account);
        // The order matters: initDatas writes into views that findViews must have bound, and
        // initViews reads the account field that initDatas sets.
        findViews();
        initDatas();
        initViews();
        setLinsteners();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 控件初始化和绑定
     */
    private TextView tvSign, tvCompany, tvShorNum, tvPhone, tvMail;

    private void findViews() {
        llMail = (LinearLayout) findViewById(R.id.llMail);
        ll_account_logout = (LinearLayout) findViewById(R.id.ll_account_logout);
        ll_account_change_tel = (LinearLayout) findViewById(R.id.ll_account_change_tel);
        ll_account_change_psw = (LinearLayout) findViewById(R.id.ll_account_change_psw);
        ll_sign = (LinearLayout) findViewById(R.id.llSign);
        llPersonal = (LinearLayout) findViewById(R.id.llPersonal);

        tv_account_name = (TextView) findViewById(R.id.tv_account_name);
        tv_account_change_email = (TextView) findViewById(R.id.tv_account_change_email);
        tv_account_change_tel = (TextView) findViewById(R.id.tv_account_change_tel);

        tvSign = (TextView) findViewById(R.id.tvSign);
        tvCompany = (TextView) findViewById(R.id.tvCompany);
        tvShorNum = (TextView) findViewById(R.id.tvShorNum);
        tvPhone = (TextView) findViewById(R.id.tvPhone);
        tvMail = (TextView) findViewById(R.id.tvMail);

        riv_account_portrait = (RoundImageView) findViewById(R.id.riv_account_portrait);
        iv_account_edit_name = (ImageView) findViewById(R.id.iv_account_edit_name);
        ll_account_change_email = (LinearLayout) findViewById(R.id.ll_account_change_email);
        tv_account_set_email = (TextView) findViewById(R.id.tv_account_set_email);
        AccountManager.getInstance().getLoginPermission();
        tvSign.setOnClickListener(this);
        llPersonal.setOnClickListener(this);
    }

    /**
     * Fills the signature, company, short number, phone and mail rows from the account's contact.
     * It is called again after a rename to refresh the account reference.
     */
    private void initDatas() {
        account = AccountManager.getInstance().getAccount();
        Contact mContact = account.getContact();
        // Without a contact, none of these rows is written, so they keep their layout defaults and
        // the mail row stays visible.
        if (mContact != null) {
            tvSign.setText(account.getContact().getMessage());
            tvCompany.setText(account.getLoginCorporation().getCorp_name());
            // A short number of "0" is shown the same as a missing one: as blank text. Any other
            // value is shown as stored.
            if (!TextUtils.isEmpty(account.getContact().getShortphone()) && account.getContact().getShortphone().equals("0")) {
                tvShorNum.setText("");
            } else if (TextUtils.isEmpty(account.getContact().getShortphone())) {
                tvShorNum.setText("");
            } else {
                tvShorNum.setText(account.getContact().getShortphone());
            }
            tvPhone.setText(account.getPhone());

            // An empty contact mail hides the whole mail row instead of showing a blank value.
            if (TextUtils.isEmpty(account.getContact().getMail())) {
                llMail.setVisibility(View.GONE);
            } else {
                tvMail.setText(account.getContact().getMail());
            }
        }
    }

    /**
     * 输入框初始化，从本地读取缓存数据
     */
    private void initViews() {
        // The title shows the account-info string, and the right title button is disabled and made
        // invisible because this screen has no right-hand action.
        tvLeftText.setText(R.string.accountInfo);
        tvRight.setEnabled(false);
        tvRight.setVisibility(View.INVISIBLE);

        HeadImgCreate.getAvatarBitmap(riv_account_portrait, account.getUserId(), account.getAvatarTime(), account.getName());
        String mName = "";
        // Names longer than 11 characters are split after the tenth. For a 12-character name, 10
        // characters, a newline, then 2 characters. A name of exactly 11 stays on one line.
        if (account.getName().length() > 11) {
            mName = account.getName().substring(0, 10) + "\n" + account.getName().substring(10);
        } else {
            mName = account.getName();
        }
        tv_account_name.setText(mName);

        tv_account_change_tel.setText(account.getPhone());

        // The email row's label switches between "set" and "change" wording, and the address line
        // appears only when an email exists.
        if (TextUtils.isEmpty(account.getEmail())) {
            tv_account_set_email.setText("设置电子邮件");
            tv_account_change_email.setVisibility(View.GONE);
        } else {
            tv_account_set_email.setText("更改电子邮件");
            tv_account_change_email.setVisibility(View.VISIBLE);
            tv_account_change_email.setText(account.getEmail());
        }
    }

    /**
     * Attaches this activity as the click listener of the editable rows, whose onClick switch then
     * branches on the view id.
     */
    private void setLinsteners() {
        ll_account_logout.setOnClickListener(this);
        riv_account_portrait.setOnClickListener(this);
        iv_account_edit_name.setOnClickListener(this);
        ll_account_change_psw.setOnClickListener(this);
        ll_account_change_email.setOnClickListener(this);

        // The phone row only becomes tappable when AccountManager allows editing the phone number;
        // otherwise taps on it do nothing.
        if (AccountManager.getInstance().isEditAccountTel()) {
            ll_account_change_tel.setOnClickListener(this);
        }
    }

    @Override
    public void onEventMainThread(IEventType event) {
        if (event instanceof AccountUpdateEvent) {
            switch (((AccountUpdateEvent) event).getRequest_type()) {
                case AccountUpdateEvent.TYPE_UPDATE_NAME://修改姓名
                    int responseType = ((AccountUpdateEvent) event).getResponse_type();
                    if (responseType == AccountUpdateEvent.ACCOUNT_UPDATE_REPONSE_SUCCESS) {
                        // initDatas reloads the account first, so the name and avatar below come
                        // from the updated account.
                        initDatas();
                        String mName = "";
                        if (account.getName().length() > 11) {
                            mName = account.getName().substring(0, 10) + "\n" + account.getName().substring(10);
                        } else {
                            mName = account.getName();
                        }
                        tv_account_name.setText(mName);
                        HeadImgCreate.getAvatarBitmap(riv_account_portrait, account.getUserId(), account.getAvatarTime(), account.getName());
                    } else {
                        Toast.makeText(this, "姓名修改失败!", Toast.LENGTH_SHORT).show();
                    }
                    // The loading dialog is closed on both success and failure so it never stays
                    // up after a reply.
                    if (updateNameDialog != null && updateNameDialog.isShowing()) {
                        updateNameDialog.dismiss();
                    }
                    break;
                case AccountUpdateEvent.TYPE_UPDATE_TEL://修改号码
                    // The phone number is re-read from AccountManager instead of from the cached
                    // account field.
                    tv_account_change_tel.setText(AccountManager.getInstance().getAccount().getPhone());
                    break;
                case AccountUpdateEvent.TYPE_UPDATE_PORTRAIT://修改头像
                    // The avatar time comes from AccountManager's current account, so the image is
                    // reloaded for the new portrait.
                    HeadImgCreate.getAvatarBitmap(riv_account_portrait, account.getUserId(), AccountManager.getInstance().getAccount().getAvatarTime(), account.getName());
                    break;
                case AccountUpdateEvent.TYPE_UPDATE_EMAIL://设置邮箱
                    responseType = ((AccountUpdateEvent) event).getResponse_type();
                    // Only a successful reply changes the email views; a failure leaves them as
                    // they were.
                    if (responseType == AccountUpdateEvent.ACCOUNT_UPDATE_REPONSE_SUCCESS) {
                        String email = AccountManager.getInstance().getAccount().getEmail();
                        if (TextUtils.isEmpty(email)) {
                            tv_account_set_email.setText("设置电子邮件");
                            tv_account_change_email.setVisibility(View.GONE);
                        } else {
                            tv_account_set_email.setText("更改电子邮件");
                            tv_account_change_email.setVisibility(View.VISIBLE);
                            tv_account_change_email.setText(account.getEmail());
                        }
                    }
                    break;
            }
        } else if (event instanceof SignEvent) {
            // A signature change only refreshes the signature text, read again from
            // AccountManager's account contact.
            tvSign.setText(AccountManager.getInstance().getAccount().getContact().getMessage());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0://拍照
                    if (resultCode == RESULT_OK) {
                        // A missing photo file is reported and the clipping screen is not opened.
                        if (pic_file == null || !(new File(pic_file).exists())) {
                            Toast.makeText(this, "照片拍摄出错无法发送，请检查权限或稍后再试!", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    break;
                case ImageChooserActivity.REQUEST_GET_PIC://选择图片
                    if (resultCode == RESULT_OK) {
                        try {
                            // Only the first selected path is used. An empty list makes get(0)
                            // throw, the catch swallows the exception, and pic_file keeps its
                            // previous value.
                            ArrayList<String> selectImgs = data.getStringArrayListExtra("select_imgs");
                            if (selectImgs != null) {
                                pic_file = selectImgs.get(0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                default:
                    // Any other request code returns here, so the clipping screen is not opened.
                    return;
            }
            // Runs after RESULT_OK for requests 0 and 1, passing pic_file as left by the
            // switch.
            PortraitClipActivity.startPortraitClipActivity(this, pic_file);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.riv_account_portrait://修改头像
                // Without a network connection the portrait change is refused with a toast before
                // the chooser opens.
                if (!NetworkUtil.isNetworkAvailable(AccountActivity.this)) {
                    ToastUtil.showToast(AccountActivity.this, "网络未连接");
                    return;
                }
                MobclickAgent.onEvent(AccountActivity.this, "UpdatePortrait");
                ImageChooserActivity.startImageChooserActivitySingle(this);
                break;
            case R.id.tvSign://签名
                if (!NetworkUtil.isNetworkAvailable(AccountActivity.this)) {
                    ToastUtil.showToast(AccountActivity.this, "网络未连接");
                    return;
                }
                // Opening the signature editor requires a contact on the account; without one a
                // no-permission toast is shown.
                if (AccountManager.getInstance().getAccount().getContact() != null) {
                    Intent intent = new Intent(this, SignActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(this, R.string.noPermission, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.llPersonal://个人信息
                // Builds a UserInfo from the cached account and opens the personal page. Its
                // avatar, name, organisations and phone also go in as separate extras alongside
                // the whole object.
                if (NetworkUtil.isNetworkAvailable(AccountActivity.this)) {
                    Intent intent = new Intent(AccountActivity.this, MomentPersonalPageActivity.class);
                    UserInfo ui = new UserInfo();
                    ui.setPhone(account.getPhone());
                    ui.setEmail(account.getEmail());
                    ui.setName(account.getName());
                    ui.setAvatar(HttpEqClient.getUserHeadUrl(account.getUserId(), account.getAvatarTime()));
                    // The id repeats the user id around an underscore; a user id of 42 gives
                    // "42_42".
                    ui.setId(account.getUserId() + "_" + account.getUserId());
                    ui.setUid(account.getUserId());
                    ArrayList<String> orgs = new ArrayList<String>();
                    // Every corporation of the account adds its name, so a user in two
                    // corporations gets a list with two organisation names.
                    for (Corporation c : account.getCorporationList()) {
                        orgs.add(c.getCorp_name());
                    }
                    ui.setOrgname(orgs);
                    Contact mContact = account.getContact();
                    // A missing contact or an empty short number both give an empty short number.
                    if (mContact != null && !TextUtils.isEmpty(mContact.getShortphone())) {
                        ui.setShortnum(mContact.getShortphone());
                    } else {
                        ui.setShortnum("");
                    }
                    intent.putExtra("ui_avatar", ui.getAvatar());
                    intent.putExtra("ui_name", ui.getName());
                    intent.putStringArrayListExtra("ui_orgname", (ArrayList<String>) ui.getOrgname());
                    intent.putExtra("ui_phone", ui.getPhone());
                    intent.putExtra("ui", ui);
                    startActivity(intent);
                } else {
                    ToastUtil.showToast(AccountActivity.this, getString(R.string.hint_network_error));
                }
                break;
            case R.id.iv_account_edit_name://修改姓名
                // The dialog's confirm handler reads the typed name from the tapped view's tag. A
                // name that fails validation shows a toast. A valid name that equals the current
                // one does nothing.
                MobclickAgent.onEvent(AccountActivity.this, "UpdateName");
                // The account name pre-fills the dialog, without the newline inserted for display
                // of long names.
                Dialog dialog = DialogFactory.getInputDialog(AccountActivity.this, "请输入姓名", "姓名", account.getName(), "取消", "确定", null,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (AccountUtils.validateUserName(v.getTag().toString())) {
                                    if (!v.getTag().toString().equals(account.getName())) {
                                        updateNameDialog = DialogFactory.getLoadingDialog(AccountActivity.this, "正在修改姓名…");
                                        updateNameDialog.show();
                                        // The rename is sent to the Handler as message 2, with the
                                        // name in the "name" bundle key, after a 2000 ms delay
                                        // while the loading dialog shows.
                                        Message message = handler.obtainMessage();
                                        message.what = 2;
                                        Bundle dataMsg = new Bundle();
                                        dataMsg.putString("name", v.getTag().toString());
                                        message.setData(dataMsg);
                                        handler.sendMessageDelayed(message, 2000);
                                    }
                                } else {
                                    Toast.makeText(AccountActivity.this, "姓名含有非法字符，请重新输入", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                dialog.show();
                break;
            case R.id.ll_account_change_tel://修改号码
                MobclickAgent.onEvent(AccountActivity.this, "UpdatePhoneNumber");
                // Shown only when the phone row is clickable, which setLinsteners allows only when
                // editing the phone number is permitted.
                AccountTelInputActivity.startAccountTelInputActivity(this);
                break;
            case R.id.ll_account_change_email:
                MobclickAgent.onEvent(AccountActivity.this, "UpdateMail");
                // Without an email the mail list opens; with one, the mail management screen opens
                // and receives the current address.
                if (TextUtils.isEmpty(account.getEmail())) {
                    MailListActivity.showMailListActivity(this);//未设置邮箱时进入邮件列表
                } else {
                    AccountManagerMailActivity.showAccountManagerMailActity(this, account.getEmail());//已设置邮箱时进入邮箱管理
                }
                break;
            case R.id.ll_account_change_psw://修改密码
                MobclickAgent.onEvent(AccountActivity.this, "UpdatePassword");
                AccountPswActivity.startAccountPswActivity(this);
                break;
            case R.id.ll_account_logout://退出
                MobclickAgent.onEvent(AccountActivity.this, "Logout");
                // Logout needs a confirmation. Confirming shows a loading dialog and, after 2000
                // ms, message 1 makes the Handler call LoginManager.logOut.
                Dialog dialogConfirm = DialogFactory.getConfirmDialog(AccountActivity.this, "退出后将接收不到消息，确认退出？", "取消", "退出", null,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Dialog dialogLoading = DialogFactory.getLoadingDialog(AccountActivity.this, "正在退出账号…");
                                dialogLoading.show();
                                handler.sendEmptyMessageDelayed(1, 2000);
                            }
                        });
                dialogConfirm.show();
                break;
        }
    }

    /**
     * Runs on the thread that created this activity, which is the main thread. Message 1 logs out;
     * message 2 sends the name taken from the "name" bundle key to AccountManager.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1://注销
                    LoginManager.getInstance().logOut(AccountActivity.this);
                    break;
                case 2://修改姓名
                    AccountManager.getInstance().updateAccountName(msg.getData().getString("name"));
                    break;
            }
        }
    };
}
