/*
 * Event object reporting the result of an admin approve or deny operation, with the requested
 * action, a success or failure code, a message and a position.
 */
package com.evrerel.qidian.app.event.main;

import com.evrerel.qidian.app.event.base.IEventType;

public class AdminApproveOperateEvent implements IEventType{
	public static final int ADMIN_OPERATE_APPROVE = 0;
	public static final int ADMIN_OPERATE_DENY = 1;
	public static final int ADMIN_OPERATE_REPONSE_SUCCESS = 0;
	public static final int ADMIN_OPERATE_REPONSE_FAIL = 1;
	private String response_msg;
	private int response_type;
	private int request_type;
	private int position;
	public AdminApproveOperateEvent(int request_type, int response_type,
			String response_msg, int position) {
		this.request_type = request_type;
		this.response_type = response_type;
		this.response_msg = response_msg;
		this.position = position;
	}
	public int getRequest_type() {
		return request_type;
	}
	public int getResponse_type() {
		return response_type;
	}
	/**
	 * Returns the message as stored, so it is null when the event was built with null, unlike
	 * sibling events that substitute an empty string.
	 */
	public String getResponse_msg() {
		return response_msg;
	}
	public int getPosition() {
		return position;
	}

}
