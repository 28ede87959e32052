/*
 * Hosts two attendance fragments in one container, a team view and a personal view, toggled by a
 * two-button switch. Fragments are found by their tags "team" and "my" first, so ones the
 * FragmentManager restored are reused. They are shown and hidden rather than replaced, so each
 * keeps its state. isMyStatistics records which side is showing; it drives the button highlight
 * and stops repeated clicks from running another transaction. Startup adds or picks up the team
 * fragment and then selects the team side.
 */
package com.evrerel.qidian.attendance.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.attendance.fragment.MyStatisticsFragment;
import com.evrerel.qidian.attendance.fragment.TeamAttendanceFragment;
import com.evrerel.qidian.common.base.activity.BaseEventActivity;

public class StatisticsActivity extends BaseEventActivity implements View.OnClickListener {

    private MyStatisticsFragment myStatisticsFragment;
    private TeamAttendanceFragment teamAttendanceFragment;

    private FragmentManager fragmentManager;

    /**
     * True while the personal fragment is visible; it is updated only in onCheckedChanged.
     */
    private boolean isMyStatistics = false;
    private Button switchLeft;
    private Button switchRight;

    public static void showActivity(Context context) {
        Intent intent = new Intent(context, StatisticsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistics);
        initData();
    }

    @Override
    public void onEventMainThread(IEventType msg) {
    }

    @Override
    protected void initData() {

        // Reuses an existing manager if one was already set.
        if (fragmentManager == null) fragmentManager = getSupportFragmentManager();
        showFragment();

        // Selects the team side at startup. That hides any restored personal fragment and shows
        // the team fragment.
        changeSwitchState(false);

    }

    @Override
    protected void initView() {
        super.initView();
        setTitle("考勤统计");

        initNavigation(0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        switchLeft = (Button) findViewById(R.id.btn_left);
        switchRight = (Button) findViewById(R.id.btn_right);
        switchLeft.setOnClickListener(this);
        switchRight.setOnClickListener(this);
    }

    private void changeSwitchState(boolean isMyStatistics) {
        // The selected button gets white text and the other gets the accent colour, so the
        // highlight always matches the visible fragment.
        if (isMyStatistics) {
            onCheckedChanged(true);
            switchLeft.setSelected(false);
            switchRight.setSelected(true);
            switchRight.setTextColor(Color.parseColor("#ffffff"));
            switchLeft.setTextColor(Color.parseColor("#5c9afe"));
        } else {
            onCheckedChanged(false);
            switchLeft.setSelected(true);
            switchRight.setSelected(false);
            switchRight.setTextColor(Color.parseColor("#5c9afe"));
            switchLeft.setTextColor(Color.parseColor("#ffffff"));
        }
    }

    /**
     * Picks up fragments restored by tag, and adds a tagged team fragment only when none exists,
     * so one instance ends up in the container.
     */
    private void showFragment() {
        teamAttendanceFragment = (TeamAttendanceFragment) fragmentManager.findFragmentByTag("team");
        myStatisticsFragment = (MyStatisticsFragment) fragmentManager.findFragmentByTag("my");
        // When a team fragment already exists, the personal fragment, if any, is also kept from
        // the lookup above.
        if (teamAttendanceFragment != null) return;
        teamAttendanceFragment = TeamAttendanceFragment.newInstance();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.my_fragment_content, teamAttendanceFragment, "team");
        transaction.commit();
    }


    public void onCheckedChanged(boolean isChecked) {
        if (isChecked) {
            isMyStatistics = true;
            swithFragment(true);
        } else {
            isMyStatistics = false;
            swithFragment(false);
        }

    }

    /**
     * Hides the outgoing fragment and shows the incoming one in one transaction. The incoming one
     * is created and added under its tag only the first time it is needed; for example, the first
     * switch to the personal side adds "my" while hiding "team".
     */
    private void swithFragment(boolean isPersonStatstics) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (isPersonStatstics) {
            if (teamAttendanceFragment != null)
                transaction.hide(teamAttendanceFragment);
            if (myStatisticsFragment != null)
                transaction.show(myStatisticsFragment);
            else {
                myStatisticsFragment = MyStatisticsFragment.newInstance();
                transaction.add(R.id.my_fragment_content, myStatisticsFragment, "my");
            }
        } else {
            if (myStatisticsFragment != null)
                transaction.hide(myStatisticsFragment);
            if (teamAttendanceFragment != null) transaction.show(teamAttendanceFragment);
            else {
                teamAttendanceFragment = new TeamAttendanceFragment();
                transaction.add(R.id.my_fragment_content, teamAttendanceFragment, "team");
            }
        }
        transaction.commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                // Acts only when the side changes, so clicking the already selected button does
                // nothing.
                if (isMyStatistics)
                    changeSwitchState(false);
                break;
            case R.id.btn_right:
                if (!isMyStatistics)
                    changeSwitchState(true);
                break;
        }
    }
}
