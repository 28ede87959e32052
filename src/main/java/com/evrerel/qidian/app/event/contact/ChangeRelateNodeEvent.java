package com.evrerel.qidian.app.event.contact;

import com.evrerel.qidian.app.event.base.IEventType;

/**
 * 切换二级分组的组时会发送该事件
 */
public class ChangeRelateNodeEvent implements IEventType {


}
