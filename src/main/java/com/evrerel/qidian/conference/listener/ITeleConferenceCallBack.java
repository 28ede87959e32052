/*
 * Callbacks reporting the result of creating a conference, adding members and removing members;
 * creation also passes the new conference's details.
 */
package com.evrerel.qidian.conference.listener;

import com.evrerel.qidian.conference.bean.CreateConfInfo;
import com.evrerel.qidian.conference.constant.ConferenceRequestStatus;

/**
 * 创建会议提供回调接口
 */
public interface ITeleConferenceCallBack {

	void onCreateMeeting(ConferenceRequestStatus status, CreateConfInfo confInfo);

	void onAddMeetingMembers(ConferenceRequestStatus status);

	void onKickMembers(ConferenceRequestStatus status);

}
