/*
 * Event object holding a list of GroupBean entries and an int flag, filled either through the
 * two-argument constructor or through the setters.
 */
package com.evrerel.qidian.app.event.attendence2;

import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.attendance2.bean.GroupBean;

import java.util.List;

public class GetGroupStatisticsEvent implements IEventType {

    private List<GroupBean> listData;
    private int flag = 0;

    public GetGroupStatisticsEvent() {
    }

    /**
     * Stores the list reference as passed, without copying, so receivers see the same list object
     * the sender built.
     */
    public GetGroupStatisticsEvent(int flag, List<GroupBean> listData) {
        this.flag = flag;
        this.listData = listData;
    }

    public List<GroupBean> getListData() {
        return listData;
    }

    public void setListData(List<GroupBean> listData) {
        this.listData = listData;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }
}
