/*
 * Bulk-selects or unselects the contacts of the current company node or of the search results, for
 * the teleconference member picker. The selection is not changed here. Picks are posted on
 * EventBus as ContactUpdateEvent, with 2 for additions and 3 for removals. Before posting,
 * duplicates are filtered against mSelectContacts and the static SelectMemberActivity.mResults.
 * Both adapters get whatever list mSelectContacts holds when initAdapter runs, so
 * setmSelectContacts has to come first. search switches between the node and the matches, and
 * isSearchMode decides which list the bulk actions walk.
 */
package com.evrerel.qidian.teleconference.fragment;

import android.text.TextUtils;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.db.bean.Contact;
import com.evrerel.qidian.app.db.bean.RelateContact;
import com.evrerel.qidian.app.event.contact.ChangeRelateNodeEvent;
import com.evrerel.qidian.app.event.teleconference.ContactUpdateEvent;
import com.evrerel.qidian.contact.activity.RelateContactFragment;
import com.evrerel.qidian.main.utils.AccountUtils;
import com.evrerel.qidian.teleconference.activity.SelectMemberActivity;
import com.evrerel.qidian.teleconference.activity.SelectRelateMemberActivity;
import com.evrerel.qidian.teleconference.adapter.SelectContactIndexListAdapter;
import com.evrerel.qidian.workmoments.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import static com.evrerel.qidian.teleconference.fragment.SelectNetContactFragment.contains;

/**
 * Related-company tab of the teleconference member picker: picks go out as ContactUpdateEvent
 * posts and collect in SelectMemberActivity.mResults.
 */
public class SelectRelateContactFragment extends RelateContactFragment {

    /**
     * 当前选中的联系人
     */
    List<Contact> mSelectContacts;
    /**
     * Member cap read from the intent's MAX_NUM extra. Without the extra it is Integer.MAX_VALUE,
     * so in practice no cap applies.
     */
    int maxIndex;
    /**
     * True while a non-empty search key is shown; the bulk methods then walk mSearchContactList
     * instead of contactList.
     */
    boolean isSearchMode = false;

    public void setmSelectContacts(ArrayList<Contact> mSelectContacts) {
        this.mSelectContacts = mSelectContacts;
    }

    public boolean isSearchMode() {
        return isSearchMode;
    }

    public void setSearchMode(boolean searchMode) {
        isSearchMode = searchMode;
    }

    @Override
    protected void initAdapter() {
        maxIndex = getActivity().getIntent().getIntExtra(SelectRelateMemberActivity.MAX_NUM, Integer.MAX_VALUE);
        boolean hasAdd = ((SelectRelateMemberActivity) getActivity()).isHasAdd();
        // Both adapters share the same selection list, so a pick shows in the node view and in the
        // search view alike.
        mAdapter = new SelectContactIndexListAdapter(getActivity(), mSelectContacts, R.layout.select_contact_list_item, hasAdd);
        mSearchAdapter = new SelectContactIndexListAdapter(getActivity(), mSelectContacts, R.layout.select_contact_list_item, hasAdd);
        mAdapter.setMaxIndex(maxIndex);
        mSearchAdapter.setMaxIndex(maxIndex);
    }

    /**
     * 全选当前节点(或搜索结果)中的联系人, up to maxIndex; the "+" entry of a hasAdd list is not
     * counted.
     */
    public void selectAllContactsForTele() {
        int hasAdd = ((SelectRelateMemberActivity) getActivity()).isHasAdd() ? 1 : 0;
        List<Contact> addedContacts = new ArrayList<Contact>();
        for (RelateContact contact : isSearchMode ? mSearchContactList : contactList) {
            String phone = contact.getPhone();
            // Skips contacts the adapter hides and contacts without a phone or with one
            // validateUserTelForTeleConf rejects. Also skips any phone already in mSelectContacts,
            // already in mResults, or already picked in this pass, so each number is added at most
            // once.
            if (!mAdapter.isContactLongVisible(contact) || TextUtils.isEmpty(phone)
                    || !AccountUtils.validateUserTelForTeleConf(phone)
                    || contains(mSelectContacts, phone) || contains(SelectMemberActivity.mResults, phone)
                    || contains(addedContacts, phone)) {
                continue;
            }
            // Example with maxIndex 10, 3 contacts in mSelectContacts, 6 in mResults, hasAdd 1 and
            // nothing picked yet: 3+6-1+0 = 8, so the contact is added. The next candidate sees 9
            // and is added too. The third sees 10, which triggers the toast and stops the loop.
            if (mSelectContacts.size() + SelectMemberActivity.mResults.size() - hasAdd + addedContacts.size() >= maxIndex) {
                ToastUtil.showToast(getActivity(), String.format(getString(R.string.conference_max_num), maxIndex));
                // Stopping at the first overflow shows the toast once, and the contacts picked
                // before it are still posted below.
                break;
            }
            addedContacts.add(contact);
        }
        if (!addedContacts.isEmpty()) {
            EventBus.getDefault().post(new ContactUpdateEvent(addedContacts, 2));
        }
    }

    public void unselectAllContactsForTele() {
        List<Contact> deletedContacts = new ArrayList<Contact>();
        // Only phones found in mResults are collected, so contacts held only in mSelectContacts
        // stay as they are.
        for (RelateContact contact : isSearchMode ? mSearchContactList : contactList) {
            if (contains(SelectMemberActivity.mResults, contact.getPhone())) {
                deletedContacts.add(contact);
            }
        }
        if (!deletedContacts.isEmpty()) {
            // Posted with code 3, where the select method uses 2; when nothing matched, no event
            // goes out.
            EventBus.getDefault().post(new ContactUpdateEvent(deletedContacts, 3));
        }
    }

    /**
     * Shows the matching contacts of this company; an empty key shows the node again.
     */
    public void search(String searchKey) {
        // A null or empty key reloads the node with true and leaves search mode; any other key
        // loads the matches with false.
        if (TextUtils.isEmpty(searchKey)) {
            loadContactWithkey(searchKey, true);
            isSearchMode = false;
        } else {
            loadContactWithkey(searchKey, false);
            isSearchMode = true;
        }
        // Posted after either branch, so listeners hear about every switch between node and search
        // view.
        EventBus.getDefault().post(new ChangeRelateNodeEvent());
    }

    public void refresh() {
        // Both adapters are notified because they render the same shared selection list.
        mAdapter.notifyDataSetChanged();
        mSearchAdapter.notifyDataSetChanged();
    }
}
