package com.evrerel.qidian.app.event.contact;

import com.evrerel.qidian.app.event.base.IEventType;

/**
 * 选中的部门变更事件
 */
public class ChangeOrgEvent implements IEventType {
}
