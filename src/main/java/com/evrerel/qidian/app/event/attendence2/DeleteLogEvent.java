package com.evrerel.qidian.app.event.attendence2;

/**
 * A work log was deleted (flag 1) or not (msg).
 */
public class DeleteLogEvent extends FlagMsgEvent {
    public DeleteLogEvent() {
    }
}
