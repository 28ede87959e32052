package com.evrerel.qidian.app.event.attendence2;

/**
 * A work log was written (flag 1) or not (msg).
 */
public class InsertLogEvent extends FlagMsgEvent {
    public InsertLogEvent() {
    }
}
