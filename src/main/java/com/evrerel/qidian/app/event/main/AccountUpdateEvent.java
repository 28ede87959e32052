/*
 * Event object reporting the result of an account change request, pairing the kind of change
 * requested with a success or failure code.
 */
package com.evrerel.qidian.app.event.main;

import com.evrerel.qidian.app.event.base.IEventType;

public class AccountUpdateEvent implements IEventType{
	public static final int ACCOUNT_UPDATE_REPONSE_SUCCESS = 0;
	public static final int ACCOUNT_UPDATE_REPONSE_FAIL = 1;
	/**
	 * Request codes share values with response codes, e.g. 1 is both a failure response and a name
	 * update, so read each through its own getter.
	 */
	public static final int TYPE_UPDATE_NAME = 1;
	public static final int TYPE_UPDATE_TEL = 2;
	public static final int TYPE_UPDATE_PASSWORD = 3;
	public static final int TYPE_UPDATE_PORTRAIT = 4;
	public static final int TYPE_UPDATE_EMAIL = 5;
	public static final int TYPE_DELETE = 6;
	public static final int TYPE_CLOSE = 7;
	private int response_type ;
	private int request_type;

	public AccountUpdateEvent(int request_type, int response_type) {
		this.response_type = response_type;
		this.request_type = request_type;
	}

	public int getResponse_type() {
		return response_type;
	}

	public int getRequest_type() {
		return request_type;
	}

}
