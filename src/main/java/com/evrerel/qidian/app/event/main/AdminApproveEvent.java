/*
 * Event object reporting an admin approval response as a success or failure code plus a message.
 */
package com.evrerel.qidian.app.event.main;

import com.evrerel.qidian.app.event.base.IEventType;

public class AdminApproveEvent implements IEventType{
	public static final int ADMIN_APPROVE_REPONSE_SUCCESS = 0;
	public static final int ADMIN_APPROVE_REPONSE_FAIL = 1;
	private String response_msg ;
	private int response_type ;

	public AdminApproveEvent(int response_type, String response_msg) {
		this.response_msg = response_msg;
		this.response_type = response_type;
	}

	public int getResponse_type() {
		return response_type;
	}

	/**
	 * Returns an empty string in place of null, so callers can use the message directly.
	 */
	public String getResponse_msg() {
		return response_msg == null ? "" : response_msg;
	}
}
