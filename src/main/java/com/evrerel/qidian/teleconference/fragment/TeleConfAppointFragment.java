/*
 * Builds the screen for booking a teleconference, with a member grid, a start time, a type, a
 * repeat rule and a name. Each of these is edited through a dialog that is created on its first
 * open and reused afterwards. The dialogs share state through fields: type, mStartDate,
 * customeDays and mContacts, whose last entry is the add-button placeholder. Taps arrive at
 * onClick, and picked members come back through onActivityResult with request code 109. action
 * then filters the members and passes everything to TeleConferenceManager.createConf.
 */
package com.evrerel.qidian.teleconference.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.db.bean.Contact;
import com.evrerel.qidian.app.db.daohelper.ContactDaoHelper;
import com.evrerel.qidian.common.base.activity.NewBaseActivity;
import com.evrerel.qidian.common.utils.BitmapUtil;
import com.evrerel.qidian.common.utils.DateUtil;
import com.evrerel.qidian.common.utils.DialogFactory;
import com.evrerel.qidian.common.utils.MyLogger;
import com.evrerel.qidian.common.view.RepeatSelectorView;
import com.evrerel.qidian.workmoments.util.ToastUtil;
import com.evrerel.qidian.main.manager.AccountManager;
import com.evrerel.qidian.teleconference.activity.SelectMemberActivity;
import com.evrerel.qidian.teleconference.manager.TeleConferenceManager;
import com.evrerel.qidian.workmoments.http.NetworkUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class TeleConfAppointFragment extends TeleConfFragment {
	
	LinearLayout llConfTime;
	LinearLayout llConfType;
	LinearLayout llConfFrequence;
	LinearLayout llConfName;
	TextView tvConfType;
	TextView tvConfFrequence;
	TextView tvConfName;
	TextView tvStartTime;
	TextView tvNum;
	
	/**
	 * Start-time dialog. A null timePicker doubles as the sign that this dialog has not been built
	 * yet.
	 */
	Dialog timePickerDialog;
	TimePicker timePicker;
	DatePicker datePicker;
	
	Dialog typeSelector;
	Dialog nameInputer;
	EditText etName;
	Dialog repeatSelector;
	RepeatSelectorView rsView;
	/**
	 * Chosen start moment. initData sets it to now, and the time dialog's confirm button replaces
	 * it.
	 */
	Date mStartDate;
	// 0 = immediate conference, 1 = appointment conference, 2 = periodic conference
	int type = 1;
	
	/**
	 * Copy of the weekdays checked in the repeat dialog. It stays null until a custom repeat is
	 * confirmed, and action then sends an empty day list.
	 */
	boolean[] customeDays;

	/**
	 * Current user's directory entry. It is null when the local contact table lacks the account's
	 * uid.
	 */
	Contact mSelf;
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		
		// The root view is kept across view recreation, but initView and initData still run every
		// time, so view lookups and the member list are rebuilt.
		if(mRootView == null) {
			mRootView = inflater.inflate(R.layout.activity_conference_call_appointment, null);
		}
		
		initView();
		initData();
		return mRootView;
	}
	
	@Override
	protected void initView() {
		super.initView();
		
		llConfTime = (LinearLayout) mRootView.findViewById(R.id.llStartTime);
		llConfType = (LinearLayout) mRootView.findViewById(R.id.llConfType);
		llConfFrequence = (LinearLayout) mRootView.findViewById(R.id.llRepeat);
		llConfName = (LinearLayout) mRootView.findViewById(R.id.llConfName);
		
		
		tvConfType = (TextView) mRootView.findViewById(R.id.tvConfType);
		tvConfFrequence = (TextView) mRootView.findViewById(R.id.tvRepeat);
		tvConfName = (TextView) mRootView.findViewById(R.id.tvConfName);
		tvStartTime = (TextView) mRootView.findViewById(R.id.tvStartTime);
		
		tvNum = (TextView) mRootView.findViewById(R.id.tvNum);
		
		gvMember = (GridView) mRootView.findViewById(R.id.gvMember);
		tvStartTime.setOnClickListener(this);
		tvConfFrequence.setOnClickListener(this);
		tvConfType.setOnClickListener(this);
		tvConfName.setOnClickListener(this);
		// Only a tap on the trailing placeholder, the entry with empty name and phone, opens the
		// member picker. Taps on real members do nothing here.
		gvMember.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Contact contact = mContacts.get(position);
                // 添加按钮
                if(position == mContacts.size() - 1 && TextUtils.isEmpty(contact.getName())
                        && TextUtils.isEmpty(contact.getPhone())) {
                    Intent intent = new Intent(getActivity(), SelectMemberActivity.class);
                    // Request code 109 must match the case in onActivityResult. The current list
                    // is passed so the picker can show what is already chosen.
                    intent.putExtra("key_request_from", 109);
                    intent.putExtra("key_selected_uid_list", mContacts);
                    intent.putExtra("title_name", getString(R.string.appointentConf));
                    intent.putExtra("max_num", 50);
                    intent.putExtra("has_add", true);
                    intent.putExtra("is_teleconf", true);
                    startActivityForResult(intent, 109);
                }
            }
        });
		
		Drawable drawable = BitmapUtil.getColorCorner(
				NewBaseActivity.resId, NewBaseActivity.pressResId,
				getActivity());
		// btnExit comes from the base class and is restyled here as the start button, with a
		// rounded background built from the shared theme colours.
		btnExit.setBackgroundDrawable(drawable);
		btnExit.setTextColor(getResources().getColor(R.color.cor0));
		btnExit.setText(R.string.appointmentStart);
		
	}
	
	@Override
	protected void initData() {
		
		isCreator = true;
		// Invariant for mContacts: the last entry is a placeholder with empty name and phone that
		// draws the add button, and the current user (when the local directory has him) sits at
		// index 0. Re-running initData rebuilds this list from scratch.
		mContacts = new ArrayList<Contact>();
		Contact contact = new Contact();
		contact.setPhone("");
		contact.setName("");
		mContacts.add(contact);
		
		mSelf = ContactDaoHelper.getInstance().getContactByUid(AccountManager.getInstance().getAccount().getUserId());
		if (mSelf != null) {
			mContacts.add(0, mSelf);
		}
		
		isShowDelete = isCreator;
		
		initAdapter();

		// The member count leaves out the placeholder. With only self and the placeholder the size
		// is 2, so 1 is shown.
		tvNum.setText(getString(R.string.teleConfMember, mContacts.size() - 1));
		
		mStartDate = new Date();
		// The long weekday prefix produced by the E pattern is replaced with its short form.
		String dateStr = DateUtil.getTimeString(mStartDate, "yyyy-MM-dd E HH:mm").replace("星期", "周");
		tvStartTime.setText(dateStr);
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == Activity.RESULT_OK && data !=null){
			switch (requestCode) {
				case 109:
					List<Contact> contacts = (List<Contact>) data.getSerializableExtra("contact_list");
					if(contacts != null){
						// The returned list replaces the old one entirely. The count still
						// subtracts one for the placeholder.
						mContacts = (ArrayList<Contact>) contacts;
						mAdapter.setData(mContacts);
						tvNum.setText(getString(R.string.teleConfMember, mContacts.size() - 1));
					}
					break;
				default:
					break;
			}
		}
		
		
	}
	
	public void delete(int position) {
		MyLogger.getLogger(getClass().getName()).d(" member size = " + mContacts.size());
		// The position is used as an index into mContacts with no range check.
		mContacts.remove(position);
		tvNum.setText(getString(R.string.teleConfMember, mContacts.size() - 1));
		mAdapter.notifyDataSetChanged();
	}
	
	

	@Override
	public void onClick(View v) {
		// The base class handles the tap first. The cases below cover this screen's labels and the
		// time dialog's two buttons.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btnConfirm:
			showTime();
			break;
		case R.id.tvStartTime:
			
			// For an existing conference, type 2 (periodic) locks the start time.
			if (mConference != null && mConference.getType() == 2) {
				
				ToastUtil.showToast(getActivity(), "周期会议不支持修改会议时间");
				return;
			} 
			
			showTimePicker();
			break;
		case R.id.tvConfType:
			showTypeSelector();
			break;
		case R.id.tvRepeat:
			
			// The repeat rule is locked for existing booked conferences of both type 1 and type 2.
			if (mConference != null && mConference.getType() == 1) {
				
				ToastUtil.showToast(getActivity(), "预订会议不支持修改会议周期");
				return;
			} else if (mConference != null && mConference.getType() == 2) {
				
				ToastUtil.showToast(getActivity(), "周期会议不支持修改会议周期");
				return;
			} 
			
			
			showRepeatSelector();
			break;
		case R.id.tvConfName:

			if (mConference != null && mConference.getType() == 2) {
				
				// A periodic conference can be renamed except on a day when isConferenceHeldToday
				// reports that it runs.
				if (!isConferenceHeldToday(startTime)) {
					showNameInputer();
				} else {
					
					ToastUtil.showToast(getActivity(), "当日周期会议结束前不支持修改");
					return;
				}
			} else {
				showNameInputer();
			}
			
			
			break;
		case R.id.btnCancel:
			// The name dialog sets its own listeners on its buttons, so a btnCancel click arriving
			// here comes from the time dialog.
			timePickerDialog.dismiss();
			break;
		default:
			break;
		}
	}


	private void showTime() {
		// Calendar.set with five fields leaves seconds and milliseconds at the values from
		// getInstance, that is, the current moment's.
		Calendar calendar = Calendar.getInstance();
		calendar.set(datePicker.getYear(), datePicker.getMonth(),
				datePicker.getDayOfMonth(), timePicker.getCurrentHour(),
				timePicker.getCurrentMinute());
		MyLogger.getLogger(getClass().getName()).d(
				" year = " + datePicker.getYear() + " month = "
						+ datePicker.getMonth() + " day = "
						+ datePicker.getDayOfMonth() + " hour = "
						+ timePicker.getCurrentHour() + " minute = "
						+ timePicker.getCurrentMinute());
		
		
		mStartDate = calendar.getTime();
		// Type 0 leaves the label unchanged. Type 2 shows only the time of day, because the days
		// come from the repeat rule.
		if (type == 1) {
			String dateStr = DateUtil.getTimeString(mStartDate, "yyyy-MM-dd E HH:mm").replace("星期", "周");
			tvStartTime.setText(dateStr);
		} else if (type == 2) {
			String dateStr = DateUtil.getTimeString(mStartDate, "HH:mm");
			tvStartTime.setText(dateStr);
		}
		timePickerDialog.dismiss();
	}

	private void showTimePicker() {

		// The dialog is built once, so a reopened picker shows the values from its last use.
		if (timePicker == null) {
			
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_time_picker, null);
			initTimePicker(view);
			
			timePickerDialog = new Dialog(getActivity(), R.style.Theme_CustomDialog);
			timePickerDialog.setContentView(view);
		}
		
		timePickerDialog.show();
	}

	private void initTimePicker(View view) {
		datePicker = (DatePicker) view.findViewById(R.id.datePicker);
		timePicker = (TimePicker) view.findViewById(R.id.timePicker);
		
		timePicker.setIs24HourView(true);
		
		// Only hour and minute are preset from mStartDate. The date picker is not set here.
		if (mStartDate != null) {
			GregorianCalendar g = new GregorianCalendar();
			g.setTime(mStartDate);
			timePicker.setCurrentHour(g.get(Calendar.HOUR_OF_DAY));
			timePicker.setCurrentMinute(g.get(Calendar.MINUTE));
		}
		Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
		Button btnConfirm = (Button) view.findViewById(R.id.btnConfirm);
		btnCancel.setOnClickListener(this);
		btnConfirm.setOnClickListener(this);
		
		Drawable drawable = BitmapUtil.getColorCorner(
				NewBaseActivity.resId, NewBaseActivity.pressResId,
				getActivity());
		btnConfirm.setBackgroundDrawable(drawable);

	}

	private void showRepeatSelector() {
		
		// The dialog and its callback are created once. Inside onSelect, the parameter type
		// shadows the field until the assignment to TeleConfAppointFragment.this.type.
		if (repeatSelector == null) {
			repeatSelector = new Dialog(getActivity(), R.style.Theme_CustomDialog);
			rsView = new RepeatSelectorView(getActivity());
			rsView.setListener(new RepeatSelectorView.OnRepeatSelect() {
				
				@Override
				public void onSelect(int type, boolean[] customeDays) {
					
					String[] confTypes = getResources().getStringArray(R.array.repeator);
					StringBuffer sb = new StringBuffer();
					
					if (type == 2) {
						String[] dayOfWeeks = getResources().getStringArray(R.array.daySelector);
						for (int i = 0; i < customeDays.length; i++) {
							
							if (customeDays[i]) {
								// substring(1) drops the first character of each day label. For
								// example, checked indexes 0 and 2 give the two shortened labels
								// joined by a comma.
								sb.append(dayOfWeeks[i].substring(1)).append(",");
							}
						}
						
						// If no day was checked, the dialog closes and nothing changes, as for
						// type -1. The days are copied, because the view clears its array on the
						// next open.
						if (!TextUtils.isEmpty(sb)) {
							sb.deleteCharAt(sb.length() - 1);
							TeleConfAppointFragment.this.customeDays = customeDays.clone();
						} else {
							repeatSelector.dismiss();
							return;
						}
						
						repeatSelector.dismiss();
					} else {
						if (type == -1) {
							
							repeatSelector.dismiss();
							return;
						}

						// Any selected type other than 2 or -1 is shown with the first label of
						// the repeator array.
						sb.append(confTypes[0]);
						repeatSelector.dismiss();
					}

					TeleConfAppointFragment.this.type = type;
					
					if (!TextUtils.isEmpty(sb)) {
						tvConfFrequence.setText(sb.toString());
					}
					
					if (type == 1) {
						String dateStr = DateUtil.getTimeString(mStartDate, "yyyy-MM-dd E HH:mm").replace("星期", "周");
						tvStartTime.setText(dateStr);
					} else if (type == 2) {
						String dateStr = DateUtil.getTimeString(mStartDate, "HH:mm");
						tvStartTime.setText(dateStr);
					}
				}
			});
			
			repeatSelector.setContentView(rsView);
		}

		// The selector view is reset to repeat mode with no choice each time the dialog opens.
		rsView.changeToRepeatMode();
		rsView.clearRationGroup();
		repeatSelector.show();
	}
	
	private void showNameInputer() {
		// The dialog is built only once, so initNameInputer prefills etName just on first open.
		// Later opens show whatever was last typed.
		if (nameInputer == null) {
			nameInputer = new Dialog(getActivity(), R.style.Theme_CustomDialog);
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_conference_name, null);
			initNameInputer(view);
			nameInputer.setContentView(view);
		}
		
		nameInputer.show();
		
	}

	


	private void initNameInputer(View view) {
		
		etName = (EditText) view.findViewById(R.id.etName);
		
		Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
		Button btnConfirm = (Button) view.findViewById(R.id.btnConfirm);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				nameInputer.dismiss();
			}
		});
		
		Drawable drawable = BitmapUtil.getColorCorner(
				NewBaseActivity.resId, NewBaseActivity.pressResId,
				getActivity());
		btnConfirm.setBackgroundDrawable(drawable);
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// A name longer than 15 characters shows a toast and keeps the dialog open, so the
				// label is not changed.
				if (etName.getText().length() > 15) {
					Toast.makeText(getActivity(), "最长为15个字符", Toast.LENGTH_SHORT).show();
				} else {
					tvConfName.setText(etName.getText());
					nameInputer.dismiss();
				}
			}
		});
		etName.requestFocus();
		etName.setText(tvConfName.getText());
		etName.setSelection(etName.getText().toString().length());
		
	}


	private void showTypeSelector() {
		if (typeSelector == null) {
			String[] types = getResources().getStringArray(R.array.teleConfType);
			typeSelector = DialogFactory.getListDialog(getActivity(), types, new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					
					// Position 0 (immediate, type 0) disables name, repeat and start time. Any
					// other position books again (type 1, or 2 once a repeat was chosen) and
					// re-enables them.
					if (position == 0) {
						
						tvConfType.setText(R.string.immediateConf);
						tvConfName.setEnabled(false);
						tvConfFrequence.setEnabled(false);
						tvStartTime.setEnabled(false);
						type = 0;
					} else {
						
						tvConfType.setText(R.string.appointentConf);
						tvConfName.setEnabled(true);
						tvConfFrequence.setEnabled(true);
						tvStartTime.setEnabled(true);
						// Switching back from immediate restores type 1, while a periodic type 2
						// chosen earlier is kept.
						if (type == 0) {
							type = 1;
						}
					}

				}
			});
			
		}
		
		typeSelector.show();
	}

	@Override
	public void action() {

		// Without a network nothing is sent and no progress dialog appears.
		if (!NetworkUtil.isNetworkAvailable(getActivity())) {
			ToastUtil.showToast(getActivity(), R.string.network_ill);
			return;
		}

		List<Integer> points = new ArrayList<Integer>();
		if (customeDays != null) {

			for (int i = 0; i < customeDays.length; i++) {

				if (customeDays[i]) {
					// Index i maps to (i + 1) % 7, so i=0 gives 1, i=5 gives 6 and i=6 gives 0.
					points.add((i + 1 ) % 7);
				}
			}
		}

		List<Contact> contacts = new ArrayList<Contact>();
		for (Contact contact : mContacts) {
			// Skipping empty phones removes the placeholder, and also any member without a number.
			if (!TextUtils.isEmpty(contact.getPhone())) {
				contacts.add(contact);
			}
		}

		// The base class's progress dialog is shown before the creation call, which receives the
		// name label's text, type, start date and day list.
		showDialog();
		TeleConferenceManager.getInstance().createConf(contacts, tvConfName.getText().toString(), type, mStartDate, points);
	}


	
}
