package com.evrerel.qidian.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evrerel.qidian.R;
import com.evrerel.qidian.app.db.bean.Contact;
import com.evrerel.qidian.app.db.bean.Conversation;
import com.evrerel.qidian.app.db.bean.GroupEQ;
import com.evrerel.qidian.app.db.bean.Message;
import com.evrerel.qidian.app.db.daohelper.ConversationDaoHelper;
import com.evrerel.qidian.app.db.daohelper.GroupDaoHelper;
import com.evrerel.qidian.app.db.daohelper.MessageDaoHelper;
import com.evrerel.qidian.common.view.photoviewcb.ImageShowActivity;
import com.evrerel.qidian.contact.activity.ContactChoiceActivity;
import com.evrerel.qidian.contact.activity.SelectContactActivity;
import com.evrerel.qidian.contact.adapter.base.ListItem;
import com.evrerel.qidian.message.activity.ImageBrowserActivity;
import com.evrerel.qidian.message.activity.ImageChooserActivity;
import com.evrerel.qidian.message.activity.MessageActivity;
import com.evrerel.qidian.message.manager.GroupManager;
import com.littlec.sdk.entity.CMMember;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ChatRowJobsTest extends ImTestBase {

    private void peerSends(String peer, String body) throws Exception {
        relay(peer, "POST", "im/send", "{\"chatType\":0,\"to\":\"" + ME + "\",\"body\":" + body + "}");
    }

    private static String text(String s) {
        return "{\"type\":\"text\",\"content\":\"" + s + "\"}";
    }

    private Message latest(String address) {
        Conversation c = ConversationDaoHelper.getInstance().getConversationByAddress(address);
        return c == null ? null : MessageDaoHelper.getInstance().getLatestMessage(c);
    }

    private MessageActivity openChat(String address) {
        return start(MessageActivity.class, new Intent(app, MessageActivity.class)
                .putExtra("conv_id", (long) ConversationDaoHelper.getInstance().getConversationByAddress(address).getId()));
    }

    private View shownView(Activity a, int id) throws InterruptedException {
        final View[] v = new View[1];
        assertTrue(waitFor(() -> (v[0] = a.findViewById(id)) != null && v[0].isShown()));
        return v[0];
    }

    /** The list's scroll listener, as the list calls it when a drag starts (1) or the list comes to rest (0). */
    private static void scrollState(ListView list, int state) {
        ((AbsListView.OnScrollListener) ReflectionHelpers.getField(list, "mOnScrollListener")).onScrollStateChanged(list, state);
    }

    /** Forward: a received text, forwarded from its row to 王强, opens his chat and goes out to him. */
    @Test
    public void forwardedTextGoesToTheChosenColleague() throws Exception {
        peerSends(peerLogin(PEER), text("会议纪要"));
        loginWithIm();
        assertTrue(waitFor(() -> latest(PEER) != null));
        MessageActivity chat = openChat(PEER);
        shownView(chat, R.id.tv_msg_list_item_text_from_content).performLongClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list)).performItemClick(null, 0, 0);
        SelectContactActivity pick = start(SelectContactActivity.class, waitForStarted(SelectContactActivity.class));
        ListView main = (ListView) pick.findViewById(R.id.main_list);
        assertTrue(waitFor(() -> contactRow(main, "王强") >= 0));
        main.layout(0, 0, 480, 4000);
        int i = contactRow(main, "王强");
        main.performItemClick(main.getChildAt(i - main.getFirstVisiblePosition()), i, 0);
        tap(pick, R.id.tvRight);
        start(MessageActivity.class, waitForStarted(MessageActivity.class));
        assertTrue(waitFor(() -> sentTo("10003_1001", "会议纪要") != null && latest("10003_1001").getStatus() == 2));
    }

    /** Resend: a text that failed while the server was away shows the retry mark; confirming sends it again. */
    @Test
    public void failedTextIsResentFromItsRetryMark() throws Exception {
        peerSends(peerLogin(PEER), text("在吗"));
        loginWithIm();
        assertTrue(waitFor(() -> latest(PEER) != null));
        MessageActivity chat = openChat(PEER);
        int port = server.port();
        server.stop();
        type(chat, R.id.send_et, "马上到");
        tap(chat, R.id.send_btn);
        View retry = shownView(chat, R.id.btn_msg_list_item_text_to_retry);
        assertEquals(3, latest(PEER).getStatus());
        server.start(port);
        retry.performClick();
        button(ShadowDialog.getLatestDialog(), "确认").performClick();
        assertTrue(waitFor(() -> sentTo(PEER, "马上到") != null && latest(PEER).getStatus() == 2));
    }

    /** Play: tapping a received voice note plays its downloaded file and clears its unplayed mark. */
    @Test
    public void receivedVoiceNotePlaysOnTap() throws Exception {
        loginWithIm();
        String peer = peerLogin(PEER);
        JSONObject f = upload(peer, "v.amr", new byte[]{'#', '!', 'A', 'M', 'R', '\n', 1, 2});
        peerSends(peer, "{\"type\":\"audio\",\"original\":\"" + server.url() + f.getString("path") + "\",\"duration\":4}");
        assertTrue(waitFor(() -> latest(PEER) != null && new java.io.File(latest(PEER).getContent()).length() > 0));
        String path = latest(PEER).getContent();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(4000, 0));
        MessageActivity chat = openChat(PEER);
        assertTrue(shown(chat, R.id.iv_msg_list_item_voice_from_playing_tip));
        shownView(chat, R.id.tv_msg_list_item_voice_from_content).performClick();
        ImageView playing = (ImageView) chat.findViewById(R.id.iv_msg_list_item_voice_from_playing);
        assertTrue(((AnimationDrawable) playing.getBackground()).isRunning());
        assertEquals(0, (int) latest(PEER).getPlay());
        assertTrue(waitFor(() -> !shown(chat, R.id.iv_msg_list_item_voice_from_playing_tip)));
    }

    /** Open image: tapping a received picture opens it full screen from its local copy. */
    @Test
    public void tappedPictureOpensInTheViewer() throws Exception {
        loginWithIm();
        String peer = peerLogin(PEER);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        JSONObject f = upload(peer, "a.png", png.toByteArray());
        peerSends(peer, "{\"type\":\"image\",\"original\":\"" + server.url() + f.getString("path") + "\",\"small\":\""
                + server.url() + f.getString("small") + "\",\"middle\":\"" + server.url() + f.getString("middle")
                + "\",\"width\":40,\"height\":30}");
        assertTrue(waitFor(() -> latest(PEER) != null && new java.io.File(latest(PEER).getContent()).length() > 0));
        MessageActivity chat = openChat(PEER);
        shownView(chat, R.id.biv_msg_list_item_pic_from_pic).performClick();
        Intent show = waitForStarted(ImageShowActivity.class);
        assertNotNull(show);
        assertEquals(Collections.singletonList("file://" + latest(PEER).getContent()), show.getStringArrayListExtra("image_urls"));
        assertEquals("1/1", ((TextView) start(ImageShowActivity.class, show).findViewById(R.id.tv_image_show_index)).getText().toString());
    }

    /** Preview: a picture ticked in the picker opens in the image browser, whose confirm returns the pick. */
    @Test
    public void pickedPictureIsPreviewedAndConfirmed() throws Exception {
        if (passwordLogin("13800000001", "abc123") == null) throw new AssertionError("no main screen");
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        java.io.File pic = java.io.File.createTempFile("pic", ".jpg");
        final android.database.MatrixCursor media = new android.database.MatrixCursor(new String[]{android.provider.MediaStore.Images.Media.DATA});
        media.addRow(new Object[]{pic.getPath()});
        org.robolectric.shadows.ShadowContentResolver.registerProviderInternal("media", new android.content.ContentProvider() {
            public boolean onCreate() { return true; }
            public android.database.Cursor query(android.net.Uri u, String[] p, String s, String[] a, String o) { return media; }
            public String getType(android.net.Uri u) { return null; }
            public android.net.Uri insert(android.net.Uri u, android.content.ContentValues v) { return null; }
            public int delete(android.net.Uri u, String s, String[] a) { return 0; }
            public int update(android.net.Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }
        });
        ImageChooserActivity.start_type = 0;
        ImageChooserActivity chooser = start(ImageChooserActivity.class, new Intent(app, ImageChooserActivity.class));
        android.widget.GridView grid = (android.widget.GridView) chooser.findViewById(R.id.gv_msg_image_chooser);
        assertTrue(waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2));
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.iv_msg_image_chooser_item_image).performClick();
        tap(chooser, R.id.tv_msg_image_chooser_current_preview);
        Intent ask = shadowOf(chooser).getNextStartedActivityForResult().intent;
        ImageBrowserActivity browser = start(ImageBrowserActivity.class, ask);
        assertEquals("1/1", ((TextView) browser.findViewById(R.id.tvLeftText)).getText().toString());
        assertTrue("the picked picture shows as picked", ((android.widget.CheckBox) browser.findViewById(R.id.cb_msg_image_preview_bottom_select)).isChecked());
        tap(browser, R.id.tvRight);
        assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
        shadowOf(chooser).receiveResult(ask, Activity.RESULT_OK, null);
        assertEquals(Collections.singletonList(pic.getPath()),
                shadowOf(chooser).getResultIntent().getStringArrayListExtra("select_imgs"));
    }

    /** Mention: typing "@" in a group chat offers the members; the picked one goes out as a mention. */
    @Test
    public void mentionInGroupChatGoesOutWithThePickedMember() throws Exception {
        loginWithIm();
        GroupManager.getInstance().creatGroupChat("项目组", "", "张伟", Collections.singletonList(new CMMember(PEER, "李娜")));
        assertTrue(waitFor(() -> GroupDaoHelper.getInstance().getAllData().size() == 1));
        GroupEQ group = (GroupEQ) GroupDaoHelper.getInstance().getAllData().get(0);
        MessageActivity chat = start(MessageActivity.class, new Intent(app, MessageActivity.class).putExtra("from", 3).putExtra("group", group));
        ((TextView) chat.findViewById(R.id.send_et)).append("@");
        Intent ask = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(ContactChoiceActivity.class.getName(), ask.getComponent().getClassName());
        ContactChoiceActivity choice = start(ContactChoiceActivity.class, ask);
        RecyclerView rv = (RecyclerView) choice.findViewById(R.id.rv_contact_choice);
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 800);
        assertEquals(1, rv.getAdapter().getItemCount());
        rv.getChildAt(0).performClick();
        shadowOf(chat).receiveResult(ask, Activity.RESULT_OK, shadowOf(choice).getResultIntent());
        ((TextView) chat.findViewById(R.id.send_et)).append("三点开会");
        tap(chat, R.id.send_btn);
        assertTrue(waitFor(() -> sentTo(group.getGroup_id(), "@李娜 三点开会") != null));
        JSONObject body = sentTo(group.getGroup_id(), "@李娜 三点开会").getJSONObject("body");
        assertEquals("at", body.getString("type"));
        assertEquals(Collections.singletonList(PEER), body.getJSONArray("at").toJavaList(String.class));

        closeActivities();
        relay(peerLogin(PEER), "POST", "im/send", "{\"chatType\":1,\"to\":\"" + group.getGroup_id()
                + "\",\"body\":{\"type\":\"at\",\"content\":\"@张伟 收到\",\"at\":[\"" + ME + "\"]}}");
        org.robolectric.shadows.ShadowNotificationManager nm = shadowOf((android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE));
        assertTrue("a mention of me is flagged", waitFor(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            return nm.getAllNotifications().size() == 1 && nm.getAllNotifications().get(0).tickerText.toString().startsWith("[有人@我]李娜:");
        }));
    }

    /** Paging: the chat opens on the newest 20 messages; coming to rest at the top loads the older ones. */
    @Test
    public void restingAtTheTopLoadsOlderMessages() throws Exception {
        String peer = peerLogin(PEER);
        for (int i = 1; i <= 25; i++) peerSends(peer, text("第" + i + "条"));
        loginWithIm();
        assertTrue(waitFor(() -> MessageDaoHelper.getInstance().getTotalCount() == 25));
        MessageActivity chat = openChat(PEER);
        ListView list = (ListView) chat.findViewById(R.id.lv_message);
        assertEquals(20, list.getAdapter().getCount());
        assertEquals("第6条", ((Message) list.getAdapter().getItem(0)).getContent());
        scrollState(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        list.setSelection(0);
        idle();
        scrollState(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(25, list.getAdapter().getCount());
        assertEquals("第1条", ((Message) list.getAdapter().getItem(0)).getContent());
    }

    /** Badge: a message arriving while the reader has scrolled up is counted on the badge; its tap clears it. */
    @Test
    public void messageArrivingWhileScrolledUpShowsTheBadge() throws Exception {
        String peer = peerLogin(PEER);
        peerSends(peer, text("第一条"));
        loginWithIm();
        assertTrue(waitFor(() -> latest(PEER) != null));
        MessageActivity chat = openChat(PEER);
        ListView list = (ListView) chat.findViewById(R.id.lv_message);
        scrollState(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        peerSends(peer, text("第二条"));
        TextView badge = (TextView) shownView(chat, R.id.new_message_count);
        assertEquals("1未读消息", badge.getText().toString());
        badge.performClick();
        assertFalse(badge.isShown());
        assertEquals(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL, list.getTranscriptMode());
    }
}
