/*
 * Marker event with no data; listeners react to its type alone.
 */
package com.evrerel.qidian.app.event.main;

import com.evrerel.qidian.app.event.base.IEventType;

/**
 * 刷新更多人物
 * 
 *
 */
public class RefreshMoreEvent implements IEventType{
	
	public RefreshMoreEvent(){
		
	}
	
}
