package com.evrerel.qidian.conference.constant;

/**
 * WAITING and CALLING mirror status codes 0 and 2. The other values have no code.
 */
public enum ConferenceStatus {

	NULL, // 点击会议标签的状态，没有监听回调

	WAITING, // 0 等待

	CALLING, // 2 参会中

	OFF_HOOK, // 会议主持人的状态

	RELEASE

}
