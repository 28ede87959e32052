/*
 * Collects free-text feedback, shows a live count against MAX_NUM and disables submit when the
 * text is over the limit. Submitting hands the text to AccountManager. The outcome arrives later
 * as an event: success shows a toast and closes the screen, errors go to handleError, and the
 * loading dialog is dismissed in either case.
 */
package com.evrerel.qidian.main.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.event.base.ErrorEvent;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.app.event.main.FeedbackEvent;
import com.evrerel.qidian.common.base.activity.BaseEventActivity;
import com.evrerel.qidian.common.utils.BitmapUtil;
import com.evrerel.qidian.common.utils.DialogFactory;
import com.evrerel.qidian.main.manager.AccountManager;

/**
 * 任务：意见反馈界面
 */

public class FeedbackActivity extends BaseEventActivity{
	EditText etContent;
	TextView tvCount;
	Button btnSubmit;
	Dialog mDialog;
	/**
	 * Length seen at the previous refresh; it decides whether the over-limit toast is shown.
	 */
	int currentCount;
	public static final int MAX_NUM = 500; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
	}

	@Override
	protected void initView() {
		super.initView();
		tvTitle.setText(R.string.about_go_advice);
		tvLeftText.setText("");
		tvRight.setVisibility(View.INVISIBLE);
		tvRight.setEnabled(false);
		etContent = (EditText) findViewById(R.id.etFeedback);
		tvCount = (TextView) findViewById(R.id.tvCount);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setBackgroundDrawable(BitmapUtil.getColorCorner(R.color.feedback, R.color.feedbackPressed, this));
		btnSubmit.setOnClickListener(this);
		
		// Starts the counter label at 0 of MAX_NUM.
		tvCount.setText(getString(R.string.feedCount, 0, MAX_NUM));
		etContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				refreshCount();
			}
		});
	}
	
	/**
	 * Updates the label and submit state after every edit. Example: growing from 500 to 501
	 * characters toasts and disables submit. Deleting from 503 to 502 skips the toast, because the
	 * count fell below currentCount, but submit stays disabled.
	 */
	private void refreshCount(){
		int count = 0;
		if (etContent.getText().toString() != null) {
			count = etContent.getText().length();
			if (count > MAX_NUM) {
				if (count >= currentCount) {
					Toast.makeText(this, getString(R.string.feedbackToomuch, MAX_NUM), Toast.LENGTH_SHORT).show();
				}
				btnSubmit.setEnabled(false);
			} else {
				btnSubmit.setEnabled(true);
			}
			tvCount.setText(getString(R.string.feedCount, count, MAX_NUM));
		}
		currentCount = count;
	}

	
	@Override
	public void onEventMainThread(IEventType mIEventType) {
		
		if (mIEventType instanceof ErrorEvent) {
			handleError(mIEventType);
		} else if (mIEventType instanceof FeedbackEvent) {
			Toast.makeText(this, R.string.submitSucceed, Toast.LENGTH_SHORT).show();
			finish();
		}
		
		// The dialog is dismissed for every event type, not only success or error.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btnSubmit:
			String content = etContent.getText().toString();
			if (TextUtils.isEmpty(content)) {
				Toast.makeText(this, R.string.noFeedback, Toast.LENGTH_SHORT).show();
			} else {
				showLoadingDialog();
				// The result comes back asynchronously as an event, so the loading dialog stays up
				// until then.
				AccountManager.getInstance().submitFeedback(content);
			}
			break;
		}
	}
	
	private void showLoadingDialog() {
		if (mDialog == null) {
			mDialog = DialogFactory.getLoadingDialog(this, getString(R.string.submitting));
		} 
		mDialog.show();
	}

}
