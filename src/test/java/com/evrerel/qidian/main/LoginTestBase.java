package com.evrerel.qidian.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrerel.qidian.app.RCSApp;
import com.evrerel.qidian.app.db.DbManager;
import com.evrerel.qidian.main.activity.LoginActivity;
import com.evrerel.qidian.main.activity.MainTabActivity;
import com.evrerel.qidian.main.fragment.LoginFragment;
import com.evrerel.qidian.main.manager.AccountManager;
import com.evrerel.qidian.workmoments.RCSSharedPreferences;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.Server;

/**
 * Starts the stand-in server, does the host's part (a signing certificate, the server address in the app's own
 * preference) and drives the app's screens.
 */
public abstract class LoginTestBase {

    protected Server server;
    protected Application app;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void startServerAndHost() throws Exception {
        server = new Server().start(0);
        app = RuntimeEnvironment.getApplication();
        newProcess();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("0102030405")};
        RCSApp.getInstance().getPreferences().edit().putString("HttpEqClient_url", server.url()).commit();
        RCSSharedPreferences.putBoolean(LoginActivity.IS_FIRST, false);
        RCSSharedPreferences.putBoolean(LoginFragment.VERYCODE_GUIDE, true);
    }

    @After
    public void stopAll() {
        closeActivities();
        server.stop();
    }

    /** Ends every screen the test started, as a process end would. */
    protected void closeActivities() {
        for (ActivityController<?> c : controllers) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already gone
            }
        }
        controllers.clear();
    }

    /** A new process: the singletons that hold the signed-in account start empty again. */
    protected void newProcess() throws Exception {
        // work a previous test's screens left on the contacts' shared pool ends first (a process end would stop it)
        Field p = com.evrerel.qidian.contact.response.ThreadPool.class.getDeclaredField("pool");
        p.setAccessible(true);
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) p.get(null);
        for (int i = 0; i < 1000 && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()); i++) Thread.sleep(10);
        Field f = AccountManager.class.getDeclaredField("mAccountManager");
        f.setAccessible(true);
        f.set(null, null);
        DbManager.DB_NAME = "";
        // a directory build of the last test sets dbReady to 1 and clears it in a main-looper step that died with
        // that test: left at 1, every directory sync of this test (the login's too) returns without a word
        RCSApp.dbReady.set(0);
        RCSApp.reloadContact.set(false);
        freshMainThreadPoster();
    }

    /**
     * A new process has a fresh EventBus. The shared one may still hold a main-thread delivery that an earlier test's
     * looper never ran (its poster then stays "active" and delivers nothing more): drop it.
     */
    private static void freshMainThreadPoster() throws Exception {
        de.greenrobot.event.EventBus bus = de.greenrobot.event.EventBus.getDefault();
        Field posterField = de.greenrobot.event.EventBus.class.getDeclaredField("mainThreadPoster");
        posterField.setAccessible(true);
        Object poster = posterField.get(bus);
        Field queueField = poster.getClass().getDeclaredField("queue");
        queueField.setAccessible(true);
        Object queue = queueField.get(poster);
        java.lang.reflect.Method poll = queue.getClass().getDeclaredMethod("poll");
        poll.setAccessible(true);
        synchronized (poster) {
            while (poll.invoke(queue) != null) {
                // dropped
            }
            Field active = poster.getClass().getDeclaredField("handlerActive");
            active.setAccessible(true);
            active.set(poster, false);
        }
    }

    protected <T extends Activity> T start(Class<T> cls, Intent intent) {
        return startController(cls, intent).get();
    }

    protected <T extends Activity> ActivityController<T> startController(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(c);
        return c;
    }

    /** The launcher activity as the manifest declares it. */
    protected LoginActivity launch() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(LoginActivity.class, launch);
    }

    /** Types phone and password into the login form, taps login and waits for the main screen. */
    protected Intent passwordLogin(String phone, String password) throws InterruptedException {
        LoginActivity login = launch();
        type(login, com.evrerel.qidian.R.id.et_login_name, phone);
        type(login, com.evrerel.qidian.R.id.et_login_psw, password);
        tap(login, com.evrerel.qidian.R.id.btn_login_login);
        return waitForStarted(com.evrerel.qidian.main.activity.MainTabActivity.class);
    }

    /** 张伟's login, then the main screen on its "More" tab. */
    protected MainTabActivity moreTab() throws InterruptedException {
        MainTabActivity tabs = start(MainTabActivity.class, passwordLogin("13800000001", "abc123"));
        tap(tabs, com.evrerel.qidian.R.id.tab_more);
        return tabs;
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    /** Waits for the app to start the given activity and returns its intent (null if it never does). */
    protected Intent waitForStarted(final Class<? extends Activity> cls) throws InterruptedException {
        final Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent i;
            while ((i = shadowOf(app).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    protected void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected void tap(Activity a, int id) {
        View v = a.findViewById(id);
        v.performClick();
        idle();
    }

    protected boolean shown(Activity a, int id) {
        View v = a.findViewById(id);
        return v != null && v.isShown();
    }

    protected static java.util.List<View> all(View root) {
        java.util.List<View> out = new java.util.ArrayList<>();
        out.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(all(((ViewGroup) root).getChildAt(i)));
        }
        return out;
    }

    protected static View button(Dialog d, String text) {
        if (d == null || !d.isShowing()) return null;
        for (View v : all(d.getWindow().getDecorView())) {
            if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        }
        return null;
    }
}
