/*
 * Runs as a started, unbound background service that logs the current user into the SDK chat
 * account and routes incoming events. Each start command resolves credentials, taking them from
 * the intent extras when present or from the stored account when the intent is null, and then
 * calls doLogin. The first successful login registers a connection listener and a message
 * listener, guarded by a flag so later logins don't add them again. It then asks the group
 * manager, on the main thread, to load saved groups. Connection changes become EventBus events.
 * Most received messages go to a shared executor, which turns them into local rows through the
 * message receiver and stores them via MessageDaoHelper.
 */
package com.evrerel.qidian.message.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.evrerel.qidian.app.RCSApp;
import com.evrerel.qidian.app.db.daohelper.MessageDaoHelper;
import com.evrerel.qidian.app.event.main.FullScreenEvent;
import com.evrerel.qidian.app.event.main.XmppConnectionEvent;
import com.evrerel.qidian.common.utils.MyLogger;
import com.evrerel.qidian.common.utils.app.HeadImgCreate;
import com.evrerel.qidian.main.manager.AccountManager;
import com.evrerel.qidian.message.bean.MyCMMessageReceivedCallBack;
import com.evrerel.qidian.message.manager.GroupManager;
import com.evrerel.qidian.message.manager.MessageManager;
import com.littlec.sdk.entity.AckMessage;
import com.littlec.sdk.entity.CMGroup;
import com.littlec.sdk.entity.CMMember;
import com.littlec.sdk.entity.CMMessage;
import com.littlec.sdk.entity.SystemMessage;
import com.littlec.sdk.manager.CMIMHelper;
import com.littlec.sdk.utils.CMChatListener;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 消息服务
 */

public class MessageService extends Service {

    /**
     * Credentials for the next login: doXmppLogin sets them before each call, and doLogin reads
     * them.
     */
    private String name;
    private String password;
    /**
     * Set on the first successful login and never reset in this class, so repeat logins in the
     * same service instance don't register duplicate listeners. A new service instance starts with
     * it false.
     */
    private boolean listenersAdded;
    /**
     * Extra keys written by startMessageService and read back in doXmppLogin.
     */
    public static final String XMPP_USER_NAME = "user_name";
    public static final String XMPP_USER_PASSWORD = "user_password";

    public static final String TAG = "MessageService:";

    /**
     * Each call delivers a new intent to onStartCommand, which logs in again with these
     * credentials whether or not the service is already running.
     */
    public static void startMessageService(Context context, String username, String password) {
        Intent intent = new Intent(context, MessageService.class);
        intent.putExtra(XMPP_USER_NAME, username);
        intent.putExtra(XMPP_USER_PASSWORD, password);
        context.startService(intent);
    }

    public static void stopMessageService(Context context) {
        Intent intent = new Intent(context, MessageService.class);
        // The sender singleton is cleared before stopping, so a later getInstance builds a fresh
        // one with a newly fetched SDK manager.
        MessageSender.getInstance().release();

        context.stopService(intent);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        MyLogger.getLogger().d(TAG + "onCreate");
        super.onCreate();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onStart(Intent intent, int startId) {
        MyLogger.getLogger().d(TAG + "onStart");
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        MyLogger.getLogger().d(TAG + "onStartCommand:");
        doXmppLogin(intent);
        // START_STICKY asks the system to recreate the service after it is killed. In that case
        // onStartCommand can receive a null intent, which doXmppLogin handles by reading the
        // stored account.
        return START_STICKY;
    }

    private void doXmppLogin(Intent intent) {
        // Null intent path: reload the stored account. If there is no account, nothing can be
        // logged in and the method returns without calling doLogin.
        if (intent == null) {
            MyLogger.getLogger().d(TAG + "intent == null get user_name and user_password from local");
            AccountManager.getInstance().initAccount();
            if (AccountManager.getInstance().getAccount() == null)
                return;
            // The login name is the user id and corporation id joined by an underscore. For
            // example, user 42 in corporation 7 logs in as 42_7, the same string MessageSender
            // uses as the local address.
            this.name = AccountManager.getInstance().getAccount().getUserId() + "_" + AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id();
            this.password = "123456";
        } else {
            MyLogger.getLogger().d(TAG + "intent != null get user_name and user_password from intent");
            this.name = intent.getStringExtra(XMPP_USER_NAME);
            this.password = intent.getStringExtra(XMPP_USER_PASSWORD);
        }
        doLogin();
    }

    public void doLogin() {
        MyLogger.getLogger().d(TAG + " start xmpp login name:" + name);
        // The result arrives only through this callback; nothing here waits for it.
        CMIMHelper.getCmAccountManager().doLogin(name, password, new CMChatListener.OnCMListener() {
            @Override
            public void onSuccess() {
                MyLogger.getLogger().d(TAG + "xmpp login success");
                // This event is posted on every success, including repeat logins, before the
                // listener check.
                EventBus.getDefault().post(new XmppConnectionEvent(3));
                if (!listenersAdded) {
                    listenersAdded = true;
                    initConnectionListener();
                    initMessageReceiveListener();
                }

                // The group load is queued after the listeners are registered on this thread, so
                // on the first login the listeners already exist when the load runs.
                RCSApp.getInstance().getMainThreadHandler().post(new Runnable() {
                    @Override
                    public void run() {  //放到主线程下执行
                        GroupManager.getInstance().getSaveGroupFromServer();   //获取服务器保存的所有群
                    }
                });

            }

            @Override
            public void onFailed(String s) {
                Log.e("zll",TAG + "doLogin:onFailed: " + s);
                // A failed login stops the service before posting the connection event, so another
                // start call is needed to try again.
                MessageService.this.stopSelf();
                MyLogger.getLogger().d(TAG + "xmpp login failed reason:" + s);
                EventBus.getDefault().post(new XmppConnectionEvent(1));
            }
        });
    }

    private void initConnectionListener() {
        // Each callback logs and then posts an EventBus event, except account destroyed, which
        // only logs.
        CMIMHelper.getCmAccountManager().addConnectionListener(new CMChatListener.OnConnectionListener() {

            @Override
            public void onReConnected() {
                MyLogger.getLogger().d(TAG + "xmpp reConnected");
                EventBus.getDefault().post(new XmppConnectionEvent(4));
            }

            @Override
            public void onDisConnected() {
                MyLogger.getLogger().d(TAG + "xmpp disConnected");
                EventBus.getDefault().post(new XmppConnectionEvent(2));
            }

            @Override
            public void onAccountConflict() {
                MyLogger.getLogger().d(TAG + "xmpp account conflict");
                // An account conflict posts a full-screen event rather than a connection event.
                EventBus.getDefault().post(new FullScreenEvent(0));
            }

            @Override
            public void onAccountDestroyed() {
                MyLogger.getLogger().d(TAG + "xmpp account destroyed");

            }
        });
    }

    private void initMessageReceiveListener() {
        // Passes null as the first argument and registers only the received-message callback built
        // here.
        CMIMHelper.addListeners(null, new MyCMMessageReceivedCallBack() {
            // The sender check compares getFrom with the userId_corpId login name, read from the
            // account at call time. Matching messages are dropped on the callback thread before
            // any work is queued.
            @Override
            public void onReceivedChatMessage(final CMMessage cmMessage) {
                //自己发出的消息不处理
                if (cmMessage.getFrom().equals(AccountManager.getInstance().getAccount().getUserId() + "_" + AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id()))
                    return;

                MyLogger.getLogger().d(TAG + "receive chat message");
                // Conversion and the database insert run on the shared executor, so the SDK
                // callback returns at once. The stored row is whatever the receiver builds from
                // the message.
                RCSApp.getInstance().getExecutorServices().submit(new Runnable() {
                    @Override
                    public void run() {
                        MessageDaoHelper.getInstance().addData(MessageManager.getInstance().getMessageReceiver().onReceivedChatMessage(cmMessage));
                    }
                });
            }


            @Override
            public void onReceivedToPullMessages(final CMMessage cmMessage, final int count) {
                MyLogger.getLogger().d(TAG + "receive to pull messages");
                RCSApp.getInstance().getExecutorServices().submit(new Runnable() {
                    @Override
                    public void run() {
                        // Pull notices go to the receiver with their count. Unlike chat messages,
                        // nothing is inserted into the database here.
                        MessageManager.getInstance().getMessageReceiver().onReceivedToPullMessages(cmMessage, count);
                    }
                });
            }

            @Override
            public void onReceivedGroupChatMessage(final CMMessage cmMessage) {
                // Group chat messages skip the sender check that one-to-one chat messages get.
                MyLogger.getLogger().d(TAG + "receive group chat message");
                RCSApp.getInstance().getExecutorServices().submit(new Runnable() {
                    @Override
                    public void run() {
                        MessageDaoHelper.getInstance().addData(MessageManager.getInstance().getMessageReceiver().onReceivedGroupMessage(cmMessage));
                    }
                });
            }

            @Override
            public void onReceivedCreateGroupMessage(final CMMessage cmMessage, final CMGroup cmGroup) {
                MyLogger.getLogger().d(TAG + "receive create group message");
                RCSApp.getInstance().getExecutorServices().submit(new Runnable() {
                    @Override
                    public void run() {
                        // The created group object is passed along with the message so the
                        // receiver can build the row from both.
                        MessageDaoHelper.getInstance().addData(MessageManager.getInstance().getMessageReceiver().onReceivedCreateGroupMessage(cmMessage, cmGroup));
                    }
                });
            }

            @Override
            public void onReceivedExitGroupMessage(final CMMessage cmMessage, final String groupId) {
                MyLogger.getLogger().d(TAG + "receive exit group message");
                RCSApp.getInstance().getExecutorServices().submit(new Runnable() {
                    @Override
                    public void run() {
                        //退群时候清空头像缓存
                        HeadImgCreate.clearAvatarMultiBitmap(groupId);

                        // Exit events produce a list of rows, so they are stored with addList
                        // rather than addData. The avatar cache is cleared first on the same
                        // executor task.
                        MessageDaoHelper.getInstance().addList(MessageManager.getInstance().getMessageReceiver().onReceivedExitGroupMessage(cmMessage, groupId));
                    }
                });
            }

            @Override
            public void onReceivedSetGroupNameMessage(final CMMessage cmMessage, final String groupId, final String newName) {
                MyLogger.getLogger().d(TAG + "receive set group name message");
                RCSApp.getInstance().getExecutorServices().submit(new Runnable() {
                    @Override
                    public void run() {
                        // The group id and new name are passed separately from the message so the
                        // receiver gets them without parsing the message.
                        MessageDaoHelper.getInstance().addData(MessageManager.getInstance().getMessageReceiver().onReceivedSetGroupNameMessage(cmMessage, groupId, newName));
                    }
                });
            }

            @Override
            public void onReceivedAddMembersMessage(final CMMessage cmMessage, final String groupId, final List<CMMember> list) {
                MyLogger.getLogger().d(TAG + "receive add members message");
                RCSApp.getInstance().getExecutorServices().submit(new Runnable() {
                    @Override
                    public void run() {
                        //群里加人了
                        HeadImgCreate.clearAvatarMultiBitmap(groupId);

                        // Like exits, the group's avatar cache is cleared before the row is
                        // stored.
                        MessageDaoHelper.getInstance().addData(MessageManager.getInstance().getMessageReceiver().onReceivedAddMembersMessage(cmMessage, groupId, list));
                    }
                });

            }

            @Override
            public void onReceivedSystemMessage(final SystemMessage systemMessage) {
                MyLogger.getLogger().d(TAG + "receive system message");
                RCSApp.getInstance().getExecutorServices().submit(new Runnable() {
                    @Override
                    public void run() {
                        // System messages go to the receiver without any database insert here.
                        MessageManager.getInstance().getMessageReceiver().onReceivedSystemMessage(systemMessage);
                    }
                });
            }

            @Override
            public void onReceivedAckMessage(final AckMessage ackMessage) {
                MyLogger.getLogger().d(TAG + "reveive ack message");
                RCSApp.getInstance().getExecutorServices().submit(new Runnable() {
                    @Override
                    public void run() {
                        // Ack messages likewise go to the receiver with no insert here.
                        MessageManager.getInstance().getMessageReceiver().onReceivedAckMessage(ackMessage);
                    }
                });
            }

            @Override
            public void onReceivedKickMemberMessage(final CMMessage cmMessage, final String groupid, final CMMember cmMember) {
                MyLogger.getLogger().d(TAG + "reveive kick member message");
                RCSApp.getInstance().getExecutorServices().submit(new Runnable() {
                    @Override
                    public void run() {
                        // Kick events pass the removed member along with the group id and store
                        // the single row the receiver returns.
                        MessageDaoHelper.getInstance().addData(MessageManager.getInstance().getMessageReceiver().onReceivedKickMemberMessage(cmMessage, groupid, cmMember));

                    }
                });
            }

            @Override
            public void onReceivedMemberNickChangedMessage(CMMessage cmMessage, String s, String s1) {
                // This callback and the ones after it, through join requests, only log. Those
                // events produce no local rows and no EventBus events.
                MyLogger.getLogger().d(TAG + "reveive onReceivedMemberNickChangedMessage");

            }

            @Override
            public void onReceivedInvitationMessage(CMMessage cmMessage) {
                MyLogger.getLogger().d(TAG + "reveive onReceivedInvitationMessage");

            }

            @Override
            public void onReceivedGroupDestoryedMessage(CMMessage cmMessage) {
                MyLogger.getLogger().d(TAG + "reveive onReceivedGroupDestoryedMessage");

            }

            @Override
            public void onReceivedOwnerChangedMessage(CMMessage cmMessage, String s, CMMember cmMember) {
                MyLogger.getLogger().d(TAG + "reveive onReceivedOwnerChangedMessage");
            }

            @Override
            public void onReceivedAdminChangedMessage(CMMessage cmMessage) {
                MyLogger.getLogger().d(TAG + "reveive onReceivedAdminChangedMessage");

            }

            @Override
            public void onReceivedJoinRequestMessage(CMMessage cmMessage) {
                MyLogger.getLogger().d(TAG + "reveive onReceivedJoinRequestMessage");

            }
        });
    }
}
