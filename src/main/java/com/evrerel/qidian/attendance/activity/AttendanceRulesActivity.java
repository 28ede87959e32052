/*
 * Shows attendance rules: start time, end time, and the list of working weekdays taken from a
 * Serializable AttendanceRulesBean passed in the intent. showActivity is the matching launcher.
 * Tapping the return button or the cover view closes the screen.
 */
package com.evrerel.qidian.attendance.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evrerel.qidian.R;
import com.evrerel.qidian.attendance.bean.AttendanceRulesBean;

import java.util.List;

public class AttendanceRulesActivity extends Activity implements View.OnClickListener {
    AttendanceRulesBean rules;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_rules);

        Intent intent = getIntent();
        // Reads the bean stored under "rules" by showActivity. If it is null, the text views keep
        // their layout defaults.
        rules = (AttendanceRulesBean) intent.getExtras().getSerializable("rules");
        if (rules != null)
            initContent();

        findViewById(R.id.btn_return_signin).setOnClickListener(this);

        findViewById(R.id.cover).setOnClickListener(this);
    }

    private void initContent() {
        AttendanceRulesBean.TimeBean time = rules.getTime();
        // With no time section nothing is filled in, so weekdays are not shown without start and
        // end times.
        if (time != null) {
            List<AttendanceRulesBean.TimeBean.TimeDetailsBean> timeDetails = time.getTime_details();
            String begin = "上班时间：" + time.getBegin();
            String end = "下班时间：" + time.getEnd();
            String week = "";
            String weekString = "考勤日：";
            // Each week_day number maps to a weekday name followed by a separator, with 1 as
            // Sunday and 7 as Saturday. Numbers outside 1–7 are skipped. For example, days 2 and 3
            // build "周一、周二、".
            for (int i = 0; i < timeDetails.size(); i++) {
                switch (timeDetails.get(i).getWeek_day()) {
                    case 1:
                        week += "周日、";
                        break;
                    case 2:
                        week += "周一、";
                        break;
                    case 3:
                        week += "周二、";
                        break;
                    case 4:
                        week += "周三、";
                        break;
                    case 5:
                        week += "周四、";
                        break;
                    case 6:
                        week += "周五、";
                        break;
                    case 7:
                        week += "周六、";
                        break;
                }
            }
            // Drops the final separator, which turns "周一、周二、" into "周一、周二". The empty check avoids
            // substring(0, -1) when no day matched.
            if (!TextUtils.isEmpty(week))
                week = week.substring(0, week.length() - 1);
            weekString += week;
            TextView tvBegin = (TextView) findViewById(R.id.tv_begin);
            tvBegin.setText(begin);
            TextView tvEnd = (TextView) findViewById(R.id.tv_end);
            tvEnd.setText(end);
            TextView tvWeek = (TextView) findViewById(R.id.tv_week);
            tvWeek.setText(weekString);
        }
    }

    public static void showActivity(Context context, AttendanceRulesBean rules) {
        Intent intent = new Intent(context, AttendanceRulesActivity.class);
        Bundle mBundle = new Bundle();
        // The bean must be Serializable to travel in the Bundle under the key that onCreate reads
        // back.
        mBundle.putSerializable("rules", rules);
        intent.putExtras(mBundle);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_return_signin:
            // The cover view acts as a tap-outside-to-close area, with the same effect as the
            // return button.
            case R.id.cover:
                finish();
                break;
        }
    }
}
