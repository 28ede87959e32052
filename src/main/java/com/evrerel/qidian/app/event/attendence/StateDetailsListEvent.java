/*
 * Carries a list of state-detail strings and a result code; unlike the status list in the
 * statistics event, this list starts null, and the result stays at error until setResult runs.
 */
package com.evrerel.qidian.app.event.attendence;

import com.evrerel.qidian.app.event.base.IEventType;

import java.util.ArrayList;

public class StateDetailsListEvent implements IEventType{

    public static final int RESULT_ERROR = 0;
    public static final int RESULT_SUCCESS = 1;

    private ArrayList<String> stateDetailList = null;
    private int result = RESULT_ERROR;

    public ArrayList<String> getStateDetailList() {
        return stateDetailList;
    }

    public void setStateDetailList(ArrayList<String> stateDetailList) {
        this.stateDetailList = stateDetailList;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
