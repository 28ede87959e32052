package com.evrerel.qidian.attendance2.activity;

import android.os.Bundle;
import android.view.View;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.attendance2.fragment.RecordFragment;
import com.evrerel.qidian.common.base.activity.BaseEventActivity;

/**
 * One member's punches of one day (from the month record): hosts RecordFragment with this screen's
 * extras (name, phone, user_id, corp_id, year, month, day) as its arguments.
 */
public class SignInDetailActivity extends BaseEventActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in_detail);
        if (savedInstanceState == null) {
            RecordFragment fragment = new RecordFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.fl_record, fragment).commit();
        }
    }

    @Override
    protected void initView() {
        super.initView();
        setTitle(getIntent().getStringExtra("name"));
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
