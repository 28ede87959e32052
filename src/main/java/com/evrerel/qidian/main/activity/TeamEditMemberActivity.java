/*
 * A team member list with a letter side bar for jumping through contacts, plus an entry that opens
 * the phone contact picker. Each onResume replaces the list and adapter through initData, and
 * every ContactDaoEvent starts another load. Loads run on background threads that take turns on a
 * shared static lock and post their results to the main-thread handler. The handler removes the
 * current account's own contact from the result and then attaches the adapter, so the ListView
 * shows rows only after a load completes.
 */
package com.evrerel.qidian.main.activity;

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

/**
 * 团队成员管理
 */
public class TeamEditMemberActivity extends BaseEventActivity {

    private List<Contact> contactList;
    private ContactEditAdapter mAdapter;
    private LinearLayout ll_team_add_member;
    private ListView mListView;
    private SideBar mSideBar;
    private TextView mDialogText;
    /**
     * The lock is static, so loads started by every instance of this screen wait for each other,
     * not just loads from one instance.
     */
    private static Object lock = new Object();

    public static void showTeamEditMemberActivity(Context context) {
        Intent intent = new Intent(context, TeamEditMemberActivity.class);
        context.startActivity(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_edit_member);
        // Views are wired once here. Data loading waits for onResume, so the list is rebuilt each
        // time the screen comes back to the foreground.
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();

        initData();
    }

    private void initViews() {

        mListView = (ListView) findViewById(R.id.contact_index_List);
        ll_team_add_member = (LinearLayout) findViewById(R.id.ll_team_add_memeber);

        mSideBar = (SideBar) findViewById(R.id.listview_sidebar);
        mDialogText = (TextView) findViewById(R.id.listview_dialog_text);
        mSideBar.setVisibility(View.VISIBLE);
        mSideBar.setTextView(mDialogText);
        mSideBar.setOnTouchingLetterChangedListener(onTouchLetterListener);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click goes to whatever adapter the list currently holds. That adapter is
                // attached only after a load has finished.
                ContactEditAdapter adapter = ((ContactEditAdapter) parent.getAdapter());
                adapter.onItemClick(parent,view,position);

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
                // After the picker closes and this screen resumes, initData reloads the list.
                AddPhoneContactActivity.showAddPhoneContactActivity(TeamEditMemberActivity.this);
            }
        });
    }

    @Override
    protected void initData() {
        // Builds a fresh list and adapter each time. The adapter is attached to the ListView only
        // in the handler, once a result has been loaded.
        contactList = new ArrayList<>();
        mAdapter = new ContactEditAdapter(this, R.layout.contact_edit_item);
        loadContact();
    }

    @Override
    public void onEventMainThread(IEventType eventType) {
        // Any change to the contact database reloads the list. Other event types are ignored.
        if (eventType instanceof ContactDaoEvent) {
            MyLogger.getLogger("TeamEditMember").e("onEventMainThread contactdaoevent");
            loadContact();
        }
    }


    /**
     * Reads contacts off the main thread. The result is handed to the UI as the object of
     * message 0.
     */
    public void loadContact() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    // The query runs while the lock is held, so two loads never read the database
                    // at the same time.
                    List<Contact> list = ContactDaoHelper.getInstance().getDataWithOutTeam();
                    MyLogger.getLogger("TeamEditMember").e("contactlist size:" + list.size());
                    // Posting does not block. The list reaches handleMessage on the main thread
                    // while this thread is still holding the lock.
                    handler.obtainMessage(0, list).sendToTarget();
                    try {
                        // The lock is still held for 200 ms after posting. The next load therefore
                        // starts at least 200 ms later, which spaces out consecutive loads.
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * The handler is created as the activity is built on the main thread, so handleMessage runs
     * there and may touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    contactList = (List<Contact>) msg.obj;
                    // With a null result nothing changes. The ListView keeps its previous
                    // visibility and adapter.
                    if (contactList != null) {

                        mListView.setVisibility(View.VISIBLE);
                        // 去掉自己
                        AccountManager.getInstance().getAccount().getPhone();
                        AccountManager.getInstance().getAccount().getUserId();
                        AccountManager.getInstance().getAccount();
                        Contact contact = AccountManager.getInstance().getAccount().getContact();

                        // remove depends on Contact equality with the account's contact. For
                        // example, a load of 12 that includes the user leaves 11 entries and uses
                        // the two-argument setData. A load of 12 without the user stays at 12 and
                        // uses the one-argument form.
                        if (contact != null && contactList.remove(contact)) {
                            mAdapter.setData(contactList, contact);
                        } else {
                            mAdapter.setData(contactList);
                        }
                        MyLogger.getLogger("TeamEditMember").e("after deal with contactlist size:" + contactList.size());

                        // The adapter is attached again after every load, including the first.
                        // This is the only place the list gets an adapter.
                        mListView.setAdapter(mAdapter);

                    }
                    break;
            }
        }
    };

    SideBar.OnTouchingLetterChangedListener onTouchLetterListener = new SideBar.OnTouchingLetterChangedListener() {
        // "↑" scrolls to the first row and "☆" is ignored. Any other string uses its first
        // character as the section key. When getPositionForSection returns -1, the scroll position
        // stays where it is.
        public void onTouchingLetterChanged(String s) {
            // 该字母首次出现的位置
            if (s.equals("↑")) {
                mListView.setSelection(0);// 设置到首部
            } else if (s.equals("☆")) {
                // 不处理
            } else {
                int position = mAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    mListView.setSelection(position);
                }
            }
        }

        @Override
        public void onThouchFinish() {
            // When the touch ends, the letter overlay shown by the side bar is hidden, but only if
            // it exists and is currently visible.
            if (mSideBar.getTextView() != null && mSideBar.getTextView().getVisibility() == View.VISIBLE) {

                mSideBar.getTextView().setVisibility(View.INVISIBLE);
            }
        }
    };

}
