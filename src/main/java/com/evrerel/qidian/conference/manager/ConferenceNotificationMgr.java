/*
 * Shows and removes one ongoing status-bar conference notification using the application context
 * from RCSApp. showConferenceNotification builds the notification with a tap action that opens
 * MainTabActivity, cancels any earlier one under ID 101, then posts the new one.
 * cancelNotification removes that same ID, so both methods must keep the ID in step.
 */
package com.evrerel.qidian.conference.manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.RCSApp;
import com.evrerel.qidian.main.activity.MainTabActivity;
import com.evrerel.qidian.main.manager.NotificationContants;

/**
 * 会议通知栏
 */
public class ConferenceNotificationMgr {

	private static ConferenceNotificationMgr instance = null;

	private ConferenceNotificationMgr() {

	}

	/**
	 * 获得一个ConferenceNotificationMgr的实例
	 */
	public static ConferenceNotificationMgr getInstance() {
		// The instance is created on the first call and reused after that.
		if (instance == null) {
			instance = new ConferenceNotificationMgr();
		}
		return instance;
	}

	/**
	 * 显示会议通知栏
	 */
	public void showConferenceNotification() {

		// 得到上下文
		Context mContext = RCSApp.getInstance();
		// 获取通知管理器
		NotificationManager nm = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// 新建通知构造器
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				mContext);
		// 设定图标
		builder.setSmallIcon(R.drawable.conference_notification_small_icon);
		// 设置标题
		builder.setContentTitle(mContext.getString(R.string.conference_title));
		// Only the default light is used, so posting this plays no default sound or vibration.
		builder.setDefaults(Notification.DEFAULT_LIGHTS);
		// An ongoing notification cannot be swiped away by the user; only cancelNotification or a
		// later cancel of ID 101 removes it.
		builder.setOngoing(true); // 常驻通知
		// 为通知栏添加notification标志
		// 在Android中Notification.flags属性可以接受的值defined in Notification.FLAG_*
		builder.getNotification().flags = builder.getNotification().flags
				| Notification.FLAG_NO_CLEAR;
		builder.setLargeIcon(BitmapFactory.decodeResource(
				mContext.getResources(), R.drawable.ic_launcher));
		// 设置通知内容
		builder.setContentText(mContext.getString(R.string.enter_conference));
		// 设置状态栏滚动提示
		builder.setTicker(mContext.getString(R.string.conference_tick));
		// 点击后不自动消失
		builder.setAutoCancel(false);

		// 在通知在被点击的时候为用户打开一个activity，添加intent
		Intent notificationIntent = new Intent(mContext, MainTabActivity.class);
		PendingIntent intent;
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
		// The main action and launcher category make this intent match the app's launcher entry.
		notificationIntent.setAction(Intent.ACTION_MAIN).addCategory(
				Intent.CATEGORY_LAUNCHER);
		notificationIntent.putExtra("notification_type", 0);
		stackBuilder.addNextIntent(notificationIntent);
		// With FLAG_UPDATE_CURRENT, a pending intent that already exists for this request code
		// keeps its identity, but its extras are replaced by the new intent's extras.
		intent = stackBuilder.getPendingIntent(NotificationContants.REQUEST_CODE_CONFERENCE,
				PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(intent);

		// 先将上次会议通知取消
		nm.cancel(101);
		// 发起消息(添加), 通知将在状态栏显示
		nm.notify(101, builder.build());
	}

	/**
	 * 取消会议通知栏
	 */
	public void cancelNotification() {
		((NotificationManager) RCSApp.getInstance()
				.getSystemService(Context.NOTIFICATION_SERVICE))
				.cancel(101);
	}
}
