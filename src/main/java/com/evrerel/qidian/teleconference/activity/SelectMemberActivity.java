/*
 * Lets the user pick contacts for a conference through a SelectMemberFragment, keeping the
 * contacts passed in by the caller apart from the ones picked during this session. Picks arrive as
 * ContactUpdateEvent actions on the main thread through EventBus: 0 adds one contact, 2 adds a
 * list, 1 removes one, 3 removes a list, and 4 confirms. Each change updates the fragment's chips
 * and member count and then refreshes it. On confirm the new picks are merged into the passed-in
 * list and both lists are returned as the activity result. initView reads the extras and installs
 * the fragment. onDestroy unregisters from EventBus and clears SelectRelateMemberActivity's static
 * node keys.
 */
package com.evrerel.qidian.teleconference.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.db.bean.Contact;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.app.event.teleconference.ContactUpdateEvent;
import com.evrerel.qidian.common.base.activity.NewBaseActivity;
import com.evrerel.qidian.workmoments.util.ToastUtil;
import com.evrerel.qidian.teleconference.fragment.SelectMemberFragment;
import com.evrerel.qidian.workmoments.http.NetworkUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SelectMemberActivity extends NewBaseActivity {
    public final static String MAX_NUM = "max_num";
    public final static String HAS_ADD = "has_add";
    public final static String IS_TELECONF = "is_teleconf";

    SelectMemberFragment mContactTabFragment = new SelectMemberFragment();
    /**
     * Contacts picked during this session. The list is static so that SelectRelateMemberActivity
     * reads the same one. initView replaces it with a new empty list, so picks never carry over
     * between launches, and initView must have run before any handler here or in that activity
     * touches it.
     */
    public static ArrayList<Contact> mResults;
    /**
     * Contacts already chosen, taken from the key_selected_uid_list extra or an empty list. The
     * same reference is handed to the fragment, and confirm appends mResults to it in place.
     */
    ArrayList<Contact> mSelectContacts;
    private int maxNum;

    public String getTitleType() {
        return title;
    }

    public int getMaxNum() {
        return maxNum;
    }

    String title;

    /**
     * When true, the last entry of mSelectContacts is left out of every count and stays last after
     * confirm. For example, 3 preselected and 2 picked give a count of 2 + 3 - 1 = 4.
     */
    boolean hasAdd = false;

    boolean isTeleConf = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default_fragment);

        EventBus.getDefault().register(this);

        rlHead.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Clears the static select-all node keys so that the next selection session starts with no
        // node marked as fully selected.
        SelectRelateMemberActivity.clearOrgIds();
    }

    public void onEventMainThread(IEventType event) {
        if (event instanceof ContactUpdateEvent) {
            ContactUpdateEvent contactUpdateEvent = (ContactUpdateEvent) event;
            // 4: confirm and return the selection
            if (contactUpdateEvent.getAction() == 4) {
                // With no network the activity stays open and nothing is merged, so the user can
                // confirm again later.
                if (!NetworkUtil.isNetworkAvailable(SelectMemberActivity.this)) {
                    ToastUtil.showToast(SelectMemberActivity.this, R.string.network_ill);
                } else {
                    Intent intent = new Intent();
                    // Inserting at size() - 1 keeps the former last entry at the end: [A, B, X]
                    // plus [C] becomes [A, B, C, X]. The isEmpty check keeps the index from being
                    // -1.
                    if (isHasAdd() && !mSelectContacts.isEmpty())
                        mSelectContacts.addAll(mSelectContacts.size() - 1, mResults);
                    else
                        mSelectContacts.addAll(mResults);
                    // Both the merged list and the new picks on their own are returned, so the
                    // caller can tell which contacts were added.
                    intent.putExtra("contact_list", mSelectContacts);
                    intent.putExtra("new_contact_list", mResults);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            // 0: add a single contact
            } else if (contactUpdateEvent.getAction() == 0) {
                Log.e("zll", "SelectMemberActivity:addContact");
                Contact c = contactUpdateEvent.getContact();
                // Nothing checks for duplicates, so a contact posted twice appears twice in
                // mResults and in the count.
                mResults.add(c);
                mContactTabFragment.addPicItem(c);
                if (hasAdd)
                    mContactTabFragment.updateMemberCount(mResults.size() + mSelectContacts.size() - 1);
                else
                    mContactTabFragment.updateMemberCount(mResults.size() + mSelectContacts.size());
                mContactTabFragment.refresh();


            // 2: add a list of contacts
            } else if (contactUpdateEvent.getAction() == 2) {
                List<Contact> cLists = contactUpdateEvent.getContacts();
                mResults.addAll(cLists);
                for (Contact c : cLists) {
                    mContactTabFragment.addPicItem(c);
                }
                if (hasAdd)
                    mContactTabFragment.updateMemberCount(mResults.size() + mSelectContacts.size() - 1);
                else
                    mContactTabFragment.updateMemberCount(mResults.size() + mSelectContacts.size());
                mContactTabFragment.refresh();


            // 1: remove a single contact
            } else if (contactUpdateEvent.getAction() == 1) {
                Contact c = contactUpdateEvent.getContact();
                // Contacts are matched by phone, and only the first match is removed. delPicItem
                // still runs even when nothing matched. Every contact in mResults needs a non-null
                // phone for the equals call.
                for (int i = 0; i < mResults.size(); i++) {
                    if (mResults.get(i).getPhone().equals(c.getPhone())) {
                        mResults.remove(i);
                        break;
                    }

                }
                mContactTabFragment.delPicItem(c);
                if (hasAdd)
                    mContactTabFragment.updateMemberCount(mResults.size() + mSelectContacts.size() - 1);
                else
                    mContactTabFragment.updateMemberCount(mResults.size() + mSelectContacts.size());
                mContactTabFragment.refresh();


            // 3: remove a list of contacts
            } else if (contactUpdateEvent.getAction() == 3) {
                List<Contact> cLists = contactUpdateEvent.getContacts();
                for (Contact c : cLists) {
                    // Unlike action 1, the chip is removed only for contacts actually found in
                    // mResults.
                    for (int i = 0; i < mResults.size(); i++) {
                        if (mResults.get(i).getPhone().equals(c.getPhone())) {
                            mResults.remove(i);
                            mContactTabFragment.delPicItem(c);
                            break;
                        }
                    }
                }
                if (hasAdd)
                    mContactTabFragment.updateMemberCount(mResults.size() + mSelectContacts.size() - 1);
                else
                    mContactTabFragment.updateMemberCount(mResults.size() + mSelectContacts.size());
                mContactTabFragment.refresh();


            }
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The delete key is forwarded to the fragment, and super still runs so that normal key
        // handling continues.
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            mContactTabFragment.onActionDel();
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void initView() {
        super.initView();
        title = getIntent().getStringExtra("title_name");
        mSelectContacts = (ArrayList<Contact>) this.getIntent().getSerializableExtra("key_selected_uid_list");
        mResults = new ArrayList<>();
        if (mSelectContacts == null)
            mSelectContacts = new ArrayList<>();
        // Defaults to 50 when the caller sends no limit.
        maxNum = getIntent().getIntExtra(MAX_NUM, 50);

        hasAdd = getIntent().getBooleanExtra(HAS_ADD, false);

        isTeleConf = getIntent().getBooleanExtra(IS_TELECONF, false);


        mContactTabFragment.setmSelectContact(mSelectContacts);
        mContactTabFragment.setIsTeleConf(isTeleConf);
        FragmentManager fm = getSupportFragmentManager();
        // commitAllowingStateLoss lets the transaction go through, instead of throwing, even if
        // the activity's state has already been saved.
        fm.beginTransaction().replace(R.id.container, mContactTabFragment).commitAllowingStateLoss();
    }

    public boolean isHasAdd() {
        return hasAdd;
    }
}
