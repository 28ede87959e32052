/*
 * Collects the phone number for the sign-in flow and hands it on to VerifyCodeFragment. A number
 * passed to newInstance prefills the field. onClick checks the entered text with
 * AccountUtils.validateUserTel, swaps in a VerifyCodeFragment in FROM_VERIFY mode on the back
 * stack, and asks LoginManager to send the code. The keyboard-hiding touch listener is registered
 * with the host LoginActivity in onCreate and removed in onDestroy, so the host must be a
 * LoginActivity for the fragment's whole life.
 */
package com.evrerel.qidian.main.fragment;

import android.os.Bundle;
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
import com.evrerel.qidian.common.base.activity.NewBaseActivity;
import com.evrerel.qidian.common.utils.BitmapUtil;
import com.evrerel.qidian.common.utils.KeyBoardUtil;
import com.evrerel.qidian.main.activity.LoginActivity;
import com.evrerel.qidian.main.manager.LoginManager;
import com.evrerel.qidian.main.utils.AccountUtils;
import com.evrerel.qidian.message.utils.MsgUtils;
import com.evrerel.qidian.workmoments.fragment.BaseFragment;
import com.umeng.analytics.MobclickAgent;

public class VerifyTelFragment extends BaseFragment {

	private Button btn_login_verify_tel_next;
	private EditText et_login_verify_tel_tel;
	private TextView tv_login_verify_tel_tel_hint;
	private TextView tv_login_verify_tel_error_tip;
	private int[] locations = new int[2];
	/**
	 * Number from the arguments; initViews calls equals on it, so it must not be null.
	 */
	private String tel;
	
	/**
	 * Only the inflation is guarded. The view lookups, header setup and listener registration run
	 * on every call, including when a kept root view is reused.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.fragment_login_verify_tel,
					container, false);
		}
		initViews();
		initView();
		setLinsteners();
		return mRootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle arg = getArguments();
		// Requires arguments holding the "tel" key, as newInstance supplies.
		tel = arg.getString("tel");
		((LoginActivity)getActivity()).registerMyTouchListener(mTouchListener);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("VerifyTelFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("VerifyTelFragment");
	}

	@Override
	public void onStop() {
		super.onStop();
		KeyBoardUtil.closeKeybord(et_login_verify_tel_tel, getActivity());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		((LoginActivity)getActivity()).unRegisterMyTouchListener(mTouchListener);
	}
	
	@Override
	protected void initView() {
		super.initView();
		tvLeftText.setText("");
		tvRight.setVisibility(View.INVISIBLE);
		tvRight.setEnabled(false);
	}


	public void initViews() {
		tv_login_verify_tel_tel_hint = (TextView) mRootView.findViewById(R.id.tv_login_verify_tel_tel_hint);
		tv_login_verify_tel_error_tip = (TextView) mRootView.findViewById(R.id.tv_login_verify_tel_error_tip);
		et_login_verify_tel_tel = (EditText) mRootView.findViewById(R.id.et_login_verify_tel_tel);
		btn_login_verify_tel_next = (Button) mRootView.findViewById(R.id.btn_login_verify_tel_next);
		// A non-empty number prefills the field, hides the hint and enables the next button. An
		// empty one leaves the layout's initial state.
		if (!tel.equals("")) {
			tv_login_verify_tel_tel_hint.setVisibility(View.GONE);
			et_login_verify_tel_tel.setText(tel);
			btn_login_verify_tel_next.setEnabled(true);
		}
	}

	/**
	 * The hint shows only when the field loses focus while empty. The watcher enables next
	 * whenever there is text and hides an earlier validation error.
	 */
	public void setLinsteners() {
		btn_login_verify_tel_next.setOnClickListener(this);
		et_login_verify_tel_tel.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean flag) {
				if (flag) {
					tv_login_verify_tel_tel_hint.setVisibility(View.GONE);
				} else {
					if (TextUtils.isEmpty(et_login_verify_tel_tel.getText())) {
						tv_login_verify_tel_tel_hint.setVisibility(View.VISIBLE);
					} else {
						tv_login_verify_tel_tel_hint.setVisibility(View.GONE);
					}
				}
			}
		});
		et_login_verify_tel_tel.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1,
									  int i2) {

			}

			@Override
			public void beforeTextChanged(CharSequence charSequence, int i,
										  int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				if (!TextUtils.isEmpty(et_login_verify_tel_tel.getText())) {
					btn_login_verify_tel_next.setEnabled(true);
					tv_login_verify_tel_error_tip.setVisibility(View.GONE);
				} else {
					btn_login_verify_tel_next.setEnabled(false);
				}
			}
		});
	}

	/**
	 * The transaction is committed before the send request, and VerifyCodeFragment starts its own
	 * 60-second countdown when its view is created. An invalid number only reveals the error tip,
	 * which the text watcher hides on the next edit.
	 */
	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.btn_login_verify_tel_next:
			String tel = et_login_verify_tel_tel.getText().toString();
			if (AccountUtils.validateUserTel(tel)) {
				FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.replace(R.id.fl_login_content, VerifyCodeFragment.newInstance(tel, VerifyCodeFragment.FROM_VERIFY));
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
				LoginManager.getInstance().sendVerifyCodeAsync(tel, 600);
			} else {
				tv_login_verify_tel_error_tip.setVisibility(View.VISIBLE);
				break;
			}
		}
	}

	/**
	 * 点击其他地方隐藏键盘
	 */
	private LoginActivity.MyTouchListener mTouchListener = new LoginActivity.MyTouchListener() {

		// On a finger-down, if a focused view is attached to a window and the touch falls outside
		// the phone field's on-screen bounds, the field loses focus and the keyboard closes.
		@Override
		public void onTouchEvent(MotionEvent event) {
			// 手指按下获取坐标
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (getActivity().getCurrentFocus() != null) {
					if (getActivity().getCurrentFocus().getWindowToken() != null) {
						et_login_verify_tel_tel.getLocationOnScreen(locations);
						if (!MsgUtils.isTouchInsideView(event.getRawX(), event.getRawY(), et_login_verify_tel_tel.getWidth(), et_login_verify_tel_tel.getHeight(), locations)) {
							et_login_verify_tel_tel.clearFocus();
							KeyBoardUtil.closeKeybord(et_login_verify_tel_tel, getActivity());
						}
					}
				}
			}
		}
	};
	
	/**
	 * Stores the number under the same "tel" key that onCreate reads. Pass an empty string rather
	 * than null when there is nothing to prefill.
	 */
	public static VerifyTelFragment newInstance(String tel_number) {
		Bundle b = new Bundle();
		b.putString("tel", tel_number);
		VerifyTelFragment fragment = new VerifyTelFragment();
		fragment.setArguments(b);
		return fragment;
	}

	/**
	 * Applies NewBaseActivity's current theme colours and state drawables to the next button.
	 */
	@Override
	public void resetResource() {
		super.resetResource();
		btn_login_verify_tel_next.setTextColor(BitmapUtil.getColorState(R.color.cor0,  NewBaseActivity.transColorc, getActivity())); 
		btn_login_verify_tel_next.setBackgroundDrawable(BitmapUtil.getEnableBack(NewBaseActivity.resId, NewBaseActivity.pressResId, NewBaseActivity.resId, getActivity()));
	}
}
