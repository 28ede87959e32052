/*
 * Reports a paged attendance-record load: the result says whether it failed or succeeded from a
 * pull-down or a pull-up, and the event also carries the records, a time string, contact states
 * and two paging flags.
 */
package com.evrerel.qidian.app.event.attendence;

import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.attendance.bean.AttendanceRecordBean;
import com.evrerel.qidian.contact.bean.ContactStates;

import java.util.List;

public class AttendanceRecordsLoadEvent implements IEventType{

    public static final int RESULT_ERROR = 0;
    /**
     * The two success codes tell subscribers which gesture triggered the load, so they know which
     * end of the list the records belong to.
     */
    public static final int PULL_DOWN_RESULT_SUCCESS = 1;
    public static final int PULL_UP_RESULT_SUCCESS = 2;

    private String time;
    private int result = RESULT_ERROR;
    /**
     * Both flags default to false and are filled only through their setters; the constructor sets
     * just the result.
     */
    private boolean isContinue;
    private boolean hasMoreRecords;

    private ContactStates contactStates;
    /**
     * Starts null, so a failed load may carry no list at all.
     */
    private List<AttendanceRecordBean> list = null;

    public AttendanceRecordsLoadEvent(int result){
        this.result = result;
    }

    public boolean isContinue() {
        return isContinue;
    }

    public void setContinue(boolean aContinue) {
        isContinue = aContinue;
    }

    public boolean isHasMoreRecords() {
        return hasMoreRecords;
    }

    public void setHasMoreRecords(boolean hasMoreRecords) {
        this.hasMoreRecords = hasMoreRecords;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public List<AttendanceRecordBean> getList() {
        return list;
    }

    public void setList(List<AttendanceRecordBean> list) {
        this.list = list;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public ContactStates getContactStates() {
        return contactStates;
    }

    public void setContactStates(ContactStates contactStates) {
        this.contactStates = contactStates;
    }
}
