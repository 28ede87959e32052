package com.evrerel.qidian.app.event.contact;

import com.evrerel.qidian.app.event.base.IEventType;

/**
 * 本地数据变更触发的事件
 */
public class LocalContactDaoEvent implements IEventType {
}
