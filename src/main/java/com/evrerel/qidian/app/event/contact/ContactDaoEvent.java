package com.evrerel.qidian.app.event.contact;

import com.evrerel.qidian.app.event.base.IEventType;

/**
 * 数据变更触发的事件
 */
public class ContactDaoEvent implements IEventType {
}
