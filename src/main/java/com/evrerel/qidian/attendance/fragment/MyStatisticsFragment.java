package com.evrerel.qidian.attendance.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.event.attendence.MyStatisticsEvent;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.attendance.activity.StatisticsDetailActivity;
import com.evrerel.qidian.attendance.manager.AttendanceMgr;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * The user's own attendance this month (first version): how many sign-ins in each state.
 */
public class MyStatisticsFragment extends Fragment {

    private LinearLayout llRows;

    public static MyStatisticsFragment newInstance() {
        return new MyStatisticsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_attendance_statistics, container, false);
        llRows = (LinearLayout) view.findViewById(R.id.ll_statistics_rows);
        String month = new SimpleDateFormat("yyyy-MM").format(new Date());
        ((TextView) view.findViewById(R.id.tv_statistics_title)).setText(month);
        EventBus.getDefault().register(this);
        AttendanceMgr.getInstance().getMyStatistics(month);
        return view;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    public void onEventMainThread(IEventType event) {
        if (event instanceof MyStatisticsEvent) {
            MyStatisticsEvent e = (MyStatisticsEvent) event;
            List<Integer> states = e.getStatusList();
            if (e.getResult() != MyStatisticsEvent.RESULT_SUCCESS || states == null) {
                return;
            }
            llRows.removeAllViews();
            for (int i = 0; i < states.size() && i < StatisticsDetailActivity.STATES.length; i++) {
                TextView row = new TextView(getActivity());
                row.setPadding(24, 16, 24, 16);
                row.setText(StatisticsDetailActivity.STATES[i] + "  " + states.get(i) + "次");
                llRows.addView(row);
            }
        }
    }
}
