/*
 * Robolectric tests that drive the app's group chat and system-push handling against the stub
 * server inherited from ImTestBase. Each test logs in with an IM session first, then plays the
 * peer or the server through relay calls and ImApi pushes. Because the app handles IM traffic on
 * background threads, each step polls with waitFor until the local DAO helpers, the server's
 * tables or the shadowed broadcasts show the result. The group test also depends on the order of
 * screens: the chat-detail screen is reached only through the title-bar tap on the message screen.
 */
package com.evrerel.qidian.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.evrerel.qidian.R;
import com.evrerel.qidian.app.RCSApp;
import com.evrerel.qidian.app.db.bean.Conversation;
import com.evrerel.qidian.app.db.bean.GroupEQ;
import com.evrerel.qidian.app.db.bean.Message;
import com.evrerel.qidian.app.db.daohelper.ContactDaoHelper;
import com.evrerel.qidian.app.db.daohelper.ConversationDaoHelper;
import com.evrerel.qidian.app.db.daohelper.GroupDaoHelper;
import com.evrerel.qidian.app.db.daohelper.MessageDaoHelper;
import com.evrerel.qidian.message.activity.ChatDetailActivity;
import com.evrerel.qidian.message.activity.GroupListActivity;
import com.evrerel.qidian.message.activity.MessageActivity;
import com.evrerel.qidian.message.manager.GroupManager;
import com.littlec.sdk.entity.CMMember;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.ThreadPoolExecutor;

import stubserver.ImApi;

@RunWith(RobolectricTestRunner.class)
public class GroupAndPushTest extends ImTestBase {

    /**
     * Scans the stub server's im_groups table for the row with this id, locking on server as the
     * base class's lookups do. It returns null when no row matches, so a caller that dereferences
     * the result inside waitFor throws if the group is missing.
     */
    private JSONObject serverGroup(String id) {
        synchronized (server) {
            for (Object o : server.table("im_groups")) if (id.equals(((JSONObject) o).getString("id"))) return (JSONObject) o;
        }
        return null;
    }

    /** 张伟 creates a group with 李娜; her text and rename arrive; he renames it, removes her, lists it. */
    @Test
    public void createdGroupCarriesTextsRenameAndKick() throws Exception {
        loginWithIm();
        // The group is created with the peer as its only member. The id is then read from the
        // single local group row rather than from this call, so later steps key both the server
        // and the local lookups by that id.
        GroupManager.getInstance().creatGroupChat("项目组", "", "张伟", Collections.singletonList(new CMMember(PEER, "李娜")));
        assertTrue(waitFor(() -> GroupDaoHelper.getInstance().getAllData().size() == 1));
        final String gid = ((GroupEQ) GroupDaoHelper.getInstance().getAllData().get(0)).getGroup_id();
        assertTrue(serverGroup(gid).getJSONArray("members").toJSONString().contains(PEER));

        String peer = peerLogin(PEER);
        // chatType 1 addresses the group id here, whereas the one-to-one sends in ImJobsTest use
        // chatType 0 with a user address.
        relay(peer, "POST", "im/send", "{\"chatType\":1,\"to\":\"" + gid + "\",\"body\":{\"type\":\"text\",\"content\":\"收到\"}}");
        // The conversation for the group may not exist yet, hence the null guard before asking for
        // its latest message.
        assertTrue(waitFor(() -> {
            Conversation c = ConversationDaoHelper.getInstance().getConversationByAddress(gid);
            Message m = c == null ? null : MessageDaoHelper.getInstance().getLatestMessage(c);
            return m != null && "收到".equals(m.getContent());
        }));

        relay(peer, "POST", "im/groups/" + gid + "/name", "{\"name\":\"周会群\"}");
        // the receiver renames the group first and stores the notice after: wait for both
        assertTrue("rename notice", waitFor(() -> "周会群".equals(GroupDaoHelper.getInstance().getGroupByGroupId(gid).getSubject())
                && MessageDaoHelper.getInstance().getLatestMessage(ConversationDaoHelper.getInstance()
                .getConversationByAddress(gid)).getContent().startsWith("李娜")));

        tap(start(MessageActivity.class, new Intent(app, MessageActivity.class).putExtra("conv_id",
                ConversationDaoHelper.getInstance().getConversationByAddress(gid).getId())), R.id.rl_msg_list_title_bar_detail);
        // waitForStarted returns the Intent that the tap launched, and that Intent is then started
        // for real so the detail screen's views exist.
        ChatDetailActivity detail = start(ChatDetailActivity.class, waitForStarted(ChatDetailActivity.class));
        // The creator's grid is expected to hold exactly four tiles; only the count is checked,
        // not which tiles they are.
        assertTrue("creator gets the remove tile", detail.findViewById(R.id.gv_msg_detail) != null
                && ((android.widget.GridView) detail.findViewById(R.id.gv_msg_detail)).getAdapter().getCount() == 4);
        tap(detail, R.id.switch_msg_detail_save);
        // Toggling the save switch must leave exactly one saved group, and the group-list step
        // later checks that this survives the server refresh.
        assertEquals(1, GroupDaoHelper.getInstance().getGroupIsSaved().size());
        // the detail screen refreshes the group from the server on the app's executor: let that end before the rename
        final ThreadPoolExecutor executor = (ThreadPoolExecutor) RCSApp.getInstance().getExecutorServices();
        // Checking both the active count and the queue also covers a task that is queued but not
        // yet running.
        assertTrue(waitFor(() -> executor.getActiveCount() == 0 && executor.getQueue().isEmpty()));

        GroupManager.getInstance().setGroupSubject(gid, "新项目组");
        assertTrue(waitFor(() -> "新项目组".equals(serverGroup(gid).getString("name"))));
        // The member to remove is looked up by uid in the local contacts; the wait that follows
        // checks the server's member list, not the local group.
        GroupManager.getInstance().kickGroupMember(gid, ContactDaoHelper.getInstance().getContactByUid("10002"));
        assertTrue(waitFor(() -> !serverGroup(gid).getJSONArray("members").toJSONString().contains(PEER)));
        assertTrue(waitFor(() -> "新项目组".equals(GroupDaoHelper.getInstance().getGroupByGroupId(gid).getSubject())));

        GroupListActivity groups = start(GroupListActivity.class, new Intent(app, GroupListActivity.class).putExtra("from", 1));
        // The list is found by walking the decor view tree with the base class's all helper and
        // taking the first ListView, instead of looking it up by id.
        final ListView list = (ListView) all(groups.getWindow().getDecorView()).stream()
                .filter(v -> v instanceof ListView).findFirst().get();
        assertTrue("server group list", waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
        assertEquals("still saved after the server list", 1, GroupDaoHelper.getInstance().getGroupIsSaved().size());
    }

    /** A team-feed push lands in the "一起团队" conversation; a reply there goes to the feed's gateway. */
    @Test
    public void teamFeedPushIsListedAndAnsweredThroughTheGateway() throws Exception {
        loginWithIm();
        // The push targets user 10001; the app is expected to file it in the conversation of type
        // 2, and a total count of one shows that nothing else was stored.
        ImApi.pushSystem(server, "10001", "EEC_DEVTEAM_NOTIFY_PUSH", "",
                "{\"phone\":\"13800000002\",\"notify_type\":1,\"notify_title\":\"通知\",\"notify_summary\":\"周会改到三点\"}");
        assertTrue(waitFor(() -> ConversationDaoHelper.getInstance().getConversationByType(2) != null
                && MessageDaoHelper.getInstance().getTotalCount() == 1));
        Conversation team = ConversationDaoHelper.getInstance().getConversationByType(2);
        assertEquals("周会改到三点", MessageDaoHelper.getInstance().getLatestMessage(team).getContent());

        // With from set to 5 and the team conversation's id, the typed reply is expected in
        // im_biz_messages rather than in im_messages.
        MessageActivity chat = start(MessageActivity.class,
                new Intent(app, MessageActivity.class).putExtra("from", 5).putExtra("conv_id", team.getId()));
        type(chat, R.id.send_et, "好的");
        tap(chat, R.id.send_btn);
        assertTrue(waitFor(() -> server.table("im_biz_messages").size() == 1));
        // contains rather than equals, so any wrapping that the app adds around the text does not
        // break the check.
        assertTrue(server.table("im_biz_messages").getJSONObject(0).getString("content").contains("好的"));
    }

    /** A work-circle push is broadcast to the moments screen; a notice push sets the "new notice" flag. */
    @Test
    public void circleAndNoticePushesReachTheirReceivers() throws Exception {
        loginWithIm();
        // Two pushes are sent back to back: the circle payload is an empty object, while the
        // notice payload carries a title.
        ImApi.pushSystem(server, "10001", "ECIRCLE_SC_NOTIFY_PUSH", "", "{}");
        ImApi.pushSystem(server, "10001", "NOTICE_YQX_SC_NOTIFY_PUSH", "", "{\"title\":\"放假通知\"}");
        // The flag is stored under the key notice in the new_message preferences, and it reads as
        // false until the push has been handled.
        assertTrue(waitFor(() -> app.getSharedPreferences("new_message", 0).getBoolean("notice", false)));
        // each push is handled on its own executor thread, so the circle broadcast may come after the notice flag
        assertTrue(waitFor(() -> new ArrayList<>(shadowOf(app).getBroadcastIntents()).stream().anyMatch(i ->
                "com.evrerel.chinamobile.notify.action_chinamobile".equals(i.getAction()) && i.getIntExtra("type", 0) == 2)));
    }
}
