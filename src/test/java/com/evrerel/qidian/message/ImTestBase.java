package com.evrerel.qidian.message;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evrerel.qidian.main.LoginTestBase;
import com.evrerel.qidian.message.service.MessageService;

import org.robolectric.Robolectric;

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
        if (passwordLogin("13800000001", "abc123") == null) throw new AssertionError("no main screen");
        Intent service = null;
        Intent i;
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            if (MessageService.class.getName().equals(i.getComponent().getClassName())) service = i;
        }
        if (service == null) throw new AssertionError("MessageService not started");
        Robolectric.buildService(MessageService.class, service).create().startCommand(0, 1);
        if (!waitFor(() -> activeSession(ME))) throw new AssertionError("no IM session");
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
