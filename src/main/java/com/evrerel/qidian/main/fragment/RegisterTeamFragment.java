package com.evrerel.qidian.main.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.app.event.main.CreateResponseEvent;
import com.evrerel.qidian.common.utils.DialogFactory;
import com.evrerel.qidian.common.utils.KeyBoardUtil;
import com.evrerel.qidian.main.activity.InviteCodeActivity;
import com.evrerel.qidian.main.activity.LoginActivity;
import com.evrerel.qidian.main.manager.LoginManager;
import com.evrerel.qidian.main.manager.RegisterManager;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

/**
 * Description:新用户注册：没有可加入的团队时创建团队
 */
public class RegisterTeamFragment extends Fragment implements View.OnClickListener {

    private View view;
    private TextView tv_login_register_team_name_hint;
    private TextView tv_login_register_team_error_tip;
    private EditText et_login_register_team_name;
    private Button btn_login_register_team_create;
    private TextView mInviteCodeTv;
    private String invite_code;
    private Dialog registerTeamDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_login_register_team, container, false);
            initViews();
            setLinsteners();
        }
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        KeyBoardUtil.closeKeybord(et_login_register_team_name, getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initViews() {
        tv_login_register_team_name_hint = (TextView) view.findViewById(R.id.tv_login_register_team_name_hint);
        tv_login_register_team_error_tip = (TextView) view.findViewById(R.id.tv_login_register_team_error_tip);
        et_login_register_team_name = (EditText) view.findViewById(R.id.et_login_register_team_name);
        btn_login_register_team_create = (Button) view.findViewById(R.id.btn_login_register_team_create);
        mInviteCodeTv = (TextView) view.findViewById(R.id.invite_code_tv);
    }

    private void setLinsteners() {
        btn_login_register_team_create.setOnClickListener(this);
        mInviteCodeTv.setOnClickListener(this);
        et_login_register_team_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus || !TextUtils.isEmpty(et_login_register_team_name.getText())) {
                    tv_login_register_team_name_hint.setVisibility(View.GONE);
                } else {
                    tv_login_register_team_name_hint.setVisibility(View.VISIBLE);
                }
            }
        });
        et_login_register_team_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(et_login_register_team_name.getText())) {
                    btn_login_register_team_create.setEnabled(true);
                    tv_login_register_team_error_tip.setVisibility(View.GONE);
                } else {
                    btn_login_register_team_create.setEnabled(false);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.invite_code_tv://填写邀请码
                InviteCodeActivity.showActivity(getActivity(), invite_code, false);
                break;
            case R.id.btn_login_register_team_create://创建团队
                if (!et_login_register_team_name.getText().toString().equals("")) {
                    MobclickAgent.onEvent(getActivity(), "CreateTeamAfterRegister");
                    registerTeamDialog = DialogFactory.getLoadingDialog(getActivity(), "正在创建团队…");
                    registerTeamDialog.show();
                    tv_login_register_team_error_tip.setVisibility(View.GONE);
                    RegisterManager.getInstance().createNewTeam(et_login_register_team_name.getText().toString(), invite_code);
                } else {
                    tv_login_register_team_error_tip.setText("团队名称不能为空");
                    tv_login_register_team_error_tip.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    public void onEventMainThread(IEventType event) {
        if (event instanceof CreateResponseEvent) {
            if (registerTeamDialog != null) {
                registerTeamDialog.dismiss();
            }
            CreateResponseEvent createResponseEvent = (CreateResponseEvent) event;
            if (createResponseEvent.getResponse_type() == 0) {//创建成功
                ((LoginActivity) getActivity()).getLoginDialog().show();
                LoginManager.getInstance().setLogingetCorporation(Long.parseLong(createResponseEvent.getResponse_msg()));
            } else {
                tv_login_register_team_error_tip.setText(createResponseEvent.getResponse_msg());
                tv_login_register_team_error_tip.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null && requestCode == 1100) {
            if (!TextUtils.isEmpty(data.getStringExtra("invite_code"))) {
                invite_code = data.getStringExtra("invite_code");
            }
        }
    }
}
