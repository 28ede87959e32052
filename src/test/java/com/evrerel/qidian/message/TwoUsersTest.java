package com.evrerel.qidian.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evrerel.qidian.R;
import com.evrerel.qidian.app.db.bean.Conversation;
import com.evrerel.qidian.app.db.bean.Message;
import com.evrerel.qidian.app.db.daohelper.ContactDaoHelper;
import com.evrerel.qidian.app.db.daohelper.ConversationDaoHelper;
import com.evrerel.qidian.app.db.daohelper.MessageDaoHelper;
import com.evrerel.qidian.contact.activity.SelectContactActivity;
import com.evrerel.qidian.main.activity.MainTabActivity;
import com.evrerel.qidian.message.activity.GroupListActivity;
import com.evrerel.qidian.message.activity.MessageActivity;
import com.littlec.sdk.manager.CMIMHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TwoUsersTest extends ImTestBase {

    /** The message the relay took from one identity in that conversation with that text, for the given recipient. */
    private boolean relayed(String from, String to, String text, String recipient) {
        synchronized (server) {
            for (Object o : server.table("im_messages")) {
                JSONObject m = (JSONObject) o;
                if (from.equals(m.getString("from")) && to.equals(m.getString("to")) && text.equals(m.getJSONObject("body").getString("content"))
                        && m.getJSONArray("recipients").contains(recipient)) return true;
            }
        }
        return false;
    }

    /** 张伟 and then 李娜 use the app in turn (one phone each) and talk one-to-one and in a group he creates. */
    @Test
    public void twoUsersEachLoggedInThroughTheAppTalkOneToOneAndInTheirGroup() throws Exception {
        loginWithIm();
        tap(start(GroupListActivity.class, new Intent(app, GroupListActivity.class).putExtra("from", 1)), R.id.tvRight);
        SelectContactActivity pick = start(SelectContactActivity.class, waitForStarted(SelectContactActivity.class));
        ListView main = (ListView) pick.findViewById(R.id.main_list);
        assertTrue(waitFor(() -> contactRow(main, "李娜") >= 0 && contactRow(main, "王强") >= 0));
        main.layout(0, 0, 480, 4000);
        for (String name : new String[]{"李娜", "王强"}) main.performItemClick(main.getChildAt(contactRow(main, name) - main.getFirstVisiblePosition()), contactRow(main, name), 0);
        tap(pick, R.id.tvRight);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        MessageActivity groupChat = start(MessageActivity.class, waitForStarted(MessageActivity.class));
        type(groupChat, R.id.send_et, "周会三点");
        tap(groupChat, R.id.send_btn);

        MessageActivity chat = start(MessageActivity.class, new Intent(app, MessageActivity.class)
                .putExtra("from", 2).putExtra("contact", ContactDaoHelper.getInstance().getContactByUid("10002")));
        type(chat, R.id.send_et, "你好");
        tap(chat, R.id.send_btn);
        sendPictureAndVoice(chat);
        assertTrue(waitFor(() -> MessageDaoHelper.getInstance().getAllMessageByConversation(
                ConversationDaoHelper.getInstance().getConversationByAddress(PEER).getId()).stream().allMatch(m -> ((Message) m).getStatus() == 2)
                && server.table("im_messages").size() == 5));
        final String gid = server.table("im_groups").getJSONObject(0).getString("id");

        // his phone's process ends, its IM link too (as WorkTestBase ends it); 李娜 logs in on hers, which holds no account
        closeActivities();
        CMIMHelper.getCmAccountManager().doLogOut();
        newProcess();
        app.getSharedPreferences("account", 0).edit().clear().commit();
        loginWithIm("13800000002", PEER);
        assertTrue("missed messages pulled", waitFor(() -> ConversationDaoHelper.getInstance().getConversationByAddress(ME) != null
                && ConversationDaoHelper.getInstance().getConversationByAddress(gid) != null
                && MessageDaoHelper.getInstance().getAllMessageByConversation(ConversationDaoHelper.getInstance().getConversationByAddress(ME).getId()).size() == 3));
        MainTabActivity tabs = start(MainTabActivity.class, new Intent(app, MainTabActivity.class));
        ListView convs = (ListView) tabs.findViewById(R.id.list_converstaion);
        assertTrue(waitFor(() -> convs.getAdapter() != null && convs.getAdapter().getCount() == 2));
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < 2; i++) {
            View r = convs.getAdapter().getView(i, null, convs);
            rows.append(((TextView) r.findViewById(R.id.tv_conversation_name)).getText()).append('=')
                    .append(((TextView) r.findViewById(R.id.tv_conversation_unread)).getText()).append(';');
        }
        assertEquals("newest first", "张伟=3;张伟，李娜，王强等=1;", rows.toString());
        assertEquals("周会三点", ((TextView) convs.getAdapter().getView(1, null, convs).findViewById(R.id.tv_conversation_content)).getText().toString());

        Conversation one = ConversationDaoHelper.getInstance().getConversationByAddress(ME);
        assertTrue("picture and voice downloaded", waitFor(() -> MessageDaoHelper.getInstance().getAllMessageByConversation(one.getId()).stream()
                .filter(m -> ((Message) m).getContent_type() != 0).allMatch(m -> new File(((Message) m).getContent()).length() > 0)));
        MessageActivity his = start(MessageActivity.class, new Intent(app, MessageActivity.class).putExtra("conv_id", (long) one.getId()));
        View list = his.findViewById(R.id.lv_message);
        // room for all three rows, set again after each layout pass that a late picture or refresh brings
        assertTrue("text, picture and voice shown", waitFor(() -> {
            list.layout(0, 0, 480, 4000);
            return shown(his, R.id.tv_msg_list_item_text_from_content)
                    && shown(his, R.id.biv_msg_list_item_pic_from_pic) && shown(his, R.id.tv_msg_list_item_voice_from_content);
        }));
        assertEquals("你好", ((TextView) his.findViewById(R.id.tv_msg_list_item_text_from_content)).getText().toString());

        MessageActivity group = start(MessageActivity.class, new Intent(app, MessageActivity.class)
                .putExtra("conv_id", (long) ConversationDaoHelper.getInstance().getConversationByAddress(gid).getId()));
        type(group, R.id.send_et, "收到");
        tap(group, R.id.send_btn);
        assertTrue(waitFor(() -> relayed(PEER, gid, "收到", ME)));
    }
}
