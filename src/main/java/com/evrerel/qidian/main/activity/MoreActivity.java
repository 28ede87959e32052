/*
 * Shows the "more" menu. It holds the logged-in user's avatar, name and phone and the current
 * team's name and plan badge. It also has rows for account, QR code, sharing, help, password,
 * about, team switching and settings. initView reads the account from AccountManager to fill the
 * header and badge, and registers this activity as click listener on the rows. onClick logs an
 * analytics event for the tapped row, then opens the matching screen. Logout asks for confirmation
 * first.
 */
package com.evrerel.qidian.main.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.db.bean.Contact;
import com.evrerel.qidian.app.db.daohelper.ContactDaoHelper;
import com.evrerel.qidian.common.base.activity.BaseActivity;
import com.evrerel.qidian.common.utils.DialogFactory;
import com.evrerel.qidian.common.utils.app.HeadImgCreate;
import com.evrerel.qidian.discover.activity.RcsWebActivity;
import com.evrerel.qidian.main.manager.AccountManager;
import com.evrerel.qidian.main.manager.LoginManager;
import com.umeng.analytics.MobclickAgent;

public class MoreActivity extends BaseActivity{

    private RelativeLayout rl_menu_account;

    private LinearLayout menu_layout;
	private RelativeLayout rl_menu_left_set;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_sliding_menu);

    }

    @Override
    protected void initView() {
        super.initView();

        // Clears the left header text and hides and disables the right header view, leaving the
        // title.
        tvLeftText.setText("");
        tvTitle.setText(R.string.more);
        tvRight.setVisibility(View.INVISIBLE);
        tvRight.setEnabled(false);

        rl_menu_account = (RelativeLayout) findViewById(R.id.rl_menu_account);
        rl_menu_left_set = (RelativeLayout) findViewById(R.id.rl_menu_left_set);
        menu_layout = (LinearLayout)findViewById(R.id.menu);

        ((TextView)findViewById(R.id.tv_menu_left_accounts)).setText(AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_name());
        initAccountView();
        initGrantView();
        findViewById(R.id.rl_menu_left_about).setOnClickListener(this);
        findViewById(R.id.rl_menu_left_qrcode).setOnClickListener(this);
        findViewById(R.id.rl_menu_left_share).setOnClickListener(this);
        findViewById(R.id.rl_menu_left_switch).setOnClickListener(this);
        findViewById(R.id.rl_menu_left_skin).setOnClickListener(this);
        findViewById(R.id.rl_menu_left_feedback).setOnClickListener(this);
        findViewById(R.id.rl_menu_left_updatePwd).setOnClickListener(this);

        findViewById(R.id.ll_account_logout).setOnClickListener(this);

        if (!AccountManager.getInstance().isTeamCantEdit()) {
            findViewById(R.id.rl_menu_left_accounts).setOnClickListener(this);
        }
        rl_menu_account.setOnClickListener(this);
        rl_menu_left_set.setOnClickListener(this);
    }

    private void initAccountView() {
        // Avatar, phone and name are filled only when the account has a contact; otherwise the
        // layout's own content stays. The avatar is built from the user id, avatar time and name.
        if (AccountManager.getInstance().getAccount().getContact() != null){
            HeadImgCreate.getAvatarBitmap(((ImageView) findViewById(R.id.riv_menu_portrait)), AccountManager.getInstance().getAccount()
                    .getUserId(), AccountManager.getInstance().getAccount().getAvatarTime(), AccountManager.getInstance().getAccount().getName());
            ((TextView)findViewById(R.id.tv_menu_note)).setText(AccountManager.getInstance().getAccount().getPhone());
            ((TextView)findViewById(R.id.tv_menu_name)).setText(AccountManager.getInstance().getAccount().getName());
        }
    }

    private void initGrantView(){
        // A "FREE" status shows the plain icon with no badge. Any other status shows the pro icon
        // and a visible badge. The badge uses the active image for "ACTIVE" and the expired image
        // otherwise. A null status, for example, fails both equals checks and gets the pro icon
        // with the expired badge.
        if ("FREE".equals(AccountManager.getInstance().getAccount().getLoginCorporation().getStatus())){
            ((ImageView) findViewById(R.id.iv_menu_left_accounts)).setImageResource(R.drawable.menu_left_accounts);
            findViewById(R.id.iv_menu_left_accounts_proicon).setVisibility(View.GONE);
        }else{
            ((ImageView) findViewById(R.id.iv_menu_left_accounts)).setImageResource(R.drawable.menu_left_accounts_pro);
            findViewById(R.id.iv_menu_left_accounts_proicon).setVisibility(View.VISIBLE);
            if ("ACTIVE".equals(AccountManager.getInstance().getAccount().getLoginCorporation().getStatus())){
                ((ImageView) findViewById(R.id.iv_menu_left_accounts_proicon)).setImageResource(R.drawable.menu_left_accounts_proicon);
            }else {
                ((ImageView) findViewById(R.id.iv_menu_left_accounts_proicon)).setImageResource(R.drawable.menu_left_accounts_proicon_expired);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The base class sees the click first. Registered ids without a case here, such as the
        // skin row, fall to default and get no further handling in this method.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.ll_account_logout:
            	MobclickAgent.onEvent(MoreActivity.this, "Logout");
            	// Logout runs only from the dialog's confirm callback. That callback first shows a
            	// loading dialog and then calls LoginManager.logOut.
            	Dialog dialog = DialogFactory.getConfirmDialog(MoreActivity.this, "退出后将接收不到消息，确认退出？", "取消", "退出", null, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Dialog loadingDialog = DialogFactory.getLoadingDialog(MoreActivity.this,"正在退出账号…");
                        loadingDialog.show();
                        LoginManager.getInstance().logOut(MoreActivity.this);
                    }
                });
                dialog.show();
                break;
            case R.id.rl_menu_account:
            	MobclickAgent.onEvent(MoreActivity.this, "PersonalAccount");
                AccountActivity.startAccountActivityFromMenu(MoreActivity.this);
                break;
            case R.id.rl_menu_left_qrcode:
            	MobclickAgent.onEvent(MoreActivity.this, "QRCode");
                Intent intent = new Intent(this, MyQRCodeActivity.class);
                // The QR code screen is given the user's own Contact from the local database. If
                // none is stored for the user id, the tap does nothing beyond the analytics event.
                Contact contact = ContactDaoHelper.getInstance().getContactByUid(AccountManager.getInstance().getAccount().getUserId());
                if (contact != null) {
                    intent.putExtra("contact", contact);
                    startActivity(intent);
                }
                break;
            case R.id.rl_menu_left_share:
            	MobclickAgent.onEvent(MoreActivity.this, "Share");
                ShareRcsActivity.showActivity(this);
                break;
            case R.id.rl_menu_left_feedback:
                MobclickAgent.onEvent(MoreActivity.this, "HelpAndFeedback");
                // Opens the help and feedback page in the app's web activity, titled with the
                // help-and-feedback string resource.
                RcsWebActivity.showActivity(this,getResources().getString(R.string.about_go_help_and_feedback),
                        "http://203.0.113.12/webapp/QA/index.html#/",false);
                break;

            case R.id.rl_menu_left_updatePwd:
            	MobclickAgent.onEvent(MoreActivity.this, "UpdatePassword");
                AccountPswActivity.startAccountPswActivity(this);
                break;
            case R.id.rl_menu_left_about:
            	MobclickAgent.onEvent(MoreActivity.this, "About");
                AboutRcsActivity.showActivity(this);
                break;
            case R.id.rl_menu_left_switch:
            	MobclickAgent.onEvent(MoreActivity.this, "SwitchTeam");
                // Opens the team switching screen; the current team's name and badge are filled
                // again the next time initView runs.
                ChangeRcsActivity.showActivity(this);
                break;
            case R.id.rl_menu_left_set:
            	MobclickAgent.onEvent(MoreActivity.this, "Setting");
                SetActivity.startSetActivity(this);
                break;
            default:
                break;
        }
    }
}
