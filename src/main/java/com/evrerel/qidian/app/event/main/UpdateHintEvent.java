/*
 * Marker event with no data; listeners react to its type alone.
 */
package com.evrerel.qidian.app.event.main;

import com.evrerel.qidian.app.event.base.IEventType;

/**
 * 更新底部小红点
 * 
 *
 */
public class UpdateHintEvent implements IEventType{
	
	public UpdateHintEvent(){
		
	}
	
}
