/*
 * Writes a new log entry or shows an existing one, submits it through SignInMgr, and finishes with
 * RESULT_OK when the matching event reports success. The two showActivity overloads start the
 * screen for a result, with request code 100 for a new entry and 101 for an existing one, passing
 * is_modify plus, for an existing entry, its id, text and canInsert flag. initView uses those
 * flags to set the title, the submit button and whether the text box is editable, and initData
 * fills in the existing text. Submitting goes through clickRight to commitLog, and the reply
 * arrives as an InsertLogEvent or UpdateLogEvent in onEventMainThread.
 */
package com.evrerel.qidian.attendance2.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.event.attendence2.InsertLogEvent;
import com.evrerel.qidian.app.event.attendence2.UpdateLogEvent;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.attendance2.manager.SignInMgr;
import com.evrerel.qidian.common.base.activity.BaseEventActivity;
import com.evrerel.qidian.workmoments.util.ToastUtil;

import java.util.Calendar;

public class WriteLogActivity extends BaseEventActivity{

    private EditText mEt_log;
    private TextView mTv_time;
    private Calendar mCalendar = Calendar.getInstance();
    /**
     * Passed unchanged to insertLog or updateLogById.
     */
    private String time;
    private boolean is_modify = false;
    /**
     * Read only in modify mode, and 0 if the extra is missing.
     */
    private int _id;

    public static void showActivity(Activity activity,String time){
        Intent intent = new Intent(activity,WriteLogActivity.class);
        intent.putExtra("is_modify",false);
        intent.putExtra("time",time);
        // The separate request codes (100 here, 101 for existing entries) let the caller tell a
        // new-entry result from an edit result.
        activity.startActivityForResult(intent,100);
    }

    public static void showActivity(Activity activity,String time,int _id,String content,boolean canInsert){
        Intent intent = new Intent(activity,WriteLogActivity.class);
        intent.putExtra("is_modify",true);
        intent.putExtra("_id",_id);
        intent.putExtra("content",content);
        intent.putExtra("canInsert",canInsert);
        intent.putExtra("time",time);
        activity.startActivityForResult(intent,101);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_log);
        initData();
    }

    @Override
    public void onEventMainThread(IEventType iEventType) {
        // The loading dialog opened in commitLog is dismissed for either event type. Flag 1
        // finishes with RESULT_OK, flag 2 shows the message as a toast, and any other flag leaves
        // the screen open with no feedback.
        if(iEventType instanceof InsertLogEvent){
            dismissLoadingDialog();
            InsertLogEvent event = (InsertLogEvent)iEventType;
            if(event.getFlag()==1){
                setResult(RESULT_OK);
                finish();
            }else if(event.getFlag()==2){
                ToastUtil.showToast(this,event.getMsg());
            }
        }else if(iEventType instanceof UpdateLogEvent){
            dismissLoadingDialog();
            UpdateLogEvent event = (UpdateLogEvent)iEventType;
            if(event.getFlag()==1){
                setResult(RESULT_OK);
                finish();
            }else if(event.getFlag()==2){
                ToastUtil.showToast(this,event.getMsg());
            }
        }
    }

    @Override
    protected void initView() {
        super.initView();
        this.mEt_log = (EditText) findViewById(R.id.et_log);
        this.mTv_time=(TextView) findViewById(R.id.tv_time);

        is_modify = getIntent().getBooleanExtra("is_modify",false);
        if(is_modify){
            // An existing entry with canInsert false opens read-only: submit is hidden and the
            // text box is disabled.
            boolean canInsert = getIntent().getBooleanExtra("canInsert",false);
            if(canInsert){
                tvLeftText.setText("写日志");
                tvRight.setText("提交");
                this.mEt_log.setEnabled(true);
            }else{
                tvLeftText.setText("查看日志");
                tvRight.setVisibility(View.GONE);
                this.mEt_log.setEnabled(false);
            }
        }else{
            tvLeftText.setText("写日志");
            tvRight.setText("提交");
            this.mEt_log.setEnabled(true);
        }

        tvRight.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        boolean canInsert = getIntent().getBooleanExtra("canInsert",false);
        time = getIntent().getStringExtra("time");
        // is_modify here is the field initView set from the same extra, so a new entry leaves the
        // text box empty and _id at 0.
        if(is_modify){
            _id = getIntent().getIntExtra("_id", 0);
            String content = getIntent().getStringExtra("content");
            mEt_log.setText(content);
            if(canInsert){
                // Places the cursor after the existing text when the entry is editable.
                mEt_log.setSelection(mEt_log.getText().length());
            }
        }
    }

    private void commitLog() {
        String content = mEt_log.getEditableText().toString();
        // Only zero-length text is rejected. TextUtils.isEmpty does not trim, so text made only of
        // spaces is submitted.
        if(TextUtils.isEmpty(content)){
            ToastUtil.showToast(this,"日志内容不能为空");
            return;
        }
        // The loading dialog stays up until an InsertLogEvent or UpdateLogEvent reaches
        // onEventMainThread.
        showLoadingDiaolog();
        if(is_modify){
            SignInMgr.getInstance().updateLogById(_id,content,time);
        }else{
            SignInMgr.getInstance().insertLog(0,content,time);
        }
    }

    @Override
    protected void clickRight() {
        super.clickRight();
        commitLog();
    }

}
