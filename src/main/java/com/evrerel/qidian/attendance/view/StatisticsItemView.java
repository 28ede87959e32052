/*
 * Builds one row of an attendance statistics list: a status label, a count, and a bar whose width
 * shows the count's share of the total. The bar is scaled against half the screen width. Tapping a
 * non-zero count opens the detail screen for that day and status.
 */
package com.evrerel.qidian.attendance.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.RCSApp;
import com.evrerel.qidian.attendance.activity.StatisticsDetailActivity;
import com.evrerel.qidian.common.utils.ScreenUtil;
import com.evrerel.qidian.common.utils.ViewUtil;

public class StatisticsItemView extends LinearLayout {

    private TextView tvStatu;
    private TextView tvNum;
    private View rect;

    public StatisticsItemView(Context context) {
        super(context);
    }

    public StatisticsItemView(final Context context, String statu, final int num, int totalNum, final String statuNum, final String day) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.statistics_list_item, this);
        tvStatu = (TextView) findViewById(R.id.tv_attendance_status);
        tvNum = (TextView) findViewById(R.id.tv_status_number);
        rect = findViewById(R.id.rect);
        tvStatu.setText(statu);
        // A zero count hides the bar but keeps its space, and the count gets neither the colour
        // nor a click listener.
        if (num == 0) {
            rect.setVisibility(INVISIBLE);
        } else {
            tvNum.setTextColor(getResources().getColor(R.color.bgcor3));
            tvNum.setText(num + "");
            
            ViewGroup.LayoutParams params = rect.getLayoutParams();
            // Half the screen width is taken with integer division before scaling, so for a
            // 1080-pixel screen, num 3 and totalNum 12 give 540 * 0.25 = 135 pixels.
            params.width = (int) ((ScreenUtil.getScreenWidth(RCSApp.getInstance())/2) * (num/(double)totalNum));

            rect.setLayoutParams(params);
            tvNum.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ViewUtil.canClick()) {
                        // The listener captures num, day and statuNum from the constructor, so
                        // each row opens the detail screen with its own values.
                        StatisticsDetailActivity.showActivity(context, day, statuNum, num);
                    }
                }
            });
        }
    }
}
