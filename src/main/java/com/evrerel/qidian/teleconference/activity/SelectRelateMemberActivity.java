/*
 * Lets the user pick contacts from a corporation's organization tree, adding a search bar that
 * shows picked contacts as chips plus confirm and select-all buttons to RelateContactActivity. It
 * handles the same ContactUpdateEvent add and remove actions as SelectMemberActivity, but only
 * updates its chips, the confirm label and the fragment. It reads the static
 * SelectMemberActivity.mResults and never modifies it. Confirm posts action 4 and finishes,
 * leaving SelectMemberActivity to build the result. Nodes where everything was selected are kept
 * as "corpId orgId" keys in a static set that outlives each instance and decides the select-all
 * label.
 */
package com.evrerel.qidian.teleconference.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.db.bean.Contact;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.app.event.contact.ChangeRelateNodeEvent;
import com.evrerel.qidian.app.event.teleconference.ContactUpdateEvent;
import com.evrerel.qidian.common.base.activity.NewBaseActivity;
import com.evrerel.qidian.common.utils.BitmapUtil;
import com.evrerel.qidian.common.view.SearchBar;
import com.evrerel.qidian.contact.activity.RelateContactActivity;
import com.evrerel.qidian.workmoments.util.ToastUtil;
import com.evrerel.qidian.main.bean.Corporation;
import com.evrerel.qidian.teleconference.fragment.SelectRelateContactFragment;
import com.evrerel.qidian.workmoments.http.NetworkUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class SelectRelateMemberActivity extends RelateContactActivity {

	public final static String MAX_NUM = "max_num";
	public final static String HAS_ADD = "has_add";
	public final static String IS_TELECONF = "is_teleconf";

	SearchBar mSearchBar;
	Button btnConfirm, btnSelectAll;
	/**
	 * Preselected contacts from the intent. They are used only in the count arithmetic and handed
	 * to the fragment.
	 */
	ArrayList<Contact> mSelectContacts;
	private int maxNum;

	public int getMaxNum() {
		return maxNum;
	}

	private String title;

	private boolean hasAdd = false;

	private boolean isTeleConf = false;

	/**
	 * Holds the title_name extra. updateMemberCount calls equals on it, so the caller must send
	 * that extra.
	 */
	private String confType;

	/**
	 * Packs the corporation, flags, limit, preselected list and title into the extras that
	 * initView reads, then starts the activity with startActivity.
	 */
	public static void showActivityForResult(Context context,
			Corporation corporation, boolean isTeleConf, boolean hasAdd,
			int maxNum, ArrayList<Contact> selectedList, String confType) {
		Intent intent = new Intent(context, SelectRelateMemberActivity.class);
		intent.putExtra("corp_info", corporation);
		intent.putExtra(IS_TELECONF, isTeleConf);
		intent.putExtra(HAS_ADD, hasAdd);
		intent.putExtra(MAX_NUM, maxNum);
		intent.putExtra("title_name", confType);
		intent.putExtra("key_selected_uid_list",
				selectedList);
		intent.putExtra("title_name", confType);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		initSearchBar();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Action 4 is not handled here, because this class is the one that posts it.
	 */
	public void onEventMainThread(IEventType event) {
		if (event instanceof ContactUpdateEvent) {
			ContactUpdateEvent contactUpdateEvent = (ContactUpdateEvent) event;
			// 0: add a single contact
			if (contactUpdateEvent.getAction() == 0) {
				Log.e("zll", "SelectMemberActivity:addContact");
				Contact c = contactUpdateEvent.getContact();
				addPicItem(c);
				// Uses the same count rule as SelectMemberActivity: with hasAdd set, the last
				// preselected entry is not counted.
				if (hasAdd)
					updateMemberCount(SelectMemberActivity.mResults.size()
							+ mSelectContacts.size() - 1);
				else
					updateMemberCount(SelectMemberActivity.mResults.size()
							+ mSelectContacts.size());
				((SelectRelateContactFragment) relateContactFragment).refresh();

			// 2: add a list of contacts
			} else if (contactUpdateEvent.getAction() == 2) {
				List<Contact> cLists = contactUpdateEvent.getContacts();
				for (Contact c : cLists) {
					addPicItem(c);
				}
				if (hasAdd)
					updateMemberCount(SelectMemberActivity.mResults.size()
							+ mSelectContacts.size() - 1);
				else
					updateMemberCount(SelectMemberActivity.mResults.size()
							+ mSelectContacts.size());
				((SelectRelateContactFragment) relateContactFragment).refresh();

			// 1: remove a single contact
			} else if (contactUpdateEvent.getAction() == 1) {
				Contact c = contactUpdateEvent.getContact();
				delPicItem(c);
				if (hasAdd)
					updateMemberCount(SelectMemberActivity.mResults.size()
							+ mSelectContacts.size() - 1);
				else
					updateMemberCount(SelectMemberActivity.mResults.size()
							+ mSelectContacts.size());
				((SelectRelateContactFragment) relateContactFragment).refresh();

			// 3: remove a list of contacts
			} else if (contactUpdateEvent.getAction() == 3) {
				List<Contact> cLists = contactUpdateEvent.getContacts();
				for (Contact c : cLists) {
					delPicItem(c);
				}
				if (hasAdd)
					updateMemberCount(SelectMemberActivity.mResults.size()
							+ mSelectContacts.size() - 1);
				else
					updateMemberCount(SelectMemberActivity.mResults.size()
							+ mSelectContacts.size());
				((SelectRelateContactFragment) relateContactFragment).refresh();

			}
		} else if (event instanceof ChangeRelateNodeEvent) {
			// A node change means a different corpId and orgId pair, so the select-all label is
			// recomputed for the new node.
			setBtnSelectAll();
		}
	}

	@Override
	public void showFragment(boolean finish) {
		super.showFragment(finish);
		// Switching fragments can change the current node or search mode, so the label is
		// recomputed after super.
		setBtnSelectAll();
	}

	public void setBtnSelectAll() {
		if (isShowSelectAll()) {
			btnSelectAll.setText("全选");
		} else {
			btnSelectAll.setText("取消全选");
		}
	}

	/**
	 * Returns true, meaning the label 全选, in search mode or whenever the current node's key is
	 * missing from selectedOrgIds, including while the set is still null. It returns false only
	 * when the key is recorded; for example, corp 7 and org 12 give the key "7 12".
	 */
	public boolean isShowSelectAll() {
		if (((SelectRelateContactFragment) relateContactFragment).isSearchMode()) {
			showSelectAll = true;
		} else if (selectedOrgIds != null
				&& selectedOrgIds.contains(mCurrentCorpId + " "
						+ mCurrentOrgId)) {
			showSelectAll = false;
		} else {
			showSelectAll = true;
		}
		return showSelectAll;
	}

	private boolean showSelectAll = true;

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_DEL) {
			onActionDel();
		}
		return super.onKeyUp(keyCode, event);
	}

	public final int REQUEST_CODE_OPEN_RELATEACTIVITY = 1;

	public final int REQUEST_CODE_SELECT_CONTACTS = 2;

	@Override
	protected void initView() {
		super.initView();

		tvLeft.setVisibility(View.VISIBLE);

		findViewById(R.id.contact_search_ry).setVisibility(View.GONE);

		mSearchBar = (SearchBar) findViewById(R.id.searchBar);
		mSearchBar.setVisibility(View.VISIBLE);

		btnConfirm = (Button) findViewById(R.id.btn_confirm);
		btnSelectAll = (Button) findViewById(R.id.btn_select_all);
		findViewById(R.id.rl_confirm).setVisibility(View.VISIBLE);

		title = getIntent().getStringExtra("title_name");
		confType = getIntent().getStringExtra("title_name");
		mSelectContacts = (ArrayList<Contact>) getIntent()
				.getSerializableExtra(
						"key_selected_uid_list");
		if (mSelectContacts == null)
			mSelectContacts = new ArrayList<>();
		// With no limit given the maximum is Integer.MAX_VALUE here, unlike SelectMemberActivity's
		// default of 50.
		maxNum = getIntent().getIntExtra(MAX_NUM, Integer.MAX_VALUE);

		hasAdd = getIntent().getBooleanExtra(HAS_ADD, false);

		isTeleConf = getIntent().getBooleanExtra(IS_TELECONF, false);

		confType = getIntent().getStringExtra("title_name");

		mSearchBar.setOnSearchListener(new SearchBar.OnSearchListener() {

			@Override
			public void onSearch(String key) {
				// Searches only when the visible fragment is the contact list; otherwise the key
				// is dropped.
				Fragment fragment = getVisibleFragment();
				if (fragment instanceof SelectRelateContactFragment) {
					((SelectRelateContactFragment) relateContactFragment)
							.search(key);
				}

			}

			@Override
			public void onDelete(String key) {
				// Removing a chip posts action 1 for the first picked contact whose phone equals
				// the key. SelectMemberActivity's handler then drops it from mResults, and this
				// class's handler removes the chip.
				for (Contact c : SelectMemberActivity.mResults) {
					if (c.getPhone().equals(key)) {
						EventBus.getDefault().post(
								new ContactUpdateEvent(c, 1));
						break;
					}
				}
			}
		});

		btnConfirm.setOnClickListener(this);
		btnSelectAll.setOnClickListener(this);

		// Sets the starting label from any picks already made, with the same hasAdd rule as the
		// event handler.
		if (isHasAdd())
			updateMemberCount(SelectMemberActivity.mResults.size()
					+ mSelectContacts.size() - 1);
		else
			updateMemberCount(SelectMemberActivity.mResults.size()
					+ mSelectContacts.size());
		btnConfirm.setBackgroundDrawable(BitmapUtil.getColorCorner(NewBaseActivity.resId,
				NewBaseActivity.pressResId, this));
		btnSelectAll.setBackgroundDrawable(BitmapUtil.getColorCorner(NewBaseActivity.resId,
				NewBaseActivity.pressResId, this));
	}

	/**
	 * Shows a chip for every contact already in SelectMemberActivity.mResults, so picks made
	 * before this screen opened stay visible. mSearchBar must already have been assigned by
	 * initView.
	 */
	public void initSearchBar() {
		for (Contact c : SelectMemberActivity.mResults) {
			addPicItem(c);
		}
	}

	// Keys ("corpId orgId") of the nodes where everything was selected
	private static HashSet<String> selectedOrgIds = null;

	/**
	 * Empties the set but keeps it; SelectMemberActivity.onDestroy calls this.
	 */
	public static void clearOrgIds() {
		if (selectedOrgIds != null) {
			selectedOrgIds.clear();
		}
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		super.initData(savedInstanceState);
		// The set is created once and kept in a static field, so marked nodes persist across
		// instances until clearOrgIds runs.
		if (selectedOrgIds == null) {
			selectedOrgIds = new HashSet<String>();
		}
	}

	@Override
	protected void createRelateContactFragment() {
		// Passes the current mSelectContacts reference, which is still null if this runs before
		// initView assigns it.
		relateContactFragment = new SelectRelateContactFragment();
		((SelectRelateContactFragment) relateContactFragment)
				.setmSelectContacts(mSelectContacts);
	}

	public boolean isHasAdd() {
		return hasAdd;
	}

	public void setIsTeleConf(boolean isTele) {
		isTeleConf = isTele;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1 does anything, writing a verbose log; other codes and the result
		// data are ignored.
		switch (requestCode) {
		case REQUEST_CODE_OPEN_RELATEACTIVITY:
			Log.v("gao", "REQUEST_CODE_OPEN_RELATEACTIVITY");

			break;
		case REQUEST_CODE_SELECT_CONTACTS:
		default:
			break;
		}
	}

	private void onBtnConFirm() {

		// Without a network the screen stays open. Otherwise action 4 is posted before finish so
		// that SelectMemberActivity builds and returns the result intent.
		if (!NetworkUtil.isNetworkAvailable(SelectRelateMemberActivity.this)) {
			ToastUtil.showToast(SelectRelateMemberActivity.this,
					R.string.network_ill);
		} else {
			EventBus.getDefault().post(
					new ContactUpdateEvent(4));
			finish();
		}
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.btn_confirm:
			onBtnConFirm();

			break;
		case R.id.btn_select_all:
			// The current label decides the direction: 全选 means select all and anything else means
			// unselect. The label flips before the fragment is called.
			boolean select = TextUtils.equals(btnSelectAll.getText()
					.toString(), "全选");
			if (select) {
				btnSelectAll.setText("取消全选");
			} else {
				btnSelectAll.setText("全选");
			}
			if (select) {
				((SelectRelateContactFragment) relateContactFragment)
						.selectAllContactsForTele();
				// In search mode only the search results are affected, so the node key is not
				// recorded. selectedOrgIds must be non-null here, which initData ensures.
				if (!((SelectRelateContactFragment) relateContactFragment)
						.isSearchMode()) {
					selectedOrgIds.add(mCurrentCorpId + " " + mCurrentOrgId);
				}
			} else {
				((SelectRelateContactFragment) relateContactFragment)
						.unselectAllContactsForTele();
				if (!((SelectRelateContactFragment) relateContactFragment)
						.isSearchMode()) {
					selectedOrgIds.remove(mCurrentCorpId + " " + mCurrentOrgId);
				}
			}
			break;

		default:
			break;
		}
	}

	public void addPicItem(Contact c) {
		mSearchBar.addPicItem(c);
	}

	public void delPicItem(Contact c) {
		mSearchBar.delPicItem(c);
	}

	public void onActionDel() {
		mSearchBar.onAcionDel();
	}

	/**
	 * A zero or negative count shows the bare label, and a positive one is appended in
	 * parentheses. For the type "即时会议" without hasAdd the label is 发起会议, so 3 gives 发起会议(3);
	 * otherwise 3 gives 确定(3).
	 */
	public void updateMemberCount(int count) {
		if (count <= 0) {
			if (confType.equals("即时会议") && !isHasAdd()) {
				btnConfirm.setText("发起会议");
			} else {
				btnConfirm.setText("确定");
			}
		} else {
			if (confType.equals("即时会议") && !isHasAdd()) {
				btnConfirm.setText("发起会议" + "(" + count + ")");
			} else {
				btnConfirm.setText("确定" + "(" + count + ")");
			}
		}
		if (count <= 0) {
			if (confType.equals("即时会议") && !isHasAdd()) {
				btnConfirm.setText("发起会议");
			} else {
				btnConfirm.setText("确定");
			}
		} else {
			if (confType.equals("即时会议") && !isHasAdd()) {
				btnConfirm.setText("发起会议" + "(" + count + ")");
			} else {
				btnConfirm.setText("确定" + "(" + count + ")");
			}
		}
	}

	public void refresh() {
		// Skips the refresh when no fragment has been created yet.
		if (((SelectRelateContactFragment) relateContactFragment) != null) {
			((SelectRelateContactFragment) relateContactFragment).refresh();
		}
	}

}
