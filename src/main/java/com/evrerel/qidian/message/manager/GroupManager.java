/*
 * Runs group-chat operations in the background and keeps the local copy in step with the chat
 * server. Each change method (create, invite, quit, kick, rename) submits a task to the app's
 * executor, so it returns at once. The task calls the chat SDK's group manager first and only then
 * updates the local group table. Invite, kick and rename also add a local notice message to the
 * group's conversation. Each task ends by posting a GroupEditEvent whose third argument names the
 * operation and whose fourth is 0 on success and 1 on failure. The last three methods mark, unmark
 * and pull back saved groups over HTTP.
 */
package com.evrerel.qidian.message.manager;

import com.evrerel.qidian.app.RCSApp;
import com.evrerel.qidian.app.db.bean.Contact;
import com.evrerel.qidian.app.db.bean.Conversation;
import com.evrerel.qidian.app.db.bean.GroupEQ;
import com.evrerel.qidian.app.db.bean.Message;
import com.evrerel.qidian.app.db.daohelper.ConversationDaoHelper;
import com.evrerel.qidian.app.db.daohelper.GroupDaoHelper;
import com.evrerel.qidian.app.db.daohelper.MessageDaoHelper;
import com.evrerel.qidian.app.event.message.GroupEditEvent;
import com.evrerel.qidian.common.utils.MyLogger;
import com.evrerel.qidian.common.utils.app.HeadImgCreate;
import com.evrerel.qidian.common.utils.app.HttpEqClient;
import com.evrerel.qidian.main.manager.AccountManager;
import com.evrerel.qidian.message.utils.MsgUtils;
import com.littlec.sdk.entity.CMGroup;
import com.littlec.sdk.entity.CMMember;
import com.littlec.sdk.manager.CMIMHelper;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;

public class GroupManager {

    /**
     * Lazily created single instance; getInstance is the only place that assigns it.
     */
    private static GroupManager mGroupManager;

    private static final String TAG = "GroupManager";

    private GroupManager() {

    }

    /**
     * The field is checked twice, before and inside the class lock, so two threads that race here
     * still end up with one instance.
     */
    public static GroupManager getInstance() {
        if (mGroupManager == null) {
            synchronized (GroupManager.class) {
                if (mGroupManager == null) {
                    mGroupManager = new GroupManager();
                }
            }
        }
        return mGroupManager;
    }

    /**
     * Fire-and-forget: callers learn the outcome only from the GroupEditEvent with operation code
     * 4. On success it carries the new group id; on failure it carries an empty id.
     */
    public void creatGroupChat(final String groupName, final String describe,
                               final String owner, final List<CMMember> members) {

        // If createGroup throws, nothing is written locally. If a later database step throws, the
        // server-side group already exists but the failure event is still posted.
        RCSApp.getInstance().getExecutorServices().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // 第一步获取群组对象
                    CMGroup cmGroup = CMIMHelper.getCmGroupManager().createGroup(
                            groupName, describe, owner, members);

                    // 第二步存储数据库

                    GroupEQ group = new GroupEQ();
                    // The chairman is the logged-in account in "userId_corpId" form. The notice
                    // address below uses the same form, e.g. user 42 in corp 7 gives "42_7".
                    group.setChairman(AccountManager.getInstance().getAccount().getUserId() + "_" +
                            AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id());
                    group.setGroup_id(cmGroup.getGroupId());
                    // Members are taken from the group the server returned, not from the members
                    // argument. The stored list is therefore what the server accepted.
                    group.setMembers(MsgUtils.getGroupMembersUid(cmGroup.getMembers(), null));
                    group.setSubject(groupName);
                    group.setPortrait("");
                    // Groups made here are stored with save 0. Groups pulled in by
                    // getSaveGroupFromServer are stored with save 1.
                    group.setSave(0);

                    GroupDaoHelper.getInstance().addData(group);

                    Message message = new Message();
                    // The notice reuses the group id as its packet id. The same holds for every
                    // notice in this class.
                    message.setPacket_id(cmGroup.getGroupId());
                    // Finds or creates the group's conversation and stores its numeric id as a
                    // string. This must run after addData above so the group row already exists.
                    message.setConversation_id(MsgUtils.createConvertionIfNoExits(group.getGroup_id(),
                            1).getId() + "");
                    message.setAddress(AccountManager.getInstance().getAccount().getUserId() + "_" +
                            AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id());
                    // The send_recv, status, content_type, read and task values set here are the
                    // same ones every local notice in this class uses.
                    message.setSend_recv(0);
                    message.setTime(new Date());
                    message.setStatus(2);
                    message.setContent_type(4);
                    // The member names come from the members string just stored, so they match the
                    // local record.
                    message.setContent("你创建了群聊「" + groupName + "」，群成员包括：" + MsgUtils.getGroupMembersName(group.getMembers()));
                    message.setRead(0);
                    message.setTask(0);
                    MessageDaoHelper.getInstance().addData(message);

                    // The payload is null; listeners get the new group id through the first
                    // argument.
                    EventBus.getDefault().post(new GroupEditEvent(group.getGroup_id(),
                            null, 4, 0));
                } catch (Exception e) {
                    EventBus.getDefault().post(new GroupEditEvent("",
                            null, 4, 1));
                }

            }
        });


    }

    /**
     * Operation code 1. The invite goes to the server first. Local bookkeeping is skipped when the
     * group is not in the local table, but the avatar is still cleared and success is still
     * posted.
     */
    public void inviteMembersToGroup(final String group_id, final List<CMMember> members) {
        RCSApp.getInstance().getExecutorServices().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // 第一步邀请成员加入群组
                    CMIMHelper.getCmGroupManager().inviteMembersToGroup(group_id, members);

                    // 第二步更新数据库中群组成员信息
                    GroupEQ group = GroupDaoHelper.getInstance().getGroupByGroupId(group_id);
                    if (group != null) {
                        // The new members are appended by plain string concatenation onto the
                        // stored members string. Kick instead reloads the full list from the
                        // server.
                        group.setMembers(group.getMembers() + MsgUtils.getMembersFromList(members));
                        GroupDaoHelper.getInstance().updateData(group);
                        Message message = new Message();
                        message.setPacket_id(group.getGroup_id());
                        message.setConversation_id(MsgUtils.createConvertionIfNoExits(group.getGroup_id(),
                                1).getId() + "");
                        message.setAddress(AccountManager.getInstance().getAccount().getUserId() + "_" +
                                AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id());
                        message.setSend_recv(0);
                        message.setTime(new Date());
                        message.setStatus(2);
                        message.setContent_type(4);
                        // The same member list is converted and then turned into names, so the
                        // notice lists only the invited people.
                        message.setContent("你邀请" + MsgUtils.getGroupMembersName(MsgUtils.getMembersFromList(members)) + "加入群聊");
                        message.setRead(0);
                        message.setTask(0);
                        MessageDaoHelper.getInstance().addData(message);
                    }
                    // Membership changed, so the cached avatar bitmap for this group id is
                    // dropped. Rename does not do this.
                    HeadImgCreate.clearAvatarMultiBitmap(group_id);

                    // 第三步通知UI
                    EventBus.getDefault().post(new GroupEditEvent(group_id,
                            group != null ? group.getMembers() : null, 1, 0));
                } catch (Exception e) {
                    MyLogger.getLogger().e("TAG:" + e.toString());
                    EventBus.getDefault().post(new GroupEditEvent(group_id,
                            null, 1, 1));
                }

            }
        });
    }

    /**
     * Operation code 0. The server exit runs first; if it throws, the local group and conversation
     * are kept.
     */
    public void quitGroup(final String group_id) {
        RCSApp.getInstance().getExecutorServices().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // 第一步退出群组
                    CMIMHelper.getCmGroupManager().exitGroup(group_id);

                    // 第二步删除数据库中群组和对应会话
                    GroupEQ group = GroupDaoHelper.getInstance().getGroupByGroupId(group_id);
                    if (group != null) {
                        // Rows are deleted by their local primary key passed as a string, not by
                        // the group id.
                        GroupDaoHelper.getInstance().deleteData(group.getId() + "");
                    }
                    // The group's conversation is found by using the group id as its address. It
                    // is deleted even when no group row existed.
                    Conversation conversation = ConversationDaoHelper.getInstance().getConversationByAddress(group_id);
                    if (conversation != null) {
                        ConversationDaoHelper.getInstance().deleteData(conversation.getId() + "");
                    }
                    HeadImgCreate.clearAvatarMultiBitmap(group_id);

                    // 第三步通知UI
                    EventBus.getDefault().post(new GroupEditEvent(group_id,
                            null, 0, 0));
                } catch (Exception e) {
                    MyLogger.getLogger().e("TAG:" + e.toString());
                    EventBus.getDefault().post(new GroupEditEvent(group_id,
                            null, 0, 1));
                }

            }
        });
    }

    /**
     * Operation code 2. Both the success and the failure event carry the kicked Contact, so
     * listeners know who was involved either way.
     */
    public void kickGroupMember(final String group_id, final Contact kickContact) {
        RCSApp.getInstance().getExecutorServices().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // 第一步踢出群组成员
                    CMIMHelper.getCmGroupManager().kickMemberFromGroup(group_id, kickContact.getUid() + "_" +
                            AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id());

                    // 第二步更新数据库中群组信息并添加一条系统通知
                    GroupEQ group = GroupDaoHelper.getInstance().getGroupByGroupId(group_id);
                    if (group != null) {
                        // 从服务器获取群组对象
                        CMGroup cmGroup = CMIMHelper.getCmGroupManager().getGroupInfoFromServer(group_id);

                        // The stored members are replaced wholesale by the server's list rather
                        // than having one uid cut out of the string.
                        group.setMembers(MsgUtils.getGroupMembersUid(cmGroup.getMembers(), null));
                        GroupDaoHelper.getInstance().updateData(group);
                        Message message = new Message();
                        message.setPacket_id(group.getGroup_id());
                        message.setConversation_id(MsgUtils.createConvertionIfNoExits(group.getGroup_id(),
                                1).getId() + "");
                        message.setAddress(AccountManager.getInstance().getAccount().getUserId() + "_" +
                                AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id());
                        message.setSend_recv(0);
                        message.setTime(new Date());
                        message.setStatus(2);
                        message.setContent_type(4);
                        message.setContent("你将" + kickContact.getName() + "从群聊中移除");
                        message.setRead(0);
                        message.setTask(0);
                        MessageDaoHelper.getInstance().addData(message);
                    }
                    HeadImgCreate.clearAvatarMultiBitmap(group_id);

                    // 第三步通知UI
                    EventBus.getDefault().post(new GroupEditEvent(group_id,
                            kickContact, 2, 0));
                } catch (Exception e) {
                    MyLogger.getLogger().e("TAG:" + e.toString());
                    EventBus.getDefault().post(new GroupEditEvent(group_id,
                            kickContact, 2, 1));
                }
            }
        });
    }

    /**
     * Operation code 3. The avatar cache is left alone because membership does not change.
     */
    public void setGroupSubject(final String group_id, final String newGroupName) {

        RCSApp.getInstance().getExecutorServices().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // 第一步更改群组名字
                    CMIMHelper.getCmGroupManager().changeGroupName(group_id, newGroupName);

                    // 第二步更新数据库中群信息
                    GroupEQ group = GroupDaoHelper.getInstance().getGroupByGroupId(group_id);
                    if (group != null) {
                        group.setSubject(newGroupName);
                        GroupDaoHelper.getInstance().updateData(group);

                        Message message = new Message();
                        message.setPacket_id(group.getGroup_id());
                        message.setConversation_id(MsgUtils.createConvertionIfNoExits(group.getGroup_id(),
                                1).getId() + "");
                        message.setAddress(AccountManager.getInstance().getAccount().getUserId() + "_" +
                                AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id());
                        message.setSend_recv(0);
                        message.setTime(new Date());
                        message.setStatus(2);
                        message.setContent_type(4);
                        message.setContent("你将群名称修改为：" + newGroupName);
                        message.setRead(0);
                        message.setTask(0);
                        MessageDaoHelper.getInstance().addData(message);
                    }

                    // 第三步通知UI
                    EventBus.getDefault().post(new GroupEditEvent(group_id,
                            newGroupName, 3, 0));
                } catch (Exception e) {
                    MyLogger.getLogger().e("TAG:" + e.toString());
                    EventBus.getDefault().post(new GroupEditEvent(group_id,
                            "", 3, 1));
                }
            }
        });
    }

    /**
     * Marks a group as saved by sending a POST to a path built from the group id. Both outcomes
     * are only logged and no local row changes, including its save flag.
     */
    public void saveGroupOnServer(String group_id) {

        String url = "/neas_sc/v1/groups/" + group_id;
        HttpEqClient.post(url, null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                MyLogger.getLogger().d("GroupManager:saveGroupOnServer:failure [" + statusCode + "]" + responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                MyLogger.getLogger().d("GroupManager:saveGroupOnServer:success [" + statusCode + "]" + responseString);
            }
        });
    }

    /**
     * The reverse of saveGroupOnServer: a DELETE to the same per-group path, with the results
     * likewise only logged.
     */
    public void unSaveGroupOnServer(String group_id) {

        String url = "/neas_sc/v1/groups/" + group_id;

        HttpEqClient.delete(url, null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                MyLogger.getLogger().d("GroupManager:unSaveGroupOnServer:failure [" + statusCode + "]" + responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                MyLogger.getLogger().d("GroupManager:unSaveGroupOnServer:success [" + statusCode + "]" + responseString);
            }
        });
    }

    /**
     * Fetches the user's saved group ids and adds any that are missing locally. Groups already
     * stored are left exactly as they are, including their save flag.
     */
    public void getSaveGroupFromServer() {

        String url = "/neas_sc/v1/user/groups";
        HttpEqClient.get(url, null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                MyLogger.getLogger().d("GroupManager:getSaveGroupFromServer:failure [" + statusCode + "]" + responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // A parse error skips every id after it; a failing server call for one id is
                // logged and the remaining ids are still processed.
                try {
                    // The body is expected to be a JSON array of group id strings, e.g.
                    // ["g1","g2"].
                    JSONArray jsonArray = new JSONArray(responseString);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String group_id = jsonArray.getString(i);
                        try {
                            GroupEQ group = GroupDaoHelper.getInstance().getGroupByGroupId(group_id);
                            // Only ids not already stored trigger the three server lookups below:
                            // owner, name, then full info for members.
                            if (group == null) {
                                group = new GroupEQ();
                                // The chairman is the owner's member id exactly as the server
                                // returns it, not rebuilt in "userId_corpId" form as in
                                // creatGroupChat.
                                group.setChairman(CMIMHelper.getCmGroupManager().getGroupOwnerfromServer(group_id).getMemberId());
                                group.setGroup_id(group_id);
                                group.setSubject(CMIMHelper.getCmGroupManager().getGroupNamefromServer(group_id));
                                group.setPortrait("");
                                CMGroup cmGroup = CMIMHelper.getCmGroupManager().getGroupInfoFromServer(group_id);
                                group.setMembers(MsgUtils.getGroupMembersUid(cmGroup.getMembers(), null));
                                // Save 1 marks groups restored from the saved list, as opposed to
                                // the 0 used for groups created locally.
                                group.setSave(1);
                                GroupDaoHelper.getInstance().addData(group);
                            }
                        } catch (Exception e) {
                            MyLogger.getLogger().e("GroupManager:getSaveGroupFromServer:group " + group_id + " failure" + e.toString());
                        }
                    }
                    MyLogger.getLogger().d("GroupManager:getSaveGroupFromServer:success [" + statusCode + "]" + responseString);
                } catch (Exception e) {
                    MyLogger.getLogger().e("GroupManager:getSaveGroupFromServer:JSON parsing failure" + e.toString());
                }
            }
        });
    }
}
