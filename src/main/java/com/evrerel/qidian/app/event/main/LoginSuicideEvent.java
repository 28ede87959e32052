package com.evrerel.qidian.app.event.main;

import com.evrerel.qidian.app.event.base.IEventType;

/**
 * 登录自杀事件
 */
public class LoginSuicideEvent implements IEventType
{

}
