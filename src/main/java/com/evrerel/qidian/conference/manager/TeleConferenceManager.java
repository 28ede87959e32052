/*
 * Tracks one telephone conference for the signed-in account, holding a single Conference record, a
 * ConferenceStatus that moves between NULL, WAITING and CALLING, and a list of listeners. Add,
 * kick and recall requests go out as async tasks whose callbacks fan results out to every listener
 * through notifyAllListener. Push messages (sendNotification) and phone-state calls
 * (setIncomingNumber, checkIncomingNumber, resetIncomingNumber) drive the status, start the
 * elapsed-time timer and open the conference screen. clearConference and resetIncomingNumber stop
 * the timer and reset state, and the timer publishes a formatted duration to listeners once a
 * second.
 */
package com.evrerel.qidian.conference.manager;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.evrerel.qidian.app.RCSApp;
import com.evrerel.qidian.app.db.bean.Contact;
import com.evrerel.qidian.common.utils.MyLogger;
import com.evrerel.qidian.common.utils.app.HttpEqClient;
import com.evrerel.qidian.conference.activity.TeleConferenceActivity;
import com.evrerel.qidian.conference.asynctask.JoinConfTask;
import com.evrerel.qidian.conference.asynctask.KickTask;
import com.evrerel.qidian.conference.bean.Conference;
import com.evrerel.qidian.conference.bean.ConferencePushMessage;
import com.evrerel.qidian.conference.bean.CreateConfInfo;
import com.evrerel.qidian.conference.bean.ParticipantInfo;
import com.evrerel.qidian.conference.constant.ConferenceListenerResult;
import com.evrerel.qidian.conference.constant.ConferenceRequestStatus;
import com.evrerel.qidian.conference.constant.ConferenceStatus;
import com.evrerel.qidian.conference.listener.IConferenceListener;
import com.evrerel.qidian.conference.listener.ITeleConferenceCallBack;
import com.evrerel.qidian.main.bean.Account;
import com.evrerel.qidian.main.manager.AccountManager;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 电话会议管理类
 */
public class TeleConferenceManager {

    public final static String TAG = "TeleConferenceManager";
    /**
     * 呼叫请求的有效时间，单位毫秒
     */
    public final static long expiredTime = 5 * 60 * 1000;

    /**
     * Singleton created on the first getInstance call; the constructor reads the current account
     * at that moment.
     */
    private static TeleConferenceManager instance = null;
    private WebView mWebview;
    /**
     * Read once in the constructor and never reassigned here; sendNotification uses its phone to
     * find this user's entry in a push message.
     */
    private Account profile = null;

    /**
     * The one conference record every method shares; it is only cleared and re-initialised, never
     * replaced, after the constructor sets it.
     */
    private Conference conference = null;
    /**
     * A copy-on-write list lets notifyAllListener iterate, including from the timer thread, while
     * listeners register or unregister.
     */
    private List<IConferenceListener> conferenceListenerList = null;

    public ConferenceStatus status = ConferenceStatus.NULL;

    /**
     * Set when a number rings, copied to calling_number on off-hook, and both are reset to empty
     * on idle.
     */
    private String incoming_number="";
    private String calling_number="";

    /**
     * Shared by add and kick tasks: create-meeting results are dropped, add results go out as ADD
     * and kick results as KICK.
     */
    private ITeleConferenceCallBack callback = new ITeleConferenceCallBack() {
        public void onCreateMeeting(ConferenceRequestStatus operationStatus, CreateConfInfo data) {
        }

        public void onAddMeetingMembers(ConferenceRequestStatus operationStatus) {
            notifyAllListener(ConferenceListenerResult.ADD, operationStatus);
        }

        public void onKickMembers(ConferenceRequestStatus operationStatus) {
            notifyAllListener(ConferenceListenerResult.KICK, operationStatus);
        }
    };

    public static TeleConferenceManager getInstance() {
        if (instance == null) {
            instance = new TeleConferenceManager();
        }
        return instance;
    }

    private TeleConferenceManager() {
        profile = AccountManager.getInstance().getAccount();
        conference = new Conference();
        conferenceListenerList = new CopyOnWriteArrayList<IConferenceListener>();
        setStatus(ConferenceStatus.NULL);
    }

    /**
     * WAITING and CALLING both count as in a conference; only NULL and RELEASE do not.
     */
    public boolean isInConference() {
        return (status != ConferenceStatus.NULL && status != ConferenceStatus.RELEASE);
    }

    private void setStatus(ConferenceStatus status) {
        this.status = status;
        MyLogger.getLogger(TAG).i("set status : " + status);

    }

    public ConferenceStatus getStatus() {
        return status;
    }

    /**
     * Only records the host, contacts, conference phone and id from createInfo and sets WAITING;
     * later push messages or off-hook events move the status on.
     */
    public void createConference(CreateConfInfo createInfo, String hostPhone, List<Contact> phones) {
        MyLogger.getLogger(TAG).i("Init Conference By Self.");
        MyLogger.getLogger(TAG).i("Create conference info : " + createInfo.toString());
        MyLogger.getLogger(TAG).i("Create conference info, the host phone is : " + hostPhone);
        String str = "";
        for (Contact info : phones) {
            str += (info.getPhone() + " ");
        }
        MyLogger.getLogger(TAG).i("Create conference info, the contact phone are : " + str);
        if (conference != null) {
            conference.initConferenceBySelf(phones, hostPhone, createInfo.getPhone(), createInfo.getConferenceId());
            setStatus(ConferenceStatus.WAITING);
        }
    }

    /**
     * Uses the ids of the current conference, so createConference or a push must have filled it
     * first; a null list sends nothing.
     */
    public void addParticipant(ArrayList<Contact> temp) {
        if (temp != null) {
            // A list of two phones becomes "[p1,p2]", and an empty list becomes "[]".
            String callee = getCallee(temp);
            if (!callee.equals("")) {
                JoinConfTask task = new JoinConfTask(callback);
                task.setData(conference.conferenceId, conference.conferencePhone, conference.hostPhone, callee);
                task.execute(URLHandler.getReqeust(URLHandler.URL_JOIN_CONFERENCE));
            }
        }
    }

    /**
     * Null or empty uid sends nothing; the result comes back through the shared callback as KICK.
     */
    public void kickParticipant(String uid) {
        if (!TextUtils.isEmpty(uid)) {
            KickTask task = new KickTask(callback);
            task.setData(conference.conferenceId, conference.conferencePhone, conference.hostPhone, uid);
            task.execute(URLHandler.getReqeust(URLHandler.URL_KICK_CONFERENCE));
        }
    }

    /**
     * Sends the same join request as addParticipant, but for one uid passed as given, not
     * bracketed. Its own callback reports RECALL so listeners can tell a recall from an add.
     */
    public void reCall(String uid) {
        if (!TextUtils.isEmpty(uid)) {
            JoinConfTask task = new JoinConfTask(new ITeleConferenceCallBack() {
                public void onCreateMeeting(ConferenceRequestStatus operationStatus, CreateConfInfo data) {
                }

                public void onAddMeetingMembers(ConferenceRequestStatus operationStatus) {
                    notifyAllListener(ConferenceListenerResult.RECALL, operationStatus);
                }

                public void onKickMembers(ConferenceRequestStatus operationStatus) {
                }
            });
            task.setData(conference.conferenceId, conference.conferencePhone, conference.hostPhone, uid);
            task.execute(URLHandler.getReqeust(URLHandler.URL_JOIN_CONFERENCE));
        }
    }

    /**
     * Stops the timer first so the elapsed count returns to 0, then resets the record and status;
     * no RELEASE is sent here, so callers that need one send it themselves.
     */
    public void clearConference() {
        MyLogger.getLogger(TAG).i("clear conference");
        stopTimer();
        conference.clear();
        setStatus(ConferenceStatus.NULL);
    }

    /**
     * Null listeners and duplicates are ignored.
     */
    public void registerListener(IConferenceListener listener) {
        if (conferenceListenerList != null && listener != null) {
            if (!conferenceListenerList.contains(listener)) {
                conferenceListenerList.add(listener);
            }
        }
    }

    public void unRegisterListener(IConferenceListener listener) {
        if (conferenceListenerList != null && conferenceListenerList.size() > 0) {
            if (conferenceListenerList.contains(listener)) {
                conferenceListenerList.remove(listener);
            }
        }
    }

    private boolean isListenerListEmpty() {
        return (conferenceListenerList == null || conferenceListenerList.size() <= 0);
    }

    /**
     * ADD, KICK and RECALL are skipped for a null param, TIME_UPDATE casts param to String, and
     * any other result value reaches no listener method.
     */
    private void notifyAllListener(ConferenceListenerResult result, Object param) {
        if (!isListenerListEmpty()) {
            MyLogger.getLogger(TAG).i("Notify all listener : " + result);
            for (IConferenceListener temp : conferenceListenerList) {
                if (result == ConferenceListenerResult.ADD && param != null) {
                    temp.onAdd((ConferenceRequestStatus) param);
                } else if (result == ConferenceListenerResult.KICK && param != null) {
                    temp.onKick((ConferenceRequestStatus) param);
                } else if (result == ConferenceListenerResult.NOTIFY) {
                    temp.onNotify();
                } else if (result == ConferenceListenerResult.RECALL && param != null) {
                    temp.onReCall((ConferenceRequestStatus) param);
                } else if (result == ConferenceListenerResult.RELEASE) {
                    temp.onRelease();
                } else if (result == ConferenceListenerResult.TIME_UPDATE) {
                    temp.onTimeUpdate((String) param);
                } else if (result == ConferenceListenerResult.VIEW_CHANGE) {
                    temp.onViewChange();
                }
            }
        }
    }

    /**
     * A message with no entry for this account's phone is ignored. Status "0" or "1" sets WAITING,
     * "2" sets CALLING, and any other value releases the conference and returns early.
     */
    public void sendNotification(ConferencePushMessage message) {
        MyLogger.getLogger(TAG).i("Notify conference message");
        for (ParticipantInfo p : message.participantList) {
            MyLogger.getLogger(TAG).i(p.toString());
        }
        boolean isStartActivity = false;
        ParticipantInfo info = message.getParticipantByUid(profile.getPhone());
        if (info != null) {
            if (info.getStatus().equals("0") || info.getStatus().equals("1")) {
                setStatus(ConferenceStatus.WAITING);
            } else if (info.getStatus().equals("2")) {
                // Only a conference this user did not start, seen while still WAITING with no
                // listener registered, is rebuilt from the push; clearConference sets NULL, and
                // CALLING is set right after.
                if (status == ConferenceStatus.WAITING && !info.isIscaller() && isListenerListEmpty()) {
                    clearConference();
                    MyLogger.getLogger(TAG).i("Init Conference By Push.");
                    conference.initConferenceByPush(message.participantList);
                    // Begin 10:00:00 with now at 10:06:00 gives 360000 ms, above 300000, so the
                    // record is rebuilt but no timer, notification or screen starts.
                    if (!isPushMessageExpired(info)) {
                        isStartActivity = true;
                    } else {
                        MyLogger.getLogger(TAG).i("Push message has been expired !");
                    }
                }
                setStatus(ConferenceStatus.CALLING);
            } else {
                clearConference();
                ConferenceNotificationMgr.getInstance().cancelNotification();
                notifyAllListener(ConferenceListenerResult.RELEASE, null);
                return;
            }
            // Participant data is merged and NOTIFY sent before the timer and screen start.
            conference.updateParticipantInfo(message.participantList);
            notifyAllListener(ConferenceListenerResult.NOTIFY, null);
            if (isStartActivity) {
                startTimer();
                ConferenceNotificationMgr.getInstance().showConferenceNotification();
                startConferenceActivity();
            }
        }
    }

    private void startConferenceActivity() {
        MyLogger.getLogger(TAG).i("Start activity for new task.");
        Intent intent = new Intent();
        // Needed because the activity is started from the application context, not from an
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(RCSApp.getInstance(), TeleConferenceActivity.class);
        RCSApp.getInstance().startActivity(intent);
    }

    public Contact getHost() {
        return conference.getHost();
    }

    public boolean isHost() {
        return conference.isHost();
    }

    public List<Contact> getParticipantList() {
        return conference.getParticipantList();
    }

    public ParticipantInfo getParicipantInfoByUid(String uid) {
        return conference.getParticipantInfoByUid(uid);
    }

    /**
     * Joins phones with commas inside brackets: phones a and b give "[a,b]".
     */
    public String getCallee(List<Contact> list) {
        String callee = "[";
        for (int i = 0; i < list.size(); i++) {
            if (i == list.size() - 1) {
                callee += list.get(i).getPhone();
            } else {
                callee += list.get(i).getPhone() + ",";
            }
        }
        callee += "]";
        return callee;
    }

    /**
     * Exact match against a fixed list; TextUtils.equals makes a null phone simply return false.
     */
    public boolean isGroupCallTele(String phone) {
        String[] group_call = new String[]{"95013733712", "95013733713", "95013733714",
            "95013733715", "95013733716", "95013733717", "95013733718", "95013733719", "95013733720",
            "95013733722", "95013733723", "95013733724", "95013733725", "95013733726", "95013733727",
            "95013733728", "95013733729", "95013733730", "95013733731", "95013733732", "95013733733",
            "95013733734", "95013733735", "95013733736", "95013733738", "95013733739", "95013733740",
            "95013733741", "95013733742", "95013733743", "95013733635","95013733245", "95013733018"};
        for (String s : group_call) {
            if (TextUtils.equals(s, phone)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs on off-hook for a listed number: only the host gets CALLING, the screen and the
     * notification, while every party records the number and starts the timer, which ignores
     * repeat starts.
     */
    public void checkIncomingNumber() {

        MyLogger.getLogger(TAG).i("Off hook");
        MyLogger.getLogger(TAG).i("calling_number is " + calling_number);
        MyLogger.getLogger(TAG).i("incoming_number is " + incoming_number);
        if (isGroupCallTele(incoming_number)) {
            if (conference.isHost()) {
                setStatus(ConferenceStatus.CALLING);
                startConferenceActivity();
                ConferenceNotificationMgr.getInstance().showConferenceNotification();
            }
            calling_number = incoming_number;
            startTimer();
        }
    }

    public void setIncomingNumber(String phone) {

        MyLogger.getLogger(TAG).i("Ringing " + phone);
        incoming_number = phone;
        // A ringing listed number moves straight to CALLING, whatever the previous status.
        if(isGroupCallTele(incoming_number)){
            setStatus(ConferenceStatus.CALLING);
        }
    }

    public String getIncomingNumber(){
        return incoming_number;
    }

    /**
     * Runs on idle and always cancels the notification, clears the conference and sends RELEASE,
     * even when the last number was not a listed one.
     */
    public void resetIncomingNumber(){

        MyLogger.getLogger(TAG).i("Idle");
        MyLogger.getLogger(TAG).i("calling_number is " + calling_number);
        MyLogger.getLogger(TAG).i("incoming_number is " + incoming_number);
        ConferenceNotificationMgr.getInstance().cancelNotification();
        clearConference();
        notifyAllListener(ConferenceListenerResult.RELEASE, null);
        calling_number = "";
        incoming_number = "";
    }

    /**
     * Parses the begin time in the device's default time zone; older than expiredTime means
     * expired, and a parse failure counts as not expired.
     */
    private boolean isPushMessageExpired(ParticipantInfo info) {
        boolean result = false;
        SimpleDateFormat sDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            long startTime = sDate.parse(info.getBegin()).getTime();
            if (System.currentTimeMillis() - startTime > expiredTime) {
                result = true;
            }
        } catch (ParseException e) {
            MyLogger.getLogger("all").e("", e);
        }
        return result;
    }

    /**
     * Formats the seconds counted so far; after stopTimer the count is 0, which gives "00:00".
     */
    public String getCurrentTime() {
        return getTimeCount(recTime);
    }

    /**********************************和通话相关******************************************/
    private Timer timer = null;
    /**
     * Guards against scheduling a second timer while one runs.
     */
    private boolean hasStartTimer = false;
    /**
     * Seconds elapsed, raised by one per tick after a one-second initial delay.
     */
    private int recTime = 0;

    public synchronized void startTimer(){
        if (!hasStartTimer){
            timer = new Timer();
            // The timer is captured so a task from a cancelled timer that still runs once exits
            // instead of counting into a newer session.
            final Timer current = timer;
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    String time;
                    synchronized (TeleConferenceManager.this) {
                        if (!hasStartTimer || timer != current) {
                            return;
                        }
                        recTime++;
                        time = getTimeCount(recTime);
                    }
                    // Listeners are called outside the lock, on the timer thread.
                    notifyAllListener(ConferenceListenerResult.TIME_UPDATE, time);
                }
            }, 1000,1000);
            hasStartTimer = true;
        }
    }

    /**
     * Cancels and purges the timer and resets the count so the next startTimer begins at zero.
     */
    public synchronized void stopTimer(){
        if (hasStartTimer){
            if (timer!=null){
                timer.cancel();
                timer.purge();
            }
            recTime = 0; hasStartTimer = false;
        }
    }

    /**
     * 3725 seconds gives hours 1, minutes 2, seconds 5, so "01:02:05"; 125 gives "02:05".
     */
    private String getTimeCount(int time) {
        String result = "";
        // From 360000 seconds on, hours would need three digits, so a fixed "00:00:00" is
        // returned.
        if (time >= 100 * 3600) {
            result = "00:00:00";
        } else {
            int hourc = time / 3600;
            // Prefixing "0" and keeping the last two characters pads to two digits: 5 becomes
            // "05", and 12 becomes "012", then "12".
            String hour = "0" + hourc;
            hour = hour.substring(hour.length() - 2, hour.length());
            int minuec = (time - hourc * 3600) / 60;
            String minue = "0" + minuec;
            minue = minue.substring(minue.length() - 2, minue.length());
            int secc = time - hourc * 3600 - minuec * 60;
            String sec = "0" + secc;
            sec = sec.substring(sec.length() - 2, sec.length());
            // The hour part is dropped while it is zero.
            if (hour.equals("00")) {
                result = minue + ":" + sec;
            } else {
                result = hour + ":" + minue + ":" + sec;
            }
        }
        return result;
    }

    /**
     * Sends a DELETE for the current conference id only for a listed number; the parameters are
     * empty and both response handlers do nothing.
     */
    public void endTeleConferenceByHost(String number){
        RequestParams params = new RequestParams();
        Log.e("dd","endteleConference by host");
        if (isGroupCallTele(number) && conference != null) {
            HttpEqClient.delete(HttpEqClient.getEndConferenceUrl(conference.getConferenceId()), params, new TextHttpResponseHandler() {

                @Override
                public void onSuccess(int i, Header[] headers, String s) {
                }

                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                }
            });
        }
    }
}
