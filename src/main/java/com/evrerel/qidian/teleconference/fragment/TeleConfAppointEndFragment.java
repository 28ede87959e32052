/*
 * Shows an ended booked conference read-only by reusing the parent screen. The exit button is
 * hidden and the type, frequency, start time and name fields are disabled. createNewInstance
 * stores the conference and token in the arguments. initData reads them back, builds the member
 * list, then the adapter, then fills the text fields. Type 2 shows the time of day plus the week
 * days listed in point; any other type shows the full date and "仅一次".
 */
package com.evrerel.qidian.teleconference.fragment;

import android.os.Bundle;
import android.view.View;

import com.evrerel.qidian.R;
import com.evrerel.qidian.common.utils.DateUtil;
import com.evrerel.qidian.teleconference.adapter.ConfMemberAdapter;
import com.evrerel.qidian.teleconference.bean.TeleConferenceBean;

import java.util.List;

/**
 * 预约会议结束界面: the read-only view of an ended booked (one-off or recurring) conference.
 */
public class TeleConfAppointEndFragment extends TeleConfAppointFragment {

	/**
	 * Index 0 is Sunday, so a point value d maps to WEEK_DAYS[d]. Point values must lie in 0 to 6.
	 */
	private static final String[] WEEK_DAYS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

	/**
	 * The keys "conference" and "confToken" must match the ones initData reads back.
	 */
	public static TeleConfAppointEndFragment createNewInstance(TeleConferenceBean conference, String confToken) {
		TeleConfAppointEndFragment fragment = new TeleConfAppointEndFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("conference", conference);
		bundle.putString("confToken", confToken);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	protected void initView() {
		super.initView();
		btnExit.setVisibility(View.GONE);
		tvConfType.setEnabled(false);
		tvConfFrequence.setEnabled(false);
		tvStartTime.setEnabled(false);
		tvConfName.setEnabled(false);
	}

	@Override
	protected void initData() {
		mConference = (TeleConferenceBean) getArguments().getSerializable("conference");
		confToken = getArguments().getString("confToken");
		// Forced false for this read-only view, whatever the conference data says.
		isCreator = false;
		isShowDelete = false;

		// initContacts must run before initAdapter, which wraps mContacts. tvNum then counts the
		// members after the trailing entry has been dropped.
		initContacts();
		initAdapter();

		tvConfName.setText(mConference.getName());
		tvConfType.setText(R.string.appointentConf);
		tvNum.setText(getString(R.string.teleConfMember_1, mContacts.size()));
		mStartDate = mConference.getStart_time();
		if (mConference.getType() == 2) {
			tvStartTime.setText(DateUtil.getTimeString(mStartDate, "HH:mm"));
			StringBuilder sb = new StringBuilder();
			List<Integer> point = mConference.getPoint();
			if (point != null) {
				for (Integer day : point) {
					// Joins the days with commas: point [1,3,5] gives "周一,周三,周五". A null or empty
					// point leaves the frequency blank.
					sb.append(sb.length() > 0 ? "," : "").append(WEEK_DAYS[day]);
				}
			}
			tvConfFrequence.setText(sb.toString());
		} else {
			// The "E" pattern yields the weekday name, and any "星期" in it is shortened to "周".
			tvStartTime.setText(DateUtil.getTimeString(mStartDate, "yyyy-MM-dd E HH:mm").replace("星期", "周"));
			tvConfFrequence.setText("仅一次");
		}
	}

	/**
	 * The members without the trailing "+" entry: nobody adds to an ended conference.
	 */
	@Override
	protected void initContacts() {
		initConferenceMember();
		// The guard keeps an empty member list from calling remove(-1).
		if (!mContacts.isEmpty()) {
			mContacts.remove(mContacts.size() - 1);
		}
	}

	@Override
	protected void initAdapter() {
		mAdapter = new ConfMemberAdapter(getActivity(), mContacts, false, false);
		gvMember.setAdapter(mAdapter);
	}
}
