package com.evrerel.qidian.conference.constant;

/**
 * One value for each IConferenceListener callback, in the same order.
 */
public enum ConferenceListenerResult {

	NOTIFY, // 显示来电通知

	RELEASE, // 会议结束

	ADD, // 添加成员的更新

	KICK, // 踢出成员的更新

	RECALL, // 重新呼叫的更新

	VIEW_CHANGE, // UI的变化

	TIME_UPDATE, // 更新通话时间

}
