package com.evrerel.qidian.message;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evrerel.qidian.R;
import com.evrerel.qidian.app.db.bean.Contact;
import com.evrerel.qidian.contact.adapter.base.ListItem;
import com.evrerel.qidian.main.LoginTestBase;
import com.evrerel.qidian.message.activity.ImageChooserActivity;
import com.evrerel.qidian.message.activity.MessageActivity;
import com.evrerel.qidian.message.service.MessageService;

import com.evrerel.qidian.task.widget.DynamicSendView;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import javax.imageio.ImageIO;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Logs a seed user in through the app, runs the IM service it starts, and plays a second IM client (the peer). */
public abstract class ImTestBase extends LoginTestBase {

    protected static final String ME = "10001_1001";
    protected static final String PEER = "10002_1001";

    /** Password login of 张伟, then the MessageService the app asked for, until his IM session polls the relay. */
    protected void loginWithIm() throws Exception {
        loginWithIm("13800000001", ME);
    }

    /** The same for the seed user with that phone, whose IM identity is name. */
    protected void loginWithIm(String phone, String name) throws Exception {
        if (passwordLogin(phone, "abc123") == null) throw new AssertionError("no main screen");
        Intent service = null;
        Intent i;
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            if (MessageService.class.getName().equals(i.getComponent().getClassName())) service = i;
        }
        if (service == null) throw new AssertionError("MessageService not started");
        Robolectric.buildService(MessageService.class, service).create().startCommand(0, 1);
        if (!waitFor(() -> activeSession(name))) throw new AssertionError("no IM session");
    }

    protected boolean activeSession(String name) {
        synchronized (server) {
            for (Object o : server.table("im_sessions")) {
                JSONObject s = (JSONObject) o;
                if (name.equals(s.getString("name")) && "active".equals(s.getString("state")) && !s.getBooleanValue("fresh")) return true;
            }
        }
        return false;
    }

    /** The other user's IM client: a session of its own on the relay. */
    protected String peerLogin(String name) throws Exception {
        return relay(null, "POST", "im/login", "{\"name\":\"" + name + "\",\"password\":\"123456\"}").getString("session");
    }

    protected JSONObject relay(String session, String method, String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setRequestMethod(method);
        if (session != null) c.setRequestProperty("X-IM-Session", session);
        if (json != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        InputStream in = c.getResponseCode() >= 400 ? c.getErrorStream() : c.getInputStream();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        return JSON.parseObject(new String(b.toByteArray(), StandardCharsets.UTF_8));
    }

    /** The message the relay took from 张伟 for the given address with that text, or null. */
    protected JSONObject sentTo(String to, String text) {
        synchronized (server) {
            for (Object o : server.table("im_messages")) {
                JSONObject m = (JSONObject) o;
                JSONObject b = m.getJSONObject("body");
                if (ME.equals(m.getString("from")) && to.equals(m.getString("to")) && b != null && text.equals(b.getString("content"))) return m;
            }
        }
        return null;
    }

    /** The row of the picker's list that shows the contact with that name, or -1. */
    protected static int contactRow(ListView list, String name) {
        ListAdapter a = list.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            Object o = a.getItem(i);
            if (o instanceof ListItem && ((ListItem) o).getData() instanceof Contact
                    && name.equals(((Contact) ((ListItem) o).getData()).getName())) return i;
        }
        return -1;
    }

    /** In the chat screen: a picture chosen in the picker, then a 3 s voice note handed over as its recorder does. */
    protected void sendPictureAndVoice(MessageActivity chat) throws Exception {
        File pic = File.createTempFile("pic", ".png");
        ImageIO.write(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), "png", pic);
        tap(chat, R.id.send_plus_image_btn);
        Intent chooser = shadowOf(chat).getNextStartedActivityForResult().intent;
        if (!ImageChooserActivity.class.getName().equals(chooser.getComponent().getClassName())) throw new AssertionError(chooser);
        shadowOf(chat).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_imgs", new ArrayList<>(Collections.singletonList(pic.getPath()))));
        File voice = File.createTempFile("voice", ".amr");
        Files.write(voice.toPath(), new byte[]{'#', '!', 'A', 'M', 'R', '\n', 1, 2});
        ((DynamicSendView.OnDynamicSendListener) ReflectionHelpers.getField(chat, "mDynamicSendListener")).onVoiceSend(voice.getPath(), 3);
    }

    /** The peer's client puts a file into the relay's file store. */
    protected JSONObject upload(String session, String name, byte[] data) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "im/files?name=" + name).openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("X-IM-Session", session);
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(data);
        }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        InputStream in = c.getInputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        return JSON.parseObject(new String(b.toByteArray(), StandardCharsets.UTF_8));
    }
}
