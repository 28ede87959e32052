/*
 * Shows an ended immediate conference as a read-only summary and lets its creator start it again.
 * It reuses the appointment screen's views from TeleConfAppointFragment and fills them from the
 * conference and token passed in the arguments, without the final contact entry. action() creates
 * a new immediate conference with the same contacts starting now, then closes the activity.
 */
package com.evrerel.qidian.teleconference.fragment;

import android.os.Bundle;
import android.view.View;

import com.evrerel.qidian.R;
import com.evrerel.qidian.common.base.activity.NewBaseActivity;
import com.evrerel.qidian.common.utils.BitmapUtil;
import com.evrerel.qidian.common.utils.DateUtil;
import com.evrerel.qidian.common.utils.DialogFactory;
import com.evrerel.qidian.workmoments.util.ToastUtil;
import com.evrerel.qidian.main.manager.AccountManager;
import com.evrerel.qidian.teleconference.adapter.ConfMemberAdapter;
import com.evrerel.qidian.teleconference.bean.TeleConferenceBean;
import com.evrerel.qidian.teleconference.manager.TeleConferenceManager;
import com.evrerel.qidian.workmoments.http.NetworkUtil;

import java.util.Date;

public class TeleConfImiateEndFragment extends TeleConfAppointFragment{
	
	/**
	 * The "conference" and "confToken" keys written here must match the ones initData reads back.
	 */
	public static TeleConfImiateEndFragment createNewInstance(TeleConferenceBean conference,String confToken) {
		TeleConfImiateEndFragment fragment = new TeleConfImiateEndFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("conference", conference);
        bundle.putString("confToken", confToken);
        fragment.setArguments(bundle);
        return fragment;
    }
	
	@Override
	protected void initView() {
		super.initView();
		
		btnExit.setVisibility(View.VISIBLE);
		
		btnExit.setBackground(BitmapUtil.getColorCorner(NewBaseActivity.resId, NewBaseActivity.pressResId, getActivity()));
		btnExit.setPadding(20, 10, 20, 10);
		btnExit.setText(R.string.reStart);
		// Name, start time and frequency are displayed but cannot be edited on this screen.
		tvConfFrequence.setEnabled(false);
		tvStartTime.setEnabled(false);
		tvConfName.setEnabled(false);
	}
	
	@Override
	protected void initData() {
		mConference = (TeleConferenceBean)getArguments().getSerializable("conference");
		confToken = getArguments().getString("confToken");
		// Only the account whose phone equals the conference creator keeps the restart button; any
		// other account gets it hidden.
		if (AccountManager.getInstance().getAccount().getPhone().equals(mConference.getCreator())) {
			isCreator = true;
			btnExit.setVisibility(View.VISIBLE);
		} else {
			isCreator = false;
			btnExit.setVisibility(View.GONE);
		}
		
		initContacts();
		initAdapter();
		
		tvConfName.setText(mConference.getName());
        tvNum.setText(getString(R.string.teleConfMember_1,  mContacts.size()));
        tvConfFrequence.setText("");
        mStartDate = mConference.getStart_time();
        String dateStr = DateUtil.getTimeString(mStartDate, "yyyy-MM-dd E HH:mm");
        // In a Chinese locale the "E" pattern gives the long weekday form, so this turns, for
        // example, 星期一 into the shorter 周一.
        dateStr = dateStr.replace("星期", "周");
        tvStartTime.setText(dateStr);
        if (isCreator) {
			btnExit.setVisibility(View.VISIBLE);
		} else {
			btnExit.setVisibility(View.GONE);
		}
	}
	
	protected void initContacts() {
		super.initContacts();
		// Drops the final entry of the list built by the parent; on an empty list the index is -1
		// and remove throws.
		mContacts.remove(mContacts.size() - 1);
	}
	
	@Override
	protected void initAdapter() {
		// The adapter is built over the same mContacts list, so the grid shows exactly the trimmed
		// contacts.
		mAdapter = new ConfMemberAdapter(getActivity(), mContacts, false,false);
		gvMember.setAdapter(mAdapter);
	 }
	
	@Override
	public void action() {
		if (!NetworkUtil.isNetworkAvailable(getActivity())) {
			ToastUtil.showToast(getActivity(), R.string.network_ill);
		} else {
			showLoading();
			// Recreates the conference from the current contacts with the immediate-conference
			// title, a 0 argument and the current time. The activity is finished without waiting
			// for a result, so the loading dialog lasts only until the activity closes.
			TeleConferenceManager.getInstance().createConf(mContacts,
					getString(R.string.immediateConf), 0, new Date(), null);
			getActivity().finish();
		}
	}
	
	private void showLoading() {
		// The dialog is created on first use and reused on later calls.
		if (mDialog == null) {
			mDialog =  DialogFactory.getLoadingDialog(getActivity(), "",false, null);
			
		}
		mDialog.show();
	}
}
