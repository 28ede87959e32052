/*
 * Event object holding a list of DayRecordBean entries and an int flag, filled through the
 * two-argument constructor or the setters.
 */
package com.evrerel.qidian.app.event.attendence2;

import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.attendance2.bean.DayRecordBean;

import java.util.List;

public class GetMonthRecordEvent implements IEventType {
    /**
     * Defaults to 0 until the two-argument constructor or setFlag supplies another value; the list
     * stays null until then as well.
     */
    private int flag = 0;
    private List<DayRecordBean> listData;

    public GetMonthRecordEvent() {
    }

    public GetMonthRecordEvent(int flag, List<DayRecordBean> listData) {
        this.flag = flag;
        this.listData = listData;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public List<DayRecordBean> getListData() {
        return listData;
    }

    public void setListData(List<DayRecordBean> listData) {
        this.listData = listData;
    }
}
