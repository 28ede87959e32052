/*
 * Carries the outcome of fetching attendance rules over the event bus: one of the three result
 * codes, with network failure told apart from other errors, plus the rules bean. The no-argument
 * constructor leaves the result at error and the rules null until the setters run.
 */
package com.evrerel.qidian.app.event.attendence;

import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.attendance.bean.AttendanceRulesBean;

public class AttendanceGetRulesEvent implements IEventType{
    public static final int RESULT_ERROR = 0;
    public static final int RESULT_SUCCESS = 1;
    public  static final  int RESULT_NET_ERROR = 2;
    private AttendanceRulesBean rules;
    private int result = RESULT_ERROR;
    public  AttendanceGetRulesEvent(){

    }
    public  AttendanceGetRulesEvent(int result, AttendanceRulesBean rules){

        this.rules = rules;
        this.result = result;
    }

    public AttendanceRulesBean getRules() {
        return rules;
    }

    public void setRules(AttendanceRulesBean rules) {
        this.rules = rules;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

}
