package com.evrerel.qidian.conference.asynctask;

import com.evrerel.qidian.conference.constant.ConferenceRequestStatus;
import com.evrerel.qidian.conference.listener.ITeleConferenceCallBack;
import com.evrerel.qidian.workmoments.http.HttpPostTask;

/**
 * Asks the server to drop a participant from a running group call; the outcome goes to
 * onKickMembers.
 */
public class KickTask extends HttpPostTask {

    private ITeleConferenceCallBack callBack;

    public KickTask(ITeleConferenceCallBack callBack) {
        this.callBack = callBack;
        setTaskName("KickTask");
    }

    /**
     * @param callee the phone of the participant to drop
     */
    public void setData(String conferenceId, String conferencePhone, String hostPhone, String callee) {
        addNameValuePair("conferenceId", conferenceId);
        addNameValuePair("conferencePhone", conferencePhone);
        addNameValuePair("hostPhone", hostPhone);
        addNameValuePair("callee", callee);
    }

    @Override
    protected void onPostExecute(String result) {
        callBack.onKickMembers(result != null && mResponseCode == 200
                ? ConferenceRequestStatus.SUCCESS : ConferenceRequestStatus.FAILED);
    }
}
