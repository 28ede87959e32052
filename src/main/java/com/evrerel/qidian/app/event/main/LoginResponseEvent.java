/*
 * Event object reporting the response to one step of login, pairing the request code with a
 * success, failure or local result and a message.
 */
package com.evrerel.qidian.app.event.main;

import com.evrerel.qidian.app.event.base.IEventType;

public class LoginResponseEvent implements IEventType {
	public static final int LOGIN_REPONSE_SUCCESS = 0;
	public static final int LOGIN_REPONSE_FAIL = 1;
	public static final int LOGIN_REPONSE_LOCAL = 2;

	/**
	 * Request codes are separate from response codes; value 1 is not used among them.
	 */
	public static final int REQUEST_TOKEN = 0;
	public static final int REQUEST_CORP_LIST = 2;
	public static final int REQUEST_DEFAULT_CORP = 3;
	public static final int REQUEST_VERIFY_CODE = 4;
	private String response_msg;
	private int response_type;
	private int request_type;
	private int isCmcc = 0;//0默认 1计费

	public LoginResponseEvent(int request_type, int response_type,
			String response_msg) {
		this.response_msg = response_msg;
		this.response_type = response_type;
		this.request_type = request_type;
	}

	public int getIsCmcc() {
		return isCmcc;
	}

	/**
	 * The only field that can change after construction.
	 */
	public void setIsCmcc(int isCmcc) {
		this.isCmcc = isCmcc;
	}

	public int getResponse_type() {
		return response_type;
	}

	public int getRequest_type() {
		return request_type;
	}

	/**
	 * A null message is returned as an empty string.
	 */
	public String getResponse_msg() {
		return response_msg == null ? "" : response_msg;
	}

}
