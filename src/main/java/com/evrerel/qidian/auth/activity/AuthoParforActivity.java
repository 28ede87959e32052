/*
 * Runs the team's paid-plan screen in one of three modes, chosen by the launching intent: open the
 * professional plan, add licensed seats, or renew the plan. initView reads the logged-in
 * corporation and parses its license JSON, then shapes the layout for the mode. The two package
 * modes fetch price packages from the server into a shared list and adapter. Each change to the
 * seat count or the selected package recomputes the end date text and the total price. The pay
 * button asks the server for Alipay parameters, runs PayTask on a background thread, and on
 * success returns the new seat count and end time to the caller.
 */
package com.evrerel.qidian.auth.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.evrerel.qidian.R;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.auth.adapter.PricePackageAdapter;
import com.evrerel.qidian.auth.adapter.PricePackageAdapter.PricePackage;
import com.evrerel.qidian.auth.utils.PayResult;
import com.evrerel.qidian.common.base.activity.BaseEventActivity;
import com.evrerel.qidian.common.utils.DialogFactory;
import com.evrerel.qidian.common.utils.ScreenUtil;
import com.evrerel.qidian.common.utils.ThemeUtil;
import com.evrerel.qidian.common.utils.app.HttpEqClient;
import com.evrerel.qidian.main.bean.Corporation;
import com.evrerel.qidian.main.manager.AccountManager;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import cz.msebera.android.httpclient.Header;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 开通专业版 增加授权人数 增加有效期
 */
public class AuthoParforActivity extends BaseEventActivity implements View.OnClickListener
{
    /**
     * Extra key for the mode; onCreate falls back to 0 (TYPE_OPENPROFESSIONAL) when it is absent.
     */
    public static final String INTENT_TYPE = "type";

    public static final int TYPE_OPENPROFESSIONAL = 0;

    public static final int TYPE_PAYFORMANSIZE = 1;

    public static final int TYPE_PAYFORPROFESSIONAL = 2;

    private ImageView mMansizeMinusTv;

    private ImageView mMansizeAddTv;

    private TextView mValidityContentTv;
    
    private TextView validity_mansize_time;
    
    private TextView validity_mansize_day;
    
    private TextView validity_mansize_price;

    private TextView money_content_tv;

    private EditText mMansizeCountEt;

    private Corporation corporation;

    /**
     * Lower bound for the seat field: the minus button is disabled at or below it, and an emptied
     * field is reset to it.
     */
    private long leastManSize = 0;

    private Dialog mLoadingDialog;

    private int mType;

    /**
     * Parsed from the corporation's license string; the code reads its keys end (epoch millis),
     * number, monthly_price and daily_price.
     */
    private JSONObject licenseJson;
    
    private RecyclerView mTaskListview = null;
    
    private PricePackageAdapter mPackageAdapter = null;
    
    /**
     * Filled by checkWebPricePackage and handed to the adapter, so adding to this list and
     * notifying the adapter is how rows appear; setLinearLayoutHeight sizes the section from its
     * count.
     */
    private List<PricePackage> mPricePackageList = new ArrayList<>();
    
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    //新增授权员工剩余天数
    private long grantDay = 0;

    /**
     * The request code is the caller's id; grantSuccess later sets RESULT_OK with manSize, endTime
     * and type for that request.
     */
    public static void showActivity(final Activity context, int type,int id) {
        Intent intent = new Intent(context, AuthoParforActivity.class);
        intent.putExtra(INTENT_TYPE, type);
        context.startActivityForResult(intent, id);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mType = getIntent().getIntExtra(INTENT_TYPE, 0);
        // setContentView runs initView (NewBaseActivity), so the screen is built once
        setContentView(R.layout.activity_autho_payfor);
    }

    @Override
    protected void initView() {
        super.initView();

        // The corporation's status and license drive the seat minimum, the start date and every
        // price below.
        corporation = AccountManager.getInstance().getAccount().getLoginCorporation();
        TextView team_content_tv = (TextView) findViewById(R.id.team_content_tv);
        team_content_tv.setMaxWidth(ScreenUtil.getScreenWidth(this) - ThemeUtil.dpToPx(this, 50));
        team_content_tv.setText(corporation.getCorp_name());
        ImageView pro_icon = (ImageView) findViewById(R.id.pro_icon);

        TextView mansize_title_tv = (TextView) findViewById(R.id.mansize_title_tv);
        TextView grenttime_title_tv = (TextView) findViewById(R.id.grenttime_title_tv);
        mMansizeMinusTv = (ImageView) findViewById(R.id.mansize_minus_tv);
        mMansizeAddTv = (ImageView) findViewById(R.id.mansize_add_tv);
        mMansizeCountEt = (EditText) findViewById(R.id.mansize_count_et);
        mValidityContentTv = (TextView) findViewById(R.id.validity_content_tv);
        //授权人员到期具体时间
        validity_mansize_time = (TextView) findViewById(R.id.validity_mansize_time);
        //授权人员到期具体天数
        validity_mansize_day = (TextView) findViewById(R.id.validity_mansize_day);
        //授权人员 单人单月价
        validity_mansize_price = (TextView) findViewById(R.id.validity_mansize_price);

        money_content_tv = (TextView) findViewById(R.id.money_content_tv);
        money_content_tv.getPaint().setFakeBoldText(true);

        Button gotPayforBtn = (Button) findViewById(R.id.goto_payfor_btn);
        gotPayforBtn.setOnClickListener(this);
        mMansizeMinusTv.setOnClickListener(this);
        mMansizeMinusTv.setEnabled(false);
        mMansizeAddTv.setOnClickListener(this);
        // Fires for every edit, including the setText calls made by the plus/minus buttons and by
        // initView, so the price stays in step with the field.
        mMansizeCountEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    long number = Long.parseLong(s.toString());
                    // Example: with leastManSize 5, a value of 5 disables minus and 6 enables it,
                    // so the minus button cannot take the count below the minimum.
                    if (number > leastManSize) {
                        mMansizeMinusTv.setEnabled(true);
                    } else {
                        mMansizeMinusTv.setEnabled(false);
                    }

                    // Add-seat mode prices from the license itself; the other modes need a
                    // selected package, and changeValidity does nothing until the server's
                    // packages arrive.
                    if (mType == TYPE_PAYFORMANSIZE) {
                        setValidityTitle();
                    } else {
                        changeValidity();
                    }

                } else {
                    // Setting the minimum re-fires this watcher with non-empty text, which then
                    // reprices.
                    mMansizeCountEt.setText(String.valueOf(leastManSize));
                }
            }
        });
        mMansizeCountEt.getPaint().setFakeBoldText(true);

        // FREE or EXPIRED teams must buy at least their current user count; others may buy from 1.
        // This bound is set before the setText calls below, so the watcher compares against it.
        if (corporation.getStatus().equals("FREE") || corporation.getStatus().equals("EXPIRED")) {
            leastManSize = corporation.getUsers_cnt();
        } else {
            leastManSize = 1;
        }

        initNavigation(0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });

        String license = corporation.getLicense();

        // Parsed before the mode branch because setText("10") in add-seat mode triggers the
        // watcher, which reads licenseJson in setValidityTitle.
        licenseJson = JSONObject.parseObject(license);

        // Add-seat mode hides the duration section and starts with 10 new seats.
        if (mType == TYPE_PAYFORMANSIZE) {
            setTitle("增加授权人数");
            gotPayforBtn.setText("立即支付");
            findViewById(R.id.grenttime_content_ll).setVisibility(View.GONE);
            findViewById(R.id.grenttime_title_tv).setVisibility(View.GONE);
            mansize_title_tv.setText("新增授权人数");
            mMansizeCountEt.setText("10");
            pro_icon.setVisibility(View.VISIBLE);
        } else if (mType == TYPE_PAYFORPROFESSIONAL) {
            setTitle("续期专业版");
            gotPayforBtn.setText("立即支付");
            findViewById(R.id.mansize_content_ll).setVisibility(View.GONE);
            findViewById(R.id.mansize_title_tv).setVisibility(View.GONE);
            grenttime_title_tv.setText("选择续期时长：");
            initRecyclerView();
            pro_icon.setVisibility(View.VISIBLE);
        } else {
            setTitle("开通专业版");
            grenttime_title_tv.setText("选择开通专业版时长：");
            gotPayforBtn.setText("立即开通");
            initRecyclerView();
            mMansizeCountEt.setText(String.valueOf(leastManSize));
            pro_icon.setVisibility(View.GONE);

            RelativeLayout main_rl = (RelativeLayout) findViewById(R.id.main_rl);
            RelativeLayout zhifu_rl = (RelativeLayout) findViewById(R.id.zhifu_rl);
            RelativeLayout content_rl = (RelativeLayout) findViewById(R.id.content_rl);

            // A view may have only one parent, so it must be removed from main_rl before
            // content_rl can add it.
            main_rl.removeView(zhifu_rl);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) zhifu_rl.getLayoutParams();
            layoutParams.addRule(RelativeLayout.BELOW, R.id.payfor_content_tv);
            layoutParams.setMargins(0, ThemeUtil.dpToPx(this, 20), 0, 0);
            zhifu_rl.setLayoutParams(layoutParams);
            content_rl.addView(zhifu_rl);
        }


    }

    private void initRecyclerView() {
        mTaskListview = (RecyclerView) findViewById(R.id.task_rv);

        // 固定的item大小可以提高RecyclerView的性能
        mTaskListview.setHasFixedSize(true);
        // 设置Item增加、移除等的动画效果，默认的动画效果即可
        mTaskListview.setItemAnimator(new DefaultItemAnimator());
        // 设置Layout管理器，这个是垂直列表
        mTaskListview.setLayoutManager(new LinearLayoutManager(this));
        // 构建adapter，传入用于显示的套餐集合
        mPackageAdapter = new PricePackageAdapter(mPricePackageList, this);

        // adapter和mTasklistView绑定
        mTaskListview.setAdapter(mPackageAdapter);
        // A click stores the package id as the selection, redraws all rows so the highlight moves,
        // then reprices.
        mPackageAdapter.setOnItemClickListener(new PricePackageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(PricePackage aPackage) {
                mPackageAdapter.setSelect(aPackage.id);
                mPackageAdapter.notifyDataSetChanged();
                changeValidity();
            }
        });

        // Posting delays the request until after initView and onCreate have finished on the main
        // thread.
        mTaskListview.post(new Runnable() {
            @Override
            public void run()
            {
                checkWebPricePackage();
            }
        });
    }

    /**
     * The list area is 50dp per package, e.g. three packages give 150dp; call this only after the
     * list is filled.
     */
    private void setLinearLayoutHeight()
    {
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.grenttime_content_ll);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)linearLayout.getLayoutParams();
        params.height = ThemeUtil.dpToPx(this, 50) * mPricePackageList.size();
        linearLayout.setLayoutParams(params);
    }

    /**
     * Starts from the license end when ACTIVE, else from now, and adds the package's months.
     * Calendar is lenient here, so November (month 10) plus 3 rolls over to February of the next
     * year.
     */
    private void changeValidity() {
        PricePackage pricePackage = mPackageAdapter.getSelect();
        if (pricePackage != null) {
            Calendar calendar = Calendar.getInstance();
            if (corporation.getStatus().equals("ACTIVE")) {
                calendar.setTimeInMillis(licenseJson.getLongValue("end"));
            }
            calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + pricePackage.duration);
            // Add-seat mode has no package and is priced by setValidityTitle, so this branch does
            // nothing.
            if (mType == TYPE_PAYFORMANSIZE) {

            } else if (mType == TYPE_PAYFORPROFESSIONAL) {
                String showMsg = "将自动为团队所有授权数" + licenseJson.getIntValue("number") + "人续期，续期后专业版有效期至" + simpleDateFormat.format(calendar.getTime());
                SpannableString sp = new SpannableString(showMsg);
                //第一个字符串的颜色
                sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.bgcor3)), showMsg.indexOf("数") + 1, showMsg.indexOf("人"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.bgcor3)), showMsg.indexOf("至") + 1, showMsg.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                mValidityContentTv.setText(sp);
                // Total is licensed seats times the package sale price, e.g. 20 × 9.9 = 198.00;
                // the float goes through BigDecimal only to round half-up to two places.
                float f = licenseJson.getIntValue("number") * pricePackage.discountPrice;
                BigDecimal b = new BigDecimal(f);
                money_content_tv.setText("￥" + b.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
            } else {
                String showMsg = "开通后专业版有效期至" + simpleDateFormat.format(calendar.getTime());
                SpannableString sp = new SpannableString(showMsg);
                sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.bgcor3)), showMsg.indexOf("至") + 1, showMsg.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                mValidityContentTv.setText(sp);
                // Open mode multiplies the entered seat count by the sale price, e.g. 5 × 9.9 =
                // 49.50.
                float f = Integer.parseInt(mMansizeCountEt.getText().toString()) * pricePackage.discountPrice;
                BigDecimal b = new BigDecimal(f);
                money_content_tv.setText("￥" + b.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
            }
        }
    }
    
    /**
     * Total after buying is the licensed seats plus the entered seats, e.g. 20 + 10 = 30.
     */
    private void setValidityTitle() {
        int manSize = licenseJson.getIntValue("number") + Integer.parseInt(mMansizeCountEt.getText().toString());
        String showMsg = "购买后团队总授权人数：" + manSize + "人";
        SpannableString sp = new SpannableString(showMsg);
        sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.bgcor3)), showMsg.indexOf("：") + 1, showMsg.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mValidityContentTv.setText(sp);
        
        // Fills the three detail lines and makes them visible.
        if (grantDay == 0) {
            mValidityContentTv.setPadding(0, ThemeUtil.dpToPx(this, 10), 0, 0);
            validity_mansize_time.setVisibility(View.VISIBLE);
            validity_mansize_day.setVisibility(View.VISIBLE);
            validity_mansize_price.setVisibility(View.VISIBLE);
            //当前专业天数
            grantDay = (licenseJson.getLongValue("end") - System.currentTimeMillis()) / (1000 * 60 * 60 * 24);
            showMsg = "当前团队专业版有效期至：" + simpleDateFormat.format(new Date(licenseJson.getLongValue("end")));
            SpannableString sp1 = new SpannableString(showMsg);
            sp1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.bgcor3)), showMsg.indexOf("：") + 1, showMsg.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            validity_mansize_time.setText(sp1);
            
            //新增员工实际购买天数（当前时间到期时间）
            showMsg = "新增授权人员实际购买天数：" + grantDay + "天";
            sp1 = new SpannableString(showMsg);
            sp1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.bgcor3)), showMsg.indexOf("：") + 1, showMsg.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            validity_mansize_day.setText(sp1);
            
            //获取当前已经授权的单价
            float singleF = licenseJson.getFloatValue("monthly_price");
            showMsg = "单价：" + new BigDecimal(singleF).setScale(2, BigDecimal.ROUND_HALF_UP).toString() + "/人/月";
            sp1 = new SpannableString(showMsg);
            sp1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.bgcor3)), showMsg.indexOf("：") + 1, showMsg.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            validity_mansize_price.setText(sp1);
        }
        
        // Price is the entered seats times the license's daily_price, e.g. 10 × 0.5 = 5.00.
        float f = Integer.parseInt(mMansizeCountEt.getText().toString()) * licenseJson.getFloatValue("daily_price");
        BigDecimal b   =   new   BigDecimal(f);
        money_content_tv.setText("￥" + b.setScale(2,BigDecimal.ROUND_HALF_UP).toString());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.goto_payfor_btn: //立即支付 or 立即开通
                // Records an analytics event before asking for payment parameters.
                MobclickAgent.onEvent(this, "AuthoPayByZFB");
                getAlipayParam();
                break;

            case R.id.mansize_minus_tv:
                // After the decrement the watcher re-checks the minimum and disables minus when
                // the count reaches it.
                long number = Long.parseLong(mMansizeCountEt.getText().toString());
                number--;
                mMansizeCountEt.setText(String.valueOf(number));
                break;
            case R.id.mansize_add_tv:
                String inputNumber = mMansizeCountEt.getText().toString();

                // Starting from leastManSize - 1 makes an empty field step up to exactly the
                // minimum.
                if (TextUtils.isEmpty(inputNumber)) {
                    number = leastManSize - 1;
                } else {
                    number = Long.parseLong(inputNumber);
                }

                number++;
                mMansizeCountEt.setText(String.valueOf(number));
                break;
        }
    }

    /**
     * No events are handled on this screen.
     */
    @Override
    public void onEventMainThread(IEventType eventType) {

    }

    //检查网页套餐
    private void checkWebPricePackage() {
        // The loading dialog is created lazily once and shared with getAlipayParam.
        if (mLoadingDialog == null) {
            mLoadingDialog = DialogFactory.getLoadingDialog(this,
                    "请求中…");
        }
        mLoadingDialog.show();
        HttpEqClient.get("/neas_sc/v1/licenses", null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }

                Toast.makeText(AuthoParforActivity.this, "请求套餐失败，请稍后再试", Toast.LENGTH_SHORT).show();
                // Without packages there is nothing to pay for, so the pay button stops responding
                // while the screen stays open.
                findViewById(R.id.goto_payfor_btn).setOnClickListener(null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }

                // Expects a JSON array of packages with license_id, duration, sale_price,
                // old_price and the flags is_default and best_price.
                JSONArray jsonArray = JSONArray.parseArray(responseString);

                int len = jsonArray.size();
                boolean hasDefault = false;
                for (int i = 0; i < len; ++i) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    PricePackage pricePackage = new PricePackage();
                    pricePackage.id = jsonObject.getIntValue("license_id");
                    pricePackage.duration = jsonObject.getIntValue("duration");
                    pricePackage.discountPrice = jsonObject.getFloatValue("sale_price");
                    pricePackage.oldPrice = jsonObject.getFloatValue("old_price");
                    // If several packages are marked default, the last one marked is selected,
                    // since each mark overwrites the one before.
                    if (jsonObject.getBooleanValue("is_default")) {
                        mPackageAdapter.setSelect(pricePackage.id);
                        hasDefault = true;
                    }

                    if (jsonObject.getBooleanValue("best_price")) {
                        mPackageAdapter.setBestPriceId(pricePackage.id);
                    }

                    mPricePackageList.add(pricePackage);
                }

                // With no default the first package is selected; an empty list selects nothing,
                // leaving the price blank and the section 0dp tall.
                if (!hasDefault && mPricePackageList.size() > 0) {
                    mPackageAdapter.setSelect(mPricePackageList.get(0).id);
                }

                // The rows are refreshed before repricing, and changeValidity needs the selection
                // made above.
                mPackageAdapter.notifyDataSetChanged();
                changeValidity();
                setLinearLayoutHeight();
            }
        });
    }

    // 获取支付宝数据
    private void getAlipayParam() {
        if (mLoadingDialog == null) {
            mLoadingDialog = DialogFactory.getLoadingDialog(this,
                    "请求中…");
        }

        mLoadingDialog.show();

        RequestParams params = new RequestParams();

        if (mType == TYPE_PAYFORMANSIZE) {
            params.add("number", mMansizeCountEt.getText().toString());
        } else if (mType == TYPE_PAYFORPROFESSIONAL) {
            // Package modes call getSelect here, so they rely on a package having been selected.
            params.add("license_id", String.valueOf(mPackageAdapter.getSelect().id));
        } else {
            params.add("license_id", String.valueOf(mPackageAdapter.getSelect().id));
            params.add("number", mMansizeCountEt.getText().toString());
        }

        HttpEqClient.post(HttpEqClient.getGrentCorpUrl(corporation.getCorp_id()), params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                Toast.makeText(AuthoParforActivity.this, "请求失败，请稍后再试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }

                JSONObject jsonObject = JSON.parseObject(responseString);
                // Only a response with alipay_param starts payment; its number and end fields are
                // later passed back to the caller.
                if (jsonObject != null && jsonObject.containsKey("alipay_param")) {
                    new SendAlipayAsync(jsonObject).execute();
                } else {
                    Toast.makeText(AuthoParforActivity.this, "请求失败，请稍后再试", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * 响应支付宝
     */
    private class SendAlipayAsync extends AsyncTask<Void, Void, String> {
        private JSONObject payInfo;

        public SendAlipayAsync(JSONObject payInfo)
        {
            this.payInfo = payInfo;
        }

        /**
         * PayTask.pay blocks until the payment flow ends, so it runs on the AsyncTask worker
         * thread and returns the raw result string.
         */
        @Override
        protected String doInBackground(Void... params) {
            // 构造PayTask 对象
            PayTask alipay = new PayTask(AuthoParforActivity.this);
            return alipay.pay(payInfo.getString("alipay_param"));
        }

        @Override
        protected void onPostExecute(String result) {
            // 解析支付结果
            PayResult payResult = new PayResult(result);
            payResult.getResult();
            String resultStatus = payResult.getResultStatus();
            // resultStatus 为“9000”或“8000”时按支付成功处理
            if (TextUtils.equals(resultStatus, "9000")) {
                // The seat count and end time come from the server response, not from the local
                // field or computed date.
                grantSuccess(payInfo.getString("number"), payInfo.getLongValue("end"));
            } else if (TextUtils.equals(resultStatus, "8000")) {
                grantSuccess(payInfo.getString("number"), payInfo.getLongValue("end"));
            } else {
                Toast.makeText(AuthoParforActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
            }
        }

    }

    private void finishActivity() {
        finish();
    }

    /**
     * Posted on a view with a one-second delay so the result is set and the screen closed on the
     * main thread.
     */
    private void grantSuccess(final String manSize, final long endTime) {
        money_content_tv.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.putExtra("manSize", manSize);
                intent.putExtra("endTime", endTime);
                intent.putExtra("type", mType);
                setResult(RESULT_OK, intent);
                AuthoParforActivity.this.finish();
            }
        }, 1000);
    }
}
