/*
 * Signals whether an attendance sign-in succeeded; the result is fixed at construction, since no
 * setter exists.
 */
package com.evrerel.qidian.app.event.attendence;

import com.evrerel.qidian.app.event.base.IEventType;

public class AttendanceSignInEvent implements IEventType {

    public static final int RESULT_ERROR = 0;
    public static final int RESULT_SUCCESS = 1;

    private int result = RESULT_ERROR;

    public AttendanceSignInEvent(int result){
        this.result = result;
    }

    public int getResult() {
        return result;
    }
}
