/*
 * Wraps the network contact container so that its org fragment is a SelectNetContactFragment,
 * hides the container's own search row, and forwards search, refresh and select-all calls to the
 * child. It remembers, by organisation ID, where a select-all made outside search mode is in
 * effect. isShowSelectAll derives the button state from whether the current organisation is in
 * that set.
 */
package com.evrerel.qidian.teleconference.fragment;

import android.view.View;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.db.bean.Contact;
import com.evrerel.qidian.contact.activity.NetContactFragmentContainer;

import java.util.ArrayList;
import java.util.HashSet;

public class SelectNetContactContainerFragment extends NetContactFragmentContainer {

    ArrayList<Contact> mSelectContacts;
    //选到了第几个级别
    int maxIndex;
    private int requestFrom = -1;
    HashSet<String> hasSelectOrgs = new HashSet<>();
    private boolean showSelectAll = true;

    /**
     * Recomputed on every call from hasSelectOrgs, so the result reflects mCurrentOrgId at the
     * moment of the call.
     */
    public boolean isShowSelectAll() {
        if (hasSelectOrgs.contains(mCurrentOrgId)) {
            showSelectAll = false;
        } else {
            showSelectAll = true;
        }
        return showSelectAll;
    }

    public void setmSelectContact(ArrayList<Contact> mSelectContacts) {
        this.mSelectContacts = mSelectContacts;
    }

    @Override
    protected void initView() {
        super.initView();
        View searchReLayout = mRootView.findViewById(R.id.contact_search_ry);
        if (searchReLayout != null) {
            searchReLayout.setVisibility(View.GONE);
        }
    }

    public void selectAllContactsForTele() {
        ((SelectNetContactFragment) netOrgFragment).selectAllContactsForTele();
        // Only selections made outside search mode are remembered, so a select-all over search
        // results does not mark the organisation as fully selected.
        if (!((SelectNetContactFragment) netOrgFragment).isSearchMode()) {
            hasSelectOrgs.add(mCurrentOrgId);
        }
    }

    public void unselectAllContactsForTele() {
        ((SelectNetContactFragment) netOrgFragment).unselectAllContactsForTele();
        if (!((SelectNetContactFragment) netOrgFragment).isSearchMode()) {
            hasSelectOrgs.remove(mCurrentOrgId);
        }
    }

    @Override
    protected void createNetOrgFragment() {
        // Passes whatever mSelectContacts holds at this point, so setmSelectContact must be called
        // before this runs or the child receives null.
        netOrgFragment = new SelectNetContactFragment();
        ((SelectNetContactFragment) netOrgFragment).setmSelectContacts(mSelectContacts);
    }

    public void setMaxIndex(int maxIndex) {
        this.maxIndex = maxIndex;
    }

    public void search(String searchKey) {
        ((SelectNetContactFragment) netOrgFragment).search(searchKey);
    }

    public void refresh() {
        if (netOrgFragment != null) {
            ((SelectNetContactFragment) netOrgFragment).refresh();
        }
    }
}
