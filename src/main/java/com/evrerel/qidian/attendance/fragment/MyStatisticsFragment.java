/*
 * Shows how many sign-ins the user has in each state this month. The base fragment registers this
 * fragment on EventBus and then calls load. load puts the current month in the title and asks
 * AttendanceMgr for it. The MyStatisticsEvent answer rebuilds one text row per state.
 */
package com.evrerel.qidian.attendance.fragment;

import android.widget.TextView;

import com.evrerel.qidian.app.event.attendence.MyStatisticsEvent;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.attendance.activity.StatisticsDetailActivity;
import com.evrerel.qidian.attendance.manager.AttendanceMgr;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * The user's own attendance this month (first version): how many sign-ins in each state.
 */
public class MyStatisticsFragment extends BaseStatisticsFragment {

    public static MyStatisticsFragment newInstance() {
        return new MyStatisticsFragment();
    }

    @Override
    protected void load() {
        // The month comes from the device clock in the default time zone, formatted as "yyyy-MM".
        String month = new SimpleDateFormat("yyyy-MM").format(new Date());
        tvTitle.setText(month);
        AttendanceMgr.getInstance().getMyStatistics(month);
    }

    public void onEventMainThread(IEventType event) {
        if (event instanceof MyStatisticsEvent) {
            MyStatisticsEvent e = (MyStatisticsEvent) event;
            List<Integer> states = e.getStatusList();
            // On failure or with no list, the rows already shown stay.
            if (e.getResult() != MyStatisticsEvent.RESULT_SUCCESS || states == null) {
                return;
            }
            llRows.removeAllViews();
            // Stops at the shorter of the two lists: 5 counts give 4 rows and 2 counts give 2
            // rows, so STATES is never indexed past its end.
            for (int i = 0; i < states.size() && i < StatisticsDetailActivity.STATES.length; i++) {
                TextView row = new TextView(getActivity());
                row.setPadding(24, 16, 24, 16);
                row.setText(StatisticsDetailActivity.STATES[i] + "  " + states.get(i) + "次");
                llRows.addView(row);
            }
        }
    }
}
