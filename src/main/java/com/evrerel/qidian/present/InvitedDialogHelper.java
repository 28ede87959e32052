/*
 * Builds, shows and returns a dialog that lists invitation records, with the caller's listener
 * handling row taps. Touching outside the dialog does not close it; the button dismisses it.
 * InvitedAdapter renders each record as the name, two spaces and the invitee phone. It drops the
 * divider under the last row.
 */
package com.evrerel.qidian.present;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.evrerel.qidian.R;
import com.evrerel.qidian.common.utils.BitmapUtil;
import com.evrerel.qidian.present.bean.RecommandRecordBean;

import java.util.List;

public class InvitedDialogHelper
{

	public static Dialog getInviteListDialog(final Activity activity, String title, List<RecommandRecordBean> data,
			AdapterView.OnItemClickListener onItemClickListener)
	{
		final Dialog dialog = new Dialog(activity, R.style.Theme_CustomDialog);
		View view = LayoutInflater.from(activity).inflate(R.layout.dialog_invite_list, null);

		ListView dialog_list = (ListView) view.findViewById(R.id.lvInvited);
		Button btnNoMetion = (Button) view.findViewById(R.id.btnNoMetion);

		// The button background is built by BitmapUtil from a normal and a pressed color resource.
		view.findViewById(R.id.btnNoMetion).setBackgroundDrawable(
				BitmapUtil.getColorCorner(R.color.invited_btn_bg, R.color.invited_btn_bg_pressed, activity));
		InvitedAdapter adapter = new InvitedAdapter(data, activity);
		dialog_list.setAdapter(adapter);

		// The listener's position and id both index into data, because getItemId returns the
		// position.
		dialog_list.setOnItemClickListener(onItemClickListener);
		
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(false);
		btnNoMetion.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		dialog.show();
		return dialog;
	}

	/**
	 * Reads the caller's list directly rather than copying it, so getCount, getItem and getView
	 * all follow that list's current contents.
	 */
	public static class InvitedAdapter extends BaseAdapter
	{
		List<RecommandRecordBean> records;
		Activity activity;

		public InvitedAdapter(List<RecommandRecordBean> records, Activity activity)
		{
			this.records = records;
			this.activity = activity;
		}

		@Override
		public int getCount()
		{
			return records.size();
		}

		@Override
		public Object getItem(int position)
		{
			return records.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View v, ViewGroup parent)
		{
			View view = v;
			RecommandRecordBean record = records.get(position);

			// A recycled row is reused and only a missing one is inflated. Text and divider
			// visibility are therefore rewritten on every call.
			if (v == null)
			{
				view = LayoutInflater.from(activity).inflate(R.layout.item_invited, null);
			}
			

			TextView tvName = (TextView) view.findViewById(R.id.tvInvitor);
			View line = view.findViewById(R.id.line);
			StringBuilder sb;
			String phone;
			
			sb = new StringBuilder();
				phone = record.getInvitee_phone();
			// For name "Ann" and phone "555", the row reads "Ann  555".
			sb.append(record.getName()).append("  ").append(phone);
			
			tvName.setText(sb.toString());
			// hide the divider under the last item
			if (records != null && !records.isEmpty())
			{
				// Both branches set visibility because a recycled row that was last may still be
				// GONE when shown at another position.
				if (position == records.size() - 1)
				{
					line.setVisibility(View.GONE);
				}
				else
				{
					line.setVisibility(View.VISIBLE);
				}
			}
			return view;
		}
	}
}
