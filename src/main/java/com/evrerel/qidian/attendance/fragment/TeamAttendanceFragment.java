package com.evrerel.qidian.attendance.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.event.attendence.TeamStatisticsEvent;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.attendance.activity.StatisticsDetailActivity;
import com.evrerel.qidian.attendance.bean.TeamStatisticsBean;
import com.evrerel.qidian.attendance.manager.AttendanceMgr;
import com.evrerel.qidian.attendance.view.StatisticsItemView;

import de.greenrobot.event.EventBus;

/**
 * Today's team attendance (first version): one bar per state, its width by the share of the
 * members counted; a count opens who they are.
 */
public class TeamAttendanceFragment extends Fragment {

    private LinearLayout llRows;
    private TextView tvDay;

    public static TeamAttendanceFragment newInstance() {
        return new TeamAttendanceFragment();
    }

    public TeamAttendanceFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_attendance_statistics, container, false);
        llRows = (LinearLayout) view.findViewById(R.id.ll_statistics_rows);
        tvDay = (TextView) view.findViewById(R.id.tv_statistics_title);
        EventBus.getDefault().register(this);
        AttendanceMgr.getInstance().getTeamStatistics(null);
        return view;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    public void onEventMainThread(IEventType event) {
        if (event instanceof TeamStatisticsEvent) {
            TeamStatisticsEvent e = (TeamStatisticsEvent) event;
            TeamStatisticsBean bean = e.getTeamStatisticsBean();
            if (e.getResult() != TeamStatisticsEvent.RESULT_SUCCESS || bean == null || bean.getStates() == null) {
                return;
            }
            tvDay.setText(bean.getDay() + "  共" + bean.getTotal() + "人");
            llRows.removeAllViews();
            for (int i = 0; i < bean.getStates().size() && i < StatisticsDetailActivity.STATES.length; i++) {
                llRows.addView(new StatisticsItemView(getActivity(), StatisticsDetailActivity.STATES[i], bean.getStates().get(i),
                        Math.max(1, bean.getTotal()), String.valueOf(i), bean.getDay()));
            }
        }
    }
}
