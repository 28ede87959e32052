/*
 * Lets the user pick conference participants from card contacts. It hides the inherited search row
 * and builds a selection adapter capped by the "max_num" intent extra. Bulk additions and removals
 * are not applied here; they are posted as ContactUpdateEvent on EventBus. Both bulk operations
 * compare phone numbers against the caller-supplied mSelectContacts and the static
 * SelectMemberActivity.mResults. A background search over contactList replaces the adapter data
 * and turns on search mode, which decides the list those operations walk; the host activity must
 * be a SelectMemberActivity because several methods cast getActivity() to it.
 */
package com.evrerel.qidian.teleconference.fragment;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.db.bean.CardContact;
import com.evrerel.qidian.app.db.bean.Contact;
import com.evrerel.qidian.app.event.contact.ChangeNodeEvent;
import com.evrerel.qidian.app.event.teleconference.ContactUpdateEvent;
import com.evrerel.qidian.contact.fragment.CardContactFragment;
import com.evrerel.qidian.workmoments.util.ToastUtil;
import com.evrerel.qidian.main.utils.AccountUtils;
import com.evrerel.qidian.teleconference.activity.SelectMemberActivity;
import com.evrerel.qidian.teleconference.adapter.SelectCartContactAdapter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SelectCardContactFragment extends CardContactFragment {


    /**
     * True while the adapter shows mSearchContactList instead of contactList. It is set when a
     * search task finishes and cleared by search with an empty key, so the bulk select and
     * unselect operations follow what is on screen.
     */
    boolean isSearchMode = false;

    /**
     * 当前选中的联系人
     */
    List<Contact> mSelectContacts;

    /**
     * Most participants allowed, read from the "max_num" intent extra in initAdapter (50 when
     * absent) and passed on to the adapter.
     */
    int maxIndex;

    @Override
    public boolean isSearchMode() {
        return isSearchMode;
    }

    @Override
    public void setSearchMode(boolean searchMode) {
        isSearchMode = searchMode;
    }

    public boolean isShowSelectAll() {
        return showSelectAll;
    }

    public void setShowSelectAll(boolean showSelectAll) {
        this.showSelectAll = showSelectAll;
    }

    private boolean showSelectAll = true;  //区分选择联系人全选按钮和联系人分组全选按钮

    @Override
    protected void initView() {
        super.initView();
        // Hides the inherited search row; searching is driven from outside through search.
        mRootView.findViewById(R.id.contact_search_ry).setVisibility(View.GONE);
    }

    @Override
    protected void initAdapter() {
        // The adapter is handed whatever mSelectContacts reference is set at this moment, together
        // with the host activity's isHasAdd flag.
        maxIndex = getActivity().getIntent().getIntExtra("max_num", 50);
        mAdapter = new SelectCartContactAdapter(getActivity(), mSelectContacts, R.layout.select_contact_list_item, ((SelectMemberActivity) getActivity()).isHasAdd());
        ((SelectCartContactAdapter) mAdapter).setMaxIndex(maxIndex);

    }

    /**
     * Keeps the caller's list by reference; the duplicate and count checks below read it directly.
     */
    public void setmSelectContact(ArrayList<Contact> mSelectContacts) {
        this.mSelectContacts = mSelectContacts;
    }




    /**
     * 全选通讯录中的联系人
     */
    public void selectAllContactsForTele() {
        // Current participants are mSelectContacts plus mResults, less one when isHasAdd is true.
        // Example: 10 selected, 30 results and isHasAdd true give 39; with maxIndex 50 the loop
        // accepts 11 new contacts, because 39 + 11 is not below 50, and the twelfth new one
        // triggers the limit toast.
        int currentNum = 0;
        if(((SelectMemberActivity)getActivity()).isHasAdd()){
            currentNum = mSelectContacts.size() + SelectMemberActivity.mResults.size()-1;
        }else{
           currentNum = mSelectContacts.size() + SelectMemberActivity.mResults.size();
        }
        if ( currentNum < maxIndex) {
            ArrayList<CardContact> contacts;
            if (!isSearchMode) {
                contacts = contactList;
            } else {
                contacts = mSearchContactList;
            }
            List<Contact> addedContacts = new ArrayList<Contact>();
            for (CardContact contact : contacts) {
                // Only contacts accepted by the adapter's isContactLongVisible are considered, and
                // those with no phone or a phone rejected by validateUserTelForTeleConf are
                // skipped.
                if (mAdapter.isContactLongVisible(contact)) {
					if(TextUtils.isEmpty(contact.getPhone()) || !AccountUtils.validateUserTelForTeleConf(contact.getPhone())) {
						continue;
					}
                    String phone = contact.getPhone();
                    boolean exist = false;
                    // Duplicates are found by exact phone string, first in mSelectContacts and
                    // then in mResults, so entries in both lists need a non-null phone.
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
                    	// Adds while the total stays below maxIndex. On reaching the limit it
                    	// shows the toast, still posts the contacts gathered so far and stops
                    	// scanning.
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
            // Nothing is posted when no new contact qualified.
            if (addedContacts != null && addedContacts.size() > 0) {
                EventBus.getDefault().post(new ContactUpdateEvent(addedContacts, 2));
            }
        }else{
        	// Already at or above the limit, so only the toast is shown.
        	ToastUtil.showToast(getActivity(), String.format(getActivity().getString(R.string.conference_max_num),maxIndex));
        }

    }

    /**
     * 取消全选通讯录中的联系人
     */
    public void unselectAllContactsForTele() {
        ArrayList<CardContact> contacts;
        if (!isSearchMode()) {
            contacts = contactList;
        } else {
            contacts = mSearchContactList;
        }
        List<Contact> deletedContacts = new ArrayList<Contact>();
        // Picks each displayed contact whose phone equals one in mResults, without the visibility
        // or phone filters used when selecting. mSelectContacts is not consulted, and the matches
        // are posted with code 3.
        for (CardContact contact : contacts) {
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
        // An empty key cancels a pending search, leaves search mode and restores the full list.
        // When not in search mode it only cancels the pending search.
        if (TextUtils.isEmpty(searchKey)) {
            if (mSearchTask != null && mSearchTask.getStatus() != AsyncTask.Status.FINISHED) {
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
     * Latest search task, kept so that a newer search or an empty key can cancel it.
     */
    ContactSearchTask mSearchTask;

    private void doSearch(String searchKey) {
        // A cancelled AsyncTask does not run onPostExecute, so a slower earlier search cannot
        // overwrite newer results.
        if (mSearchTask != null) {
            if (mSearchTask.getStatus() != AsyncTask.Status.FINISHED) {
                mSearchTask.cancel(true);
            }
        }
        mSearchTask = new ContactSearchTask();
        mSearchTask.execute(searchKey);
    }

    public class ContactSearchTask extends AsyncTask<String, Void, List<CardContact>> {
        @Override
        protected List<CardContact> doInBackground(String... searchKey) {
            String key = searchKey[0];
            List<CardContact> searchResult = new ArrayList<CardContact>();
            // Runs off the main thread with a case-sensitive substring match on name or phone. It
            // always scans the full contactList, not the previous result.
            for (CardContact contact : contactList) {
                if (contact.getName().contains(key) || contact.getPhone().contains(key)) {
                    searchResult.add(contact);
                }
            }
            return searchResult;
        }

        @Override
        protected void onPostExecute(List<CardContact> contacts) {
            Log.e("zll", "search size: " + contacts.size());
            // Runs on the main thread; the cast holds because doInBackground builds an ArrayList.
            // The ChangeNodeEvent announces the switch to search results.
            mSearchContactList = (ArrayList<CardContact>) contacts;
            mAdapter.setData(mSearchContactList);
            isSearchMode = true;
            EventBus.getDefault().post(new ChangeNodeEvent());
        }
    }


    public void refresh() {
        // Redraws the rows without changing their data, for use after the selection lists change.
        mAdapter.notifyDataSetChanged();
    }
}
