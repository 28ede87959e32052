/*
 * Event object reporting the result of a registration as a success or failure code and a message.
 */
package com.evrerel.qidian.app.event.main;

import com.evrerel.qidian.app.event.base.IEventType;

/** 注册结果*/
public class RegisterResponseEvent implements IEventType {

	public static final int REGISTER_REPONSE_SUCCESS = 0;
	public static final int REGISTER_REPONSE_FAIL = 1;
	private String response_msg;
	private int response_type;

	public RegisterResponseEvent(int response_type, String response_msg) {
		this.response_msg = response_msg;
		this.response_type = response_type;
	}

	public int getResponse_type() {
		return response_type;
	}

	/**
	 * A null message is returned as an empty string, so callers can show it directly.
	 */
	public String getResponse_msg() {
		return response_msg == null ? "" : response_msg;
	}
	
}
