package com.evrerel.qidian.attendance2.activity;

import android.os.Bundle;
import android.view.View;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.common.base.activity.BaseEventActivity;

/**
 * The administrators of an attendance group. The app sets none itself (as the advanced settings
 * say, they are set on the management platform), so this screen only says so; going back returns
 * no result.
 */
public class GroupAdminsActivity extends BaseEventActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_admins);
    }

    @Override
    protected void initView() {
        super.initView();
        setTitle("考勤组管理员");
        initNavigation(0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onEventMainThread(IEventType iEventType) {
    }
}
