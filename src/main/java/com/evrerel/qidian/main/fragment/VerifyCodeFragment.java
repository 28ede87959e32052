/*
 * Drives the verification-code step of sign-in and sign-up. The user enters a four-character code
 * sent to verify_tel, and from_type decides whether that code requests a login token or submits a
 * registration. A background countdown thread posts a VerifyCodeEvent each second through
 * EventBus. onEventMainThread turns those events, and the login and registration response events,
 * into button labels, error tips, dialogs and navigation. An SMS content observer can fill the
 * code field by itself. EventBus registration in onCreate is paired with unregistering in
 * onDestroy, where the observer and the countdown are also stopped.
 */
package com.evrerel.qidian.main.fragment;

import android.app.Dialog;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.app.event.main.LoginResponseEvent;
import com.evrerel.qidian.app.event.main.RegisterResponseEvent;
import com.evrerel.qidian.app.event.main.VerifyCodeEvent;
import com.evrerel.qidian.common.base.activity.NewBaseActivity;
import com.evrerel.qidian.common.utils.BitmapUtil;
import com.evrerel.qidian.common.utils.DialogFactory;
import com.evrerel.qidian.common.utils.KeyBoardUtil;
import com.evrerel.qidian.main.activity.LoginActivity;
import com.evrerel.qidian.main.manager.LoginManager;
import com.evrerel.qidian.main.manager.RegisterManager;
import com.evrerel.qidian.main.utils.AccountUtils;
import com.evrerel.qidian.message.utils.MsgUtils;
import com.evrerel.qidian.workmoments.fragment.BaseFragment;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public class VerifyCodeFragment extends BaseFragment {

	/**
	 * Bundle keys written by newInstance and read back in onCreate.
	 */
	public static final String FROM = "from";
	public static final String TEL = "tel";
	/**
	 * Values for from_type. FROM_VERIFY and FROM_VERIFY_VOICE take the login branch in onClick,
	 * and any other value takes the registration branch. FROM_VERIFY_VOICE also replaces the
	 * prompt text in initViews.
	 */
	public static final int FROM_VERIFY = 0;
	public static final int FROM_REGISTER = 1;
	public static final int FROM_VERIFY_VOICE = 2;
	private TextView tv_login_verify_code_name_hint;
	private EditText et_login_verify_code_name;
	private Button btn_login_verify_code_refresh;
	private Button btn_login_verify_code_confirm;
	private TextView tv_login_verify_code_error_tip;
	private TextView tv_login_verify_code_temp_tip;

	/**
	 * Loading dialog shown while registering; created in onClick and dismissed when a
	 * RegisterResponseEvent arrives.
	 */
	private Dialog registerDialog;
	private Dialog confirmDialog;
	public String verify_tel;
	/**
	 * Reused buffer for the code field's on-screen x and y, filled by the touch listener.
	 */
	private int[] locations = new int[2];
	/**
	 * Stays FROM_VERIFY when there are no arguments; Bundle.getInt also yields 0, which is
	 * FROM_VERIFY, for a missing key.
	 */
	public int from_type = FROM_VERIFY;
	/**
	 * Seconds left in the countdown; set to 60 by startRefreshTask and decremented by the
	 * VerifyCodeTask thread.
	 */
	private int remain_time;

	private VerifyCodeTask verifyCodeTask;

	private SmsObserver smsObserver;

	/**
	 * Observed with descendants included, so a change under any sub-URI of this one triggers
	 * SmsObserver.onChange.
	 */
	private Uri SMS_INBOX = Uri.parse("content://sms/");

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view is kept when the fragment returns from the back stack, so it is inflated
		// only once. The lookups, listeners and countdown below run only with that first inflation.
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.fragment_login_verify_code,
					container, false);
			initViews();
			setLinsteners();
			startRefreshTask();
		}
		initView();
		return mRootView;
	}

	/**
	 * Registers for events before the view exists, so countdown and response events reach
	 * onEventMainThread from the start. The arguments are read here because initViews, run later
	 * from onCreateView, uses verify_tel and from_type.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		Bundle arg = getArguments();
		if (arg != null) {
			verify_tel = arg.getString(TEL);
			from_type = arg.getInt(FROM);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("VerifyCodeFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("VerifyCodeFragment");
	}

	@Override
	public void onStop() {
		super.onStop();
		KeyBoardUtil.closeKeybord(et_login_verify_code_name, getActivity());
	}

	/**
	 * Undoes the EventBus registration from onCreate and the observer registration from
	 * setLinsteners. It stops the countdown by setting its cancel flag, and the thread exits after
	 * its current sleep.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		if (smsObserver != null) {
			getActivity().getContentResolver().unregisterContentObserver(smsObserver);
		}
		if (verifyCodeTask != null) {
			verifyCodeTask.cancel();
		}
	}

	/**
	 * 手机短信验证码获取
	 */
	class SmsObserver extends ContentObserver {

		public SmsObserver(Context context, Handler handler) {
			super(handler);
		}

		/**
		 * Runs on the Handler given at construction, which setLinsteners creates on the thread
		 * building the view, so widgets can be changed here. When a code is found, setText also
		 * fires the text watcher; the explicit calls repeat its effect and also hide the
		 * placeholder hint.
		 */
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			String code = null;
			code = AccountUtils.getVerifyCodeFromSms();
			if (code != null) {
				et_login_verify_code_name.setText(code);
				btn_login_verify_code_confirm.setEnabled(true);
				tv_login_verify_code_error_tip.setVisibility(View.GONE);
				tv_login_verify_code_name_hint.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Countdown thread. With remain_time at 60 it posts 60, 59, ..., 0 one second apart (61
	 * events), then sees -1 and stops. The counter is changed off the UI thread, and the events
	 * reach onEventMainThread on the main thread.
	 */
	private class VerifyCodeTask extends Thread {

		private boolean isCancel = false;

		public VerifyCodeTask() {
			isCancel = false;
		}

		@Override
		public void run() {
			while (!isCancel) {
				try {
					if (remain_time < 0) {
						isCancel = true;
					} else {
						EventBus.getDefault().post(
								new VerifyCodeEvent(remain_time--));
					}
					// Sleeps after every pass, including the one that sets the flag, so the thread
					// ends about a second after the last post.
					Thread.sleep(1000);
				} catch (Exception e) {

				}
			}
		}

		/**
		 * Only sets the flag; a sleeping thread sees it when it wakes, at most a second later.
		 */
		public boolean cancel() {
			isCancel = true;
			return true;
		}
	}

	/**
	 * 点击其他地方隐藏键盘
	 */
	private LoginActivity.MyTouchListener mTouchListener = new LoginActivity.MyTouchListener() {

		// On a finger-down, and only while some view holds focus and is attached to a window, the
		// touch's raw screen position is compared with the code field's on-screen bounds. A touch
		// outside them clears the field's focus and closes the keyboard.
		@Override
		public void onTouchEvent(MotionEvent event) {
			// 手指按下获取坐标
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (getActivity().getCurrentFocus() != null) {
					if (getActivity().getCurrentFocus().getWindowToken() != null) {
						et_login_verify_code_name.getLocationOnScreen(locations);
						if (!MsgUtils.isTouchInsideView(event.getRawX(), event.getRawY(), et_login_verify_code_name.getWidth(), et_login_verify_code_name.getHeight(), locations)) {
							et_login_verify_code_name.clearFocus();
							KeyBoardUtil.closeKeybord(et_login_verify_code_name, getActivity());
						}
					}
				}
			}
		}
	};

	/**
	 * Adjusts the header inherited from BaseFragment: blank left text and a hidden, disabled right
	 * control. Runs on every onCreateView.
	 */
	@Override
	protected void initView() {
		super.initView();
		tvLeftText.setText("");
		tvRight.setVisibility(View.INVISIBLE);
		tvRight.setEnabled(false);
	}

	/**
	 * Re-applies the theme colours held in NewBaseActivity's static fields to both buttons: a text
	 * colour list and a background for the normal, pressed and enabled states.
	 */
	@Override
	public void resetResource() {
		super.resetResource();
		btn_login_verify_code_refresh.setTextColor(BitmapUtil.getColorState(R.color.cor0,  NewBaseActivity.transColorc, getActivity())); 
		btn_login_verify_code_refresh.setBackgroundDrawable(BitmapUtil.getEnableBack(NewBaseActivity.resId, NewBaseActivity.pressResId, NewBaseActivity.resId, getActivity()));
		
		btn_login_verify_code_confirm.setTextColor(BitmapUtil.getColorState(R.color.cor0,  NewBaseActivity.transColorc, getActivity())); 
		btn_login_verify_code_confirm.setBackgroundDrawable(BitmapUtil.getEnableBack(NewBaseActivity.resId, NewBaseActivity.pressResId, NewBaseActivity.resId, getActivity()));
		

	}
	
	
	/**
	 * Runs only with the first inflation, so the phone number is added to the layout's prompt text
	 * once.
	 */
	public void initViews() {
		tv_login_verify_code_name_hint = (TextView) mRootView.findViewById(R.id.tv_login_verify_code_name_hint);
		tv_login_verify_code_error_tip = (TextView) mRootView.findViewById(R.id.tv_login_verify_code_error_tip);
		tv_login_verify_code_temp_tip = (TextView) mRootView.findViewById(R.id.tv_login_verify_code_temp_tip);
		et_login_verify_code_name = (EditText) mRootView.findViewById(R.id.et_login_verify_code_name);
		btn_login_verify_code_confirm = (Button) mRootView.findViewById(R.id.btn_login_verify_code_confirm);
		btn_login_verify_code_refresh = (Button) mRootView.findViewById(R.id.btn_login_verify_code_refresh);
		// Voice verification replaces the whole prompt; other modes keep the layout's text and
		// append the number.
		if (from_type == FROM_VERIFY_VOICE) {
			tv_login_verify_code_temp_tip.setText("请使用" + verify_tel + "接听来电，获取语音验证码");
		} else {
			tv_login_verify_code_temp_tip.setText(tv_login_verify_code_temp_tip.getText() + verify_tel );
		}
	}

	/**
	 * Called once per inflated view; the SMS observer registered here is removed in onDestroy. The
	 * focus listener shows the placeholder hint only when the field loses focus while empty. The
	 * text watcher keeps the confirm button enabled exactly while the field has text.
	 */
	public void setLinsteners() {
		smsObserver = new SmsObserver(getActivity(), new Handler());
		getActivity().getContentResolver().registerContentObserver(SMS_INBOX,
				true, smsObserver);
		btn_login_verify_code_confirm.setOnClickListener(this);
		btn_login_verify_code_refresh.setOnClickListener(this);
		et_login_verify_code_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View view, boolean flag) {
						if (flag) {
							tv_login_verify_code_name_hint.setVisibility(View.GONE);
						} else {
							if (TextUtils.isEmpty(et_login_verify_code_name
									.getText())) {
								tv_login_verify_code_name_hint
										.setVisibility(View.VISIBLE);
							} else {
								tv_login_verify_code_name_hint
										.setVisibility(View.GONE);
							}
						}
					}
				});
		et_login_verify_code_name.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {

					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {
						if (!TextUtils.isEmpty(et_login_verify_code_name
								.getText())) {
							btn_login_verify_code_confirm.setEnabled(true);
							tv_login_verify_code_error_tip
									.setVisibility(View.GONE);
						} else {
							btn_login_verify_code_confirm.setEnabled(false);
						}
					}
				});
	}

	/**
	 * Cancels any running countdown first, so the old thread stops at its next wake-up instead of
	 * also decrementing the fresh 60-second counter.
	 */
	public void startRefreshTask() {
		if (verifyCodeTask != null) {
			verifyCodeTask.cancel();
		}
		remain_time = 60;
		verifyCodeTask = new VerifyCodeTask();
		verifyCodeTask.start();
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.btn_login_verify_code_refresh:
			// The button stays disabled until the countdown posts 0. Clearing the field fires the
			// text watcher, which disables confirm until a new code is typed.
			btn_login_verify_code_refresh.setEnabled(false);
			tv_login_verify_code_error_tip.setVisibility(View.GONE);
			et_login_verify_code_name.setText("");
			LoginManager.getInstance().sendVerifyCodeAsync(verify_tel, 600);
			startRefreshTask();
			break;
		case R.id.btn_login_verify_code_confirm:
			// Resets the tip to the default wrong-code text and makes it INVISIBLE rather than
			// GONE, so it keeps its layout space. Later failure handlers only replace the text
			// where they have a more specific message.
			tv_login_verify_code_error_tip.setText("验证码错误");
			tv_login_verify_code_error_tip.setVisibility(View.INVISIBLE);
			if (from_type == FROM_VERIFY || from_type == FROM_VERIFY_VOICE) {
				String verify_code = et_login_verify_code_name.getText()
						.toString();
				// Only exactly four characters are submitted; for example "123" or "12345" just
				// reveals the error tip. The result arrives later as a LoginResponseEvent.
				if (verify_code.length() == 4) {
					// Casts the host to LoginActivity; its login dialog is shown only if one
					// exists.
					Dialog dialog = ((LoginActivity) getActivity())
							.getLoginDialog();
					if (dialog != null) {
						dialog.show();
					}
					LoginManager.getInstance().getLoginAccessTokenAsync(
							verify_tel, verify_code);
				} else {
					tv_login_verify_code_error_tip.setVisibility(View.VISIBLE);
				}
			} else {
				String verify_code = et_login_verify_code_name.getText()
						.toString();
				if (verify_code.length() == 4) {
					// Kept in a field because the RegisterResponseEvent handler dismisses it; the
					// registration details come from the host LoginActivity.
					registerDialog = DialogFactory.getLoadingDialog(
							getActivity(), "正在注册…");
					registerDialog.show();
					RegisterManager.getInstance().registerAccount(
							((LoginActivity) getActivity()).getRegstierInfo(),
							verify_code);
				} else {
					tv_login_verify_code_error_tip.setVisibility(View.VISIBLE);
				}
			}
			break;
		}
	}

	/**
	 * EventBus calls this on the main thread for each posted IEventType, so every branch changes
	 * views directly. Countdown events relabel the refresh button, while registration and login
	 * responses close dialogs, show error text or navigate.
	 */
	@Override
	public void onEventMainThread(IEventType obj) {
		if (obj instanceof VerifyCodeEvent) {
			VerifyCodeEvent event = (VerifyCodeEvent) obj;
			int time = event.getRemain();
			// The final event carries 0, so the button is re-enabled and loses its seconds suffix.
			// Earlier events give labels ending in (60s), (59s) and so on down to (1s).
			if (time == 0) {
				btn_login_verify_code_refresh.setEnabled(true);
				btn_login_verify_code_refresh.setText("重新获取");
			} else {
				btn_login_verify_code_refresh.setText("重新获取(" + time + "s)");
			}
		}
		if (obj instanceof RegisterResponseEvent) {
			RegisterResponseEvent event_register = (RegisterResponseEvent) obj;
			// On success, RegisterPswFragment replaces this one in the activity's content
			// container and is added to the back stack.
			if (event_register.getResponse_type() == RegisterResponseEvent.REGISTER_REPONSE_SUCCESS) {
				registerDialog.dismiss();
				FragmentManager fragmentManager = getActivity()
						.getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager
						.beginTransaction();
				fragmentTransaction.replace(R.id.fl_login_content,
						new RegisterPswFragment());
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
			} else {
				registerDialog.dismiss();
				try {
					// The failure message is parsed as JSON. A parse failure lands in the empty
					// catch, and the tip then shows the text set when confirm was clicked.
					JSONObject obj_error_description = new JSONObject(event_register.getResponse_msg());
					if(obj_error_description.has("error_description")) {
						String error_str = obj_error_description.getString("error_description");
						// For this exact server message the user is offered a login with the same
						// phone and code instead of an error. The method returns before the tip is
						// shown.
						if (error_str.equals("该手机号已注册")) {
							confirmDialog = DialogFactory.getConfirmDialog(
									getActivity(), verify_tel + "已注册，是否直接登录？",
									"取消", "登录", null,
									new View.OnClickListener() {

										@Override
										public void onClick(View view) {
											confirmDialog.dismiss();
											((LoginActivity) getActivity()).getLoginDialog().show();
											// Reads the field when the dialog button is clicked,
											// so the code entered at that moment is used.
											LoginManager.getInstance().getLoginAccessTokenAsync(verify_tel, et_login_verify_code_name.getText().toString());
										}
									});
							confirmDialog.show();
							return;
						} else {
							tv_login_verify_code_error_tip
							.setText(error_str);
						}
					} else {
						tv_login_verify_code_error_tip.setText("验证码错误");
					}
				} catch (Exception e) {
				}
				tv_login_verify_code_error_tip.setVisibility(View.VISIBLE);
			}
		} else if (obj instanceof LoginResponseEvent) {
			LoginResponseEvent event = (LoginResponseEvent) obj;
			switch (event.getRequest_type()) {
			// Request type 0 with response type 1 is the only login case that parses the message.
			// A message without error_description leaves the tip unchanged, and unparsable JSON
			// shows a network error instead.
			case 0:
				if (event.getResponse_type() == 1) {
					try {
						JSONObject obj_error = new JSONObject(event.getResponse_msg());
						if(obj_error.has("error_description")) {
							String error = obj_error.getString("error_description");
							if (error.equals("手机号未注册")) {
								tv_login_verify_code_error_tip.setText(error);
							} else {
								tv_login_verify_code_error_tip.setText("验证码错误");
							}
							tv_login_verify_code_error_tip.setVisibility(View.VISIBLE);
						}
					} catch (Exception e) {
						tv_login_verify_code_error_tip.setText("网络连接存在问题，请稍后再试");
						tv_login_verify_code_error_tip.setVisibility(View.VISIBLE);
					}
				}
				break;
			case 2: // 获取组
				// Request types 2 and 3 show a fixed failure text only for response type 1; other
				// response types change nothing.
				if (event.getResponse_type() == 1) {
					tv_login_verify_code_error_tip.setText("获取团队列表失败");
					tv_login_verify_code_error_tip.setVisibility(View.VISIBLE);
				}
				break;
			case 3:
				if (event.getResponse_type() == 1) {
					tv_login_verify_code_error_tip.setText("登录团队失败");
					tv_login_verify_code_error_tip.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
	}
	
	/**
	 * Puts the phone number and mode in the arguments, so they survive recreation and are read
	 * back in onCreate.
	 */
	public static VerifyCodeFragment newInstance(String tel_number, int from_type) {
		Bundle b = new Bundle();
		b.putString(TEL, tel_number);
		b.putInt(FROM, from_type);
		VerifyCodeFragment fragment = new VerifyCodeFragment();
		fragment.setArguments(b);
		return fragment;
	}
}
