/*
 * Event object carrying the remaining count of a verification code countdown, fixed at
 * construction.
 */
package com.evrerel.qidian.app.event.main;

import com.evrerel.qidian.app.event.base.IEventType;

/**验证码倒数器*/
public class VerifyCodeEvent implements IEventType {

	private int remain;
	
	public VerifyCodeEvent(int remain){
		this.remain = remain;
	}
	
	public int getRemain() {
		return remain;
	}
}
