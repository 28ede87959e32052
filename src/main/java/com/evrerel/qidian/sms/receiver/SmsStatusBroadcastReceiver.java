/*
 * Tracks a batch of outgoing texts against a list of pending entries that it shares by reference
 * with SendSmsTask. Each OK sent-status broadcast removes one entry and writes that part into the
 * system sent-SMS provider, and the broadcast that empties the list fires onSuccess. Any other
 * result code fires onFailure and clears the list, so later broadcasts from the same batch are
 * dropped. The list has to be filled before the first broadcast arrives.
 */
package com.evrerel.qidian.sms.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.evrerel.qidian.app.RCSApp;
import com.evrerel.qidian.sms.asynctask.SendSmsTask;

import java.util.List;

public class SmsStatusBroadcastReceiver extends BroadcastReceiver
{

	/**
	 * Holds one entry per message part still awaiting its status, so its size is the remaining
	 * count.
	 */
	List<String> mSendList;
	OnSendSmslistener mOnSendSmslistener;

	public List<String> getSendList()
	{
		return this.mSendList;
	}

	public void setSendList(List<String> list)
	{
		this.mSendList = list;
	}

	public SmsStatusBroadcastReceiver(List<String> list,
			OnSendSmslistener onSendSmslistener)
	{
		this.mSendList = list;
		this.mOnSendSmslistener = onSendSmslistener;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Log.e("zll", "onReceive:" + intent.getAction() + " "+mSendList.size());
		// An empty list means no batch is pending or the batch has already failed, so the
		// broadcast is ignored.
		if (mSendList.size() > 0)
		{
			switch (getResultCode())
			{
			case Activity.RESULT_OK:
				String tel = intent
						.getStringExtra(SendSmsTask.TELEPHONE_NUM);
				String content = intent
						.getStringExtra(SendSmsTask.SMS_CONTENT);
				Log.e("zll", "onReceive:"+tel+" : "+content);
				// Always removes the head entry, not the matching number, because only the count
				// of entries decides when the batch ends.
				mSendList.remove(0);
				ContentValues cv = new ContentValues();
				cv.put("date", System.currentTimeMillis());
				cv.put("read", 0);
				// Type 2 stores the row as a sent message, and read is 0.
				cv.put("type", 2);
				cv.put("address", tel);
				cv.put("body", content);
				RCSApp.getInstance().getContentResolver()
						.insert(Uri.parse("content://sms/sent"), cv);
				// With two numbers of one part each, the list starts at 2. The first OK leaves 1,
				// and the second leaves 0 and triggers onSuccess.
				if (mSendList.size() <= 0)
				{
					if (mOnSendSmslistener != null)
					{
						mOnSendSmslistener.onSuccess();
					}

				}
				break;
			default:
				if (mOnSendSmslistener != null)
				{
					mOnSendSmslistener.onFailure();
				}
				// Clearing makes later broadcasts fail the size check, so onFailure fires only
				// once per batch.
				mSendList.clear();
				break;
			}
		}
	}

	public interface OnSendSmslistener
	{
		void onSuccess();

		void onFailure();
	}

}
