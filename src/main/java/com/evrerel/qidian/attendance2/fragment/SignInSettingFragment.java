/*
 * Shows the attendance group list with entries for creating a group and for advanced settings, and
 * loads the list through SignInMgr, whose results come back as EventBus events handled in
 * onEventMainThread. The fragment is on the bus from onCreate to onDestroy. initData shows a
 * loading dialog and asks for groups with a user type taken from the current account.
 * GetGroupSetEvent closes the dialog and fills the adapter, with the first available group moved
 * to the top. Delete and set-as-my-group events reload at once, while RefreshGroupListEvent only
 * marks the list to be reloaded on the next onResume.
 */
package com.evrerel.qidian.attendance2.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.event.attendence2.DeleteGroupEvent;
import com.evrerel.qidian.app.event.attendence2.GetGroupSetEvent;
import com.evrerel.qidian.app.event.attendence2.RefreshGroupListEvent;
import com.evrerel.qidian.app.event.attendence2.SetBeMyGroupEvent;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.attendance2.activity.AdvanceSetActivity;
import com.evrerel.qidian.attendance2.activity.NewGroupActivity;
import com.evrerel.qidian.attendance2.adapter.SettingAdapter;
import com.evrerel.qidian.attendance2.bean.SignGroupBean;
import com.evrerel.qidian.attendance2.manager.SignInMgr;
import com.evrerel.qidian.workmoments.util.ToastUtil;
import com.evrerel.qidian.main.manager.AccountManager;
import com.evrerel.qidian.workmoments.fragment.BaseFragment;

import de.greenrobot.event.EventBus;

import java.util.Iterator;
import java.util.List;

/**
 * 考勤设置界面
 */
public class SignInSettingFragment extends BaseFragment {

    private View mView;
    @Bind(R.id.recyclerView)
    RecyclerView recyclerView;

    private SettingAdapter mSettingAdapter;
    private Dialog mLoadDialog;
    @Bind(R.id.ll_new_group)
    LinearLayout llNewGroup;
    @Bind(R.id.ll_advance_setting)
    LinearLayout llAdvanceSetting;
    @Bind(R.id.ll_set)
    LinearLayout llSet;
    /**
     * Set by RefreshGroupListEvent and used by onResume, which clears it before reloading, so each
     * signal gives one reload.
     */
    private boolean isRefresh = false;

    /**
     * Starts true and is only set to false in initData for either admin role; onClick uses it to
     * decide whether the user may open NewGroupActivity.
     */
    private boolean isNormalUser = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_sign_in_setting, null);
        ButterKnife.bind(this, mView);
        initViews();
        // The first load happens here; later loads come from onResume or from the event handler.
        initData();
        return mView;
    }

    @Override
    public void onResume() {
        if(isRefresh){
            isRefresh=false;
            initData();
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        dismissDialog();
    }

    private void showDiaolog() {
        // The dialog is built once as a cancelable progress dialog and shown again on later loads;
        // dismissDialog only hides it.
        if (mLoadDialog == null) {
            mLoadDialog = ProgressDialog.show(getActivity(), "提示", "加载中...", true, true, null);
        }
        mLoadDialog.show();
    }

    private void dismissDialog() {
        if (mLoadDialog != null) {
            mLoadDialog.dismiss();
        }
    }

    private void initViews() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mSettingAdapter = new SettingAdapter(getActivity());
        recyclerView.setAdapter(mSettingAdapter);
        // The fragment itself is the click listener, and onClick tells the rows apart by view ID.
        llNewGroup.setOnClickListener(this);
        llAdvanceSetting.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        showDiaolog();
        // 4 is the type for ordinary users. The admin check runs after the attendance-admin check,
        // so it wins: an account with both roles sends 1, and one with only the attendance role
        // sends 2.
        int user_type = 4;
         if (AccountManager.getInstance().getAccount().isAttendanceAdmin()) { // 考勤管理员
            isNormalUser = false;
            user_type = 2;
        }
        if (AccountManager.getInstance().getAccount().isAdmin()) {//root权限的管理员
             isNormalUser = false;
            user_type = 1;
        }
        SignInMgr.getInstance().getSignInGroupList(user_type);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_new_group:
                // Ordinary users get a toast and stay on this screen instead of reaching the
                // new-group page.
                if (isNormalUser){ //普通用户
                    ToastUtil.showToast(getActivity(),"不是考勤管理员，不能创建考勤小组");
                    return;
                }

                Intent intent = new Intent(getActivity(), NewGroupActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.ll_advance_setting:
                Intent setIntent = new Intent(getActivity(), AdvanceSetActivity.class);
                getActivity().startActivity(setIntent);
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs the view binder's unbind, which sets the bound view fields back to null.
        ButterKnife.unbind(this);
    }

    /**
     * 将availState=1排到首位
     *
     * @param dataList
     */
    private List<SignGroupBean> paixu(List<SignGroupBean> dataList) {
        // Lists with zero or one entry come back unchanged. Otherwise only the first bean with
        // availState 1 moves, in place: states [0, 1, 1] become [1, 0, 1]. The loop stops right
        // after changing the list, because going on with the for-each would move its iterator over
        // a list that has been changed.
        if (dataList != null && dataList.size() > 1) {
            for (SignGroupBean bean : dataList) {
                if (bean.getAvailState() == 1) {
                    dataList.remove(bean);
                    dataList.add(0, bean);
                    break;
                }
            }
        }
        return dataList;
    }

    @Override
    public void onEventMainThread(IEventType iEventType) {
        super.onEventMainThread(iEventType);
        if (iEventType instanceof GetGroupSetEvent) {
            // The dialog closes for every GetGroupSetEvent, whatever its flag.
            dismissDialog();
            GetGroupSetEvent getGroupSetEvent = (GetGroupSetEvent) iEventType;
            // Flag 1 fills the adapter with the reordered list and flag 2 shows a failure toast;
            // any other flag leaves the list as it is.
            if (getGroupSetEvent.getFlag() == 1) {
                mSettingAdapter.refreshData(paixu(getGroupSetEvent.getListData()));
            } else if (getGroupSetEvent.getFlag() == 2) {
                ToastUtil.showToast(getActivity(), "获取数据失败");
            }
        } else if (iEventType instanceof DeleteGroupEvent) {
            DeleteGroupEvent deleteGroupEvent = (DeleteGroupEvent) iEventType;
            if (deleteGroupEvent.getFlag() == 1) {
                // A successful delete reloads the list at once, which shows the loading dialog
                // again.
                initData();
            }
        }else if(iEventType instanceof RefreshGroupListEvent){ // 下次显示时刷新列表
            isRefresh=true;
        }else if(iEventType instanceof SetBeMyGroupEvent){ // 设为我的常用小组的回调
            SetBeMyGroupEvent setBeMyGroupEvent = (SetBeMyGroupEvent) iEventType;
            if (setBeMyGroupEvent.getFlag() == 1) {
                initData();
            }
        }
    }
}
