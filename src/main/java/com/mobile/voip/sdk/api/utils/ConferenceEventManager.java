/*
 * Turns conference event strings into member-list updates for registered listeners. Adding a
 * listener also registers the inner callback with ConferenceActivity. That callback passes each
 * event to addToTaskQueue and then getConferenceEvent, which asks ConferenceUtil for members. Each
 * result batch is buffered in meeting_members, pushed to listeners by notice() and then cleared.
 * collectAllMembers keeps a per-username record that maps user names to member ids. The member
 * lists are static and shared across instances, and destroy() clears them together with the
 * listeners and the ConferenceActivity state.
 */
package com.mobile.voip.sdk.api.utils;

import android.text.TextUtils;

import com.evrerel.qidian.common.utils.MyLogger;
import com.mobile.voip.sdk.api.activity.ConferenceActivity;
import com.mobile.voip.sdk.callback.VoIP;
import com.mobile.voip.sdk.callback.VoIpConferenceMemberStatusCallBack2;
import com.mobile.voip.sdk.callback.VoIpEventCallBack;
import com.mobile.voip.sdk.model.Member;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConferenceEventManager {
    private static final MyLogger logger = MyLogger.getLogger("ConferenceEventManager");


    /**
     * 当前参会人员
     */
    private final static List<Member> meeting_members = new CopyOnWriteArrayList<Member>();

    // 会议中出现过的全部人员，按用户名查找
    private final static List<Member> meeting_all_members = new CopyOnWriteArrayList<Member>();


    private static ConferenceEventManager mInstance = null;

    /**
     * Clearing here means a new instance created after destroy() starts with empty lists, even
     * though the lists are static.
     */
    private ConferenceEventManager() {
        meeting_members.clear();
        meeting_all_members.clear();
    }


    public static ConferenceEventManager getInstance() {
        if (mInstance == null) {
            synchronized (ConferenceEventManager.class) {
                if (mInstance == null) {
                    mInstance = new ConferenceEventManager();
                }
            }
        }
        return mInstance;
    }

    // 监听器保存
    private final Collection<VoIP.OnMemberUpdatedListener> memberUpdatedListeners = new CopyOnWriteArrayList<VoIP.OnMemberUpdatedListener>();

    /**
     * A null listener throws. The inner callback is offered on every call, and ConferenceActivity
     * ignores it when it is already present; re-adding is what restores it after a teardown.
     */
    public void addConferenceUpdateListener(VoIP.OnMemberUpdatedListener callBack) {
        if (callBack == null) {
            throw new NullPointerException("回调接口不能为null");
        }
        if (!memberUpdatedListeners.contains(callBack)) {
            memberUpdatedListeners.add(callBack);
        }
        addEventCallBack(mVoIpEventCallBack);
    }

    /**
     * Removing the last listener destroys ConferenceActivity, which also drops the inner callback.
     * The next addConferenceUpdateListener call registers it again.
     */
    public void removeConferenceUpdateListener(VoIP.OnMemberUpdatedListener callBack) {
        memberUpdatedListeners.remove(callBack);
        if (memberUpdatedListeners.size() == 0) {
            ConferenceActivity.getInstace().destroy();
        }
    }

    private VoIpEventCallBack mVoIpEventCallBack = new VoIpEventCallBack() {
        @Override
        public void onEventCallBack(String context) {
            logger.e("ConferenceEventManager 收到会议事件通知:onEventCallback!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!\ncontext:" + context);
            // This goes through getInstance() rather than the enclosing object, so a new manager
            // is created if destroy() has already cleared the old one.
            getInstance().addToTaskQueue(context);
        }
    };

    private void addEventCallBack(VoIpEventCallBack callBack) {
        ConferenceActivity.getInstace().addEventCallBack(callBack);
    }

    public void destroy() {
        logger.d("destroy!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        memberUpdatedListeners.clear();
        ConferenceActivity.getInstace().destroy();
        meeting_members.clear();
        meeting_all_members.clear();
        mInstance = null;
    }


    /**
     * Only the username record is cleared, while buffered meeting_members and the listeners
     * remain.
     */
    public void clearMembers() {
        meeting_all_members.clear();
    }


    /**
     * 获取与会者事件
     */
    public synchronized void getConferenceEvent(String bodyParam, int eventSize) {


        ConferenceUtil.getConferenceEvent(new VoIpConferenceMemberStatusCallBack2() {
            @Override
            public void onResult(List<Member> members, int margin) {
                if (members == null || members.size() == 0) return;
                for (Member meetingMember : members) {
                    if (meetingMember != null) {
                        meeting_members.add(meetingMember);
                    }
                }
                // Listeners are notified before the username record is updated. That update runs
                // on its own thread, so a lookup made right after onResult may not see these
                // members yet.
                notice(margin);
                collectAllMembers(members);


            }
        }, bodyParam, eventSize);


    }


    public synchronized void addToTaskQueue(String context) {
        // Each event string is passed on as the body, with an event size of 1.
        getConferenceEvent(context, 1);
    }


    private synchronized void notice(int margin) {
        // With no listeners, the early return leaves meeting_members uncleared, so members
        // accumulate and are all delivered on the next notice that has listeners.
        if (meeting_members == null || meeting_members.size() == 0 || memberUpdatedListeners == null || memberUpdatedListeners.size() <= 0) {
            return;
        }
        // Listeners receive a copy, so clearing the buffer afterwards does not empty the list they
        // were handed.
        CopyOnWriteArrayList<Member> _meeting_members = new CopyOnWriteArrayList<Member>();
        _meeting_members.clear();
        _meeting_members.addAll(meeting_members);
        for (VoIP.OnMemberUpdatedListener memberUpdatedListener : memberUpdatedListeners) {
            if (memberUpdatedListener != null) {
                memberUpdatedListener.onResult(_meeting_members);
            }
        }
        meeting_members.clear();

    }


    /**
     * A name with no recorded member, or whose member has an empty id, is logged and skipped, so
     * the result can be shorter than the input. For example, [a, b] where only a is known, with id
     * 7, gives [7].
     */
    public List<String> getConferenceMemberIdsByUserName(final List<String> memberList) {

        List<String> memberIds = new ArrayList<String>();
        if (memberList == null || memberList.isEmpty()) return memberIds;
        for (String _userName : memberList) {
            Member _member = getMemberByUsername(_userName);
            if (_member == null) {
                logger.e("getConferenceMemberIdsByUserName:username=" + _userName + " not find" + " " + " id\n");
                continue;
            }
            if (TextUtils.isEmpty(_member.getMemberId())) {
                logger.e("getConferenceMemberIdsByUserName:username=" + _userName + " not find" + " " + " id=" + _member.getMemberId() + "\n");
                continue;
            }
            logger.e("getConferenceMemberIdsByUserName:username=" + _userName + " memberId=" + _member.getMemberId() + "\n");
            memberIds.add(_member.getMemberId());
        }
        return memberIds;
    }


    /**
     * A linear scan that returns the first member whose user name equals the argument, or null for
     * an empty name or no match.
     */
    private Member getMemberByUsername(String userName) {
        if (!TextUtils.isEmpty(userName)) {
            Iterator<Member> iterator = meeting_all_members.iterator();
            while (iterator.hasNext()) {
                Member member = iterator.next();
                if (member != null && userName.equals(member.getUserName())) {
                    return member;
                }
            }
        }
        return null;
    }


    private void collectAllMembers(final List<Member> members) {
        if (members == null || members.isEmpty()) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Locking on the list serialises concurrent collection threads, so the
                // lookup-then-add below cannot store one user name twice.
                synchronized (meeting_all_members) {
                    for (Member _member : members) {
                        if (_member == null) {
                            continue;
                        }
                        String _userName = _member.getUserName();
                        if (TextUtils.isEmpty(_userName)) {
                            continue;
                        }
                        Member _tempMember = getMemberByUsername(_userName);
                        if (_tempMember == null) {
                            logger.e("collectAllMembers:add  username=" + _userName + "\n");
                            meeting_all_members.add(_member);
                        } else {
                            // An existing entry keeps its object but takes the newest member id,
                            // while a new user name is stored as the given Member object itself.
                            _tempMember.setMemberId(_member.getMemberId());
                            logger.e("collectAllMembers:username=" + _userName + "is existedmemberId is:" + _member.getMemberId()+"\n");
                        }
                    }
                }


            }
        }).start();
    }


}
