/*
 * Carries one pushed conference update: its ID and participant entries, with a linear lookup by
 * phone number that returns null when nothing matches.
 */
package com.evrerel.qidian.conference.bean;

import java.util.List;

public class ConferencePushMessage {
	public String conferenceId = ""; // 会议ID

	public List<ParticipantInfo> participantList = null;


	public ParticipantInfo getParticipantByUid(String uid) {
		if (participantList != null) {
			for (ParticipantInfo info : participantList) {
				if (info.getPhoneNum().equals(uid))
					return info;
			}
		}
		return null;
	}
}
