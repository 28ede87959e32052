package com.evrerel.qidian.task;

import static org.junit.Assert.assertNotNull;

import com.alibaba.fastjson.JSONObject;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.main.LoginTestBase;

import org.junit.After;
import org.junit.Before;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import de.greenrobot.event.EventBus;

/** Login plus what the work areas' tests share: the events the managers post, and calls as another user. */
public abstract class WorkTestBase extends LoginTestBase {

    protected final List<IEventType> events = new CopyOnWriteArrayList<>();

    /** Collects every event the app posts. */
    public void onEvent(IEventType e) {
        events.add(e);
    }

    @Before
    public void listen() {
        EventBus.getDefault().register(this);
    }

    @After
    public void unlisten() {
        EventBus.getDefault().unregister(this);
    }

    @SuppressWarnings("unchecked")
    protected <T extends IEventType> T await(Class<T> type, Predicate<T> match) throws InterruptedException {
        final Object[] found = new Object[1];
        waitFor(() -> {
            for (IEventType e : events) {
                if (type.isInstance(e) && match.test((T) e)) {
                    found[0] = e;
                    events.remove(e);
                    return true;
                }
            }
            return false;
        });
        assertNotNull("no " + type.getSimpleName(), found[0]);
        return (T) found[0];
    }

    /** Logs in a seed user and waits for the main screen. */
    protected void login(String phone) throws InterruptedException {
        assertNotNull(passwordLogin(phone, "abc123"));
    }

    /** Another user's call straight to the stand-in server (that user acts on his own phone). */
    protected String callAs(String userId, String method, String path, String form) throws Exception {
        String token = "tok-" + userId;
        server.tokens.put(token, userId);
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path.substring(1)).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Authorization", "Bearer " + token);
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            try (OutputStream os = c.getOutputStream()) {
                os.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        int code = c.getResponseCode();
        try (InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (in != null) in.transferTo(out);
            return code + " " + out.toString(StandardCharsets.UTF_8);
        }
    }

    protected JSONObject row(String table, String key, Object value) {
        synchronized (server) {
            for (Object o : server.table(table)) {
                JSONObject j = (JSONObject) o;
                if (String.valueOf(value).equals(String.valueOf(j.get(key)))) return j;
            }
        }
        return null;
    }
}
