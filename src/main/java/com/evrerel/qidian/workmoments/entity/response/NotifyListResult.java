/*
 * Carries a list of NotifyBean entries on top of the BaseResult fields; the setter stores the
 * given list reference and the getter returns that same reference, null until set.
 */
package com.evrerel.qidian.workmoments.entity.response;

import com.evrerel.qidian.workmoments.entity.BaseResult;
import com.evrerel.qidian.workmoments.entity.NotifyBean;

import java.util.List;

public class NotifyListResult extends BaseResult {

    List<NotifyBean> notifyList;

    public List<NotifyBean> getNotifyList() {
        return notifyList;
    }

    public void setNotifyList(List<NotifyBean> notifyList) {
        this.notifyList = notifyList;
    }
}
