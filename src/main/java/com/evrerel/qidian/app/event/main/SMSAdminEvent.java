/*
 * Event object reporting an SMS admin result whose code is approve or deny rather than success or
 * failure, with a message.
 */
package com.evrerel.qidian.app.event.main;

import com.evrerel.qidian.app.event.base.IEventType;

public class SMSAdminEvent implements IEventType{

	public static final int SMS_APPROVE = 0;
	public static final int SMS_DENY = 1;
	private String response_msg ;
	private int response_type ;

	public SMSAdminEvent(int response_type, String response_msg) {
		this.response_msg = response_msg;
		this.response_type = response_type;
	}

	public int getResponse_type() {
		return response_type;
	}

	/**
	 * Returns an empty string when the message is null.
	 */
	public String getResponse_msg() {
		return response_msg == null ? "" : response_msg;
	}
}
