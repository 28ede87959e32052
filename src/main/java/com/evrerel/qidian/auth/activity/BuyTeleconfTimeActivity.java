/*
 * Lets the user buy conference-call minutes. The caller starts it for a result and passes the
 * current free, bought and used minute counts, which the screen shows as whole numbers. A radio
 * group picks one of the minute packages. Tapping pay posts an order for that package for the
 * logged-in corporation and shows a loading dialog until the server answers. The returned Alipay
 * order string then goes to a background PayTask. If the payment status is one of two accepted
 * codes, the activity finishes with RESULT_OK carrying the bought minutes and the new total;
 * otherwise it shows a toast and stays open.
 */
package com.evrerel.qidian.auth.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.evrerel.qidian.R;
import com.evrerel.qidian.auth.utils.PayResult;
import com.evrerel.qidian.common.base.activity.BaseActivity;
import com.evrerel.qidian.common.utils.DialogFactory;
import com.evrerel.qidian.common.utils.MyLogger;
import com.evrerel.qidian.common.utils.app.HttpEqClient;
import com.evrerel.qidian.main.bean.Corporation;
import com.evrerel.qidian.main.manager.AccountManager;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * 购买电话会议时长：显示免费 / 已购 / 已用分钟数，选一个时长包，经支付宝支付；支付成功返回 RESULT_OK
 * （"total_time" 剩余总分钟，"buy_time" 本次购买分钟）。
 */
public class BuyTeleconfTimeActivity extends BaseActivity {

    /**
     * Request code the caller must match in onActivityResult to read buy_time and total_time.
     */
    public static final int REQUEST_BUY = 818;
    /**
     * Package sizes in minutes, in the same order as the radio buttons; index 0 is the default
     * until a button is checked.
     */
    private static final int[] MINUTES = {100, 300, 500, 1000};

    private float free;
    private float buy;
    private float used;
    /**
     * Minutes to order; it starts at the first package and the radio listener rewrites it.
     */
    private int minutes = MINUTES[0];
    private Dialog mLoadingDialog;

    public static void showBuyTeleconfTimeActivity(Activity context, float free, float buy, float used) {
        Intent intent = new Intent(context, BuyTeleconfTimeActivity.class);
        intent.putExtra("free", free);
        intent.putExtra("buy", buy);
        intent.putExtra("used", used);
        context.startActivityForResult(intent, REQUEST_BUY);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing extras fall back to 0, so a start that bypasses showBuyTeleconfTimeActivity
        // shows zeros.
        free = getIntent().getFloatExtra("free", 0);
        buy = getIntent().getFloatExtra("buy", 0);
        used = getIntent().getFloatExtra("used", 0);
        setContentView(R.layout.activity_buy_teleconf_time);
    }

    @Override
    protected void initView() {
        super.initView();
        tvLeftText.setText(R.string.buy_teleconf_title);
        tvRight.setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.tv_buy_teleconf_free)).setText(getString(R.string.buy_teleconf_free, (int) free));
        ((TextView) findViewById(R.id.tv_buy_teleconf_paid)).setText(getString(R.string.buy_teleconf_paid, (int) buy));
        ((TextView) findViewById(R.id.tv_buy_teleconf_used)).setText(getString(R.string.buy_teleconf_used, (int) used));
        RadioGroup group = (RadioGroup) findViewById(R.id.rg_buy_teleconf);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                View checked = group.findViewById(checkedId);
                // The checked button's position among the group's children picks the package, so
                // the layout's buttons must keep MINUTES' order and count. For example, the third
                // child selects 500.
                minutes = MINUTES[group.indexOfChild(checked)];
            }
        });
        findViewById(R.id.btn_buy_teleconf_pay).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_buy_teleconf_pay) {
            order();
        }
    }

    /** 向服务器下单（会议时长的授权包），拿到支付宝订单后支付。 */
    private void order() {
        // Both the license id and the corporation id in the URL come from the logged-in
        // corporation, so this needs an account with a login corporation.
        Corporation corporation = AccountManager.getInstance().getAccount().getLoginCorporation();
        RequestParams params = new RequestParams();
        params.add("license_id", String.valueOf(corporation.getTeleconf_license_id()));
        // number is the minute count as text, e.g. "300" when the second button is checked.
        params.add("number", String.valueOf(minutes));
        // Kept in a field because both response callbacks dismiss it.
        mLoadingDialog = DialogFactory.getLoadingDialog(this, "请求中…");
        mLoadingDialog.show();
        HttpEqClient.post(String.format(HttpEqClient.Corporation.GRENT_CORP, corporation.getCorp_id()), params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                mLoadingDialog.dismiss();
                // An error text from the server is preferred; an empty one falls back to the
                // generic message.
                String error = HttpEqClient.getErrorStr(responseString);
                Toast.makeText(BuyTeleconfTimeActivity.this, TextUtils.isEmpty(error) ? "下单失败，请稍后再试" : error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                mLoadingDialog.dismiss();
                try {
                    // A body that is not JSON, or one lacking the expected object, throws here.
                    // That is caught and reported the same way as a failed order.
                    new PayAsync(JSONObject.parseObject(responseString)).execute();
                } catch (Exception e) {
                    MyLogger.getLogger().e("BuyTeleconfTimeActivity: order", e);
                    Toast.makeText(BuyTeleconfTimeActivity.this, "下单失败，请稍后再试", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private class PayAsync extends AsyncTask<Void, Void, String> {
        private final JSONObject payInfo;

        PayAsync(JSONObject payInfo) {
            this.payInfo = payInfo;
        }

        @Override
        protected String doInBackground(Void... params) {
            // The Alipay call waits for the payment flow to finish, so it runs off the main
            // thread. Its raw result string goes on to onPostExecute.
            return new PayTask(BuyTeleconfTimeActivity.this).pay(payInfo.getString("alipay_param"));
        }

        @Override
        protected void onPostExecute(String result) {
            // PayResult pulls the status out of the raw string. A null or empty result leaves the
            // status null, which matches neither code and ends in the failure toast.
            String status = new PayResult(result).getResultStatus();
            if (TextUtils.equals(status, "9000") || TextUtils.equals(status, "8000")) {
                Intent intent = new Intent();
                intent.putExtra("buy_time", minutes);
                // The new total is free plus bought plus the new package minus used, truncated to
                // int: free 100, buy 300, minutes 500 and used 50 give 850.
                intent.putExtra("total_time", (int) (free + buy + minutes - used));
                setResult(RESULT_OK, intent);
                finish();
            } else {
                Toast.makeText(BuyTeleconfTimeActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
