package com.evrerel.qidian.app.event.main;

import com.evrerel.qidian.app.event.base.IEventType;

/**更换团队*/
public class ChangeCropEvent implements IEventType{

}
