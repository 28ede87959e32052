/*
 * Shows one user's work log entries for one day and lets the user step back a day at a time, or
 * forward up to today. The starting day comes from the "time" extra in yyyy-MM-dd form. getData
 * formats mCalendar and asks SignInMgr for that day's logs; the answer arrives later as a
 * GetLogEvent on the main thread, which fills the date header and the adapter. Deleting an entry
 * goes through a confirm dialog, SignInMgr and a DeleteLogEvent, after which the day is loaded
 * again. mCalendar is the shown day for every request, button and dialog.
 */
package com.evrerel.qidian.attendance2.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.event.attendence2.DeleteLogEvent;
import com.evrerel.qidian.app.event.attendence2.GetLogEvent;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.attendance2.adapter.LogAdapter;
import com.evrerel.qidian.attendance2.manager.SignInMgr;
import com.evrerel.qidian.common.base.activity.BaseEventActivity;
import com.evrerel.qidian.common.utils.DateUtil;
import com.evrerel.qidian.workmoments.util.ToastUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class LogActivity extends BaseEventActivity {


    private RecyclerView recyclerView;
    private LogAdapter mLogAdapter;
    private TextView tv_date;
    private Calendar mCalendar = Calendar.getInstance();
    private View ll_background;
    private String user_id;
    private String corp_id;
    private boolean canInsert = false;//判断是否允许编辑日志


    /**
     * time must be in yyyy-MM-dd form or initData shows a toast and loads nothing; canInsert sets
     * the visibility of ll_background and is passed to the adapter.
     */
    public static void showActivity(Context context, String user_id, String corp_id, String time, boolean canInsert) {
        Intent intent = new Intent(context, LogActivity.class);
        intent.putExtra("user_id", user_id);
        intent.putExtra("corp_id", corp_id);
        intent.putExtra("time", time);
        intent.putExtra("canInsert", canInsert);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log);
        // setContentView has already run initView, which builds the adapter that the load result refreshes. At that
        // point mCalendar still holds the current time, and initData only moves it to the
        // requested day afterwards.
        initData();
    }

    @Override
    protected void initData() {
        super.initData();
        user_id = getIntent().getStringExtra("user_id");
        corp_id = getIntent().getStringExtra("corp_id");
        String time = getIntent().getStringExtra("time");
        // If parsing fails the method returns before getData, so the loading dialog never opens
        // and the list stays empty.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date date = sdf.parse(time);
            mCalendar.setTime(date);
        } catch (ParseException e) {
            ToastUtil.showToast(this, "解析时间格式错误,请重试");
            e.printStackTrace();
            return;
        }
        getData();
    }

    /**
     * Opens the loading dialog that the GetLogEvent handler closes; the request is for whatever
     * day mCalendar holds at call time.
     */
    private void getData() {
        showLoadingDiaolog();
        String time = DateUtil.getTimeStr(mCalendar.getTime(), "yyyy-MM-dd");
        SignInMgr.getInstance().getLogByTime(user_id, corp_id, time);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_left:
                // Calendar.add rolls across month and year boundaries, so stepping back from March
                // 1 lands on the last day of February.
                mCalendar.add(Calendar.DAY_OF_MONTH, -1);
                getData();
                break;
            case R.id.iv_right:
                String currentTime = DateUtil.getTimeStr(mCalendar.getTime(), "yyyy-MM-dd");
                String todayTime = DateUtil.getTimeStr(new Date(), "yyyy-MM-dd");
                // The days are compared as yyyy-MM-dd strings, so the forward button stops at the
                // device's current date.
                if (currentTime.equals(todayTime)) {
                    ToastUtil.showToast(this, "已经是最新的啦");
                } else {
                    mCalendar.add(Calendar.DAY_OF_MONTH, +1);
                    getData();
                }
                break;
            case R.id.tv_photo:
                String photoTime = DateUtil.getTimeStr(mCalendar.getTime(), "yyyy-MM-dd");
                // The photo and write-log screens both receive the day being shown, not today.
                PhotoLocationActivity.showActivity(this, photoTime, true);
                break;
            case R.id.tv_log:
                String time = DateUtil.getTimeStr(mCalendar.getTime(), "yyyy-MM-dd");
                WriteLogActivity.showActivity(this, time);
                break;
            default:
                break;
        }

    }

    @Override
    public void onEventMainThread(IEventType iEventType) {
        if (iEventType instanceof GetLogEvent) {
            dismissLoadingDialog();
            GetLogEvent getLogEvent = (GetLogEvent) iEventType;
            // Flag 1 fills the header and list, and flag 2 shows the event's message; any other
            // flag only closes the loading dialog.
            if (getLogEvent.getFlag() == 1) {
                String date = DateUtil.getTimeStr(mCalendar.getTime(), "yyyy年MM月dd日 E");
                // The header shows the date with its weekday name (the E pattern); a weekDay of 0
                // or 1 appends a day-type tag, and other values show the date alone.
                if (getLogEvent.getWeekDay() == 0) {
                    tv_date.setText(date + " 工作日 ");
                } else if (getLogEvent.getWeekDay() == 1) {
                    tv_date.setText(date + " 休假 ");
                } else {
                    tv_date.setText(date);
                }
                mLogAdapter.refreshData(getLogEvent.getListData());
            } else if (getLogEvent.getFlag() == 2) {
                ToastUtil.showToast(this, getLogEvent.getMsg());
            }
        } else if (iEventType instanceof DeleteLogEvent) {
            dismissLoadingDialog();
            DeleteLogEvent deleteLogEvent = (DeleteLogEvent) iEventType;
            if (deleteLogEvent.getFlag() == 1) {
                // A successful delete reloads the whole day through getData instead of removing
                // the row locally.
                getData();
            } else if (deleteLogEvent.getFlag() == 2) {
                ToastUtil.showToast(this, deleteLogEvent.getMsg());
            }
        }

    }

    @Override
    protected void initView() {
        super.initView();
        setTitle("工作日志");
        initNavigation(0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        ll_background = findViewById(R.id.ll_background);
        TextView tv_photo = (TextView) findViewById(R.id.tv_photo);
        TextView tv_log = (TextView) findViewById(R.id.tv_log);
        ImageView iv_left = (ImageView) findViewById(R.id.iv_left);
        ImageView iv_right = (ImageView) findViewById(R.id.iv_right);
        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_photo.setOnClickListener(this);
        tv_log.setOnClickListener(this);
        iv_left.setOnClickListener(this);
        iv_right.setOnClickListener(this);
        // canInsert is read here rather than in initData because the adapter built below needs it.
        canInsert = getIntent().getBooleanExtra("canInsert", false);
        if (canInsert) {
            ll_background.setVisibility(View.VISIBLE);
        } else {
            ll_background.setVisibility(View.GONE);
        }

        String time = DateUtil.getTimeStr(mCalendar.getTime(), "yyyy-MM-dd");
        mLogAdapter = new LogAdapter(this, time, canInsert);
        // A delete tap on a row goes through showConfirmDialog with that log's id; nothing is sent
        // from here directly.
        mLogAdapter.setOnDeleteLogListener(new LogAdapter.OnDeleteLogListener() {
            @Override
            public void onDelete(final int id) {
                showConfirmDialog(id);
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mLogAdapter);

    }

    /**
     * No request is sent until the user confirms; the request carries the log id and the day shown
     * when the button is pressed. Cancel only closes the dialog.
     */
    private void showConfirmDialog(final int id) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle("提示").setMessage("你确定删除吗")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String time = DateUtil.getTimeStr(mCalendar.getTime(), "yyyy-MM-dd");
                        SignInMgr.getInstance().deleteLogByID(id, time);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create();
        alertDialog.show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK result, whatever the request code, reloads the day being shown.
        if (resultCode == RESULT_OK) {
            getData();
        }
    }
}
