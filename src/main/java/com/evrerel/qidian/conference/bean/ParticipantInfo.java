/*
 * Holds one participant entry from a conference push, filled from a JSON object by
 * parsePushMessage. Conference stores these by phone number and reads status and iscaller to
 * decide membership.
 */
package com.evrerel.qidian.conference.bean;

import com.evrerel.qidian.common.utils.MyLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于存储会议推送消息过来的参与者信息;
 * 
 */
public class ParticipantInfo {

	/**
	 * 参与者电话号码;
	 */
	private String phoneNum;

	/**
	 * 0等待1正在邀请2通话中3离会5被删除;
	 */
	private String status;

	/**
	 * 说话状态;
	 */
	private boolean speak;

	/**
	 * 主持人标识;
	 */
	private boolean iscaller;

	/**
	 * 静音状态;
	 */
	private boolean mute;

	/**
	 * 会议开始时间;
	 */
	private String begin;

	/**
	 * 会议结束时间;
	 */
	private String end;

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public boolean isSpeak() {
		return speak;
	}

	public void setSpeak(boolean speak) {
		this.speak = speak;
	}

	public boolean isIscaller() {
		return iscaller;
	}

	public void setIscaller(boolean iscaller) {
		this.iscaller = iscaller;
	}

	public boolean isMute() {
		return mute;
	}

	public void setMute(boolean mute) {
		this.mute = mute;
	}

	public String getBegin() {
		return begin;
	}

	public void setBegin(String begin) {
		this.begin = begin;
	}

	public String getEnd() {
		return end;
	}

	public void setEnd(String end) {
		this.end = end;
	}

	@Override
	public String toString() {
		return "ParticipantInfo [phoneNum=" + phoneNum + ", status=" + status
				+ ", speak=" + speak + ", iscaller=" + iscaller + ", mute="
				+ mute + ", begin=" + begin + ", end=" + end + "]";
	}

	/**
	 * Only keys that are present are copied, so absent keys keep their earlier values, and
	 * repeated calls on one object merge partial updates. Boolean fields are read as strings, and
	 * Boolean.parseBoolean yields true only for "true" in any letter case; "1" or "yes" become
	 * false. A JSONException is logged and ends parsing, leaving the fields set before it in
	 * place.
	 */
	public void parsePushMessage(JSONObject msgObj) {
		// 添加数据;
		try {
			if (msgObj.has("callee")) {
				this.phoneNum = msgObj.getString("callee");
			}
			if (msgObj.has("status")) {
				this.status = msgObj.getString("status");
			}

			if (msgObj.has("speak")) {
				this.speak = Boolean.parseBoolean(msgObj.getString("speak"));
			}

			if (msgObj.has("iscaller")) {
				this.iscaller = Boolean.parseBoolean(msgObj
						.getString("iscaller"));
			}

			if (msgObj.has("begin")) {
				this.begin = msgObj.getString("begin");
			}
			if (msgObj.has("mute")) {
				this.mute = Boolean.parseBoolean(msgObj.getString("mute"));
			}

			if (msgObj.has("end")) {
				this.end = msgObj.getString("end");
			}

		} catch (JSONException e) {
			MyLogger.getLogger("all").e("", e);
		}
	}
}
