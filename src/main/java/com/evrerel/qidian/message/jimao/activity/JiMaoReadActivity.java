/*
 * Lists every recipient of one feather letter, read ones first, then unread. The letter is found
 * by the jid passed in the intent, and the stored copy is shown right away. Formatting that copy
 * with refresh asks JiMaoManager to fetch the latest read state. The reply comes back as a
 * JiMaoEvent, and only events for this jid redraw the list.
 */
package com.evrerel.qidian.message.jimao.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.evrerel.qidian.R;
import com.evrerel.qidian.app.db.bean.Contact;
import com.evrerel.qidian.app.db.daohelper.ContactDaoHelper;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.app.event.message.JiMaoEvent;
import com.evrerel.qidian.common.base.activity.BaseEventActivity;
import com.evrerel.qidian.message.jimao.deckview.JiMaoInfo;
import com.evrerel.qidian.message.jimao.manager.JiMaoManager;
import com.evrerel.qidian.app.db.daohelper.MessageDaoHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 鸡毛信阅读情况：收信人逐个列出已读、未读
 */
public class JiMaoReadActivity extends BaseEventActivity {

    /**
     * Intent extra key for the letter id used by showActivity and onCreate.
     */
    private static final String JID = "jid";
    private long jid;
    private ArrayAdapter<String> mAdapter;

    public static void showActivity(Context context, long jid) {
        Intent intent = new Intent(context, JiMaoReadActivity.class);
        intent.putExtra(JID, jid);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jimao_read);
        // When the extra is missing the id is 0. That matches no event with a real jid and shows
        // an empty list.
        jid = getIntent().getLongExtra(JID, 0);
        tvLeftText.setText("阅读情况");
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ((ListView) findViewById(R.id.lv_jimao_read)).setAdapter(mAdapter);
        // Loads the locally stored letter for this id. If none exists, the list stays empty until
        // a matching event arrives.
        com.evrerel.qidian.app.db.bean.Message message = MessageDaoHelper.getInstance().getJMMessage(jid);
        if (message != null) {
            // Passing true also starts a server fetch. Its result arrives later through
            // onEventMainThread.
            show(JiMaoManager.getInstance().format(message, true));
        }
    }

    @Override
    public void onEventMainThread(IEventType event) {
        // Events for other letters are ignored, so a refresh of another letter cannot overwrite
        // this list.
        if (event instanceof JiMaoEvent && ((JiMaoEvent) event).getJiMaoInfo().jid == jid) {
            show(((JiMaoEvent) event).getJiMaoInfo());
        }
    }

    /**
     * Rebuilds every row from the info, so each call fully replaces the previous state instead of
     * adding to it.
     */
    private void show(JiMaoInfo info) {
        List<String> rows = new ArrayList<>();
        // JiMaoManager.parse turns a missing array into "[]", so these parses get an array even
        // when the server omits the lists.
        for (String uid : JSON.parseArray(info.read_members, String.class)) {
            rows.add(name(uid) + "  已读");
        }
        for (String uid : JSON.parseArray(info.unread_members, String.class)) {
            rows.add(name(uid) + "  未读");
        }
        mAdapter.clear();
        mAdapter.addAll(rows);
    }

    /**
     * Falls back to the raw uid when the contact is not stored locally.
     */
    private static String name(String uid) {
        Contact contact = ContactDaoHelper.getInstance().getContactByUid(uid);
        return contact == null ? uid : contact.getName();
    }
}
