/*
 * Lets the user pick attendance days, either as a set of weekdays or as automatic mode, and
 * returns the choice to the caller. Seven checkboxes stand for Monday to Sunday, written as the
 * characters 一 to 六 and 日, and the MySwitch turns automatic mode on. The two are kept exclusive:
 * switching on clears every box, and checking any box switches it off. The incoming weekday string
 * and attendType preset the controls, and confirm sends back attendType 1, or 2 with a weekday
 * string.
 */
package com.evrerel.qidian.attendance2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.common.base.activity.BaseEventActivity;
import com.evrerel.qidian.common.view.MySwitch;

public class SetWorkDayActivity extends BaseEventActivity implements CompoundButton.OnCheckedChangeListener {

    private CheckBox cb_1;
    private CheckBox cb_2;
    private CheckBox cb_3;
    private CheckBox cb_4;
    private CheckBox cb_5;
    private CheckBox cb_6;
    private CheckBox cb_7;
    private MySwitch mySwitch;
    /**
     * Mirrors the switch and changes only through the switch's listener, so confirm reads the last
     * state the switch reported.
     */
    private boolean isAutoChecked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_workday);
        initData();
    }

    /**
     * Uses the switch and the checkboxes, so initView must already have looked them up. Days are
     * matched by character anywhere in the string, so their order and any other characters make no
     * difference.
     */
    @Override
    protected void initData() {
        super.initData();
        String weekdays = getIntent().getStringExtra("weekday");
        if (!TextUtils.isEmpty(weekdays)) {
            if (weekdays.contains("一")) {
                cb_1.setChecked(true);
            }
            if (weekdays.contains("二")) {
                cb_2.setChecked(true);
            }
            if (weekdays.contains("三")) {
                cb_3.setChecked(true);
            }
            if (weekdays.contains("四")) {
                cb_4.setChecked(true);
            }
            if (weekdays.contains("五")) {
                cb_5.setChecked(true);
            }
            if (weekdays.contains("六")) {
                cb_6.setChecked(true);
            }
            if (weekdays.contains("日")) {
                cb_7.setChecked(true);
            }
        }
        // Runs after the boxes are preset. With attendType 1 the switch listener, once the switch
        // reports the change, clears them again, so a caller's weekday string is dropped in
        // automatic mode; any other value, 0 included, leaves manual mode.
        int attendType = getIntent().getIntExtra("attendType", 0);
        if (attendType == 1) {
            mySwitch.setChecked(true);
        } else {
            mySwitch.setChecked(false);
        }
    }

    @Override
    protected void initView() {
        super.initView();
        initNavigation(0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetWorkDayActivity.this.finish();
            }
        });
        setTitle("考勤日");
        mySwitch = (MySwitch) findViewById(R.id.switch_auto);
        // The switch has its own listener, not the boxes' onCheckedChanged below, so it records
        // its state and clears the boxes.
        mySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isAutoChecked = isChecked;
                checkedChanged(isChecked);
            }
        });
        cb_1 = (CheckBox) findViewById(R.id.cb_1);
        cb_2 = (CheckBox) findViewById(R.id.cb_2);
        cb_3 = (CheckBox) findViewById(R.id.cb_3);
        cb_4 = (CheckBox) findViewById(R.id.cb_4);
        cb_5 = (CheckBox) findViewById(R.id.cb_5);
        cb_6 = (CheckBox) findViewById(R.id.cb_6);
        cb_7 = (CheckBox) findViewById(R.id.cb_7);

        Button btn_confirm = (Button) findViewById(R.id.title_confirm_btn);
        btn_confirm.setOnClickListener(this);

        cb_1.setOnCheckedChangeListener(this);
        cb_2.setOnCheckedChangeListener(this);
        cb_3.setOnCheckedChangeListener(this);
        cb_4.setOnCheckedChangeListener(this);
        cb_5.setOnCheckedChangeListener(this);
        cb_6.setOnCheckedChangeListener(this);
        cb_7.setOnCheckedChangeListener(this);
    }

    /**
     * Only turning automatic mode on changes anything; turning it off leaves the boxes as they
     * are.
     */
    private void checkedChanged(boolean isCheck) {
        if (isCheck) {
            cb_1.setChecked(false);
            cb_2.setChecked(false);
            cb_3.setChecked(false);
            cb_4.setChecked(false);
            cb_5.setChecked(false);
            cb_6.setChecked(false);
            cb_7.setChecked(false);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.title_confirm_btn) {

            Intent data = new Intent();
            // Automatic mode sends back no weekday extra at all.
            if (isAutoChecked) {
                data.putExtra("attendType", 1);
            } else {
                data.putExtra("attendType", 2);
                boolean ischeck1 = cb_1.isChecked();
                boolean ischeck2 = cb_2.isChecked();
                boolean ischeck3 = cb_3.isChecked();
                boolean ischeck4 = cb_4.isChecked();
                boolean ischeck5 = cb_5.isChecked();
                boolean ischeck6 = cb_6.isChecked();
                boolean ischeck7 = cb_7.isChecked();
                // The days come out in Monday-to-Sunday order whatever the click order. For
                // example, boxes 1, 3 and 5 give 一三五, and no checked box gives an empty string.
                StringBuilder stringBuilder = new StringBuilder();
                if (ischeck1) {
                    stringBuilder.append("一");
                }
                if (ischeck2) {
                    stringBuilder.append("二");
                }
                if (ischeck3) {
                    stringBuilder.append("三");
                }
                if (ischeck4) {
                    stringBuilder.append("四");
                }
                if (ischeck5) {
                    stringBuilder.append("五");
                }
                if (ischeck6) {
                    stringBuilder.append("六");
                }
                if (ischeck7) {
                    stringBuilder.append("日");
                }
                data.putExtra("weekday", stringBuilder.toString());
            }
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onEventMainThread(IEventType iEventType) {

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            mySwitch.setChecked(false);
        }
    }
}
