/*
 * Shows a group's attendance statistics member by member in a vertical list. initView reads
 * corp_id, group_id and group_name from the launching intent, puts the name in the title bar and
 * gives all three to the adapter. initData then asks SignInMgr for the members, and a
 * GetMembersEvent with flag 1 refreshes the adapter with its list.
 */
package com.evrerel.qidian.attendance2.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.event.attendence2.GetMembersEvent;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.attendance2.adapter.StatisticsMemberAdapter;
import com.evrerel.qidian.attendance2.manager.SignInMgr;
import com.evrerel.qidian.common.base.activity.BaseEventActivity;

/**
 * 按考勤员查看考勤统计页面
 */

public class StatisticsMembersActivity extends BaseEventActivity {

    RecyclerView recyclerView;

    private StatisticsMemberAdapter mAdapter;

    /**
     * These three extras are read back in initView and reused for the member request and the
     * adapter.
     */
    public static void showActivity(Context context, String corp_id, String group_id,String group_name){
        Intent intent = new Intent(context, StatisticsMembersActivity.class);
        intent.putExtra("corp_id",corp_id);
        intent.putExtra("group_id",group_id);
        intent.putExtra("group_name",group_name);

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistics_members);
        initData();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initView() {
        super.initView();

        // The right-hand title text is hidden; the group name on the left is the only title
        // content.
        tvRight.setVisibility(View.GONE);

        // The ids must be set before initData runs, because it sends corp_id and group_id with the
        // member request.
        corp_id = getIntent().getStringExtra("corp_id");
        group_id = getIntent().getStringExtra("group_id");
        group_name = getIntent().getStringExtra("group_name");

        tvLeftText.setText(group_name);


        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter gets the same corp id, group id and group name that the screen was opened
        // with.
        mAdapter = new StatisticsMemberAdapter(this,corp_id,group_id,group_name);
        recyclerView.setAdapter(mAdapter);
    }

    private String corp_id,group_id,group_name;
    @Override
    protected void initData() {
        super.initData();
        SignInMgr.getInstance().getStatisticsMembers(corp_id,group_id);
    }


    @Override
    public void onEventMainThread(IEventType event) {
        if (event instanceof GetMembersEvent){
            GetMembersEvent getMembersEvent = (GetMembersEvent) event;
            // Any flag other than 1 leaves the list as it is, with no message shown.
            if (getMembersEvent.getFlag() == 1){
                mAdapter.refreshData(getMembersEvent.getListData());
            }
        }
    }

}
