/*
 * Carries a list of integer status values and a result code that starts at error; the list starts
 * empty rather than null, so readers can iterate it until setStatusList replaces it.
 */
package com.evrerel.qidian.app.event.attendence;

import com.evrerel.qidian.app.event.base.IEventType;

import java.util.ArrayList;

public class MyStatisticsEvent  implements IEventType {

    public static final int RESULT_ERROR = 0;
    public static final int RESULT_SUCCESS = 1;
    private ArrayList<Integer> statusList = new ArrayList<Integer>();
    private int result = RESULT_ERROR;

    public ArrayList<Integer> getStatusList() {
        return statusList;
    }

    public void setStatusList(ArrayList<Integer> statusList) {
        this.statusList = statusList;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
