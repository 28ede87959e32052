package com.evrerel.qidian.app.event.mail;

import com.evrerel.qidian.app.event.base.IEventType;

/**
 * 邮件列表加载成功后
 */
public class MailLoadMoreEvent implements IEventType
{

}
