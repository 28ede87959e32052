/*
 * Shows one user's records for a single month as a calendar with coloured dots, a count per status
 * and a list section per status. The month lives in mCalendar, starts at the current month and is
 * moved back or forward by the two arrow views; each move calls getData, which zeroes the counters
 * and lists and asks SignInMgr for that month. The reply comes back as a GetMonthRecordEvent on
 * the main thread. onEventMainThread builds the dot colours and feeds each DayRecordBean through
 * paseData and paseState to fill the counters and lists, then notifyDataSet pushes everything to
 * the views. Tapping a calendar day opens SignInDetailActivity for that date.
 */
package com.evrerel.qidian.attendance2.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.event.attendence2.GetMonthRecordEvent;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.attendance2.adapter.DayRecordAdapter;
import com.evrerel.qidian.attendance2.bean.DayRecordBean;
import com.evrerel.qidian.attendance2.bean.TimeAndDateBean;
import com.evrerel.qidian.attendance2.manager.SignInMgr;
import com.evrerel.qidian.common.base.activity.BaseEventActivity;
import com.evrerel.qidian.common.utils.DateUtil;
import com.evrerel.qidian.common.utils.MyLogger;
import com.evrerel.qidian.common.view.MyCalendar.Day;
import com.evrerel.qidian.common.view.MyCalendar.ExtendedCalendarView;
import com.evrerel.qidian.common.view.xlistview.MeasuredListView;
import com.evrerel.qidian.workmoments.util.ToastUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 本月考勤报表
 */
public class MonthRecordsActivity extends BaseEventActivity implements ExtendedCalendarView.OnDayClickListener {

    TextView tvName;
    TextView tvPhone;
    TextView tvGroup;
    ImageView ivLeft;
    TextView tvDate;
    ImageView ivRight;
    ExtendedCalendarView myCalendar;
    TextView tvZhengchang;
    TextView tvChidao;
    TextView tvZaotui;
    TextView tvWaiqin;
    TextView tvQueka;
    TextView tvJiaban;

    /**
     * Each MeasuredListView sits inside the LinearLayout declared after it, and notifyDataSet
     * hides that layout when the matching counter is zero.
     */
    MeasuredListView lvChidao;
    LinearLayout llChidao;
    MeasuredListView lvZaotui;
    LinearLayout llZaotui;
    MeasuredListView lvWaiqin;
    LinearLayout llWaiqin;
    MeasuredListView lvQueka;
    LinearLayout llQueka;
    MeasuredListView lvJiaban;
    LinearLayout llJiaban;

    /**
     * The month being shown. Only its year and month are used: it is formatted as yyyy年MM月 for the
     * header and as yyyy-MM for the request, and onClick shifts it one month at a time.
     */
    private Calendar mCalendar = Calendar.getInstance();

    /**
     * Per-status entries for the month shown, filled by paseState and handed to DayRecordAdapter.
     * getData clears them before every request, because paseState only appends to them.
     */
    private List<TimeAndDateBean> chidaoList = new ArrayList<>();
    private List<TimeAndDateBean> zaotuiList = new ArrayList<>();
    private List<TimeAndDateBean> waiqinList = new ArrayList<>();
    private List<TimeAndDateBean> quekaList = new ArrayList<>();
    private List<TimeAndDateBean> jiabanList = new ArrayList<>();

    /**
     * Counters filled by paseData and paseState, reset to zero in getData and shown by
     * notifyDataSet. zhengchang counts days, while the others count single states, so one day can
     * add more than one to them.
     */
    private int zhengchang;
    private int chidao;
    private int zaotui;
    private int waiqin;
    private int queka;
    private int jiaban;

    /**
     * Read from the launching intent in initData and passed unchanged to the month request, to
     * each DayRecordAdapter and to the detail screen.
     */
    private String crop_id;
    private String user_id;

    String user_name;
    String user_phone;

    /**
     * Starts this screen with the five values as string extras under their own names. initData
     * reads them back with the same keys, and group_name is only used for the group label.
     */
    public static void showActivity(Context c, String user_name, String user_phone, String user_id, String crop_id, String group_name) {
        Intent intent = new Intent(c, MonthRecordsActivity.class);
        intent.putExtra("user_name", user_name);
        intent.putExtra("user_phone", user_phone);
        intent.putExtra("user_id", user_id);
        intent.putExtra("crop_id", crop_id);
        intent.putExtra("group_name", group_name);
        c.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_month_records);
        // initData writes into tvName and the other view fields, so initView must already have
        // bound them before this call.
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initData() {
        super.initData();
        user_name = getIntent().getStringExtra("user_name");
        user_phone = getIntent().getStringExtra("user_phone");
        String group_name = getIntent().getStringExtra("group_name");
        tvName.setText(user_name);
        tvPhone.setText(user_phone);
        tvGroup.setText("考勤小组：" + group_name);
        crop_id = getIntent().getStringExtra("crop_id");
        user_id = getIntent().getStringExtra("user_id");
        // The header starts at the current month, which matches the initial value of mCalendar.
        String timeStr = DateUtil.getTimeStr(mCalendar.getTime(), "yyyy年MM月");
        tvDate.setText(timeStr);

        // The first request is made here, so the current month loads as soon as the screen opens.
        getData();
    }

    /**
     * Shows the loading dialog, which onEventMainThread dismisses when a GetMonthRecordEvent
     * arrives. Counters and lists must be zeroed first because the reply is added onto them;
     * without that, switching months would add the new month to the old totals.
     */
    private void getData() {
        showLoadingDiaolog();
        zhengchang = 0;

        chidao = 0;
        chidaoList.clear();

        zaotui = 0;
        zaotuiList.clear();

        waiqin = 0;
        waiqinList.clear();

        queka = 0;
        quekaList.clear();

        jiaban = 0;
        jiabanList.clear();

        // The month is sent as yyyy-MM. Results come back later through onEventMainThread, not as
        // a return value.
        SignInMgr.getInstance().getMonthAttend(crop_id, user_id, getTime());
    }

    @Override
    protected void initView() {
        super.initView();
        tvName = (TextView) findViewById(R.id.tv_name);
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        tvGroup = (TextView) findViewById(R.id.tv_group);
        ivLeft = (ImageView) findViewById(R.id.iv_left);
        tvDate = (TextView) findViewById(R.id.tv_date);
        ivRight = (ImageView) findViewById(R.id.iv_right);

        myCalendar = (ExtendedCalendarView) findViewById(R.id.myCalendar);
        tvZhengchang = (TextView) findViewById(R.id.tv_zhengchang);

        tvChidao = (TextView) findViewById(R.id.tv_chidao);
        tvZaotui = (TextView) findViewById(R.id.tv_zaotui);
        tvWaiqin = (TextView) findViewById(R.id.tv_waiqin);
        tvQueka = (TextView) findViewById(R.id.tv_queka);
        tvJiaban = (TextView) findViewById(R.id.tv_jiaban);
        lvChidao = (MeasuredListView) findViewById(R.id.lv_chidao);
        llChidao = (LinearLayout) findViewById(R.id.ll_chidao);
        lvZaotui = (MeasuredListView) findViewById(R.id.lv_zaotui);
        llZaotui = (LinearLayout) findViewById(R.id.ll_zaotui);
        lvWaiqin = (MeasuredListView) findViewById(R.id.lv_waiqin);
        llWaiqin = (LinearLayout) findViewById(R.id.ll_waiqin);
        lvQueka = (MeasuredListView) findViewById(R.id.lv_queka);
        llQueka = (LinearLayout) findViewById(R.id.ll_queka);
        lvJiaban = (MeasuredListView) findViewById(R.id.lv_jiaban);
        llJiaban = (LinearLayout) findViewById(R.id.ll_jiaban);

        tvLeftText.setText("考勤记录");
        tvRight.setVisibility(View.GONE);

        ivLeft.setOnClickListener(this);
        ivRight.setOnClickListener(this);
        myCalendar.setOnDayClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base activity is called first so that it still handles its own clicks. Both arrows
        // change mCalendar before redrawing the header and reloading, so the request always
        // matches the header.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_left:
                mCalendar.add(Calendar.MONTH, -1);// 月减1
                String timeStr = DateUtil.getTimeStr(mCalendar.getTime(), "yyyy年MM月");
                tvDate.setText(timeStr);
                getData();
                break;
            case R.id.iv_right:
                // Forward movement is blocked by comparing the displayed month with today's month
                // as formatted strings. If they match, the user only gets a toast and mCalendar is
                // left unchanged, so the screen never moves past the current month. From one month
                // earlier, one tap moves to the current month and a second tap shows the toast.
                String timeStr2 = DateUtil.getTimeStr(mCalendar.getTime(), "yyyy年MM月");
                String timeCurrent = DateUtil.getTimeStr(new Date(), "yyyy年MM月");
                if (timeStr2.equals(timeCurrent)) {
                    ToastUtil.showToast(this, "已经是最新的啦");
                } else {
                    mCalendar.add(Calendar.MONTH, 1);// 月加1
                    String time = DateUtil.getTimeStr(mCalendar.getTime(), "yyyy年MM月");
                    tvDate.setText(time);
                    getData();
                }
                break;
        }
    }

    @Override
    public void onDayClicked(AdapterView<?> adapter, View view, int position, long id, Day day) {
        Intent intent = new Intent(this, SignInDetailActivity.class);
        intent.putExtra("name", user_name);
        intent.putExtra("phone", user_phone);
        intent.putExtra("user_id", user_id);
        intent.putExtra("corp_id", crop_id);
        intent.putExtra("year", day.getYear());
        intent.putExtra("month", day.getMonth());
        intent.putExtra("day", day.getDay());
        startActivity(intent);
    }


    /**
     * 得到日历的时间
     *
     * @return yyyy-MM
     */
    private String getTime() {
        // This is the request format, which differs from the yyyy年MM月 text in the header.
        return DateUtil.getTimeStr(mCalendar.getTime(), "yyyy-MM");
    }

    /**
     * 解析数据
     */
    private void paseData(DayRecordBean dayRecordBean) {
        dayRecordBean.getIfOnDay();
        int dayNum = dayRecordBean.getDayNum();
        if (dayNum == 1) {
            int onState1 = dayRecordBean.getOnState1();
            int offState1 = dayRecordBean.getOffState1();
            if ((onState1 == 1 || onState1 == 5) && (offState1 == 1 || offState1 == 5)) {
                zhengchang++;
            }
            paseState(onState1, 1, dayRecordBean);
            paseState(offState1, 2, dayRecordBean);
        } else if (dayNum == 2) {
            int onState1 = dayRecordBean.getOnState1();
            int offState1 = dayRecordBean.getOffState1();
            int onState2 = dayRecordBean.getOnState2();
            int offState2 = dayRecordBean.getOffState2();
            if ((onState1 == 1 || onState1 == 5) && (offState1 == 1 || offState1 == 5) && (onState2 == 1 || onState2 == 5) && (offState2 == 1 || offState2 == 5)) {
                zhengchang++;
            }
            paseState(onState1, 1, dayRecordBean);
            paseState(offState1, 2, dayRecordBean);
            paseState(onState2, 3, dayRecordBean);
            paseState(offState2, 4, dayRecordBean);
        }
    }

    /**
     * Maps one state code to counters and lists; each entry records the day's date and the time
     * from the slot given by index. Code 1 and any code not listed add nothing. Codes 6, 7 and 8
     * raise two counters and put the same TimeAndDateBean object into both lists, so a change to
     * it in one list also shows in the other.
     */
    private void paseState(int state, int index, DayRecordBean dayRecordBean) {
        switch (state) {
            case 1://1=正常
                break;
            case 2://2=迟到
                chidao++;
                String time1 = getTimeString(index, dayRecordBean);
                TimeAndDateBean bean1 = new TimeAndDateBean();
                bean1.setTime(time1);
                bean1.setDate(dayRecordBean.getDate());
                chidaoList.add(bean1);
                break;
            case 3://3=早退
                zaotui++;
                String time3 = getTimeString(index, dayRecordBean);
                MyLogger.getLogger().d("SignInMgr::" + time3);
                TimeAndDateBean bean3 = new TimeAndDateBean();
                bean3.setTime(time3);
                bean3.setDate(dayRecordBean.getDate());
                zaotuiList.add(bean3);
                break;
            case 4://4=加班
                jiaban++;
                String time4 = getTimeString(index, dayRecordBean);
                TimeAndDateBean bean4 = new TimeAndDateBean();
                bean4.setTime(time4);
                bean4.setDate(dayRecordBean.getDate());
                jiabanList.add(bean4);
                break;
            case 5://5=外勤
                waiqin++;
                String time5 = getTimeString(index, dayRecordBean);
                TimeAndDateBean bean5 = new TimeAndDateBean();
                bean5.setTime(time5);
                bean5.setDate(dayRecordBean.getDate());
                waiqinList.add(bean5);
                break;
            case 6://6=迟到外勤
                chidao++;
                String time6 = getTimeString(index, dayRecordBean);
                TimeAndDateBean bean6 = new TimeAndDateBean();
                bean6.setTime(time6);
                bean6.setDate(dayRecordBean.getDate());
                chidaoList.add(bean6);

                waiqin++;
                waiqinList.add(bean6);
                break;
            case 7://7=早退外勤
                zaotui++;
                String time7 = getTimeString(index, dayRecordBean);
                TimeAndDateBean bean7 = new TimeAndDateBean();
                bean7.setTime(time7);
                bean7.setDate(dayRecordBean.getDate());
                zaotuiList.add(bean7);

                waiqin++;
                waiqinList.add(bean7);
                break;
            case 8://8=加班外勤
                jiaban++;
                String time8 = getTimeString(index, dayRecordBean);
                TimeAndDateBean bean8 = new TimeAndDateBean();
                bean8.setTime(time8);
                bean8.setDate(dayRecordBean.getDate());
                jiabanList.add(bean8);

                waiqin++;
                waiqinList.add(bean8);
                break;
            case 9://9=缺卡
                // These entries get no time, only the date and setQueka(true).
                queka++;
                TimeAndDateBean bean9 = new TimeAndDateBean();
                bean9.setDate(dayRecordBean.getDate());
                bean9.setQueka(true);
                quekaList.add(bean9);
                break;
        }
    }

    private String getTimeString(int index, DayRecordBean dayRecordBean) {
        // Index 1 to 4 selects onTime1, offTime1, onTime2 or offTime2, in the order paseData uses;
        // any other index gives an empty string.
        return index == 1 ? dayRecordBean.getOnTime1() :
                index == 2 ? dayRecordBean.getOffTime1() :
                index == 3 ? dayRecordBean.getOnTime2() :
                index == 4 ? dayRecordBean.getOffTime2() : "";
    }

    /**
     * Runs once per successful reply, after every record has been parsed, so the counters are
     * final. The calendar gets mCalendar and the colour list, which holds one entry per record in
     * reply order. The labels use 天 for zhengchang and 次 for the rest.
     */
    private void notifyDataSet(ArrayList<Integer> dotColorList) {
        if (mCalendar != null) {
            myCalendar.refreshView(mCalendar, dotColorList);
        }
        tvZhengchang.setText(zhengchang + "天");
        tvChidao.setText(chidao + "次");
        tvZaotui.setText(zaotui + "次");
        tvWaiqin.setText(waiqin + "次");
        tvQueka.setText(queka + "次");
        tvJiaban.setText(jiaban + "次");
        //迟到
        if (chidao > 0) {
            llChidao.setVisibility(View.VISIBLE);
            DayRecordAdapter adapter = new DayRecordAdapter(this, user_name, user_phone, user_id, crop_id);
            lvChidao.setAdapter(adapter);
            adapter.refreshData(chidaoList);
        } else {
            llChidao.setVisibility(View.GONE);
        }

        //早退
        if (zaotui > 0) {
            llZaotui.setVisibility(View.VISIBLE);
            DayRecordAdapter adapter = new DayRecordAdapter(this, user_name, user_phone, user_id, crop_id);
            lvZaotui.setAdapter(adapter);
            adapter.refreshData(zaotuiList);
        } else {
            llZaotui.setVisibility(View.GONE);
        }

        //外勤
        if (waiqin > 0) {
            llWaiqin.setVisibility(View.VISIBLE);
            DayRecordAdapter adapter = new DayRecordAdapter(this, user_name, user_phone, user_id, crop_id);
            lvWaiqin.setAdapter(adapter);
            adapter.refreshData(waiqinList);
        } else {
            llWaiqin.setVisibility(View.GONE);
        }

        //缺卡
        if (queka > 0) {
            llQueka.setVisibility(View.VISIBLE);
            DayRecordAdapter adapter = new DayRecordAdapter(this, user_name, user_phone, user_id, crop_id);
            lvQueka.setAdapter(adapter);
            adapter.refreshData(quekaList);
        } else {
            llQueka.setVisibility(View.GONE);
        }

        //加班
        if (jiaban > 0) {
            llJiaban.setVisibility(View.VISIBLE);
            DayRecordAdapter adapter = new DayRecordAdapter(this, user_name, user_phone, user_id, crop_id);
            lvJiaban.setAdapter(adapter);
            adapter.refreshData(jiabanList);
        } else {
            llJiaban.setVisibility(View.GONE);
        }
    }

    /**
     * 将字符串转为时间
     */
    private Calendar stringToCalendar(String time) {
        // Parses a yyyy-MM string into a Calendar set to the first day of that month. On a
        // ParseException it prints the trace and returns null.
        Date date = null;
        Calendar calendar = null;
        try {
            //注意format的格式要与日期String的格式相匹配
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
            date = sdf.parse(time);
            calendar = Calendar.getInstance();
            calendar.setTime(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return calendar;
    }

    @Override
    public void onEventMainThread(IEventType event) {
        if (event instanceof GetMonthRecordEvent) {
            dismissLoadingDialog();
            GetMonthRecordEvent getMonthRecordEvent = (GetMonthRecordEvent) event;
            int flag = getMonthRecordEvent.getFlag();
            if (flag == 1) {
                List<DayRecordBean> lsitData = getMonthRecordEvent.getListData();

                // One colour value is added per record. ifOnDay 1 gives 2; ifOnDay 2 gives 5 when
                // onState1 is 4 or 8 and 0 otherwise; any other ifOnDay gives 0. For example, a
                // record with ifOnDay 2 and onState1 8 adds 5.
                ArrayList<Integer> dotColorList = new ArrayList<>();
                for (DayRecordBean dayRecordBean : lsitData) {
                    int ifOnDay = dayRecordBean.getIfOnDay();
                    if (ifOnDay == 1) {
                        dotColorList.add(2);
                    } else if (ifOnDay == 2) {
                        int state1 = dayRecordBean.getOnState1();
                        if (state1 == 4 || state1 == 8) {
                            dotColorList.add(5);
                        } else {
                            dotColorList.add(0);
                        }
                    } else {
                        dotColorList.add(0);
                    }
                    // Every record is parsed whatever branch chose its colour, so the dots and the
                    // counts come from the same pass over the list.
                    paseData(dayRecordBean);
                }
                notifyDataSet(dotColorList);
            }
        }
    }


}
