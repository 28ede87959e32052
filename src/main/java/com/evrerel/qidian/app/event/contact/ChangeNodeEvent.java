package com.evrerel.qidian.app.event.contact;

import com.evrerel.qidian.app.event.base.IEventType;

/**
 * 切换一级分组的节点时会发送该事件
 */
public class ChangeNodeEvent implements IEventType {

}
