/*
 * First step of changing the account phone number. The tip shows the current number read from
 * AccountManager, and each edit toggles the next action's opacity, the clear icon and the error
 * tip. A valid number triggers a verification-code request through LoginManager and opens
 * VerifyCodeActivity with that number and 1. This screen stays on the back stack and ignores bus
 * events.
 */
package com.evrerel.qidian.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.common.base.activity.BaseEventActivity;
import com.evrerel.qidian.main.manager.AccountManager;
import com.evrerel.qidian.main.manager.LoginManager;
import com.evrerel.qidian.main.utils.AccountUtils;

public class AccountTelInputActivity extends BaseEventActivity{
	private EditText et_account_change_tel;
	private TextView tv_account_change_tel_error_tip;
	private ImageView iv_account_change_tel_clear;
	private TextView tv_account_change_tel_tip;
	public static void startAccountTelInputActivity(Context context){
		Intent intent = new Intent(context,AccountTelInputActivity.class);
		context.startActivity(intent);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_account_tel);
		
		// Views are looked up before initViews and setLinsteners, which both use the assigned
		// fields.
		findViews();
		initDatas();
		initViews();
		setLinsteners();
	}

	@Override protected void initView() {
		super.initView();
		tvTitle.setText("");
	}


	
	public void findViews() {
		tv_account_change_tel_error_tip = (TextView) findViewById(R.id.tv_account_change_tel_error_tip);
		tv_account_change_tel_tip = (TextView) findViewById(R.id.tv_account_change_tel_tip);
		et_account_change_tel = (EditText) findViewById(R.id.et_account_change_tel);
		iv_account_change_tel_clear = (ImageView) findViewById(R.id.iv_account_change_tel_clear);
	}

	private void initDatas() {
		
	}

	public void initViews() {
		tvRight.setText("下一步");
		tvRight.setVisibility(View.VISIBLE);
		tvLeftText.setText("填写新手机号");
		// The current phone is read once here, so the text does not change while the screen stays
		// open.
		tv_account_change_tel_tip.setText("更换手机后，下次可以使用新手机登录\n当前手机号："+AccountManager.getInstance().getAccount().getPhone());
	}

	private void setLinsteners() {
		iv_account_change_tel_clear.setOnClickListener(this);
		et_account_change_tel.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Same rule as the password screen: text present means save is fully shown and the
				// error tip is hidden; empty text dims it to 0.4 and hides the clear icon.
				if(!TextUtils.isEmpty(et_account_change_tel.getText())){
					tvRight.setAlpha(1.0f);
					tv_account_change_tel_error_tip.setVisibility(View.GONE);
					iv_account_change_tel_clear.setVisibility(View.VISIBLE);
				}else{
					tvRight.setAlpha(0.4f);
					iv_account_change_tel_clear.setVisibility(View.GONE);
				}
				
			}
		});
		
	}

	/**
	 * Bus events reach this screen but none are acted on.
	 */
	@Override
	public void onEventMainThread(IEventType event) {
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_account_change_tel_clear:
			et_account_change_tel.setText("");
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void clickRight() {
		// Dimming does not block clicks, so an empty field is rejected here without feedback.
		if (!et_account_change_tel.getText().toString().equals("")) {
			final String tel = et_account_change_tel.getText().toString();
			if (AccountUtils.validateUserTel(tel)) {
				tv_account_change_tel_error_tip.setVisibility(View.GONE);
				// The code request is started and the verification screen opens right after it,
				// without waiting for any reply; 10*60 passes 600 as the second argument.
				LoginManager.getInstance().sendVerifyCodeAsync(tel, 10*60);
				VerifyCodeActivity.startVerifyCodeActivity(this, tel,1);
			}else{
				// Only visibility changes, so the tip shows whatever text the layout gave it.
				tv_account_change_tel_error_tip.setVisibility(View.VISIBLE);
			}
			
		}
	}
}
