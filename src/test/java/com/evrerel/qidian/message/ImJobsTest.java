package com.evrerel.qidian.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evrerel.qidian.R;
import com.evrerel.qidian.app.db.bean.Conversation;
import com.evrerel.qidian.app.db.bean.Message;
import com.evrerel.qidian.app.db.daohelper.ConversationDaoHelper;
import com.evrerel.qidian.app.db.daohelper.MessageDaoHelper;
import com.evrerel.qidian.main.activity.MainTabActivity;
import com.evrerel.qidian.message.activity.MessageActivity;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import android.app.Activity;
import com.evrerel.qidian.message.activity.ImageChooserActivity;
import com.evrerel.qidian.message.service.MessageSender;
import java.util.Collections;
import org.junit.Test;
import org.robolectric.shadows.ShadowNotificationManager;
import java.time.Duration;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImJobsTest extends ImTestBase {

    /** A text sent while 张伟 was away is pulled at IM login, listed unread beside the work-circle dot; a lost link shows the banner. */
    @Test
    public void missedTextIsPulledAtLoginAndListedUnread() throws Exception {
        String peer = peerLogin(PEER);
        relay(peer, "POST", "im/send", "{\"chatType\":0,\"to\":\"" + ME + "\",\"body\":{\"type\":\"text\",\"content\":\"你好\"}}");
        loginWithIm();
        assertTrue(waitFor(() -> MessageDaoHelper.getInstance().getTotalCount() == 1));
        Conversation c = ConversationDaoHelper.getInstance().getConversationByAddress(PEER);
        assertEquals(1, (int) c.getUnread_count());
        assertEquals("你好", MessageDaoHelper.getInstance().getLatestMessage(c).getContent());

        server.table("moment_notifies").add(JSONObject.parseObject("{\"to_uid\":\"10001\",\"notify_type\":4,\"read\":false}"));
        MainTabActivity tabs = start(MainTabActivity.class, new Intent(app, MainTabActivity.class));
        final ListView list = (ListView) tabs.findViewById(R.id.list_converstaion);
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0));
        assertTrue("work-circle dot", waitFor(() -> shown(tabs, R.id.tv_count)
                && "1".equals(((TextView) tabs.findViewById(R.id.tv_count)).getText().toString())));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("李娜", ((TextView) row.findViewById(R.id.tv_conversation_name)).getText().toString());
        assertEquals("1", ((TextView) row.findViewById(R.id.tv_conversation_unread)).getText().toString());

        assertFalse(shown(tabs, R.id.ll_conv_connect_fail));
        server.stop();
        assertTrue("lost IM connection shows the banner", waitFor(() -> shown(tabs, R.id.ll_conv_connect_fail)));
    }

    /** In the chat screen an empty text is refused, a typed text goes out to the colleague and the chat is read. */
    @Test
    public void chatScreenSendsTypedTextAndRefusesEmptyOne() throws Exception {
        String peer = peerLogin(PEER);
        relay(peer, "POST", "im/send", "{\"chatType\":0,\"to\":\"" + ME + "\",\"body\":{\"type\":\"text\",\"content\":\"在吗\"}}");
        loginWithIm();
        assertTrue(waitFor(() -> MessageDaoHelper.getInstance().getTotalCount() == 1));
        long convId = ConversationDaoHelper.getInstance().getConversationByAddress(PEER).getId();
        Intent it = new Intent(app, MessageActivity.class).putExtra("from", 1).putExtra("conv_id", convId);
        MessageActivity chat = start(MessageActivity.class, it);
        long before = MessageDaoHelper.getInstance().getTotalCount();
        tap(chat, R.id.send_btn);
        assertEquals(before, MessageDaoHelper.getInstance().getTotalCount());
        type(chat, R.id.send_et, "在的");
        tap(chat, R.id.send_btn);
        assertTrue(waitFor(() -> sentTo(PEER, "在的") != null));
        assertEquals(0, (int) ConversationDaoHelper.getInstance().getConversationByAddress(PEER).getUnread_count());
        assertTrue(waitFor(() -> MessageDaoHelper.getInstance().getLatestMessage(
                ConversationDaoHelper.getInstance().getConversationByAddress(PEER)).getStatus() == 2));
    }

    /** A text arriving outside its chat posts a notification whose tap opens that chat, also after another chat's. */
    @Test
    public void incomingTextNotifiesAndItsTapOpensTheChat() throws Exception {
        loginWithIm();
        String peer = peerLogin(PEER);
        relay(peer, "POST", "im/send", "{\"chatType\":0,\"to\":\"" + ME + "\",\"body\":{\"type\":\"text\",\"content\":\"开会\"}}");
        final ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        assertTrue(waitFor(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
            return nm.getAllNotifications().size() == 1;
        }));
        Notification n = nm.getAllNotifications().get(0);
        assertEquals("李娜", shadowOf(n).getContentTitle().toString());
        relay(peerLogin("10003_1001"), "POST", "im/send", "{\"chatType\":0,\"to\":\"" + ME + "\",\"body\":{\"type\":\"text\",\"content\":\"收到\"}}");
        assertTrue(waitFor(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
            return nm.getAllNotifications().size() == 2;
        }));
        n.contentIntent.send();
        Intent main = waitForStarted(MainTabActivity.class);
        assertNotNull(main);
        start(MainTabActivity.class, main);
        Intent chat = waitForStarted(MessageActivity.class);
        assertEquals((long) ConversationDaoHelper.getInstance().getConversationByAddress(PEER).getId(),
                chat.getLongExtra("conv_id", 0));
    }

    /** Media: a picture from a colleague is fetched from the relay's file store and stored as a local file. */
    @Test
    public void incomingPictureIsDownloadedToALocalFile() throws Exception {
        loginWithIm();
        String peer = peerLogin(PEER);
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", png);
        JSONObject f = upload(peer, "a.png", png.toByteArray());
        JSONObject body = new JSONObject();
        body.put("type", "image");
        body.put("original", server.url() + f.getString("path"));
        body.put("small", server.url() + f.getString("small"));
        body.put("middle", server.url() + f.getString("middle"));
        body.put("width", 40);
        body.put("height", 30);
        relay(peer, "POST", "im/send", "{\"chatType\":0,\"to\":\"" + ME + "\",\"body\":" + body + "}");
        assertTrue(waitFor(() -> {
            Conversation c = ConversationDaoHelper.getInstance().getConversationByAddress(PEER);
            Message m = c == null ? null : MessageDaoHelper.getInstance().getLatestMessage(c);
            return m != null && m.getContent() != null && new java.io.File(m.getContent()).length() > 0;
        }));
        assertEquals(1, MessageDaoHelper.getInstance().getLatestMessage(
                ConversationDaoHelper.getInstance().getConversationByAddress(PEER)).getContent_type());
    }

    /** A chosen picture and a recorded voice note go out through the relay's file store; typed text stays as a draft. */
    @Test
    public void chatScreenSendsPictureAndVoiceAndKeepsTheDraft() throws Exception {
        String peer = peerLogin(PEER);
        relay(peer, "POST", "im/send", "{\"chatType\":0,\"to\":\"" + ME + "\",\"body\":{\"type\":\"text\",\"content\":\"发图\"}}");
        loginWithIm();
        assertTrue(waitFor(() -> MessageDaoHelper.getInstance().getTotalCount() == 1));
        final Conversation c = ConversationDaoHelper.getInstance().getConversationByAddress(PEER);
        Intent it = new Intent(app, MessageActivity.class).putExtra("conv_id", (long) c.getId());
        org.robolectric.android.controller.ActivityController<MessageActivity> ctl = startController(MessageActivity.class, it);
        MessageActivity chat = ctl.get();

        sendPictureAndVoice(chat);
        assertTrue(waitFor(() -> sentBody("image") != null && sentBody("audio") != null));
        assertEquals(3, sentBody("audio").getIntValue("duration"));

        type(chat, R.id.send_et, "还没写完");
        ctl.pause().stop().destroy();
        assertEquals("还没写完", MessageDaoHelper.getInstance().getDraftMessageByConversation(c.getId()).getContent());
        MessageActivity again = start(MessageActivity.class, it);
        assertEquals("还没写完", ((TextView) again.findViewById(R.id.send_et)).getText().toString());
    }

    /** Long-pressing a received text offers copy (to the clipboard) and delete (from the chat). */
    @Test
    public void longPressCopiesAndDeletesAText() throws Exception {
        String peer = peerLogin(PEER);
        relay(peer, "POST", "im/send", "{\"chatType\":0,\"to\":\"" + ME + "\",\"body\":{\"type\":\"text\",\"content\":\"地址在这\"}}");
        loginWithIm();
        assertTrue(waitFor(() -> MessageDaoHelper.getInstance().getTotalCount() == 1));
        MessageActivity chat = start(MessageActivity.class, new Intent(app, MessageActivity.class)
                .putExtra("conv_id", (long) ConversationDaoHelper.getInstance().getConversationByAddress(PEER).getId()));
        final View[] row = new View[1];
        assertTrue(waitFor(() -> (row[0] = chat.findViewById(R.id.tv_msg_list_item_text_from_content)) != null));
        row[0].performLongClick();
        ListView menu = (ListView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
        menu.performItemClick(null, 1, 1);
        android.content.ClipboardManager clip = (android.content.ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("地址在这", clip.getPrimaryClip().getItemAt(0).getText().toString());
        row[0].performLongClick();
        ((ListView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list)).performItemClick(null, 2, 2);
        assertEquals(0, MessageDaoHelper.getInstance().getTotalCount());
    }

    private JSONObject sentBody(String type) {
        synchronized (server) {
            for (Object o : server.table("im_messages")) {
                JSONObject b = ((JSONObject) o).getJSONObject("body");
                if (ME.equals(((JSONObject) o).getString("from")) && b != null && type.equals(b.getString("type"))) return b;
            }
        }
        return null;
    }
}
