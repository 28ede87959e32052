/*
 * Collects the phone number in a registration flow hosted by LoginActivity, then moves on to the
 * verification-code step. Views are inflated once and cached, then wired with focus, text and
 * click listeners that keep a placeholder label, an error tip and the next button in step with the
 * field. A touch listener is registered with the host in onCreate and removed in onDestroy; it
 * clears focus and closes the keyboard when a tap lands outside the field. On a valid number, the
 * number is stored on the host's registration info, a code request is started and
 * VerifyCodeFragment replaces this fragment on the back stack.
 */
package com.evrerel.qidian.main.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evrerel.qidian.R;
import com.evrerel.qidian.common.utils.KeyBoardUtil;
import com.evrerel.qidian.main.activity.LoginActivity;
import com.evrerel.qidian.main.manager.LoginManager;
import com.evrerel.qidian.main.utils.AccountUtils;
import com.evrerel.qidian.message.utils.MsgUtils;
import com.umeng.analytics.MobclickAgent;

public class RegisterTelFragment extends Fragment implements View.OnClickListener {

    private TextView tv_login_register_tel_tel_hint; // 手机号
    private TextView tv_login_register_tel_back; // 上一步
    private TextView tv_login_register_tel_error_tip; // 错误提示
    private EditText et_login_register_tel_tel; // 输入手机号
    private Button btn_login_register_tel_next; // 下一步

    private View view; // RegisterTelFragment根布局
    /**
     * 用户名
     */
    private String registerName;

    /**
     * Scratch buffer reused on each touch: getLocationOnScreen writes the field's on-screen x into
     * index 0 and y into index 1, which are passed with the field's width and height to
     * MsgUtils.isTouchInsideView.
     */
    private int[] locations = new int[2];
    /**
     * Receives the host's touch events and acts only on ACTION_DOWN while some view in the
     * activity holds focus with a window token, so taps with nothing focused are ignored.
     */
    private LoginActivity.MyTouchListener mTouchListener = new LoginActivity.MyTouchListener() {
        @Override
        public void onTouchEvent(MotionEvent ev) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                if (getActivity().getCurrentFocus() != null
                        && getActivity().getCurrentFocus()
                        .getWindowToken() != null) {

                    et_login_register_tel_tel
                            .getLocationOnScreen(locations);
                    // Uses raw screen coordinates to match the screen-based locations; for a field
                    // at (40, 300) sized 600x120, a tap at (50, 500) lies below it, so focus is
                    // cleared and the keyboard closed.
                    if (!MsgUtils
                            .isTouchInsideView(ev.getRawX(), ev.getRawY(),
                                    et_login_register_tel_tel
                                            .getWidth(),
                                    et_login_register_tel_tel
                                            .getHeight(),
                                    locations)) {
                        et_login_register_tel_tel.clearFocus();
                        KeyBoardUtil
                                .closeKeybord(et_login_register_tel_tel,
                                        getActivity());
                    }
                }
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across calls, so when the fragment returns from the back stack
        // its views keep their text and the listeners are not attached twice.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_login_register_tel, container, false);
            initViews();
            setLinsteners();
        }
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((LoginActivity) getActivity()).registerMyTouchListener(mTouchListener);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Page start and end are paired in onResume and onPause so the analytics page time covers
        // only the span when the fragment is in the foreground.
        MobclickAgent.onPageStart("RegisterTelFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("RegisterTelFragment");
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes the keyboard whenever the fragment stops, for example after it is replaced by the
        // verification step.
        KeyBoardUtil.closeKeybord(et_login_register_tel_tel, getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((LoginActivity) getActivity()).unRegisterMyTouchListener(mTouchListener);
    }

    /**
     * Must run after view is inflated, since every lookup goes through it.
     */
    public void initViews() {
        tv_login_register_tel_tel_hint = (TextView) view.findViewById(R.id.tv_login_register_tel_tel_hint);
        tv_login_register_tel_back = (TextView) view.findViewById(R.id.tv_login_register_tel_back);
        tv_login_register_tel_error_tip = (TextView) view.findViewById(R.id.tv_login_register_tel_error_tip);
        et_login_register_tel_tel = (EditText) view.findViewById(R.id.et_login_register_tel_tel);
        btn_login_register_tel_next = (Button) view.findViewById(R.id.btn_login_register_tel_next);
    }

    public void setLinsteners() {
        btn_login_register_tel_next.setOnClickListener(this);
        tv_login_register_tel_back.setOnClickListener(this);
        // EidtText添加焦点改变的监听器
        et_login_register_tel_tel.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The placeholder label hides while the field is focused, and reappears on losing
                // focus only if the field is still empty.
                if (hasFocus) {
                    tv_login_register_tel_tel_hint.setVisibility(View.GONE);
                } else {

                    if (TextUtils.isEmpty(et_login_register_tel_tel.getText())) {
                        tv_login_register_tel_tel_hint.setVisibility(View.VISIBLE);
                    } else {
                        tv_login_register_tel_tel_hint.setVisibility(View.GONE);
                    }
                }
            }
        });
        et_login_register_tel_tel.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Enables next whenever there is any text, leaving format checks to the click;
                // typing hides the error tip from a failed check, while emptying the field only
                // disables the button.
                if (!TextUtils.isEmpty(et_login_register_tel_tel.getText())) {
                    btn_login_register_tel_next.setEnabled(true);
                    tv_login_register_tel_error_tip.setVisibility(View.GONE);
                } else {
                    btn_login_register_tel_next.setEnabled(false);
                }
            }
        });
    }

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_login_register_tel_back: // ”上一步“按钮
                // Returns to whatever transaction added this fragment to the back stack.
                getFragmentManager().popBackStack();
                break;
            case R.id.btn_login_register_tel_next: // ”下一步“按钮

                // Only numbers accepted by AccountUtils.validateUserTel proceed; otherwise the
                // error tip is shown and the fragment stays.
                if (AccountUtils.validateUserTel(et_login_register_tel_tel.getText().toString())) {
                    tv_login_register_tel_error_tip.setVisibility(View.GONE);
                    ((LoginActivity) getActivity()).getRegstierInfo().setTel(et_login_register_tel_tel.getText().toString());
                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    // Starts the code request for the same number that is handed to
                    // VerifyCodeFragment, which is told the flow comes from registration.
                    LoginManager.getInstance().sendVerifyCodeAsync(et_login_register_tel_tel.getText().toString(), 600);
                    fragmentTransaction.replace(R.id.fl_login_content, VerifyCodeFragment.newInstance(et_login_register_tel_tel.getText().toString(), VerifyCodeFragment.FROM_REGISTER));
                    // Adding to the back stack lets back return here, with the cached view still
                    // holding the typed number.
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                } else {
                    tv_login_register_tel_error_tip.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }
}
