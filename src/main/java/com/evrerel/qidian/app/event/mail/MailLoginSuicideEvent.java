package com.evrerel.qidian.app.event.mail;

import com.evrerel.qidian.app.event.base.IEventType;

/**
 * 邮箱登录自杀事件
 */
public class MailLoginSuicideEvent implements IEventType
{

}
