/*
 * Shows today's team attendance. load asks AttendanceMgr for team statistics. The
 * TeamStatisticsEvent answer sets the title to the day and member total, and adds one
 * StatisticsItemView per state. Each view gets the state name, its count, the total, the state
 * index as text and the day, which are what StatisticsDetailActivity needs to list the members.
 */
package com.evrerel.qidian.attendance.fragment;

import com.evrerel.qidian.app.event.attendence.TeamStatisticsEvent;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.attendance.activity.StatisticsDetailActivity;
import com.evrerel.qidian.attendance.bean.TeamStatisticsBean;
import com.evrerel.qidian.attendance.manager.AttendanceMgr;
import com.evrerel.qidian.attendance.view.StatisticsItemView;

/**
 * Today's team attendance (first version): one bar per state, its width by the share of the
 * members counted; a count opens who they are.
 */
public class TeamAttendanceFragment extends BaseStatisticsFragment {

    public static TeamAttendanceFragment newInstance() {
        return new TeamAttendanceFragment();
    }

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them.
     */
    public TeamAttendanceFragment() {
    }

    @Override
    protected void load() {
        AttendanceMgr.getInstance().getTeamStatistics(null);
    }

    public void onEventMainThread(IEventType event) {
        if (event instanceof TeamStatisticsEvent) {
            TeamStatisticsEvent e = (TeamStatisticsEvent) event;
            TeamStatisticsBean bean = e.getTeamStatisticsBean();
            if (e.getResult() != TeamStatisticsEvent.RESULT_SUCCESS || bean == null || bean.getStates() == null) {
                return;
            }
            tvTitle.setText(bean.getDay() + "  共" + bean.getTotal() + "人");
            llRows.removeAllViews();
            // The row count is capped by STATES, as on the personal page. String.valueOf(i) is the
            // state code that StatisticsDetailActivity.stateName parses back. Math.max keeps the
            // total passed at least 1, so a total of 0 is passed as 1.
            for (int i = 0; i < bean.getStates().size() && i < StatisticsDetailActivity.STATES.length; i++) {
                llRows.addView(new StatisticsItemView(getActivity(), StatisticsDetailActivity.STATES[i], bean.getStates().get(i),
                        Math.max(1, bean.getTotal()), String.valueOf(i), bean.getDay()));
            }
        }
    }
}
