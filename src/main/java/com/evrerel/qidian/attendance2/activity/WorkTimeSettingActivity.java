/*
 * Lets the user choose a one-shift or two-shift workday, set its clock times with a time-picker
 * dialog and set late and early minute allowances with a number dialog, then returns all values to
 * the caller. initData reads the launching intent: dayNum picks the layout through changeTimes,
 * which also resets the times to defaults, and any non-empty time extras then override those
 * defaults. onClick stores which field is being edited in time_select or input_index before
 * opening a dialog, and the dialog callbacks read that index to decide which field and label to
 * write. clickRight pads times to "HH:mm" so that string order matches clock order, rejects
 * out-of-order times with a toast, and otherwise puts everything in the result intent and
 * finishes.
 */
package com.evrerel.qidian.attendance2.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.common.base.activity.BaseEventActivity;
import com.evrerel.qidian.common.utils.DateUtils;
import com.evrerel.qidian.common.view.MySwitch;
import com.evrerel.qidian.common.view.dialog.Dialog;
import com.evrerel.qidian.common.view.dialog.DialogFragment;
import com.evrerel.qidian.common.view.dialog.SimpleDialog;
import com.evrerel.qidian.workmoments.util.ToastUtil;
import com.evrerel.qidian.task.widget.DateTimePicker;

/**
 * Description: 上班时间设置页面
 */
public class WorkTimeSettingActivity extends BaseEventActivity{

    /**
     * 1 means one shift with time1 and time2, 2 means two shifts with time1 to time4. initData
     * overwrites it from the "dayNum" extra, where a missing extra gives 0.
     */
    private int dayNum = 1;
    /**
     * Index 1 to 4 of the time field the open picker reads and writes. onClick sets it before
     * showDialogBeginTime, and the picker callbacks read it while the dialog is open.
     */
    private int time_select = 1;
    /**
     * Start values have a single-digit hour, so clickRight pads them, e.g. "9:00" becomes "09:00".
     * changeTimes(1) sets time3 and time4 to "".
     */
    private String time1 = "9:00";
    private String time2 = "9:00";
    private String time3 = "9:00";
    private String time4 = "9:00";
    /**
     * Minute allowances shown with the "分钟" suffix and returned under the keys "late" and "eraly".
     */
    private int late;
    private int eraly;
    /**
     * 1 makes showTimeInputDialog edit late; any other value makes it edit eraly.
     */
    private int input_index = 1;
    /**
     * Each call to showTimeInputDialog replaces this builder with a new one.
     */
    Dialog.Builder number_input_builder = null;
    Dialog.Builder time_builder = null;


    TextView tvOne;
    View viewOne;
    LinearLayout llOne;
    TextView tvTwo;
    View viewTwo;
    LinearLayout llTwo;
    TextView tvTime1;
    TextView tvTime2;
    TextView tvTime3;
    RelativeLayout rlTime3;
    TextView tvTime4;
    RelativeLayout rlTime4;
    MySwitch switchOutside;
    TextView tvTimeLate;
    TextView tvTimeEarly;
    RelativeLayout rlTime1;
    RelativeLayout rlTime2;
    RelativeLayout rlSetLate;
    RelativeLayout rlSetEarly;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_time_setting);

        // Runs after setContentView, so the views this step writes to belong to the inflated
        // layout.
        initData();
    }

    @Override
    protected void initData() {
        super.initData();
        // With no extra this is 0, so neither branch below runs: the default "9:00" times stay and
        // clickRight later skips every order check.
        dayNum = getIntent().getIntExtra("dayNum",0);
        // changeTimes overwrites all four times with defaults, so it has to run before the time
        // extras below; in the other order the passed-in times would be lost.
        if(dayNum==1){
            changeTimes(1);
        }else if(dayNum ==2){
            changeTimes(2);
        }
        // A missing or empty extra keeps the default that changeTimes set, both in the field and
        // on the label.
        String t1 = getIntent().getStringExtra("time1");
        if(!TextUtils.isEmpty(t1)){
            tvTime1.setText(t1);
            time1 = t1;
        }
        String t2 = getIntent().getStringExtra("time2");
        if(!TextUtils.isEmpty(t2)){
            tvTime2.setText(t2);
            time2 = t2;
        }
        String t3 = getIntent().getStringExtra("time3");
        if(!TextUtils.isEmpty(t3)){
            tvTime3.setText(t3);
            time3 = t3;
        }
        String t4 = getIntent().getStringExtra("time4");
        if(!TextUtils.isEmpty(t4)){
            tvTime4.setText(t4);
            time4 = t4;
        }
        // A missing extra gives 0, which is shown as "0分钟".
        late = getIntent().getIntExtra("late",0);
        tvTimeLate.setText(late+"分钟");
        eraly = getIntent().getIntExtra("eraly",0);
        tvTimeEarly.setText(eraly+"分钟");

    }

    @Override
    public void onEventMainThread(IEventType iEventType) {

    }

    @Override
    protected void initView() {
        super.initView();
        tvLeftText.setText("设置上班时间");
        tvRight.setVisibility(View.GONE);
        tvOne = (TextView) findViewById(R.id.tv_one);
        viewOne = findViewById(R.id.view_one);
        llOne = (LinearLayout) findViewById(R.id.ll_one);
        tvTwo = (TextView) findViewById(R.id.tv_two);
        viewTwo = findViewById(R.id.view_two);
        llTwo = (LinearLayout) findViewById(R.id.ll_two);
        tvTime1 = (TextView) findViewById(R.id.tv_time_1);
        tvTime2 = (TextView) findViewById(R.id.tv_time_2);
        tvTime3 = (TextView) findViewById(R.id.tv_time_3);
        rlTime3 = (RelativeLayout) findViewById(R.id.rl_time_3);
        tvTime4 = (TextView) findViewById(R.id.tv_time_4);
        rlTime4 = (RelativeLayout) findViewById(R.id.rl_time_4);
        switchOutside = (MySwitch) findViewById(R.id.switch_outside);
        tvTimeLate = (TextView) findViewById(R.id.tv_time_late);
        tvTimeEarly = (TextView) findViewById(R.id.tv_time_early);
        rlTime1 = (RelativeLayout) findViewById(R.id.rl_time_1);
        rlTime2 = (RelativeLayout) findViewById(R.id.rl_time_2);
        rlSetLate = (RelativeLayout) findViewById(R.id.rl_set_late);
        rlSetEarly = (RelativeLayout) findViewById(R.id.rl_set_early);
        llOne.setOnClickListener(this);
        llTwo.setOnClickListener(this);
        rlTime1.setOnClickListener(this);
        rlTime2.setOnClickListener(this);
        rlTime3.setOnClickListener(this);
        rlTime4.setOnClickListener(this);
        rlSetLate.setOnClickListener(this);
        rlSetEarly.setOnClickListener(this);
        findViewById(R.id.title_confirm_btn).setOnClickListener(this);
        // The switch state is not stored in any field and is not put in the result intent.
        switchOutside.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });
    }

    @Override
    protected void clickRight() {
        super.clickRight();

        // Times are compared as strings. Padding a four-character value makes string order match
        // clock order: "9:00" against "18:00" compares '9' > '1' and fails, while "09:00" <
        // "18:00" passes. The padded value stays in the field.
        if(dayNum ==1){
            if(time1.length()==4){
                time1 = "0"+time1;
            }
            if(time2.length()==4){
                time2 = "0"+time2;
            }
            // A result of <= 0 also rejects equal times, so each end time must be strictly later
            // than its start.
            if(time2.compareTo(time1)<=0){
                ToastUtil.showToast(this,"下班时间不能早于上班时间");
                return;
            }

        }else if(dayNum ==2){
            if(time1.length()==4){
                time1 = "0"+time1;
            }
            if(time2.length()==4){
                time2 = "0"+time2;
            }
            if(time3.length()==4){
                time3 = "0"+time3;
            }
            if(time4.length()==4){
                time4 = "0"+time4;
            }
            if(time2.compareTo(time1)<=0){
                ToastUtil.showToast(this,"下班时间不能早于上班时间");
                return;
            }
            // Together these checks require time1 < time2 < time3 < time4. The first failing check
            // shows a toast and returns, so the screen stays open.
            if(time3.compareTo(time2)<=0){
                ToastUtil.showToast(this,"第二班上班时间不能早于第一班下班时间");
                return;
            }

            if(time4.compareTo(time3)<=0){
                ToastUtil.showToast(this,"下班时间不能早于上班时间");
                return;
            }
        }
        // All four times are sent for either layout. In one-shift mode time3 and time4 go out as
        // they stand, which is "" after changeTimes(1) unless the intent supplied them.
        Intent data = new Intent();
        data.putExtra("dayNum",dayNum);
        data.putExtra("time1",time1);
        data.putExtra("time2",time2);
        data.putExtra("time3",time3);
        data.putExtra("time4",time4);
        data.putExtra("late",late);
        data.putExtra("eraly",eraly);
        setResult(RESULT_OK,data);
        finish();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            // The confirm button in the title bar runs the same validation and return path as
            // clickRight.
            case R.id.title_confirm_btn:
                clickRight();
                break;
            case R.id.ll_one:
                changeTimes(1);
                break;
            case R.id.ll_two:
                changeTimes(2);
                break;
            // time_select is set before the dialog opens so its onBuildDone and listener act on
            // the chosen field.
            case R.id.rl_time_1:
                time_select = 1;
                showDialogBeginTime();
                break;
            case R.id.rl_time_2:
                time_select = 2;
                showDialogBeginTime();
                break;
            case R.id.rl_time_3:
                time_select = 3;
                showDialogBeginTime();
                break;
            case R.id.rl_time_4:
                time_select = 4;
                showDialogBeginTime();
                break;
            // input_index tells the number dialog whether to prefill and store late (1) or eraly
            // (2).
            case R.id.rl_set_late:
                input_index = 1;
                showTimeInputDialog();
                break;
            case R.id.rl_set_early:
                input_index = 2;
                showTimeInputDialog();
                break;
        }

    }

    /**
     * Switching layout discards any times already picked and replaces them with fixed defaults. A
     * type other than 1 or 2 sets dayNum and changes nothing else.
     */
    private void changeTimes(int type){
        dayNum = type;
        if(type ==1){
            tvOne.setTextColor(Color.parseColor("#02B1BE"));
            viewOne.setVisibility(View.VISIBLE);
            tvTwo.setTextColor(Color.parseColor("#999999"));
            viewTwo.setVisibility(View.GONE);
            // Hiding rows 3 and 4 also removes their click targets, so time3 and time4 cannot be
            // picked in one-shift mode.
            rlTime3.setVisibility(View.GONE);
            rlTime4.setVisibility(View.GONE);
            time1 = "09:00";
            time2 = "18:00";
            time3 = "";
            time4 = "";
            tvTime1.setText(time1);
            tvTime2.setText(time2);
        }else if(type ==2){
            tvOne.setTextColor(Color.parseColor("#999999"));
            viewOne.setVisibility(View.GONE);
            tvTwo.setTextColor(Color.parseColor("#02B1BE"));
            viewTwo.setVisibility(View.VISIBLE);
            rlTime3.setVisibility(View.VISIBLE);
            rlTime4.setVisibility(View.VISIBLE);
            time1 = "08:30";
            time2 = "12:00";
            time3 = "13:30";
            time4 = "18:00";
            tvTime1.setText(time1);
            tvTime2.setText(time2);
            tvTime3.setText(time3);
            tvTime4.setText(time4);
        }

    }

    private void showDialogBeginTime() {
        // Snapshot of all four fields taken before the picker opens. The picker listener writes
        // fields live, and this copy is what cancel restores.
        final String[] saved = {time1, time2, time3, time4};

        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.AppThemeDialog_Light) {
            @Override
            protected void onBuildDone(Dialog dialog) {
                DateTimePicker dateTimePicker = (DateTimePicker)dialog.findViewById(R.id.select_dt);
                // The picker opens on the stored value of the selected field.
                if(time_select ==1){
                    dateTimePicker.setDate(DateUtils.parse(time1,"HH:mm"), "singletime");
                }else if (time_select ==2){
                    dateTimePicker.setDate(DateUtils.parse(time2,"HH:mm"), "singletime");
                }else if (time_select ==3){
                    dateTimePicker.setDate(DateUtils.parse(time3,"HH:mm"), "singletime");
                }else if (time_select ==4){
                    dateTimePicker.setDate(DateUtils.parse(time4,"HH:mm"), "singletime");
                }
                // Each picker change is written into the timeN field at once. The row label is
                // refreshed only by the positive action, and the negative action restores the
                // field.
                dateTimePicker.setOnDateChangedListener(new DateTimePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DateTimePicker view, long dateTime) {
                        switch(time_select)
                        {
                            case 1:
                                time1 = DateUtils.getDateString(dateTime, "HH:mm");
                                break;
                            case 2:
                                time2 = DateUtils.getDateString(dateTime, "HH:mm");
                                break;
                            case 3:
                                time3 = DateUtils.getDateString(dateTime, "HH:mm");
                                break;
                            case 4:
                                time4 = DateUtils.getDateString(dateTime, "HH:mm");
                                break;
                        }
                    }
                });
            }

            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                switch(time_select)
                {
                    case 1:
                        if(!TextUtils.isEmpty(time1)){
                            tvTime1.setText(time1);
                        }
                        break;
                    case 2:
                        if(!TextUtils.isEmpty(time2)){
                            tvTime2.setText(time2);
                        }
                        break;
                    case 3:
                        if(!TextUtils.isEmpty(time3)){
                            tvTime3.setText(time3);
                        }
                        break;
                    case 4:
                        if(!TextUtils.isEmpty(time4)){
                            tvTime4.setText(time4);
                        }
                        break;
                }
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                // Without this restore, a cancelled pick would remain in the field. clickRight
                // would then validate and return it even though the label still shows the old
                // time.
                time1 = saved[0];
                time2 = saved[1];
                time3 = saved[2];
                time4 = saved[3];
                super.onNegativeActionClicked(fragment);
            }
        };

        // The dialog body is the layout that holds the select_dt picker looked up in onBuildDone.
        builder.title("设置上班时间")
                .line(true, true)
                .cancel(false, false)
                .positiveAction(getResources().getString(R.string.task_make_ok))
                .positiveColor(R.color.bgcor3)
                .negativeAction(getResources().getString(R.string.task_make_cancal))
                .contentView(R.layout.dialog_select_datetime);

        DialogFragment fragment = DialogFragment.newInstance(builder);
        fragment.show(getSupportFragmentManager(),"DATETIME_FRAGMENT");
    }

    private void showTimeInputDialog(){
        number_input_builder = new SimpleDialog.Builder(R.style.AppThemeDialog_Light) {

            @Override
            protected void onBuildDone(Dialog dialog) {
                // The input opens prefilled with the current value, e.g. "15" when late is 15.
                EditText et_input = (EditText)dialog.findViewById(R.id.sign_address_title);
                if(input_index ==1){
                    et_input.setText(""+late);
                }else{
                    et_input.setText(""+eraly);
                }
            }

            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                // The text is read from the dialog at click time, not from a stored reference.
                EditText et_input=(EditText) fragment.getDialog().findViewById(R.id.sign_address_title);
                String text = et_input.getEditableText().toString();
                int value;
                try {
                    value = Integer.parseInt(text);
                } catch (NumberFormatException e) {
                    super.onPositiveActionClicked(fragment);
                    return;
                }
                if(input_index ==1){
                    late = value;
                    // The label shows the raw text, so "015" is stored as 15 but displayed as
                    // "015分钟".
                    tvTimeLate.setText(text + "分钟");
                }else{
                    eraly = value;
                    tvTimeEarly.setText(text + "分钟");
                }
                super.onPositiveActionClicked(fragment);
            }

        };

        number_input_builder.contentView(R.layout.dialog_content_signinput)
                .title("输入时间")
                .line(false, true).positiveAction("确定").positiveColor(R.color.bgcor3);
        DialogFragment fragment = DialogFragment.newInstance(number_input_builder);
        fragment.show(getSupportFragmentManager(),"");
    }

    protected void showDialogValidity_distance() {
        time_builder = new SimpleDialog.Builder(R.style.AppThemeDialog_Light) {

            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                String value = (String) getSelectedValue();
                // Dropping the last two characters removes the two-character "分钟" suffix, e.g.
                // "4分钟" becomes "4".
                Integer.parseInt(value.substring(0,
                        value.length() - 2));
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
            }
        };
        ((SimpleDialog.Builder) time_builder)
                .items(new String[] {
                        "1分钟",
                        "2分钟",
                        "3分钟",
                        "4分钟",
                        "5分钟",
                        "6分钟",
                        "7分钟",
                        "8分钟",
                        "9分钟" },
                        3)

                .title("选择时间").positiveAction("确定")
                .negativeAction("取消");

        DialogFragment distance_fragment = DialogFragment.newInstance(time_builder);
        distance_fragment.show(getSupportFragmentManager(), "");
    }
}
