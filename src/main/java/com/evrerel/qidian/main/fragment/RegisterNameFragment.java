/*
 * Handles the first registration step inside LoginActivity, collecting the user's name. The Next
 * button is enabled only while the field has text. Tapping it validates the name with
 * AccountUtils, stores it in a new RegstierInfo on the activity and replaces the content with
 * RegisterTelFragment on the back stack. A touch listener, registered with LoginActivity in
 * onCreate and removed in onDestroy, clears focus and hides the keyboard when the user taps
 * outside the name field.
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
import com.evrerel.qidian.main.bean.RegstierInfo;
import com.evrerel.qidian.main.utils.AccountUtils;
import com.evrerel.qidian.message.utils.MsgUtils;
import com.umeng.analytics.MobclickAgent;

public class RegisterNameFragment extends Fragment implements View.OnClickListener {
    private TextView tv_login_register_name_back;
    private View view;
    private Button btn_login_register_name_next;
    private EditText et_login_register_name_name;
    private TextView tv_login_register_name_name_hint;
    private TextView tv_login_register_name_error_tip;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is kept across calls, so after returning from the phone step via the back stack
        // the typed name stays, and lookups and listeners are set only once.
        if (view == null){
            view = inflater.inflate(R.layout.fragment_login_register_name, container, false);
            initViews();
            setLinsteners();
        }

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The cast requires the host to be LoginActivity; this registration is undone in
        // onDestroy.
        super.onCreate(savedInstanceState);

        //自定义手势
        ((LoginActivity)getActivity()).registerMyTouchListener(mTouchListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("RegisterNameFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("RegisterNameFragment");
    }

    @Override
    public void onStop() {
        super.onStop();

        // Closes the keyboard whenever the screen stops, for example when the phone step replaces
        // it.
        KeyBoardUtil.closeKeybord(et_login_register_name_name,getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        //反注册手势
        ((LoginActivity)getActivity()).unRegisterMyTouchListener(mTouchListener);
    }

    public void initViews(){

        tv_login_register_name_name_hint = (TextView) view.findViewById(R.id.tv_login_register_name_name_hint);
        tv_login_register_name_back = (TextView) view.findViewById(R.id.tv_login_register_name_back);
        tv_login_register_name_error_tip = (TextView) view.findViewById(R.id.tv_login_register_name_error_tip);

        et_login_register_name_name = (EditText) view.findViewById(R.id.et_login_register_name_name);

        btn_login_register_name_next = (Button) view.findViewById(R.id.btn_login_register_name_next);
    }

    public void setLinsteners(){
        btn_login_register_name_next.setOnClickListener(this);
        tv_login_register_name_back.setOnClickListener(this);

        // The hint label works as a placeholder: it is hidden while the field has focus and shown
        // again on focus loss only when the field is empty.
        et_login_register_name_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean isFocus) {

                if (isFocus){
                    tv_login_register_name_name_hint.setVisibility(View.GONE);
                }else {
                    if (TextUtils.isEmpty(et_login_register_name_name.getText())){
                        tv_login_register_name_name_hint.setVisibility(View.VISIBLE);
                    }else {
                        tv_login_register_name_name_hint.setVisibility(View.GONE);
                    }
                }
            }
        });

        et_login_register_name_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Typing any character enables Next and hides a previous error; deleting the last
                // character disables Next again.
                if (!TextUtils.isEmpty(et_login_register_name_name.getText())){
                    btn_login_register_name_next.setEnabled(true);
                    tv_login_register_name_error_tip.setVisibility(View.GONE);
                }else {
                    btn_login_register_name_next.setEnabled(false);
                }
            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){

            //返回
            case R.id.tv_login_register_name_back:
                // Returns to the previous entry on the login back stack.
                getFragmentManager().popBackStack();
                break;

            //下一步
            case R.id.btn_login_register_name_next:
                //校验姓名合法性
                if (AccountUtils.validateUserName(et_login_register_name_name.getText().toString())){

                    tv_login_register_name_error_tip.setVisibility(View.GONE);

                    //保存姓名
                    RegstierInfo regstierInfo = new RegstierInfo();
                    // A fresh RegstierInfo holding only the name is handed to the activity for the
                    // later registration steps.
                    regstierInfo.setName(et_login_register_name_name.getText().toString());
                    ((LoginActivity) getActivity()).setRegstierInfo(regstierInfo);

                    //跳转至手机号输入界面
                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.fl_login_content, new RegisterTelFragment());
                    // Added to the back stack so pressing back on the phone step returns here with
                    // the cached view.
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }else {
                    // Shown when AccountUtils rejects the name; the Next button stays enabled so
                    // the user can edit and retry.
                    tv_login_register_name_error_tip.setText("姓名含有非法字符");
                    tv_login_register_name_error_tip.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Reused buffer for getLocationOnScreen, filled on each touch instead of allocating a new
     * array.
     */
    private int[] locations = new int[2];

    /**
     * 手势处理
     */
    private LoginActivity.MyTouchListener mTouchListener = new LoginActivity.MyTouchListener() {
        @Override
        public void onTouchEvent(MotionEvent event) {

            // Only ACTION_DOWN is handled, and it returns early when nothing has focus or the
            // focused view has no window token. A tap outside the name field clears its focus,
            // which lets the focus listener restore the hint if the field is empty, and then
            // closes the keyboard.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (getActivity().getCurrentFocus() == null) {
                    return ;
                }
                else if (getActivity().getCurrentFocus().getWindowToken() == null) {
                    return ;
                }
                et_login_register_name_name.getLocationOnScreen(locations);

                //是否在姓名输入框内
                if (!MsgUtils.isTouchInsideView(event.getRawX(),event.getRawY(),
                        et_login_register_name_name.getWidth(), et_login_register_name_name.getHeight(), locations)){
                    et_login_register_name_name.clearFocus();

                    KeyBoardUtil.closeKeybord(et_login_register_name_name, getActivity());
                }
            }

        }
    };

}
