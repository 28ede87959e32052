/*
 * Builds and posts Android status-bar notifications for task updates, team messages, new-member
 * approvals, chats, mail-sending status and per-app system pushes, all through one lazily created
 * instance. Each tappable notification carries a broadcast with action
 * "com.evrerel.qidian.receiver_notif_task" and a "notification_type" extra (0 task, 2 one-to-one
 * chat, 3 group chat, 4 new member, 5 team, 8 system), so one receiver can tell the kinds apart.
 * RCSApp flags decide whether task, team, member and chat notifications are posted at all, whether
 * message detail is shown, and whether sound and vibration are added to lights. Task notifications
 * are tracked in an in-memory list, so repeated updates to one task add to a count and reuse an
 * id. Conversation notifications use the conversation id plus 105 as their slot, and all mail
 * states share slot 888.
 */
package com.evrerel.qidian.message.manager;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evrerel.qidian.R;
import com.evrerel.qidian.app.RCSApp;
import com.evrerel.qidian.app.db.bean.Contact;
import com.evrerel.qidian.app.db.bean.Conversation;
import com.evrerel.qidian.app.db.bean.Dynamic;
import com.evrerel.qidian.app.db.bean.GroupEQ;
import com.evrerel.qidian.app.db.bean.Task;
import com.evrerel.qidian.app.db.daohelper.ContactDaoHelper;
import com.evrerel.qidian.app.db.daohelper.GroupDaoHelper;
import com.evrerel.qidian.app.db.daohelper.MessageDaoHelper;
import com.evrerel.qidian.common.utils.BitmapUtil;
import com.evrerel.qidian.main.manager.AccountManager;
import com.evrerel.qidian.message.utils.MsgUtils;
import com.evrerel.qidian.task.adapter.TaskTabAdapter;

import java.util.ArrayList;
import java.util.List;

public class NotificationManager {

    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static NotificationManager mNotificationManager;
    /**
     * One entry per task that has a task notification showing, in creation order. New ids are the
     * last entry's id plus one, so ids ascend along the list. Entries are removed only by
     * clearTaskNotification.
     */
    private List<NotifItem> notifItemList = new ArrayList<NotificationManager.NotifItem>();
    private NotificationManager() {
    }

    /**
     * Double-checked locking: the unsynchronized check skips the lock once the instance exists,
     * and the check inside the lock keeps two threads from each creating one.
     */
    public static NotificationManager getInstance() {
        if (mNotificationManager == null) {
            synchronized (NotificationManager.class) {
                if (mNotificationManager == null) {
                    mNotificationManager = new NotificationManager();
                }
            }

        }
        return mNotificationManager;
    };


    /**
     * Cancels only the task notifications recorded in notifItemList. Conversation, mail and system
     * notifications use other ids and stay visible.
     */
    public void clearTaskNotification() {
        android.app.NotificationManager notificationManager = (android.app.NotificationManager) RCSApp.getInstance()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        for(NotifItem notifItem : notifItemList){
            notificationManager.cancel(notifItem.notifId);
        }

        // Emptying the list also resets id allocation, because the next task notification gets
        // 1000 again when the list is empty.
        notifItemList.clear();
    }

    /**
     * Finds or creates the tracking entry for the task, adds currentUpdateSize to its running
     * count and reposts under the entry's fixed id. Example: on an empty list, task 42 with size 1
     * gets id 1000 and no count prefix. A later call for task 42 with size 2 raises the count to 3
     * and replaces notification 1000 with text starting "[3条]".
     */
    public void showTaskNotification(Task task, int currentUpdateSize, Dynamic lastestDynamic) {
        if(!RCSApp.NOTIFY_RECEVICE){
            return;
        }
        NotifItem notifItem = null;
        for(NotifItem temp : notifItemList){
            // changeId holds the task id as a string, so the task id is converted the same way
            // before comparing.
            if(temp.changeId.equals(String.valueOf(task.getTaskId()))){
                temp.size += currentUpdateSize;
                notifItem = temp;
                break;
            }
        }

        if(notifItem == null){
            notifItem = new NotifItem();
            // Example: if the list holds ids 1000 and 1001, the new entry gets 1002. The first
            // entry after an empty list gets 1000.
            notifItem.notifId = notifItemList.size() > 0?notifItemList.get(notifItemList.size()-1).notifId + 1 : 1000;
            notifItem.size = currentUpdateSize;
            notifItem.changeId = String.valueOf(task.getTaskId());
            notifItemList.add(notifItem);
        }

        CharSequence content = (notifItem.size == 1?"":("["+notifItem.size+"条]")) + (RCSApp.NOTIFY_SHOW_DETAIL?TaskTabAdapter.explainDynamic(RCSApp
                        .getInstance(), lastestDynamic):"事儿消息");
        // Unlike the other builders here, no auto-cancel is set, so tapping does not remove the
        // notification. It stays until clearTaskNotification cancels it.
        android.app.Notification.Builder builder = new android.app.Notification.Builder(RCSApp
                .getInstance()).setWhen(System.currentTimeMillis())
                .setLargeIcon(BitmapUtil.drawableToBitmap(RCSApp.getInstance().getResources()
                        .getDrawable(R.drawable.public_task_notify_big)))
                .setSmallIcon(R.drawable.public_notify_small).setContentTitle(RCSApp.NOTIFY_SHOW_DETAIL?task.getContent():"事儿")
                .setContentText(content)
                .setTicker(content).setOngoing(false)
                .setPriority(android.app.Notification.PRIORITY_HIGH);

        // Lights are always on. Sound and vibration are OR-ed in per flag, so with both flags on
        // the value is DEFAULT_LIGHTS | DEFAULT_SOUND | DEFAULT_VIBRATE. The other builders below
        // use the same scheme.
        int defaults = android.app.Notification.DEFAULT_LIGHTS;
        if (RCSApp.NOTIFY_VOICE) {
            defaults |= android.app.Notification.DEFAULT_SOUND;
        }
        if (RCSApp.NOTIFY_VIBRATE) {
            defaults |= android.app.Notification.DEFAULT_VIBRATE;
        }
        builder.setDefaults(defaults);
        Intent resultIntent = new Intent("com.evrerel.qidian.receiver_notif_task");
        resultIntent.putExtra("task_id", task.getTaskId());
        resultIntent.putExtra("notification_type", 0);
        // Extras are not part of PendingIntent identity, so each task uses its notification id as
        // the request code to get its own PendingIntent. FLAG_UPDATE_CURRENT replaces its extras
        // with the ones from the latest call for that task.
        PendingIntent resultPendingIntent = PendingIntent
                .getBroadcast(RCSApp.getInstance(), notifItem.notifId, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentIntent(resultPendingIntent);
        android.app.NotificationManager notificationManager = (android.app.NotificationManager) RCSApp.getInstance()
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // Reusing the entry's id replaces the task's earlier notification instead of adding a
        // second one.
        notificationManager.notify(notifItem.notifId, builder.build());
    }

    /**
     * Posts or replaces the team notification for one conversation under id conversation id + 105.
     * The text comes from the conversation's latest message content and type and its unread count.
     */
    public void showGroupTeamNotification(Conversation conversation) {
        if(!RCSApp.NOTIFY_RECEVICE){
            return;
        }
        String message = conversation.getMsg_content();

        // parseInt throws NumberFormatException if the stored content type is not a decimal
        // integer. Types -2, 1, 2, 5 and 8 are replaced by bracketed labels. Any other type keeps
        // the raw text, cut to its first 100 characters.
        switch (Integer.parseInt(conversation.getMsg_content_type())) {
            case -2:
                message = "[鸡毛信]";
                break;
            case 1:
                message = "[图片]";
                break;
            case 2:
                message = "[语音]";
                break;
            case 5:
                message = "[文件]";
                break;
            case 8:
                message = "[图文]";
                break;
            default:
                if (message.length() > 100) {
                    message = message.substring(0, 100);
                }
                break;

        }
        String content;
        // Counts of 0 or 1 show no prefix. For example, an unread count of 4 gives "[4条]一起团队:"
        // followed by the message.
        if (conversation.getUnread_count() <= 1) {
            content = "一起团队:" + message;
        } else {
            content = "[" + conversation.getUnread_count() + "条]一起团队:" + message;
        }

        Notification.Builder builder = new Notification.Builder(RCSApp.getInstance())
                .setWhen(System.currentTimeMillis())
                .setLargeIcon(
                        BitmapUtil.drawableToBitmap(RCSApp.getInstance().getResources()
                                .getDrawable(R.drawable.public_msg_notify_big)))
                .setSmallIcon(R.drawable.public_notify_small).setContentText(content)
                .setContentTitle("一起团队")
                .setTicker(content).setOngoing(false).setAutoCancel(true)
                .setPriority(Notification.PRIORITY_HIGH);

        int defaults = Notification.DEFAULT_LIGHTS ;
        if (RCSApp.NOTIFY_VOICE) {
            defaults |= Notification.DEFAULT_SOUND;
        }
        if (RCSApp.NOTIFY_VIBRATE) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }
        builder.setDefaults(defaults);
        Intent resultIntent = new Intent("com.evrerel.qidian.receiver_notif_task");
        resultIntent.putExtra("conv_id", conversation.getId());
        resultIntent.putExtra("notification_type", 5);
        // The request code equals the notification id, so each conversation gets its own
        // PendingIntent, and FLAG_UPDATE_CURRENT swaps in this call's extras. Team, new-member and
        // chat notifications for the same conversation id share this slot, and the later one
        // replaces the earlier.
        PendingIntent resultPendingIntent = PendingIntent.getBroadcast(
                RCSApp.getInstance(), conversation.getId().intValue() + 105, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(resultPendingIntent);
        android.app.NotificationManager notificationManager = (android.app.NotificationManager) RCSApp.getInstance()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancelling first makes the notification get posted again instead of updated in place.
        // The other conversation and mail methods do the same.
        notificationManager.cancel(conversation.getId().intValue() + 105);
        notificationManager.notify(conversation.getId().intValue() + 105, builder.build());
    }

    /**
     * Same pattern as the team notification, but the text is the raw message content with no type
     * labels or length cut.
     */
    public void showAdminApproveNotification(Conversation conversation) {
        if(!RCSApp.NOTIFY_RECEVICE){
            return;
        }
        String content;
        if (conversation.getUnread_count() <= 1) {
            content = "新成员:" + conversation.getMsg_content();
        } else {
            content = "[" + conversation.getUnread_count() + "条]新成员:" + conversation.getMsg_content();
        }

        Notification.Builder builder = new Notification.Builder(RCSApp.getInstance())
                .setWhen(System.currentTimeMillis())
                .setLargeIcon(
                        BitmapUtil.drawableToBitmap(RCSApp.getInstance().getResources()
                                .getDrawable(R.drawable.public_msg_notify_big)))
                .setSmallIcon(R.drawable.public_notify_small).setContentText(content)
                .setContentTitle("新成员")
                .setTicker(content).setOngoing(false).setAutoCancel(true)
                .setPriority(Notification.PRIORITY_HIGH);
        int defaults = Notification.DEFAULT_LIGHTS ;
        if (RCSApp.NOTIFY_VOICE) {
            defaults |= Notification.DEFAULT_SOUND;
        }
        if (RCSApp.NOTIFY_VIBRATE) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }
        builder.setDefaults(defaults);
        Intent resultIntent = new Intent("com.evrerel.qidian.receiver_notif_task");
        // Only the type is sent. No conversation id goes to the receiver for this kind.
        resultIntent.putExtra("notification_type", 4);
        PendingIntent resultPendingIntent = PendingIntent.getBroadcast(
                RCSApp.getInstance(), conversation.getId().intValue() + 105, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentIntent(resultPendingIntent);
        android.app.NotificationManager notificationManager = (android.app.NotificationManager) RCSApp.getInstance()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(conversation.getId().intValue() + 105);
        notificationManager.notify(conversation.getId().intValue() + 105, builder.build());
    }

    /**
     * Group_id null means a one-to-one chat keyed by mAddress (conversation kind 0). Otherwise it
     * is a group chat keyed by group_id (kind 1), and the group record is loaded for the title.
     * The MsgUtils calls create the notification-setting and conversation records if they do not
     * exist yet.
     */
    public void showChatNotification(String group_id, String mAddress, String message,
                                      int type) {
        if(!RCSApp.NOTIFY_RECEVICE){
            return;
        }

        com.evrerel.qidian.app.db.bean.Notification notification;
        Conversation conversation;
        GroupEQ group = null;

        if (group_id == null) {
            notification = MsgUtils.createNotificationIfNotExits(mAddress);
            conversation = MsgUtils.createConvertionIfNoExits(mAddress, 0);
        } else {
            notification = MsgUtils.createNotificationIfNotExits(group_id);
            conversation = MsgUtils.createConvertionIfNoExits(group_id, 1);
            group = GroupDaoHelper.getInstance().getGroupByGroupId(group_id);
        }

        String content = null;

        // A conversation muted with get_notify() == 1 gets no notification, except for types -2
        // and 11. For example, a muted type-1 image returns here, while a muted type -2 still
        // shows.
        if (notification.get_notify() == 1 && type != -2 && type != 11 )// 屏蔽
        {
            return;
        }
        // Unlike the team method, type 8 has no label here and falls to the default branch. Any
        // type not listed, including 11, shows the message text cut to 100 characters.
        switch (type) {
            case -2:
                content = "[鸡毛信]";
                break;
            case 1:
                content = "[图片]";
                break;
            case 2:
                content = "[语音]";
                break;
            case 5:
                content = "[文件]";
                break;
            default:
                if (message.length() > 100) {
                    content = message.substring(0, 100);
                } else {
                    content = message;
                }
                break;

        }

        String name;

        // The sender uid is the part of mAddress before the first "_". For example, "123_x" looks
        // up "123". With no matching contact, the whole mAddress is shown as the name.
        Contact contact = ContactDaoHelper.getInstance().getContactByUid(mAddress.split("_")[0]);
        name = contact == null ? mAddress : contact.getName();

        //群中有人@自己时需要提示
        boolean hasAtMe = false;
        // The @-me check runs only for group chats and only when an account is logged in.
        // Otherwise hasAtMe stays false.
        if(group != null) {
            if (AccountManager.getInstance().getAccount() != null){
                hasAtMe = MessageDaoHelper.getInstance().getAtMeMessage(conversation.getId(), AccountManager.getInstance().getAccount().getUserId());
            }
        }

        String ticker;
        // Detail is shown only when the global flag is on and this conversation's
        // get_notify_detail() is not 1. Otherwise a generic string resource replaces the content.
        // Example: unread 3, @-me and detail allowed gives "[3条][有人@我]" + name + ":" + content.
        if (conversation.getUnread_count() <= 1) {
            if(RCSApp.NOTIFY_SHOW_DETAIL && notification.get_notify_detail() != 1){
            ticker = (hasAtMe?"[有人@我]":"") + name + ":" + content;
            }else{
                ticker =(hasAtMe?"[有人@我]":"") +  name + ":"
                        + RCSApp.getInstance().getString(R.string.a_new_msg_notify);
            }
        } else {
            if(RCSApp.NOTIFY_SHOW_DETAIL && notification.get_notify_detail() != 1){
                ticker ="[" + conversation.getUnread_count() + "条]" + (hasAtMe?"[有人@我]":"")   +name
                        + ":" + content;
            }else{
                ticker ="[" + conversation.getUnread_count() + "条]" + (hasAtMe?"[有人@我]":"") + name
                        + ":"
                        + RCSApp.getInstance().getString(R.string.a_new_msg_notify); }
        }

        // Uses the launcher icon and PRIORITY_DEFAULT, while the other message kinds use HIGH.
        Notification.Builder builder = new Notification.Builder(RCSApp.getInstance())
                .setWhen(System.currentTimeMillis())
                .setLargeIcon(
                        BitmapUtil.drawableToBitmap(RCSApp.getInstance().getResources()
                                .getDrawable(R.drawable.ic_launcher)))
                .setSmallIcon(R.drawable.ic_launcher).setContentText(ticker)
                .setTicker(ticker).setOngoing(false).setAutoCancel(true).setPriority(Notification.PRIORITY_DEFAULT);
        // One-to-one titles use the contact name, or the raw address if there is no contact. Group
        // titles use the group subject, or a generic label when the group lookup returned null.
        if (group_id == null) {
            builder.setContentTitle(contact != null ? contact.getName() : mAddress);
        }else{
            builder.setContentTitle(group == null ? "群消息" : group
                    .getSubject());
        }
        int defaults = Notification.DEFAULT_LIGHTS;
        if (RCSApp.NOTIFY_VOICE) {
            defaults |= Notification.DEFAULT_SOUND;
        }
        if (RCSApp.NOTIFY_VIBRATE) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }

        builder.setDefaults(defaults);

        Intent resultIntent = new Intent("com.evrerel.qidian.receiver_notif_task");
        resultIntent.putExtra("conv_id", conversation.getId());
        // The receiver tells chat kinds apart by this extra: 2 for one-to-one, 3 for group.
        if (group_id == null) {
            resultIntent.putExtra("notification_type", 2);
        } else {
            resultIntent.putExtra("notification_type", 3);
        }
        PendingIntent resultPendingIntent = PendingIntent.getBroadcast(
                RCSApp.getInstance(), conversation.getId().intValue() + 105, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentIntent(resultPendingIntent);
        android.app.NotificationManager notificationManager = (android.app.NotificationManager) RCSApp.getInstance()
                .getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.cancel(conversation.getId().intValue() + 105);
        notificationManager.notify(conversation.getId().intValue() + 105, builder.build());
    }

    /**
     * All three mail states and clearMailSengdingNotification share the fixed id 888, so only the
     * latest mail state is ever shown. The notification is ongoing, so it cannot be swiped away,
     * and it has no content intent, so tapping does nothing.
     */
    public void showSendingMailNotify() {
        android.app.NotificationManager notificationManager = (android.app.NotificationManager) RCSApp.getInstance()
                .getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(RCSApp.getInstance());
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setWhen(System.currentTimeMillis());
        builder.setOngoing(true);
        builder.setTicker("正在发送邮件...");
        builder.setContentTitle("邮件");
        builder.setContentText("正在发送邮件");
        builder.setAutoCancel(true);
        builder.setPriority(Notification.PRIORITY_HIGH);
        builder.setContentIntent(null);
        notificationManager.cancel(888);
        notificationManager.notify(888, builder.build());
    }

    /**
     * Replaces whatever mail state is in slot 888 with the failure message. Being ongoing, it
     * stays until another mail method or clearMailSengdingNotification runs.
     */
    public void showSendingMailFailNotify() {
        android.app.NotificationManager notificationManager = (android.app.NotificationManager) RCSApp.getInstance()
                .getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(RCSApp.getInstance());
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setWhen(System.currentTimeMillis());
        builder.setOngoing(true);
        builder.setTicker("邮件发送失败！");
        builder.setContentTitle("邮件");
        builder.setContentText("邮件发送失败！");
        builder.setAutoCancel(true);
        builder.setPriority(Notification.PRIORITY_HIGH);
        builder.setContentIntent(null);
        notificationManager.cancel(888);
        notificationManager.notify(888, builder.build());
    }

    /**
     * Replaces the mail slot 888 with the success message, under the same ongoing, no-tap-action
     * setup as the other two states.
     */
    public void showSendingMailSuccessNotify() {
        android.app.NotificationManager notificationManager = (android.app.NotificationManager) RCSApp.getInstance()
                .getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(RCSApp.getInstance());
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setWhen(System.currentTimeMillis());
        builder.setOngoing(true);
        builder.setTicker("邮件发送成功！");
        builder.setContentTitle("邮件");
        builder.setContentText("邮件发送成功！");
        builder.setAutoCancel(true);
        builder.setPriority(Notification.PRIORITY_HIGH);
        builder.setContentIntent(null);
        notificationManager.cancel(888);
        notificationManager.notify(888, builder.build());
    }

    /**
     * Removes whichever mail state is currently in slot 888.
     */
    public void clearMailSengdingNotification() {
        ((android.app.NotificationManager) RCSApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(888);
    }

    /**
     * Looks up the title and link for appId in the login corporation's config JSON under "more"
     * then "apps", then posts one notification per app id. It needs a logged-in account with a
     * login corporation, since both are dereferenced directly. It does not check NOTIFY_RECEVICE.
     * With empty config or no matching app, title and link stay empty strings.
     */
    public void showSystemNotification(String content, String appId) {
        String link = "";
        String title = "";
        String configInfo = AccountManager.getInstance().getAccount().getLoginCorporation().getConfigInfo();
        if(!TextUtils.isEmpty(configInfo)){
            JSONObject configInfoJson = JSON.parseObject(configInfo);
            JSONObject more = configInfoJson.getJSONObject("more");
            // When config text is present, it must contain a "more" object holding an "apps"
            // array. Otherwise the following calls dereference null.
            JSONArray plugs = more.getJSONArray("apps");
            int len = plugs.size();
            for(int i =0 ; i < len ;i++){
                JSONObject plug = plugs.getJSONObject(i);
                String app_id = plug.getString("app_id");
                // The loop does not stop at a match, so if several entries share the app id, the
                // last one's link and title win.
                if(app_id.equals(appId)){
                    link = plug.getString("link");
                    title = plug.getString("title");
                }
            }
        }
        Notification.Builder builder = new Notification.Builder(RCSApp.getInstance())
                .setWhen(System.currentTimeMillis())
                .setLargeIcon(
                        BitmapUtil.drawableToBitmap(RCSApp.getInstance().getResources()
                                .getDrawable(R.drawable.public_msg_notify_big)))
                .setSmallIcon(R.drawable.public_notify_small).setContentText(content)
                .setContentTitle(title)
                .setTicker(title).setOngoing(false).setAutoCancel(true)
                .setPriority(Notification.PRIORITY_HIGH);
        int defaults = Notification.DEFAULT_LIGHTS ;
        if (RCSApp.NOTIFY_VOICE) {
            defaults |= Notification.DEFAULT_SOUND;
        }
        if (RCSApp.NOTIFY_VIBRATE) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }
        builder.setDefaults(defaults);
        Intent resultIntent = new Intent("com.evrerel.qidian.receiver_notif_task");
        resultIntent.putExtra("notification_type", 8);
        resultIntent.putExtra("web_title", title);
        resultIntent.putExtra("web_url", link);
        resultIntent.putExtra("web_app_id", appId);
        // appId's hashCode is both the request code and the notification id, so a new push for the
        // same app replaces the earlier one and its extras. The receiver gets type 8 with the
        // title, URL and app id.
        PendingIntent resultPendingIntent = PendingIntent.getBroadcast(
                RCSApp.getInstance(), appId.hashCode(), resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentIntent(resultPendingIntent);
        android.app.NotificationManager notificationManager = (android.app.NotificationManager) RCSApp.getInstance()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        int id = appId.hashCode();
        notificationManager.cancel(id);
        notificationManager.notify(id, builder.build());
    }


    /**
     * Tracking record for one task notification: notifId is the id it was posted under, size is
     * the running count of updates shown in the "[n条]" prefix, and changeId is the task id as a
     * string, used for matching.
     */
    private class NotifItem{
        public int notifId = 0;
        public int size = 0;
        public String changeId;
    }

}
