package com.evrerel.qidian.app.event.contact;

import com.evrerel.qidian.app.event.base.IEventType;

/**
 * 名片夹数据变更触发的事件
 */
public class CardContactDaoEvent implements IEventType {
}
