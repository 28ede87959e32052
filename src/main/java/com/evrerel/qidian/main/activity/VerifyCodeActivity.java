/*
 * Confirms a new phone number with a verification code. A 60-second countdown locks the resend
 * button. A code of exactly four characters is sent with the number in a PUT to the account
 * endpoint. The outcome comes back as an EventBus event handled on the main thread: errors appear
 * in the tip view, and the matching AccountUpdateEvent closes the screen.
 */
package com.evrerel.qidian.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.event.base.ErrorEvent;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.app.event.main.AccountUpdateEvent;
import com.evrerel.qidian.common.base.activity.BaseEventActivity;
import com.evrerel.qidian.common.utils.MyLogger;
import com.evrerel.qidian.common.utils.app.HttpEqClient;
import com.evrerel.qidian.main.manager.AccountManager;
import com.evrerel.qidian.main.manager.LoginManager;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import de.greenrobot.event.EventBus;

/**
 * 更换手机号的验证码页：输入发到新号码的验证码，确认后更换帐号的手机号（AccountUpdateEvent(TYPE_UPDATE_TEL)）。
 */
public class VerifyCodeActivity extends BaseEventActivity {

    /**
     * Intent extra keys; startVerifyCodeActivity fills both.
     */
    public static final String TEL = "tel";
    public static final String TYPE = "type";

    /**
     * Number being verified, taken from the TEL extra. It is shown in the tip, used for resending,
     * and submitted as the new phone.
     */
    private String tel;
    private EditText etCode;
    private TextView tvErrorTip;
    private Button btnRefresh;
    private Button btnConfirm;
    private CountDownTimer countDownTimer;

    public static void startVerifyCodeActivity(Context context, String tel, int type) {
        Intent intent = new Intent(context, VerifyCodeActivity.class);
        intent.putExtra(TEL, tel);
        intent.putExtra(TYPE, type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate and setContentView, so tel is already set whenever initView
        // runs and builds the tip text.
        tel = getIntent().getStringExtra(TEL);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_code);
        // Needs btnRefresh, which initView has already set. The screen starts as if a code was
        // just sent, so resending is locked at first.
        startCountDown();
    }

    @Override
    protected void initView() {
        super.initView();
        tvLeftText.setText(R.string.verify_code_title);
        tvRight.setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.tv_verify_code_tip)).setText(getString(R.string.verify_code_sent) + tel);
        etCode = (EditText) findViewById(R.id.et_verify_code);
        tvErrorTip = (TextView) findViewById(R.id.tv_verify_code_error_tip);
        btnRefresh = (Button) findViewById(R.id.btn_verify_code_refresh);
        btnConfirm = (Button) findViewById(R.id.btn_verify_code_confirm);
        btnRefresh.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
    }

    private void startCountDown() {
        btnRefresh.setEnabled(false);
        // Runs 60000 ms in total with a tick every 1000 ms; onTick shows whole seconds left, so
        // 45300 ms left is shown as "(45s)".
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                btnRefresh.setText(getString(R.string.verify_code_refresh) + "(" + millisUntilFinished / 1000 + "s)");
            }

            @Override
            public void onFinish() {
                btnRefresh.setEnabled(true);
                btnRefresh.setText(R.string.verify_code_refresh);
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops later ticks from touching the button after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_verify_code_refresh:
                // A new timer starts without cancelling the old one. This works because the button
                // stays disabled until the previous countdown's onFinish.
                tvErrorTip.setVisibility(View.GONE);
                LoginManager.getInstance().sendVerifyCodeAsync(tel, 600);
                startCountDown();
                break;
            case R.id.btn_verify_code_confirm:
                String code = etCode.getText().toString();
                // Only the length is checked on the device: exactly 4 characters go to the server,
                // and anything else shows the error tip without a request.
                if (code.length() != 4) {
                    tvErrorTip.setText(R.string.verify_code_error);
                    tvErrorTip.setVisibility(View.VISIBLE);
                } else {
                    changeTel(code);
                }
                break;
            default:
                break;
        }
    }

    private void changeTel(String code) {
        // The dialog is dismissed in onEventMainThread once an ErrorEvent or the
        // AccountUpdateEvent arrives.
        showLoadingDiaolog();
        RequestParams params = new RequestParams();
        params.add("phone", tel);
        params.add("verify_code", code);
        HttpEqClient.put(HttpEqClient.Account.USER, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                MyLogger.getLogger().d("VerifyCodeActivity:changeTel:failure [" + statusCode + "]" + responseString);
                // The tip shows the text from getErrorStr; if that text is empty,
                // onEventMainThread shows the generic code error instead.
                EventBus.getDefault().post(new ErrorEvent(HttpEqClient.getErrorStr(responseString)));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    // A failure while updating the local account is only logged; the success event
                    // is still posted, so the screen still closes.
                    AccountManager.getInstance().getAccount().setPhone(tel);
                } catch (Exception e) {
                    MyLogger.getLogger().e("VerifyCodeActivity:changeTel", e);
                }
                EventBus.getDefault().post(new AccountUpdateEvent(AccountUpdateEvent.TYPE_UPDATE_TEL,
                        AccountUpdateEvent.ACCOUNT_UPDATE_REPONSE_SUCCESS));
            }
        });
    }

    @Override
    public void onEventMainThread(IEventType event) {
        // Any ErrorEvent posted while this screen is registered lands here, whichever request it
        // came from.
        if (event instanceof ErrorEvent) {
            dismissLoadingDialog();
            String error = ((ErrorEvent) event).getErrorStr();
            tvErrorTip.setText(TextUtils.isEmpty(error) ? getString(R.string.verify_code_error) : error);
            tvErrorTip.setVisibility(View.VISIBLE);
        } else if (event instanceof AccountUpdateEvent
                && ((AccountUpdateEvent) event).getRequest_type() == AccountUpdateEvent.TYPE_UPDATE_TEL) {
            dismissLoadingDialog();
            finish();
        }
    }
}
