/*
 * Event object reporting whether a grant request succeeded, as a single boolean set at
 * construction.
 */
package com.evrerel.qidian.app.event.main;

import com.evrerel.qidian.app.event.base.IEventType;

public class AuthoGrantEvent implements IEventType{
	/**操作是否成功，默认false*/
	private boolean requestSuccess = false ;

	/**
	 *
	 * @param success 成功与否
	 */
	public AuthoGrantEvent(boolean success) {
		requestSuccess = success;
	}

	public boolean isRequestSuccess() {
		return requestSuccess;
	}
}
