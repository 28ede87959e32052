/*
 * Lets the user confirm one points-for-credit exchange and choose the number to recharge.
 * showActivity passes the fee and credit as string extras, and initDatas reads them back into the
 * rule text and mCredit. The charge button sends the exchange through ActivityManager with either
 * the account's phone or a typed number. The button then stays disabled until a SCORES_EXCHANGE
 * SigninEvent arrives, which re-enables it and shows a success or error toast.
 */
package com.evrerel.qidian.present.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.RCSApp;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.app.event.present.SigninEvent;
import com.evrerel.qidian.common.base.activity.BaseEventActivity;
import com.evrerel.qidian.common.base.activity.NewBaseActivity;
import com.evrerel.qidian.main.manager.AccountManager;
import com.evrerel.qidian.present.manager.ActivityManager;

public class SignedExchangeStepActivity extends BaseEventActivity implements View.OnClickListener {

    /**
     * Intent extra keys shared by showActivity and initDatas, so both sides read and write the
     * same entries.
     */
    private static String EXCHANGE_FEE = "exchange_fee";
    private static String EXCHANGE_CREDIT = "exchange_credit";
    private TextView tv_rule;
    private RadioButton rb_curr_phone, rb_other_phone;
    private EditText et_other_phone;
    private TextView tv_charge;
    /**
     * Credit amount as received in the intent, kept as text and parsed to int only when the charge
     * button is tapped.
     */
    private String mCredit;

    /**
     * 设置该activity启动方式
     */
    public static void showActivity(Context mContext, String fee, String credit) {
        Intent intent = new Intent(mContext, SignedExchangeStepActivity.class);
        intent.putExtra(EXCHANGE_FEE, fee);
        intent.putExtra(EXCHANGE_CREDIT, credit);
        mContext.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 需要使用layout布局加载页面
        setContentView(R.layout.activity_singed_exchange_step);
        initView();
        initDatas();
    }

    @Override
    public void onEventMainThread(IEventType iEventType) {
        if (iEventType instanceof SigninEvent) {
            SigninEvent event = (SigninEvent) iEventType;
            if (SigninEvent.EventType.SCORES_EXCHANGE == event.getEvent()) {
                // Re-enabled on both success and failure so the user can retry. On failure the
                // event message is cast to String and used as the toast text.
                findViewById(R.id.tv_charge).setEnabled(true);
                if (event.getEventResult() == SigninEvent.SUCCESS) {
                    Toast.makeText(this, R.string.scores_exchange_success, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, (String) event.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * 通过意图获取传递过来的数据
     */
    private void initDatas() {
        String fee = getIntent().getStringExtra(EXCHANGE_FEE);
        mCredit = getIntent().getStringExtra(EXCHANGE_CREDIT);
        // A missing extra reads as null, and string concatenation then puts the word null into the
        // rule text.
        tv_rule.setText(mCredit + "积分兑换" + fee + "元话费");
    }

    @Override
    protected void initView() {
        super.initView();
        tvTitle.setText("充值");
        tvLeftText.setText("");
        tvRight.setVisibility(View.INVISIBLE);
        tvRight.setEnabled(false);

        tv_rule = (TextView) findViewById(R.id.tv_rule);
        rb_curr_phone = (RadioButton) findViewById(R.id.rb_curr_phone);
        rb_other_phone = (RadioButton) findViewById(R.id.rb_other_phone);
        et_other_phone = (EditText) findViewById(R.id.et_other_phone);

        //防止两个都不是选中状态，要强制选中为当前号码
        rb_curr_phone.setChecked(true);
        // The other-number field stays hidden until rb_other_phone is picked.
        et_other_phone.setVisibility(View.INVISIBLE);
        // onClick keeps the two radio buttons exclusive by setting both states explicitly on each
        // tap.
        rb_curr_phone.setOnClickListener(this);
        rb_other_phone.setOnClickListener(this);

        // 将按钮样式修改为NewBaseActivity中指定的样式。
        Drawable drawableNormal = getResources().getDrawable(NewBaseActivity.resId);
        Drawable drawablePressed = getResources().getDrawable(NewBaseActivity.pressResId);
        // The pressed entry is added first because StateListDrawable uses the first matching
        // state. The negated state_pressed entry covers every unpressed state.
        StateListDrawable d = new StateListDrawable();
        d.addState(new int[]{android.R.attr.state_pressed},
                drawablePressed);
        d.addState(new int[]{-android.R.attr.state_pressed},
                drawableNormal);
        findViewById(R.id.tv_charge).setBackgroundDrawable(d);
        findViewById(R.id.tv_charge).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rb_curr_phone: { // 选中当前手机号
                rb_curr_phone.setChecked(true);
                rb_other_phone.setChecked(false);
                et_other_phone.setVisibility(View.INVISIBLE);
                break;
            }
            case R.id.rb_other_phone: { // 选中其他手机号
                rb_curr_phone.setChecked(false);
                rb_other_phone.setChecked(true);
                et_other_phone.setVisibility(View.VISIBLE);
                break;
            }
            case R.id.tv_charge: {
                String phone;
                // The typed number is passed on unchanged, even when empty. Otherwise the account
                // phone is used, falling back to the LOGIN_PHONE preference, which defaults to an
                // empty string.
                if (rb_other_phone.isChecked()) {
                    phone = et_other_phone.getText().toString();
                } else {
                    phone = AccountManager.getInstance().getAccount().getPhone();
                    if(TextUtils.isEmpty(phone))
                    {
                        phone = RCSApp.getInstance().getPreferences().getString("LOGIN_PHONE", "");
                    }
                }
                // 发起兑换请求，结果返回前禁用按钮
                ActivityManager.getInstance().exchange(Integer.valueOf(mCredit), phone);
                // Integer.valueOf above throws NumberFormatException when mCredit is null or not a
                // decimal integer, and then this line is never reached. Disabling the button
                // blocks repeated requests until the result event arrives.
                findViewById(R.id.tv_charge).setEnabled(false);
                break;
            }
            default:
                break;
        }
    }


}
