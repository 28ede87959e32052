/*
 * Routes two app-defined broadcasts by action: one passes an attendance reminder to AttendanceMgr,
 * the other opens the main tab screen from a tapped notification. Each handler acts only when the
 * intent carries a string extra under INTENT_PERMISSION equal to a fixed value, and otherwise
 * ignores the broadcast. Before opening the main screen, the notification path checks whether
 * DbManager.DB_NAME is set and opens the login screen when it is not.
 */
package com.evrerel.qidian.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evrerel.qidian.app.RCSApp;
import com.evrerel.qidian.app.db.DbManager;
import com.evrerel.qidian.attendance.manager.AttendanceMgr;
import com.evrerel.qidian.common.utils.MyLogger;
import com.evrerel.qidian.main.activity.LoginActivity;
import com.evrerel.qidian.main.activity.MainTabActivity;
import com.evrerel.qidian.main.manager.NotificationContants;

/**
 * receive system task so far:
 *
 * RECEIVER_ATTENDANCE_OF_TASK
 * 1. 考勤提醒考勤的广播接收器
 * RECEIVER_NOTIF_OF_TASK
 * 2. 点击通知后打开主界面
 */

public class AppSystemReceiver extends BroadcastReceiver {

    /**
     * Extra key whose value both handlers compare against the same fixed string before doing
     * anything.
     */
    public final static String INTENT_PERMISSION = "i_permission";
    public final static String RECEIVER_ATTENDANCE_OF_TASK = "com.evrerel.qidian.receiver_attendance_task";
    public final static String RECEIVER_NOTIF_OF_TASK = "com.evrerel.qidian.receiver_notif_task";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A null or empty action, or any action other than the two constants, is dropped without
        // logging.
        if (!TextUtils.isEmpty(action)) {
            if (RECEIVER_ATTENDANCE_OF_TASK.equals(action)) {
                doTimeMisAction(context, intent);
            } else if (RECEIVER_NOTIF_OF_TASK.equals(action)) {
                doNotifAction(context, intent);
            }
        }
    }

    /**
     * AlarmMgr时间到，app收到计时器广播
     */
    private void doTimeMisAction(Context context, Intent intent) {
        MyLogger.getLogger().d("AppSystemReceiver::doTimeMisAction");
        String permission = intent.getStringExtra(INTENT_PERMISSION);
        if ("23r89yf8h234yr823y89".equals(permission)) {
            MyLogger.getLogger().d("AppSystemReceiver::attendanceAlerm, type=" + intent.getIntExtra("attendanceAlermType", 10000));
            // The type extra is read a second time here; when it is absent, 10000 is passed on
            // unchanged to doSignAlert.
            AttendanceMgr.getInstance().doSignAlert(context, intent.getIntExtra("attendanceAlermType", 10000));
        }
    }

    private void doNotifAction(Context context, Intent intent) {
        MyLogger.getLogger().d("AppSystemReceiver::doNotifAction");
        String str = intent.getStringExtra(INTENT_PERMISSION);

        if ("23r89yf8h234yr823y89".equals(str)) {
            // TextUtils.isEmpty is true for both a null and a zero-length name.
            if (TextUtils.isEmpty(DbManager.DB_NAME)) {
                MyLogger.getLogger().d("AppSystemReceiver::receive, DB not create, so goto Loginactivity");
                LoginActivity.startByStart(context);
            } else {
                int type = intent.getIntExtra("notification_type", NotificationContants.DEFAULT_CODE);
                MyLogger.getLogger().d("AppSystemReceiver::receive, want to start MainTabActivity, type=" + type);
                Intent intent_now = new Intent(RCSApp.getInstance(), MainTabActivity.class);
                // A receiver's Context has no task of its own, so starting an activity from it
                // needs FLAG_ACTIVITY_NEW_TASK.
                intent_now.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent_now.setAction("android.intent.action.MAIN");
                intent_now.addCategory("android.intent.category.LAUNCHER");
                // When the notification carried no type, the value forwarded here is
                // NotificationContants.DEFAULT_CODE.
                intent_now.putExtra("notification_type", type);
                context.startActivity(intent_now);
            }
        }
    }
}
