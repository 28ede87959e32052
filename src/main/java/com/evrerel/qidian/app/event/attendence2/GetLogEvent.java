package com.evrerel.qidian.app.event.attendence2;

import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.attendance2.bean.LogBean;

import java.util.List;

/**
 * A day's work logs: flag 1 loaded (weekDay 0 workday, 1 rest), else failed with msg.
 */
public class GetLogEvent implements IEventType {
    private int flag;
    private String msg;
    private int weekDay;
    private List<LogBean> listData;

    public GetLogEvent() {
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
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
