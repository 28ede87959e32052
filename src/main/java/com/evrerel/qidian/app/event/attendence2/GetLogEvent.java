package com.evrerel.qidian.app.event.attendence2;

import com.evrerel.qidian.attendance2.bean.LogBean;

import java.util.List;

/**
 * A day's work logs: flag 1 loaded (weekDay 0 workday, 1 rest), else failed with msg.
 */
public class GetLogEvent extends FlagMsgEvent {
    private int weekDay;
    private List<LogBean> listData;

    public GetLogEvent() {
    }

    public int getWeekDay() {
        return weekDay;
    }

    public void setWeekDay(int weekDay) {
        this.weekDay = weekDay;
    }

    public List<LogBean> getListData() {
        return listData;
    }

    public void setListData(List<LogBean> listData) {
        this.listData = listData;
    }
}
