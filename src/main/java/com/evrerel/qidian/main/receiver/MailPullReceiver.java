/*
 * Reschedules mail polling: on the restart action it sets a one-shot alarm that later starts
 * MailPollService with START_SERVICE. For other actions it returns the wake lock id it was given.
 */
package com.evrerel.qidian.main.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.evrerel.qidian.common.base.service.CoreReceiver;
import com.evrerel.qidian.common.utils.MyLogger;
import com.evrerel.qidian.mail.service.MailPollService;

public class MailPullReceiver extends CoreReceiver {
    public static final String RECEIVER_POLL_SERVICE = "com.evrerel.qidian.receiver_restart_pollservice";

    @Override
    public Integer receive(Context context, Intent intent, Integer wakeLockId) {
        MyLogger.getLogger().d("Poll receiver receive something");
        if (RECEIVER_POLL_SERVICE.equals(intent.getAction())) {
            wakeLockId = null;

            // restart poll service in 15 minutes
            Intent pollService = new Intent(context, MailPollService.class);
            pollService.setAction(MailPollService.START_SERVICE);
            // Fixed request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so a repeat
            // broadcast replaces the pending alarm instead of adding another.
            PendingIntent pendingIntent = PendingIntent.getService(context, 0, pollService,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // 900000 ms is 15 × 60 × 1000; RTC_WAKEUP counts wall-clock time and wakes the device.
            alarm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 900000L, pendingIntent);
        }

        return wakeLockId;
    }

}
