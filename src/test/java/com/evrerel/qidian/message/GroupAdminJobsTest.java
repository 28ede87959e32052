package com.evrerel.qidian.message;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evrerel.qidian.R;
import com.evrerel.qidian.app.db.bean.Conversation;
import com.evrerel.qidian.app.db.daohelper.ConversationDaoHelper;
import com.evrerel.qidian.app.db.daohelper.GroupDaoHelper;
import com.evrerel.qidian.app.db.daohelper.MessageDaoHelper;
import com.evrerel.qidian.main.activity.MainTabActivity;
import com.evrerel.qidian.message.activity.AdminApproveActivity;
import com.evrerel.qidian.message.activity.ChatDetailActivity;
import com.evrerel.qidian.message.activity.MessageActivity;
import com.evrerel.qidian.message.activity.TeamDetailActivty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.ImApi;

@RunWith(RobolectricTestRunner.class)
public class GroupAdminJobsTest extends ImTestBase {

    /** 李娜 (peer) creates a group with 张伟, says something in it; returns the group id once 张伟 has both. */
    private String peerGroupWithText(String peer) throws Exception {
        final String gid = relay(peer, "POST", "im/groups", "{\"name\":\"周会群\",\"nick\":\"李娜\",\"members\":[{\"id\":\""
                + ME + "\",\"nick\":\"张伟\"}]}").getString("id");
        relay(peer, "POST", "im/send", "{\"chatType\":1,\"to\":\"" + gid + "\",\"body\":{\"type\":\"text\",\"content\":\"周五开会\"}}");
        assertTrue(waitFor(() -> GroupDaoHelper.getInstance().getGroupByGroupId(gid) != null
                && MessageDaoHelper.getInstance().getTotalCount() == 2));
        return gid;
    }

    private ChatDetailActivity details(String gid) {
        return start(ChatDetailActivity.class, new Intent(app, ChatDetailActivity.class)
                .putExtra("type", ChatDetailActivity.FROM_WITH_GROUP).putExtra("group_id", gid));
    }

    /** waitFor, with the main looper's clock moving on (delayed posts run). */
    private boolean waitLater(BooleanSupplier c) throws InterruptedException {
        return waitFor(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
            return c.getAsBoolean();
        });
    }

    private boolean saved(String gid) {
        synchronized (server) {
            for (Object o : server.table("im_saved_groups")) {
                if (gid.equals(((JSONObject) o).getString("group")) && "10001".equals(((JSONObject) o).getString("user"))) return true;
            }
        }
        return false;
    }

    /** In the group's details 张伟 pins the chat, mutes it (her next text posts no notification) and saves it to his list on the server, then unsaves it. */
    @Test
    public void pinMuteAndSaveTakeEffect() throws Exception {
        loginWithIm();
        String peer = peerLogin(PEER);
        final String gid = peerGroupWithText(peer);
        ChatDetailActivity detail = details(gid);

        tap(detail, R.id.switch_msg_detail_up);
        assertEquals(1, (int) ConversationDaoHelper.getInstance().getConversationByAddress(gid).getTop());

        tap(detail, R.id.switch_msg_detail_mute);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        nm.cancelAll();
        relay(peer, "POST", "im/send", "{\"chatType\":1,\"to\":\"" + gid + "\",\"body\":{\"type\":\"text\",\"content\":\"别忘了\"}}");
        assertTrue(waitFor(() -> MessageDaoHelper.getInstance().getTotalCount() == 3));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("muted: no notification", 0, shadowOf(nm).getAllNotifications().size());

        tap(detail, R.id.switch_msg_detail_save);
        assertTrue(waitLater(() -> saved(gid)));
        assertEquals(1, GroupDaoHelper.getInstance().getGroupByGroupId(gid).getSave());
        tap(detail, R.id.switch_msg_detail_save);
        assertTrue(waitLater(() -> !saved(gid)));
    }

    /** Clearing empties the group's chat; quitting leaves the group on the server, 李娜 is told, and the main screen opens. */
    @Test
    public void clearHistoryThenQuitReachesTheOtherMember() throws Exception {
        loginWithIm();
        String peer = peerLogin(PEER);
        final String gid = peerGroupWithText(peer);
        relay(peer, "GET", "im/poll?wait=0", null);
        ChatDetailActivity detail = details(gid);
        final long convId = ConversationDaoHelper.getInstance().getConversationByAddress(gid).getId();

        tap(detail, R.id.ll_msg_detail_clean);
        button(ShadowDialog.getLatestDialog(), "清空").performClick();
        assertEquals(0, MessageDaoHelper.getInstance().getAllMessageByConversation(convId).size());

        tap(detail, R.id.ll_msg_detail_quit_group);
        button(ShadowDialog.getLatestDialog(), "退出").performClick();
        assertTrue(waitLater(() -> GroupDaoHelper.getInstance().getGroupByGroupId(gid) == null));
        assertTrue(relay(peer, "GET", "im/poll?wait=0", null).toJSONString().contains("\"exit\""));
        assertTrue(!server.table("im_groups").toJSONString().contains(ME));
        assertEquals(null, ConversationDaoHelper.getInstance().getConversationByAddress(gid));
        assertNotNull(waitForStarted(MainTabActivity.class));
    }

    /** An image-text item of the team feed opens its detail (title, text, picture sized by the pushed measure). */
    @Test
    public void teamFeedArticleOpensItsDetail() throws Exception {
        loginWithIm();
        ImApi.pushSystem(server, "10001", "EEC_DEVTEAM_NOTIFY_PUSH", "", "{\"phone\":\"13800000002\",\"notify_type\":3,"
                + "\"notify_title\":\"新品发布\",\"notify_summary\":\"周五下午发布会\",\"notify_imgs\":\"" + server.url()
                + "im/files/none/a.png\",\"imgs_measure\":\"x_400_100,\"}");
        assertTrue(waitFor(() -> ConversationDaoHelper.getInstance().getConversationByType(2) != null));
        Conversation team = ConversationDaoHelper.getInstance().getConversationByType(2);
        MessageActivity chat = start(MessageActivity.class,
                new Intent(app, MessageActivity.class).putExtra("from", 5).putExtra("conv_id", team.getId()));
        final View[] row = new View[1];
        assertTrue(waitFor(() -> (row[0] = chat.findViewById(R.id.container_articles_incoming)) != null));
        row[0].performClick();
        TeamDetailActivty d = start(TeamDetailActivty.class, waitForStarted(TeamDetailActivty.class));
        assertEquals("新品发布", ((TextView) d.findViewById(R.id.msg_notification_title)).getText().toString());
        assertEquals("周五下午发布会", ((TextView) d.findViewById(R.id.msg_main_content)).getText().toString());
        View pic = d.findViewById(R.id.msg_Tv_picture);
        assertEquals(pic.getLayoutParams().width / 4, pic.getLayoutParams().height);
    }

    /** A colleague's request to join reaches the admin as a push; the "新成员" row opens the approval, and once he approves it the row is cleared. */
    @Test
    public void joinRequestIsPushedToTheAdminAndApprovalClearsIt() throws Exception {
        server.table("users").add(JSONObject.parseObject("{\"user_id\":\"10009\",\"name\":\"赵敏\",\"phone\":\"13600000009\","
                + "\"password\":\"abc123\",\"user_dept_info\":[]}"));
        server.tokens.put("tok-10009", "10009");
        loginWithIm();
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "neas_sc/v1/corps/1001/users").openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("Authorization", "Bearer tok-10009");
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write("action=apply".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        assertTrue(waitFor(() -> ConversationDaoHelper.getInstance().getConversationByType(4) != null));
        assertEquals("赵敏申请加入星河科技", ConversationDaoHelper.getInstance().getConversationByType(4).getMsg_content());

        MainTabActivity tabs = start(MainTabActivity.class, new Intent(app, MainTabActivity.class));
        final ListView list = (ListView) tabs.findViewById(R.id.list_converstaion);
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
        list.getAdapter().getView(0, null, list).performClick();
        ActivityController<AdminApproveActivity> ctl = startController(AdminApproveActivity.class, waitForStarted(AdminApproveActivity.class));
        final ListView rows = (ListView) ctl.get().findViewById(R.id.lv_msg_admin_approve);
        assertTrue(waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1));
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.btn_admin_approve_agree).performClick();
        assertTrue(waitFor(() -> !AdminApproveActivity.loadingDialog.isShowing()));
        assertEquals(1, server.table("join_applications").getJSONObject(0).getIntValue("user_state"));
        ctl.pause().stop();
        assertEquals("", ConversationDaoHelper.getInstance().getConversationByType(4).getMsg_content());
    }
}
