/*
 * Sends one text to each comma-separated number on a background thread. SmsManager splits the text
 * into parts, and each part is sent with its own broadcast PendingIntent that carries the number
 * and the part text. Before anything is sent, the shared list in SmsStatusBroadcastReceiver is
 * filled, so a receiver listening for ACTION_SMS_SEND can count the sent-status broadcasts that
 * come back. Callers pass the numbers string first and the content second to execute.
 */
package com.evrerel.qidian.sms.asynctask;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.AsyncTask;
import android.telephony.SmsManager;
import android.util.Log;

import com.evrerel.qidian.sms.receiver.SmsStatusBroadcastReceiver;

import java.util.List;

public class SendSmsTask extends AsyncTask<String, Void, Void>
{

	/**
	 * Action of the sent-status broadcast. The two keys below name its extras for the number and
	 * the part text.
	 */
	public static final String ACTION_SMS_SEND = "com.evrerel.qidian.group_sms.send";
	public static final String TELEPHONE_NUM = "com.evrerel.qidian.group_sms.tele";
	public static final String SMS_CONTENT = "com.evrerel.qidian.group_sms.content";
	SmsStatusBroadcastReceiver mReceiver;
	Activity mActivity;
	
	public SendSmsTask(SmsStatusBroadcastReceiver receiver , Activity activity)
	{
		this.mReceiver = receiver;
		this.mActivity = activity;
	}

	@Override
	protected Void doInBackground(String... params)
	{
		// Needs at least two params, or the index throws.
		String to = params[0];
		String content = params[1];
		
		Intent sentIntent = null;
		PendingIntent pi = null;
		SmsManager smsman = SmsManager.getDefault();
		List<String> divideContents = smsman.divideMessage(content);
		String[] tels = to.split(",");
		// One entry is added per part, so the receiver counts one status broadcast for
		// each part sent. All entries are added before the first part is sent.
		if (mReceiver != null) {
			for (String tel : tels) {
				for (int k = 0; k < divideContents.size(); k++) {
					mReceiver.getSendList().add(tel);
				}
			}
		}
		// Request code for each part, so no two PendingIntents match and FLAG_CANCEL_CURRENT
		// cannot cancel an earlier one. With two numbers and three parts, the codes run 0 to 5.
		int i=0;
		for(String tel:tels){
			for (String msg : divideContents) {
				sentIntent = new Intent(ACTION_SMS_SEND);
				sentIntent.putExtra(TELEPHONE_NUM, tel);
				sentIntent.putExtra(SMS_CONTENT, msg);
				pi = PendingIntent.getBroadcast(mActivity, i++, sentIntent,PendingIntent.FLAG_CANCEL_CURRENT);
				// The delivery intent is null, so only the sent status is reported.
				smsman.sendTextMessage(tel, null, msg, pi,null);		
				Log.e("zll","正在给"+tel+"发送短信，内容:"+msg);
			}
		}
		
		return null;	
	}
	
	
	
	/**
	 * Does nothing beyond the base call.
	 */
	@Override
	protected void onPostExecute(Void result)
	{

		super.onPostExecute(result);
	}


}
