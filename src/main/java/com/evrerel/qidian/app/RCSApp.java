/*
 * Sets up the app once per process and makes it reachable through statics and getInstance.
 * onCreate first stores the instance and application context, creates a main-looper Handler and a
 * five-thread pool, and records the screen size. It then has FileUtil prepare its paths before
 * copying them and before the image loader's disk cache is placed under FileUtil.MTC_CACHE_PATH.
 * The upload endpoint and the IM SDK take the server from the default preferences, while the
 * notification flags come from the account preferences. The remaining methods read and write small
 * values in those preferences or report whether the app process is in the foreground.
 */
package com.evrerel.qidian.app;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.evrerel.qidian.app.db.bean.Contact;
import com.evrerel.qidian.app.db.bean.ContactOrg;
import com.evrerel.qidian.app.db.bean.Organization;
import com.evrerel.qidian.common.utils.FileUtil;
import com.evrerel.qidian.common.utils.app.HttpEqClient;
import com.evrerel.qidian.common.utils.app.UploadFileAsync;
import com.evrerel.qidian.contact.bean.FileBean;
import com.evrerel.qidian.main.bean.Account;
import com.evrerel.qidian.main.manager.AccountManager;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The application: sets up what the whole tree relies on (storage paths, image loader, upload
 * server, notification flags, screen size, the shared executor and the main-thread handler) and
 * holds the app-wide state the screens and managers share.
 */
public class RCSApp extends Application {

    /**
     * Set in onCreate, so getInstance returns null if it is called before the application has been
     * created.
     */
    private static RCSApp instance;
    public static Context mContext;

    /**
     * Pixels, taken from the display metrics when onCreate ran.
     */
    public static int screen_width;
    public static int screen_height;

    /** true while one of our activities is in the foreground (kept by NewBaseActivity) */
    public static boolean isActiveForeground = false;

    public static String MTC_SAVE_PATH;
    public static String MTC_DATA_PATH;

    /** 0 = no full contact load running, 1 = a full load is running */
    public static AtomicInteger dbReady = new AtomicInteger(0);
    public static AtomicBoolean reloadContact = new AtomicBoolean(false);
    public static AtomicBoolean uploadlog = new AtomicBoolean(false);
    public static AtomicBoolean deleteOrCloseAccountMessageReceived = new AtomicBoolean(false);

    /** the directory as last loaded (NetContactFragmentContainer), kept between screens */
    public static List<Contact> mContactLists;
    public static List<Organization> mOrgLists;
    public static List<FileBean> mDatass;
    public static Organization root;
    public static ConcurrentHashMap<String, List<String>> mContactUidOrgIdMap;
    public static List<ContactOrg> mContactOrgList;

    /** notification settings; SetActivity changes and saves them */
    public static boolean NOTIFY_RECEVICE = true;
    public static boolean NOTIFY_SHOW_DETAIL = true;
    public static boolean NOTIFY_VOICE = true;
    public static boolean NOTIFY_VIBRATE = true;
    public static boolean VOICE_PLAY_IN_CELL = false;

    private static final String RELAX_START_TIME = "relax_start_time";

    /**
     * Shared by callers of getExecutorServices. Tasks submitted while all five threads are busy
     * wait in the pool's queue.
     */
    private ExecutorService executorService;
    private Handler mainThreadHandler;
    /**
     * Kept only in memory, so it is false again after each process start.
     */
    private boolean updateHint = false;

    public static RCSApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mContext = getApplicationContext();
        mainThreadHandler = new Handler(Looper.getMainLooper());
        // Created before anything below runs, so the pool is ready as soon as onCreate returns.
        executorService = Executors.newFixedThreadPool(5);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        screen_width = dm.widthPixels;
        screen_height = dm.heightPixels;

        // Must run before the two copies below, which read the paths FileUtil holds after this
        // call, and before initImageLoader uses its cache path.
        FileUtil.initApplicationFile();
        MTC_DATA_PATH = FileUtil.MTC_DATA_PATH;
        MTC_SAVE_PATH = FileUtil.MTC_SAVE_PATH;

        initImageLoader();
        initUploadServer();
        loadNotifySettings();

        // The IM SDK follows the app's server setting (HttpEqClient_url).
        com.littlec.sdk.manager.CMIMHelper.init(this, getPreferences());
    }

    private void initImageLoader() {
        // Three loading threads and a disk cache with no size limit.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPoolSize(3)
                .diskCache(new UnlimitedDiskCache(new File(FileUtil.MTC_CACHE_PATH)))
                .build();
        ImageLoader.getInstance().init(config);
    }

    /** the file service lives under /pafs of the configured server */
    private void initUploadServer() {
        // HttpEqClient.HTTP_APP_SERVER_RELEASE is used when no server has been saved under this
        // key.
        String server = getPreferences().getString("HttpEqClient_url", HttpEqClient.HTTP_APP_SERVER_RELEASE);
        // Drops one trailing slash so the join below has a single separator: a saved "x/" gives
        // "x/pafs", not "x//pafs". Only one slash is removed.
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        UploadFileAsync.init(server + "/pafs");
    }

    /** the notification settings SetActivity saved in the account preferences */
    private void loadNotifySettings() {
        // Reads the account's preferences, not getPreferences(). Each missing key falls back to
        // the value its field starts with.
        SharedPreferences prefs = AccountManager.getInstance().getPreferences();
        NOTIFY_RECEVICE = prefs.getBoolean("notify_recevice", true);
        NOTIFY_SHOW_DETAIL = prefs.getBoolean("notify_show_detail", true);
        NOTIFY_VOICE = prefs.getBoolean("notify_voice", true);
        NOTIFY_VIBRATE = prefs.getBoolean("notify_vibrate", true);
        VOICE_PLAY_IN_CELL = prefs.getBoolean("voice_play_in_cell", false);
    }

    /** adds a version the user chose to skip to "<uid>_IGNORE_VERSION" (';'-separated) */
    public void appendIgnoreVersion(String version) {
        Account account = AccountManager.getInstance().getAccount();
        // Without an account there is no uid for the key, so the version is not saved.
        if (account == null) {
            return;
        }
        String key = account.getUserId() + "_IGNORE_VERSION";
        String versions = getPreferences().getString(key, "");
        // Example: an empty value becomes "2.0", and appending "2.1" then gives "2.0;2.1". A
        // version already in the list is appended again.
        versions = TextUtils.isEmpty(versions) ? version : versions + ";" + version;
        // commit writes synchronously, so the list is on disk when this method returns.
        getPreferences().edit().putString(key, versions).commit();
    }

    public SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }

    public ExecutorService getExecutorServices() {
        return executorService;
    }

    public Handler getMainThreadHandler() {
        return mainThreadHandler;
    }

    public void setRelaxStartTime(long time) {
        getPreferences().edit().putLong(RELAX_START_TIME, time).commit();
    }

    public long getRelaxStartTime() {
        // Returns 0 when no time has ever been saved.
        return getPreferences().getLong(RELAX_START_TIME, 0);
    }

    public void setUpdateHint(boolean hint) {
        updateHint = hint;
    }

    public boolean getUpdateHint() {
        return updateHint;
    }

    public boolean isAppOnForeground() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        // With no process list, the app cannot be shown to be in the foreground, so the method
        // reports false.
        if (appProcesses == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // Only a process named exactly like the package matches, so a separate process whose
            // name has a ":" suffix does not count.
            if (appProcess.processName.equals(getPackageName())
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }
}
