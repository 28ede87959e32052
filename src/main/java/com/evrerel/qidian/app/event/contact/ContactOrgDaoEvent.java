package com.evrerel.qidian.app.event.contact;

import com.evrerel.qidian.app.event.base.IEventType;

/**
 * 团队、群组数据变更事件
 */
public class ContactOrgDaoEvent implements IEventType {
}
