/*
 * Follows a jimao from writing to read receipt. A message from the peer is relayed first, so that
 * after login a conversation with the peer exists and a chat screen can open on it. The create
 * screen is launched from that chat, the typed note is sent, and its result is handed back to the
 * chat by hand. The test then checks four things: the server stored one jimao, the relay carried
 * an IM message from this user marked jimao, the local copy lists the peer as unread, and a read
 * by the peer on the server turns the local copy to read.
 */
package com.evrerel.qidian.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.evrerel.qidian.R;
import com.evrerel.qidian.app.db.bean.Message;
import com.evrerel.qidian.app.db.daohelper.ConversationDaoHelper;
import com.evrerel.qidian.app.db.daohelper.MessageDaoHelper;
import com.evrerel.qidian.message.activity.MessageActivity;
import com.evrerel.qidian.message.jimao.activity.JiMaoCreateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JiMaoTest extends ImTestBase {

    /** A written jimao is saved by the server, goes to the colleague as an IM text, and shows one unread until she reads it. */
    @Test
    public void writtenJimaoIsStoredSentAndShownUnread() throws Exception {
        String peer = peerLogin(PEER);
        // This relayed text is what gives the conversation with PEER that is looked up below.
        relay(peer, "POST", "im/send", "{\"chatType\":0,\"to\":\"" + ME + "\",\"body\":{\"type\":\"text\",\"content\":\"在吗\"}}");
        loginWithIm();
        // Exactly one stored message means the relayed text has arrived after login.
        assertTrue(waitFor(() -> MessageDaoHelper.getInstance().getTotalCount() == 1));
        long convId = ConversationDaoHelper.getInstance().getConversationByAddress(PEER).getId();
        MessageActivity chat = start(MessageActivity.class, new Intent(app, MessageActivity.class).putExtra("conv_id", convId));

        JiMaoCreateActivity.showActivity(chat, "[\"10002\"]", "im_jimao");
        // showActivity only records a start-for-result on the chat. The test takes that recorded
        // intent and starts the create screen itself.
        Intent ask = shadowOf(chat).getNextStartedActivityForResult().intent;
        final JiMaoCreateActivity jimao = start(JiMaoCreateActivity.class, ask);
        type(jimao, R.id.jimao_type_text_et, "下午三点开会");
        tap(jimao, R.id.jimao_send_btn);
        // The result intent appears only once the send has finished, so it is polled before the
        // server table is checked.
        assertTrue(waitFor(() -> shadowOf(jimao).getResultIntent() != null));
        assertEquals(1, server.table("jimao").size());
        // Hands the create screen's result to the chat as if it had finished normally. The relay
        // and local checks below wait on what the chat does with it.
        shadowOf(chat).receiveResult(ask, Activity.RESULT_OK, shadowOf(jimao).getResultIntent());

        assertTrue(waitFor(() -> {
            for (Object o : server.table("im_messages")) {
                JSONObject m = (JSONObject) o;
                if (ME.equals(m.getString("from")) && "jimao".equals(m.getString("extra"))) return true;
            }
            return false;
        }));
        // The id 1 is the same one used in the read URL below.
        Message sent = MessageDaoHelper.getInstance().getJMMessage(1L);
        assertNotNull(sent);
        assertEquals("[\"10002\"]", JSONObject.parseObject(sent.getContent()).getJSONArray("unread_members").toJSONString());

        // Registering this token lets the server treat the request below as coming from user
        // 10002.
        server.tokens.put("t-10002", "10002");
        // The read goes straight to the server over HTTP, outside the app, just as the peer's
        // device would.
        java.net.HttpURLConnection read = (java.net.HttpURLConnection) new java.net.URL(server.url() + "neas_sc/v1/msgs/jimao/1").openConnection();
        read.setRequestProperty("Authorization", "Bearer t-10002");
        assertEquals(200, read.getResponseCode());
        // The read status comes back to the sender asynchronously, so it is polled until
        // read_members contains the peer.
        assertTrue("read status reaches the sender", waitFor(() -> JSONObject.parseObject(
                MessageDaoHelper.getInstance().getJMMessage(1L).getContent()).getJSONArray("read_members").contains("10002")));
    }
}
