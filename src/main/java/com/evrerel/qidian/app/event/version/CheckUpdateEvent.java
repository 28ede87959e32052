/*
 * Event pairing a yes/no update flag with an UpdateInfo object, both fixed at construction and
 * changeable through setters.
 */
package com.evrerel.qidian.app.event.version;

import com.evrerel.qidian.app.event.base.BaseEvent;

public class CheckUpdateEvent extends BaseEvent {

    boolean isUpdate;

    /**
     * Passed through as given; nothing here requires it to be non-null when the flag is false.
     */
    UpdateInfo info;

    public CheckUpdateEvent(boolean isUpdate, UpdateInfo info) {
        this.isUpdate = isUpdate;
        this.info = info;
    }

    public boolean isUpdate() {
        return isUpdate;
    }

    public void setUpdate(boolean update) {
        isUpdate = update;
    }

    public UpdateInfo getInfo() {
        return info;
    }

    public void setInfo(UpdateInfo info) {
        this.info = info;
    }
}
