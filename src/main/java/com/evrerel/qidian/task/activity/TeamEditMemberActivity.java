/*
 * Lists the contacts returned by getDataWithOutTeam, with a letter sidebar for jumping through the
 * list, and offers a row that opens the add-phone-contact screen. Loading runs on a background
 * thread on every resume and on every ContactDaoEvent. The result is handed to a main-thread
 * handler, which removes the account's own contact and binds the list to the adapter.
 */
package com.evrerel.qidian.task.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.db.bean.Contact;
import com.evrerel.qidian.app.db.daohelper.ContactDaoHelper;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.app.event.contact.ContactDaoEvent;
import com.evrerel.qidian.common.base.activity.BaseEventActivity;
import com.evrerel.qidian.common.utils.MyLogger;
import com.evrerel.qidian.common.view.widget.SideBar;
import com.evrerel.qidian.contact.activity.AddPhoneContactActivity;
import com.evrerel.qidian.contact.adapter.ContactEditAdapter;
import com.evrerel.qidian.main.manager.AccountManager;

import java.util.ArrayList;
import java.util.List;

public class TeamEditMemberActivity extends BaseEventActivity {

	/**
	 * Static, so loads from every instance of this screen are serialized; together with the 200 ms
	 * sleep below, this spaces out back-to-back reloads.
	 */
	private static Object lock = new Object();
	private List<Contact> contactList;
	private ContactEditAdapter mAdapter;
	private ListView mListView;
	private SideBar mSideBar;
	private TextView mDialogText;
	private LinearLayout ll_team_add_member;
	public static void showTeamEditMemberActivity(Context context) {

		Intent intent = new Intent(context,
				TeamEditMemberActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_team_edit_member);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Running on each resume rebuilds the adapter and reloads, so contacts added on the
		// add-contact screen appear when the user comes back.
		initData();
	}

	private void initViews() {
		mListView = (ListView) findViewById(R.id.contact_index_List);
		ll_team_add_member = (LinearLayout) findViewById(R.id.ll_team_add_memeber);
		mSideBar = (SideBar) this.findViewById(R.id.listview_sidebar);
		mDialogText = (TextView) this
				.findViewById(R.id.listview_dialog_text);
		mSideBar.setVisibility(View.VISIBLE);
		mSideBar.setTextView(mDialogText);
		mSideBar.setOnTouchingLetterChangedListener(onTouchLetterListener);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				((ContactEditAdapter) parent.getAdapter()).onItemClick(parent,view,position);

			}
		});
		setTitle("团队成员");
		initNavigation(0, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ll_team_add_member.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AddPhoneContactActivity.showAddPhoneContactActivity(TeamEditMemberActivity.this);

			}
		});
	}

	protected void initData() {
		contactList = new ArrayList<Contact>();
		// A fresh adapter is created on every load cycle and only attached to the list when the
		// handler receives data.
		mAdapter = new ContactEditAdapter(this,R.layout.contact_edit_item);
		loadContact();

	}

	@Override
	public void onEventMainThread(IEventType eventType) {
		if (eventType instanceof ContactDaoEvent) {
			MyLogger.getLogger("TeamEditMember").e("onEventMainThread contactdaoevent");

			loadContact();
		}
	}
	/**
	 * Message 0 carries the loaded contact list in obj.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					contactList = (List<Contact>) msg.obj;
					// An empty result clears the adapter so no removed contacts stay listed.
					if (contactList!=null && contactList.size()>0) {
						mListView.setVisibility(View.VISIBLE);
						AccountManager.getInstance().getAccount().getPhone();
						AccountManager.getInstance().getAccount().getUserId();
						AccountManager.getInstance().getAccount();
						Contact selfContact = AccountManager.getInstance().getAccount().getContact();
						//去除自己的联系人
						if (selfContact != null) {
							// Removal depends on Contact equality. When the own contact was found,
							// the adapter also receives it through the two-argument setData.
							boolean result = contactList.remove(selfContact);
							if (result == true){
								mAdapter.setData(contactList, selfContact);
							}else{
								mAdapter.setData(contactList);
							}
						}else{
							mAdapter.setData(contactList);
						}
						MyLogger.getLogger("TeamEditMember").e("after deal with contactlist size:" + contactList.size());
						mListView.setAdapter(mAdapter);
					} else if (contactList != null) {
						mAdapter.setData(contactList);
						mListView.setAdapter(mAdapter);
					}

					break;

				default:
					break;
			}
		};
	};


	public void loadContact() {
		new Thread(new Runnable() {
			public void run() {
				synchronized (lock) {

					List<Contact> loaded = ContactDaoHelper.getInstance()
							.getDataWithOutTeam();
					MyLogger.getLogger("TeamEditMember").e("contactlist size:" + loaded.size());
					// The loaded list reaches the main thread through the message, and is only
					// stored in the contactList field there.
					handler.obtainMessage(0, loaded).sendToTarget();
					try {
						// The lock is held during this sleep, so another load waits at least 200
						// ms after this one has posted its result.
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

		}).start();

	}

	SideBar.OnTouchingLetterChangedListener onTouchLetterListener = new SideBar.OnTouchingLetterChangedListener() {

		@Override
		public void onTouchingLetterChanged(String s) {
			// "↑" jumps to the top and "☆" is ignored. Any other label is matched by its first
			// character, and -1 means no section starts with it.
			if (s.equals("↑")) {
				mListView.setSelection(0);
			} else if (s.equals("☆")) {
				// 不处理
			} else {
				int position = mAdapter.getPositionForSection(s.charAt(0));
				if (position != -1)
					mListView.setSelection(position);
			}
		}

		@Override
		public void onThouchFinish() {
			// Hides the overlay letter when the finger leaves the sidebar.
			if (mSideBar.getTextView() != null) {
				if (mSideBar.getTextView().getVisibility() == View.VISIBLE) {
					mSideBar.getTextView().setVisibility(View.INVISIBLE);
				}
			}

		}
	};

}
