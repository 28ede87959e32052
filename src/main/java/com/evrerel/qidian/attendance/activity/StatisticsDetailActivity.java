/*
 * Shows the members who were in one sign-in state on one day. showActivity packs the day, state
 * and count into the intent, and onCreate asks AttendanceMgr.getStateDetailList with that day and
 * state. initView builds the title and binds an ArrayAdapter over names. onEventMainThread refills
 * names from a successful StateDetailsListEvent, turning each uid into a contact name. The adapter
 * and the event handler share the names list, so it is cleared and refilled in place rather than
 * replaced.
 */
package com.evrerel.qidian.attendance.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.db.bean.Contact;
import com.evrerel.qidian.app.db.daohelper.ContactDaoHelper;
import com.evrerel.qidian.app.event.attendence.StateDetailsListEvent;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.attendance.manager.AttendanceMgr;
import com.evrerel.qidian.common.base.activity.BaseEventActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Who was in one state on one day (first version's statistics): the members AttendanceMgr
 * .getStateDetailList answers with.
 */
public class StatisticsDetailActivity extends BaseEventActivity {

    /** The first version's sign-in states. */
    public static final String[] STATES = {"正常", "迟到", "早退", "外勤"};

    /**
     * Backing list of the adapter built in initView; assigning a new list here would leave the
     * adapter showing the old one.
     */
    private final List<String> names = new ArrayList<String>();
    private ArrayAdapter<String> adapter;

    /**
     * Parses state as an index into STATES, so "1" gives "迟到". A non-numeric state, an index
     * outside 0..3 such as "7" or "-1", or null all land in the catch, which returns the state
     * text unchanged or "" for null.
     */
    public static String stateName(String state) {
        try {
            return STATES[Integer.parseInt(state)];
        } catch (Exception e) {
            return state == null ? "" : state;
        }
    }

    /**
     * The extras "day", "state" and "num" are read back under these same keys; num is used only in
     * the title.
     */
    public static void showActivity(Context context, String day, String state, int num) {
        Intent intent = new Intent(context, StatisticsDetailActivity.class);
        intent.putExtra("day", day);
        intent.putExtra("state", state);
        intent.putExtra("num", num);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistics_detail);
        AttendanceMgr.getInstance().getStateDetailList(getIntent().getStringExtra("day"), getIntent().getStringExtra("state"));
    }

    @Override
    protected void initView() {
        super.initView();
        // For example, day D, state "2" and num 3 give "D 早退 3人"; a missing num shows as 0人.
        setTitle(getIntent().getStringExtra("day") + " " + stateName(getIntent().getStringExtra("state"))
                + " " + getIntent().getIntExtra("num", 0) + "人");
        initNavigation(0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names);
        ((ListView) findViewById(R.id.lv_state_members)).setAdapter(adapter);
    }

    @Override
    public void onEventMainThread(IEventType event) {
        if (event instanceof StateDetailsListEvent) {
            StateDetailsListEvent e = (StateDetailsListEvent) event;
            // A failed result or a null list leaves the names already shown untouched.
            if (e.getResult() == StateDetailsListEvent.RESULT_SUCCESS && e.getStateDetailList() != null) {
                names.clear();
                for (String uid : e.getStateDetailList()) {
                    Contact contact = ContactDaoHelper.getInstance().getDataById(uid);
                    // A uid with no local contact is shown as the raw uid.
                    names.add(contact != null ? contact.getName() : uid);
                }
                adapter.notifyDataSetChanged();
            }
        }
    }
}
