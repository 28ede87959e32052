/*
 * An immutable event built once with the result flag and the new group's id. Subscribers read both
 * together after creation.
 */
package com.evrerel.qidian.app.event.attendence2;

import com.evrerel.qidian.app.event.base.IEventType;

/**
 * An attendance group was created (flag 1) with this id.
 */
public class CreateGroupEvent implements IEventType {
    private int flag;
    private String groupId;

    public CreateGroupEvent(int flag, String groupId) {
        this.flag = flag;
        this.groupId = groupId;
    }

    public int getFlag() {
        return flag;
    }

    public String getGroupId() {
        return groupId;
    }
}
