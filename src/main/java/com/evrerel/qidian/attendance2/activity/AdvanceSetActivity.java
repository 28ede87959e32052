/*
 * Shows a settings screen with two rows that both route through onClick by view id. One row only
 * shows a toast; the other opens an explanation web page in the app's web activity under a fixed
 * title.
 */
package com.evrerel.qidian.attendance2.activity;

import android.os.Bundle;
import android.view.View;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.common.base.activity.BaseEventActivity;
import com.evrerel.qidian.workmoments.util.ToastUtil;
import com.evrerel.qidian.discover.activity.RcsWebActivity;

public class AdvanceSetActivity extends BaseEventActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advance_set);
    }


    @Override
    protected void initView() {
        super.initView();
        View rl_set_admin = findViewById(R.id.rl_set_admin);
        View rl_explain = findViewById(R.id.rl_explain);
        tvRight.setVisibility(View.GONE);
        tvLeftText.setText("高级设置");
        rl_set_admin.setOnClickListener(this);
        rl_explain.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_set_admin:
                // This row opens no screen of its own; it only shows a toast message.
                ToastUtil.showToast(this,"敬请期待（请暂时到管理平台设置）");
                break;

            case R.id.rl_explain:
                String url = "http://host.example/eec_sc/QA/attend.html";
                // The page address is fixed in the code, and the final false argument is passed to
                // RcsWebActivity unchanged.
                RcsWebActivity.showActivity(this, "权限说明", url, false);

                break;

            default:
                break;
        }
    }


    @Override
    public void onEventMainThread(IEventType iEventType) {

    }

}
