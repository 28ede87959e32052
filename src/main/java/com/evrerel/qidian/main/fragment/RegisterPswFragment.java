/*
 * Lets a new user set a login password. The button is enabled once text is entered, AccountUtils
 * checks the password, and RegisterManager sends it. The RegisterPswEvent that comes back over
 * EventBus either shows an error or moves on to loading the user's corporation list. The EventBus
 * registration runs from onCreate to onDestroy, longer than the view lives, and the loading dialog
 * opened on click closes when the event arrives.
 */
package com.evrerel.qidian.main.fragment;

import android.app.Dialog;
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
import com.evrerel.qidian.app.event.main.RegisterPswEvent;
import com.evrerel.qidian.common.utils.DialogFactory;
import com.evrerel.qidian.common.utils.KeyBoardUtil;
import com.evrerel.qidian.main.activity.LoginActivity;
import com.evrerel.qidian.main.manager.LoginManager;
import com.evrerel.qidian.main.manager.RegisterManager;
import com.evrerel.qidian.main.utils.AccountUtils;
import com.evrerel.qidian.main.utils.AsteriskPasswordTransformationMethod;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

/**
 * Description:新用户注册：设置登录密码，成功后获取可登录的团队
 */
public class RegisterPswFragment extends Fragment implements View.OnClickListener {

    /**
     * Cached root view: onCreateView inflates and wires it only the first time and returns the
     * same view on later calls, so typed text and listeners carry over.
     */
    private View view;
    private EditText et_login_register_psw_psw;
    private TextView tv_login_register_psw_psw_hint;
    private TextView tv_login_register_psw_error_tip;
    private Button btn_login_register_psw_next;
    /**
     * Created on each valid submit and dismissed when the RegisterPswEvent arrives; null until the
     * first submit.
     */
    private Dialog registerPswDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_login_register_psw, container, false);
            initViews();
            setLinsteners();
        }
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate rather than with the view, so a result that arrives while the
        // view is being rebuilt is still received.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume and onPause pair page start and page end for the analytics page timing.
        MobclickAgent.onPageStart("RegisterPswFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("RegisterPswFragment");
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides the soft keyboard when the fragment leaves the screen.
        KeyBoardUtil.closeKeybord(et_login_register_psw_psw, getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initViews() {
        et_login_register_psw_psw = (EditText) view.findViewById(R.id.et_login_register_psw_psw);
        tv_login_register_psw_psw_hint = (TextView) view.findViewById(R.id.tv_login_register_psw_psw_hint);
        tv_login_register_psw_error_tip = (TextView) view.findViewById(R.id.tv_login_register_psw_error_tip);
        btn_login_register_psw_next = (Button) view.findViewById(R.id.btn_login_register_psw_next);
        // Shows the typed characters as asterisks.
        et_login_register_psw_psw.setTransformationMethod(new AsteriskPasswordTransformationMethod());
    }

    private void setLinsteners() {
        btn_login_register_psw_next.setOnClickListener(this);
        et_login_register_psw_psw.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The hint shows only when the field is unfocused and empty, so it acts as a
                // placeholder.
                if (hasFocus || !TextUtils.isEmpty(et_login_register_psw_psw.getText())) {
                    tv_login_register_psw_psw_hint.setVisibility(View.GONE);
                } else {
                    tv_login_register_psw_psw_hint.setVisibility(View.VISIBLE);
                }
            }
        });
        et_login_register_psw_psw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The next button is enabled only while the input is non-empty, and any edit hides
                // an earlier error.
                btn_login_register_psw_next.setEnabled(!TextUtils.isEmpty(et_login_register_psw_psw.getText()));
                tv_login_register_psw_error_tip.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login_register_psw_next:
                String psw = et_login_register_psw_psw.getText().toString();
                // The password rules live in AccountUtils.validateUserPsw; a password that fails
                // them shows the error tip and sends nothing.
                if (AccountUtils.validateUserPsw(psw)) {
                    tv_login_register_psw_error_tip.setVisibility(View.GONE);
                    registerPswDialog = DialogFactory.getLoadingDialog(getActivity(), "正在设置密码…");
                    registerPswDialog.show();
                    // The result arrives later as a RegisterPswEvent in onEventMainThread.
                    RegisterManager.getInstance().registerPsw(psw);
                } else {
                    tv_login_register_psw_error_tip.setText(R.string.register_psw_error);
                    tv_login_register_psw_error_tip.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    public void onEventMainThread(IEventType event) {
        if (event instanceof RegisterPswEvent) {
            // The null check covers an event that arrives before any submit from this fragment.
            if (registerPswDialog != null) {
                registerPswDialog.dismiss();
            }
            RegisterPswEvent registerPswEvent = (RegisterPswEvent) event;
            // The success path casts the host to LoginActivity, so this fragment must be shown
            // inside it.
            if (registerPswEvent.getResponse_type() == RegisterPswEvent.CREATE_REPONSE_SUCCESS) {
                // 密码设置成功：获取团队列表，没有团队时 LoginActivity 按通讯录查找可加入的团队
                ((LoginActivity) getActivity()).getLoginDialog().show();
                LoginManager.getInstance().getCorporationListAsync();
            } else {
                String msg = registerPswEvent.getResponse_msg();
                // The server's message is preferred; an empty one falls back to register_psw_fail.
                tv_login_register_psw_error_tip.setText(TextUtils.isEmpty(msg) ? getString(R.string.register_psw_fail) : msg);
                tv_login_register_psw_error_tip.setVisibility(View.VISIBLE);
            }
        }
    }
}
