/*
 * Runs the login screen. It enables the login button only when both the account and password
 * fields hold text. On click it either requests an access token through LoginManager or, for a
 * non-normal start, asks LoginManager for account data directly. Replies arrive as EventBus events
 * in onEventMainThread, which opens VerifyCodeFragment or shows an error. LoginActivity forwards
 * raw touches to mTouchListener, so a tap outside both fields clears focus and hides the keyboard.
 * Five taps on the config label within two seconds, counted under a lock with a Timer, open
 * LoginConfigActivity. A first-run overlay points at the verify-code link.
 */
package com.evrerel.qidian.main.fragment;

import android.app.Dialog;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.evrerel.qidian.R;
import com.evrerel.qidian.app.event.base.ErrorEvent;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.app.event.main.LoginResponseEvent;
import com.evrerel.qidian.common.base.activity.NewBaseActivity;
import com.evrerel.qidian.common.utils.BitmapUtil;
import com.evrerel.qidian.common.utils.DialogFactory;
import com.evrerel.qidian.common.utils.KeyBoardUtil;
import com.evrerel.qidian.common.utils.NetUtil;
import com.evrerel.qidian.workmoments.util.ToastUtil;
import com.evrerel.qidian.main.activity.LoginActivity;
import com.evrerel.qidian.main.activity.LoginConfigActivity;
import com.evrerel.qidian.main.manager.LoginManager;
import com.evrerel.qidian.main.utils.AccountUtils;
import com.evrerel.qidian.main.utils.AsteriskPasswordTransformationMethod;
import com.evrerel.qidian.message.utils.MsgUtils;
import com.evrerel.qidian.workmoments.RCSSharedPreferences;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

public class LoginFragment extends Fragment implements View.OnClickListener{

    private View view;

    private TextView tv_login_config;
    private TextView tv_login_name_hint;
    private TextView tv_login_psw_hint;
    private TextView tv_login_verify_code;
    private TextView tv_login_register;
    private EditText et_login_name;
    private EditText et_login_psw;
    private Button btn_login_login;
    private String loginNumber;
    /**
     * Set from the name field when a normal login starts with the network up, and read through
     * getLogin_phone; until then it is null.
     */
    private String login_phone;  //登录使用手机号
    public String getLogin_phone () {
        return login_phone;
    }

    public final static String FROM = "from";
    public final static String LOGINNUMBER = "loginNumber";
    public final static String VERYCODE_GUIDE = "verycode_guide";

    /**
     * Picks the login-button branch in onClick. It is set from the FROM argument in onCreate and
     * stays FROM_NORMAL when there are no arguments.
     */
    private int from_type = FROM_NORMAL;

    /**************** 启动登录界面场景 *****************/
    /** 进入应用启动登录界面*/
    public final static int FROM_NORMAL = 0;
    /** XMPP登录失败等待界面 */
    public final static int FROM_XMPP_LOGIN_FAIL = 1;

    /**
     * Scratch buffer filled by getLocationOnScreen for each field in turn. The two checks run one
     * after the other on the main thread, so one array serves both.
     */
    private int []locations = new int[2];
    private boolean isTouchName=false;
    private boolean isTouchPsw = false;


    /**
     * Registered with LoginActivity in onCreate and removed in onDestroy. It only acts on
     * ACTION_DOWN while some view in the activity has focus with a window token, so taps while
     * nothing is focused are ignored.
     */
    private LoginActivity.MyTouchListener mTouchListener=new LoginActivity.MyTouchListener(){

        @Override
        public void onTouchEvent(MotionEvent event) {

            if (event.getAction() == MotionEvent.ACTION_DOWN && getActivity().getCurrentFocus() != null
                    && getActivity().getCurrentFocus().getWindowToken() != null) {
                // Raw coordinates are used because getLocationOnScreen also reports screen
                // coordinates, which keeps the touch point and the field position in the same
                // space.
                float t_x=event.getRawX();
                float t_y=event.getRawY();
                if(et_login_name!=null){
                    et_login_name.getLocationOnScreen(locations);
                    isTouchName=MsgUtils.isTouchInsideView(t_x,t_y,et_login_name.getWidth(),et_login_name.getHeight(),locations);
                }
                if(et_login_psw!=null){
                    et_login_psw.getLocationOnScreen(locations);
                    isTouchPsw=MsgUtils.isTouchInsideView(t_x,t_y,et_login_psw.getWidth(),et_login_psw.getHeight(),locations);
                }
                // Only a tap that lands in neither field clears focus and closes the keyboard, so
                // tapping inside either field keeps editing as it is. Clearing focus also fires
                // the focus listeners, which bring back the hint of any field that is empty.
                if(!isTouchName&&!isTouchPsw){
                    if(et_login_psw!=null)
                        et_login_psw.clearFocus();
                    if(et_login_name!=null)
                        et_login_name.clearFocus();
                    KeyBoardUtil.closeKeybord(et_login_name,getActivity());
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflation and listener wiring happen once, and the result is cached in view. A later
        // call, such as on return from the back stack, hands back the same view with the text
        // already entered.
        if(view == null){
            view = inflater.inflate(R.layout.fragment_login, container, false);
            initViews();
            setLinsteners();
        }
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts until onDestroy, so events still arrive while the fragment is hidden
        // behind VerifyCodeFragment or RegisterNameFragment on the back stack.
        EventBus.getDefault().register(this);
        ((LoginActivity)getActivity()).registerMyTouchListener(mTouchListener);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // getInt returns 0, which is FROM_NORMAL, when the key is absent.
            from_type = bundle.getInt(FROM);
            loginNumber = bundle.getString(LOGINNUMBER);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("LoginFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("LoginFragment");
    }

    @Override
    public void onStop() {
        super.onStop();
        KeyBoardUtil.closeKeybord(et_login_name, getActivity());
        KeyBoardUtil.closeKeybord(et_login_psw, getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        ((LoginActivity)getActivity()).unRegisterMyTouchListener(mTouchListener);
    }

    public void initViews(){
        tv_login_config= (TextView) view.findViewById(R.id.tv_login_config);
        tv_login_name_hint=(TextView) view.findViewById(R.id.tv_login_name_hint);
        tv_login_psw_hint=(TextView) view.findViewById(R.id.tv_login_psw_hint);
        tv_login_verify_code=(TextView) view.findViewById(R.id.tv_login_verify_code);
        tv_login_register=(TextView) view.findViewById(R.id.tv_login_register);
        et_login_name= (EditText) view.findViewById(R.id.et_login_name);

        et_login_psw= (EditText) view.findViewById(R.id.et_login_psw);

        // A prefilled number hides the hint directly because the focus listeners are not attached
        // yet. The text watchers are not attached yet either, so setting this text does not change
        // the login button's enabled state.
        if (!TextUtils.isEmpty(loginNumber)) {
            et_login_name.setText(loginNumber);
            tv_login_name_hint.setVisibility(View.GONE);
        }

        btn_login_login=(Button) view.findViewById(R.id.btn_login_login);
        //登录密码设置为遮掩式 防止以明文形式呈现
        et_login_psw.setTransformationMethod(new AsteriskPasswordTransformationMethod());
        initSkin();

        // Runs after the views are bound because the guide measures tv_login_verify_code.
        checkVerycodeGuide();
    }

    /**
     * The overlay is offered on every launch until guideListener records VERYCODE_GUIDE. The
     * pre-draw listener waits until the link has been laid out with a nonzero width, then passes
     * its top within its parent to initGuide and removes itself. Returning false before that point
     * cancels the current draw pass.
     */
    private void checkVerycodeGuide(){
        boolean hasShowed = RCSSharedPreferences.getBoolean(VERYCODE_GUIDE, false);
        if(!hasShowed){
            ViewTreeObserver vto = tv_login_verify_code.getViewTreeObserver();
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    if (tv_login_verify_code.getWidth() > 0){
                        int top = tv_login_verify_code.getTop();
                        initGuide(top);
                        tv_login_verify_code.getViewTreeObserver().removeOnPreDrawListener(this);
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    Dialog mGuideDialog;
    /**
     * Builds the full-screen overlay the first time and reuses it on later calls, so the geometry
     * is computed only once.
     */
    private void initGuide(int top){
        if(mGuideDialog == null) {
            mGuideDialog = new Dialog(getActivity(), R.style.Dialog_Fullscreen);
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_guide, null);
            view.setOnClickListener(guideListener);

            WindowManager.LayoutParams lay = mGuideDialog.getWindow().getAttributes();
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

            Rect rect = new Rect();
            View decorView = mGuideDialog.getWindow().getDecorView();
            decorView.getWindowVisibleDisplayFrame(rect);
            // rect.top is the top of the visible frame reported through the dialog's decor view.
            // The window takes the full screen width and the screen height minus that offset.
            lay.height = dm.heightPixels - rect.top;
            lay.width = dm.widthPixels;

            TextView tvVeryGuide = (TextView) view.findViewById(R.id.tvVerycode);
            ImageView ivLine = (ImageView) view.findViewById(R.id.ivLine);
            View guideView = view.findViewById(R.id.flGuide);

            tvVeryGuide.setTextColor(getResources().getColor(NewBaseActivity.textColor));
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) tvVeryGuide.getLayoutParams();
            // The guide label is made 40 px wider than the real link. For example, a 200 px link
            // gives a 240 px label.
            params.width = tv_login_verify_code.getWidth() + 40;
            tvVeryGuide.setLayoutParams(params);

            FrameLayout.LayoutParams lineParams = (FrameLayout.LayoutParams) ivLine.getLayoutParams();
            // Integer arithmetic places the pointer line at seven eighths of the label width. For
            // a 240 px label: 240*7 = 1680, and 1680/8 = 210 px.
            lineParams.leftMargin = params.width * 7/8;
            ivLine.setLayoutParams(lineParams);

            RelativeLayout.LayoutParams flParams = (RelativeLayout.LayoutParams) guideView.getLayoutParams();
            // The guide block sits 40 px below the link's top, shifted by rect.top. A link at top
            // 300 with rect.top 50 gives a top margin of 390.
            flParams.topMargin = rect.top + top + 40;
            guideView.setLayoutParams(flParams);

            mGuideDialog.setContentView(view);
        }
        mGuideDialog.show();
    }

    /**
     * Colours and drawables come from static fields of NewBaseActivity, so the controls follow
     * whatever skin those fields hold when the view is built.
     */
    private void initSkin(){
        tv_login_verify_code.setTextColor(getResources().getColor(NewBaseActivity.textColor));
        btn_login_login.setTextColor(BitmapUtil.getColorState(R.color.cor0 , NewBaseActivity.transColorc,getActivity()));
        btn_login_login.setBackgroundDrawable(BitmapUtil.getEnableBack(NewBaseActivity.resId,NewBaseActivity.pressResId,NewBaseActivity.resId,getActivity()));
    }

    public void setLinsteners(){

        btn_login_login.setOnClickListener(this);
        tv_login_verify_code.setOnClickListener(this);
        tv_login_register.setOnClickListener(this);
        tv_login_config.setOnClickListener(this);
        et_login_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean isFocus) {

                // Each hint TextView covers its field. It hides while the field has focus and
                // comes back on focus loss only if the field is still empty.
                if(isFocus){
                    tv_login_name_hint.setVisibility(View.GONE);
                }else{

                    if(TextUtils.isEmpty(et_login_name.getText())){
                        tv_login_name_hint.setVisibility(View.VISIBLE);
                    }else{
                        tv_login_name_hint.setVisibility(View.GONE);
                    }

                }

            }
        });
        et_login_psw.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean isFocus) {
                if(isFocus){
                    tv_login_psw_hint.setVisibility(View.GONE);
                }else{
                    if(TextUtils.isEmpty(et_login_psw.getText())){
                        tv_login_psw_hint.setVisibility(View.VISIBLE);
                    }else{
                        tv_login_psw_hint.setVisibility(View.GONE);
                    }
                }
            }
        });
        et_login_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Both watchers run the same test, so whichever field changed last, the button is
                // enabled exactly when neither field is empty.
                if (!TextUtils.isEmpty(et_login_name.getText()) && !TextUtils.isEmpty(et_login_psw.getText())) {
                    btn_login_login.setEnabled(true);
                } else {
                    btn_login_login.setEnabled(false);
                }

            }
        });
        et_login_psw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                if (!TextUtils.isEmpty(et_login_name.getText()) && !TextUtils.isEmpty(et_login_psw.getText())) {
                    btn_login_login.setEnabled(true);
                } else {
                    btn_login_login.setEnabled(false);
                }
            }
        });
    }
    Dialog mLoadingDialog;
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btn_login_login: // 登录
                MobclickAgent.onEvent(getActivity(), "LoginFragmentLogin");
                ((LoginActivity)getActivity()).getLoginDialog().show();
                if (from_type == FROM_NORMAL) {
                    if (NetUtil.getNetworkState(getActivity())) {
                        // Stored before the asynchronous request, so getLogin_phone returns the
                        // number being logged in while the reply is pending.
                        login_phone = et_login_name.getText().toString();
                        // Logs the current seconds modulo 1000. For example, 12345 s prints 345.
                        Log.e("zll", "login: "+ ((System.currentTimeMillis()/1000) % 1000));
                        LoginManager.getInstance()
                                .getLoginAccessTokenAsync(et_login_name.getText().toString(), et_login_psw.getText().toString());
                    }else {
                        ((LoginActivity)getActivity()).getLoginDialog().dismiss();
                        Toast.makeText(getActivity(),
                                "当前网络不可用，请检查网络设置",
                                Toast.LENGTH_SHORT).show();
                    }
                } else {//已登录过 直接请求配置
                    // Any from_type other than FROM_NORMAL takes this branch. No connectivity
                    // check is made, and the field contents are not read.
                    LoginManager.getInstance().initAccountDataAfterLogin(getActivity());
                }
                break;
            case R.id.tv_login_verify_code: // 登录验证码

                MobclickAgent.onEvent(getActivity(), "LoginFragmentVerifyCode");
                // The loading dialog is created once and reused. onEventMainThread dismisses it on
                // the verify-code reply or on an error event.
                if (mLoadingDialog == null) {
                    mLoadingDialog = DialogFactory.getLoadingDialog(getActivity(), " ");
                }
                String tel = et_login_name.getText().toString();
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();

                // The code request is sent only for a number that passes
                // AccountUtils.validateUserTel while the network is up. Otherwise a toast names
                // the failed check and no dialog appears.
                if (AccountUtils.validateUserTel(tel)) {
                    if (NetUtil.getNetworkState(getActivity())) {
                        LoginManager.getInstance().sendVerifyCodeAsync(tel, 600);
                        mLoadingDialog.show();
                    }else {
                        Toast.makeText(getActivity(), "当前网络不可用，请检查网络设置", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.phoneTip, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_login_register://注册

                MobclickAgent.onEvent(getActivity(), "LoginFragmentRegister");

                // Replaces this fragment with registration and adds the change to the back stack,
                // so Back returns to this cached view.
                fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.fl_login_content,new RegisterNameFragment());
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            case R.id.tv_login_config:
                //两秒内连续点击5次进入配置界面
                synchronized (this) {
                    if(mClickTimer == null){
                        mClickTimer = new Timer();
                        mClickTimer.schedule(new ClickTimerTask(), 2000);
                    }
                    mClickLen ++;
                }
                break;
            default:
                break;
        }

    }
    /** 登录入口*/

    public static LoginFragment newInstance(int from_type,String loginNumber){

        Bundle bundle = new Bundle();
        bundle.putInt(FROM,from_type);
        bundle.putString(LOGINNUMBER,loginNumber);
        LoginFragment loginFragment  = new LoginFragment();
        loginFragment.setArguments(bundle);

        return loginFragment;
    }

    /**
     * EventBus delivers every posted IEventType here on the main thread. A LoginResponseEvent with
     * request type 4 carries the verify-code reply as JSON. Its isCmcc field selects FROM_VERIFY
     * when it equals 1 and FROM_VERIFY_VOICE for any other value.
     */
    public void onEventMainThread(IEventType eventType) {

        if (eventType instanceof LoginResponseEvent) {

            LoginResponseEvent event = (LoginResponseEvent) eventType;
            if(event.getRequest_type() == 4){

                // A hidden instance, for example one kept on the back stack, ignores the reply, so
                // only the fragment on screen navigates.
                if (this.isVisible()) {
                    // 手机号 登录
                    String responseString = event.getResponse_msg();
                    JSONObject jsonObject = JSONObject.parseObject(responseString);
                    int isCmcc = jsonObject.getInteger("isCmcc");

                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    // The number is read from the field when the reply arrives, not saved when the
                    // request was sent.
                    String tel = et_login_name.getText().toString();
                    if (isCmcc == 1) {
                        fragmentTransaction.replace(R.id.fl_login_content,VerifyCodeFragment.newInstance(tel, VerifyCodeFragment.FROM_VERIFY));
                    } else {
                        fragmentTransaction.replace(R.id.fl_login_content,VerifyCodeFragment.newInstance(tel, VerifyCodeFragment.FROM_VERIFY_VOICE));
                    }
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                    mLoadingDialog.dismiss();
                }
            }

        } else if (eventType instanceof ErrorEvent) {

            // Any ErrorEvent closes the loading dialog if one was ever created and shows the error
            // text. LoginActivity's login dialog is not touched here.
            ErrorEvent errorEvent = (ErrorEvent) eventType;
            if (mLoadingDialog != null) {
                mLoadingDialog.dismiss();
            }
            ToastUtil.showToast(getActivity(), errorEvent.getErrorStr());
        }
    }
    /**
     * Count of taps on the config label; each ClickTimerTask run resets it to 0.
     */
    private int mClickLen = 0;
    /**
     * Non-null only while a two-second window is open, which is how onClick decides whether to
     * start a new one.
     */
    private Timer mClickTimer ;

    /**
     * Runs on the Timer's own thread after two seconds. It reads and resets the count and clears
     * the timer under the same lock as onClick. A tap at that moment therefore either counts in
     * this window or starts a fresh one. Only exactly five taps open the config screen; four or
     * six taps in the window open nothing.
     */
    private class ClickTimerTask extends TimerTask{

        @Override
        public void run() {
            boolean open;
            synchronized (LoginFragment.this) {
                open = mClickLen == 5;
                mClickLen = 0;
                mClickTimer = null;
            }
            FragmentActivity activity = getActivity();
            // getActivity is checked because the fragment may have been detached during the two
            // seconds.
            if(open && activity != null){
               LoginConfigActivity.showActivity(activity);
            }

        }
    }
    /**
     * A tap anywhere on the overlay view dismisses it and makes the verify-code link visible. It
     * also stores VERYCODE_GUIDE, so checkVerycodeGuide does not show the overlay again.
     */
    View.OnClickListener guideListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(mGuideDialog != null && mGuideDialog.isShowing()){
                mGuideDialog.dismiss();

                tv_login_verify_code.setVisibility(View.VISIBLE);
                RCSSharedPreferences.putBoolean(VERYCODE_GUIDE, true);
            }
        }
    };
}
