package com.evrerel.qidian.mail.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.evrerel.qidian.app.db.daohelper.ConversationDaoHelper;
import com.evrerel.qidian.common.utils.MyLogger;
import com.evrerel.qidian.mail.account.MailAccount;
import com.evrerel.qidian.mail.controller.MessagingController;
import com.evrerel.qidian.mail.preferences.Preferences;
import com.evrerel.qidian.main.receiver.MailPullReceiver;

/**
 * 定时收信：同步各邮箱帐号的收件箱（新邮件经 MailListChangeEvent 通知列表），更新邮件会话的未读数，
 * 然后让 MailPullReceiver 安排下一次。
 */
public class MailPollService extends Service {

    public static final String START_SERVICE = "com.evrerel.qidian.mail.service.MailPollService.START_SERVICE";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        if (intent != null && START_SERVICE.equals(intent.getAction())) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    poll();
                    sendBroadcast(new Intent(MailPullReceiver.RECEIVER_POLL_SERVICE).setPackage(getPackageName()));
                    stopSelf(startId);
                }
            }, "MailPollService").start();
        } else {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    private void poll() {
        for (MailAccount account : Preferences.getIntance(this).getAccounts()) {
            try {
                int newMessages = MessagingController.getInstance(getApplication()).synchronizeMailboxSynchronous(account, account.getInboxFolderName());
                MyLogger.getLogger().d("MailPollService: " + newMessages + " new mail(s) for " + account.getUuid());
                if (newMessages > 0 && ConversationDaoHelper.getInstance().isMailConversationExit()) {
                    int folderId = account.getLocalStore().getFolder(account.getInboxFolderName()).getId();
                    ConversationDaoHelper.getInstance().updateMailUnreadNum((int) account.getLocalStore().getUnreadCount(folderId));
                }
            } catch (Exception e) {
                MyLogger.getLogger().e("MailPollService poll", e);
            }
        }
    }
}
