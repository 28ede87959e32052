package com.evrerel.qidian.app.event.teleconference;

import com.evrerel.qidian.app.event.base.BaseEvent;

/**
 * Result of changing a teleconference's members (action 0 or 1).
 */
public class UpdateMemberEvent extends BaseEvent {

    private int action;

    public UpdateMemberEvent(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }
}
