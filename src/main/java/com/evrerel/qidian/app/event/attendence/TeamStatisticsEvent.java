/*
 * Carries a team statistics bean with a result code; with no constructor of its own, a new event
 * holds a null bean and the error result until both setters are called by whoever posts it.
 */
package com.evrerel.qidian.app.event.attendence;

import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.attendance.bean.TeamStatisticsBean;

public class TeamStatisticsEvent implements IEventType {
    public static final int RESULT_ERROR = 0;
    public static final int RESULT_SUCCESS = 1;

    private TeamStatisticsBean teamStatisticsBean;
    private int result = RESULT_ERROR;

    public TeamStatisticsBean getTeamStatisticsBean() {
        return teamStatisticsBean;
    }

    public void setTeamStatisticsBean(TeamStatisticsBean teamStatisticsBean) {
        this.teamStatisticsBean = teamStatisticsBean;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
