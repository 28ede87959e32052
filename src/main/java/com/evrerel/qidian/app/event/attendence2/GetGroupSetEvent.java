/*
 * Event object holding a list of SignGroupBean entries and an int flag, filled either through the
 * two-argument constructor or through the setters.
 */
package com.evrerel.qidian.app.event.attendence2;

import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.attendance2.bean.SignGroupBean;

import java.util.List;

public class GetGroupSetEvent implements IEventType {
    /**
     * Stays 0 unless a caller passes another value; the no-arg constructor also leaves the list
     * null.
     */
    private int flag = 0;
    private List<SignGroupBean> listData;

    public GetGroupSetEvent() {
    }

    public GetGroupSetEvent(int flag, List<SignGroupBean> listData) {
        this.flag = flag;
        this.listData = listData;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public List<SignGroupBean> getListData() {
        return listData;
    }

    public void setListData(List<SignGroupBean> listData) {
        this.listData = listData;
    }
}
