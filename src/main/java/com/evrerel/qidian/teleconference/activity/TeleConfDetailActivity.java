/*
 * Shows one conference's detail by choosing a fragment from the launch type and the conference's
 * type and status. initView reads the intent extras. initData then either signs a live conference
 * (status 1) or asks for its detail directly. A SignConfEvent stores the token and asks for the
 * detail with it. The first ConfDetailEvent builds the fragment in checkType. For live
 * conferences, a shared Timer then posts handler messages that re-request the detail, and later
 * detail events refresh the fragment. onDestroy cancels the timer this instance created and drops
 * pending poll messages.
 */
package com.evrerel.qidian.teleconference.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.db.bean.Contact;
import com.evrerel.qidian.app.event.base.ErrorEvent;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.app.event.teleconference.ConfDetailEvent;
import com.evrerel.qidian.app.event.teleconference.DeleteConfEvent;
import com.evrerel.qidian.app.event.teleconference.SignConfEvent;
import com.evrerel.qidian.app.event.teleconference.UpdateConfEvent;
import com.evrerel.qidian.app.event.teleconference.UpdateMemberEvent;
import com.evrerel.qidian.common.base.activity.BaseEventActivity;
import com.evrerel.qidian.common.utils.MyLogger;
import com.evrerel.qidian.workmoments.util.ToastUtil;
import com.evrerel.qidian.teleconference.bean.TeleConferenceBean;
import com.evrerel.qidian.teleconference.fragment.TeleConfAppointEndFragment;
import com.evrerel.qidian.teleconference.fragment.TeleConfAppointWaitFragment;
import com.evrerel.qidian.teleconference.fragment.TeleConfFragment;
import com.evrerel.qidian.teleconference.fragment.TeleConfImiateEndFragment;
import com.evrerel.qidian.teleconference.fragment.TeleConfImiateFragment;
import com.evrerel.qidian.teleconference.fragment.TeleConfWaitingFragment;
import com.evrerel.qidian.teleconference.manager.TeleConferenceManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 电话会议-会议详情。不同类型的会议放置不同的fragment
 *
 */
public class TeleConfDetailActivity extends BaseEventActivity {
    /**
     * Intent extra keys read back in initView; a missing TYPE falls back to TYPE_WAIT.
     */
    public static final String TYPE = "type";
    public static final String CONFERENCE = "conference";
    public static final String CONF_TOKEN = "confToken";
    public static final String CONF_STARTTIME = "confStartTime";
    public static final int TYPE_WAIT = 0;
    public static final int TYPE_DETAIL = 1;
    int confType;
    /**
     * Static and replaced on each initView, so it holds the timer of the most recently started
     * detail screen.
     */
    public static Timer refreshConfTimer;
    /**
     * This instance's own timer, kept so onDestroy cancels it even after another instance has
     * overwritten refreshConfTimer.
     */
    private Timer ownConfTimer;
    TeleConfFragment mFragment;
    TeleConferenceBean conference;
    /**
     * Shared member list, reset to null whenever the first detail of a screen arrives.
     */
    public static ArrayList<Contact> list = null;
    String confToken;
    Date startTime = null;
    public static void startActivity(Context context, TeleConferenceBean bean, int confType) {
        Intent intent = new Intent(context, TeleConfDetailActivity.class);
        intent.putExtra(TYPE, confType);
        intent.putExtra(CONFERENCE, bean);
        context.startActivity(intent);
    }

    /**
     * Adds the start time that checkType passes to TeleConfAppointWaitFragment; the other overload
     * leaves startTime null.
     */
    public static void startActivity(Context context,TeleConferenceBean bean, int confType,Date date){
        Intent intent = new Intent(context, TeleConfDetailActivity.class);
        intent.putExtra(TYPE, confType);
        intent.putExtra(CONFERENCE, bean);
        intent.putExtra(CONF_STARTTIME, date);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default_fragment);

    }

    @Override
    protected void initView() {
        super.initView();
        refreshConfTimer = new Timer();
        ownConfTimer = refreshConfTimer;
        confType = getIntent().getIntExtra(TYPE, TYPE_WAIT);
        conference = (TeleConferenceBean) getIntent().getSerializableExtra(CONFERENCE);
        startTime = (Date)getIntent().getSerializableExtra(CONF_STARTTIME);

        tvRight.setVisibility(View.INVISIBLE);
        tvRight.setEnabled(false);
        if(conference!=null){
            tvLeftText.setText(conference.getName());
        }else
            tvLeftText.setText("");
        initData();
    }

    @Override
    protected void initData() {
        // A live conference is signed first to obtain a token; the SignConfEvent handler then
        // requests the detail with that token. Other statuses request the detail without one.
        if (conference.getStatus() == 1) {
            TeleConferenceManager.getInstance().signConference(conference);
        } else {
            TeleConferenceManager.getInstance().getConferenceDetail(conference);
        }
    }

    /**
     * Picks the fragment. TYPE_WAIT always gets the waiting fragment. For TYPE_DETAIL, a type 0
     * conference with status 1 gets TeleConfImiateFragment, and any other status gets the end
     * fragment. Other types map status 0 to TeleConfAppointWaitFragment, 1 to
     * TeleConfImiateFragment and anything else to the appointment-end fragment. Example:
     * TYPE_DETAIL, type 1, status 1 gives TeleConfImiateFragment plus polling. The fragment string
     * only feeds the log and stays empty for the appointment-wait case.
     */
    private void checkType() {
        String fragment = "";
        if (confType == TYPE_WAIT) {
            mFragment = TeleConfWaitingFragment.createNewInstance(conference, confToken);
            fragment = "TeleConfWaitingFragment";
            refreshConference();
        } else if (confType == TYPE_DETAIL) {

            if (conference.getType() == 0) {
                if (conference.getStatus() == 1) {
                    mFragment = TeleConfImiateFragment.createNewInstance(conference, confToken);
                    fragment = "TeleConfImiateFragment";
                    refreshConference();
                } else {
                    mFragment = TeleConfImiateEndFragment.createNewInstance(conference, confToken);
                    fragment = "TeleConfImiateEndFragment";
                }

            } else {

                if (conference.getStatus() == 0) {
                    mFragment = TeleConfAppointWaitFragment.createNewInstance(conference, confToken,startTime);
                } else if (conference.getStatus() == 1) {
                    mFragment = TeleConfImiateFragment.createNewInstance(conference, confToken);
                    fragment = "TeleConfAppointFragment";
                    refreshConference();
                } else {
                    mFragment = TeleConfAppointEndFragment.createNewInstance(conference, confToken);
                    fragment = "TeleConfAppointEndFragment";
                }

            }
        }
        MyLogger.getLogger(this.getClass().getName()).d(" fragment = " + fragment);
        // commitAllowingStateLoss lets the replace go through even if the event arrives after the
        // activity's state was saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, mFragment).commitAllowingStateLoss();
    }

    @Override
    public void onEventMainThread(IEventType event) {
        if (event instanceof ErrorEvent) {
            ErrorEvent error = (ErrorEvent) event;
            if (!TextUtils.isEmpty(error.getErrorStr())) {
                // These two server messages are not shown as a toast, but the fragment's dialog is
                // still cancelled below.
                if (!TextUtils.equals(error.getErrorStr(), "会议不存在或未召开或已经结束"))
                    if (!TextUtils.equals(error.getErrorStr(), "会议不存在.")) {
                        ToastUtil.showToast(this, error.getErrorStr());
                    }
            }

            if (mFragment != null) {
                mFragment.cancelDialog();
            }

        } else if (event instanceof ConfDetailEvent) {
            conference = ((ConfDetailEvent) event).getConference();
            // Only the first detail builds the fragment. Later details refresh only the immediate
            // and waiting fragments, and the others ignore them.
            if (mFragment == null) {
                list = null;
                checkType();

            } else if (mFragment instanceof TeleConfImiateFragment || mFragment instanceof TeleConfWaitingFragment) {

                mFragment.refreshData(conference);

            }
        } else if (event instanceof SignConfEvent) {
            // The token is kept and reused by every later detail request, including the timer
            // polls.
            confToken = ((SignConfEvent) event).getConferenceToken();
            TeleConferenceManager.getInstance().getConferenceDetail(conference, confToken);
        } else if (mFragment == null) {
            // the events below act on the fragment, which exists from the first detail on
        } else if (event instanceof UpdateMemberEvent) {
            mFragment.updateMember((UpdateMemberEvent) event);
        } else if (event instanceof DeleteConfEvent) {
            mFragment.cancelDialog();
            finish();

        } else if (event instanceof UpdateConfEvent) {
            mFragment.updateConf((UpdateConfEvent) event);
        }
    }

    public void refreshConference() {
        // Polls only status 1 conferences: first after 5 s, then every 10 s. The TimerTask runs on
        // the timer thread, so it posts message 1 to the handler, which makes the request on the
        // handler's thread.
        if (conference.getStatus() == 1) {
            refreshConfTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Message msg = Message.obtain();
                    msg.what = 1;
                    handler.sendMessage(msg);
                }
            }, 5 * 1000, 10 * 1000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (ownConfTimer != null) {
            ownConfTimer.cancel();
        }
        // Removes queued poll messages so no detail request fires after the screen is gone.
        handler.removeMessages(1);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                TeleConferenceManager.getInstance().getConferenceDetail(conference, confToken);
            }
        }
    };

    /**
     * Forwards the removal to the fragment; the appointment-wait fragment also recounts its
     * members.
     */
    public void deleteMember(int position) {
        mFragment.deleteMember(position);
        if(mFragment instanceof TeleConfAppointWaitFragment){
            ((TeleConfAppointWaitFragment)mFragment).updateMemberNum();
        }
    }
}
