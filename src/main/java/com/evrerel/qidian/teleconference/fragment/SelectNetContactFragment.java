/*
 * Adapts the inherited org contact list for picking several contacts. initAdapter chooses the
 * adapter and the maxIndex cap by whether requestFrom was set, and it reads mSelectContacts, so
 * both setters belong before it runs. Select-all and unselect-all scan the shown list (search
 * results while searchMode is on) against mSelectContacts and the host activity's static mResults.
 * They post each batch as one ContactUpdateEvent, code 2 for added and 3 for removed, and change
 * no list here. search switches the adapter's data between the org list and a database query and
 * posts ChangeNodeEvent.
 */
package com.evrerel.qidian.teleconference.fragment;

import android.text.TextUtils;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.db.bean.Contact;
import com.evrerel.qidian.app.db.daohelper.ContactDaoHelper;
import com.evrerel.qidian.app.event.contact.ChangeNodeEvent;
import com.evrerel.qidian.app.event.teleconference.ContactUpdateEvent;
import com.evrerel.qidian.contact.activity.NetContactFragment;
import com.evrerel.qidian.contact.activity.SelectOrgContactActivity;
import com.evrerel.qidian.main.utils.AccountUtils;
import com.evrerel.qidian.teleconference.activity.SelectMemberActivity;
import com.evrerel.qidian.teleconference.adapter.SelectContactIndexListAdapter;
import com.evrerel.qidian.workmoments.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Org-tree tab of the member pickers: picks go out as ContactUpdateEvent posts, collected in
 * SelectMemberActivity.mResults (teleconference) or SelectOrgContactActivity.mResults (message,
 * when a requestFrom is set).
 */
public class SelectNetContactFragment extends NetContactFragment {

    /**
     * 当前选中的联系人
     */
    List<Contact> mSelectContacts;
    /**
     * Cap on picked members, read from the launching intent: default 50 for a teleconference, 200
     * for a message.
     */
    int maxIndex;
    /**
     * -1 selects teleconference picking; any other value is handed to the adapter.
     */
    private int requestFrom = -1;

    public void setmSelectContacts(ArrayList<Contact> mSelectContacts) {
        this.mSelectContacts = mSelectContacts;
    }

    public void setRequestFrom(int requestFrom) {
        this.requestFrom = requestFrom;
    }

    @Override
    protected void initAdapter() {
        super.initAdapter();
        // This branch casts the activity to SelectMemberActivity, so it needs that host.
        if (requestFrom == -1) {
            maxIndex = getActivity().getIntent().getIntExtra("max_num", 50);
            mAdapter = new SelectContactIndexListAdapter(getActivity(), mSelectContacts, R.layout.select_contact_list_item, ((SelectMemberActivity) getActivity()).isHasAdd());
        } else {
            maxIndex = getActivity().getIntent().getIntExtra(SelectOrgContactActivity.KEY_MAX_GROUP_MEMBER, 200);
            mAdapter = new SelectContactIndexListAdapter(getActivity(), mSelectContacts, R.layout.select_contact_list_item, requestFrom);
        }
        mAdapter.setMaxIndex(maxIndex);
    }

    /**
     * 全选当前组织(或搜索结果)中的联系人
     */
    public void selectAllContactsForTele() {
        int hasAdd = ((SelectMemberActivity) getActivity()).isHasAdd() ? 1 : 0;
        selectAll(SelectMemberActivity.mResults, hasAdd, R.string.conference_max_num, true);
    }

    public void unselectAllContactsForTele() {
        unselectAll(SelectMemberActivity.mResults);
    }

    public void selectAllContactsForMessage() {
        selectAll(SelectOrgContactActivity.mResults, 0, R.string.group_select_max_num, false);
    }

    public void unselectAllContactsForMessage() {
        unselectAll(SelectOrgContactActivity.mResults);
    }

    /**
     * Adds every shown contact with a usable phone that is neither preselected nor picked, up to
     * maxIndex; the "+" entry of a hasAdd list is not counted.
     */
    private void selectAll(List<Contact> results, int hasAdd, int maxTextId, boolean teleConf) {
        List<Contact> addedContacts = new ArrayList<Contact>();
        for (Contact contact : searchMode ? mSearchContactList : contactList) {
            String phone = contact.getPhone();
            // Skips hidden contacts, empty phones, phones that fail teleconference validation
            // (teleconference only) and phones already preselected, picked or in this batch, so
            // each phone enters the batch at most once.
            if (!mAdapter.isContactLongVisible(contact) || TextUtils.isEmpty(phone)
                    || (teleConf && !AccountUtils.validateUserTelForTeleConf(phone))
                    || contains(mSelectContacts, phone) || contains(results, phone) || contains(addedContacts, phone)) {
                continue;
            }
            // Counts everything chosen plus this batch: maxIndex 50 with 10 preselected, 30
            // results including a "+" (hasAdd 1) and 9 added gives 10 + 30 - 1 + 9 = 48, so two
            // more fit before the toast and stop.
            if (mSelectContacts.size() + results.size() - hasAdd + addedContacts.size() >= maxIndex) {
                ToastUtil.showToast(getActivity(), String.format(getString(maxTextId), maxIndex));
                // Stops at the first contact over the cap, but the contacts gathered so far are
                // still posted.
                break;
            }
            addedContacts.add(contact);
        }
        if (!addedContacts.isEmpty()) {
            EventBus.getDefault().post(new ContactUpdateEvent(addedContacts, 2));
        }
    }

    private void unselectAll(List<Contact> results) {
        List<Contact> deletedContacts = new ArrayList<Contact>();
        for (Contact contact : searchMode ? mSearchContactList : contactList) {
            // Matches by phone against results only, so preselected contacts in mSelectContacts
            // are never removed here.
            if (contains(results, contact.getPhone())) {
                deletedContacts.add(contact);
            }
        }
        if (!deletedContacts.isEmpty()) {
            EventBus.getDefault().post(new ContactUpdateEvent(deletedContacts, 3));
        }
    }

    /**
     * Linear scan comparing phones with TextUtils.equals, so two null phones count as equal.
     */
    static boolean contains(List<Contact> contacts, String phone) {
        for (Contact c : contacts) {
            if (TextUtils.equals(c.getPhone(), phone)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows the contacts matching the key in the list; an empty key shows the org again.
     */
    public void search(String searchKey) {
        if (TextUtils.isEmpty(searchKey)) {
            // An empty key while not searching does nothing, so no reset or event is sent.
            if (searchMode) {
                mAdapter.setData(contactList);
                searchMode = false;
                EventBus.getDefault().post(new ChangeNodeEvent());
            }
        } else {
            mSearchContactList.clear();
            mSearchContactList.addAll(ContactDaoHelper.getInstance().queryContactForSearch(searchKey, 1000));
            mAdapter.setData(mSearchContactList);
            searchMode = true;
            EventBus.getDefault().post(new ChangeNodeEvent());
        }
    }

    public void refresh() {
        mAdapter.notifyDataSetChanged();
    }
}
