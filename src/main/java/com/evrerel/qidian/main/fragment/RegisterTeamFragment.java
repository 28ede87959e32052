/*
 * Reuses RegisterTeamMultiFragment's team-creation screen, hides the team list, and turns the list
 * and SMS hooks into no-ops.
 */
package com.evrerel.qidian.main.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrerel.qidian.R;

/**
 * Description:新用户注册：没有可加入的团队时创建团队（RegisterTeamMultiFragment 的创建部分，不列团队）
 */
public class RegisterTeamFragment extends RegisterTeamMultiFragment {

    public RegisterTeamFragment() {
        // An empty argument Bundle means getArguments() is non-null without the caller passing
        // one.
        setArguments(new Bundle());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Hides the list container from the parent's layout, so only the creation part shows.
        view.findViewById(R.id.ll_login_register_corp_list).setVisibility(View.GONE);
        return view;
    }

    /** No team list to show. */
    @Override
    public void initViews() {
    }

    /** No join request to answer by SMS. */
    @Override
    public void getSmsFromPhone() {
    }
}
