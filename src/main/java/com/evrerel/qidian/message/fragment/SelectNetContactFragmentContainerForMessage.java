package com.evrerel.qidian.message.fragment;

import android.view.View;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.db.bean.Contact;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.app.event.teleconference.ContactUpdateEvent;
import com.evrerel.qidian.common.view.SearchBar;
import com.evrerel.qidian.contact.activity.NetContactFragmentContainer;
import com.evrerel.qidian.teleconference.fragment.SelectNetContactFragment;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Contact picker for messages. Selections live in the static SelectOrgContactActivity.mResults.
 * The casts below require the host to be SelectOrgContactActivity and netOrgFragment to be a
 * SelectNetContactFragment.
 */
public class  SelectNetContactFragmentContainerForMessage extends NetContactFragmentContainer {
    ArrayList<Contact> mSelectContacts;
    int maxIndex;
    private SearchBar mSearchBar;
    private boolean  showSelectAll = true;


    private int requestFrom=-1;
    /**
     * Ids of orgs that were wholly selected outside search mode. They decide whether select-all is
     * offered again.
     */
    HashSet<String> hasSelectOrgs=new HashSet<String>();

    public void setmSelectContact(ArrayList<Contact> mSelectContacts) {
        this.mSelectContacts = mSelectContacts;
    }

    /**
     * Recomputed on every call: false once the current org has been wholly selected, true again
     * after it is unselected.
     */
    public boolean isShowSelectAll() {
        if (hasSelectOrgs.contains(mCurrentOrgId)){
            showSelectAll=false;
        }else{
            showSelectAll=true;
        }
        return showSelectAll;
    }

    @Override
    protected void initView() {
        super.initView();
        View view = mRootView.findViewById(R.id.contact_search_ry);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
        mSearchBar = (SearchBar) mRootView.findViewById(R.id.searchBar);
        mSearchBar.setVisibility(View.VISIBLE);
        mSearchBar.setOnSearchListener(new SearchBar.OnSearchListener() {

            @Override
            public void onSearch(String searchKey) {
                search(searchKey);
            }

            @Override
            public void onDelete(String phone) {
                // A delete in the search bar becomes a remove event (action 1) for the first
                // contact with that phone. The event handler below does the actual removal.
                ArrayList<Contact> contacts = com.evrerel.qidian.contact.activity.SelectOrgContactActivity.mResults;
                for (Contact contact : contacts) {
                    String cPhone = contact.getPhone();
                    if (cPhone.equals(phone)) {
                        EventBus.getDefault().post(new ContactUpdateEvent(contact, 1));
                        return;
                    }
                }
            }
        });
    }

     public void selectAllContactsForMessage() {
        ((SelectNetContactFragment)netOrgFragment).selectAllContactsForMessage();
        // Search results are not a whole org, so select-all in search mode leaves the org
        // unmarked.
        if (!((SelectNetContactFragment)netOrgFragment).isSearchMode()){
            hasSelectOrgs.add(mCurrentOrgId);
        }
    }

    public void unselectAllContactsForMessage() {
        ((SelectNetContactFragment)netOrgFragment).unselectAllContactsForMessage();
        if (!((SelectNetContactFragment)netOrgFragment).isSearchMode()){
            hasSelectOrgs.remove(mCurrentOrgId);
        }
    }

    public void setRequestFrom(int type) {
        requestFrom = type;
    }

    public int getRequestFrom(){
        return requestFrom;
    }

    /**
     * mSelectContacts and requestFrom must be set before this runs, because they are handed to the
     * new fragment here.
     */
    @Override
    protected void createNetOrgFragment() {
        netOrgFragment = new SelectNetContactFragment();
        ((SelectNetContactFragment)netOrgFragment).setmSelectContacts(mSelectContacts);
        ((SelectNetContactFragment)netOrgFragment).setRequestFrom(requestFrom);
    }

    public void setMaxIndex(int maxIndex) {
        this.maxIndex = maxIndex;
    }

    public void search(String searchKey){
        ((SelectNetContactFragment)netOrgFragment).search(searchKey);
    }

    /**
     * 刷新网络联系人页面。
     */
    public void refresh() {
        // Does nothing until createNetOrgFragment has run.
        if(netOrgFragment==null) return;
        ((SelectNetContactFragment)netOrgFragment).refresh();
    }

    @Override
    public void onEventMainThread(IEventType iEventType) {
        super.onEventMainThread(iEventType);
        if (iEventType instanceof ContactUpdateEvent) {
            ContactUpdateEvent updateConfEvent = (ContactUpdateEvent) iEventType;
            // Action codes: 0 adds one contact, 2 adds several, 1 removes one and 3 removes
            // several. Adds do not check for contacts already in mResults.
            if (updateConfEvent.getAction() == 0) {

                Contact contact = updateConfEvent.getContact();

                com.evrerel.qidian.contact.activity.SelectOrgContactActivity.mResults.add(contact);
                mSearchBar.addPicItem(contact);

                ((com.evrerel.qidian.contact.activity.SelectOrgContactActivity) getActivity()).updateMemberCount();

                refresh();

            }else if(updateConfEvent.getAction()==2){
                List<Contact> contacts=updateConfEvent.getContacts();
                com.evrerel.qidian.contact.activity.SelectOrgContactActivity.mResults.addAll(contacts);
                for (Contact contact:contacts)
                {
                    mSearchBar.addPicItem(contact);
                }
                ((com.evrerel.qidian.contact.activity.SelectOrgContactActivity) getActivity()).updateMemberCount();

                refresh();
            } else if (updateConfEvent.getAction() == 1) {

                Contact contact = updateConfEvent.getContact();

                ArrayList<Contact> results = com.evrerel.qidian.contact.activity.SelectOrgContactActivity.mResults;
                // Matches by phone and removes only the first match. The bar item is deleted even
                // when no entry matched.
                for (int i = 0; i < results.size(); i++) {
                    String s = results.get(i).getPhone();
                    if (s.equals(contact.getPhone())) {
                        results.remove(i);
                        break;
                    }
                }
                mSearchBar.delPicItem(contact);
                ((com.evrerel.qidian.contact.activity.SelectOrgContactActivity) getActivity()).updateMemberCount();

                refresh();

            }else if(updateConfEvent.getAction()==3){
                List<Contact> contacts=updateConfEvent.getContacts();

                ArrayList<Contact> results = com.evrerel.qidian.contact.activity.SelectOrgContactActivity.mResults;
                for (Contact aContact:contacts){
                    for (int i = 0; i < results.size(); i++) {
                        String s = results.get(i).getPhone();
                        if (s.equals(aContact.getPhone())) {
                            results.remove(i);
                             // Unlike action 1, the bar item is removed only when a matching entry
                             // was found.
                             mSearchBar.delPicItem(aContact);
                            break;
                        }
                    }
                }

                ((com.evrerel.qidian.contact.activity.SelectOrgContactActivity) getActivity()).updateMemberCount();
                refresh();
            }
        }
    }

}
