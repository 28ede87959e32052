/*
 * Lets the user pick conference participants from local contacts in the same way as the
 * card-contact picker. The inherited search row is hidden, and the adapter is built with the
 * "max_num" limit. Bulk additions and removals are posted as ContactUpdateEvent on EventBus with
 * codes 2 and 3, after comparing phone numbers against the caller-supplied mSelectContacts and the
 * static SelectMemberActivity.mResults. A background search over contactList fills
 * mSearchContactList and turns on search mode, which decides the list the bulk operations walk;
 * the host activity must be a SelectMemberActivity because of the casts to it.
 */
package com.evrerel.qidian.teleconference.fragment;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.db.bean.Contact;
import com.evrerel.qidian.app.db.bean.LocalContact;
import com.evrerel.qidian.app.event.contact.ChangeNodeEvent;
import com.evrerel.qidian.app.event.teleconference.ContactUpdateEvent;
import com.evrerel.qidian.contact.fragment.LocalContactFragment;
import com.evrerel.qidian.workmoments.util.ToastUtil;
import com.evrerel.qidian.main.utils.AccountUtils;
import com.evrerel.qidian.teleconference.activity.SelectMemberActivity;
import com.evrerel.qidian.teleconference.adapter.SelectLocalContactAdapter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SelectLocalContactFragment extends LocalContactFragment {

    /**
     * Marks whether the adapter holds mSearchContactList rather than contactList. Only the search
     * task's completion sets it, and only search with an empty key clears it.
     */
    boolean isSearchMode = false;
    private boolean showSelectAll = true;  //区分选择联系人全选按钮和联系人分组全选按钮

    /**
     * 当前选中的联系人
     */
    List<Contact> mSelectContacts;

    @Override
    public boolean isSearchMode() {
        return isSearchMode;
    }

    @Override
    public void setSearchMode(boolean searchMode) {
        isSearchMode = searchMode;
    }

    @Override
    protected void initView() {
        super.initView();
        // Hides the inherited search row, since searching arrives through search from outside.
        mRootView.findViewById(R.id.contact_search_ry).setVisibility(View.GONE);
    }

    /**
     * Stored by reference; the adapter built in initAdapter and the duplicate checks read this
     * same list.
     */
    public void setmSelectContact(ArrayList<Contact> mSelectContacts) {
        this.mSelectContacts = mSelectContacts;
    }

    /**
     * Participant cap from the "max_num" intent extra, defaulting to 50, and shared with the
     * adapter.
     */
    int maxIndex;

    @Override
    protected void initAdapter() {
        maxIndex = getActivity().getIntent().getIntExtra("max_num",50);
        mAdapter = new SelectLocalContactAdapter(getActivity(), mSelectContacts, R.layout.select_contact_list_item, ((SelectMemberActivity) getActivity()).isHasAdd());
        ((SelectLocalContactAdapter) mAdapter).setMaxIndex(maxIndex);
    }

    /**
     * 全选通讯录中的联系人
     */
    public void selectAllContactsForTele() {
        // The count is mSelectContacts plus mResults, minus one when isHasAdd is true. Example: 5
        // selected, 44 results and isHasAdd false give 49; with maxIndex 50 exactly one new
        // contact fits, since 49 + 1 is not below 50.
        int currentNum = 0;
        if(((SelectMemberActivity)getActivity()).isHasAdd()){
            currentNum = mSelectContacts.size() + SelectMemberActivity.mResults.size()-1;
        }else{
           currentNum = mSelectContacts.size() + SelectMemberActivity.mResults.size();
        }
        if ( currentNum < maxIndex) {
            ArrayList<LocalContact> contacts;
            if (isSearchMode()) {
                contacts = mSearchContactList;
            } else {
                contacts = contactList;
            }
            List<Contact> addedContacts = new ArrayList<Contact>();
            for (LocalContact contact : contacts) {
                // Ignores contacts the adapter's isContactLongVisible rejects, and those with an
                // empty phone or one failing validateUserTelForTeleConf.
                if (mAdapter.isContactLongVisible(contact)) {
                    if (TextUtils.isEmpty(contact.getPhone()) || !AccountUtils.validateUserTelForTeleConf(contact.getPhone())) {
                        continue;
                    }
                    String phone = contact.getPhone();
                    boolean exist = false;
                    // A contact counts as already chosen when its phone string equals one in
                    // mSelectContacts or, failing that, one in mResults.
                    for (Contact c : mSelectContacts) {
                        if (c.getPhone().equals(phone)) {
                            exist = true;
                            break;
                        }
                    }

                    if (!exist) {//如果不存在，再加入表择成员，进行去重
                        for (Contact c : SelectMemberActivity.mResults) {
                            if (c.getPhone().equals(phone)) {
                                exist = true;
                                break;
                            }
                        }
                    }

                    if (!exist) {
                    	int currentNum1 = 0;
                        if(((SelectMemberActivity)getActivity()).isHasAdd()){
                        	currentNum1 = mSelectContacts.size() + SelectMemberActivity.mResults.size()-1;
                        }else{
                           currentNum1 = mSelectContacts.size() + SelectMemberActivity.mResults.size();
                        }
                    	// Below the cap the contact is collected. At the cap it shows the toast,
                    	// posts what was collected so far with code 2 and returns without scanning
                    	// further.
                    	if((currentNum1 + addedContacts.size()) < maxIndex) {
                            addedContacts.add(contact);
                        }else{
                    		ToastUtil.showToast(getActivity(), String.format(getActivity().getString(R.string.conference_max_num),maxIndex));
                    		EventBus.getDefault().post(new ContactUpdateEvent(addedContacts, 2));
                    		return;
                    	}

                    }
                }
            }
            // An empty pass posts nothing.
            if (addedContacts != null && addedContacts.size() > 0) {
                EventBus.getDefault().post(new ContactUpdateEvent(addedContacts, 2));
            }
        }else{
        	// At or over the cap before starting, so nothing is scanned and only the toast
        	// appears.
        	ToastUtil.showToast(getActivity(), String.format(getActivity().getString(R.string.conference_max_num),maxIndex));
        }

    }

    /**
     * 取消全选通讯录中的联系人
     */
    public void unselectAllContactsForTele() {
        ArrayList<LocalContact> contacts;
        if (!isSearchMode) {
            contacts = contactList;
        } else {
            contacts = mSearchContactList;
        }
        List<Contact> deletedContacts = new ArrayList<Contact>();
        // Collects every shown contact whose phone matches an entry in mResults and posts them
        // with code 3. No visibility or phone-validity filter applies here.
        for (LocalContact contact : contacts) {
            String phone = contact.getPhone();
            boolean exist = false;
            for (Contact c : SelectMemberActivity.mResults) {
                if (c.getPhone().equals(phone)) {
                    exist = true;
                    break;
                }
            }
            if (exist) {
                deletedContacts.add(contact);
            }
        }
        if (deletedContacts != null && deletedContacts.size() > 0) {
            EventBus.getDefault().post(new ContactUpdateEvent(deletedContacts, 3));
        }
    }

    public void search(String searchKey) {
        // A blank key cancels a pending search, restores the full list and leaves search mode.
        // When search mode is already off it only cancels the pending search.
        if (TextUtils.isEmpty(searchKey)) {
            if (mSearchTask != null) {
                mSearchTask.cancel(true);
            }
            if (isSearchMode) {
                mAdapter.setData(contactList);
                isSearchMode = false;
                EventBus.getDefault().post(new ChangeNodeEvent());
            }
        } else {
            doSearch(searchKey);
        }
    }


    /**
     * Most recent search task, held so that a newer search or an empty key can cancel it.
     */
    ContactSearchTask mSearchTask;

    private void doSearch(String searchKey) {
        // Cancelling an unfinished task stops its onPostExecute from running, so results of an
        // older key never replace newer ones.
        if (mSearchTask != null) {
            if (mSearchTask.getStatus() != AsyncTask.Status.FINISHED) {
                mSearchTask.cancel(true);
            }
        }
        mSearchTask = new ContactSearchTask();
        mSearchTask.execute(searchKey);
    }

    public class ContactSearchTask extends AsyncTask<String, Void, List<LocalContact>> {
        @Override
        protected List<LocalContact> doInBackground(String... searchKey) {
            String key = searchKey[0];
            List<LocalContact> searchResult = new ArrayList<LocalContact>();
            // Background thread; a case-sensitive substring test on name or phone over the whole
            // contactList, so narrowing a key rescans from the full list.
            for (LocalContact contact : contactList) {
                if (contact.getName().contains(key) || contact.getPhone().contains(key)) {
                    searchResult.add(contact);
                }
            }
            return searchResult;
        }

        @Override
        protected void onPostExecute(List<LocalContact> contacts) {

            // On the main thread the result replaces the adapter data and enables search mode; the
            // cast works because doInBackground returns an ArrayList.
            mSearchContactList = (ArrayList<LocalContact>) contacts;
            mAdapter.setData(mSearchContactList);
            isSearchMode = true;
            EventBus.getDefault().post(new ChangeNodeEvent());
        }
    }

    public void refresh() {
        // Only redraws existing rows, for use once selections changed elsewhere.
        mAdapter.notifyDataSetChanged();
    }

    public boolean isShowSelectAll() {
        return showSelectAll;
    }

    public void setShowSelectAll(boolean showSelectAll) {
        this.showSelectAll = showSelectAll;
    }

}
