/*
 * Marker event with no data; listeners react to its type alone.
 */
package com.evrerel.qidian.app.event.main;

import com.evrerel.qidian.app.event.base.IEventType;

public class SystemMesssageEvent implements IEventType{

	public SystemMesssageEvent() {
	}

}
