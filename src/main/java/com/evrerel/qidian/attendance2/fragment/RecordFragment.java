/*
 * Shows one day's attendance record for a user and lets them sign in up to four times that day.
 * Creating the view reads the day and user from the fragment arguments and asks SignInMgr for that
 * day's data. The answer arrives as a GetSignDataEvent2 on the EventBus, and signPrepare fills the
 * slots and stores the day's rules: sign count, wifi list, location list, radius and whether
 * outside attendance is allowed. A tap on a slot runs signIn, which checks those rules against the
 * current wifi or the last stored GetLocationEvent before sending the request. The SignInEvent
 * that comes back marks the slot saved in current_state.
 */
package com.evrerel.qidian.attendance2.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.evrerel.qidian.app.event.attendence2.GetSignDataEvent2;
import com.evrerel.qidian.app.event.attendence2.SignInEvent;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.attendance2.activity.LogActivity;
import com.evrerel.qidian.attendance2.activity.MonthRecordsActivity;
import com.evrerel.qidian.common.location.bean.LocationBean;
import com.evrerel.qidian.attendance2.bean.SignInDataBean;
import com.evrerel.qidian.attendance2.bean.WifiBean;
import com.evrerel.qidian.attendance2.manager.SignInMgr;
import com.evrerel.qidian.common.utils.DateUtil;
import com.evrerel.qidian.workmoments.util.ToastUtil;
import com.evrerel.qidian.main.manager.AccountManager;
import com.evrerel.qidian.workmoments.fragment.BaseFragment;
import com.evrerel.qidian.workmoments.http.NetworkUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 打卡页面
 */
public class RecordFragment extends BaseFragment {
    /**
     * ButterKnife fills these in onCreateView and clears them in onDestroyView. Slots 1 to 4 each
     * have a time label, two icons, a result, a sign button, a location label and a tips/update
     * pair.
     */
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
    /**
     * Containers for slots 3 and 4, hidden when the day has one sign pair (dayNum 1) and shown
     * otherwise.
     */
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
    @Bind(R.id.line1)
    View line1;
    /**
     * line2 and line3 follow view3/view4: hidden when dayNum is 1, visible otherwise.
     */
    @Bind(R.id.line2)
    View line2;
    @Bind(R.id.line3)
    View line3;

    /**
     * Inflated once and reused when the view is rebuilt, so the same layout is bound again after
     * onDestroyView.
     */
    private View mView;
    private int dayNum = 1;    //每天考勤次数
    private int state = 0;      //考勤状态0为都没打卡，1为第一次上班打卡，2为第一次下班打卡，3为第二次上班打卡，4为第二次下班打卡
    private int current_state = 1;      //保存用户这次点击时的状态

    /**
     * Radius for location attendance, compared with CoordinateConverter.calculateLineDistance
     * using strict less-than. It is 300 until the day's rules arrive, then signPrepare replaces it
     * with attendArea.
     */
    private int juli = 300;
    /**
     * Allowed sign-in places from the day's rules. signPrepare clears it and parseLocation refills
     * it. When empty, the location branches skip the range check.
     */
    private ArrayList<LocationBean> locationList = new ArrayList<>();
    /**
     * Allowed wifi networks. When non-empty they take precedence: signIn and handleLocation then
     * check only the wifi and never the position.
     */
    private ArrayList<WifiBean> wifiList = new ArrayList<>();
    /**
     * Latest position event whatever its flag. It stays null until the first one arrives, which
     * the guard in signIn relies on.
     */
    private GetLocationEvent locationEvent;
    /**
     * Set only by signPrepare. While false, the month record and sign taps show tips_sign instead
     * of acting.
     */
    private boolean isJoinGroup = false;
    /**
     * True when the rules' attendOut is 1. signIn then sends an outside sign-in (out flag 1) when
     * no location range matches.
     */
    private boolean isOutavailable = false;
    /**
     * Toast text for taps while isJoinGroup is false. It keeps the load-failure message until
     * signPrepare finds the user is in no group.
     */
    private String tips_sign = "加载数据失败";
    /**
     * user_id and corp_id come from the arguments and are used to load the day's data and the log.
     * signIn and the month record button use the logged-in account's ids instead.
     */
    private String user_id;
    private String corp_id;
    private String group_name;

    /**
     * The day on screen. It is created in onCreate, set from the arguments in initData and moved
     * one day at a time by the arrows.
     */
    private Calendar mCalendar;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts from onCreate to onDestroy, longer than the view. Events can
        // therefore arrive while the views are unbound, which is why onEventMainThread checks
        // bound fields for null.
        EventBus.getDefault().register(this);
        mCalendar = Calendar.getInstance();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated only the first time. Binding and initData still run on every
        // call, so a rebuilt view reloads the day from the arguments and loses any arrow
        // navigation.
        if(mView == null){
            mView = inflater.inflate(R.layout.fragment_sign_record, null);
        }
        ButterKnife.bind(this,mView);
        initViews();
        initData();
        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void initViews(){
        // Every clickable part routes to this fragment's onClick, which dispatches on the view id.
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
        // The fragment must be created with an arguments Bundle. getArguments() returning null
        // would throw here. Missing int keys read as 0 and missing strings as null.
        String name = getArguments().getString("name");
        String phone =getArguments().getString("phone");
        tvName.setText(name);
        tvPhone.setText(phone);
        int year = getArguments().getInt("year");
        int month = getArguments().getInt("month");
        int day =getArguments().getInt("day");
        user_id = getArguments().getString("user_id");
        corp_id = getArguments().getString("corp_id");
        // Calendar months are zero-based, so the "month" argument must be as well: month 0 is
        // January. The time of day stays as it was when the calendar was created.
        mCalendar.set(year,month,day);
        getSignData();
    }

    private void getSignData() {
        // The plain date and weekday show at once. signPrepare later rewrites this label with a
        // workday or holiday suffix.
        String time_week = DateUtil.getTimeStr(mCalendar.getTime(), "yyyy年MM月dd日 E");
        tvDate.setText(time_week);
        String time = DateUtil.getTimeStr(mCalendar.getTime(), "yyyy-MM-dd");
        // Asynchronous. The data comes back as a GetSignDataEvent2 handled in onEventMainThread.
        SignInMgr.getInstance().getSignInDatas2(user_id, corp_id, time);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.tv_record:
                if(isJoinGroup) {
                    // Uses the logged-in account, not the user_id and corp_id from the arguments.
                    // Only group_name comes from the loaded data.
                    String user_id = AccountManager.getInstance().getAccount().getUserId();
                    String corp_id = "" + AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id();
                    String user_name = AccountManager.getInstance().getAccount().getName();
                    String user_phone = AccountManager.getInstance().getAccount().getPhone();
                    MonthRecordsActivity.showActivity(getActivity(), user_name,user_phone,user_id,corp_id,group_name);
                }else{
                    ToastUtil.showToast(getActivity(), tips_sign);
                }
                break;
            case R.id.tv_log:
                // The log opens for the day currently shown and the user from the arguments.
                String time = DateUtil.getTimeStr(mCalendar.getTime(),"yyyy-MM-dd");
                LogActivity.showActivity(getActivity(),user_id,corp_id,time, false);
                break;
            case R.id.iv_left:
                // Calendar.add rolls across month and year ends. Going back from the first of a
                // month gives the last day of the previous month, and that day's data is then
                // requested.
                mCalendar.add(Calendar.DATE, -1);
                getSignData();
                break;
            case R.id.iv_right:
                mCalendar.add(Calendar.DATE, 1);
                getSignData();
                break;
            case R.id.ll_sign1:
                signBtnChangePositon(1);
                break;
            case R.id.ll_sign2:
                signBtnChangePositon(2);
                break;
            case R.id.ll_sign3:
                signBtnChangePositon(3);
                break;
            case R.id.ll_sign4:
                signBtnChangePositon(4);
                break;
            case R.id.tv_update1:
                // All four update labels do the same thing: ask SignInMgr for the current address
                // for this activity.
                SignInMgr.getInstance().getCurrentAddress(getActivity());
                break;
            case R.id.tv_update2:
                SignInMgr.getInstance().getCurrentAddress(getActivity());
                break;
            case R.id.tv_update3:
                SignInMgr.getInstance().getCurrentAddress(getActivity());
                break;
            case R.id.tv_update4:
                SignInMgr.getInstance().getCurrentAddress(getActivity());
                break;
        }
    }

    private void initWifiAndLocation(){
    }

    private void onLeftOrRightDay(int dayChange) {
    }

    private void signBtnChangePositon(int current_state){
        // The parameter is the slot index 1 to 4 and shadows the field of the same name. signIn
        // stores it in that field.
        if(!isJoinGroup){
            ToastUtil.showToast(getActivity(), tips_sign);
        }else{
            signIn(current_state);
        }
    }

    private void signButtonChange(int current_state){
        // Runs after a successful sign-in and moves the visible sign button to the next slot. With
        // dayNum 1, slot 2 is the last, so signing it shows no further button.
        switch (current_state){
            case 1:
                llSign1.setVisibility(View.GONE);
                llSign2.setVisibility(View.VISIBLE);
                break;
            case 2:
                if(dayNum==1){
                    llSign2.setVisibility(View.GONE);
                }else{
                    llSign2.setVisibility(View.GONE);
                    llSign3.setVisibility(View.VISIBLE);
                }
                break;
            case 3:
                if(dayNum==1){
                    llSign3.setVisibility(View.GONE);
                }else{
                    llSign3.setVisibility(View.GONE);
                    llSign4.setVisibility(View.VISIBLE);
                }
                break;
            case 4:
                llSign4.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 获取当前的日期和星期
     * @return
     */
    private String getDateAndWeek(){
        // Pattern "E" adds the short weekday name in the device's default locale.
        return DateUtil.getTimeStr(mCalendar.getTime(), "yyyy年MM月dd日 E");
    }

    @SuppressWarnings("MissingPermission")
    private String getDeviceID() {
        // The result goes with every sign-in request as the device id. It is null when the
        // phone-state permission is missing.
        TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        try {
            return tm.getDeviceId();
        } catch (SecurityException e) {
            // no phone-state permission (always so for apps since API 29): no device id is sent
            return null;
        }
    }

    /**
     * 打卡
     * @param state  打卡次序：1到4
     */
    private void signIn(int state){
        // Saved before any check so that handleSignResult updates the slot of this tap. A later
        // tap before the reply overwrites it. The account's ids, not the arguments', are sent with
        // the request.
        this.current_state = state;
        String deviceID = getDeviceID();
        String time = DateUtil.getTimeStr(mCalendar.getTime(), "yyyy-MM-dd");
        String user_id = AccountManager.getInstance().getAccount().getUserId();
        String corp_id = "" + AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id();
        // Any configured wifi decides the sign-in on its own. If the phone is on wifi but its MAC
        // matches no entry, no request is sent and no tip changes.
        if(wifiList.size()>0){      //先检测是否有wifi考勤
            boolean isWifi = NetworkUtil.isWifi(getActivity());
            if(isWifi) {
                String mac = NetworkUtil.getCurrentWifiMac(getActivity());
                boolean isCheckWifi = false;
                for (WifiBean wifiBean : wifiList) {
                    // The loop does not stop at a match, so a duplicate MAC only sets the same tip
                    // twice. The request goes with the wifi name, no address and out flag 0.
                    if (mac.equals(wifiBean.getMac())) {
                        isCheckWifi = true;
                        setTips("已经进入wifi考勤");
                    }
                }
                if(isCheckWifi) {
                    String wifi_name = NetworkUtil.getCurrentWifiName(getActivity());
                    SignInMgr.getInstance().signIn(user_id, corp_id, time, state,wifi_name,null,0, "android", deviceID);
                }
            }else{
                ToastUtil.showToast(getActivity(), "请连接指定wifi");
                setTips("请连接指定wifi");
            }
        }else{
            // Waits only when a position is actually needed, that is when location rules exist or
            // outside attendance is allowed. Otherwise nothing below would send a request anyway.
            if (locationEvent == null && (locationList.size() > 0 || isOutavailable)) {
                // no position yet (the first fix is pending or location failed)
                setTips("正在定位，请稍后再打卡");
                return;
            }
            if(locationList.size()>0){  //检测定位是否在考勤范围
                // Worked case: with juli 300, a place 299.5 away counts as inside and one 300 away
                // does not. One match is enough, and the building name goes as the address with
                // out flag 0.
                DPoint start = new DPoint(locationEvent.getLat(), locationEvent.getLon());
                boolean isInner = false;
                for(LocationBean locationBean : locationList){
                    DPoint end = new DPoint(locationBean.getLatitude(), locationBean.getLongitude());
                    float distance = CoordinateConverter.calculateLineDistance(start, end);
                    if(distance < juli){
                        isInner = true;
                        setTips("已入考勤范围内");
                    }
                }
                if(isInner){
                    String address = locationEvent.getBuilding();
                    SignInMgr.getInstance().signIn(user_id,corp_id,time,state,"",address, 0,"android",deviceID);
                    // Returning here keeps an in-range sign-in from also being sent as an outside
                    // one when attendOut is enabled.
                    return;
                }
            }
            // Reached when no place is in range or none is configured. With outside attendance off
            // as well, no request is sent.
            if(isOutavailable){     //如果是外勤打卡
                String address = locationEvent.getBuilding();
                SignInMgr.getInstance().signIn(user_id,corp_id,time,state,"",address,1,"android",deviceID);
            }
        }
    }

    @Override
    public void onEventMainThread(IEventType iEventType) {
        // greenrobot EventBus calls this on the main thread, so views can be changed directly.
        super.onEventMainThread(iEventType);
        if(iEventType instanceof GetSignDataEvent2){     //获取到考勤数据
            GetSignDataEvent2 getSignDataEvent = (GetSignDataEvent2) iEventType;
            // tvGroup is null while the view is unbound, and then the loaded data is dropped.
            if(tvGroup != null) {
                signPrepare(getSignDataEvent);
            }
        }else if(iEventType instanceof GetLocationEvent){     //获取到位置信息
            locationEvent = (GetLocationEvent)iEventType;
            // Location events are stored whatever their flag, but only flag 1 refreshes the
            // display, and only while the views are bound.
            if(locationEvent.getFlag() == 1 && tvLocation1 != null) {
                handleLocation(locationEvent);
            }
        }else if(iEventType instanceof SignInEvent){     //处理打卡结果
            SignInEvent signInEvent = (SignInEvent) iEventType;
            // Flag 1 updates the tapped slot and flag 2 shows the server message. Other flags are
            // ignored.
            if(signInEvent.getFlag() == 1) {
                handleSignResult(signInEvent);
            }else if(signInEvent.getFlag() == 2){
                ToastUtil.showToast(getActivity(), signInEvent.getMsg());
            }
        }
    }

    /**
     * 处理打卡结果
     * @param signInEvent
     */
    private void handleSignResult(SignInEvent signInEvent){
        // current_state holds the slot of the latest signIn call. Values outside 1 to 4 change no
        // slot, and signButtonChange then does nothing either.
        switch (current_state){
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
        }
        signButtonChange(current_state);
    }

    /**
     * 处理位置
     * @param locationEvent
     */
    private void handleLocation(GetLocationEvent locationEvent){
        // Only refreshes the labels and tips and never sends a sign-in. The building name goes to
        // all four slots.
        String title = locationEvent.getBuilding();
        tvLocation1.setText(title);
        tvLocation2.setText(title);
        tvLocation3.setText(title);
        tvLocation4.setText(title);
        // Same wifi-first order as signIn. When wifi rules exist but the phone is not on wifi, the
        // tips are left unchanged.
        if(wifiList.size()>0){      //先检测是否有wifi考勤
            boolean isWifi = NetworkUtil.isWifi(getActivity());
            if(isWifi) {
                String mac = NetworkUtil.getCurrentWifiMac(getActivity());
                boolean isCheckWifi = false;
                for (WifiBean wifiBean : wifiList) {
                    if (mac.equals(wifiBean.getMac())) {
                        isCheckWifi = true;
                        setTips("已经进入wifi考勤");
                    }
                }
                if(!isCheckWifi) {
                    setTips("不在wifi考勤，请连接指定wifi");
                }
            }
        }else{
            // With no location rules, no tip is set. Otherwise any place closer than juli gives
            // the in-range tip, and none gives the out-of-range tip.
            if(locationList.size()>0){  //检测定位是否在考勤范围
                DPoint start = new DPoint(locationEvent.getLat(), locationEvent.getLon());
                boolean isInner = false;
                for(LocationBean locationBean : locationList){
                    DPoint end = new DPoint(locationBean.getLatitude(), locationBean.getLongitude());
                    float distance = CoordinateConverter.calculateLineDistance(start, end);
                    if(distance < juli){
                        isInner = true;
                        setTips("已入考勤范围内");
                    }
                }
                if(!isInner){
                    setTips("不在考勤范围内");
                }
            }
        }
    }

    private void setTips(String tips){
        // The same text goes to all four slots, so the tip is the same whichever slot is visible.
        tvTips1.setText(tips);
        tvTips2.setText(tips);
        tvTips3.setText(tips);
        tvTips4.setText(tips);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Sets the bound views to null. The null checks in onEventMainThread rely on this for
        // events that arrive with no view.
        ButterKnife.unbind(this);
    }

    /**
     * 显示没有规则的时间view
     */
    private void showNoRuleView() {
        // Used when the user is in no group: fixed 9:00 and 18:00 times, no icons or results for
        // slots 1 and 2, no sign buttons, and slots 3 and 4 hidden.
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
     * 签到准备
     */
    private void signPrepare(GetSignDataEvent2 getSignDataEvent) {
        // Group 0 means the user is in no attendance group. In that case the stored wifi and
        // location rules are not reset, but isJoinGroup set to false blocks signing.
        SignInDataBean.SignRecordResponseEntity response = getSignDataEvent.getSignInDataBean().getSignRecordResponse();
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
            // A workDay of 0 labels the day as a workday, and any other value as a holiday.
            if (response.getSignRecordResponseRule().getWorkDay() == 0) {
                tvDate.setText(getDateAndWeek() + "  工作日");
            } else {
                tvDate.setText(getDateAndWeek() + "  休假");
            }
            tvTime1.setText("上班时间：" + response.getSignRecordResponseRule().getWorkTime1());
            tvTime2.setText("下班时间：" + response.getSignRecordResponseRule().getOffWorkTime1());
            tvTime3.setText("上班时间：" + response.getSignRecordResponseRule().getWorkTime2());
            tvTime4.setText("下班时间：" + response.getSignRecordResponseRule().getOffWorkTime2());
            // timeNum 1 shows one pair of slots, and any other value shows all four. The server
            // state says how many slots are already signed.
            dayNum = response.getSignRecordResponseRule().getTimeNum();
            state = response.getSignRecordResponseSign().getState();
            if (dayNum == 1) {
                line2.setVisibility(View.GONE);
                line3.setVisibility(View.GONE);
                view3.setVisibility(View.GONE);
                view4.setVisibility(View.GONE);
                // With one pair, only states 0 to 2 are handled, and any other state leaves the
                // slots as they were. Each signed slot gets its status icon and stored address.
                if (state == 0) {
                    ivZhengchang1.setVisibility(View.GONE);
                    ivWaiqin1.setVisibility(View.GONE);
                    tvResult1.setText(" ");
                    llSign1.setVisibility(View.VISIBLE);
                    ivZhengchang2.setVisibility(View.GONE);
                    ivWaiqin2.setVisibility(View.GONE);
                    tvResult2.setText(" ");
                    llSign2.setVisibility(View.GONE);
                } else if (state == 1) {
                    int state1 = response.getSignRecordResponseSign().getState1();
                    setStateIcon(ivWaiqin1, ivZhengchang1, state1);
                    tvResult1.setText(response.getSignRecordResponseSign().getOnAddr1());
                    llSign1.setVisibility(View.GONE);
                    ivZhengchang2.setVisibility(View.GONE);
                    ivWaiqin2.setVisibility(View.GONE);
                    tvResult2.setText(" ");
                    llSign2.setVisibility(View.VISIBLE);
                } else if (state == 2) {
                    int state1 = response.getSignRecordResponseSign().getState1();
                    setStateIcon(ivWaiqin1, ivZhengchang1, state1);
                    tvResult1.setText(response.getSignRecordResponseSign().getOnAddr1());
                    llSign1.setVisibility(View.GONE);
                    int state2 = response.getSignRecordResponseSign().getState2();
                    setStateIcon(ivWaiqin2, ivZhengchang2, state2);
                    tvResult2.setText(response.getSignRecordResponseSign().getOffAddr1());
                    llSign2.setVisibility(View.GONE);
                }
            } else {
                line2.setVisibility(View.VISIBLE);
                line3.setVisibility(View.VISIBLE);
                view3.setVisibility(View.VISIBLE);
                view4.setVisibility(View.VISIBLE);
                // With two pairs, states 0 to 4 fill the signed slots in order, and the first
                // unsigned slot gets its button. Slot order is on 1, off 1, on 2, off 2.
                if (state == 0) {
                    ivZhengchang1.setVisibility(View.GONE);
                    ivWaiqin1.setVisibility(View.GONE);
                    tvResult1.setText("");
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
                } else if (state == 1) {
                    int state1 = response.getSignRecordResponseSign().getState1();
                    setStateIcon(ivWaiqin1, ivZhengchang1, state1);
                    tvResult1.setText(response.getSignRecordResponseSign().getOnAddr1());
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
                } else if (state == 2) {
                    int state1 = response.getSignRecordResponseSign().getState1();
                    setStateIcon(ivWaiqin1, ivZhengchang1, state1);
                    tvResult1.setText(response.getSignRecordResponseSign().getOnAddr1());
                    llSign1.setVisibility(View.GONE);
                    int state2 = response.getSignRecordResponseSign().getState2();
                    setStateIcon(ivWaiqin2, ivZhengchang2, state2);
                    tvResult2.setText(response.getSignRecordResponseSign().getOffAddr1());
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
                    setStateIcon(ivWaiqin1, ivZhengchang1, state1);
                    tvResult1.setText(response.getSignRecordResponseSign().getOnAddr1());
                    llSign1.setVisibility(View.GONE);
                    int state2 = response.getSignRecordResponseSign().getState2();
                    setStateIcon(ivWaiqin2, ivZhengchang2, state2);
                    tvResult2.setText(response.getSignRecordResponseSign().getOffAddr1());
                    llSign2.setVisibility(View.GONE);
                    int state3 = response.getSignRecordResponseSign().getState3();
                    setStateIcon(ivWaiqin3, ivZhengchang3, state3);
                    tvResult3.setText(response.getSignRecordResponseSign().getOnAddr2());
                    llSign3.setVisibility(View.GONE);
                    ivZhengchang4.setVisibility(View.GONE);
                    ivWaiqin4.setVisibility(View.GONE);
                    tvResult4.setText("");
                    llSign4.setVisibility(View.VISIBLE);
                } else if (state == 4) {
                    int state1 = response.getSignRecordResponseSign().getState1();
                    setStateIcon(ivWaiqin1, ivZhengchang1, state1);
                    tvResult1.setText(response.getSignRecordResponseSign().getOnAddr1());
                    llSign1.setVisibility(View.GONE);
                    int state2 = response.getSignRecordResponseSign().getState2();
                    setStateIcon(ivWaiqin2, ivZhengchang2, state2);
                    tvResult2.setText(response.getSignRecordResponseSign().getOffAddr1());
                    llSign2.setVisibility(View.GONE);
                    int state3 = response.getSignRecordResponseSign().getState3();
                    setStateIcon(ivWaiqin3, ivZhengchang3, state3);
                    tvResult3.setText(response.getSignRecordResponseSign().getOnAddr2());
                    llSign3.setVisibility(View.GONE);
                    int state4 = response.getSignRecordResponseSign().getState4();
                    setStateIcon(ivWaiqin4, ivZhengchang4, state4);
                    tvResult4.setText(response.getSignRecordResponseSign().getOffAddr2());
                    llSign4.setVisibility(View.GONE);
                }
            }
            llSign1.setVisibility(View.GONE);
            llSign2.setVisibility(View.GONE);
            llSign3.setVisibility(View.GONE);
            llSign4.setVisibility(View.GONE);
            // The day's rules replace the previous day's.
            isOutavailable = response.getSignRecordResponseRule().getAttendOut() == 1;
            wifiList.clear();
            locationList.clear();
            // attendArea becomes the new radius for the next range checks in signIn and
            // handleLocation.
            juli = response.getSignRecordResponseRule().getAttendArea();
            parseWifi(response.getSignRecordResponseRule().getAttendWifi());
            // An empty wifi or location string leaves that list empty, so that kind of check is
            // skipped.
            parseLocation(response.getSignRecordResponseRule().getAttendLocal());
        }
    }

    /**
     * 解析，存储wifi
     * @param attendWifi
     */
    private void parseWifi(String attendWifi){
        // The string must be a JSON array of WifiBean objects. Its entries are added to wifiList,
        // which signPrepare has just cleared.
        if(!TextUtils.isEmpty(attendWifi)){
            List<WifiBean> data = JSON.parseArray(attendWifi, WifiBean.class);
            wifiList.addAll(data);
        }
    }

    /**
     * 解析，存储定位
     * @param jsonString
     */
    private void parseLocation(String jsonString){
        // Same as parseWifi but for LocationBean entries, whose latitude and longitude feed the
        // distance check.
        if(!TextUtils.isEmpty(jsonString)){
            List<LocationBean> data = JSON.parseArray(jsonString, LocationBean.class);
            locationList.addAll(data);
        }
    }

    /**
     * Callers pass the slot's waiqin icon as iv1 and its zhengchang icon as iv2. Codes 1 to 4 set
     * iv1 to normal, late, early or overtime and hide iv2. Codes 5 to 8 set the same four images
     * but also show iv2: code 6, for example, shows the late image plus iv2. Code 9 shows the
     * absence image, 0 hides both, and any other code leaves both unchanged.
     */
    private void setStateIcon(ImageView iv1,ImageView iv2,int state){
        switch (state){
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
        }
    }
}
