/*
 * Lets a user view and edit an attendance group's sign-in rules: working days, one or two shifts,
 * check-in locations, Wi-Fi networks, valid distance and whether out-of-office check-in is
 * allowed. The mode depends on how the screen is opened. showActivity edits an existing group: it
 * requests that group's rules through SignInMgr, and handleData applies them when GetRuleEvent
 * arrives. showNewGroupActivity passes a name and members, so the confirm button creates a group
 * instead. Edits made in child screens come back through onActivityResult, keyed by request code,
 * and are held in fields that createGroup and saveRule both serialize.
 */
package com.evrerel.qidian.attendance2.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.evrerel.qidian.R;
import com.evrerel.qidian.app.event.attendence2.CreateGroupEvent;
import com.evrerel.qidian.app.event.attendence2.GetRuleEvent;
import com.evrerel.qidian.app.event.attendence2.RefreshGroupListEvent;
import com.evrerel.qidian.app.event.attendence2.SaveRuleEvent;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.attendance.activity.AddWifiActivity;
import com.evrerel.qidian.attendance2.adapter.LocationAdapter;
import com.evrerel.qidian.attendance2.adapter.WifiAdapter;
import com.evrerel.qidian.common.location.bean.LocationBean;
import com.evrerel.qidian.attendance2.bean.RuleBean;
import com.evrerel.qidian.attendance2.bean.WifiBean;
import com.evrerel.qidian.attendance2.manager.SignInMgr;
import com.evrerel.qidian.common.base.activity.BaseEventActivity;
import com.evrerel.qidian.common.location.GaoDeLocationActivity;
import com.evrerel.qidian.common.utils.DateUtil;
import com.evrerel.qidian.common.view.MySwitch;
import com.evrerel.qidian.common.view.dialog.Dialog;
import com.evrerel.qidian.common.view.dialog.DialogFragment;
import com.evrerel.qidian.common.view.dialog.SimpleDialog;
import com.evrerel.qidian.common.view.xlistview.MeasuredListView;
import com.evrerel.qidian.workmoments.util.ToastUtil;
import com.evrerel.qidian.main.manager.AccountManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 设置考勤规则页面
 */

public class SignInRulesActivity extends BaseEventActivity {


    /**
     * View fields are bound in initView. tvWorktime1 to tvWorktime4 show the start and end of the
     * first and second shift.
     */
    TextView tvWorkday;
    RelativeLayout rlWorkday;
    TextView tvWorktime,tvWorktime1, tvWorktime2,tvWorktime3,tvWorktime4;
    RelativeLayout rlWorktime;
    RelativeLayout rlAddLocation;
    MeasuredListView lvLocation;
    RelativeLayout rlRange;
    TextView tvJuli;
    RelativeLayout rlWifi;
    MeasuredListView lvWifi;
    /**
     * The switch state is only read at submit time, when it is converted into out.
     */
    MySwitch switchOutside;
    /**
     * llYiban and llErban wrap the first-shift and second-shift rows; handleData shows the second
     * row only when dayNum is 2.
     */
    View llYiban;
    View llErban;

    private LocationAdapter mLocationAdapter;
    private WifiAdapter mWifiAdapter;

    /**
     * Opens the screen in edit mode. No "is_new_group" extra is set, so initData fetches the rules
     * for group_id.
     */
    public static void showActivity(Context context, String user_id,String group_id){
        Intent intent = new Intent(context, SignInRulesActivity.class);
        intent.putExtra("user_id",user_id);
        intent.putExtra("group_id",group_id);
        context.startActivity(intent);
    }

    /**
     * Set from the intent in initData; it decides whether the confirm button calls createGroup or
     * saveRule.
     */
    private boolean isNewGroup = false; //是否从创建群组过来
    private String group_name,group_memebers;//群名，群成员

    /**
     * 跳转到该页面
     * @param context
     * @param group_name 群名
     * @param group_members 群成员
     */
    public static void showNewGroupActivity(Activity context, String group_name, String group_members){
        Intent intent = new Intent(context, SignInRulesActivity.class);
        intent.putExtra("is_new_group",true);
        intent.putExtra("group_name",group_name);
        intent.putExtra("group_members",group_members);


        // The caller gets RESULT_OK once CreateGroupEvent reports success. Request code 100
        // belongs to the caller, separate from the 100 this screen uses for SetWorkDayActivity.
        context.startActivityForResult(intent,100);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in_rules);
        // setContentView has already run initView, which creates the adapters that parseLocation and parseWifi
        // refresh when the rules arrive.
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initView() {
        super.initView();
        // Back navigation finishes without sending anything, so unsaved edits are dropped.
        initNavigation(0, new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setTitle("设置考勤规则");
        tvWorkday = (TextView) findViewById(R.id.tv_workday);
        rlWorkday = (RelativeLayout) findViewById(R.id.rl_workday);
        tvWorktime = (TextView) findViewById(R.id.tv_worktime);
        rlWorktime = (RelativeLayout) findViewById(R.id.rl_worktime);
        tvWorktime1 = (TextView) findViewById(R.id.tv_worktime_1);
        tvWorktime2 = (TextView) findViewById(R.id.tv_worktime_2);
        tvWorktime3 = (TextView) findViewById(R.id.tv_worktime_3);
        tvWorktime4 = (TextView) findViewById(R.id.tv_worktime_4);
        rlAddLocation = (RelativeLayout) findViewById(R.id.rl_add_location);
        lvLocation = (MeasuredListView) findViewById(R.id.lv_location);
        rlRange = (RelativeLayout) findViewById(R.id.rl_range);
        tvJuli = (TextView) findViewById(R.id.tv_juli);
        rlWifi = (RelativeLayout) findViewById(R.id.rl_wifi);
        lvWifi = (MeasuredListView) findViewById(R.id.lv_wifi);
        switchOutside = (MySwitch) findViewById(R.id.switch_outside);
        llYiban = findViewById(R.id.ll_yiban);
        llErban = findViewById(R.id.ll_erban);

        // The five rows and the title confirm button all route to onClick.
        rlAddLocation.setOnClickListener(this);
        rlRange.setOnClickListener(this);
        rlWifi.setOnClickListener(this);
        rlWorkday.setOnClickListener(this);
        rlWorktime.setOnClickListener(this);
        findViewById(R.id.title_confirm_btn).setOnClickListener(this);

        mLocationAdapter = new LocationAdapter(this);
        lvLocation.setAdapter(mLocationAdapter);

        mWifiAdapter = new WifiAdapter(this);
        lvWifi.setAdapter(mWifiAdapter);
    }

    private String user_id;
    private String group_id;
    @Override
    protected void initData() {
        super.initData();

        isNewGroup = getIntent().getBooleanExtra("is_new_group",false);

        if (isNewGroup){
            group_name = getIntent().getStringExtra("group_name");
            group_memebers = getIntent().getStringExtra("group_members");
        }else {
            // Dismissed in onEventMainThread when GetRuleEvent arrives, whatever its flag.
            showLoadingDiaolog();

            user_id = getIntent().getStringExtra("user_id");
            group_id = getIntent().getStringExtra("group_id");

            // The current time is sent as "yyyy-MM-dd HH:mm:ss" with group_id; the reply comes
            // back as GetRuleEvent on the event bus.
            String nowTime = DateUtil.getTimeStr(new Date(), "yyyy-MM-dd HH:mm:ss");
            SignInMgr.getInstance().getRules(group_id,nowTime);
        }

    }

    /**
     * Each builder is recreated every time its dialog is opened.
     */
    Dialog.Builder workday_builder = null;
    Dialog.Builder distance_builder = null;


    private int attendType = 1; //1 表示按法定节假日考勤 2表示按周
    /**
     * Defaults used for a new group, kept in edit mode until handleData overwrites them; time3 and
     * time4 stay null until a second shift is set or loaded.
     */
    private int dayNum = 1;
    private String time1= "9:00";
    private String time2 = "18:00";
    private int late = 5;
    private int eraly = 5;
    /**
     * Distance in metres, shown with a "米" suffix; showDialogValidity_distance derives its
     * preselected item from it.
     */
    private int juli = 1000;
    /**
     * 1 allows out-of-office check-in and 0 does not; recomputed from switchOutside at submit.
     */
    private int out = 0;

    private String weekday;//当attendType = 2时，该字段才有效


    /**
     * Collect entries parsed from the server plus any the user adds; both are serialized to JSON
     * on submit.
     */
    private ArrayList<LocationBean> locationList = new ArrayList<>();
    private ArrayList<WifiBean> wifiList = new ArrayList<>();

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Each child screen gets the current values so it can prefill. Results return with codes
        // 100 (work days), 101 (work times), REQUEST_TO_SEND_LOCATION or REQUEST_WIFI_SELECT.
        switch (v.getId()){
            case R.id.rl_workday:
                Intent workdayIntent = new Intent(this,SetWorkDayActivity.class);
                workdayIntent.putExtra("attendType",attendType);
                workdayIntent.putExtra("weekday",weekday);
                startActivityForResult(workdayIntent,100);
                break;
            case R.id.rl_worktime:
                Intent workTimeIntent = new Intent(this,WorkTimeSettingActivity.class);
                workTimeIntent.putExtra("dayNum",dayNum);
                workTimeIntent.putExtra("time1",time1);
                workTimeIntent.putExtra("time2",time2);
                workTimeIntent.putExtra("time3",time3);
                workTimeIntent.putExtra("time4",time4);
                workTimeIntent.putExtra("late",late);
                workTimeIntent.putExtra("eraly",eraly);
                startActivityForResult(workTimeIntent,101);
                break;
            case R.id.rl_add_location:
                GaoDeLocationActivity.showActivityForResult(this,GaoDeLocationActivity.REQUEST_TO_SEND_LOCATION);
                break;
            case R.id.rl_range:
                showDialogValidity_distance();
                break;
            case R.id.rl_wifi:
                Intent intent1 = new Intent(this, AddWifiActivity.class);
                startActivityForResult(intent1, AddWifiActivity.REQUEST_WIFI_SELECT);
                break;
            case R.id.title_confirm_btn:
                // The loading dialog is dismissed by the reply event, or directly by createGroup
                // when no location has been added.
                showLoadingDiaolog();
                if (isNewGroup){ //新建群
                    createGroup();
                }else { //修改群
                    saveRule();
                }

                break;

        }
    }

    private String time3,time4;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == RESULT_OK){

            // A missing extra yields 0, which matches neither branch, so the label keeps its old
            // text while attendType becomes 0.
            attendType = data.getIntExtra("attendType",0);

            if (attendType == 2){
                weekday = data.getStringExtra("weekday");

                // The label is "周" followed by the weekday string exactly as returned.
                tvWorkday.setText("周"+weekday);
            }else if (attendType == 1){
                tvWorkday.setText("按法定节假日考勤");
            }

        }else if (requestCode == 101 && resultCode == RESULT_OK){

            // A missing dayNum yields 0, so neither branch runs; the time and interval fields are
            // still overwritten.
            dayNum = data.getIntExtra("dayNum",0);
            time1 = data.getStringExtra("time1");
            time2 = data.getStringExtra("time2");
            time3 = data.getStringExtra("time3");
            time4 = data.getStringExtra("time4");
            late = data.getIntExtra("late",0);
            eraly = data.getIntExtra("eraly",0);

            if (dayNum == 1){
                llErban.setVisibility(View.VISIBLE);
                llErban.setVisibility(View.GONE);


                // For a single shift, time3 and time4 are kept but not displayed.
                tvWorktime1.setText("上班："+time1);
                tvWorktime2.setText("下班："+time2);
            }else if (dayNum == 2){
                llErban.setVisibility(View.VISIBLE);
                llErban.setVisibility(View.VISIBLE);

                tvWorktime1.setText("上班："+time1);
                tvWorktime2.setText("下班："+time2);
                tvWorktime3.setText("上班："+time3);
                tvWorktime4.setText("下班："+time4);
            }

        }else if (requestCode == GaoDeLocationActivity.REQUEST_TO_SEND_LOCATION && resultCode == RESULT_OK){

            LocationBean locationBean = new LocationBean();
            locationBean.setTitle(data.getStringExtra("title"));
            locationBean.setAddress(data.getStringExtra("address"));
            // Missing coordinates default to 0.
            locationBean.setLatitude(data.getDoubleExtra("latitude", 0));
            locationBean.setLongitude(data.getDoubleExtra("longitude", 0));
            // Appended without a duplicate check, so picking the same place twice lists it twice.
            locationList.add(locationBean);
            mLocationAdapter.refreshData(locationList);
        }else if (requestCode == AddWifiActivity.REQUEST_WIFI_SELECT && resultCode == RESULT_OK){
            WifiBean wifiBean = new WifiBean();
            // The selected network comes back as a ScanResult: SSID becomes the name and BSSID the
            // mac. A null result adds nothing.
            ScanResult scanResult = data.getParcelableExtra("select_wifi");
            if (scanResult != null) {
                wifiBean.setName(scanResult.SSID);
                wifiBean.setMac(scanResult.BSSID);
                wifiList.add(wifiBean);
                mWifiAdapter.refreshData(wifiList);
            }
        }
    }

    @Override
    public void onEventMainThread(IEventType event) {
        if (event instanceof GetRuleEvent){
            dismissLoadingDialog();
            GetRuleEvent getRuleEvent = (GetRuleEvent) event;
            if (getRuleEvent.getFlag() == 1){ //根据群id 获取规则成功

                handleData(getRuleEvent.getRuleBean());
            }
        }else if (event instanceof SaveRuleEvent){
            dismissLoadingDialog();
            SaveRuleEvent saveRuleEvent = (SaveRuleEvent) event;
            if (saveRuleEvent.getFlag() == 1){
                // Tells group list screens to reload before this screen closes.
                EventBus.getDefault().post(new RefreshGroupListEvent());
                finish();
            }
        }else if (event instanceof CreateGroupEvent){
            dismissLoadingDialog();
            CreateGroupEvent createGroupEvent = (CreateGroupEvent) event;
            if (createGroupEvent.getFlag() == 1){
                ToastUtil.showToast(this,"考勤组创建成功");

                EventBus.getDefault().post(new RefreshGroupListEvent());

                // Reports success to the caller that started this screen through
                // showNewGroupActivity.
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    /**
     * 处理服务器的数据
     * @param ruleBean
     */
    private void handleData(RuleBean ruleBean) {
        //考勤班次 1 表示1班 2 表示2班
        int timeNum = ruleBean.getRuleResponse().getTimeNum();
        // A response with timeNum 0 leaves every default field and view as it was.
        if (timeNum == 0) return;
        dayNum = timeNum;

        attendType = ruleBean.getRuleResponse().getAttendType();

        if (attendType == 1){
            tvWorkday.setText("按法定节假日考勤");
        }else if (attendType == 2){
            // attendPeriod is read only for type 2; for type 1 weekday keeps its previous value,
            // null by default.
            weekday =  ruleBean.getRuleResponse().getAttendPeriod();
            tvWorkday.setText("周"+weekday);
        }

        time1 = ruleBean.getRuleResponse().getWorkTime1();
        time2 = ruleBean.getRuleResponse().getOffWorkTime1();
        time3 = ruleBean.getRuleResponse().getWorkTime2();
        time4 = ruleBean.getRuleResponse().getOffWorkTime2();
        //上班打卡时间范围
        late = ruleBean.getRuleResponse().getWorkInterval();
        //下班提前打卡范围
        eraly = ruleBean.getRuleResponse().getOffInterval();

        if (dayNum == 1){ //一班制

            llYiban.setVisibility(View.VISIBLE);
            llErban.setVisibility(View.GONE);

            tvWorktime1.setText("上班:"+time1);
            tvWorktime2.setText("下班:"+time2);

        }else if (dayNum == 2){ //两班制

            llYiban.setVisibility(View.VISIBLE);
            llErban.setVisibility(View.VISIBLE);

            tvWorktime1.setText("上班:"+time1);
            tvWorktime2.setText("下班:"+time2);

            tvWorktime3.setText("上班:"+time3);
            tvWorktime4.setText("下班:"+time4);
        }

        // attendLocal and attendWifi are JSON array strings, turned into beans by fastjson in the
        // parse helpers.
        String attendLocation =  ruleBean.getRuleResponse().getAttendLocal();
        parseLocation(attendLocation);

        String attendWifi = ruleBean.getRuleResponse().getAttendWifi();
        parseWifi(attendWifi);

        //打卡有效范围
        juli = ruleBean.getRuleResponse().getAttendArea();
        // Same "<number>米" format as the distance dialog items, e.g. 500 shows "500米".
        tvJuli.setText(juli+"米");


        //是否允许外勤打卡 1表示允许打卡 0表示不允许打卡
        out = ruleBean.getRuleResponse().getAttendOut();
        // Any value other than 1 leaves the switch unchecked.
        if (out == 1){
            switchOutside.setChecked(true);
        }else {
            switchOutside.setChecked(false);
        }
    }

    /**
     * 解析wifi数据
     * @param attendWifi 从服务器返回的json字符串
     */
    private void parseWifi(String attendWifi) {
        // A null or empty string is skipped. Parsed items are appended to whatever wifiList
        // already holds, then the adapter is refreshed with the whole list.
        if (!TextUtils.isEmpty(attendWifi)){

            List<WifiBean> wifiLists = JSON.parseArray(attendWifi, WifiBean.class);

            wifiList.addAll(wifiLists);
            mWifiAdapter.refreshData(wifiList);
        }
    }

    /**
     * 解析地址数据
     * @param locationJson
     */
    private void parseLocation(String locationJson) {
        if (!TextUtils.isEmpty(locationJson)){

            // Same handling as parseWifi: nothing happens on an empty string, and parsed beans are
            // appended to locationList.
            List<LocationBean> locationBeans = JSON.parseArray(locationJson, LocationBean.class);

            locationList.addAll(locationBeans);
            mLocationAdapter.refreshData(locationList);
        }
    }

    /**
     * 创建群
     */
    private void createGroup(){
        user_id = AccountManager.getInstance().getAccount().getUserId();
        //json格式的地址考勤地址数据
        String attend_local = JSON.toJSONString(locationList);
        //json格式的wifi的数据
        String attend_wifi = JSON.toJSONString(wifiList);

        out = switchOutside.isChecked() ? 1 : 0;
        // At least one location is required. Otherwise no request is sent, the loading dialog is
        // closed and a toast asks for a location; success arrives as CreateGroupEvent.
        if (locationList != null && locationList.size() > 0){
        SignInMgr.getInstance().createGroup(group_name,group_memebers,attendType,
                weekday,dayNum,time1,time2,time3,time4,late,eraly,attend_local,
                juli,attend_wifi,out);
        }else {
            dismissLoadingDialog();
            ToastUtil.showToast(this,"请至少添加一个考勤地点");
        }
    }

    /**
     * 保存规则
     */
    private void saveRule() {
        // Sends the logged-in user id with group_id from the intent. The lists go as they are,
        // even when empty, and the reply arrives as SaveRuleEvent.
        user_id = AccountManager.getInstance().getAccount().getUserId();
        //json格式的地址考勤地址数据
        String attend_local = JSON.toJSONString(locationList);
        //json格式的wifi的数据
        String attend_wifi = JSON.toJSONString(wifiList);

        out = switchOutside.isChecked() ? 1 : 0;

        SignInMgr.getInstance().setRules(user_id,group_id,dayNum,time1,time2,time3,time4,
                late,eraly,attend_local,attend_wifi,juli,out,attendType,weekday);
    }

    /**
     * Ordered Sunday first, matching parseWeekDay, where Sunday is 1 and Saturday is 7.
     */
    String[] weekDays = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    /**
     * Multi-choice dialog with indices 1 to 5 preselected, i.e. Monday to Friday in weekDays
     * order.
     */
    protected void showDialogDays() {
        workday_builder = new SimpleDialog.Builder(R.style.AppThemeDialog_Light) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                CharSequence[] values = getSelectedValues();
                // The toast shows when nothing is selected, yet the dialog still goes on to the
                // default positive handling.
                if(values == null){
                    Toast.makeText(SignInRulesActivity.this,"请选择考勤日",Toast.LENGTH_SHORT).show();
                }

                super.onPositiveActionClicked(fragment);
            }
        };
        ((SimpleDialog.Builder)workday_builder).multiChoiceItems(weekDays, 1,2,3,4,5)
                .title("考勤日")
                .positiveAction("确定");

        DialogFragment workday_fragment = DialogFragment.newInstance(workday_builder);

        workday_fragment.show(getSupportFragmentManager(), "");
    }

    //根据中文星期返回一个 int型的星期，周日为1
    public int parseWeekDay (String china_week){
        // china_week must be non-null. Surrounding spaces are trimmed, e.g. " 周三 " gives 4; any
        // text that is not one of the seven names gives 0.
        String s = china_week.trim();
        if("周日".equals(s)){
            return 1;
        }else if("周一".equals(s)){
            return 2;
        }else if("周二".equals(s)){
            return 3;
        }else if("周三".equals(s)){
            return 4;
        }else if("周四".equals(s)){
            return 5;
        }else if("周五".equals(s)){
            return 6;
        }else if("周六".equals(s)){
            return 7;
        }
        return 0;
    }

    protected void showDialogValidity_distance() {
        // The positive handler reads the chosen label and updates both the text view and juli.
        distance_builder = new SimpleDialog.Builder(R.style.AppThemeDialog_Light) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                // The label's last character "米" is removed before parsing, e.g. "300米" becomes
                // 300.
                String value = (String) this.getSelectedValue();
                tvJuli.setText(value);
                juli = Integer.parseInt(value.substring(0,value.length()-1));
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                // Cancel only closes the dialog; juli and tvJuli stay unchanged.
                super.onNegativeActionClicked(fragment);
            }
        };
        ((SimpleDialog.Builder)distance_builder).items(new String[]{"200米", "300米", "400米", "500米", "600米", "700米", "800米",  "900米", "1000米"},(juli/100-2) >=0 ? (juli/100-2) : 0)
                .title("打卡有效范围")
                .positiveAction("确定")
                .negativeAction("取消");

        DialogFragment distance_fragment = DialogFragment.newInstance(distance_builder);

        distance_fragment.show(getSupportFragmentManager(), "");
    }

}
