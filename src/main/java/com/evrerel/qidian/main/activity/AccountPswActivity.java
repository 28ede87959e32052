/*
 * Collects a new password, checks it with AccountUtils.validateUserPsw, then shows a loading
 * dialog and passes the password through a Handler message that reaches
 * AccountManager.updateAccountPsw two seconds later. The result comes back as a
 * CreateResponseEvent: on success the screen toasts and finishes, and on failure it shows an error
 * tip and stays open. clickRight creates loadingDialog and the event handler dismisses it.
 * findViews has to run before setLinsteners, because the listeners use the views it looks up.
 */
package com.evrerel.qidian.main.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.app.event.main.CreateResponseEvent;
import com.evrerel.qidian.common.base.activity.BaseEventActivity;
import com.evrerel.qidian.common.utils.DialogFactory;
import com.evrerel.qidian.main.manager.AccountManager;
import com.evrerel.qidian.main.utils.AccountUtils;
import com.evrerel.qidian.main.utils.AsteriskPasswordTransformationMethod;

public class AccountPswActivity extends BaseEventActivity{
	private TextView tv_account_psw_error_tip;
	private EditText et_account_change_psw;
	private ImageView iv_account_psw_edit_clear;
	private Dialog loadingDialog;
	// Format error text that the layout gives the tip
	private CharSequence pswFormatTip;
	// Submits the new password once the delayed message arrives
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The "psw" key must match the key clickRight puts in the Bundle.
			AccountManager.getInstance().updateAccountPsw(msg.getData().getString("psw"));
		}
		
	};
	public static void startAccountPswActivity(Context context){
		Intent intent = new Intent(context,AccountPswActivity.class);
		context.startActivity(intent);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_account_psw);
		// The order matters: the listeners set up later reference views that findViews assigns.
		findViews();
		initDatas();
		initViews();
		setLinsteners();
	}
	

	@Override protected void initView() {
		super.initView();
		tvTitle.setText("");
		tvRight.setText(R.string.save);
		tvRight.setVisibility(View.VISIBLE);
		tvLeftText.setText(R.string.newPwd);
	}


	
	public void findViews() {
		tv_account_psw_error_tip = (TextView) findViewById(R.id.tv_account_psw_error_tip);
		// The layout's tip text is saved before the failure branch in onEventMainThread overwrites
		// it, so clickRight can restore it for format errors.
		pswFormatTip = tv_account_psw_error_tip.getText();
		et_account_change_psw = (EditText) findViewById(R.id.et_account_change_psw);
		iv_account_psw_edit_clear = (ImageView) findViewById(R.id.iv_account_psw_edit_clear);
		et_account_change_psw.setTransformationMethod(new AsteriskPasswordTransformationMethod());
	}

	private void initDatas() {
		
	}

	public void initViews() {
	}

	private void setLinsteners() {
		iv_account_psw_edit_clear.setOnClickListener(this);
		et_account_change_psw.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Alpha only dims the save button and does not disable it, so clickRight still
				// checks for empty input itself.
				if(!TextUtils.isEmpty(et_account_change_psw.getText())){
					tvRight.setAlpha(1.0f);
					// Any non-empty edit hides a tip left over from an earlier format error or
					// failure.
					tv_account_psw_error_tip.setVisibility(View.GONE);
					iv_account_psw_edit_clear.setVisibility(View.VISIBLE);
				}else{
					tvRight.setAlpha(0.4f);
					iv_account_psw_edit_clear.setVisibility(View.GONE);
				}
				
			}
		});
		
	}

	@Override
	public void onEventMainThread(IEventType event) {
		if (event instanceof CreateResponseEvent) {
			final CreateResponseEvent loginEvent = (CreateResponseEvent) event;
			// On failure the activity stays open so the user can edit and save again.
			if (loginEvent.getResponse_type() == CreateResponseEvent.CREATE_REPONSE_SUCCESS) {
				loadingDialog.dismiss();
				Toast.makeText(AccountPswActivity.this, R.string.updatePwdSucceed,Toast.LENGTH_SHORT).show();
				finish();
			}else{
				tv_account_psw_error_tip.setVisibility(View.VISIBLE);
				tv_account_psw_error_tip.setText("密码更改失败，请稍后再试");
				loadingDialog.dismiss();
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_account_psw_edit_clear:
			// Clearing the field triggers afterTextChanged, which hides this clear icon and dims
			// the save button.
			et_account_change_psw.setText("");
			break;

		default:
			break;
		}
	}
	

	@Override
	protected void clickRight() {
		// With empty input nothing happens and no tip is shown.
		if (!et_account_change_psw.getText().toString().equals("")) {
			final String psw = et_account_change_psw.getText().toString();
			if (AccountUtils.validateUserPsw(psw)) {
				tv_account_psw_error_tip.setVisibility(View.GONE);
				loadingDialog = DialogFactory.getLoadingDialog(AccountPswActivity.this, "正在设置新密码…");
				loadingDialog.show();
				Message msg = handler.obtainMessage();
				Bundle bundle = new Bundle();
				bundle.putString("psw", psw);
				msg.setData(bundle);
				// The message is delivered after 2*1000 = 2000 ms. The dialog stays up until a
				// CreateResponseEvent dismisses it.
				handler.sendMessageDelayed(msg, 2*1000);
			}else{
				tv_account_psw_error_tip.setText(pswFormatTip);
				tv_account_psw_error_tip.setVisibility(View.VISIBLE);
			}
		}
	}
}
