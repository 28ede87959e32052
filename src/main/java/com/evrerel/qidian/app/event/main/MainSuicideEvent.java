package com.evrerel.qidian.app.event.main;

import com.evrerel.qidian.app.event.base.IEventType;

/**
 * Main 自杀事件
 */
public class MainSuicideEvent implements IEventType
{

}
