package com.evrerel.qidian.app.event.attendence2;

/**
 * A work log was changed (flag 1) or not (msg).
 */
public class UpdateLogEvent extends FlagMsgEvent {
    public UpdateLogEvent() {
    }
}
