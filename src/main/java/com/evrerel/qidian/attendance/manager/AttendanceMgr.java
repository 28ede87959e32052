/*
 * Manages a user's attendance features. It schedules daily on-duty and off-duty reminder alarms
 * from locally cached rules, and it watches geofences and the connected Wi-Fi to tell whether the
 * device is at a workplace. It also wraps the server calls for sign-in, records, rules and
 * statistics. Every network method builds corp_id and user_id from the current account, sends the
 * request through HttpEqClient and parses the reply with fastjson; it reports the outcome only by
 * posting an event on the default EventBus, so callers subscribe rather than read return values.
 * Rules fetched by getAttendanceRules are cached in shared preferences per corporation and read
 * back through getRules by init, doSignAlert, checkWifi and registLocationBroadcast. A successful
 * sign-in stores its time in preferences, and doSignAlert reads that time to suppress an on-duty
 * reminder.
 */
package com.evrerel.qidian.attendance.manager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.model.LatLng;
import com.evrerel.qidian.app.RCSApp;
import com.evrerel.qidian.app.event.attendence.AttendanceGetRulesEvent;
import com.evrerel.qidian.app.event.attendence.AttendanceLocationEvent;
import com.evrerel.qidian.app.event.attendence.AttendanceRecordsLoadEvent;
import com.evrerel.qidian.app.event.attendence.AttendanceSetEvent;
import com.evrerel.qidian.app.event.attendence.AttendanceSignInEvent;
import com.evrerel.qidian.app.event.attendence.GetCurrentAddressEvent;
import com.evrerel.qidian.app.event.attendence.MyStatisticsEvent;
import com.evrerel.qidian.app.event.attendence.StateDetailsListEvent;
import com.evrerel.qidian.app.event.attendence.TeamStatisticsEvent;
import com.evrerel.qidian.app.event.base.ErrorEvent;
import com.evrerel.qidian.attendance.activity.AlarmAlertActivty;
import com.evrerel.qidian.attendance.bean.AttendanceRecordBean;
import com.evrerel.qidian.attendance.bean.AttendanceRulesBean;
import com.evrerel.qidian.attendance.bean.TeamStatisticsBean;
import com.evrerel.qidian.common.receiver.AppSystemReceiver;
import com.evrerel.qidian.common.utils.DateUtils;
import com.evrerel.qidian.common.utils.MyLogger;
import com.evrerel.qidian.common.utils.app.HttpEqClient;
import com.evrerel.qidian.common.utils.xutils.HttpUtils;
import com.evrerel.qidian.contact.bean.ContactStates;
import com.evrerel.qidian.main.manager.AccountManager;
import com.loopj.android.http.Base64;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Singleton, reached only through getInstance because the constructor is private.
 */
public class AttendanceMgr {
    private static final String TAG = "AttendanceMgr";
    /**
     * Created lazily by getInstance, and there is one per process, so the geofence token and
     * receiver below stay the same between register and unregister calls.
     */
    private static AttendanceMgr INSTANCE = null;

    private static final ExecutorService EXECUTOR_POOL = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());

    private HttpUtils httpUtils = null;

    private AppSystemReceiver appSystemReceiver;

    private AttendanceMgr() {
    }

    /**
     * Creates the single instance on the first call. The synchronized method and the inner block
     * both lock on AttendanceMgr.class, so concurrent first calls still produce only one object.
     */
    public static synchronized AttendanceMgr getInstance() {
        synchronized (AttendanceMgr.class) {
            if (INSTANCE == null) {
                INSTANCE = new AttendanceMgr();
            }
        }
        return INSTANCE;
    }

    /**
     * Process-wide flag read by doSignAlert; while it is false, no reminder screen opens. init
     * loads it from preferences and set_notify_show_warn changes it. Its key is scoped by corp id
     * and user id, so after switching accounts init must run again to load the other user's value.
     */
    public static boolean NOTIFY_SHOW_WRAN = false;

    /**
     * Precondition: the account and its login corporation must be present, because the preference
     * keys are built from them without null checks. Alarms are scheduled only from rules already
     * saved in preferences, which is why getAttendanceRules calls this again after caching fresh
     * rules. When the cached rules have no time detail, alarms scheduled earlier are not cancelled
     * here.
     */
    public void init() {
        // 加载本地上下班提示状态信息，默认不提示
        NOTIFY_SHOW_WRAN = RCSApp.getInstance().getPreferences().getBoolean("notify_show_warn_" + AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id() + "_" + AccountManager.getInstance().getAccount().getUserId(), false);
        // init上下班定时器
        AttendanceRulesBean rulesBean = getRules();
        if (rulesBean.getTime() != null && rulesBean.getTime().hasTimeDetail()) {
            alermInitTime(rulesBean.getTime().getBegin(), rulesBean.getTime().getEnd());
        }
    }

    /**
     * Cancels both daily reminder alarms. The notify flag and the cached rules are left unchanged.
     */
    public void deInit() {
        alermDeInitTime();
    }




    /**
     * Action of the geofence PendingIntent built in registLocationBroadcast. The receiver below is
     * registered for this action and also for connectivity changes.
     */
    public static final String GEOFENCE_BROADCAST_ACTION = "com.location.apis.geofencedemo.broadcast";

    /**
     * Random value created once per instance. It is put into the geofence PendingIntent as the
     * i_permission extra and compared in onReceive, so a broadcast with this action but without
     * the same value is ignored.
     */
    private final String geoFenceToken = Long.toHexString(new SecureRandom().nextLong());
    //创建广播接收器
    private BroadcastReceiver mGeoFenceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            MyLogger.getLogger().d("AttendanceMgrlocation receive!");

            if (intent.getAction().equals(GEOFENCE_BROADCAST_ACTION)) {
                // A missing extra yields null, which also fails the equals check, so such
                // broadcasts are dropped as well.
                if (!geoFenceToken.equals(intent.getStringExtra("i_permission"))) {
                    return;
                }
                //解析广播内容

                //获取Bundle
                Bundle bundle = intent.getExtras();
                //获取围栏行为：
                int status = bundle.getInt("event");
                //获取自定义的围栏标识：
                String geoFenceId = bundle.getString("fenceid");

                // Status 1 becomes result 1 (entered the fence) and status 2 becomes result 0
                // (left it); any other status posts nothing. locationId carries the fence id,
                // which is the workplace id passed to addGeoFenceAlert.
                if (status == 1) {
                    AttendanceLocationEvent mEvent = new AttendanceLocationEvent();
                    mEvent.setLocationId(geoFenceId);
                    mEvent.setResult(1);
                    EventBus.getDefault().post(mEvent);
                    MyLogger.getLogger().d("AttendanceMgr进入围栏区域");
                } else if (status == 2) {
                    MyLogger.getLogger().d("AttendanceMgr离开围栏区域");
                    AttendanceLocationEvent mEvent = new AttendanceLocationEvent();
                    mEvent.setLocationId(geoFenceId);
                    mEvent.setResult(0);
                    EventBus.getDefault().post(mEvent);
                }

            }
        }
    };

    /**
     * Uses two preference keys per corp and user: the warn value and a handled marker. Trace: a
     * first call (true, false) finds no marker, stores true and sets the marker. A later call
     * (false, false) is ignored, while (false, true) is accepted and stored. The marker is never
     * cleared here, so after the first write only calls with isByMe set can change the value.
     */
    public void set_notify_show_warn(boolean notify_show_warn, boolean isByMe) {
        // 首次设置时自动写入，之后只接受用户本人的设置
        boolean isHander = RCSApp.getInstance().getPreferences().getBoolean("notify_show_hander_" + AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id() + "_" + AccountManager.getInstance().getAccount().getUserId(), false);

        if (!isHander || isByMe) {
            NOTIFY_SHOW_WRAN = notify_show_warn;
            RCSApp.getInstance().getPreferences().edit().putBoolean("notify_show_warn_" + AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id() + "_" + AccountManager.getInstance().getAccount().getUserId(), NOTIFY_SHOW_WRAN).apply();

            // The marker is written only once; later calls by the user just overwrite the warn
            // value.
            if(!isHander) {
                RCSApp.getInstance().getPreferences().edit().putBoolean("notify_show_hander_" + AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id() + "_" + AccountManager.getInstance().getAccount().getUserId(), true).apply();
            }
        }
    }

    /**
     *  实现上班提示和下班提示
     */
    public void doSignAlert(final Context context, final int typeStatut) {

        // Each guard returns silently: no account, no corporation, reminders switched off, the
        // per-user leave flag set, or no cached time rule. When none of these apply, the method
        // opens at most one reminder screen.
        if (AccountManager.getInstance().getAccount() == null) {
            return;
        }

        if(AccountManager.getInstance().getAccount().getLoginCorporation() == null) {
            return;
        }

        // 不显示
        if(!NOTIFY_SHOW_WRAN) {
            return;
        }

        // Unlike the other keys, this one has no underscore between "is_leave" and the corp id.
        // For example, corp 12 and user 34 give "is_leave12_34". Code that sets this flag must
        // build the key in exactly this form.
        boolean isLeave = RCSApp.getInstance().getPreferences().getBoolean("is_leave" + AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id() + "_" + AccountManager.getInstance().getAccount().getUserId(), false);
        if(isLeave) {
            return;
        }

        AttendanceRulesBean rulesBean = getRules();
        if (rulesBean.getTime() == null || !rulesBean.getTime().hasTimeDetail()) {
            return;
        }

        // Calendar numbers the days from Sunday = 1 to Saturday = 7. The week_day values in the
        // rules are compared directly against this, so they must use the same numbering. Only days
        // listed in time_details get a reminder.
        int week = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);

        for(AttendanceRulesBean.TimeBean.TimeDetailsBean timeDetailsBean : rulesBean.getTime().getTime_details()) {
            if(timeDetailsBean.getWeek_day() == week) {
                // Any typeStatut other than WORK_ON is handled as off-duty.
                if (typeStatut == AlarmAlertActivty.WORK_ON) {
                    // The on-duty alarm fires ten minutes before the start time, so now plus ten
                    // minutes is the start time. Example: with a 09:00 start, the alarm fires at
                    // 08:50; a sign-in stored at 08:40 lies between today's midnight and 09:00, so
                    // no reminder opens.
                    if(checkIfSignIn(System.currentTimeMillis()+10*60000)){
                        return;// 已经签到了，直接return
                    }
                    AlarmAlertActivty.startActivity(context, AlarmAlertActivty.WORK_ON);
                } else {
                    AlarmAlertActivty.startActivity(context, AlarmAlertActivty.WORK_OFF);
                }
                // Stops at the first matching weekday entry, so duplicate entries for one day
                // still open at most one screen.
                return;
            }
        }

        return;
    }

    /**
     * Rebuilds PendingIntents equal to those in alermInitTime so they can be cancelled.
     * AlarmManager matches by request code (100001 for on-duty, 100002 for off-duty) and by intent
     * action and package; extras take no part in the match. The request codes and action must
     * therefore stay in step with alermInitTime.
     */
    private void alermDeInitTime() {
            Intent alermOnIntent = new Intent("com.evrerel.qidian.receiver_attendance_task");
            alermOnIntent.setPackage(RCSApp.getInstance().getPackageName());
            alermOnIntent.putExtra("i_permission", "23r89yf8h234yr823y89");
            alermOnIntent.putExtra("attendanceAlermType", AlarmAlertActivty.WORK_ON);
            PendingIntent alermOnPendingIntent = PendingIntent.getBroadcast(RCSApp.getInstance(), 100001, alermOnIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            Intent alermOffIntent = new Intent("com.evrerel.qidian.receiver_attendance_task");
            alermOffIntent.setPackage(RCSApp.getInstance().getPackageName());
            alermOffIntent.putExtra("i_permission", "23r89yf8h234yr823y89");
            alermOffIntent.putExtra("attendanceAlermType", AlarmAlertActivty.WORK_OFF);
            PendingIntent alermOffPendingIntent = PendingIntent.getBroadcast(RCSApp.getInstance(), 100002, alermOffIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) (RCSApp.getInstance().getSystemService(Context.ALARM_SERVICE));
            alarmManager.cancel(alermOnPendingIntent);
            alarmManager.cancel(alermOffPendingIntent);
    }

    /**
     * Schedules two daily RTC_WAKEUP alarms that broadcast the attendance task action with the
     * alarm type as an extra. Both are cancelled first, so repeated init calls replace the alarms
     * instead of adding more, and FLAG_UPDATE_CURRENT refreshes the extras of an existing
     * PendingIntent. begin and end are expected as HH:mm, because ":00" is appended before parsing
     * with the yyyy-MM-dd HH:mm:ss pattern.
     */
    private void alermInitTime(String begin, String end) {
        //实例化定时器onTime
        Intent alermOnIntent = new Intent("com.evrerel.qidian.receiver_attendance_task");
        alermOnIntent.setPackage(RCSApp.getInstance().getPackageName());
        alermOnIntent.putExtra("i_permission", "23r89yf8h234yr823y89");
        alermOnIntent.putExtra("attendanceAlermType", AlarmAlertActivty.WORK_ON);
        PendingIntent alermOnPendingIntent = PendingIntent.getBroadcast(RCSApp.getInstance(), 100001, alermOnIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Intent alermOffIntent = new Intent("com.evrerel.qidian.receiver_attendance_task");
        alermOffIntent.setPackage(RCSApp.getInstance().getPackageName());
        alermOffIntent.putExtra("i_permission", "23r89yf8h234yr823y89");
        alermOffIntent.putExtra("attendanceAlermType", AlarmAlertActivty.WORK_OFF);
        PendingIntent alermOffPendingIntent = PendingIntent.getBroadcast(RCSApp.getInstance(), 100002, alermOffIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        AlarmManager alarmManager = (AlarmManager) (RCSApp.getInstance().getSystemService(Context.ALARM_SERVICE));
        alarmManager.cancel(alermOnPendingIntent);
        alarmManager.cancel(alermOffPendingIntent);

        // Example: begin "09:00" gives today's 09:00:00, and minus ten minutes gives 08:50. If it
        // is now 10:15, 08:50 has passed, so the first trigger moves to 08:50 tomorrow and then
        // repeats every 86,400,000 ms.
        String beginTimeStr = DateUtils.getDateString(System.currentTimeMillis(), "yyyy-MM-dd") + " " + begin + ":00";
        long beginTime = DateUtils.parse(beginTimeStr, "yyyy-MM-dd HH:mm:ss")-10*60*1000;
        if (System.currentTimeMillis() > beginTime) {
            /* 如果现在超过就从明天开始弹 */
            beginTime += 24 * 60 * 60 * 1000;
        }
        MyLogger.getLogger().d("AttendanceMgr parse attendanceAlerm, beginTime=" + beginTimeStr);
        // This start offset is the only place the ten-minute lead is applied, and the +10 minutes
        // in doSignAlert relies on it.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, beginTime, 24 * 60 * 60 * 1000, alermOnPendingIntent);

        // The off-duty alarm has no lead. For example, end "18:00" fires at 18:00 today, or at
        // 18:00 tomorrow when it is already later than that.
        String endTimeStr = DateUtils.getDateString(System.currentTimeMillis(), "yyyy-MM-dd") + " " + end + ":00";
        long endTime = DateUtils.parse(endTimeStr, "yyyy-MM-dd HH:mm:ss");
        if (System.currentTimeMillis() > endTime) {
            /* 如果现在超过就从明天开始弹 */
            endTime += 24 * 60 * 60 * 1000;
        }
        MyLogger.getLogger().d("AttendanceMgr parse attendanceAlerm, endtime=" + endTimeStr);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, endTime, 24 * 60 * 60 * 1000, alermOffPendingIntent);
    }

    /**
     * Returns true when the sign time stored by signIn lies between today's start (from
     * getTodayZero) and beginTime, both ends included. An empty value means no sign-in has been
     * recorded and gives false. The stored value is the decimal millisecond string written by
     * signIn.
     */
    private boolean checkIfSignIn(long beginTime) {
        String temp = RCSApp.getInstance().getPreferences().getString(AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id() + "_" + AccountManager.getInstance().getAccount().getUserId() + "_ATTENDANCE_SIGN_TIME", "");
        if (!TextUtils.isEmpty(temp)){
            Long signTime = Long.parseLong(temp);
            long todayZero = getTodayZero();
            if (signTime >= todayZero && signTime <= beginTime){
                return true;
            }
        }

        return false;
    }

    /**
     * Takes the current day in Asia/Shanghai and sets the hour, minute and millisecond to 0 but
     * the second to 1. The result is therefore 00:00:01 of that day, which is midnight plus 1000
     * ms. A sign-in stored during the first second of the day falls before this bound.
     */
    public static long getTodayZero() {
        Date date = new Date();
        Calendar cal = Calendar.getInstance();
        // The zone is fixed whatever the device zone is, so on a device set to another zone
        // "today" follows the Shanghai date.
        cal.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai")); // GMT+8
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.SECOND, 1);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    /**
     * 获取考勤记录
     * @param recordId 记录id
     * @param type 签到类型
     * @param day 指定某天
     * @param isContinue
     * @param isPullDown
     */
    public void getAttendanceRecords(String recordId, String type, String day, final boolean isContinue, final boolean isPullDown) {
        // Results arrive only as AttendanceRecordsLoadEvent: RESULT_ERROR on a network or parse
        // failure, otherwise a pull-down or pull-up success chosen by isPullDown. The server gets
        // direction "1" for a pull-down and "0" otherwise. recordId, type and day are sent only
        // when non-empty. isContinue is not sent; it is copied onto the success event unchanged.
        RequestParams requestParams = new RequestParams();
        requestParams.add("user_id", AccountManager.getInstance().getAccount().getUserId());
        requestParams.add("corp_id", AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id() + "");
        if (isPullDown) {
            requestParams.add("direction", "1");
        } else {
            requestParams.add("direction", "0");
        }
        if (!TextUtils.isEmpty(recordId))
            requestParams.add("record_id", recordId);
        if (!TextUtils.isEmpty(type))
            requestParams.add("signin_type", type);
        if (!TextUtils.isEmpty(day))
            requestParams.add("day", day);
        HttpEqClient.get("/neas_sc/v1/signin/record", requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                MyLogger.getLogger().d("AttendanceMgr:get_attendance_records:failure [" + statusCode + "]" + responseString);
                EventBus.getDefault().post(new AttendanceRecordsLoadEvent(AttendanceRecordsLoadEvent.RESULT_ERROR));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                MyLogger.getLogger().d("AttendanceMgr:get_attendance_records:success [" + statusCode + "]" + responseString);
                String time;
                List<AttendanceRecordBean> list = new ArrayList<>();
                AttendanceRecordsLoadEvent mEvent;
                boolean hasMoreRecords;
                JSONArray taskArray;
                if (isPullDown) {
                    mEvent = new AttendanceRecordsLoadEvent(AttendanceRecordsLoadEvent.PULL_DOWN_RESULT_SUCCESS);
                } else {
                    mEvent = new AttendanceRecordsLoadEvent(AttendanceRecordsLoadEvent.PULL_UP_RESULT_SUCCESS);
                }
                try {
                    // Expected reply: an object under signinRecordResponse holding res_time,
                    // has_more, signin_records and an optional out object. A missing wrapper or a
                    // missing has_more throws, through a null dereference or unboxing, and the
                    // catch turns that into RESULT_ERROR.
                    JSONObject temp = JSON.parseObject(responseString).getJSONObject("signinRecordResponse");
                    time = temp.getString("res_time");
                    // has_more equal to 1 means more pages exist; any other value, such as 0,
                    // means none.
                    if (temp.getInteger("has_more") == 1) {
                        hasMoreRecords = true;
                    } else {
                        hasMoreRecords = false;
                    }
                    taskArray = temp.getJSONArray("signin_records");
                    // A missing record array becomes an empty one, so the event still posts
                    // success with zero records.
                    if (taskArray == null) {
                        taskArray = new JSONArray();
                    }

                    // The optional out object is copied into a ContactStates and attached to the
                    // event. Without it, the event's contact state is left unset.
                    JSONObject stateObj = temp.getJSONObject("out");
                    if(stateObj != null) {
                        ContactStates state = new ContactStates();
                        state.setEnd_time(stateObj.getString("end_time"));
                        state.setStart_time(stateObj.getString("start_time"));
                        state.setState(stateObj.getString("state"));
                        state.setUser_id(stateObj.getLong("user_id"));
                        mEvent.setContactStates(state);
                    }
                } catch (Exception e) {
                    MyLogger.getLogger().d("TaskMgr::getTaskListFormWeb, success back [" + responseString + "]is not JSON");
                    EventBus.getDefault().post(new AttendanceRecordsLoadEvent(AttendanceRecordsLoadEvent.RESULT_ERROR));
                    return;
                }
                // Element conversion runs after the try block, so exceptions thrown here are not
                // turned into RESULT_ERROR.
                for (int i = 0; i < taskArray.size(); i++) {
                    JSONObject obj = taskArray.getJSONObject(i);
                    AttendanceRecordBean arb = new AttendanceRecordBean();
                    arb.setId(obj.getInteger("id"));
                    arb.setLocation(obj.getString("location_name"));
                    arb.setState(obj.getString("state"));
                    arb.setTime(obj.getString("time"));
                    arb.setType(obj.getInteger("signin_type"));
                    arb.setAddress(obj.getString("address"));
                    list.add(arb);
                }
                // The event fields are set only after the list has been fully built, just before
                // posting.
                mEvent.setTime(time);
                mEvent.setList(list);
                mEvent.setHasMoreRecords(hasMoreRecords);
                mEvent.setContinue(isContinue);
                EventBus.getDefault().post(mEvent);
            }
        });
    }

    /**
     * 签到
     * @param id 工作地id
     * @param type 签到类型
     * @param address 详细地址
     */
    public void signIn(String id, final int type, String address) {
        // Posts AttendanceSignInEvent with success or error. The address and the location/Wi-Fi id
        // are sent only when non-empty; the sign-in type is always sent.
        RequestParams requestParams = new RequestParams();
        requestParams.add("user_id", AccountManager.getInstance().getAccount().getUserId());
        requestParams.add("corp_id", AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id() + "");
        requestParams.add("signin_type", type + "");
        if (!TextUtils.isEmpty(address)) requestParams.add("address", address);
        if (!TextUtils.isEmpty(id)) requestParams.add("location_wifi_id", id);
        HttpEqClient.post("/neas_sc/v1/signin/action", requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                EventBus.getDefault().post(new AttendanceSignInEvent(AttendanceSignInEvent.RESULT_ERROR));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    // Expected reply: a signinResponse object with res_code, and only 200 counts
                    // as success. On success the current device time, not a server time, is stored
                    // under the per-corp, per-user sign-time key that checkIfSignIn reads. commit
                    // writes synchronously.
                    int result = JSON.parseObject(responseString).getJSONObject("signinResponse").getInteger("res_code");
                    if (200 == result) {
                        RCSApp.getInstance().getPreferences().edit().putString(AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id() + "_" + AccountManager.getInstance().getAccount().getUserId() + "_ATTENDANCE_SIGN_TIME", "" + System.currentTimeMillis()).commit();
                        EventBus.getDefault().post(new AttendanceSignInEvent(AttendanceSignInEvent.RESULT_SUCCESS));
                    } else {
                        // Any non-200 code, and any parse failure below, posts RESULT_ERROR and
                        // then fetches the rules again; on success that refreshes the cache and
                        // re-runs init.
                        EventBus.getDefault().post(new AttendanceSignInEvent(AttendanceSignInEvent.RESULT_ERROR));
                        getAttendanceRules();
                    }
                } catch (Exception e) {
                    MyLogger.getLogger().e(e.toString());
                    EventBus.getDefault().post(new AttendanceSignInEvent(AttendanceSignInEvent.RESULT_ERROR));
                    getAttendanceRules();
                }

            }
        });
    }

    /**
     * 检查当前在不在wifi范围内
     * @return -1为不在wifi范围内，int值为wifi的id
     */
    public int checkWifi(Context context) {
        // Returns the id of the first configured workplace Wi-Fi whose name matches the connected
        // network. Android reports the SSID wrapped in double quotes when it is valid text, so
        // each stored name is quoted before comparing; a rule named Office matches the SSID
        // "\"Office\"". Only cached rules are read, so the result stays -1 until rules have been
        // saved.
        int id = -1;
        AttendanceRulesBean rules = getRules();
        WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiMan.getConnectionInfo();
        String ssid = info.getSSID();
        if (!TextUtils.isEmpty(ssid)) {
            List<AttendanceRulesBean.LocationWifisBean> wifis = rules.getLocation_wifis();
            if (wifis != null) {
                for (int i = 0; i < wifis.size(); i++) {
                    if (ssid.equals("\"" + wifis.get(i).getWifi_name() + "\"")) {
                        id = wifis.get(i).getId();
                        return id;
                    }
                }
            }
        }
        return id;
    }

    /**
     * 查询考勤规则
     */
    public void getAttendanceRules() {
        // Posts AttendanceGetRulesEvent. On a network failure, an empty response body gives
        // RESULT_NET_ERROR and any other body gives RESULT_ERROR.
        RequestParams requestParams = new RequestParams();
        requestParams.add("user_id", AccountManager.getInstance().getAccount().getUserId());
        requestParams.add("corp_id", AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id() + "");
        HttpEqClient.get("/neas_sc/v1/rule/get", requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                MyLogger.getLogger().d("AttendanceMgr:get_attendance_rules:failure [" + statusCode + "]" + responseString);
                if (TextUtils.isEmpty(responseString)){
                    AttendanceGetRulesEvent mEvent = new AttendanceGetRulesEvent();
                    mEvent.setResult(AttendanceGetRulesEvent.RESULT_NET_ERROR);
                    EventBus.getDefault().post(mEvent);
                    return;
                }
                AttendanceGetRulesEvent mEvent = new AttendanceGetRulesEvent();
                mEvent.setResult(AttendanceGetRulesEvent.RESULT_ERROR);
                EventBus.getDefault().post(mEvent);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    // The rules bean is parsed from the ruleResponse object itself, so res_code
                    // and the rule fields sit at the same level. The order matters: rules are
                    // saved before init because init reads them back through getRules to schedule
                    // alarms, and the success event is posted only after the alarms are in place.
                    JSONObject temp = JSON.parseObject(responseString).getJSONObject("ruleResponse");
                    int result = temp.getInteger("res_code");
                    if (200 == result) {
                        MyLogger.getLogger().d("AttendanceMgr:get_attendance_rules:success [" + statusCode + "]" + responseString);
                        //解析json
                        AttendanceRulesBean rules = JSON.parseObject(temp.toJSONString(), AttendanceRulesBean.class);

                        // 持久化数据
                        AttendanceMgr.this.saveRules(AttendanceMgr.this.serialize(rules));

                        AttendanceMgr.getInstance().init();

                        EventBus.getDefault().post(new AttendanceGetRulesEvent(AttendanceGetRulesEvent.RESULT_SUCCESS, rules));
                    } else {
                        MyLogger.getLogger().d("AttendanceMgr:get_attendance_rules:failed [" + statusCode + "]" + responseString);
                        AttendanceGetRulesEvent mEvent = new AttendanceGetRulesEvent();
                        mEvent.setResult(AttendanceGetRulesEvent.RESULT_ERROR);
                        EventBus.getDefault().post(mEvent);
                    }
                } catch (Exception e) {
                    MyLogger.getLogger().e(e.toString());
                    AttendanceGetRulesEvent mEvent = new AttendanceGetRulesEvent();
                    mEvent.setResult(AttendanceGetRulesEvent.RESULT_ERROR);
                    EventBus.getDefault().post(mEvent);
                }

            }
        });
    }


    /**
     * 设置考勤规则
     * @param rule
     */
    public void setRules(AttendanceRulesBean rule) {
        // The rule is serialized to JSON, Base64-encoded and sent as the "rule" form field. On a
        // network failure an ErrorEvent with empty text is posted.
        String json = JSON.toJSONString(rule);
        String body = Base64.encodeToString(json.getBytes(), Base64.DEFAULT);

        RequestParams params=new RequestParams();
        params.add("user_id", AccountManager.getInstance().getAccount().getUserId());
        params.add("corp_id", AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id() + "");
        params.add("rule", body);
        MyLogger.getLogger(AttendanceMgr.class.getName()).d(" set json = " + json);

        HttpEqClient.post("/neas_sc/v1/rule/set", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable){
                MyLogger.getLogger().d("AttendanceMgr:setRules:failure [" + statusCode + "]" + responseString);
                EventBus.getDefault().post(new ErrorEvent(""));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString){
                MyLogger.getLogger().d("AttendanceMgr:setRules:success [" + statusCode + "]" + responseString);
                try {
                    // Unlike getAttendanceRules, the reply is parsed directly as the bean, with no
                    // wrapper object. On a parse failure nothing is cached and no rules event is
                    // posted, but AttendanceSetEvent below is posted in both cases. Alarms are not
                    // rescheduled in this method.
                    AttendanceRulesBean rules = JSON.parseObject(responseString, AttendanceRulesBean.class);
                    // 持久化数据
                    AttendanceMgr.this.saveRules(AttendanceMgr.this.serialize(rules));
                    EventBus.getDefault().post(new AttendanceGetRulesEvent(AttendanceGetRulesEvent.RESULT_SUCCESS, rules));
                } catch (Exception e) {
                    MyLogger.getLogger().e(e.toString());
                }
                EventBus.getDefault().post(new AttendanceSetEvent());
            }
        });
    }

    /**
     * Plain fastjson round trip paired with deSerialization; saveRules stores strings in this
     * form.
     */
    public String serialize(AttendanceRulesBean rules){
        return JSON.toJSONString(rules);
    }

    private AttendanceRulesBean deSerialization(String json){
        return JSON.parseObject(json, AttendanceRulesBean.class);
    }

    /**
     * The key depends only on the corporation; for example, corp 12 gives "12_ATTENDANCE_RULES".
     * Users of the same corporation on one device therefore share the cached rules. commit writes
     * synchronously.
     */
    public void saveRules(String strObject){
        RCSApp.getInstance().getPreferences().edit().putString(AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id() + "_ATTENDANCE_RULES", strObject).commit();
    }

    /**
     * Never returns null. When the cached string does not parse into a bean, a blank
     * AttendanceRulesBean is returned instead. Callers can therefore call getTime() or
     * getLocation_wifis() directly, but they must still null-check what those return.
     */
    public AttendanceRulesBean getRules(){
        String result = RCSApp.getInstance().getPreferences().getString(AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id() + "_ATTENDANCE_RULES", "");
        AttendanceRulesBean bean = deSerialization(result);
        return bean == null ? new AttendanceRulesBean() : bean;
    }

    /**
     * Both the client and the option must be non-null. When no workplaces are cached, the method
     * returns before registering anything. Otherwise it registers the receiver, adds one geofence
     * per workplace that fires the token-bearing PendingIntent, and starts continuous
     * high-accuracy location every 2000 ms. Pair a successful call with
     * unregistLocationgBroadcast.
     */
    public void registLocationBroadcast(Context context, AMapLocationClient locationClient, AMapLocationClientOption mLocationOption) {

        AttendanceRulesBean rules = getRules();
        if(rules == null) {
            rules = new AttendanceRulesBean();
        }
        List<AttendanceRulesBean.LocationWifisBean> list = rules.getLocation_wifis();

        if(list == null) {
            return;
        }
        IntentFilter fliter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        fliter.addAction(GEOFENCE_BROADCAST_ACTION);
        if (android.os.Build.VERSION.SDK_INT >= 33) { // from Android 14 an app's own broadcast needs the export flag
            context.registerReceiver(mGeoFenceReceiver, fliter, null, null, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(mGeoFenceReceiver, fliter, null, null);
        }

        // The intent is restricted to this package and carries the token checked in onReceive.
        // Request code 0 with FLAG_UPDATE_CURRENT makes later calls reuse and update the same
        // PendingIntent. FLAG_MUTABLE lets the location client add its fence extras when it fires
        // the intent.
        Intent intent = new Intent(GEOFENCE_BROADCAST_ACTION);
        intent.setPackage(RCSApp.getInstance().getPackageName());
        intent.putExtra("i_permission", geoFenceToken);
        PendingIntent mPendingIntent = PendingIntent.getBroadcast(RCSApp.getInstance().getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        // Only failures are reported from this listener: a nonzero error code posts
        // AttendanceLocationEvent with result 2 and no fence id. Successful fixes post nothing,
        // because fence entry and exit arrive through the broadcast instead.
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation loc) {
                if (null != loc) {
                    //解析定位结果
                    int errorCode = loc.getErrorCode();
                    if(errorCode != 0) {
                        StringBuffer sb = new StringBuffer();
                        //errCode等于0代表定位成功，其他的为定位失败，具体的可以参照官网定位错误码说明
                        sb.append("定位失败" + "\n");
                        sb.append("错误码:" + loc.getErrorCode() + "\n");
                        sb.append("错误信息:" + loc.getErrorInfo() + "\n");
                        sb.append("错误描述:" + loc.getLocationDetail() + "\n");
                        MyLogger.getLogger().d("AttendanceMgr获取位置失败："+sb.toString());

                        AttendanceLocationEvent mEvent = new AttendanceLocationEvent();
                        mEvent.setResult(2);
                        EventBus.getDefault().post(mEvent);
                    }
                }
            }
        });

        if (null != locationClient) {
            for (int i = 0; i < list.size(); i++) {
                AttendanceRulesBean.LocationWifisBean w = list.get(i);
                // The fence id is the workplace id as a string, the radius is the workplace scope,
                // and -1 is passed as the expiration.
                locationClient.addGeoFenceAlert(w.getId() + "", w.getLatitude(), w.getLongitude(), w.getScope(), -1, mPendingIntent);
            }
        }

        // 设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位时间间隔
        mLocationOption.setInterval(2000);

        //给定位客户端对象设置定位参数
        locationClient.setLocationOption(mLocationOption);

        // Location keeps running after this method returns; this class never stops this client.
        locationClient.startLocation();
    }

    /**
     * Valid only after registLocationBroadcast has registered the receiver. That method returns
     * early without registering when no workplaces are cached, and Android throws
     * IllegalArgumentException when unregistering a receiver that is not registered. The location
     * client and its fences are not touched.
     */
    public void unregistLocationgBroadcast(Context context) {
        context.unregisterReceiver(mGeoFenceReceiver);
    }

    public void getCurrentAddress(Context context) {
        MyLogger.getLogger().d("AttendanceMgr getCurrentAddress!");

        // Performs a one-shot lookup with its own client, separate from the geofence client. Each
        // successful fix posts one GetCurrentAddressEvent: result 1 with the address and
        // coordinates, or 0 on an error or an empty address. The callback stops and destroys the
        // client even when the fix is null, and in that case no event is posted.
        final AMapLocationClient onceClient = new AMapLocationClient(RCSApp.getInstance().getApplicationContext());

        //声明定位参数
        AMapLocationClientOption onceOption = new AMapLocationClientOption();
        onceOption.setOnceLocation(true);
        onceClient.setLocationOption(onceOption);

        onceClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation loc) {
                if (null != loc) {
                    //解析定位结果
                    int errorCode = loc.getErrorCode();
                    if(errorCode == 0) {
                        // Removes the first occurrence of province followed by city. Example:
                        // province "P", city "C" and address "PCMain St 5" give "Main St 5". An
                        // address that holds only province and city becomes empty and is reported
                        // as result 0.
                        String result = loc.getAddress().replaceFirst(loc.getProvince() + loc.getCity(), "");
                        LatLng latLng = new LatLng(loc.getLatitude(), loc.getLongitude());
                        GetCurrentAddressEvent mEvent = new GetCurrentAddressEvent();
                        if(TextUtils.isEmpty(result)){
                            mEvent.setResult(0);
                        }else {
                            mEvent.setAddress(result);
                            mEvent.setLatLng(latLng);
                            mEvent.setResult(1);
                        }

                        MyLogger.getLogger().d("AttendanceMgr current postion: " + result);
                        EventBus.getDefault().post(mEvent);
                    }else {
                        MyLogger.getLogger().d("AttendanceMgr location error: " + loc.getErrorCode());
                        GetCurrentAddressEvent mEvent = new GetCurrentAddressEvent();
                        mEvent.setResult(0);
                        EventBus.getDefault().post(mEvent);
                    }
                }
                onceClient.stopLocation();
                onceClient.onDestroy();
            }
        });
        onceClient.startLocation();
    }

    /**
     * Posts TeamStatisticsEvent; day is sent only when non-empty. The StatGroupResponse object in
     * the reply is mapped directly onto TeamStatisticsBean, and a missing wrapper throws, which
     * becomes RESULT_ERROR.
     */
    public void getTeamStatistics(String day) {
        RequestParams requestParams = new RequestParams();
        requestParams.add("user_id", AccountManager.getInstance().getAccount().getUserId());
        requestParams.add("corp_id", AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id() + "");
        if (!TextUtils.isEmpty(day)) {
            requestParams.add("day", day);
        }
        HttpEqClient.get("/neas_sc/v1/statistics/group", requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                MyLogger.getLogger().d("AttendanceMgr get team statistics: " + responseString);
                TeamStatisticsEvent mEvent = new TeamStatisticsEvent();
                mEvent.setResult(TeamStatisticsEvent.RESULT_ERROR);
                EventBus.getDefault().post(mEvent);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject temp = JSON.parseObject(responseString).getJSONObject("StatGroupResponse");
                    TeamStatisticsBean teamStatistics = JSON.parseObject(temp.toJSONString(), TeamStatisticsBean.class);
                    TeamStatisticsEvent mEvent = new TeamStatisticsEvent();
                    mEvent.setTeamStatisticsBean(teamStatistics);
                    mEvent.setResult(TeamStatisticsEvent.RESULT_SUCCESS);

                    EventBus.getDefault().post(mEvent);
                } catch (Exception e) {
                    MyLogger.getLogger().d("AttendanceMgr get team statistics: " + responseString);
                    MyLogger.getLogger().e(e.toString());
                    TeamStatisticsEvent mEvent = new TeamStatisticsEvent();
                    mEvent.setResult(TeamStatisticsEvent.RESULT_ERROR);
                    EventBus.getDefault().post(mEvent);
                }
            }
        });
    }

    /**
     * Posts MyStatisticsEvent; month is sent only when non-empty.
     */
    public void getMyStatistics(String month) {
        RequestParams requestParams = new RequestParams();
        requestParams.add("user_id", AccountManager.getInstance().getAccount().getUserId());
        requestParams.add("corp_id", AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id() + "");
        if (!TextUtils.isEmpty(month)) {
            requestParams.add("month", month);
        }
        HttpEqClient.get("/neas_sc/v1/statistics/person", requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                MyLogger.getLogger().d("AttendanceMgr get my statistics: " + responseString);
                MyStatisticsEvent mEvent = new MyStatisticsEvent();
                mEvent.setResult(MyStatisticsEvent.RESULT_ERROR);
                EventBus.getDefault().post(mEvent);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    // states is read from the top level of the reply, with no wrapper. Each
                    // element is converted through its text, so "3" gives 3, while non-numeric
                    // text throws and posts RESULT_ERROR. A missing array gives an empty list with
                    // success.
                    JSONArray jsonArray = JSON.parseObject(responseString).getJSONArray("states");
                    ArrayList<Integer> states = new ArrayList<>();
                    if(jsonArray != null) {
                        for (int i = 0; i < jsonArray.size(); i++) {
                            states.add(Integer.valueOf(jsonArray.get(i).toString()));
                        }
                    }
                    MyStatisticsEvent mEvent = new MyStatisticsEvent();
                    mEvent.setResult(MyStatisticsEvent.RESULT_SUCCESS);
                    mEvent.setStatusList(states);
                    EventBus.getDefault().post(mEvent);
                } catch (Exception e) {
                    MyLogger.getLogger().d("TaskMgr::getTaskListFormWeb, success back [" + responseString + "]is not JSON");
                    MyStatisticsEvent mEvent = new MyStatisticsEvent();
                    mEvent.setResult(MyStatisticsEvent.RESULT_ERROR);
                    EventBus.getDefault().post(mEvent);
                }
            }
        });
    }

    /**
     * Unlike the other statistics calls, day and state are always added to the request. Posts
     * StateDetailsListEvent.
     */
    public void getStateDetailList(String day, final String state) {
        RequestParams requestParams = new RequestParams();
        requestParams.add("user_id", AccountManager.getInstance().getAccount().getUserId());
        requestParams.add("corp_id", AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id() + "");
        requestParams.add("day", day);
        requestParams.add("state", state);
        HttpEqClient.get("/neas_sc/v1/statistics/stateList", requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                MyLogger.getLogger().d("AttendanceMgr get state detail list: " + responseString);
                StateDetailsListEvent mEvent = new StateDetailsListEvent();
                mEvent.setResult(StateDetailsListEvent.RESULT_ERROR);
                EventBus.getDefault().post(mEvent);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    Log.e("dev01","getStateDetailList:" +  responseString);
                    // User ids are read from stateListResponse.user_ids and kept as strings. A
                    // missing array gives an empty list with success, while a missing wrapper
                    // throws and posts RESULT_ERROR.
                    JSONArray jsonArray = JSON.parseObject(responseString).getJSONObject("stateListResponse").getJSONArray("user_ids");
                    ArrayList<String> states = new ArrayList<>();
                    if(jsonArray != null) {
                        for (int i = 0; i < jsonArray.size(); i++){
                            states.add(jsonArray.get(i).toString());
                        }
                    }
                    StateDetailsListEvent mEvent = new StateDetailsListEvent();
                    mEvent.setResult(StateDetailsListEvent.RESULT_SUCCESS);
                    mEvent.setStateDetailList(states);
                    EventBus.getDefault().post(mEvent);
                } catch (Exception e) {
                    MyLogger.getLogger().d("TaskMgr::get state detail list, success back [" + responseString + "]is not JSON");
                    StateDetailsListEvent mEvent = new StateDetailsListEvent();
                    mEvent.setResult(StateDetailsListEvent.RESULT_ERROR);
                    EventBus.getDefault().post(mEvent);
                }
            }
        });
    }

    /**
     * Returns 0 for every uid; the argument is not read.
     */
    public int getLeaveState(String uid){
        return 0;
    }

}
