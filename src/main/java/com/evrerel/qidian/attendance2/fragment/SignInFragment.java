/*
 * Shows one day's attendance card and lets the user punch in and out for that day. Selecting a day
 * calls SignInMgr for that day's record. The result comes back on the main thread as an EventBus
 * event, and signPrepare then fills up to four punch rows (two per shift), loads the day's Wi‑Fi
 * and GPS rules, and asks for the current address. That address arrives as another event, and
 * handleLocation uses it to set the range tips. A punch tap goes from signBtnChangePositon to
 * signIn (early-leave check) to sign, which picks a Wi‑Fi, GPS or out-of-area punch. The
 * SignInEvent reply updates the row named by current_state. mCalendar holds the selected day and
 * is shared by all of these steps, and while the fragment is resumed a Timer refreshes the clock
 * text every second.
 */
package com.evrerel.qidian.attendance2.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.CoordinateConverter;
import com.amap.api.location.DPoint;
import com.evrerel.qidian.R;
import com.evrerel.qidian.app.event.attendence2.GetLocationEvent;
import com.evrerel.qidian.app.event.attendence2.GetSignDataEvent;
import com.evrerel.qidian.app.event.attendence2.SignInEvent;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.attendance2.activity.LogActivity;
import com.evrerel.qidian.attendance2.activity.MonthRecordsActivity;
import com.evrerel.qidian.common.location.bean.LocationBean;
import com.evrerel.qidian.attendance2.bean.SignInDataBean;
import com.evrerel.qidian.attendance2.bean.WifiBean;
import com.evrerel.qidian.attendance2.manager.SignInMgr;
import com.evrerel.qidian.common.utils.DateUtil;
import com.evrerel.qidian.common.utils.DateUtils;
import com.evrerel.qidian.common.utils.NetUtil;
import com.evrerel.qidian.workmoments.util.ToastUtil;
import com.evrerel.qidian.main.manager.AccountManager;
import com.evrerel.qidian.workmoments.fragment.BaseFragment;
import com.evrerel.qidian.workmoments.http.NetworkUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Every result from SignInMgr arrives through onEventMainThread, not through return values, so a
 * request method and its handler are always a pair: getSignData and signPrepare, getCurrentAddress
 * and handleLocation, SignInMgr.signIn and handleSignResult. All three requests share one loading
 * dialog.
 */
public class SignInFragment extends BaseFragment {
    @Bind(R.id.tv_name)
    TextView tvName;
    @Bind(R.id.tv_phone)
    TextView tvPhone;
    @Bind(R.id.tv_group)
    TextView tvGroup;
    @Bind(R.id.tv_record)
    TextView tvRecord;
    @Bind(R.id.iv_left)
    ImageView ivLeft;
    @Bind(R.id.tv_date)
    TextView tvDate;
    @Bind(R.id.iv_right)
    ImageView ivRight;
    @Bind(R.id.tv_time1)
    TextView tvTime1;
    @Bind(R.id.iv_waiqin1)
    ImageView ivWaiqin1;
    @Bind(R.id.iv_zhengchang1)
    ImageView ivZhengchang1;
    @Bind(R.id.tv_log)
    TextView tvLog;
    @Bind(R.id.tv_result1)
    TextView tvResult1;
    @Bind(R.id.tv_tile1)
    TextView tvTile1;
    @Bind(R.id.tv_now_time1)
    TextView tvNowTime1;
    @Bind(R.id.btn_sign1)
    LinearLayout btnSign1;
    @Bind(R.id.tv_location1)
    TextView tvLocation1;
    @Bind(R.id.ll_sign1)
    LinearLayout llSign1;
    @Bind(R.id.tv_time2)
    TextView tvTime2;
    @Bind(R.id.iv_waiqin2)
    ImageView ivWaiqin2;
    @Bind(R.id.iv_zhengchang2)
    ImageView ivZhengchang2;
    @Bind(R.id.tv_result2)
    TextView tvResult2;
    @Bind(R.id.tv_title2)
    TextView tvTitle2;
    @Bind(R.id.tv_now_time2)
    TextView tvNowTime2;
    @Bind(R.id.btn_sign2)
    LinearLayout btnSign2;
    @Bind(R.id.tv_location2)
    TextView tvLocation2;
    @Bind(R.id.ll_sign2)
    LinearLayout llSign2;
    @Bind(R.id.tv_time3)
    TextView tvTime3;
    @Bind(R.id.iv_waiqin3)
    ImageView ivWaiqin3;
    @Bind(R.id.iv_zhengchang3)
    ImageView ivZhengchang3;
    @Bind(R.id.tv_result3)
    TextView tvResult3;
    @Bind(R.id.tv_title3)
    TextView tvTitle3;
    @Bind(R.id.tv_now_time3)
    TextView tvNowTime3;
    @Bind(R.id.btn_sign3)
    LinearLayout btnSign3;
    @Bind(R.id.tv_location3)
    TextView tvLocation3;
    @Bind(R.id.ll_sign3)
    LinearLayout llSign3;
    @Bind(R.id.tv_time4)
    TextView tvTime4;
    @Bind(R.id.iv_waiqin4)
    ImageView ivWaiqin4;
    @Bind(R.id.iv_zhengchang4)
    ImageView ivZhengchang4;
    @Bind(R.id.tv_result4)
    TextView tvResult4;
    @Bind(R.id.tv_title4)
    TextView tvTitle4;
    @Bind(R.id.tv_now_time4)
    TextView tvNowTime4;
    @Bind(R.id.btn_sign4)
    LinearLayout btnSign4;
    @Bind(R.id.tv_location4)
    TextView tvLocation4;
    @Bind(R.id.ll_sign4)
    LinearLayout llSign4;
    @Bind(R.id.view_3)
    LinearLayout view3;
    @Bind(R.id.view_4)
    LinearLayout view4;
    @Bind(R.id.tv_tips1)
    TextView tvTips1;
    @Bind(R.id.tv_update1)
    TextView tvUpdate1;
    @Bind(R.id.tv_tips2)
    TextView tvTips2;
    @Bind(R.id.tv_update2)
    TextView tvUpdate2;
    @Bind(R.id.tv_tips3)
    TextView tvTips3;
    @Bind(R.id.tv_update3)
    TextView tvUpdate3;
    @Bind(R.id.tv_tips4)
    TextView tvTips4;
    @Bind(R.id.tv_update4)
    TextView tvUpdate4;
    @Bind(R.id.view_no_net)
    FrameLayout viewNoNet;
    @Bind(R.id.line_duan1)
    View lineDuan1;
    @Bind(R.id.line_chang1)
    View lineChang1;
    @Bind(R.id.line_duan2)
    View lineDuan2;
    @Bind(R.id.line_chang2)
    View lineChang2;
    @Bind(R.id.line_duan3)
    View lineDuan3;
    @Bind(R.id.line_chang3)
    View lineChang3;
    /**
     * Set from the rule's getTimeNum in signPrepare. Any value other than 1 is treated as two
     * shifts, so rows 3 and 4 (view3, view4) are shown.
     */
    private int dayNum = 1;//1表示单班次 2表示双班次
    /**
     * Copied from the server record in signPrepare. With two shifts it also takes 3 and 4, the
     * second shift's punches. The punch button shown is for row state + 1.
     */
    private int state = 0;//0表示没有上下班记录  1表示上班打卡 2表示下班打卡
    /**
     * Row index 1 to 4 of the punch in progress. signIn sets it before any dialog or request,
     * because the SignInEvent reply does not name the row and handleSignResult reads this field to
     * know which row to update.
     */
    private int current_state = 1;
    /**
     * Radius in metres: a GPS punch counts when the distance from calculateLineDistance is
     * strictly less than this. 300 applies only until signPrepare replaces it with the rule's
     * getAttendArea.
     */
    private int juli = 300;
    /**
     * time1 to time4 hold the rule's "HH:mm" strings. Only time2 and time4, the off-work times,
     * are read back, by signIn's early-leave check.
     */
    private String time1;
    private String time2;
    private String time3;
    private String time4;
    /**
     * Allowed positions and Wi‑Fi access points for the selected day. signPrepare clears both and
     * refills them through parseLocation and parseWifi, so they never mix two days' rules.
     */
    private ArrayList<LocationBean> locationList = new ArrayList<>();
    private ArrayList<WifiBean> wifiList = new ArrayList<>();
    /**
     * Last GetLocationEvent received with flag 1. sign() reads coordinates and building
     * from it, so a location must have arrived before a GPS or out-of-area punch.
     */
    private GetLocationEvent locationEvent;
    /**
     * Set only by signPrepare. While false, signBtnChangePositon shows a toast instead of
     * punching.
     */
    private boolean isJoinGroup = false;
    /**
     * True when the rule's getAttendOut is 1. sign then falls back to an out-of-area punch (flag
     * 1) when neither Wi‑Fi nor GPS matches.
     */
    private boolean isOutavailable = false;
    private String tips_sign = "加载数据失败";
    /**
     * Null until a day with a group has loaded. It is passed to MonthRecordsActivity as is.
     */
    private String group_name;
    private int early;
    /**
     * Created lazily by showDiaolog and reused, so the loading dialog of each request is the same
     * window. Every event branch dismisses it.
     */
    private Dialog mLoadDialog;

    /**
     * Owned by onResume/onPause: created in initTimer and cancelled and dropped in onPause.
     */
    private Timer mTimer;
    private TimerTask mTimerTask;
    private View mView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // The dialog is dismissed before super.onDestroy so that it does not stay attached to the
        // host activity's window after the fragment is gone.
        EventBus.getDefault().unregister(this);
        dismissDialog();
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_sign_in, null);
        }
        ButterKnife.bind(this, mView);
        initViews();
        initData();
        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void initViews() {
        // Every clickable view routes to this fragment's onClick, which dispatches on the view id.
        viewNoNet.setOnClickListener(this);
        tvRecord.setOnClickListener(this);
        tvLog.setOnClickListener(this);
        ivLeft.setOnClickListener(this);
        ivRight.setOnClickListener(this);
        llSign1.setOnClickListener(this);
        llSign2.setOnClickListener(this);
        llSign3.setOnClickListener(this);
        llSign4.setOnClickListener(this);
        tvUpdate1.setOnClickListener(this);
        tvUpdate2.setOnClickListener(this);
        tvUpdate3.setOnClickListener(this);
        tvUpdate4.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        if (NetUtil.isNetworkAvailable(getActivity())) {
            viewNoNet.setVisibility(View.GONE);

            String name = getArguments().getString("name");
            String phone = getArguments().getString("phone");
            tvName.setText(name);
            tvPhone.setText(phone);
            int year = getArguments().getInt("year");
            int month = getArguments().getInt("month");
            int day = getArguments().getInt("day");
            mCalendar.set(year, month, day);
            getSignData();
        } else {
            viewNoNet.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 获取考勤数据
     */
    private void getSignData() {
        // The dialog is shown first and dismissed by the GetSignDataEvent handler. The request
        // uses user_id and corp_id from the arguments, while tv_log, tv_record and sign read them
        // from AccountManager.
        showDiaolog();
        // The pattern's E adds the day-of-week name. signPrepare overwrites this text with the
        // same date plus a workday or holiday label.
        String time_week = DateUtil.getTimeStr(mCalendar.getTime(), "yyyy年MM月dd日 E");
        tvDate.setText(time_week);
        String user_id = getArguments().getString("user_id");
        String corp_id = getArguments().getString("corp_id");
        String time = DateUtil.getTimeStr(mCalendar.getTime(), "yyyy-MM-dd");
        SignInMgr.getInstance().getSignInDatas(user_id, corp_id, time);
    }

    //单例
    private void showDiaolog() {
        // ProgressDialog.show builds an indeterminate dialog that can be cancelled, so the user
        // can close it before the result event arrives. Later calls only show it again.
        if (null == mLoadDialog) {
            mLoadDialog = ProgressDialog.show(getActivity(), "提示", "加载中...", true, true, null);
        }
        mLoadDialog.show();
    }


    private void dismissDialog() {
        if (null != mLoadDialog) {
            mLoadDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_left:
                // Moves the selected day back one day; Calendar.add rolls over month and year
                // boundaries. The whole card is then reloaded through getSignData.
                mCalendar.add(Calendar.DATE, -1);
                String time3 = DateUtil.getTimeStr(mCalendar.getTime(), "yyyy-MM-dd");
                String time4 = DateUtil.getTimeStr(new Date(), "yyyy-MM-dd");
                if (time3.compareTo(time4) <= 0) {
                    tvLog.setVisibility(View.VISIBLE);
                }
                getSignData();
                break;
            case R.id.iv_right:
                mCalendar.add(Calendar.DATE, 1);
                String time1 = DateUtil.getTimeStr(mCalendar.getTime(), "yyyy-MM-dd");
                String time2 = DateUtil.getTimeStr(new Date(), "yyyy-MM-dd");
                if (time1.compareTo(time2) > 0) {
                    tvLog.setVisibility(View.GONE);
                }
                getSignData();
                break;
            case R.id.tv_log:
                // The log screen gets the account's ids and the selected day, not the ids from the
                // arguments.
                String user_id = AccountManager.getInstance().getAccount().getUserId();
                String corp_id = "" + AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id();
                String time = DateUtil.getTimeStr(mCalendar.getTime(), "yyyy-MM-dd");
                LogActivity.showActivity(getActivity(), user_id, corp_id, time, true);
                break;
            case R.id.tv_record:
                String user_id1 = AccountManager.getInstance().getAccount().getUserId();
                String corp_id1 = "" + AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id();
                String user_name = AccountManager.getInstance().getAccount().getName();
                String user_phone = AccountManager.getInstance().getAccount().getPhone();
                MonthRecordsActivity.showActivity(getActivity(), user_name, user_phone, user_id1, corp_id1, group_name);
                break;
            case R.id.ll_sign1:
                // Each punch row passes its own index 1 to 4, and that index becomes current_state
                // in signIn.
                signBtnChangePositon(1);
                break;
            case R.id.tv_update1:
                // Shows the loading dialog and asks for a new address. The answer comes back as a
                // GetLocationEvent, which updates the address text and tips.
                showDiaolog();
                SignInMgr.getInstance().getCurrentAddress(getActivity());
                break;
            case R.id.ll_sign2:
                signBtnChangePositon(2);
                break;
            case R.id.tv_update2:
                showDiaolog();
                SignInMgr.getInstance().getCurrentAddress(getActivity());
                break;
            case R.id.ll_sign3:
                signBtnChangePositon(3);
                break;
            case R.id.tv_update3:
                showDiaolog();
                SignInMgr.getInstance().getCurrentAddress(getActivity());
                break;
            case R.id.ll_sign4:
                signBtnChangePositon(4);
                break;
            case R.id.tv_update4:
                showDiaolog();
                SignInMgr.getInstance().getCurrentAddress(getActivity());
                break;
            case R.id.view_no_net:
                initData();
                break;
            default:
                break;
        }
    }


    private void initWifiAndLocation() {

    }



    private void onLeftOrRightDay(int flag) {
    }


    /**
     * Blocks punches until signPrepare has loaded a day whose record has a group.
     */
    private void signBtnChangePositon(int index) {
        if (!isJoinGroup) {
            ToastUtil.showToast(getActivity(), "未设置考勤组");
        } else {
            signIn(index);
        }
    }

    /**
     * Moves the card to the next punch after a successful punch at index. It hides that row's
     * button and shows the next row's, and switches which connector lines are visible. The
     * two-shift layouts match those signPrepare builds for the same state. For example, index 1
     * with two shifts gives lineChang2 visible and llSign2 shown, the same as signPrepare with
     * state 1. With one shift only rows 1 and 2 and the first two line pairs change.
     */
    private void signButtonChange(int index) {
        switch (index) {
            case 1:
                if (dayNum == 1) {
                    lineChang1.setVisibility(View.GONE);
                    lineDuan1.setVisibility(View.VISIBLE);

                    lineChang2.setVisibility(View.GONE);
                    lineDuan2.setVisibility(View.GONE);
                } else {
                    lineChang1.setVisibility(View.GONE);
                    lineChang2.setVisibility(View.VISIBLE);
                    lineChang3.setVisibility(View.GONE);

                    lineDuan1.setVisibility(View.VISIBLE);
                    lineDuan2.setVisibility(View.VISIBLE);
                    lineDuan3.setVisibility(View.VISIBLE);
                }
                // After the first punch the second row becomes the next punch, whether there are
                // one or two shifts.
                llSign1.setVisibility(View.GONE);
                llSign2.setVisibility(View.VISIBLE);
                break;
            case 2:
                if (dayNum == 1) {
                    lineChang1.setVisibility(View.GONE);
                    lineDuan1.setVisibility(View.VISIBLE);

                    lineChang2.setVisibility(View.GONE);
                    lineDuan2.setVisibility(View.GONE);
                } else {
                    lineChang1.setVisibility(View.GONE);
                    lineChang2.setVisibility(View.GONE);
                    lineChang3.setVisibility(View.VISIBLE);

                    lineDuan1.setVisibility(View.VISIBLE);
                    lineDuan2.setVisibility(View.VISIBLE);
                    lineDuan3.setVisibility(View.VISIBLE);
                }
                // With one shift, the second punch ends the day, so no further button is shown.
                // With two shifts, row 3 opens.
                if (dayNum == 1) {
                    llSign2.setVisibility(View.GONE);
                } else {
                    llSign2.setVisibility(View.GONE);
                    llSign3.setVisibility(View.VISIBLE);
                }
                break;
            case 3:
                if (dayNum == 1) {
                    lineChang1.setVisibility(View.GONE);
                    lineDuan1.setVisibility(View.VISIBLE);

                    lineChang2.setVisibility(View.GONE);
                    lineDuan2.setVisibility(View.GONE);
                } else {
                    lineChang1.setVisibility(View.GONE);
                    lineChang2.setVisibility(View.GONE);
                    lineChang3.setVisibility(View.GONE);

                    lineDuan1.setVisibility(View.VISIBLE);
                    lineDuan2.setVisibility(View.VISIBLE);
                    lineDuan3.setVisibility(View.VISIBLE);
                }
                if (dayNum == 1) {
                    llSign3.setVisibility(View.GONE);
                } else {
                    llSign3.setVisibility(View.GONE);
                    llSign4.setVisibility(View.VISIBLE);
                }
                break;
            case 4:
                if (dayNum == 1) {
                    lineChang1.setVisibility(View.GONE);
                    lineDuan1.setVisibility(View.VISIBLE);

                    lineChang2.setVisibility(View.GONE);
                    lineDuan2.setVisibility(View.GONE);
                } else {
                    lineChang1.setVisibility(View.GONE);
                    lineChang2.setVisibility(View.GONE);
                    lineChang3.setVisibility(View.GONE);

                    lineDuan1.setVisibility(View.VISIBLE);
                    lineDuan2.setVisibility(View.VISIBLE);
                    lineDuan3.setVisibility(View.VISIBLE);
                }
                // The last row never opens another button.
                llSign4.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }


    /**
     * Same pattern as the header built in getSignData, reused when signPrepare appends the workday
     * or holiday label.
     */
    private String getDateAndWeek() {
        return DateUtil.getTimeStr(mCalendar.getTime(), "yyyy年MM月dd日 E");
    }


    private String getDeviceID() {
        // The result can be null, and it is passed as the last argument of every SignInMgr.signIn
        // call.
        TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        try {
            return tm.getDeviceId();
        } catch (SecurityException e) {
            // no phone-state permission (always so for apps since API 29): no device id is sent
            return null;
        }
    }


    /**
     * 签到
     */
    private void signIn(int state) {
        // Set before any return so that a punch confirmed later through the dialog still updates
        // the right row.
        this.current_state = state;
        String nowDay = DateUtil.getTimeStr(new Date(), "yyyy-MM-dd");//当天
        String signDay = DateUtil.getTimeStr(mCalendar.getTime(), "yyyy-MM-dd");//选择日期
        if (nowDay.equals(signDay)) {//选的是当天
            long dangqian = System.currentTimeMillis();
            if (state == 2) {
                long xiaban1 = DateUtils.parse(nowDay + " " + time2, "yyyy-MM-dd HH:mm");
                if (xiaban1 > dangqian) {
                    alertConfirmDialog(state);
                    return;
                }
            } else if (state == 4) {
                long xiaban2 = DateUtils.parse(nowDay + " " + time4, "yyyy-MM-dd HH:mm");
                if (xiaban2 > dangqian) {
                    alertConfirmDialog(state);
                    return;
                }
            }
        }
        sign(state);
    }

    /**
     * Tries the methods in a fixed order: a Wi‑Fi rule match first, then any GPS point within juli
     * metres, then an out-of-area punch if allowed. The first that applies sends the request and
     * returns. Wi‑Fi punches send the Wi‑Fi name with a null address, and GPS and out-of-area
     * punches send an empty Wi‑Fi name with the building. The seventh argument is 0 for in-range
     * punches and 1 for out-of-area ones.
     */
    private void sign(int state) {
        String deviceID = getDeviceID();
        String time = DateUtil.getTimeStr(mCalendar.getTime(), "yyyy-MM-dd");
        String user_id = AccountManager.getInstance().getAccount().getUserId();
        String corp_id = "" + AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id();
        if (wifiList.size() > 0) {//如果有wifi个规则
            boolean isWifi = NetworkUtil.isWifi(getActivity());
            if (isWifi) {
                //如果处于wifi状态
                String mac = NetworkUtil.getCurrentWifiMac(getActivity());
                boolean isCheckWifi = false;
                // The loop does not stop at the first match, so with duplicate MAC entries the tip
                // names the last matching rule.
                for (WifiBean wifiBean : wifiList) {
                    if (mac.equals(wifiBean.getMac())) {
                        isCheckWifi = true;
                        setTips("已连接wifi：" + wifiBean.getName());
                    }
                }
                if (isCheckWifi) {
                    showDiaolog();
                    String wifi_name = NetworkUtil.getCurrentWifiName(getActivity());
                    SignInMgr.getInstance().signIn(user_id, corp_id, time, state, wifi_name, null, 0, "android", deviceID);
                    return;
                }
            }
        }
        //没有wifi考勤规则或者wifi验证没有通过
        if (locationEvent == null && (locationList.size() > 0 || isOutavailable)) {
            // no position yet (the first fix is pending or location failed)
            setTips("正在定位，请稍后再打卡");
            return;
        }
        if (locationList.size() > 0) { //有gps考勤规则
            // locationEvent is non-null here because of the guard above, which returns when GPS
            // rules exist and no location has arrived.
            DPoint start = new DPoint(locationEvent.getLat(), locationEvent.getLon());
            boolean isInner = false;
            for (LocationBean locationBean : locationList) {
                DPoint end = new DPoint(locationBean.getLatitude(), locationBean.getLongitude());
                float distance = CoordinateConverter.calculateLineDistance(start, end);
                // Each point is tested separately. For example, with juli 300, a distance of 250
                // metres counts as inside and 320 does not.
                if (distance < juli) {
                    //在某一个考勤范围内
                    isInner = true;
                    setTips("已进入考勤范围内");
                }
            }
            if (isInner) {
                showDiaolog();
                String address = locationEvent.getBuilding();
                SignInMgr.getInstance().signIn(user_id, corp_id, time, state, "", address, 0, "android", deviceID);
                return;
            }
        }
        // Reached when there are no Wi‑Fi or GPS rules, or none matched. If no rule matched and
        // out-of-area punching is off, the user only gets the tip and a toast.
        if (isOutavailable) {
            //不在wifi和gps考勤范围之内并且可以外勤签到
            showDiaolog();
            String address = locationEvent.getBuilding();
            Log.e("attlog", "contact fullload out: ");
            SignInMgr.getInstance().signIn(user_id, corp_id, time, state, "", address, 1, "android", deviceID);
        } else {
            //不在wifi和gps考勤范围之内并且不可以外勤签到
            setTips("不在考勤范围内");
            ToastUtil.showToast(getActivity(), "不在考勤范围内");
        }
    }

    /**
     * The continue button calls sign directly, so the early-leave check in signIn is skipped for a
     * confirmed punch. Cancel does nothing, and current_state keeps the value set in signIn.
     */
    private void alertConfirmDialog(final int state) {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setTitle("提示").
                setMessage("还未到下班时间，继续打卡可能会被记录为早退,继续打卡吗？").
                setPositiveButton("继续打卡", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        sign(state);
                    }
                }).
                setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                }).create();
        alertDialog.show();
    }

    @Override
    public void onEventMainThread(IEventType iEventType) {
        super.onEventMainThread(iEventType);
        if (iEventType instanceof GetSignDataEvent) {
            dismissDialog();
            GetSignDataEvent getSignDataEvent = (GetSignDataEvent) iEventType;
            if (getSignDataEvent.getFlag() == 1) {
                if (tvGroup != null) {
                    signPrepare(getSignDataEvent);
                }
            } else if (getSignDataEvent.getFlag() == 2) {
                ToastUtil.showToast(getActivity(), getSignDataEvent.getMsg());
            }
        } else if (iEventType instanceof GetLocationEvent) {
            dismissDialog();
            // Stored only when its flag is 1, so sign() uses coordinates from a successful lookup.
            GetLocationEvent event = (GetLocationEvent) iEventType;
            if (event.getFlag() == 1) {
                locationEvent = event;
                if (tvLocation1 != null) {
                    handleLocation(locationEvent);
                }
            }
        } else if (iEventType instanceof SignInEvent) {
            dismissDialog();
            SignInEvent signInEvent = (SignInEvent) iEventType;
            if (signInEvent.getFlag() == 1) {
                handleSignResult(signInEvent);
            } else if (signInEvent.getFlag() == 2) {
                ToastUtil.showToast(getActivity(), signInEvent.getMsg());
            }
        }
    }

    /**
     * Writes the server's result text and status icons into the row named by current_state. It
     * then advances the buttons as if the card had been reloaded with that state.
     */
    private void handleSignResult(SignInEvent signInEvent) {
        switch (current_state) {
            case 1:
                tvResult1.setText(signInEvent.getResult());
                setStateIcon(ivWaiqin1, ivZhengchang1, signInEvent.getSign_state());
                break;
            case 2:
                tvResult2.setText(signInEvent.getResult());
                setStateIcon(ivWaiqin2, ivZhengchang2, signInEvent.getSign_state());
                break;
            case 3:
                tvResult3.setText(signInEvent.getResult());
                setStateIcon(ivWaiqin3, ivZhengchang3, signInEvent.getSign_state());
                break;
            case 4:
                tvResult4.setText(signInEvent.getResult());
                setStateIcon(ivWaiqin4, ivZhengchang4, signInEvent.getSign_state());
                break;
            default:
                break;
        }
        signButtonChange(current_state);
    }

    /**
     * Shows the same building text in all four rows, then sets the range tip. A Wi‑Fi match
     * returns at once, so its tip stays. A Wi‑Fi mismatch tip is replaced by the GPS tip whenever
     * GPS rules exist. With no rules at all the tips are not changed.
     */
    private void handleLocation(GetLocationEvent locationEvent) {
        String title = locationEvent.getBuilding();
        tvLocation1.setText(title);
        tvLocation2.setText(title);
        tvLocation3.setText(title);
        tvLocation4.setText(title);
        if (wifiList.size() > 0) { //有wifi考勤规则
            boolean isWifi = NetworkUtil.isWifi(getActivity());
            if (isWifi) {
                //如果处于wifi状态
                String mac = NetworkUtil.getCurrentWifiMac(getActivity());
                boolean isCheckWifi = false;
                for (WifiBean wifiBean : wifiList) {
                    if (mac.equals(wifiBean.getMac())) {
                        isCheckWifi = true;
                        setTips("已经进入wifi考勤");
                        return;
                    }
                }
                if (!isCheckWifi) {
                    setTips("不在wifi考勤，请连接指定wifi");
                }
            }
        }
        if (locationList.size() > 0) {
            DPoint start = new DPoint(locationEvent.getLat(), locationEvent.getLon());
            boolean isInner = false;
            for (LocationBean locationBean : locationList) {
                DPoint end = new DPoint(locationBean.getLatitude(), locationBean.getLongitude());
                float distance = CoordinateConverter.calculateLineDistance(start, end);
                if (distance < juli) {
                    //在某一个考勤范围内
                    isInner = true;
                    setTips("已入考勤范围内");
                }
            }
            // With GPS rules but no point in range, the tip tells the user whether an out-of-area
            // punch is still possible.
            if (!isInner) {
                if (isOutavailable) {
                    setTips("不在考勤范围内,请使用外勤打卡");
                } else {
                    setTips("不在考勤范围内");
                }
            }
        }
    }

    /**
     * Writes the same text to the tip of every row, including hidden rows, so a row that opens
     * later already shows the current tip.
     */
    private void setTips(String tips) {
        tvTips1.setText(tips);
        tvTips2.setText(tips);
        tvTips3.setText(tips);
        tvTips4.setText(tips);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }


    /**
     * Used when the day has no group. It shows fixed placeholder times and hides both punch
     * buttons and the second-shift rows, so no punch row can be tapped.
     */
    private void showNoRuleView() {
        ivZhengchang1.setVisibility(View.GONE);
        ivWaiqin1.setVisibility(View.GONE);
        ivWaiqin2.setVisibility(View.GONE);
        ivZhengchang2.setVisibility(View.GONE);
        tvTime1.setText("上班时间：9:00");
        tvTime2.setText("下班时间：18:00");
        tvResult1.setText("");
        tvResult2.setText("");
        llSign1.setVisibility(View.GONE);
        llSign2.setVisibility(View.GONE);
        view3.setVisibility(View.GONE);
        view4.setVisibility(View.GONE);
    }


    /**
     * Rebuilds the card from the server record. With no group it shows the placeholder view and
     * blocks punching. Otherwise it shows the group, day type and four rule times. It then uses
     * dayNum and state to decide which rows show recorded icons and addresses and which single
     * button is open: the one for row state + 1. For example, two shifts with state 3 fill rows 1
     * to 3 and open llSign4. A state outside the handled range leaves the rows as they were.
     */
    private void signPrepare(GetSignDataEvent getSignDataEvent) {
        SignInDataBean.SignRecordResponseEntity response = getSignDataEvent.getSignInDataBean().getSignRecordResponse();
        // A group value of 0 is the only case treated as not being in an attendance group.
        if (response.getSignRecordResponseSign().getGroup() == 0) {
            tvGroup.setText("尚未加入考勤小组，请设置后再打卡");
            isJoinGroup = false;
            tips_sign = "尚未加入考勤小组，请设置后再打卡";
            showNoRuleView();
        } else {
            isJoinGroup = true;
            group_name = response.getSignRecordResponseSign().getGroupName();
            String text = "考勤小组：" + response.getSignRecordResponseSign().getGroupName();
            tvGroup.setText(text);

            //设置班次
            if (response.getSignRecordResponseRule().getWorkDay() == 0) {
                tvDate.setText(getDateAndWeek() + "  工作日");
            } else {
                tvDate.setText(getDateAndWeek() + "  休假");
            }
            tvTime1.setText("上班时间：" + response.getSignRecordResponseRule().getWorkTime1());
            tvTime2.setText("下班时间：" + response.getSignRecordResponseRule().getOffWorkTime1());
            tvTime3.setText("上班时间：" + response.getSignRecordResponseRule().getWorkTime2());
            tvTime4.setText("下班时间：" + response.getSignRecordResponseRule().getOffWorkTime2());
            time1 = response.getSignRecordResponseRule().getWorkTime1();
            time2 = response.getSignRecordResponseRule().getOffWorkTime1();
            time3 = response.getSignRecordResponseRule().getWorkTime2();
            time4 = response.getSignRecordResponseRule().getOffWorkTime2();
            // Read before the row layout below, which depends on it.
            dayNum = response.getSignRecordResponseRule().getTimeNum();
            state = response.getSignRecordResponseSign().getState();
            if (dayNum == 1) {
                view3.setVisibility(View.GONE);
                view4.setVisibility(View.GONE);

                if (state == 0) { //未签到
                    ivZhengchang1.setVisibility(View.GONE);
                    ivWaiqin1.setVisibility(View.GONE);
                    tvResult1.setText(" ");
                    lineChang1.setVisibility(View.VISIBLE);
                    lineDuan1.setVisibility(View.VISIBLE);
                    lineChang2.setVisibility(View.GONE);
                    lineDuan2.setVisibility(View.GONE);

                    llSign1.setVisibility(View.VISIBLE);

                    ivZhengchang2.setVisibility(View.GONE);
                    ivWaiqin2.setVisibility(View.GONE);
                    tvResult2.setText(" ");

                    llSign2.setVisibility(View.GONE);
                } else if (state == 1) {  //上班打完卡了
                    int state1 = response.getSignRecordResponseSign().getState1();
                    setStateIcon(ivWaiqin1, ivZhengchang1, state1);//显示上班打卡的状态
                    // Recorded addresses map to rows as follows: row 1 uses onAddr1, row 2
                    // offAddr1, row 3 onAddr2 and row 4 offAddr2.
                    tvResult1.setText(response.getSignRecordResponseSign().getOnAddr1()); //显示上班打卡的地点
                    lineChang2.setVisibility(View.GONE);
                    lineDuan2.setVisibility(View.GONE);
                    lineChang1.setVisibility(View.GONE);
                    lineDuan1.setVisibility(View.VISIBLE);

                    llSign1.setVisibility(View.GONE);

                    ivZhengchang2.setVisibility(View.GONE);
                    ivWaiqin2.setVisibility(View.GONE);
                    tvResult2.setText(" ");

                    llSign2.setVisibility(View.VISIBLE);
                } else if (state == 2) {  //下班打完卡了
                    int state1 = response.getSignRecordResponseSign().getState1();
                    setStateIcon(ivWaiqin1, ivZhengchang1, state1);//显示上班打卡的状态
                    tvResult1.setText(response.getSignRecordResponseSign().getOnAddr1()); //显示上班打卡的地点

                    lineChang2.setVisibility(View.GONE);
                    lineDuan2.setVisibility(View.GONE);
                    lineChang1.setVisibility(View.GONE);
                    lineDuan1.setVisibility(View.VISIBLE);
                    llSign1.setVisibility(View.GONE);

                    int state2 = response.getSignRecordResponseSign().getState2();
                    setStateIcon(ivWaiqin2, ivZhengchang2, state2);//显示下班班打卡的状态
                    tvResult2.setText(response.getSignRecordResponseSign().getOffAddr1());  //显示下班打卡的地点

                    llSign2.setVisibility(View.GONE);
                }
            } else {
                view3.setVisibility(View.VISIBLE);
                view4.setVisibility(View.VISIBLE);
                if (state == 0) {  //未签到
                    ivZhengchang1.setVisibility(View.GONE);
                    ivWaiqin1.setVisibility(View.GONE);
                    tvResult1.setText("");


                    lineChang1.setVisibility(View.VISIBLE);
                    lineDuan1.setVisibility(View.VISIBLE);
                    lineChang2.setVisibility(View.GONE);
                    lineDuan2.setVisibility(View.VISIBLE);
                    lineChang3.setVisibility(View.GONE);
                    lineDuan3.setVisibility(View.VISIBLE);
                    llSign1.setVisibility(View.VISIBLE);

                    ivZhengchang2.setVisibility(View.GONE);
                    ivWaiqin2.setVisibility(View.GONE);
                    tvResult2.setText("");


                    llSign2.setVisibility(View.GONE);

                    ivZhengchang3.setVisibility(View.GONE);
                    ivWaiqin3.setVisibility(View.GONE);
                    tvResult3.setText("");

                    llSign3.setVisibility(View.GONE);

                    ivZhengchang4.setVisibility(View.GONE);
                    ivWaiqin4.setVisibility(View.GONE);
                    tvResult4.setText("");

                    llSign4.setVisibility(View.GONE);
                } else if (state == 1) {  //上班打完卡了
                    int state1 = response.getSignRecordResponseSign().getState1();
                    setStateIcon(ivWaiqin1, ivZhengchang1, state1);//显示上班打卡的状态
                    tvResult1.setText(response.getSignRecordResponseSign().getOnAddr1()); //显示上班打卡的地点

                    lineChang1.setVisibility(View.GONE);
                    lineDuan1.setVisibility(View.VISIBLE);
                    lineChang2.setVisibility(View.VISIBLE);
                    lineDuan2.setVisibility(View.VISIBLE);
                    lineChang3.setVisibility(View.GONE);
                    lineDuan3.setVisibility(View.VISIBLE);

                    llSign1.setVisibility(View.GONE);

                    ivZhengchang2.setVisibility(View.GONE);
                    ivWaiqin2.setVisibility(View.GONE);
                    tvResult2.setText("");
                    llSign2.setVisibility(View.VISIBLE);

                    ivZhengchang3.setVisibility(View.GONE);
                    ivWaiqin3.setVisibility(View.GONE);
                    tvResult3.setText("");
                    llSign3.setVisibility(View.GONE);

                    ivZhengchang4.setVisibility(View.GONE);
                    ivWaiqin4.setVisibility(View.GONE);
                    tvResult4.setText("");
                    llSign4.setVisibility(View.GONE);

                } else if (state == 2) { //下班打卡完了
                    int state1 = response.getSignRecordResponseSign().getState1();
                    setStateIcon(ivWaiqin1, ivZhengchang1, state1);//显示上班打卡的状态
                    tvResult1.setText(response.getSignRecordResponseSign().getOnAddr1()); //显示上班打卡的地点

                    lineChang1.setVisibility(View.GONE);
                    lineDuan1.setVisibility(View.VISIBLE);
                    lineChang2.setVisibility(View.GONE);
                    lineDuan2.setVisibility(View.VISIBLE);
                    lineChang3.setVisibility(View.VISIBLE);
                    lineDuan3.setVisibility(View.VISIBLE);

                    llSign1.setVisibility(View.GONE);

                    int state2 = response.getSignRecordResponseSign().getState2();
                    setStateIcon(ivWaiqin2, ivZhengchang2, state2);//显示下班班打卡的状态
                    tvResult2.setText(response.getSignRecordResponseSign().getOffAddr1());  //显示下班打卡的地点
                    llSign2.setVisibility(View.GONE);


                    ivZhengchang3.setVisibility(View.GONE);
                    ivWaiqin3.setVisibility(View.GONE);
                    tvResult3.setText("");

                    llSign3.setVisibility(View.VISIBLE);

                    ivZhengchang4.setVisibility(View.GONE);
                    ivWaiqin4.setVisibility(View.GONE);
                    tvResult4.setText("");
                    llSign4.setVisibility(View.GONE);
                } else if (state == 3) {
                    int state1 = response.getSignRecordResponseSign().getState1();
                    setStateIcon(ivWaiqin1, ivZhengchang1, state1);//显示上班打卡的状态
                    tvResult1.setText(response.getSignRecordResponseSign().getOnAddr1()); //显示上班打卡的地点

                    lineChang1.setVisibility(View.GONE);
                    lineDuan1.setVisibility(View.VISIBLE);
                    lineChang2.setVisibility(View.GONE);
                    lineDuan2.setVisibility(View.VISIBLE);
                    lineChang3.setVisibility(View.GONE);
                    lineDuan3.setVisibility(View.VISIBLE);

                    llSign1.setVisibility(View.GONE);

                    int state2 = response.getSignRecordResponseSign().getState2();
                    setStateIcon(ivWaiqin2, ivZhengchang2, state2);//显示下班班打卡的状态
                    tvResult2.setText(response.getSignRecordResponseSign().getOffAddr1());  //显示下班打卡的地点
                    llSign2.setVisibility(View.GONE);

                    int state3 = response.getSignRecordResponseSign().getState3();
                    setStateIcon(ivWaiqin3, ivZhengchang3, state3);//显示上班打卡的状态
                    tvResult3.setText(response.getSignRecordResponseSign().getOnAddr2()); //显示上班打卡的地点

                    llSign3.setVisibility(View.GONE);

                    ivZhengchang4.setVisibility(View.GONE);
                    ivWaiqin4.setVisibility(View.GONE);
                    tvResult4.setText("");

                    llSign4.setVisibility(View.VISIBLE);
                } else if (state == 4) { //下班打卡完了
                    int state1 = response.getSignRecordResponseSign().getState1();
                    setStateIcon(ivWaiqin1, ivZhengchang1, state1);//显示上班打卡的状态
                    tvResult1.setText(response.getSignRecordResponseSign().getOnAddr1()); //显示上班打卡的地点

                    lineChang1.setVisibility(View.GONE);
                    lineDuan1.setVisibility(View.VISIBLE);
                    lineChang2.setVisibility(View.GONE);
                    lineDuan2.setVisibility(View.VISIBLE);
                    lineChang3.setVisibility(View.GONE);
                    lineDuan3.setVisibility(View.VISIBLE);

                    llSign1.setVisibility(View.GONE);

                    int state2 = response.getSignRecordResponseSign().getState2();
                    setStateIcon(ivWaiqin2, ivZhengchang2, state2);//显示下班班打卡的状态
                    tvResult2.setText(response.getSignRecordResponseSign().getOffAddr1());  //显示下班打卡的地点
                    llSign2.setVisibility(View.GONE);

                    int state3 = response.getSignRecordResponseSign().getState3();
                    setStateIcon(ivWaiqin3, ivZhengchang3, state3);//显示上班打卡的状态
                    tvResult3.setText(response.getSignRecordResponseSign().getOnAddr2()); //显示上班打卡的地点

                    llSign3.setVisibility(View.GONE);

                    int state4 = response.getSignRecordResponseSign().getState4();
                    setStateIcon(ivWaiqin4, ivZhengchang4, state4);//显示下班班打卡的状态
                    tvResult4.setText(response.getSignRecordResponseSign().getOffAddr2());  //显示下班打卡的地点
                    llSign4.setVisibility(View.GONE);
                }
            }
            // The day's rules replace the previous day's.
            isOutavailable = response.getSignRecordResponseRule().getAttendOut() == 1;
            wifiList.clear();
            locationList.clear();
            juli = response.getSignRecordResponseRule().getAttendArea();
            parseWifi(response.getSignRecordResponseRule().getAttendWifi());
            parseLocation(response.getSignRecordResponseRule().getAttendLocal());
            // Asked only after the new rules are loaded, so the GetLocationEvent that follows is
            // checked by handleLocation against this day's Wi‑Fi list, point list and radius.
            SignInMgr.getInstance().getCurrentAddress(getActivity());
        }
    }

    /**
     * Parses a JSON array into WifiBean objects with fastjson and appends them. A null or empty
     * string adds nothing. The list is not cleared here, so the caller must clear it first.
     */
    private void parseWifi(String attendWifi) {
        if (!TextUtils.isEmpty(attendWifi)) {
            List<WifiBean> data = JSON.parseArray(attendWifi, WifiBean.class);
            wifiList.addAll(data);
        }
    }

    /**
     * Same as parseWifi, for the GPS points. It appends to locationList and leaves it unchanged
     * for null or empty input.
     */
    private void parseLocation(String jsonString) {
        if (!TextUtils.isEmpty(jsonString)) {
            List<LocationBean> data = JSON.parseArray(jsonString, LocationBean.class);
            locationList.addAll(data);
        }
    }

    /**
     * 设置显示的图标
     *
     * @param iv1  正常或者迟到
     * @param iv2  外勤或者空
     * @param state 状态码
     */
    private void setStateIcon(ImageView iv1, ImageView iv2, int state) {
        switch (state) {
            case 0:
                iv1.setVisibility(View.GONE);
                iv2.setVisibility(View.GONE);
                break;
            case 1:
                iv1.setVisibility(View.VISIBLE);
                iv1.setImageResource(R.drawable.icon_normal);
                iv2.setVisibility(View.GONE);
                break;
            case 2:
                iv1.setVisibility(View.VISIBLE);
                iv1.setImageResource(R.drawable.icon_late);
                iv2.setVisibility(View.GONE);
                break;
            case 3:
                iv1.setVisibility(View.VISIBLE);
                iv1.setImageResource(R.drawable.icon_early);
                iv2.setVisibility(View.GONE);
                break;
            case 4:
                iv1.setVisibility(View.VISIBLE);
                iv1.setImageResource(R.drawable.icon_overtime);
                iv2.setVisibility(View.GONE);
                break;
            case 5:
                iv1.setVisibility(View.VISIBLE);
                iv1.setImageResource(R.drawable.icon_normal);
                iv2.setVisibility(View.VISIBLE);
                break;
            case 6:
                iv1.setVisibility(View.VISIBLE);
                iv1.setImageResource(R.drawable.icon_late);
                iv2.setVisibility(View.VISIBLE);
                break;
            case 7:
                iv1.setVisibility(View.VISIBLE);
                iv1.setImageResource(R.drawable.icon_early);
                iv2.setVisibility(View.VISIBLE);
                break;
            case 8:
                iv1.setVisibility(View.VISIBLE);
                iv1.setImageResource(R.drawable.icon_overtime);
                iv2.setVisibility(View.VISIBLE);
                break;
            case 9:
                iv1.setVisibility(View.VISIBLE);
                iv1.setImageResource(R.drawable.icon_absence);
                iv2.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
            mTimerTask = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        initTimer();
    }

    /**
     * The first tick comes after 300 ms and then one every 1000 ms. The task runs on the Timer's
     * own thread, so it only posts message 200, and mHandler updates the views.
     */
    private void initTimer() {
        if (mTimer == null) {
            mTimer = new Timer();
        }
        if (mTimerTask == null) {
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    mHandler.sendEmptyMessage(200);
                }
            };
        }
        mTimer.schedule(mTimerTask, 300, 1000);
    }

    /**
     * The selected day. It starts as the current time, is set from the arguments in initData and
     * is moved by the arrows. getSignData, signIn, sign and the log link all read it.
     */
    private Calendar mCalendar = Calendar.getInstance();
    /**
     * Created without a looper argument, so it is bound to the looper of the thread that
     * constructs the fragment. The timer's messages are handled there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 200) {
                // A clock message already queued can still be handled after onDestroyView has
                // unbound the views, so the first view is checked for null before any of them is
                // updated.
                if(null != tvNowTime1) {
                    String time = DateUtil.getTimeStr(new Date(), "HH:mm");
                    tvNowTime1.setText(time);
                    tvNowTime2.setText(time);
                    tvNowTime3.setText(time);
                    tvNowTime4.setText(time);
                }
            }
        }
    };
}
