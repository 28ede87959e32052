/*
 * Lists the account's corporations plus a final "create team" entry, refreshes that list from the
 * server, and switches the login to the corporation the user taps. LoginResponseEvent request type
 * 2 delivers the refreshed list, type 3 the switch result, and ContactFirstLoadEvent ends a
 * successful switch by starting the message service, posting ChangeCropEvent and closing. A single
 * mLoadingDialog is shared by syncing and switching. A corporation returned from CreateRcsActivity
 * is added to the account, inserted into the list and switched to right away.
 */
package com.evrerel.qidian.main.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.app.event.contact.ContactFirstLoadEvent;
import com.evrerel.qidian.app.event.main.ChangeCropEvent;
import com.evrerel.qidian.app.event.main.LoginResponseEvent;
import com.evrerel.qidian.common.base.activity.BaseEventActivity;
import com.evrerel.qidian.common.utils.DialogFactory;
import com.evrerel.qidian.mail.preferences.Preferences;
import com.evrerel.qidian.main.adapter.CorporationAdapter;
import com.evrerel.qidian.main.bean.Corporation;
import com.evrerel.qidian.main.manager.AccountManager;
import com.evrerel.qidian.main.manager.LoginManager;
import android.support.v7.widget.DividerItemDecoration;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ChangeRcsActivity extends BaseEventActivity {

	private List<Corporation> mCorporationList = new ArrayList<Corporation>();
	private RecyclerView mCorporationListview = null;
	private Dialog mLoadingDialog;
	private CorporationAdapter mCorporationAdapter = null;
	private Corporation bottomCorp;
	public static void showActivity(Context context) {
		Intent i = new Intent(context, ChangeRcsActivity.class);
		context.startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_changeteam);
		// Corp id -1 marks the create-team entry. itemClick checks for it instead of switching.
		bottomCorp =new Corporation();
		bottomCorp.setCorp_id(-1);
		bottomCorp.setCorp_name(ChangeRcsActivity.this.getResources().getString(R.string.change_to_team));
		initView();
		
		// post queues the sync on the UI thread, so the dialog is shown after onCreate returns.
		mCorporationListview.post(new Runnable() {
			
			@Override
			public void run() {
				// The dialog is created lazily, so its text comes from whichever path creates it
				// first.
				if (mLoadingDialog == null) {
					mLoadingDialog = DialogFactory.getLoadingDialog(ChangeRcsActivity.this, "同步中…");
				}
				mLoadingDialog.show();
				LoginManager.getInstance().getCorporationListAsync();
				
			}
		});
	}

	@Override
	protected void initView() {
		super.initView();
		setTitle(ChangeRcsActivity.this.getResources().getString(R.string.rcs_change));
		initNavigation(0, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finishActivity();
			}
		});

		mCorporationListview = (RecyclerView) findViewById(R.id.team_rv);
		mCorporationListview.setHasFixedSize(true);
		mCorporationListview.setItemAnimator(new DefaultItemAnimator());
		mCorporationListview.setLayoutManager(new LinearLayoutManager(this));
		mCorporationListview.addItemDecoration(new DividerItemDecoration(this, 1));
		
		//填充企业数据到集合
		List<Corporation> tempList = AccountManager.getInstance().getAccount().getCorporationList();
		if (tempList != null) {
			mCorporationList.addAll(tempList);
		}
		// setContentView runs initView once before onCreate builds the create-team entry.
		if (bottomCorp != null) {
			mCorporationList.add(bottomCorp);
		}
		mCorporationAdapter = new CorporationAdapter(mCorporationList,this);
		mCorporationListview.setAdapter(mCorporationAdapter);
		mCorporationAdapter.setOnItemClickListener(new CorporationAdapter.OnItemClickListener() {
			@Override
			public void itemClick(Corporation corporation) {
				// The -1 sentinel opens team creation. Every other entry goes to goIntoCorp.
				if (corporation.getCorp_id() == -1) {
					CreateRcsActivity.showActivity(ChangeRcsActivity.this);
				}else{
					goIntoCorp(corporation);
				}
			}
		});
	}

	private void goIntoCorp(Corporation corp) {
		// Id 0 is treated as having no corporation, so no switch is attempted.
		if (corp == null || 0 == corp.getCorp_id()) {
			return;
		}
		if (mLoadingDialog == null) {
			mLoadingDialog = DialogFactory.getLoadingDialog(this, "切换中…");
		}
		mLoadingDialog.show();
		// release is called before the chosen corp id is handed to setLogingetCorporation. The
		// result is handled in onEventMainThread.
		LoginManager.getInstance().release(this);
		LoginManager.getInstance().setLogingetCorporation(corp.getCorp_id());

	}

	private void finishActivity() {
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}

		ChangeRcsActivity.this.finish();
	}

	@Override
	public void onEventMainThread(IEventType event) {
		// This branch is the last step of a switch. Other screens are told through ChangeCropEvent
		// before this one closes.
		if (event instanceof ContactFirstLoadEvent) {
			if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			}
			LoginManager.getInstance().startMessageService(this);
			EventBus.getDefault().post(new ChangeCropEvent());
			finishActivity();
		} else if (event instanceof LoginResponseEvent) {
			LoginResponseEvent responseEvent = (LoginResponseEvent) event;
			if (3 == responseEvent.getRequest_type()) {
				/*********************初始化帐号信息**************************************/
				if (responseEvent.getResponse_type() == 0) {
					Preferences.getIntance(ChangeRcsActivity.this).removeAllAccount();
					LoginManager.getInstance().initAccountDataAfterLogin(ChangeRcsActivity.this);
				} else {
					if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
						mLoadingDialog.dismiss();
					}
					// On failure, the adapter is notified so the list redraws, and a toast reports
					// the failed switch.
					mCorporationAdapter.notifyDataSetChanged();
					Toast.makeText(this, "切换失败", Toast.LENGTH_SHORT).show();
				}
			}else if (2 == responseEvent.getRequest_type()) {
				if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
					// The dialog is nulled so the next goIntoCorp builds a new one with the "切换中…"
					// text instead of reusing "同步中…".
					mLoadingDialog = null;
				}
				if (responseEvent.getResponse_type() == 0) {
					AccountManager.getInstance().getAccount().save();
					List<Corporation> tempList = AccountManager.getInstance().getAccount().getCorporationList();
					// If the server list is null, the shown list is left as it was. Otherwise it
					// is rebuilt with the create entry last.
					if (tempList != null) {
						mCorporationList.clear();
						mCorporationList.addAll(tempList);
						mCorporationList.add(bottomCorp);
					}
					mCorporationAdapter.notifyDataSetChanged();
				} 
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK result that carries an Intent is handled, and only then is super
		// called.
		if (resultCode == RESULT_OK && data != null) {
			if (requestCode == CreateRcsActivity.RESULT_CREATE_RCS) {
				final Corporation corporation = (Corporation) data.getSerializableExtra("Corporation");
				mCorporationListview.post(new Runnable() {

					@Override
					public void run() {
						// The new corporation is added to the account's own list and saved. The
						// async refresh later rebuilds mCorporationList from the server.
						AccountManager.getInstance().getAccount().getCorporationList().add(corporation);
						AccountManager.getInstance().getAccount().save();
						//after createRcs success ,get corporationList again.
						LoginManager.getInstance().getCorporationListAsync();
						// For [A, B, create] the size is 3, so index is 1 and the list becomes [A,
						// new, B, create]. For [create] the index is max(0, -1) = 0, giving [new,
						// create].
						int index = Math.max(0, mCorporationList.size() - 2);
						mCorporationList.add(index, corporation);
						mCorporationAdapter.notifyDataSetChanged();
						// The switch to the new corporation starts at once, without waiting for
						// the refresh.
						goIntoCorp(corporation);
						
					}
				});

			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
