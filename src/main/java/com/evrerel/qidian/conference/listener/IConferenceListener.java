package com.evrerel.qidian.conference.listener;

import com.evrerel.qidian.conference.constant.ConferenceRequestStatus;

/**
 * 发起会议的各种回调接口
 */
public interface IConferenceListener {

	/**
	 * 显示来电通知
	 */
	void onNotify();

	/**
	 * 会议结束
	 */
	void onRelease();

	/**
	 * 添加成员的结果
	 */
	void onAdd(ConferenceRequestStatus status);

	/**
	 * 踢出成员的结果
	 */
	void onKick(ConferenceRequestStatus status);

	/**
	 * 重新呼叫的结果
	 */
	void onReCall(ConferenceRequestStatus status);

	/**
	 * UI的变化
	 */
	void onViewChange();

	/**
	 * 更新通话时间
	 */
	void onTimeUpdate(String timeStamp);

}
