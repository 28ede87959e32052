/*
 * Shows attendance statistics per group in a list, requested through SignInMgr and returned as a
 * GetGroupStatisticsEvent on the EventBus. The request is sent on every onResume, so each return
 * to the fragment fetches the data again. Views are found by ID in onCreateView, where initViews
 * also shows a no-permission overlay for accounts that are neither admin nor attendance admin. The
 * data is still requested for those accounts.
 */
package com.evrerel.qidian.attendance2.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.event.attendence2.GetGroupStatisticsEvent;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.attendance2.adapter.StatisticsGroupAdapter;
import com.evrerel.qidian.attendance2.bean.GroupBean;
import com.evrerel.qidian.attendance2.manager.SignInMgr;
import com.evrerel.qidian.main.manager.AccountManager;
import com.evrerel.qidian.workmoments.fragment.BaseFragment;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 考勤统计界面
 */

public class StatisticsFragment extends BaseFragment {

    private StatisticsGroupAdapter mAdapter;

    private RecyclerView recyclerView;
    private View flNoPerssion;
    private TextView tvNoData;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts from onCreate to onDestroy, so results are also received while the
        // fragment is paused.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_statistics, null);
        recyclerView = (RecyclerView) mView.findViewById(R.id.recyclerView);
        flNoPerssion = mView.findViewById(R.id.fl_no_permission);
        tvNoData = (TextView) mView.findViewById(R.id.tv_no_data);
        initViews();
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    protected void initViews() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        mAdapter = new StatisticsGroupAdapter(getActivity());
        recyclerView.setAdapter(mAdapter);

        // Roles are read once each time the view is created, so a role change shows only after the
        // view is built again.
        boolean isAdminstor = AccountManager.getInstance().getAccount().isAdmin();
        boolean isAttendanceAdmin = AccountManager.getInstance().getAccount().isAttendanceAdmin();
        if (!isAdminstor && !isAttendanceAdmin) {
            flNoPerssion.setVisibility(View.VISIBLE);
        } else {
            flNoPerssion.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData() {
        super.initData();
        SignInMgr.getInstance().getStatisticsGroup();

    }

    @Override
    public void onEventMainThread(IEventType iEventType) {
        super.onEventMainThread(iEventType);
        if (iEventType instanceof GetGroupStatisticsEvent) {
            GetGroupStatisticsEvent getGroupStatisticsEvent = (GetGroupStatisticsEvent) iEventType;
            // Only flag 1 changes the screen; any other flag leaves the list and the empty-state
            // label as they are.
            if (getGroupStatisticsEvent.getFlag() == 1) {
                List<GroupBean> listData = getGroupStatisticsEvent.getListData();
                mAdapter.refreshData(getGroupStatisticsEvent.getListData());
                // The empty-state label appears for a null list or for zero groups, and one or
                // more groups hide it. The adapter gets the list in either case.
                if (listData == null || listData.size() < 1) {
                    tvNoData.setVisibility(View.VISIBLE);
                } else {
                    tvNoData.setVisibility(View.GONE);
                }
            }
        }
    }
}
