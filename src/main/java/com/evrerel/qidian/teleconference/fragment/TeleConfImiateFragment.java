/*
 * Shows a running teleconference: a member grid, a duration counter, and an action button whose
 * label depends on whether the user created the conference. initData starts two timers. One sends
 * a tick every second to the handler, which writes the elapsed time into tvDuration. The other
 * sets enableFinish after one hour, under a lock on mConference. After that hour, each refreshData
 * checks the members and closes the screen once none is online. onDestroy cancels both timers and
 * the activity's shared refresh timer.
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
import com.evrerel.qidian.teleconference.adapter.ConfMemberAdapter;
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
public class TeleConfImiateFragment extends TeleConfFragment{

	public Timer durationTimer;
	private Timer oneHourTimer;

	/**
	 * Counts handler ticks, not wall-clock time; the handler reads and increments it.
	 */
	int elapsedSeconds = 0;

	/**
	 * Puts the conference and token into the fragment arguments under the keys "conference" and
	 * "confToken", so Android keeps them when it re-creates the fragment.
	 */
	public static TeleConfImiateFragment createNewInstance(TeleConferenceBean conference, String confToken) {
		TeleConfImiateFragment fragment = new TeleConfImiateFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("conference", conference);
        bundle.putString("confToken", confToken);
        fragment.setArguments(bundle);
        return fragment;
    }
	
	@Override
	protected void initView() {
		super.initView();
		
		btnExit.setTextColor(getResources().getColor(R.color.cor0));
		btnExit.setText(R.string.joinConf);
		gvMember.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void initData() {
		super.initData();
		// Creators get a cancel label, while other users get a different label and the button is
		// hidden.
		if (isCreator) {
			btnExit.setText(R.string.cancelTeleConf);
		} else {
			btnExit.setText(R.string.callOffTeleConf);
			btnExit.setVisibility(View.GONE);
		}
		// The timer thread must not touch views, so each tick is only a message with what = 2,
		// handed to the handler. The first tick fires immediately (delay 0), so "00:00" appears at
		// once.
		durationTimer = new Timer();
		durationTimer.schedule(new TimerTask() {  
            @Override  
            public void run() {  
                Message message = Message.obtain();  
                message.what = 2;
                handler.sendMessage(message);  
            }  
        }, 0, 1000);
		
		// One-shot task that fires after 3,600,000 ms (60 × 60 × 1000) and unlocks the auto-close
		// check in refreshData.
		oneHourTimer = new Timer();
		oneHourTimer.schedule(new TimerTask() {  
            @Override  
            public void run() {  
        		// Locks on the same mConference monitor that refreshData uses, so the flag change
        		// and the member check do not interleave.
        		synchronized (mConference) {
        			enableFinish = true;
				}
            }  
        }, 60 * 60 * 1000);
		setOnItemLongClickEvent();
	}
	
	@Override
	protected void initAdapter() {
		/*
		 * FIXME: 异常退到后台时，会来不及缓存数据，再回来时刷新列表，成员的移除跟添加混乱问题
		 * 代码先做这个补救
		 * 用附加条件，检查是否退入后台，用静态连表保存状态并对比
		 */
		ArrayList<Contact> list = TeleConfDetailActivity.list;
		// A null static list means no earlier list was saved, so the adapter is always built here.
		if (list == null) {
			
			// Non-creators drop the last entry of mContacts before it is shown; the same trim is
			// repeated in the rebuild branch below.
			if (!isCreator && !mContacts.isEmpty()) {
				mContacts.remove(mContacts.size() - 1);
			}
			mAdapter = new ConfMemberAdapter(getActivity(), mContacts, isCreator, false);
			gvMember.setAdapter(mAdapter);
		} else if (list.size() != 0) {//获得上个列表，对比刷新
			// Rebuilds once when the member count changed, or when both messages at the same index
			// are non-null and differ. An empty saved list skips the rebuild.
			for (int i = 0; i == 0 || i < mContacts.size(); i++) {
				if (list.size() != mContacts.size() || list.get(i).getMessage() != null && mContacts.get(i).getMessage() != null && !list.get(i).getMessage().equals(mContacts.get(i).getMessage())) {
					if (!isCreator && !mContacts.isEmpty()) {
						mContacts.remove(mContacts.size() - 1);
					}
					mAdapter = new ConfMemberAdapter(getActivity(), mContacts, isCreator, false);
					gvMember.setAdapter(mAdapter);
					break;
				}
			}
		}
		
		// Stores the current list in the activity's static field so the next initAdapter call can
		// compare against it.
		TeleConfDetailActivity.list = mContacts;// 保存本次列表
		
	}
	
	@Override
	public void refreshData(TeleConferenceBean conference) {
		super.refreshData(conference);
		// Redraws the grid from the contacts that the base refresh has just updated.
		mAdapter.notifyDataSetChanged();
		// The listener is reinstalled on every refresh, so its closure always reads the current
		// isCreator and mConference.
		setOnItemLongClickEvent();
		synchronized (mConference) {
			if (enableFinish) {
		       	// Any member whose type is not "offline" counts as online. An empty member list
		       	// therefore also counts as "none online" and closes the screen.
		       	boolean onlineExist = false;
				List<MemberBean> members = mConference.getMembers();
				for (MemberBean m : members) {
					if (!m.getType().equals("offline")) {
						onlineExist = true;
						break;
					}
				}
				if (!onlineExist) {
					if (isCreator) {
						// Only the creator deletes the conference on the server. Other users just
						// leave the screen.
						TeleConferenceManager.getInstance().deleteConference(mConference, confToken);
					}
					// The activity finishes 2000 ms later, through the same handler that drives
					// the duration ticks.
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
	 * Long-press handler for member cells. It acts only when the user is the creator, or when the
	 * pressed contact has the user's own phone number.
	 */
	public void setOnItemLongClickEvent() {
		gvMember.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, final View view, final int position,
					long id) {
				// With no network, only a toast is shown, and the press is still consumed.
				if (!NetworkUtil.isNetworkAvailable(getActivity())) {
					ToastUtil.showToast(getActivity(), R.string.network_ill);
				}else {
					final Contact contact = mContacts.get(position);
					// A null contact, or one with an empty phone, ends handling here but still
					// returns true.
					if (contact == null || contact.getPhone().equals("")) {
						return true;
					}
					Log.e("zll", "refresh name: " + contact.getName());
					Account account = AccountManager.getInstance().getAccount();
					if (isCreator || (account != null && account.getPhone().equals(contact.getPhone()))) {
						// The contact's message decides the action: "online" offers a hang-up,
						// "offline" offers a redial, and any other value does nothing.
						if (contact.getMessage() != null && contact.getMessage().equals("online")) {
							dialog =  DialogFactory.getConfirmDialogCustomed(getActivity(), "", "确认挂断成员"+contact.getName()+"？", "取消", "确定", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							}, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// The confirm button sends the hang-up request for this
									// contact.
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
									// Redialing re-adds the member, wrapped in a one-element list
									// because the add call takes a list.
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
				// Returning true consumes the long press, so the grid does not also deliver a
				// normal click.
				return true;
			}
		});
	}
	
	/**
	 * Holds the latest confirmation dialog, so each cancel button dismisses the dialog it belongs
	 * to.
	 */
	Dialog dialog = null;
	
	/**
	 * Stays false for the first hour, which prevents auto-closing while members are still dialing
	 * in. Reads and writes are guarded by the mConference lock.
	 */
	private boolean enableFinish = false;
	
	private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                
                case 2:
                    // elapsedSeconds counts ticks from 0, so the first display is "00:00" and it then
                    // advances one second per tick.
                    tvDuration.setText(TeleConfWaitingFragment.converCountToTime(elapsedSeconds));
                    elapsedSeconds++;
                    break;
            }
        }
    };




	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Stops the activity's static refresh timer along with this fragment's own two timers, so
		// no further ticks or refreshes arrive after destruction.
		TeleConfDetailActivity.refreshConfTimer.cancel();
		
		durationTimer.cancel();
		oneHourTimer.cancel();
	}
	
	
}
