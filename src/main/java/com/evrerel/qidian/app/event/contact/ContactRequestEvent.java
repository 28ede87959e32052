/*
 * Event carrying one ContactRequestType value in a public field set by the constructor.
 */
package com.evrerel.qidian.app.event.contact;

import com.evrerel.qidian.app.event.base.IEventType;

/**
 * 联系人请求实体
 */
public class ContactRequestEvent implements IEventType {

    public ContactRequestType type;

    public ContactRequestEvent(ContactRequestType type) {
        this.type = type;
    }
}
