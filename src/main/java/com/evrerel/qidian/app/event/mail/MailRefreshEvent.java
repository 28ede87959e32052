package com.evrerel.qidian.app.event.mail;

import com.evrerel.qidian.app.event.base.IEventType;

/**
 * <p/>
 * 当邮箱进行下拉刷新操作时
 */
public class MailRefreshEvent implements IEventType
{

}
