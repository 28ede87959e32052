/*
 * Event object carrying an int code that tells listeners which of the two session-ending cases
 * occurred.
 */
package com.evrerel.qidian.app.event.main;

import com.evrerel.qidian.app.event.base.IEventType;

public class KickedOutEvent implements IEventType {
	
	/**被踢下线*/
	public static final int KICKED_OUT = 0;
	/**团队解散*/
	public static final int TEAM_DISSOLVE = 1;
	
	int type = KICKED_OUT;
	
	public KickedOutEvent(int type) {
		this.type = type;
	}
	
	public int getType() {
		return type;
	}

}
