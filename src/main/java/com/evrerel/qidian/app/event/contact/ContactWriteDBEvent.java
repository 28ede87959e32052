package com.evrerel.qidian.app.event.contact;

import com.evrerel.qidian.app.event.base.IEventType;

/**
 * 批量写数据库事件
 */
public class ContactWriteDBEvent implements IEventType {
}
