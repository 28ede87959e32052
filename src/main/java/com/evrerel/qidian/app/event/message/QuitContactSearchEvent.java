package com.evrerel.qidian.app.event.message;

import com.evrerel.qidian.app.event.base.IEventType;

/**
 * 退出联系人搜索界面的事件
 */

public class QuitContactSearchEvent implements IEventType {
}
