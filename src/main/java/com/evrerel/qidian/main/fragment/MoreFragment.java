/*
 * Builds the "More" menu screen, which shows the signed-in user's avatar, name, phone, current
 * corporation and its plan badge, and routes each menu row's tap through onClick to the matching
 * screen, dialog or logout. initData must run before initView, because initView uses the
 * customer-manager fields that initData fills in. Team switching is split across calls. A tap in
 * the corporation list shows the switch dialog and calls LoginManager. onEventMainThread then
 * reacts to the login and contact-load events that follow, closing the dialog and calling
 * updateAccountView. The EventBus subscription lasts from onCreate to onDestroy.
 */
package com.evrerel.qidian.main.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.RCSApp;
import com.evrerel.qidian.app.db.bean.Contact;
import com.evrerel.qidian.app.db.bean.ContactOrg;
import com.evrerel.qidian.app.db.daohelper.ContactDaoHelper;
import com.evrerel.qidian.app.db.daohelper.ContactOrgDaoHelper;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.app.event.contact.ContactFirstLoadEvent;
import com.evrerel.qidian.app.event.main.AccountUpdateEvent;
import com.evrerel.qidian.app.event.main.ChangeCropEvent;
import com.evrerel.qidian.app.event.main.LoginResponseEvent;
import com.evrerel.qidian.app.event.main.UpdateCropInfoEvent;
import com.evrerel.qidian.common.utils.DialogFactory;
import com.evrerel.qidian.common.utils.app.HeadImgCreate;
import com.evrerel.qidian.workmoments.util.ToastUtil;
import com.evrerel.qidian.discover.activity.RcsWebActivity;
import com.evrerel.qidian.mail.preferences.Preferences;
import com.evrerel.qidian.main.activity.AboutRcsActivity;
import com.evrerel.qidian.main.activity.AccountActivity;
import com.evrerel.qidian.main.activity.AccountPswActivity;
import com.evrerel.qidian.main.activity.ChangeSkinActivity;
import com.evrerel.qidian.main.activity.MainTabActivity;
import com.evrerel.qidian.main.activity.MyQRCodeActivity;
import com.evrerel.qidian.main.activity.SetActivity;
import com.evrerel.qidian.main.activity.ShareRcsActivity;
import com.evrerel.qidian.main.activity.TeamManageActivity;
import com.evrerel.qidian.main.bean.Account;
import com.evrerel.qidian.main.bean.Corporation;
import com.evrerel.qidian.main.manager.AccountManager;
import com.evrerel.qidian.main.manager.LoginManager;
import com.evrerel.qidian.workmoments.fragment.BaseFragment;
import com.evrerel.qidian.workmoments.http.NetworkUtil;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * description：菜单界面
 * 
 */
public class MoreFragment extends BaseFragment{

	/**
	 * Filled in by initData from the current account; initView uses both values to decide whether
	 * the customer-manager row is shown or made clickable.
	 */
	private String customer_manager_name = "";
	private String customer_manager_phone = "";
	/**
	 * Kept as a field so that onDestroy can dismiss it if the logout is still in progress when the
	 * fragment goes away.
	 */
	Dialog loadingDialog;
	/**
	 * Created lazily by getLoginDialog and shared by the corporation-switch tap and the event
	 * handlers that close it.
	 */
	private Dialog loginDialog;
	private RelativeLayout rl_menu_account;
	private RelativeLayout rl_menu_left_set;
	private LinearLayout menu_layout;
	private Dialog mCorpListDialog;
	public static final String FEEDBACK_URL = "http://api.helpdesk.example/eec_sc/QA/index.html";

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The inflated root is kept across view recreation, but initData and initView still run on
		// every call, so texts, visibility and listeners are applied again each time.
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.fragment_sliding_menu, null);
		}
		initData();
		initView();
		return mRootView;
	}

	@Override
	protected void initData() {
		customer_manager_name = AccountManager.getInstance().getAccount().getCustomer_manager_name();
		customer_manager_phone = AccountManager.getInstance().getAccount().getCustomer_manager_phone();
	}

	@Override
	protected void initView() {
		super.initView();

		tvLeftText.setText("");
		tvLeft.setVisibility(View.GONE);
		tvLeftText.setVisibility(View.GONE);

		tvTitle.setText(R.string.more);

		tvRight.setVisibility(View.GONE);
		tvRight.setEnabled(false);

		rl_menu_account = (RelativeLayout) mRootView.findViewById(R.id.rl_menu_account);
		rl_menu_left_set = (RelativeLayout)mRootView.findViewById(R.id.rl_menu_left_set);
		menu_layout = (LinearLayout)mRootView.findViewById(R.id.menu);

		updateAccountView();

		mRootView.findViewById(R.id.rl_menu_left_logout).setOnClickListener(this);
		mRootView.findViewById(R.id.rl_menu_left_about).setOnClickListener(this);

		mRootView.findViewById(R.id.rl_menu_left_qrcode).setOnClickListener(this);

		mRootView.findViewById(R.id.rl_menu_left_share).setOnClickListener(this);
		mRootView.findViewById(R.id.rl_menu_left_switch).setOnClickListener(this);
		mRootView.findViewById(R.id.rl_menu_left_skin).setOnClickListener(this);

        mRootView.findViewById(R.id.rl_menu_left_feedback).setOnClickListener(this);
		mRootView.findViewById(R.id.rl_menu_left_updatePwd).setOnClickListener(this);
		// The row is hidden when either value is null, or when the name is "" and the phone is
		// exactly "0". For example, name "" with phone "0" hides the row, while name "" with phone
		// "138" gets a click listener.
		if (customer_manager_name != null && customer_manager_phone != null) {
			if (customer_manager_name.equals("") && String.valueOf(0).equals(customer_manager_phone)) {

				mRootView.findViewById(R.id.rl_menu_left_customermanager).setVisibility(View.GONE);

			} else {
				mRootView.findViewById(R.id.rl_menu_left_customermanager).setOnClickListener(this);
			}
		}else {
			mRootView.findViewById(R.id.rl_menu_left_customermanager).setVisibility(View.GONE);
		}


		// When the team cannot be edited, the listener is cleared, so tapping the accounts row
		// does nothing.
		if(!AccountManager.getInstance().isTeamCantEdit()){
			mRootView.findViewById(R.id.rl_menu_left_accounts).setOnClickListener(this);
		} else {
			mRootView.findViewById(R.id.rl_menu_left_accounts).setOnClickListener(null);
		}

		rl_menu_account.setOnClickListener(this);
		rl_menu_left_set.setOnClickListener(this);

		// Runs here as well as in onResume, so the update dot is right on the first display.
		refreshUpdateHint();
	}

	/**
	 * 刷新更多页面的软件升级小黄点的显示
	 */
	public void refreshUpdateHint(){
		// Reads the app-wide flag on every call. The null check covers calls made before any view
		// has been inflated, since this method is public.
		boolean isUpdateHint = RCSApp.getInstance().getUpdateHint();
		if(isUpdateHint){
			if(mRootView != null){
				mRootView.findViewById(R.id.iv_more_update_hint).setVisibility(View.VISIBLE);
			}
		}else{
			if(mRootView != null) {
				mRootView.findViewById(R.id.iv_more_update_hint).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * If there is no account, the portrait, phone and name views are left unchanged.
	 */
	private void initAccountView() {
		Account account = AccountManager.getInstance().getAccount();
		if (account != null) {
			
			ImageView imageView = (ImageView) mRootView.findViewById(R.id.riv_menu_portrait);
			HeadImgCreate.getAvatarBitmap(imageView, account.getUserId(), account.getAvatarTime(), account
					.getName());
			((TextView) mRootView.findViewById(R.id.tv_menu_note)).setText(account.getPhone());
			((TextView) mRootView.findViewById(R.id.tv_menu_name)).setText(account.getName());
		}
	}

	private void initGrantView() {
		// The status decides the icons. "FREE" shows the plain icon and hides the badge. Any other
		// status shows the pro icon and a badge: the active badge for "ACTIVE", and the expired
		// badge for anything else, including null.
		if ("FREE".equals(AccountManager.getInstance().getAccount().getLoginCorporation().getStatus())) {
			((ImageView) mRootView.findViewById(R.id.iv_menu_left_accounts)).setImageResource(R.drawable.menu_left_accounts);
			mRootView.findViewById(R.id.iv_menu_left_accounts_proicon).setVisibility(View.GONE);
		} else {
			((ImageView) mRootView.findViewById(R.id.iv_menu_left_accounts)).setImageResource(R.drawable.menu_left_accounts_pro);
			mRootView.findViewById(R.id.iv_menu_left_accounts_proicon).setVisibility(View.VISIBLE);
			if ("ACTIVE".equals(AccountManager.getInstance().getAccount().getLoginCorporation()
					.getStatus())) {
				((ImageView) mRootView.findViewById(R.id.iv_menu_left_accounts_proicon))
						.setImageResource(R.drawable.menu_left_accounts_proicon);
			} else {
				((ImageView) mRootView.findViewById(R.id.iv_menu_left_accounts_proicon))
						.setImageResource(R.drawable.menu_left_accounts_proicon_expired);
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Each case uses a separate helper and often checks the account first; a return skips the
		// rest of the handler.
		switch (v.getId()) {
		case R.id.rl_menu_left_accounts:
			TeamManageActivity.showTeamManagerActivity(getActivity());
			break;
		case R.id.rl_menu_account:
			// A count of 0 or 1 still opens the account screen, while 2 or more only shows the
			// not-in-company toast. The QR code and password cases use the same limit.
			int out = AccountManager.getInstance().getAccount().getOutOfCompanyTimes();
			if(out > 1){
				Toast.makeText(getActivity(),getString(R.string.account_setup_not_in_company),Toast.LENGTH_SHORT).show();
				return;
			}
			MobclickAgent.onEvent(getActivity(), "person_information");
			AccountActivity.startAccountActivityFromMenu(getActivity());
			break;
		case R.id.rl_menu_left_qrcode:
			int outCompanyTimes = AccountManager.getInstance().getAccount().getOutOfCompanyTimes();
			if(outCompanyTimes > 1){
				Toast.makeText(getActivity(),getString(R.string.account_setup_not_in_company),Toast.LENGTH_SHORT).show();
				return;
			}
			MobclickAgent.onEvent(getActivity(), "person_scanlife");
			Intent intent = new Intent(getActivity(), MyQRCodeActivity.class);
			// The QR screen opens only when the user's own contact exists, a login corporation is
			// set and the user has at least one org row. If any check fails, control falls through
			// to the no-permission toast.
			Contact myContact = ContactDaoHelper.getInstance().getContactByUid(AccountManager.getInstance().getAccount().getUserId());
			if(myContact != null){
				Account currentAccount = AccountManager.getInstance().getAccount();
				if(currentAccount.getLoginCorporation() != null){
					List<ContactOrg> orgList = ContactOrgDaoHelper.getInstance().getDataByUid(currentAccount.getUserId());
					if(orgList != null && !orgList.isEmpty()){
						intent.putExtra("contact", myContact);
						intent.putExtra("company", AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_name());
						startActivity(intent);
						// Leaves the switch here, so the no-permission toast below runs only when
						// a check failed.
						break;
					}
				}
			}
			Toast.makeText(getActivity(),R.string.noPermission,Toast.LENGTH_SHORT).show();
			break;
		case R.id.rl_menu_left_skin:
			MobclickAgent.onEvent(getActivity(), "skin_change");
			Intent skinSetIntent = new Intent(getActivity(), ChangeSkinActivity.class);
			// Started through the host activity, so the result returns there with request code
			// CHANGE_SKIN, not to this fragment.
			getActivity().startActivityForResult(skinSetIntent, MainTabActivity.CHANGE_SKIN);
			break;

		case R.id.rl_menu_left_customermanager:
			// Passes only the phone number; the name was used only for the visibility check in
			// initView.
			Dialog dialogs = DialogFactory.getcustomermanager(getActivity(), customer_manager_phone);
			dialogs.show();
			break;


		case R.id.rl_menu_left_share:
				MobclickAgent.onEvent(getActivity(), "share_friend");
				//app分享
				ShareRcsActivity.showActivity(getActivity());
			break;

		case R.id.rl_menu_left_feedback:
			// Feedback and password change both check the network first. The password case then
			// also applies the out-of-company limit.
			if (!NetworkUtil.isNetworkAvailable(this.getActivity())) {
				ToastUtil.showToast(this.getActivity(), getString(R.string.hint_network_error));
				return;
			}
			MobclickAgent.onEvent(getActivity(), "HelpAndFeedback");
			RcsWebActivity.showActivity(getActivity(), getResources().getString(R.string.normalProblem), FEEDBACK_URL, true);
			break;
		case R.id.rl_menu_left_updatePwd:
			if (!NetworkUtil.isNetworkAvailable(this.getActivity())) {
				ToastUtil.showToast(this.getActivity(), getString(R.string.hint_network_error));
				return;
			}
			int times = AccountManager.getInstance().getAccount().getOutOfCompanyTimes();
			if(times > 1){
				Toast.makeText(getActivity(),getString(R.string.account_setup_not_in_company),Toast.LENGTH_SHORT).show();
				return;
			}
			MobclickAgent.onEvent(getActivity(), "pwd_change");
			AccountPswActivity.startAccountPswActivity(getActivity());
			break;
		case R.id.rl_menu_left_about:
			MobclickAgent.onEvent(getActivity(), "yqx_about");
			AboutRcsActivity.showActivity(getActivity());
			break;
		case R.id.rl_menu_left_switch:
			MobclickAgent.onEvent(getActivity(), "SwitchTeam");
			// The list shown is the account's corporation list, and the click handler indexes that
			// same list by position.
			mCorpListDialog = DialogFactory.getCorpListDialog(getActivity(),
					AccountManager.getInstance().getAccount().getCorporationList(), new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// Picking the corporation that is already logged in does nothing. Any
							// other choice shows the switch dialog before calling LoginManager, so
							// the dialog is up before any login event arrives.
							if (AccountManager.getInstance().getAccount().getCorporationList().get(position)
									.getCorp_id() != AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id()) {
								getLoginDialog().show();
								LoginManager.getInstance().release(getActivity());
								LoginManager.getInstance().setLogingetCorporation(
										AccountManager.getInstance().getAccount().getCorporationList()
												.get(position).getCorp_id());
							}
						}

					}, true);
			mCorpListDialog.show();
			break;
		case R.id.rl_menu_left_set:
			MobclickAgent.onEvent(getActivity(), "yqx_setting");
			SetActivity.startSetActivity(getActivity());
			break;
		case R.id.rl_menu_left_logout:
			MobclickAgent.onEvent(getActivity(), "");
			Dialog confirmDialog = DialogFactory.getConfirmDialog(getActivity(), "退出后将接收不到消息，确认退出？", "取消", "退出", null,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Runs only when the confirm button is pressed; cancel just closes the
							// confirm dialog.
							loadingDialog = DialogFactory.getLoadingDialog(getActivity(), "正在退出账号…");
							loadingDialog.show();
							LoginManager.getInstance().logOut(getActivity());
						}
					});
			confirmDialog.show();
			break;
		default:
			break;
		}
	}

	/**
	 * Returns the same instance until the request type 2 branch sets the field to null, after
	 * which the next call creates a new one.
	 */
	public Dialog getLoginDialog() {
		if (null == loginDialog) {
			loginDialog = DialogFactory.getLoadingDialog(getActivity(),
					"切换中…");
		}
		return loginDialog;
	}
	
	
	@Override
	public void onEventMainThread(IEventType msgEvent) {
		super.onEventMainThread(msgEvent);
		// greenrobot EventBus delivers these events on the main thread, so views and dialogs can
		// be changed directly.
		if (msgEvent instanceof ContactFirstLoadEvent) {
			// 启动后台服务及注册监听者之前需要加载通讯录
			if (null != loginDialog && loginDialog.isShowing()) {
				loginDialog.dismiss();
			}
			// This post comes back into this method through the ChangeCropEvent branch, which
			// calls updateAccountView so the new corporation's name and badge are shown.
			LoginManager.getInstance().startMessageService(getActivity());
		    EventBus.getDefault().post(new ChangeCropEvent());
		} else if (msgEvent instanceof ChangeCropEvent || msgEvent instanceof UpdateCropInfoEvent
				|| (msgEvent instanceof AccountUpdateEvent && ((AccountUpdateEvent) msgEvent).getRequest_type() == AccountUpdateEvent.TYPE_UPDATE_NAME)) {
			// For AccountUpdateEvent, only the name-update request type refreshes the view; other
			// account updates are ignored here.
			updateAccountView();
		} else if (msgEvent instanceof LoginResponseEvent) {
			LoginResponseEvent loginResponseEvent = (LoginResponseEvent) msgEvent;
			//切换登录
			if (3 == loginResponseEvent.getRequest_type()) {
				// A response of 0 takes the success path. The switch dialog is not dismissed here;
				// the ContactFirstLoadEvent branch dismisses it.
				if (loginResponseEvent.getResponse_type() == 0) {
					
					// The stored accounts in the mail Preferences are removed before account data
					// is set up again for the new corporation.
					Preferences.getIntance(getActivity()).removeAllAccount();
					LoginManager.getInstance().initAccountDataAfterLogin2(getActivity());

				} else {
					if (null != loginDialog && loginDialog.isShowing()) {
						loginDialog.dismiss();
					}
					Toast.makeText(getActivity(), "切换失败", Toast.LENGTH_SHORT).show();
				}
					
			} else if (2 == loginResponseEvent.getRequest_type()) {
				// For request type 2, the dialog is closed and dropped whatever the response was.
				// The account is saved only when the response is 0.
				if (null != loginDialog && loginDialog.isShowing()) {
					loginDialog.dismiss();
					loginDialog = null;
				}
				if (loginResponseEvent.getResponse_type() == 0) {
					AccountManager.getInstance().getAccount().save();
					AccountManager.getInstance().getAccount().getCorporationList();
				}
			}
			
		}

	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered in onCreate, not in onCreateView, so the subscription survives view
		// recreation; it is paired with the unregister in onDestroy.
		EventBus.getDefault().register(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The update dot is checked again on each resume, so a flag that changed while another
		// screen was open is picked up.
		refreshUpdateHint();
		MobclickAgent.onEvent(getActivity(), "more_page");
		Log.i("more","onResume");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.i("more","onDestroyView");
	}

	@Override
	public void onDestroy() {
		// All three dialogs are dismissed while the activity still exists, before the fragment
		// stops receiving events.
		if (loadingDialog != null && loadingDialog.isShowing())
			loadingDialog.dismiss();
		if (loginDialog != null && loginDialog.isShowing())
			loginDialog.dismiss();
		if (mCorpListDialog != null && mCorpListDialog.isShowing())
			mCorpListDialog.dismiss();
		EventBus.getDefault().unregister(this);
		Log.i("more", "destroy")	;
		super.onDestroy();
	}


	/**
	 * Expects both the account and its login corporation to be set, since the corporation name is
	 * read before any null check. It sets the corporation name, then the avatar, phone and name,
	 * then the plan icons.
	 */
	public void updateAccountView() {
		((TextView) mRootView.findViewById(R.id.tv_menu_left_accounts)).setText(AccountManager.getInstance()
				.getAccount().getLoginCorporation().getCorp_name());
		initAccountView();
		initGrantView();
	}
	
}
