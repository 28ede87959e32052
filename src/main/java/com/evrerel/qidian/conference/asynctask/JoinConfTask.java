package com.evrerel.qidian.conference.asynctask;

import com.evrerel.qidian.conference.constant.ConferenceRequestStatus;
import com.evrerel.qidian.conference.listener.ITeleConferenceCallBack;
import com.evrerel.qidian.workmoments.http.HttpPostTask;

/**
 * Asks the server to call more participants (or one again) into a running group call; the
 * outcome goes to onAddMeetingMembers.
 */
public class JoinConfTask extends HttpPostTask {

    protected ITeleConferenceCallBack callBack;

    public JoinConfTask(ITeleConferenceCallBack callBack) {
        this.callBack = callBack;
        setTaskName("JoinConfTask");
    }

    /**
     * @param callee "[p1,p2]" or a single phone (the one to drop, for KickTask)
     */
    public void setData(String conferenceId, String conferencePhone, String hostPhone, String callee) {
        addNameValuePair("conferenceId", conferenceId);
        addNameValuePair("conferencePhone", conferencePhone);
        addNameValuePair("hostPhone", hostPhone);
        addNameValuePair("callee", callee);
    }

    @Override
    protected void onPostExecute(String result) {
        callBack.onAddMeetingMembers(result != null && mResponseCode == 200
                ? ConferenceRequestStatus.SUCCESS : ConferenceRequestStatus.FAILED);
    }
}
