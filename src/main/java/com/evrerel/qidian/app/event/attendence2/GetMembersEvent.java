/*
 * Event object holding a list of UserBean entries and an int flag, filled through the two-argument
 * constructor or the setters.
 */
package com.evrerel.qidian.app.event.attendence2;

import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.attendance2.bean.UserBean;

import java.util.List;

public class GetMembersEvent implements IEventType {
    private int flag = 0;
    private List<UserBean> listData;

    public GetMembersEvent() {
    }

    public GetMembersEvent(int flag, List<UserBean> listData) {
        this.flag = flag;
        this.listData = listData;
    }

    /**
     * Returns null if the no-arg constructor was used and setListData was never called.
     */
    public List<UserBean> getListData() {
        return listData;
    }

    public void setListData(List<UserBean> listData) {
        this.listData = listData;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }
}
