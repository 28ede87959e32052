/*
 * Outcome of a conference request, reported to callbacks as success or failure.
 */
package com.evrerel.qidian.conference.constant;

public enum ConferenceRequestStatus {

	// 处理成功还是失败
	SUCCESS,
	FAILED,

}
