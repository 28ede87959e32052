/*
 * Drives the app inside Robolectric as a phone would. It stores the server URL from the start.url
 * system property in the preferences the application object returns, gives the package a signature
 * and an SMS binder, and launches the manifest's launcher activity. The loop then repeats four
 * steps for at most eight printed screens: drain the main looper, print each visible text or hint
 * of the screen and of any open dialog, fill the login form when start.phone is set, and start
 * whatever activity the app asked for next. collect flattens the view tree for both fill and
 * print.
 */
package com.evrerel.qidian.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The host's part of the start: what the phone would do. Installs the app with a signing certificate, points it at
 * the stand-in server, launches the launcher activity the manifest declares, follows the screens the app starts
 * and prints what each shows. With a phone and password it types them into the login form and taps its button.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the app's own setting (what LoginConfigActivity writes), through the preferences RCSApp hands out
        android.content.SharedPreferences prefs =
                (android.content.SharedPreferences) app.getClass().getMethod("getPreferences").invoke(app);
        // commit writes synchronously, so the URL is already stored when the launcher activity is
        // created a few lines below.
        prefs.edit().putString("HttpEqClient_url", System.getProperty("start.url")).commit();
        // Puts a signature on the installed package info, so app code that reads its own signing
        // certificate finds one.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("0102030405")};
        // a phone has an SMS service (group SMS)
        org.robolectric.shadows.ShadowServiceManager.addBinderService("isms", com.android.internal.telephony.ISms.class,
                org.robolectric.util.ReflectionHelpers.createNullProxy(com.android.internal.telephony.ISms.class));
        // Without this, TelephonyManager could keep a service handle looked up earlier instead of
        // the isms binder registered just above.
        android.telephony.TelephonyManager.disableServiceHandleCaching();
        // Resolves the MAIN/LAUNCHER activity from the manifest. If there were none, start would
        // fail on getComponent of a null intent.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity shown = start(launch);
        // The bound of eight keeps a chain of screens that keep starting each other from running
        // forever. A null screen ends the run.
        for (int step = 0; step < 8 && shown != null; step++) {
            idle(3000);
            print(shown);
            // Short-circuit evaluation means fill never runs without start.phone. The extra 5 s of
            // idling follows only a login tap that actually clicked.
            if (System.getProperty("start.phone") != null && fill(shown.getWindow().getDecorView())) {
                idle(5000);
            }
            // Robolectric records started activities but does not create them. This pops the next
            // recorded intent, and the loop builds that screen itself.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null) {
                break;
            }
            shown = start(next);
        }
    }

    /**
     * setup() takes the activity through create, start, postCreate, resume and visible, so its
     * views exist and are shown before print reads them.
     */
    private Activity start(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        System.out.println("[start] screen " + cls.getSimpleName());
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
        return c.get();
    }

    /** Types the phone and password into the first two empty text fields and taps the login button once. */
    private boolean fill(View root) {
        java.util.List<View> views = new java.util.ArrayList<>();
        collect(root, views);
        java.util.List<EditText> edits = new java.util.ArrayList<>();
        for (View v : views) {
            if (v instanceof EditText && v.isShown()) edits.add((EditText) v);
        }
        // This guard keeps the form from being refilled on later steps. It gives up when fewer
        // than two visible EditTexts exist, or when the second, the password field, already holds
        // text. The first field is overwritten whatever it holds.
        if (edits.size() < 2 || edits.get(1).length() > 0) return false;
        edits.get(0).setText(System.getProperty("start.phone"));
        edits.get(1).setText(System.getProperty("start.password"));
        // The button is looked up by its resource name at run time. If no view is found, fill
        // returns false, so run does not idle for the login.
        int id = root.getResources().getIdentifier("btn_login_login", "id", root.getContext().getPackageName());
        View button = root.findViewById(id);
        // The password is masked in the log; only the phone is echoed.
        System.out.println("[start] typed " + System.getProperty("start.phone") + " / ****, tapping login");
        return button != null && button.performClick();
    }

    /**
     * Depth-first preorder walk: a parent comes before its children, and siblings keep their child
     * order. That order decides which EditTexts count as "first" in fill.
     */
    private static void collect(View v, java.util.List<View> out) {
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    private static void print(Activity a) {
        java.util.List<View> views = new java.util.ArrayList<>();
        collect(a.getWindow().getDecorView(), views);
        StringBuilder sb = new StringBuilder();
        for (View v : views) {
            // Text wins over hint. An empty field with hint "Phone" prints as " [(Phone)]", and
            // one holding "138" prints " [138]".
            if (v instanceof TextView && v.isShown()) {
                CharSequence t = ((TextView) v).getText();
                CharSequence h = ((TextView) v).getHint();
                if (t != null && t.length() > 0) sb.append(" [").append(t).append(']');
                else if (h != null && h.length() > 0) sb.append(" [(").append(h).append(")]");
            }
        }
        System.out.println("[start] " + a.getClass().getSimpleName() + " shows:" + sb);
        // The latest dialog may belong to an earlier screen, so it is printed only while still
        // showing. Only non-empty texts are printed, not hints.
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) {
            java.util.List<View> dv = new java.util.ArrayList<>();
            collect(d.getWindow().getDecorView(), dv);
            StringBuilder ds = new StringBuilder();
            for (View v : dv) {
                if (v instanceof TextView && v.isShown() && ((TextView) v).length() > 0) ds.append(" [").append(((TextView) v).getText()).append(']');
            }
            System.out.println("[start] dialog shows:" + ds);
        }
    }

    /**
     * Waits the whole maxMillis in real time and never returns early. It runs the main looper's
     * queued work every 20 ms, so replies posted from other threads are handled: idle(3000) is
     * about 150 rounds.
     */
    private static void idle(long maxMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + maxMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
