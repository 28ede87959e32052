/*
 * Handles a click on a task notification. If the database name is still empty it opens
 * LoginActivity; otherwise it starts MainTabActivity and forwards the notification type with the
 * extras that type needs. Other actions are left alone and their wake lock id is returned
 * unchanged, while the handled action returns null.
 */
package com.evrerel.qidian.main.receiver;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.evrerel.qidian.app.RCSApp;
import com.evrerel.qidian.app.db.DbManager;
import com.evrerel.qidian.common.base.service.CoreReceiver;
import com.evrerel.qidian.common.utils.MyLogger;
import com.evrerel.qidian.main.activity.LoginActivity;
import com.evrerel.qidian.main.activity.MainTabActivity;
import com.evrerel.qidian.main.manager.NotificationContants;

public class NotifClickReceiver extends CoreReceiver {
    public static final String RECEIVER_NOTIF_OF_TASK = "com.evrerel.qidian.receiver_notif_task";

    @Override
    public Integer receive(Context context, Intent intent, Integer tmpWakeLockId) {
        MyLogger.getLogger(this.getClass().getName()).d(" onNoticlickReceive action = " + intent.getAction());

        String action = intent.getAction();
        if (RECEIVER_NOTIF_OF_TASK.equals(action)) {
            // If the db is not initialized yet, go to LoginActivity first
            if (TextUtils.isEmpty(DbManager.DB_NAME)) {
                Log.d("receiver", "NotifClickReceiver::receive, DB not create, so goto Loginactivity");
                LoginActivity.startByStart(context);
            } else {
                // A missing type gives DEFAULT_CODE, -1, which matches no branch below, so only
                // the type is forwarded.
                int type = intent.getIntExtra(NotificationContants.NOTIFICATION_TYPE, NotificationContants.DEFAULT_CODE);
                MyLogger.getLogger(this.getClass().getName()).d(" type = " + type);

                Intent resultIntent = new Intent(RCSApp.getInstance(), MainTabActivity.class);
                // NEW_TASK is needed because the activity is started from a receiver, not from an
                // activity.
                resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // Gives the intent the same action and category that a launcher start uses.
                resultIntent.setAction(Intent.ACTION_MAIN);
                resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);

                // Same key as NotificationContants.NOTIFICATION_TYPE, written as a literal.
                resultIntent.putExtra("notification_type", type);
                // In NotificationContants, 4 is STARTGROUPCHAT and 1 is TASKFLOW.
                if (4 == type || 1 == type) {
                    // no extra data for these types
                } else {
                    // Types 2, 3 and 5 copy conv_id, type 0 copies task_id and type 8 its web
                    // page. A missing id becomes 0.
                    if (5 == type) {
                        resultIntent.putExtra("conv_id", intent.getLongExtra("conv_id", 0));
                    } else if (2 == type) {
                        resultIntent.putExtra("conv_id", intent.getLongExtra("conv_id", 0));
                    } else if (3 == type) {
                        resultIntent.putExtra("conv_id", intent.getLongExtra("conv_id", 0));
                    } else if (0 == type) {
                        resultIntent.putExtra("task_id", intent.getLongExtra("task_id", 0));
                    } else if (8 == type) {
                        // Web extras are copied as strings; an absent one is copied as null.
                        resultIntent.putExtra("web_title", intent.getStringExtra("web_title"));
                        resultIntent.putExtra("web_url", intent.getStringExtra("web_url"));
                        resultIntent.putExtra("web_app_id", intent.getStringExtra("web_app_id"));
                    }
                }

                context.startActivity(resultIntent);
            }
            // Set for the handled action, whichever activity was started.
            tmpWakeLockId = null;
        }
        return tmpWakeLockId;
    }
}
