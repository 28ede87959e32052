/*
 * Shows the join requests for the logged-in account's current corporation and lets an admin
 * approve or reject each one. initDatas shows a shared loading dialog and asks AccountManager to
 * fetch the requests. The reply arrives on the main thread as an AdminApproveEvent, and its JSON
 * array becomes the ApproveBean list behind the adapter. Approve and reject replies arrive as
 * AdminApproveOperateEvent and set the state of the bean at the event's position to 1 or 64. When
 * the screen stops, those states decide the summary text stored on the type-4 conversation.
 */
package com.evrerel.qidian.message.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.db.bean.Conversation;
import com.evrerel.qidian.app.db.daohelper.ConversationDaoHelper;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.app.event.main.AdminApproveEvent;
import com.evrerel.qidian.app.event.main.AdminApproveOperateEvent;
import com.evrerel.qidian.auth.activity.AuthoExplainActivity;
import com.evrerel.qidian.common.base.activity.BaseEventActivity;
import com.evrerel.qidian.common.utils.DialogFactory;
import com.evrerel.qidian.main.manager.AccountManager;
import com.evrerel.qidian.message.adapter.AdminApproveAdapter;
import com.evrerel.qidian.message.bean.ApproveBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 新成员验证列表
 */
public class AdminApproveActivity extends BaseEventActivity {

	private AdminApproveAdapter adminApproveAdapter;
	/**
	 * Rebuilt on every AdminApproveEvent, even a failed one; operate events index into it by
	 * position, and it is the same list the adapter was built on, so rows and entries line up.
	 */
	private List<ApproveBean> mDatas;
	private ListView mListView;

	/**
	 * Static, so one dialog is shared by every instance; initDatas replaces it, the event handlers
	 * dismiss it, and onDestroy dismisses and clears it.
	 */
	public static Dialog loadingDialog;

	public static void startAdminApproveActivity(Context context) {
		Intent intent = new Intent(context, AdminApproveActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_admin_approve);
		findViews();
		initDatas();
		initViews();
		setListeners();
	}

	/**
	 * Writes a summary into the type-4 conversation from the first entry whose state is not 1:
	 * state 64 gives the text saying you rejected that person's request to join the corporation,
	 * and any other state gives the text saying they applied to join. If every entry is 1,
	 * reaching the last one clears the text. Example: states [1, 64, 0] give the rejection text
	 * for the second entry and stop there.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// Null until the first AdminApproveEvent arrives; an empty list also writes nothing,
		// because the loop never runs.
		if (mDatas == null) {
			return;
		}
		for (ApproveBean approveBean : mDatas) {
			if (approveBean.getUser_state() != 1) {
				Conversation conversation = ConversationDaoHelper.getInstance().getConversationByType(4);
				// Without that conversation this entry is skipped and the scan goes on.
				if (conversation == null) {
					continue;
				}
				if (approveBean.getUser_state() == 64){
					conversation.setMsg_content( "你拒绝" + approveBean.getName() + "申请加入" + AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_name());
				} else {
					conversation.setMsg_content(approveBean.getName() + "申请加入" + AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_name());
				}
				ConversationDaoHelper.getInstance().updateData(conversation);
				return;
			}
			// Reached only for a state-1 entry; at the last position every earlier entry was also
			// 1, so the summary text is emptied.
			if (mDatas.indexOf(approveBean) == mDatas.size() - 1) {
				Conversation conversation = ConversationDaoHelper.getInstance().getConversationByType(4);
				if (conversation == null) {
					continue;
				} else {
					conversation.setMsg_content("");
					ConversationDaoHelper.getInstance().updateData(conversation);
					return;
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Clearing the static field drops this instance's dialog, so a later instance starts with
		// none.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		super.onDestroy();
	}

	public void findViews() {
		mListView = (ListView) findViewById(R.id.lv_msg_admin_approve);
	}

	public void initDatas() {
		// The corporation id is sent as a string; the result is not returned here but delivered
		// later through onEventMainThread.
		loadingDialog = DialogFactory.getLoadingDialog(this, "正在获取新成员申请…");
		loadingDialog.show();
		AccountManager.getInstance().getAdminCheck(AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id() + "");
	}

	public void initViews() {
		tvRight.setVisibility(View.GONE);
		tvRight.setText("新成员");
	}

	public void setListeners() {
	}

	@Override
	public void onEventMainThread(IEventType event) {
		// A response_type of 1 means the fetch failed; any other value carries a JSON array of
		// applicants.
		if (event instanceof AdminApproveEvent) {
			AdminApproveEvent adminApproveEvent = (AdminApproveEvent) event;
			// Replaced before the result is checked, so after a failure the list is empty and
			// onStop leaves the conversation untouched.
			mDatas = new ArrayList<>();
			if (adminApproveEvent.getResponse_type() == 1) {
				loadingDialog.dismiss();
				Toast.makeText(AdminApproveActivity.this, "获取新成员申请失败", Toast.LENGTH_SHORT).show();
			} else {
				String result = adminApproveEvent.getResponse_msg();
				try{
					JSONArray adminApproveArray = new JSONArray(result);
					for (int i = 0; i < adminApproveArray.length(); i++) {
						JSONObject jsonObject = adminApproveArray.getJSONObject(i);
						// Only the first department entry supplies the state; a missing or empty
						// user_dept_info throws, and the whole load ends in the failure toast
						// below.
						JSONArray userDeptArray = jsonObject.getJSONArray("user_dept_info");
						JSONObject userDeptObject = userDeptArray.getJSONObject(0);
						// Applicants lacking any of the four fields are skipped instead of failing
						// the load.
						if (jsonObject.has("name") && jsonObject.has("user_id") && userDeptObject.has("user_state") && jsonObject.has("phone")) {
							mDatas.add(new ApproveBean(jsonObject.getString("user_id"), userDeptObject.getInt("user_state"), jsonObject.getString("name"), jsonObject.getString("phone")));
						}
					}
					adminApproveAdapter = new AdminApproveAdapter(this, mDatas, R.layout.msg_admin_approve_list_item);
					mListView.setAdapter(adminApproveAdapter);
					loadingDialog.dismiss();
				}catch (Exception e){
					loadingDialog.dismiss();
					Toast.makeText(AdminApproveActivity.this, "获取新成员申请失败", Toast.LENGTH_SHORT).show();
				}
			}
		}else if (event instanceof AdminApproveOperateEvent) {
			AdminApproveOperateEvent adminApproveOperateEvent = (AdminApproveOperateEvent) event;
			// The position is the row the operation started from; on success that row's state
			// becomes 1 and the adapter redraws.
			if (adminApproveOperateEvent.getRequest_type() == AdminApproveOperateEvent.ADMIN_OPERATE_APPROVE) {
				loadingDialog.dismiss();
				if (adminApproveOperateEvent.getResponse_type() == 0) {
					mDatas.get(adminApproveOperateEvent.getPosition()).setUser_state(1);
					adminApproveAdapter.notifyDataSetChanged();
				} else {
					try {
						JSONObject jsonObject = new JSONObject(adminApproveOperateEvent.getResponse_msg());
						// A corp_limit_exceed error shows a dialog whose second button opens
						// AuthoExplainActivity; other described errors are toasted with the
						// server's text, and anything that fails to parse falls back to the
						// generic failure message.
						if (jsonObject.has("error_decription") && jsonObject.has("error")){
							if (jsonObject.getString("error").equals("corp_limit_exceed")) {
								Dialog dialog = DialogFactory.getConfirmDialog(AdminApproveActivity.this, jsonObject.getString("error_decription"), "知道了", "了解详情", null, new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										AuthoExplainActivity.showActivity(AdminApproveActivity.this);
									}
								});
								dialog.show();
							} else {
								Toast.makeText(AdminApproveActivity.this, jsonObject.getString("error_decription"), Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(AdminApproveActivity.this, R.string.msg_operate_fail, Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						Toast.makeText(AdminApproveActivity.this, R.string.msg_operate_fail, Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				// Any other request type is handled as a rejection; success marks the row 64,
				// which onStop turns into the rejection text.
				loadingDialog.dismiss();
				if (adminApproveOperateEvent.getResponse_type() == 0) {
					mDatas.get(adminApproveOperateEvent.getPosition()).setUser_state(64);
					adminApproveAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(AdminApproveActivity.this, R.string.msg_operate_fail, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
