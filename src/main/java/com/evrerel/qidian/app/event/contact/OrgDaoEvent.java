/*
 * Event naming a change's kind, add, update or delete, and its scope, single item or list, through
 * the public type field.
 */
package com.evrerel.qidian.app.event.contact;

import com.evrerel.qidian.app.event.base.IEventType;

/**
 * 团队、群组 更新时发出事件
 */
public class OrgDaoEvent implements IEventType {

    public enum EventType {ADD_LIST, ADD_SINGLE, UPDATE_LIST, UPDATE_SINGLE, DELETE_LIST, DELETE_SINGLE};

    public EventType type;



    public OrgDaoEvent(EventType type) {
        this.type = type;
    }


}
