package com.evrerel.qidian.task;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.R;
import com.evrerel.qidian.main.LoginTestBase;
import com.evrerel.qidian.main.activity.MainTabActivity;
import com.evrerel.qidian.message.service.MessageService;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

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
    public void listen() throws Exception {
        freshMainThreadPoster();
        EventBus.getDefault().register(this);
    }

    private boolean imStarted;

    @After
    public void unlisten() {
        EventBus.getDefault().unregister(this);
        if (imStarted) {
            com.littlec.sdk.manager.CMIMHelper.getCmAccountManager().doLogOut(); // the process ends: its IM link too
        }
    }

    /**
     * A new process has a fresh EventBus. The shared one may still hold a main-thread delivery that an earlier test's
     * looper never ran (its poster then stays "active" and delivers nothing more): drop it.
     */
    private static void freshMainThreadPoster() throws Exception {
        Object poster = field(EventBus.getDefault(), EventBus.class, "mainThreadPoster");
        Object queue = field(poster, poster.getClass(), "queue");
        java.lang.reflect.Method poll = queue.getClass().getDeclaredMethod("poll");
        poll.setAccessible(true);
        synchronized (poster) {
            while (poll.invoke(queue) != null) {
                // dropped
            }
            java.lang.reflect.Field active = poster.getClass().getDeclaredField("handlerActive");
            active.setAccessible(true);
            active.set(poster, false);
        }
    }

    private static Object field(Object o, Class<?> c, String name) throws Exception {
        java.lang.reflect.Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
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

    /** The main screen's intent after login. */
    protected Intent main;

    /** Logs in a seed user and waits for the main screen. */
    protected void login(String phone) throws InterruptedException {
        main = passwordLogin(phone, "abc123");
        assertNotNull(main);
    }

    /** Opens the Discover tab and taps the plug-in of that name; returns the screen it starts. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected Intent plugIn(String name, Class<? extends Activity> cls) throws InterruptedException {
        MainTabActivity tabs = start(MainTabActivity.class,
                new Intent(main).putExtra(MainTabActivity.TAB_INDEX, MainTabActivity.TAB_DISCOVER));
        idle();
        RecyclerView rv = tabs.findViewById(R.id.plug_rv);
        RecyclerView.Adapter a = rv.getAdapter();
        for (int i = 0; i < a.getItemCount(); i++) {
            RecyclerView.ViewHolder h = a.onCreateViewHolder(rv, 0);
            a.onBindViewHolder(h, i);
            if (name.contentEquals(((TextView) h.itemView.findViewById(R.id.name_tv)).getText())) {
                h.itemView.findViewById(R.id.main_rl).performClick();
            }
        }
        Intent started = waitForStarted(cls);
        assertNotNull("plug-in " + name, started);
        return started;
    }

    /** Presses the positive button of the dialog fragment shown under that tag. */
    protected void confirm(FragmentActivity a, String tag) {
        idle();
        ((android.support.v4.app.DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).getDialog()
                .findViewById(R.id.dialog_positive).performClick();
        idle();
    }

    /** Runs the IM service the app asked for at login, until the relay has its session (the host's part). */
    protected void startIm(String imName) throws InterruptedException {
        Intent service = null;
        Intent i;
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            if (MessageService.class.getName().equals(i.getComponent().getClassName())) service = i;
        }
        assertNotNull("MessageService not started", service);
        Robolectric.buildService(MessageService.class, service).create().startCommand(0, 1);
        imStarted = true;
        assertTrue("no IM session", waitFor(() -> row("im_sessions", "name", imName) != null
                && "active".equals(row("im_sessions", "name", imName).getString("state"))));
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
