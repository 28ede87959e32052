/*
 * Turns what the IM SDK delivers (chat and group CMMessages, group control events and
 * SystemMessage pushes) into local Message rows, conversation updates, group records and EventBus
 * events. A single shared instance serves every caller. The chat and group handlers build a
 * Message, add to the matching Conversation through updateConversation, then schedule a delayed
 * notification on one of two main-looper handlers. The group control handlers sync the GroupEQ row
 * and return a notice Message with content_type 4. These handlers return their Message without
 * inserting it, so the caller owns storage, as onReceivedToPullMessages does with one batch insert
 * after replaying fetched history through the same handlers; the recipient set by
 * setCurrentRecipient is shared state that decides the read flag and whether a notification is
 * scheduled.
 */
package com.evrerel.qidian.message.service;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evrerel.qidian.app.RCSApp;
import com.evrerel.qidian.app.db.bean.Contact;
import com.evrerel.qidian.app.db.bean.Conversation;
import com.evrerel.qidian.app.db.bean.GroupEQ;
import com.evrerel.qidian.app.db.bean.Message;
import com.evrerel.qidian.app.db.daohelper.ContactDaoHelper;
import com.evrerel.qidian.app.db.daohelper.ConversationDaoHelper;
import com.evrerel.qidian.app.db.daohelper.GroupDaoHelper;
import com.evrerel.qidian.app.db.daohelper.MessageDaoHelper;
import com.evrerel.qidian.app.event.conference.TeleconfTimeInsufficientEvent;
import com.evrerel.qidian.app.event.contact.ContactPushEvent;
import com.evrerel.qidian.app.event.contact.ContactUserInfoEvent;
import com.evrerel.qidian.app.event.main.KickedOutEvent;
import com.evrerel.qidian.app.event.main.SystemMesssageEvent;
import com.evrerel.qidian.app.event.message.GroupEditEvent;
import com.evrerel.qidian.app.event.message.GroupOperateEvent;
import com.evrerel.qidian.app.event.moment.MomentNotifyEvent;
import com.evrerel.qidian.common.utils.FileUtil;
import com.evrerel.qidian.common.utils.MyLogger;
import com.evrerel.qidian.common.utils.xutils.exception.HttpException;
import com.evrerel.qidian.common.utils.xutils.http.ResponseInfo;
import com.evrerel.qidian.common.utils.xutils.http.callback.RequestCallBack;
import com.evrerel.qidian.contact.ContactMgr;
import com.evrerel.qidian.main.manager.AccountManager;
import com.evrerel.qidian.main.manager.LoginManager;
import com.evrerel.qidian.main.utils.CMUtils;
import com.evrerel.qidian.message.bean.DownloadTask;
import com.evrerel.qidian.message.jimao.manager.JiMaoManager;
import com.evrerel.qidian.message.manager.DownloadManager;
import com.evrerel.qidian.message.manager.NotificationManager;
import com.evrerel.qidian.message.utils.MsgUtils;
import com.evrerel.qidian.task.manager.TaskMgr;
import com.littlec.sdk.entity.AckMessage;
import com.littlec.sdk.entity.CMGroup;
import com.littlec.sdk.entity.CMMember;
import com.littlec.sdk.entity.CMMessage;
import com.littlec.sdk.entity.MessageHistory;
import com.littlec.sdk.entity.SystemMessage;
import com.littlec.sdk.entity.groupinfo.AddMembersMessage;
import com.littlec.sdk.entity.groupinfo.CreateGroupMessage;
import com.littlec.sdk.entity.groupinfo.ExitGroupMessage;
import com.littlec.sdk.entity.groupinfo.GroupDestroyedMessage;
import com.littlec.sdk.entity.groupinfo.GroupInfo;
import com.littlec.sdk.entity.groupinfo.KickMemberMessage;
import com.littlec.sdk.entity.groupinfo.NickChangedMessage;
import com.littlec.sdk.entity.groupinfo.OwnerChangedMessage;
import com.littlec.sdk.entity.groupinfo.SetNameMessage;
import com.littlec.sdk.entity.messagebody.AtTextMessageBody;
import com.littlec.sdk.entity.messagebody.AudioMessageBody;
import com.littlec.sdk.entity.messagebody.ImageMessageBody;
import com.littlec.sdk.entity.messagebody.MessageBody;
import com.littlec.sdk.manager.CMIMHelper;
import com.littlec.sdk.manager.HistoryMessageManager;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/***
 * 接收CMIM消息
 */

public class MessageReceiver {
    public static final String TAG = "MessageReceiver";
    /**
     * Singleton slot filled lazily by getInstance; the constructor is private, so this is the only
     * way to get a receiver, and the pull callbacks reach back through it.
     */
    private static MessageReceiver mMessageReceiver;
    private static final String NOTIFY_CONTRIBUTIONID = "contributionId";
    private static final String NOTIFY_MESSAGE = "message";
    private static final String NOTIFY_ADDRESS = "address";
    private static final String NOTIFY_UNREAD = "unread";
    private static final String NOTIFY_CONTENT_TYPE = "content_type";
    private static final String NOTIFY_CONVERSATION_NUM = "conversationNum";
    /**
     * Type selector for initChatNotify: NOTIFY_SINGLE (0) takes the single-chat branch keyed by
     * sender address, and any other value, such as NOTIFY_GROUP, takes the group branch keyed by
     * group id.
     */
    private static final int NOTIFY_GROUP = 1;
    private static final int NOTIFY_SINGLE = 0;
    private static final int IMAGE_DOWNLOAD = 208;
    private static final int FILE_DOWNLOAD = 209;
    /**
     * Base delay in milliseconds; initChatNotify multiplies it by 4, so a chat notification fires
     * 2000 ms after the last message scheduled for that conversation.
     */
    private static final int NOTIFY_TIME_DELAY = 500;
    private static final int MSG_IM_NOTIFY_CHAT = 203;
    private static final int MSG_IM_NOTIFY_GROUPCHAT = 204;
    // 当前聊天对象/群ID
    private String mCurrentRecipient = "";

    private static final int MSG_IM_RECV_USER_QUITGROUP = 206;// 用户退群通知
    private static final int MSG_IM_RECV_FILE_MSG_DONE = 205;// 文件下载完成

    private static final int TOKEN_NOTIFY = 207;// token更新通知

    /**
     * Shows single-chat notifications on the main thread; initChatNotify sets msg.what to the
     * conversation id and fills address, content and type, and this handler passes null where
     * groupHandler passes the group id.
     */
    private Handler singleHandler = new Handler(RCSApp.getInstance().getMainLooper()) {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            NotificationManager.getInstance().showChatNotification(null, bundle.getString("address"), bundle.getString("content"), bundle.getInt("type"));
        }
    };
    /**
     * Group counterpart of singleHandler, reading the extra "group_id" key that only the group
     * branch of initChatNotify puts in the Bundle; being a separate Handler, its pending messages
     * are never cancelled by a single-chat message with the same what value.
     */
    private Handler groupHandler = new Handler(RCSApp.getInstance().getMainLooper()) {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            NotificationManager.getInstance().showChatNotification(bundle.getString("group_id"), bundle.getString("address"), bundle.getString("content"), bundle.getInt("type"));
        }
    };

    /**
     * Double-checked creation under the class lock: the outer test skips locking once the instance
     * exists, and the inner one stops two threads that both saw null from building two receivers.
     */
    public static MessageReceiver getInstance() {
        if (mMessageReceiver == null) {
            synchronized (MessageReceiver.class) {
                if (mMessageReceiver == null) {
                    mMessageReceiver = new MessageReceiver();
                }
            }
        }
        return mMessageReceiver;
    }

    private MessageReceiver() {
    }

    /**
     * Resets the open conversation to "", after which the equals tests in the handlers match no
     * non-empty sender or group id, so every incoming message gets read flag 1 and a scheduled
     * notification.
     */
    public void clearCurrentRecipient() {
        mCurrentRecipient = "";
    }

    /**
     * Records the conversation on screen: a sender address for single chats or a group id for
     * group chats. Incoming messages whose address or group id equals it get read flag 0 and no
     * notification; initChatNotify skips notifying entirely while the value is null.
     */
    public void setCurrentRecipient(String recipient) {
        mCurrentRecipient = recipient;
    }

    /***
     * 收到新的群聊消息
     * @param cmMessage
     * @return
     */
    public synchronized Message onReceivedGroupMessage(CMMessage cmMessage) {
        // jimaoId starts at 0 and is only overwritten for jimao text messages, so every other
        // Message carries 0 there.
        Message message = new Message();
        message.setJimaoId(0L);
        // Conversation type 1 marks a group conversation keyed by group id; single chats use type
        // 0 keyed by sender address, the dev-team push type 2 and admin approvals type 4. The
        // conversation exists before the group lookup below, so it stays even if that lookup
        // fails.
        Conversation conversation = MsgUtils.createConvertionIfNoExits(cmMessage.getGroupInfo().getGroupId(), 1);
        GroupEQ group = GroupDaoHelper.getInstance().getGroupByGroupId(cmMessage.getGroupInfo().getGroupId());
        String groupId = cmMessage.getGroupInfo().getGroupId();
        // A message for a group with no local row builds one from the server: name and member uids
        // are fetched, and the chairman is set to the sender of this message. Any failure here
        // returns null before the switch, so no conversation update, notification or download
        // happens for the message.
        if (group == null) {
            GroupEQ groupEQ = new GroupEQ();
            groupEQ.setChairman(cmMessage.getFrom());
            // 群id
            groupEQ.setGroup_id(groupId);
            try {
                groupEQ.setSubject(CMIMHelper.getCmGroupManager().getGroupNamefromServer(groupId));
                groupEQ.setPortrait("");
                groupEQ.setMembers(MsgUtils.getGroupMembersUid(CMUtils.getMembersFromGroup(groupId), null));
                groupEQ.setSave(0);
                GroupDaoHelper.getInstance().addData(groupEQ);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        // Content types 0 and 11 are both stored as text (0), 1 as image and 2 as voice; any other
        // type falls to default, leaving a Message with only jimaoId set that is still passed to
        // updateConversation and initChatNotify below.
        switch (cmMessage.getContentType()) {
            case 0:
            case 11:// 文本类型
                MyLogger.getLogger().d("MessageReceiver:onReceived group text Message");
                // 消息时间
                message.setTime(new Date(cmMessage.getTime()));
                // 接收消息
                message.setSend_recv(1);
                // 消息状态
                message.setStatus(5);
                // 消息类型
                message.setContent_type(0);
                // 消息发送者
                message.setAddress(cmMessage.getFrom());
                // 消息会话ID
                message.setConversation_id(conversation.getId() + "");
                message.setPacket_id(cmMessage.getPacketId());
                message.setTask(0);
                // 普通文本消息
                message.setContent(cmMessage.getMessageBody().getContent());
                // 即貌消息
                if ("jimao".equals(cmMessage.getExtra())) {
                    message.setContent_type(-2);
                    JSONObject jimaoJson = JSON.parseObject(message.getContent());
                    // 标识是否播放
                    message.setPlay(1);
                    // 消息JID
                    message.setJimaoId(jimaoJson.getLongValue("jid"));
                    // 已读状态
                    message.setRead(1);
                } else {
                    // The cast needs an AtTextMessageBody; the mentioned usernames are serialized
                    // with JSON.toJSONString, so a list of two names becomes a two-element JSON
                    // array string on the row.
                    if (cmMessage.getMessageBody() instanceof AtTextMessageBody) {
                        AtTextMessageBody atBody = (AtTextMessageBody) cmMessage.getMessageBody();
                        // 保存@人集合
                        message.setAtContacts(JSON.toJSONString(atBody.getAtUsernames()));
                    }
                    // 已读状态（群聊单独处理）
                    message.setRead(mCurrentRecipient.equals(groupId) ? 0 : 1);
                }
                break;
            case 1:// 图片类型
                // Content type 1 must carry an ImageMessageBody or the cast throws. Width and
                // height are read as float bit patterns through Float.intBitsToFloat, and the
                // stored scale is height over width, e.g. 600.0 over 400.0 gives "1.5".
                ImageMessageBody iBody = (ImageMessageBody) cmMessage.getMessageBody();
                // 图片消息
                MyLogger.getLogger().d("MessageReceiver:onReceived group pic Message" + " orig:" + iBody.getOriginalUri() + " small:" + iBody.getSmallUri() + " mid: " + iBody.getMiddleUri());
                // 消息时间
                message.setTime(new Date(cmMessage.getTime()));
                // 接收消息
                message.setSend_recv(1);
                // 已读状态（群聊单独处理）
                message.setRead(mCurrentRecipient.equals(cmMessage.getGroupInfo().getGroupId()) ? 0 : 1);
                // 消息状态
                message.setStatus(5);
                // 图片消息
                message.setContent_type(1);
                // 消息发送者
                message.setAddress(cmMessage.getFrom());
                // 消息会话ID
                message.setConversation_id(conversation.getId() + "");
                // 消息体
                message.setContent("");
                // 原图Url
                message.setOrigin_url(iBody.getOriginalUri());
                // 缩略图Url
                message.setThumb_url(iBody.getSmallUri());
                // 中响应图Url
                message.setMiddle_url(iBody.getMiddleUri());
                // 高宽比
                message.setScale("" + Float.intBitsToFloat(iBody.getHeight()) / Float.intBitsToFloat(iBody.getWidth()));
                // The download queued next holds this same Message object; when it finishes,
                // MyFileDownloadCallback puts the local path of the middle-size image into
                // content, replacing the "" set above. The target name comes from baseFileName, so
                // only the last path segment of the SDK file name is used.
                message.setPacket_id(cmMessage.getPacketId());
                message.setTask(0);
                // 加入一个下载任务
                DownloadManager.getInstance().addDownloadTask(new DownloadTask(iBody.getMiddleUri(), FileUtil.getPicOutPathWithName(baseFileName(iBody.getFileName())), new MyFileDownloadCallback(message, cmMessage.getMessageBody())));
                break;
            case 2:// 语音类型
                MyLogger.getLogger().d("MessageReceiver:onReceived group voice Message");
                // Content type 2 must carry an AudioMessageBody or the cast throws; the duration
                // is kept as the string form of the SDK value.
                AudioMessageBody aBody = (AudioMessageBody) cmMessage.getMessageBody();
                // 消息时间
                message.setTime(new Date(cmMessage.getTime()));
                // 接收消息
                message.setSend_recv(1);
                // 已读状态（群聊单独处理）
                message.setRead(mCurrentRecipient.equals(cmMessage.getGroupInfo().getGroupId()) ? 0 : 1);
                // 消息状态
                message.setStatus(5);
                // 语音消息
                message.setContent_type(2);
                // 消息发送者
                message.setAddress(cmMessage.getFrom());
                // 消息会话ID
                message.setConversation_id(conversation.getId() + "");
                // 消息体
                message.setContent("");
                // 语音文件时长
                message.setDuration(aBody.getDuration() + "");
                // 原语音Url
                message.setOrigin_url(aBody.getOriginalUri());
                // 标识是否播放
                message.setPlay(1);
                // The voice file is fetched from the original URI into
                // FileUtil.getVoiceOutPutPath(), and the callback later sets content to the
                // downloaded file's absolute path.
                message.setPacket_id(cmMessage.getPacketId());
                message.setTask(0);
                // 加入一个下载任务
                DownloadManager.getInstance().addDownloadTask(new DownloadTask(aBody.getOriginalUri(), FileUtil.getVoiceOutPutPath(), new MyFileDownloadCallback(message, cmMessage.getMessageBody())));
                break;
            default:
                break;
        }
        // Runs for every content type, default included: the conversation gains one unread and
        // shows this message's content, then a notification is scheduled unless the group is the
        // open conversation.
        updateConversation(conversation, message);
        initChatNotify(cmMessage, NOTIFY_GROUP, message.getContent_type());
        return message;
    }

    /***
     * 收到单聊消息
     * @param cmMessage
     * @return
     */
    public synchronized Message onReceivedChatMessage(CMMessage cmMessage) {
        // Same flow as the group handler but with no group row check; jimaoId starts at 0 and the
        // Message is returned unstored.
        Message message = new Message();
        message.setJimaoId(0L);
        // Single-chat conversations are keyed by the full sender address and created as type 0 if
        // missing.
        Conversation conversation = MsgUtils.createConvertionIfNoExits(cmMessage.getFrom(), 0);
        // Unlike the group handler, only type 0 is text here; any type other than 0, 1 and 2 falls
        // to default with an almost empty Message that still updates the conversation and
        // schedules a notification.
        switch (cmMessage.getContentType()) {
            case 0:// 文本类型
                MyLogger.getLogger().d("MessageReceiver:onReceived text Message");
                // 消息时间
                message.setTime(new Date(cmMessage.getTime()));
                // 接收消息
                message.setSend_recv(1);
                // 消息状态
                message.setStatus(5);
                // 消息类型
                message.setContent_type(0);
                // 消息发送者
                message.setAddress(cmMessage.getFrom());
                // 消息会话ID
                message.setConversation_id(conversation.getId() + "");
                // 普通文本消息
                message.setContent(cmMessage.getMessageBody().getContent());
                message.setPacket_id(cmMessage.getPacketId());
                message.setTask(0);
                // 即貌消息
                if ("jimao".equals(cmMessage.getExtra())) {
                    message.setContent_type(-2);
                    JSONObject jimaoJson = JSON.parseObject(message.getContent());
                    // 消息JID
                    message.setJimaoId(jimaoJson.getLongValue("jid"));
                    // 标识是否播放
                    message.setPlay(1);
                    // 已读状态
                    message.setRead(1);
                } else {
                    // Read flag 0 only when this sender's chat is the open one, otherwise 1; the
                    // image and voice cases below use the same rule.
                    message.setRead(mCurrentRecipient.equals(cmMessage.getFrom()) ? 0 : 1);
                }
                break;
            case 1:// 图片类型
                MyLogger.getLogger().d("MessageReceiver:onReceived pic Message");
                // The cast requires an ImageMessageBody for type 1; the scale is computed as in
                // the group handler, height over width after Float.intBitsToFloat.
                ImageMessageBody iBody = (ImageMessageBody) cmMessage.getMessageBody();
                // 消息时间
                message.setTime(new Date(cmMessage.getTime()));
                // 接收消息
                message.setSend_recv(1);
                // 已读状态
                message.setRead(mCurrentRecipient.equals(cmMessage.getFrom()) ? 0 : 1);
                // 消息状态
                message.setStatus(5);
                // 消息类型
                message.setContent_type(1);
                // 消息发送者
                message.setAddress(cmMessage.getFrom());
                // 消息会话ID
                message.setConversation_id(conversation.getId() + "");
                // 消息体
                message.setContent("");
                // 原图地址
                message.setOrigin_url(iBody.getOriginalUri());
                // 缩略图地址
                message.setThumb_url(iBody.getSmallUri());
                // 压缩图地址
                message.setMiddle_url(iBody.getMiddleUri());
                // 缩放比例
                message.setScale("" + Float.intBitsToFloat(iBody.getHeight()) / Float.intBitsToFloat(iBody.getWidth()));
                // The queued download shares this Message object, so a finished download writes
                // the middle image's local path into content.
                message.setPacket_id(cmMessage.getPacketId());
                message.setTask(0);
                // 加入一个下载任务
                DownloadManager.getInstance().addDownloadTask(new DownloadTask(iBody.getMiddleUri(), FileUtil.getPicOutPathWithName(baseFileName(iBody.getFileName())), new MyFileDownloadCallback(message, cmMessage.getMessageBody())));
                break;
            case 2:// 语音类型
                MyLogger.getLogger().d("MessageReceiver:onReceived voice Message");
                // The cast requires an AudioMessageBody for type 2.
                AudioMessageBody aBody = (AudioMessageBody) cmMessage.getMessageBody();
                // 消息时间
                message.setTime(new Date(cmMessage.getTime()));
                // 接收消息
                message.setSend_recv(1);
                // 已读状态
                message.setRead(mCurrentRecipient.equals(cmMessage.getFrom()) ? 0 : 1);
                // 消息状态
                message.setStatus(5);
                // 消息类型
                message.setContent_type(2);
                // 消息发送者
                message.setAddress(cmMessage.getFrom());
                // 消息会话ID
                message.setConversation_id(conversation.getId() + "");
                // 语音内容(未定义)
                message.setContent("");
                // 语音时长
                message.setDuration(aBody.getDuration() + "");
                // 原语音地址
                message.setOrigin_url(aBody.getOriginalUri());
                // 是否播放
                message.setPlay(1);
                // The voice download goes from the original URI to FileUtil.getVoiceOutPutPath();
                // content stays "" until it succeeds.
                message.setPacket_id(cmMessage.getPacketId());
                message.setTask(0);
                // 加入一个下载任务
                DownloadManager.getInstance().addDownloadTask(new DownloadTask(aBody.getOriginalUri(), FileUtil.getVoiceOutPutPath(), new MyFileDownloadCallback(message, cmMessage.getMessageBody())));
                break;
            default:
                break;
        }
        // The conversation update and notification come before the return, so they happen even if
        // the caller never stores the Message.
        updateConversation(conversation, message);
        initChatNotify(cmMessage, NOTIFY_SINGLE, message.getContent_type());

        return message;
    }

    /***
     * 创建群消息
     * @param cmMessage
     * @param cmGroup
     * @return
     */
    public synchronized Message onReceivedCreateGroupMessage(CMMessage cmMessage, CMGroup cmGroup) {
        // The whole handler sits in one try; any exception returns null without logging. Nothing
        // here changes the conversation's unread count or schedules a notification.
        try {
            GroupEQ group = new GroupEQ();
            // The first entry of the group's member list becomes the chairman, so an empty list
            // throws and the method returns null.
            group.setChairman(cmGroup.getMembers().get(0).getMemberId());
            // 设置群ID
            group.setGroup_id(cmGroup.getGroupId());
            // 设置群员uid列表
            group.setMembers(MsgUtils.getGroupMembersUid(cmGroup.getMembers(), null));
            // 设置群名称
            group.setSubject(cmGroup.getGroupName());
            // 群头像地址
            group.setPortrait("");
            group.setSave(0);
            // 提交新的群信息入库
            GroupDaoHelper.getInstance().addData(group);
            Message message = new Message();
            message.setJimaoId(0L);
            // Notices reuse the group id as packet id; the exit, rename, add and kick notices
            // below do the same.
            message.setPacket_id(cmGroup.getGroupId());
            message.setConversation_id(MsgUtils.createConvertionIfNoExits(cmGroup.getGroupId(), 1).getId() + "");
            // The notice is attributed to the own account as "uid_corpId", with send_recv 0,
            // status 2, content_type 4 and read 0, the shape every group notice in this class
            // shares.
            message.setAddress(AccountManager.getInstance().getAccount().getUserId() + "_" + AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id());
            message.setSend_recv(0);
            message.setTime(new Date());
            message.setStatus(2);
            message.setContent_type(4);
            // Addresses are split on "_" and element 0 is used as the uid for the contact lookup;
            // the bare uid is shown when no contact exists. The text names every member of the new
            // group.
            Contact contact = ContactDaoHelper.getInstance().getContactByUid(cmMessage.getFrom().split("_")[0]);
            message.setContent((contact == null ? cmMessage.getFrom().split("_")[0] : contact.getName()) + "创建了群聊" + "「" + cmGroup.getGroupName() + "」" + "，群成员包括：" + MsgUtils.getGroupMembersName(group.getMembers()));
            message.setRead(0);
            return message;
        } catch (Exception e) {
            return null;
        }
    }

    /***
     * 退群消息
     * @param cmMessage
     * @param groupId
     * @return
     */
    public synchronized List<Message> onReceivedExitGroupMessage(CMMessage cmMessage, String groupId) {
        // Returns the notices in order: the exit notice, then a chairman-change notice if the
        // owner changed. Returns null when the own account left or on any exception.
        try {
            List<Message> messages = new ArrayList<>();
            GroupEQ group = GroupDaoHelper.getInstance().getGroupByGroupId(groupId);
            // 是本人退群则清除本地群聊信息
            if (cmMessage.getFrom().equals((AccountManager.getInstance().getAccount().getUserId() + "_" + AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id()))) {
                if (group != null)
                    GroupDaoHelper.getInstance().deleteData("" + group.getId());
                Conversation conversation = ConversationDaoHelper.getInstance().getConversationByAddress(groupId);
                if (conversation != null)
                    ConversationDaoHelper.getInstance().deleteData("" + conversation.getId());
                EventBus.getDefault().post(new GroupEditEvent(groupId, null, 0, 0));
                return null;
            }
            boolean isChairmanChange = false;
            // 非本人退群时，获取群成员再对比群主是否变更
            if (group == null) {
                group = new GroupEQ();
                // 设置群ID
                group.setGroup_id(groupId);
                // 设置群名称
                group.setSubject(CMIMHelper.getCmGroupManager().getGroupNamefromServer(groupId));
                // 群头像地址
                group.setPortrait("");
                // 设置群员uid列表
                group.setMembers(MsgUtils.getGroupMembersUid(CMUtils.getMembersFromGroup(groupId), null));
                group.setChairman(CMIMHelper.getCmGroupManager().getGroupOwnerfromServer(groupId).getMemberId());
                group.setSave(0);
                // 提交新的群信息入库
                GroupDaoHelper.getInstance().addData(group);
            } else {
                // With a local row, the server owner is compared with the stored chairman; a
                // difference sets isChairmanChange and stores the new owner. The member list is
                // re-fetched from the server in either case before the update and the
                // GroupOperateEvent.
                CMMember owner = CMIMHelper.getCmGroupManager().getGroupOwnerfromServer(groupId);
                // 群主发生变更
                if (!group.getChairman().equals(owner.getMemberId())) {
                    isChairmanChange = true;
                    group.setChairman(owner.getMemberId());
                }
                // 群成员列表更新
                group.setMembers(MsgUtils.getGroupMembersUid(CMUtils.getMembersFromGroup(groupId), null));
                GroupDaoHelper.getInstance().updateData(group);
                // 提交群信息更新
                EventBus.getDefault().post(new GroupOperateEvent(group.getGroup_id(), 1, group.getSubject()));
            }
            Message message = new Message();
            message.setJimaoId(0L);
            message.setPacket_id(groupId);
            message.setConversation_id(MsgUtils.createConvertionIfNoExits(groupId, 1).getId() + "");
            message.setAddress(AccountManager.getInstance().getAccount().getUserId() + "_" + AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id());
            message.setSend_recv(0);
            message.setTime(new Date());
            message.setStatus(2);
            message.setContent_type(4);
            message.setRead(0);
            // The leaver is named by contact name, or by the full sender address when no contact
            // matches, unlike the create notice, which falls back to the bare uid.
            Contact contact = ContactDaoHelper.getInstance().getContactByUid(cmMessage.getFrom().split("_")[0]);
            message.setContent((contact == null ? cmMessage.getFrom() : contact.getName()) + "退出了群聊");
            messages.add(message);
            // 如果群主有变更
            if (isChairmanChange) {
                Message cMessage = new Message();
                cMessage.setJimaoId(0L);
                cMessage.setPacket_id(groupId);
                cMessage.setConversation_id(MsgUtils.createConvertionIfNoExits(groupId, 1).getId() + "");
                cMessage.setAddress(AccountManager.getInstance().getAccount().getUserId() + "_" + AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id());
                cMessage.setSend_recv(0);
                cMessage.setTime(new Date());
                cMessage.setStatus(2);
                cMessage.setContent_type(4);
                cMessage.setRead(0);
                Contact chairman = ContactDaoHelper.getInstance().getContactByUid(group.getChairman().split("_")[0]);
                cMessage.setContent(
                        (chairman == null
                                ? group.getChairman()
                                : (chairman.getUid().equals(AccountManager.getInstance().getAccount().getUserId())
                                ? "你" : chairman.getName())) + "成为新的群主");
                messages.add(cMessage);
            }
            return messages;
        } catch (Exception e) {
            return null;
        }
    }


    /***
     * 更改群名称
     * @param cmMessage
     * @param groupId
     * @param groupName
     * @return
     */
    public synchronized Message onReceivedSetGroupNameMessage(CMMessage cmMessage, String groupId, String groupName) {
        // An existing group row gets the new name in place; a missing one is rebuilt from the
        // server but takes the pushed name rather than the server name. Any exception returns
        // null.
        try {
            GroupEQ groupEQ = GroupDaoHelper.getInstance().getGroupByGroupId(groupId);
            // 未找到本地群信息，则重新获取群成员关系数据库插入
            if (groupEQ == null) {
                GroupEQ group = new GroupEQ();
                group.setChairman(CMIMHelper.getCmGroupManager().getGroupOwnerfromServer(groupId).getMemberId());
                // 设置群ID
                group.setGroup_id(groupId);
                // 设置群名称
                group.setSubject(groupName);
                // 群头像地址
                group.setPortrait("");
                // 设置群员uid列表
                group.setMembers(MsgUtils.getGroupMembersUid(CMUtils.getMembersFromGroup(groupId), null));
                group.setSave(0);
                // 提交新的群信息入库
                GroupDaoHelper.getInstance().addData(group);
            } else {
                groupEQ.setSubject(groupName);
                GroupDaoHelper.getInstance().updateData(groupEQ);
            }
            // The notice names the renamer by contact name or full sender address, followed by the
            // new name.
            Contact contact = ContactDaoHelper.getInstance().getContactByUid(cmMessage.getFrom().split("_")[0]);
            Message message = new Message();
            message.setJimaoId(0L);
            message.setPacket_id(groupId);
            message.setConversation_id(MsgUtils.createConvertionIfNoExits(groupId, 1).getId() + "");
            message.setAddress(AccountManager.getInstance().getAccount().getUserId() + "_" + AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id());
            message.setSend_recv(0);
            message.setTime(new Date());
            message.setStatus(2);
            message.setContent_type(4);
            message.setContent((contact == null ? cmMessage.getFrom() : contact.getName()) + "将群名称修改为：" + groupName);
            message.setRead(0);
            return message;
        } catch (Exception e) {
            return null;
        }
    }

    public synchronized Message onReceivedMemberNickChangedMessage(CMMessage cmMessage, String groupId, String memberNick) {
        return null;
    }

    /***
     * 添加群成员
     * @param cmMessage
     * @param groupId
     * @param cmMembers
     * @return
     */
    public synchronized Message onReceivedAddMembersMessage(CMMessage cmMessage, String groupId, List<CMMember> cmMembers) {
        try {
            // A missing group row is rebuilt completely from the server, while an existing one
            // only gets its member list re-fetched from the server. Any exception returns null.
            GroupEQ groupEQ = GroupDaoHelper.getInstance().getGroupByGroupId(groupId);
            if (groupEQ == null) {
                GroupEQ group = new GroupEQ();
                group.setChairman(CMIMHelper.getCmGroupManager().getGroupOwnerfromServer(groupId).getMemberId());
                // 设置群ID
                group.setGroup_id(groupId);
                // 设置群名称
                group.setSubject(CMIMHelper.getCmGroupManager().getGroupNamefromServer(groupId));
                // 群头像地址
                group.setPortrait("");
                // 设置群员uid列表
                group.setMembers(MsgUtils.getGroupMembersUid(CMUtils.getMembersFromGroup(groupId), null));
                group.setSave(0);
                // 提交新的群信息入库
                GroupDaoHelper.getInstance().addData(group);
            } else {
                groupEQ.setMembers(MsgUtils.getGroupMembersUid(CMUtils.getMembersFromGroup(groupId), null));
                GroupDaoHelper.getInstance().updateData(groupEQ);
            }

            Contact contact = ContactDaoHelper.getInstance().getContactByUid(cmMessage.getFrom().split("_")[0]);
            Message message = new Message();
            message.setJimaoId(0L);
            message.setPacket_id(groupId);
            message.setConversation_id(MsgUtils.createConvertionIfNoExits(groupId, 1).getId() + "");
            message.setAddress(AccountManager.getInstance().getAccount().getUserId() + "_" + AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id());
            message.setSend_recv(0);
            message.setTime(new Date());
            message.setStatus(2);
            message.setContent_type(4);
            // Invitee names come from the cmMembers passed in, not from the stored group, turned
            // into uids and then into names; the inviter falls back to the full sender address.
            message.setContent((contact == null ? cmMessage.getFrom() : contact.getName()) + "邀请" + MsgUtils.getGroupMembersName(MsgUtils.getGroupMembersUid(cmMembers, null)) + "加入群聊");
            message.setRead(0);
            return message;
        } catch (Exception e) {
            return null;
        }
    }

    public synchronized Message onReceivedInvitationMessage(CMMessage cmMessage) {
        return null;
    }

    /***
     * 解散群
     * @param cmMessage
     * @return
     */
    public synchronized Message onReceivedGroupDestoryedMessage(CMMessage cmMessage) {
        return null;
    }

    /***
     *  踢群中的某人
     * @param cmMessage
     * @param groupId
     * @param cmMember
     * @return
     */
    public synchronized Message onReceivedKickMemberMessage(CMMessage cmMessage, String groupId, CMMember cmMember) {
        // Both the kicker and the kicked member are looked up by the uid part of their addresses
        // before anything else; either contact may be null.
        try {
            Contact contact = ContactDaoHelper.getInstance().getContactByUid(cmMessage.getFrom().split("_")[0]);
            Contact targetContact = ContactDaoHelper.getInstance().getContactByUid(cmMember.getMemberId().split("_")[0]);
            StringBuilder contentBuilder = new StringBuilder();
            // The text is built before the group update. "你" is used when the kicked contact's
            // uid equals the account uid, and the member nick is used when no contact exists.
            contentBuilder.append(contact == null ? cmMessage.getFrom() : contact.getName()).append("将").append
                    (targetContact != null ? (targetContact.getUid()).equals(AccountManager.getInstance().getAccount().getUserId()) ?
                            "你" : targetContact.getName() : cmMember.getMemberNick()).append("从群聊中移除");
            // A missing row is rebuilt from the server with no event posted; an existing row gets
            // its member list changed and a GroupOperateEvent posted.
            GroupEQ groupEQ = GroupDaoHelper.getInstance().getGroupByGroupId(groupId);
            if (groupEQ == null) {
                GroupEQ group = new GroupEQ();
                group.setChairman(CMIMHelper.getCmGroupManager().getGroupOwnerfromServer(groupId).getMemberId());
                // 设置群ID
                group.setGroup_id(groupId);
                // 设置群名称
                group.setSubject(CMIMHelper.getCmGroupManager().getGroupNamefromServer(groupId));
                // 群头像地址
                group.setPortrait("");
                // 设置群员uid列表
                group.setMembers(MsgUtils.getGroupMembersUid(CMUtils.getMembersFromGroup(groupId), null));
                group.setSave(0);
                // 提交新的群信息入库
                GroupDaoHelper.getInstance().addData(group);
            } else {
                // When the kicked member is the own account, the own uid is removed from the
                // stored list instead of re-fetching from the server; for anyone else the list is
                // re-fetched.
                if (targetContact != null && targetContact.getUid().equals(AccountManager.getInstance().getAccount().getUserId())) {
                    groupEQ.setMembers(MsgUtils.getGroupMembersExcept(groupEQ.getMembers(), AccountManager.getInstance().getAccount().getUserId()));
                } else {
                    groupEQ.setMembers(MsgUtils.getGroupMembersUid(CMUtils.getMembersFromGroup(groupId), null));
                }
                GroupDaoHelper.getInstance().updateData(groupEQ);
                // 提交群信息更新
                EventBus.getDefault().post(new GroupOperateEvent(groupEQ.getGroup_id(), 1, groupEQ.getSubject()));
            }
            // The notice uses the text built before the group update, with the same notice fields
            // as the other group events.
            Message message = new Message();
            message.setJimaoId(0L);
            message.setPacket_id(groupId);
            message.setConversation_id(MsgUtils.createConvertionIfNoExits(groupId, 1).getId() + "");
            message.setAddress(AccountManager.getInstance().getAccount().getUserId() + "_" + AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id());
            message.setSend_recv(0);
            message.setTime(new Date());
            message.setStatus(2);
            message.setContent_type(4);
            message.setContent(contentBuilder.toString());
            message.setRead(0);
            return message;
        } catch (Exception e) {
            return null;
        }
    }

    /***
     * 群主变更
     * @param cmMessage
     * @param groupId
     * @param cmMember
     * @return
     */
    public synchronized Message onReceivedOwnerChangedMessage(CMMessage cmMessage, String groupId, CMMember cmMember) {
        return null;
    }

    /**
     * Dispatches a server push on its type string; each type handles its own storage and events,
     * and other types are ignored. Only the dev-team branch inserts a Message row.
     */
    public synchronized void onReceivedSystemMessage(SystemMessage message) {

        Log.e("zll", "SYSTEMMESSAGE: " + message.getContent());

        MyLogger.getLogger().d("SystemMessage: " + message.getContent());


        JSONObject jsonObject;
        Conversation conversation;
        Message cMessage;
        // Dev-team push: the JSON body becomes a received message in the fixed "group_team"
        // conversation (type 2), already marked read 1, with the phone field as address.
        if (message.getType().equals("EEC_DEVTEAM_NOTIFY_PUSH")) {
            jsonObject = JSONObject.parseObject(message.getContent());
            String conversation_id = "group_team";
            conversation = MsgUtils.createConvertionIfNoExits(conversation_id, 2);
            cMessage = new Message();
            cMessage.setJimaoId(0L);
            cMessage.setPacket_id("group_team");
            cMessage.setConversation_id(conversation.getId() + "");
            cMessage.setAddress(jsonObject.getString("phone"));
            cMessage.setTime(new Date());
            cMessage.setStatus(5);
            cMessage.setSend_recv(1);
            cMessage.setRead(1);
            cMessage.setTask(0);
            // notify_type 1 maps to content_type 0, 2 to 1, and anything else to 8, including a
            // missing key, which fastjson's getIntValue reads as 0.
            int type = jsonObject.getIntValue("notify_type");
            if (type == 1) {
                cMessage.setContent_type(0);
            } else if (type == 2) {
                cMessage.setContent_type(1);
            } else {
                cMessage.setContent_type(8);
            }


            // Types 2 and 3 get a height-to-width scale, defaulting to 1.7. The measure string
            // loses its last character, is split on "_", and field 2 is divided by field 1; e.g.
            // "a_400_600;" becomes "a_400_600" and gives 600/400 = 1.5. Any parse failure, such as
            // fewer than three fields, keeps 1.7.
            if (type == 2 || type == 3) {
                float s = 1.7f;
                try {
                    if (jsonObject.getString("imgs_measure") != null) {
                        String sd = jsonObject.getString("imgs_measure");
                        if (!sd.equals("")) {
                            sd = sd.substring(0, sd.length() - 1);
                            String[] array = sd.split("_");
                            s = Float.parseFloat(array[2]) / Float.parseFloat(array[1]);
                        }
                    }
                } catch (Exception e) {
                }
                cMessage.setScale(s + "");
            }

            cMessage.setContent(jsonObject.getString("notify_summary"));
            cMessage.setTitle(jsonObject.getString("notify_title"));
            // The single notify_imgs value is used for the middle, origin and thumb URL alike.
            cMessage.setMiddle_url(jsonObject.getString("notify_imgs"));
            cMessage.setOrigin_url(jsonObject.getString("notify_imgs"));
            cMessage.setThumb_url(jsonObject.getString("notify_imgs"));
            // Unlike the chat handlers, this branch stores the Message itself, then updates the
            // conversation and shows the dev-team notification.
            MessageDaoHelper.getInstance().addData(cMessage);
            updateConversation(conversation, cMessage);
            NotificationManager.getInstance().showGroupTeamNotification(conversation);

        } else if (message.getType().equals("TASKGROUP_NOTIFY_PUSH")) {
            // The body is XML whose first "text" element carries JSON; parserPullINfo returns null
            // on empty or unparseable input, and the push is then dropped.
            jsonObject = parserPullINfo(message.getContent());

            if (jsonObject != null) {
                // Routes on "module": task and task_status go to TaskMgr, im_jimao and task_jimao
                // to JiMaoManager, and the remaining modules are handled below; an unknown module
                // is ignored.
                if ("task".equals(jsonObject.getString("module")) || "task_status".equals(jsonObject.getString("module"))) {
                    TaskMgr.getInstance().receivePullInfo(jsonObject);
                } else if ("im_jimao".equals(jsonObject.getString("module")) || "task_jimao".equals(jsonObject.getString("module"))) {
                    JiMaoManager.getInstance().receivePullInfo(jsonObject);
                } else if ("contact".equals(jsonObject.getString("module"))) {
                    if ("update".equals(jsonObject.getString("action"))) {
                        MyLogger.getLogger().d("Receiving contact update message : " + message.getContent());
                        // reload "1" requests a full contact reload.
                        if ("1".equals(jsonObject.getString("reload"))) {
                            RCSApp.getInstance().getPreferences().edit().putLong(
                                    AccountManager.getInstance().getAccount().getUserId() + "_" + AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id()
                                            + "_lastUpdateTime", 0).commit();// 重新拉取全量通讯录时，把上次更新时间置0
                            // Runs only while no close or delete push has been seen and dbReady is
                            // not 1; otherwise the reload request is dropped.
                            if (!RCSApp.deleteOrCloseAccountMessageReceived.get() && RCSApp.dbReady.get() != 1) {// 此处判断是否收到了解绑消息，若收到，则不再处理
                                Log.e("zll", "Receiving fullload message when flag 'dbReady' is " + RCSApp.dbReady.get());
                                MyLogger.getLogger().d("Receiving fullload message when flag 'dbReady' is " + RCSApp.dbReady.get());
                                String corpId = jsonObject.getString("res_id");
                                String guid = String.valueOf(System.currentTimeMillis());
                                // contact_update_timestamp throttles full reloads: with no stamp
                                // (0) the reload is posted at once, otherwise only if more than
                                // 10000 ms have passed. E.g. with a stamp at t, a push at t+4000
                                // is dropped, and one at t+12000 is posted and moves the stamp
                                // there. The stamp lives in preferences, so it persists across
                                // restarts.
                                long last_contact_update_timestamp = RCSApp.getInstance().getPreferences().getLong("contact_update_timestamp", 0);
                                if (last_contact_update_timestamp == 0) {
                                    AccountManager.getInstance().getAccount().setFullLoadCode(corpId, true);
                                    SharedPreferences.Editor editor = RCSApp.getInstance().getPreferences().edit();
                                    editor.putLong("contact_update_timestamp", System.currentTimeMillis());
                                    editor.commit();
                                    EventBus.getDefault().post(new ContactPushEvent("update", corpId, guid, true));
                                } else {
                                    long current_time = System.currentTimeMillis();
                                    if (current_time - last_contact_update_timestamp > 10000l) {
                                        AccountManager.getInstance().getAccount().setFullLoadCode(corpId, true);
                                        SharedPreferences.Editor editor = RCSApp.getInstance().getPreferences().edit();
                                        editor.putLong("contact_update_timestamp", current_time);
                                        editor.commit();
                                        EventBus.getDefault().post(new ContactPushEvent("update", corpId, guid, true));
                                    }
                                }
                            }
                        } else if ("0".equals(jsonObject.getString("reload"))) {
                            if (!RCSApp.deleteOrCloseAccountMessageReceived.get() && RCSApp.dbReady.get() != 1) {// 此处判断是否收到了解绑消息，若收到，则不再处理
                                Log.e("zll", "Receiving increment message when flag 'dbReady' is " + RCSApp.dbReady.get());
                                MyLogger.getLogger().d("Receiving increment message when flag 'dbReady' is " + RCSApp.dbReady.get());
                                String corpId = jsonObject.getString("res_id");
                                String guid = String.valueOf(System.currentTimeMillis());
                                AccountManager.getInstance().getAccount().setFullLoadCode(corpId, true);
                                EventBus.getDefault().post(new ContactPushEvent("update", corpId, guid, false));
                            }
                        }
                    } else if ("offline".equals(jsonObject.getString("action"))) {
                        Log.e("zll", "post CLOSE_ACCOUNT event when receiving contact offline message:" + RCSApp.deleteOrCloseAccountMessageReceived.get());
                        MyLogger.getLogger().d("Receiving contact offline message: " + message.getContent());

                        if (RCSApp.deleteOrCloseAccountMessageReceived.compareAndSet(false, true)) {
                            EventBus.getDefault().post(new ContactUserInfoEvent(ContactUserInfoEvent.CLOSE_ACCOUNT));
                        }
                    } else if ("delete".equals(jsonObject.getString("action"))) {
                        Log.e("zll", "post DELETE_ACCOUNT event when receiving contact delete message" + RCSApp.deleteOrCloseAccountMessageReceived.get());
                        MyLogger.getLogger().d("Receiving contact delete message: " + message.getContent());

                        if (RCSApp.deleteOrCloseAccountMessageReceived.compareAndSet(false, true)) {
                            EventBus.getDefault().post(new ContactUserInfoEvent(ContactUserInfoEvent.DELETE_ACCOUNT));
                        }
                    }
                } else if ("contact_user".equals(jsonObject.getString("module"))) {
                    // For a deleted user that is the own account, a KICKED_OUT event is posted.
                    // Otherwise, when the contact is known, every stored group's member list is
                    // rebuilt from the server with that uid passed to getGroupMembersUid, and the
                    // single chat addressed "uid_corpId" is deleted.
                    if ("DELETE".equals(jsonObject.getString("action"))) {
                        MyLogger.getLogger().e("HttpEqClient module contact_user action delete");
                        String uid = jsonObject.getString("res_id");
                        if (uid.equals(AccountManager.getInstance().getAccount().getUserId())) {
                            EventBus.getDefault().post(new KickedOutEvent(KickedOutEvent.KICKED_OUT));
                        } else {
                            Contact contact = ContactDaoHelper.getInstance().getContactByUid(uid);
                            if (contact != null) {
                                List<GroupEQ> groups = GroupDaoHelper.getInstance().getAllData();
                                for (GroupEQ g : groups) {
                                    // Each group is handled in its own try, so one failing server
                                    // fetch does not stop the others.
                                    try {
                                        g.setMembers(MsgUtils.getGroupMembersUid(CMUtils.getMembersFromGroup(g.getGroup_id()), contact.getUid()));
                                        GroupDaoHelper.getInstance().updateData(g);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                Conversation conversation2 = ConversationDaoHelper.getInstance().getConversationByAddress(contact.getUid() + "_" + AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id());
                                if (conversation2 != null) {
                                    ConversationDaoHelper.getInstance().deleteData("" + conversation2.getId());
                                }
                            }

                            // The corporation info refresh is posted to the main thread, and
                            // ContactMgr.update runs, for any deleted user other than the own
                            // account, even when no local contact matched.
                            RCSApp.getInstance().getMainThreadHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    LoginManager.getInstance().getCorporationInfo(AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id());
                                }
                            });
                            ContactMgr.getInstance().update();
                        }
                    }
                } else if ("corporation".equals(jsonObject.getString("module"))) {
                    // Deletion of the corporation by someone other than the own account posts
                    // TEAM_DISSOLVE; when "from" equals the own uid, nothing happens. An UPDATE
                    // reloads the corporation named by res_id on the main thread, where it is
                    // parsed as a long.
                    if ("DELETE".equals(jsonObject.getString("action"))) {
                        if (!jsonObject.getString("from").equals(AccountManager.getInstance().getAccount().getUserId())) {
                            EventBus.getDefault().post(new KickedOutEvent(KickedOutEvent.TEAM_DISSOLVE));
                        }
                    } else if ("UPDATE".equals(jsonObject.getString("action"))) {
                        final String res_id = jsonObject.getString("res_id");
                        MyLogger.getLogger().d("current corporation is " + AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id()
                                + ", and update id is " + res_id);
                        RCSApp.getInstance().getMainThreadHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                LoginManager.getInstance().getCorporationInfo(Long.parseLong(res_id));
                            }
                        });
                    }
                } else if ("admin".equals(jsonObject.getString("module"))) {
                    // A join request: the single type-4 conversation addressed "admin" is created
                    // on first use with 0 unread, then its unread count rises by one per request,
                    // so the first request leaves it at 1.
                    if (jsonObject.containsKey("name")) {
                        String name = jsonObject.getString("name");
                        Conversation conversation2 = ConversationDaoHelper.getInstance().getConversationByType(4);
                        if (conversation2 == null) {
                            conversation2 = new Conversation();
                            conversation2.setDate(new Date());
                            conversation2.setEdit_date(new Date());
                            conversation2.setRecipient_address("admin");
                            conversation2.setTop(0);
                            conversation2.setTotal_count(0);
                            conversation2.setType(4);
                            conversation2.setUnread_count(0);
                            ConversationDaoHelper.getInstance().addData(conversation2);
                        }
                        conversation2.setUnread_count(conversation2.getUnread_count().intValue() + 1);
                        conversation2.setDate(new Date());
                        conversation2.setEdit_date(new Date());
                        conversation2.setMsg_content(name + "申请加入" + AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_name());
                        ConversationDaoHelper.getInstance().updateData(conversation2);
                        NotificationManager.getInstance().showAdminApproveNotification(conversation2);
                    }
                } else if ("admin_teleconf".equals(jsonObject.getString("module"))) {
                    EventBus.getDefault().post(new TeleconfTimeInsufficientEvent());
                } else if ("license_teleconf".equals(jsonObject.getString("module"))) {

                }
            }
        } else if (message.getType().equals("ECIRCLE_SC_NOTIFY_PUSH")) {
            // Circle pushes become one broadcast and one MomentNotifyEvent through doCircleMsg.
            doCircleMsg(message.getContent());
        } else if (message.getType().equals("NOTICE_YQX_SC_NOTIFY_PUSH")) {
            // A notice push sets the "notice" flag in the "new_message" preferences and posts
            // SystemMesssageEvent; a system notification titled from the JSON "title" is shown
            // only while the app is in the background, and parse failures there are logged.
            SharedPreferences sp = RCSApp.getInstance().getSharedPreferences("new_message", 0);
            sp.edit().putBoolean("notice", true).apply();
            EventBus.getDefault().post(new SystemMesssageEvent());
            if (!RCSApp.getInstance().isAppOnForeground())
                try {
                    JSONObject jo = JSONObject.parseObject(message.getContent());
                    NotificationManager.getInstance().showSystemNotification(
                            "公告：" + jo.getString("title"), "");
                } catch (Exception e) {
                    MyLogger.getLogger(getClass().getName()).e(e.getMessage());
                }
        } else if (message.getType().equals("APPROVE_YQX_SC_NOTIFY_PUSH")) {
            // An approval push sets the "approve" flag the same way; in the background the
            // notification uses the push's own title and passes service_id from the JSON body, and
            // here a parse failure is not caught.
            SharedPreferences sp = RCSApp.getInstance().getSharedPreferences("new_message", 0);
            sp.edit().putBoolean("approve", true).apply();
            EventBus.getDefault().post(new SystemMesssageEvent());
            if (!RCSApp.getInstance().isAppOnForeground()) {
                JSONObject jo = JSONObject.parseObject(message.getContent());
                String id = jo.getString("service_id");
                NotificationManager.getInstance().showSystemNotification(
                        "审批：" + message.getTitle(), id);
            }
        }
    }

    /**
     * Keeps only the last path segment, e.g. "a/b/c.jpg" becomes "c.jpg"; null passes through as
     * null.
     */
    private static String baseFileName(String name) {
        if (name == null) {
            return null;
        }
        return new File(name).getName();
    }

    /**
     * Every call adds one unread, whether or not the conversation is open, and makes this message
     * the preview with status "5"; e.g. an unread count of 3 becomes 4. Date and edit_date are set
     * to now before the row is updated.
     */
    private void updateConversation(Conversation conversation, Message message) {
        conversation.setUnread_count(conversation.getUnread_count() + 1);
        conversation.setMsg_content(message.getContent());
        conversation.setMsg_content_type(message.getContent_type() + "");
        conversation.setMsg_status("5");
        conversation.setDate(new Date());
        conversation.setEdit_date(new Date());
        ConversationDaoHelper.getInstance().updateData(conversation);
    }

    /**
     * Announces a new circle item with a broadcast whose extras are fixed (type 2, count 1,
     * CIRCLE_NOTIFY 1) and a MomentNotifyEvent with -1.
     */
    public void doCircleMsg(String msg) {
        Intent msgIntent = new Intent(
                "com.evrerel.chinamobile.notify.action_chinamobile");
        msgIntent.putExtra("type", 2);
        msgIntent.putExtra("count", 1);
        msgIntent.putExtra("CIRCLE_NOTIFY", 1);
        RCSApp.getInstance().sendBroadcast(msgIntent);
        EventBus.getDefault().post(new MomentNotifyEvent(-1));
    }

    /**
     * 解析收到的推送内容
     *
     * @param text 收到的信息
     */
    private JSONObject parserPullINfo(String text) {
        // Returns the JSON in the first "text" element, e.g.
        // "<m><text>{"module":"task"}</text></m>" yields {"module":"task"}. Empty input, no text
        // element or any parse error (logged) gives null.
        JSONObject content = null;
        if (!TextUtils.isEmpty(text)) {
            try {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                XmlPullParser xpp = factory.newPullParser();
                // Trimming lets input with leading whitespace before an XML declaration parse,
                // since a declaration must come first.
                text = text.trim();
                xpp.setInput(new StringReader(text));
                int eventType = xpp.getEventType();
                // Walks parser events until END_DOCUMENT and returns at the first start tag named
                // text, whose content nextText reads.
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    // 找到text标签，解析其中的JSON内容
                    if (eventType == XmlPullParser.START_TAG && "text".equals(xpp.getName())) {
                        content = JSONObject.parseObject(xpp.nextText());
                        return content;
                    }
                    eventType = xpp.next(); // 进入下一个元素并触发相应事件
                }
            } catch (Exception e) {
                MyLogger.getLogger().e("MessageReceiver::parserPullINfo", e);
            }
        }
        return content;
    }

    public void onReceivedAckMessage(AckMessage ackMessage) {

    }


    /**
     * 接收到需要拉取的信息
     *
     * @param message
     * @param count
     */
    public synchronized void onReceivedToPullMessages(final CMMessage message, final int count) {
        // Chat type 0 fetches single-chat history and 1 group history; any other type does
        // nothing.
        switch (message.getChatType()) {
            case 0:
                // The pushed message counts as one of count, so count - 1 more messages are
                // requested relative to its guid, with setInverse(true) on the request.
                MessageHistory singlehistory = new MessageHistory(message.getFrom(), message.getGuid(), (count - 1));
                singlehistory.setInverse(true);

                CMIMHelper.getHistoryMessageManager().getChatMessages(singlehistory, new HistoryMessageManager.HistoryMessageCallback() {
                    @Override
                    public void Success(List<CMMessage> list) {
                        List<Message> messageList = new ArrayList<>();
                        // The pushed message is put at index 0 and the list is replayed from the
                        // last index down, so it is handled last. Each replay runs
                        // onReceivedChatMessage fully, so every message adds an unread and
                        // reschedules the sender's notification; a replay within 2000 ms leaves
                        // only the last scheduled one.
                        list.add(0, message);
                        final int size = list.size();
                        for (int i = size - 1; i >= 0; i--) {
                            final Message m = MessageReceiver.getInstance().onReceivedChatMessage(list.get(i));
                            if (m != null) {
                                messageList.add(m);
                            }
                        }
                        // One batch insert after the loop; until then, download callbacks see a
                        // null id and leave the row to this insert.
                        MessageDaoHelper.getInstance().addList(messageList);
                    }

                    @Override
                    public void RequestedAll() {

                    }

                    @Override
                    public void Error(int errorCode, int szSequenceId) {

                    }
                });

                break;
            case 1:
                MessageHistory history = new MessageHistory(message.getGroupInfo().getGroupId(), message.getGuid(), (count - 1));
                history.setInverse(true);

                CMIMHelper.getHistoryMessageManager().getGroupChatMessages(history, new HistoryMessageManager.HistoryMessageCallback() {
                    @Override
                    public void Success(List<CMMessage> list) {
                        // m holds the Message built for the current element; the runtime subtype
                        // of groupInfo picks the handler, and a plain message falls to
                        // onReceivedGroupMessage.
                        Message m = null;
                        List<Message> messageList = new ArrayList<>();
                        list.add(0, message);
                        final int size = list.size();
                        for (int i = size - 1; i >= 0; i--) {
                            CMMessage cmMessage = list.get(i);
                            GroupInfo groupInfo = cmMessage.getGroupInfo();
                            if (groupInfo instanceof CreateGroupMessage) {
                                CreateGroupMessage createGroupMessage = (CreateGroupMessage) groupInfo;
                                // 创建群
                                m = MessageReceiver.getInstance().onReceivedCreateGroupMessage(cmMessage, createGroupMessage.getGroup());
                            } else if (groupInfo instanceof AddMembersMessage) {
                                AddMembersMessage addMembersMessage = (AddMembersMessage) groupInfo;
                                // 添加成员群
                                m = MessageReceiver.getInstance().onReceivedAddMembersMessage(cmMessage, groupInfo.getGroupId(), addMembersMessage.getAddedCMMembers());
                            } else if (groupInfo instanceof SetNameMessage) {
                                SetNameMessage setNameMessage = (SetNameMessage) groupInfo;
                                // 修改群名称
                                m = MessageReceiver.getInstance().onReceivedSetGroupNameMessage(cmMessage, groupInfo.getGroupId(), setNameMessage.getGroupName());
                            } else if (groupInfo instanceof KickMemberMessage) {
                                KickMemberMessage kickMemberMessage = (KickMemberMessage) groupInfo;
                                // 踢人群
                                m = MessageReceiver.getInstance().onReceivedKickMemberMessage(cmMessage, groupInfo.getGroupId(), kickMemberMessage.getKickedMember());
                            } else if (groupInfo instanceof ExitGroupMessage) {
                                // m is cleared so the previous iteration's Message is not added
                                // again; the exit handler's list is added directly instead.
                                m = null;
                                // 退群
                                List<Message> messages = MessageReceiver.getInstance().onReceivedExitGroupMessage(cmMessage, groupInfo.getGroupId());
                                if (messages != null && messages.size() > 0) {
                                    messageList.addAll(messages);
                                }
                            } else if (groupInfo instanceof OwnerChangedMessage) {
                                OwnerChangedMessage ownerChangedMessage = (OwnerChangedMessage) groupInfo;
                                // 群主改变
                                m = MessageReceiver.getInstance().onReceivedOwnerChangedMessage(cmMessage, groupInfo.getGroupId(), ownerChangedMessage.getOwner());
                            } else if (groupInfo instanceof NickChangedMessage) {
                                NickChangedMessage nickChangedMessage = (NickChangedMessage) groupInfo;
                                // 更改群成员昵称
                                m = MessageReceiver.getInstance().onReceivedMemberNickChangedMessage(cmMessage, groupInfo.getGroupId(), nickChangedMessage.getNickName());
                            } else if (groupInfo instanceof GroupDestroyedMessage) {
                                // 群解散
                                m = MessageReceiver.getInstance().onReceivedGroupDestoryedMessage(cmMessage);
                            } else {
                                m = MessageReceiver.getInstance().onReceivedGroupMessage(cmMessage);
                            }
                            // Null results from failing handlers, and from handlers that build no
                            // Message, are skipped.
                            if (m != null) {
                                messageList.add(m);
                            }
                        }
                        MessageDaoHelper.getInstance().addList(messageList);

                    }

                    @Override
                    public void RequestedAll() {

                    }

                    @Override
                    public void Error(int errorCode, int szSequenceId) {

                    }
                });
                break;
        }
    }

    /***
     * 消息下载完成回调
     */
    private class MyFileDownloadCallback extends RequestCallBack<File> {

        /**
         * The same Message instance the handler returned, so a path written here reaches the
         * caller's later insert.
         */
        private Message message;
        private MessageBody messageBody;

        /**
         * Built once per download task, paired with the SDK body of that message.
         */
        public MyFileDownloadCallback(Message message, MessageBody messageBody) {
            this.message = message;
            this.messageBody = messageBody;
        }

        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {
            MyLogger.getLogger().d("MessageReceiver:download file success:" + responseInfo.result.getAbsolutePath());
            // After download, the message content holds the local file's absolute path and the row
            // is updated. A message that its batch has not stored yet takes the path in with that
            // insert. A failure is only logged, and the content stays "".
            message.setContent(responseInfo.result.getAbsolutePath());
            if (message.getId() != null) {
                MessageDaoHelper.getInstance().updateData(message);
            }
        }

        @Override
        public void onFailure(HttpException e, String s) {
            MyLogger.getLogger().d("MessageReceiver:download file onFailure:" + s);
        }

    }

    /**
     * Schedules a notification only when the message is not from the open conversation. The what
     * value is the conversation id, and removeMessages first cancels any pending one for that
     * conversation, so three messages from one sender within 2000 ms give a single notification
     * with the last content.
     */
    private void initChatNotify(CMMessage cmMessage, int type, int contentType) {
        if (mCurrentRecipient != null) {
            if (type == NOTIFY_SINGLE) {
                if (!mCurrentRecipient.equals(cmMessage.getFrom())) {
                    // The conversation found here is the one the handler just created or updated,
                    // so its id keys the pending notification.
                    int handle = MsgUtils.createConvertionIfNoExits(cmMessage.getFrom(), 0).getId().intValue();
                    singleHandler.removeMessages(handle);
                    android.os.Message msg = singleHandler.obtainMessage();
                    msg.what = handle;
                    Bundle bundle = new Bundle();
                    bundle.putString("address", cmMessage.getFrom());
                    bundle.putString("content", cmMessage.getMessageBody().getContent());
                    bundle.putInt("type", contentType);
                    msg.setData(bundle);
                    singleHandler.sendMessageDelayed(msg, NOTIFY_TIME_DELAY * 4);
                }
            } else {
                // Group notifications compare the open conversation with the group id, not with
                // the sender.
                if (!mCurrentRecipient.equals(cmMessage.getGroupInfo().getGroupId())) {
                    if (cmMessage.getGroupInfo() != null) {
                        // Group notifications are keyed the same way, by the group conversation's
                        // id.
                        int handle = MsgUtils.createConvertionIfNoExits(cmMessage.getGroupInfo().getGroupId(), 1).getId().intValue();
                        groupHandler.removeMessages(handle);
                        android.os.Message msg = groupHandler.obtainMessage();
                        msg.what = handle;
                        Bundle bundle = new Bundle();
                        bundle.putString("group_id", cmMessage.getGroupInfo().getGroupId());
                        bundle.putString("address", cmMessage.getFrom());
                        bundle.putString("content", cmMessage.getMessageBody().getContent());
                        bundle.putInt("type", contentType);
                        msg.setData(bundle);
                        groupHandler.sendMessageDelayed(msg, NOTIFY_TIME_DELAY * 4);
                    }
                }
            }
        }
    }
}
