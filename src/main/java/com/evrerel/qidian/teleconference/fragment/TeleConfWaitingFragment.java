/*
 * Shows a teleconference that is waiting for members. A waiting notice is shown until the
 * conference has members; after that, the member grid, its long-press actions and the duration
 * counter appear. A one-second timer sends ticks to the handler, but the counter only advances
 * while the grid is visible. A one-hour timer enables a check in refreshConference that closes the
 * screen once no member is online. converCountToTime formats the tick count, and the other
 * conference fragment uses it as well.
 */
package com.evrerel.qidian.teleconference.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.db.bean.Contact;
import com.evrerel.qidian.common.utils.DialogFactory;
import com.evrerel.qidian.workmoments.util.ToastUtil;
import com.evrerel.qidian.main.bean.Account;
import com.evrerel.qidian.main.manager.AccountManager;
import com.evrerel.qidian.teleconference.activity.TeleConfDetailActivity;
import com.evrerel.qidian.teleconference.bean.MemberBean;
import com.evrerel.qidian.teleconference.bean.TeleConferenceBean;
import com.evrerel.qidian.teleconference.manager.TeleConferenceManager;
import com.evrerel.qidian.workmoments.http.NetworkUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 即时电话会议-查看界面
 */
public class TeleConfWaitingFragment extends TeleConfFragment{
	
	public Timer durationTimer;
	private Timer oneHourTimer;
	
	/**
	 * Advances only on ticks received while the grid is visible, so the displayed duration starts
	 * when members first appear.
	 */
	int elapsedSeconds = 0;

	/**
	 * Stores the conference and token as fragment arguments, so they survive fragment re-creation.
	 */
	public static TeleConfWaitingFragment createNewInstance(TeleConferenceBean conference, String confToken) {
		TeleConfWaitingFragment fragment = new TeleConfWaitingFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("conference", conference);
        bundle.putString("confToken", confToken);
        fragment.setArguments(bundle);
        return fragment;
    }
	
	@Override
	protected void initView() {
		super.initView();
		
		// Starts with the grid hidden and the waiting notice shown. refreshConference swaps them
		// once the conference has members.
		gvMember.setVisibility(View.GONE);
		tvWaiting.setVisibility(View.VISIBLE);
		btnExit.setText(R.string.cancelTeleConf);
		btnExit.setTextColor(getResources().getColor(R.color.cor0));
	}
	
	@Override
	protected void initData() {
		super.initData();
		
		// Ticks start at once and repeat every 1000 ms. They are sent as what = 2 messages, so
		// only the handler touches views.
		durationTimer = new Timer();
		durationTimer.schedule(new TimerTask() {  
            @Override  
            public void run() {  
                Message message = Message.obtain();  
                message.what = 2;  
                handler.sendMessage(message);  
            }  
        }, 0, 1000);
		
		// Fires once after one hour and sets enableFinish while holding the mConference lock.
		oneHourTimer = new Timer();
		oneHourTimer.schedule(new TimerTask() {  
            @Override  
            public void run() {  
        		synchronized (mConference) {
        			enableFinish = true;
				}
            }  
        }, 60 * 60 * 1000);
	}
	
	private void startCircle() {
		Log.e("lc","startCircle");
		TeleConferenceManager.getInstance().getConferenceDetail(mConference, confToken);
	}

	private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                
                case 2:
                	// Ticks that arrive while the grid is hidden are dropped without counting.
                	if (gvMember.getVisibility() == View.VISIBLE) {
                		tvDuration.setText(converCountToTime(elapsedSeconds));
                        elapsedSeconds++;
            		}
                    
                    break;
            }
        }
    };
    
    /**
     * Formats seconds as mm:ss, adding an hh: prefix only when there is at least one hour.
     * Examples: 59 gives "00:59" and 3725 gives "01:02:05".
     */
    public static String converCountToTime(int count) {
		StringBuilder sb = new StringBuilder();
		
		// For 3725: hours are 3725 / 3600 = 1, minutes are 125 / 60 = 2, and seconds are 3725 % 60
		// = 5.
		int hor = count / 3600;
		int min = (count % 3600) / 60;
		int sec = count % 60;
		// Hours are padded to two digits only up to 9. An hour count of 100 or more prints in
		// full.
		if (hor > 0) {
			if (hor <= 9) {
				sb.append("0");
			}
			sb.append(hor).append(":");
		}
		if (min <= 9) {
			sb.append("0");
		}	
		sb.append(min).append(":");
		
		if (sec <= 9) {
			sb.append("0");
		}
		
		sb.append(sec);
		return sb.toString();
	}
    
    /**
     * Becomes true one hour after initData; until then the auto-close check below is skipped.
     */
    private boolean enableFinish = false;
    
	@Override
	public void refreshConference() {
		super.refreshConference();
		// The waiting notice is hidden as soon as the conference reports at least one member.
		if (mConference != null && mConference.getMembers().size() != 0) {
			tvWaiting.setVisibility(View.GONE);
		}
		Log.e("lc", "refreshConference");
		// Shows the grid and wires long presses only after the notice is gone.
		if (tvWaiting.getVisibility() == View.GONE) {
			gvMember.setVisibility(View.VISIBLE);
			setOnItemLongClickEvent();
		}
		synchronized (mConference) {
			if (enableFinish) {
		       	boolean onlineExist = false;
				List<MemberBean> members = mConference.getMembers();
				for (MemberBean m : members) {
					// A member counts as online when its type is anything other than "offline". If
					// the list is empty, nothing counts as online and the screen closes.
					if (!m.getType().equals("offline")) {
						onlineExist = true;
						break;
					}
				}
				// The creator also deletes the conference before the activity finishes 2000 ms
				// later.
				if (!onlineExist) {
					if (isCreator) {
						TeleConferenceManager.getInstance().deleteConference(mConference, confToken);
					}
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							getActivity().finish();
						}
					}, 2000);
					
				}
			}
		}
	}

    
    /**
     * Installs the long-press actions. The creator, or the member whose phone matches the account,
     * can hang up an "online" contact or redial an "offline" one, each after a confirmation
     * dialog.
     */
    public void setOnItemLongClickEvent() {
		gvMember.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, final View view, final int position,
					long id) {
				if (!NetworkUtil.isNetworkAvailable(getActivity())) {
					ToastUtil.showToast(getActivity(), R.string.network_ill);
				}else {
					final Contact contact = mContacts.get(position);
					if (contact == null || contact.getPhone().equals("")) {
						return true;
					}
					Log.e("zll", "refresh name: " + contact.getName());
					Account account = AccountManager.getInstance().getAccount();
					// Non-creators can act only on the cell whose phone equals their own account
					// phone.
					if (isCreator || (account != null && account.getPhone().equals(contact.getPhone()))) {
						if (contact.getMessage() != null && contact.getMessage().equals("online")) {
							dialog =  DialogFactory.getConfirmDialogCustomed(getActivity(), "", "确认挂断成员"+contact.getName()+"？", "取消", "确定", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							}, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									TeleConferenceManager.getInstance().deleteMember(mConference.getConf_id(), contact, confToken);
								}
							});
							dialog.show();
						}else if (contact.getMessage() != null && contact.getMessage().equals("offline")) {
							dialog =  DialogFactory.getConfirmDialogCustomed(getActivity(), "", "确认重拨成员"+contact.getName()+"？", "取消", "确定", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							}, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									List<Contact> addedMembers = new ArrayList<Contact>();
									addedMembers.add(contact);
									TeleConferenceManager.getInstance().addConfernceMembers(mConference.getConf_id(), 
											addedMembers, confToken);

								}
							});
							dialog.show();
						}
					}
				}
				
				// Always returns true, which consumes the long press even when nothing is done.
				return true;
			}
		});
	}
    
    /**
     * Shared by both dialog types; each cancel listener dismisses whichever dialog was created
     * last.
     */
    Dialog dialog = null;
    
    @Override
    public void onStop() {
    	super.onStop();
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();	
    	Log.e("lc", "cancel");
    	// Cancels the activity's static refresh timer and this fragment's two timers, so no tick
    	// or auto-close runs after the fragment is gone.
    	TeleConfDetailActivity.refreshConfTimer.cancel();
    	durationTimer.cancel();
		oneHourTimer.cancel();
	}
}
