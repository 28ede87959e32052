/*
 * Plugs a caller-supplied selection list and add flag into CardContactListAdapter, and sends item
 * clicks to onItemCheck and row binding to initHolder, both inherited.
 */
package com.evrerel.qidian.teleconference.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.evrerel.qidian.app.db.bean.Contact;
import com.evrerel.qidian.common.base.adapter.ViewHolder;
import com.evrerel.qidian.contact.adapter.CardContactListAdapter;
import com.evrerel.qidian.contact.adapter.base.ListItem;

import java.util.List;

public class SelectCartContactAdapter extends CardContactListAdapter {

    /**
     * Both fields are assigned after the superclass constructor returns, so that constructor runs
     * before they hold these values.
     */
    public SelectCartContactAdapter(Activity context, List<Contact> selectContacts, int itemLayoutId, boolean hasAdd) {
        super(context, itemLayoutId);
        this.mSelectContacts = selectContacts;
        this.hasAdd = hasAdd;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position) {
        onItemCheck(parent, v, position);
    }

    @Override
    public void convert(ViewHolder holder, ListItem item, int position) {
        initHolder(holder, item, position);
    }

}
