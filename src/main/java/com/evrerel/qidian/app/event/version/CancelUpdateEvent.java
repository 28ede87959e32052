package com.evrerel.qidian.app.event.version;

import com.evrerel.qidian.app.event.base.BaseEvent;

/**
 * The user declined the update to this version.
 */
public class CancelUpdateEvent extends BaseEvent {

    private String version;

    public CancelUpdateEvent(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }
}
