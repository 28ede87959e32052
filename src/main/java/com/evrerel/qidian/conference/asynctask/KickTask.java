package com.evrerel.qidian.conference.asynctask;

import com.evrerel.qidian.conference.constant.ConferenceRequestStatus;
import com.evrerel.qidian.conference.listener.ITeleConferenceCallBack;

/**
 * Asks the server to drop a participant from a running group call (setData as JoinConfTask);
 * the outcome goes to onKickMembers.
 */
public class KickTask extends JoinConfTask {

    public KickTask(ITeleConferenceCallBack callBack) {
        super(callBack);
        setTaskName("KickTask");
    }

    @Override
    protected void onPostExecute(String result) {
        callBack.onKickMembers(result != null && mResponseCode == 200
                ? ConferenceRequestStatus.SUCCESS : ConferenceRequestStatus.FAILED);
    }
}
