/*
 * Wraps the attendance server's HTTP endpoints and a one-shot map location request behind one
 * shared instance. Each public method fills a RequestParams and sends a GET or POST through
 * HttpEqClient with an anonymous TextHttpResponseHandler. The reply is passed on as an EventBus
 * event, with one event type per operation; success paths build their events with 1 and failure
 * paths with 2. Subscribers must be registered for the matching event type to receive a reply, and
 * several failure paths only log, so those requests may never produce an event. Many methods read
 * the logged-in user and corporation from AccountManager, and updateUserType writes role flags
 * back to that account, which getStatisticsGroup later reads to choose its request type.
 */
package com.evrerel.qidian.attendance2.manager;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.evrerel.qidian.app.RCSApp;
import com.evrerel.qidian.app.event.attendence2.ChangeGRoupMembersEvent;
import com.evrerel.qidian.app.event.attendence2.CreateGroupEvent;
import com.evrerel.qidian.app.event.attendence2.DeleteGroupEvent;
import com.evrerel.qidian.app.event.attendence2.DeleteLogEvent;
import com.evrerel.qidian.app.event.attendence2.GetGroupSetEvent;
import com.evrerel.qidian.app.event.attendence2.GetGroupStatisticsEvent;
import com.evrerel.qidian.app.event.attendence2.GetLocationEvent;
import com.evrerel.qidian.app.event.attendence2.GetLogEvent;
import com.evrerel.qidian.app.event.attendence2.GetMembersEvent;
import com.evrerel.qidian.app.event.attendence2.GetMonthRecordEvent;
import com.evrerel.qidian.app.event.attendence2.GetRuleEvent;
import com.evrerel.qidian.app.event.attendence2.GetSignDataEvent;
import com.evrerel.qidian.app.event.attendence2.GetSignDataEvent2;
import com.evrerel.qidian.app.event.attendence2.InsertLogEvent;
import com.evrerel.qidian.app.event.attendence2.SaveRuleEvent;
import com.evrerel.qidian.app.event.attendence2.SetBeMyGroupEvent;
import com.evrerel.qidian.app.event.attendence2.SignInEvent;
import com.evrerel.qidian.app.event.attendence2.UpdateLogEvent;
import com.evrerel.qidian.attendance2.bean.DayRecordBean;
import com.evrerel.qidian.attendance2.bean.GroupBean;
import com.evrerel.qidian.attendance2.bean.LogBean;
import com.evrerel.qidian.attendance2.bean.RuleBean;
import com.evrerel.qidian.attendance2.bean.SignGroupBean;
import com.evrerel.qidian.attendance2.bean.SignInDataBean;
import com.evrerel.qidian.attendance2.bean.UserBean;
import com.evrerel.qidian.common.utils.MyLogger;
import com.evrerel.qidian.common.utils.app.HttpEqClient;
import com.evrerel.qidian.main.manager.AccountManager;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no per-request state. Each call builds its own params, handler and event, so nothing
 * except the singleton reference and the log tag is shared between calls.
 */
public class SignInMgr {
    /**
     * Created by the first getInstance call and reused for the rest of the process.
     */
    private static SignInMgr instance = null;
    private static final String TAG = "SignInMgr";

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private SignInMgr() {
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static SignInMgr getInstance() {
        if (instance == null) {
            instance = new SignInMgr();
        }
        return instance;
    }

    /**
     * Fetches the sign-in data for one user, corporation and time and answers with a
     * GetSignDataEvent. user_id is added with add, which takes a String, while the other values
     * use put; crop_id is sent under the key corp_id. On success the whole body is bound to
     * SignInDataBean and posted with 1. Every path through onFailure posts an event with 2 and a
     * message, so a failed request still reaches the subscriber.
     */
    public void getSignInDatas(String user_id, String crop_id, String time) {
        RequestParams requestParams = new RequestParams();
        requestParams.add("user_id", user_id);
        requestParams.put("corp_id", crop_id);
        requestParams.put("time", time);
        HttpEqClient.get("/neas_sc/v1/attend/sign/select", requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // The raw status and body are logged before any parsing, so they are still
                // recorded when the handling below throws into the catch.
                MyLogger.getLogger().d("SignInMgr:getSignInDatas:failure [" + statusCode + "]" + responseString);
                try {
                    // An error event carries error_description when the body parses and contains
                    // it. An empty body, or JSON without that key, posts a fixed message. A body
                    // that fails to parse lands in the catch and posts a fixed message too.
                    if (!TextUtils.isEmpty(responseString) && JSONObject.parseObject(responseString) != null
                            && JSONObject.parseObject(responseString).containsKey("error_description")) {
                        String error_description = JSONObject.parseObject(responseString).getString("error_description");
                        GetSignDataEvent getSignDataEvent = new GetSignDataEvent();
                        getSignDataEvent.setFlag(2);
                        getSignDataEvent.setMsg(error_description);
                        EventBus.getDefault().post(getSignDataEvent);
                    } else {
                        GetSignDataEvent getSignDataEvent = new GetSignDataEvent();
                        getSignDataEvent.setFlag(2);
                        getSignDataEvent.setMsg("获取数据失败");
                        EventBus.getDefault().post(getSignDataEvent);
                    }
                } catch (Exception e) {
                    GetSignDataEvent getSignDataEvent = new GetSignDataEvent();
                    getSignDataEvent.setFlag(2);
                    getSignDataEvent.setMsg("获取数据失败");
                    EventBus.getDefault().post(getSignDataEvent);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                MyLogger.getLogger().d("SignInMgr:getSignInDatas:onSuccess [" + statusCode + "]" + responseString);
                // fastjson binds matching keys onto SignInDataBean's properties and ignores keys
                // that have no matching property. For an empty body it returns null, and the event
                // then carries a null bean.
                SignInDataBean signInDataBean = JSON.parseObject(responseString, SignInDataBean.class);
                EventBus.getDefault().post(new GetSignDataEvent(1, signInDataBean));
            }
        });
    }

    /**
     * Sends the same request as getSignInDatas but posts GetSignDataEvent2, so subscribers to
     * GetSignDataEvent and to GetSignDataEvent2 receive separate replies. A failed request is only
     * logged and posts nothing, so a subscriber waiting on GetSignDataEvent2 gets no reply in that
     * case.
     */
    public void getSignInDatas2(String user_id, String crop_id, String time) {
        RequestParams requestParams = new RequestParams();
        requestParams.add("user_id", user_id);
        requestParams.put("corp_id", crop_id);
        requestParams.put("time", time);
        HttpEqClient.get("/neas_sc/v1/attend/sign/select", requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                MyLogger.getLogger().d("SignInMgr:getSignInDatas:failure [" + statusCode + "]" + responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                MyLogger.getLogger().d("SignInMgr:getSignInDatas:onSuccess [" + statusCode + "]" + responseString);
                SignInDataBean signInDataBean = JSON.parseObject(responseString, SignInDataBean.class);
                EventBus.getDefault().post(new GetSignDataEvent2(1, signInDataBean));
            }
        });
    }

    /**
     * Submits one sign-in with the user's state, wifi name, address, out flag and device fields,
     * and reports the server's verdict as a SignInEvent. crop_id is sent under the key corp_id.
     * Callers must pass time themselves; the state and out ints go through put, which accepts
     * numbers directly.
     */
    public void signIn(String user_id, String crop_id, String time, int state, String wifi_name,
                       String address, int out, String dev, String dev_id) {
        RequestParams requestParams = new RequestParams();
        requestParams.add("corp_id", crop_id);
        requestParams.add("user_id", user_id);
        requestParams.add("time", time);
        requestParams.put("state", state);
        requestParams.put("wifi_name", wifi_name);
        requestParams.put("address", address);
        requestParams.put("out", out);
        requestParams.put("dev", dev);
        requestParams.put("dev_id", dev_id);
        // shijian carries System.currentTimeMillis(), which is the device clock in milliseconds
        // since the epoch at the moment the request is built. It is sent alongside the caller's
        // time.
        requestParams.put("shijian", System.currentTimeMillis());
        HttpEqClient.post("/neas_sc/v1/attend/sign/sign", requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                MyLogger.getLogger().d("SignInMgr:signIn:failure [" + statusCode + "]" + responseString);
                // Unlike getSignInDatas, an empty body, or a body that parses but lacks
                // error_description, posts nothing here. Only a body that throws while parsing
                // reaches the catch, and the catch posts a fixed message with 2.
                try {
                    if (!TextUtils.isEmpty(responseString)) {
                        if (JSONObject.parseObject(responseString) != null && JSONObject.parseObject(responseString).containsKey
                                ("error_description")) {
                            String error_description = JSONObject.parseObject(responseString).getString("error_description");
                            SignInEvent signInEvent = new SignInEvent();
                            signInEvent.setFlag(2);
                            signInEvent.setMsg(error_description);
                            EventBus.getDefault().post(signInEvent);
                        }
                    }
                } catch (Exception e) {
                    SignInEvent signInEvent = new SignInEvent();
                    signInEvent.setFlag(2);
                    signInEvent.setMsg("服务器内部错误");
                    EventBus.getDefault().post(signInEvent);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                MyLogger.getLogger().d("SignInMgr:signIn:onSuccess [" + statusCode + "]" + responseString);
                // The verdict sits inside the signResonse object. diZhiHeShiJian becomes the
                // event's result text, stateResonse becomes its sign state, and the event is
                // posted with 1.
                JSONObject jsonObject = JSON.parseObject(responseString).getJSONObject("signResonse");
                SignInEvent signInEvent = new SignInEvent();
                signInEvent.setFlag(1);
                signInEvent.setResult(jsonObject.getString("diZhiHeShiJian"));
                signInEvent.setSign_state(jsonObject.getInteger("stateResonse"));
                EventBus.getDefault().post(signInEvent);
            }
        });
    }

    /**
     * Loads the work logs for a user, corporation and time, and posts them as a GetLogEvent
     * together with the weekday the server reports. Failure handling matches signIn: an
     * error_description is forwarded with 2, a body that cannot be parsed posts a fixed message,
     * and anything else posts nothing.
     */
    public void getLogByTime(String user_id, String corp_id, String time) {
        RequestParams requestParams = new RequestParams();
        requestParams.add("user_id", user_id);
        requestParams.add("corp_id", corp_id);
        requestParams.add("time", time);
        HttpEqClient.get("/neas_sc/v1/attend/log/log", requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                MyLogger.getLogger().d("SignInMgr:getLogByTime:failure [" + statusCode + "]" + responseString);
                try {
                    if (!TextUtils.isEmpty(responseString)) {
                        if (JSONObject.parseObject(responseString) != null && JSONObject.parseObject(responseString).containsKey
                                ("error_description")) {
                            String error_description = JSONObject.parseObject(responseString).getString("error_description");
                            GetLogEvent getLogEvent = new GetLogEvent();
                            getLogEvent.setFlag(2);
                            getLogEvent.setMsg(error_description);
                            EventBus.getDefault().post(getLogEvent);
                        }
                    }
                } catch (Exception e) {
                    GetLogEvent getLogEvent = new GetLogEvent();
                    getLogEvent.setFlag(2);
                    getLogEvent.setMsg("服务器内部错误");
                    EventBus.getDefault().post(getLogEvent);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                MyLogger.getLogger().d("SignInMgr:getLogByTime:onSuccess [" + statusCode + "]" + responseString);
                GetLogEvent getLogEvent = new GetLogEvent();
                JSONObject jsonObject = JSON.parseObject(responseString);
                // getIntValue yields 0 when weekDay is absent, so a missing weekday reaches
                // subscribers as 0 instead of failing the parse.
                int week_day = jsonObject.getJSONObject("LogResponse").getIntValue("weekDay");
                getLogEvent.setWeekDay(week_day);
                JSONArray jsonArray = jsonObject.getJSONObject("LogResponse").getJSONArray("logs");
                List<LogBean> listData = new ArrayList<>();
                // A null or empty logs array leaves listData empty. The event is still posted with
                // 1, so subscribers get an empty list rather than null.
                if (jsonArray != null && jsonArray.size() > 0) {
                    for (int i = 0; i < jsonArray.size(); i++) {
                        // Each element is mapped onto a LogBean from id, type, logDate (read as a
                        // long) and the log text. The list keeps the server's array order.
                        JSONObject log = jsonArray.getJSONObject(i);
                        LogBean logBean = new LogBean();
                        logBean.setId(log.getIntValue("id"));
                        logBean.setType(log.getIntValue("type"));
                        logBean.setTime(log.getLong("logDate"));
                        logBean.setContent(log.getString("log"));
                        listData.add(logBean);
                    }
                }
                getLogEvent.setFlag(1);
                getLogEvent.setListData(listData);
                EventBus.getDefault().post(getLogEvent);
            }
        });
    }

    /**
     * Adds a log entry of the given type and text for the logged-in user. corp_id and user_id come
     * from AccountManager's current account, so an account with a login corporation must exist
     * before this is called. Success posts an InsertLogEvent carrying only 1. Failure follows the
     * same rules as signIn.
     */
    public void insertLog(int type, String log, String time) {
        RequestParams requestParams = new RequestParams();
        // Both ids are read from the shared account on every call, so the entry always belongs to
        // whoever is logged in at that moment, never to a user chosen by the caller.
        requestParams.put("corp_id", AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id());
        requestParams.add("user_id", AccountManager.getInstance().getAccount().getUserId());
        requestParams.put("type", type);
        requestParams.put("log", log);
        requestParams.put("time", time);
        HttpEqClient.post("/neas_sc/v1/attend/log/insert_log", requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                MyLogger.getLogger().d("SignInMgr:insertLog:failure [" + statusCode + "]" + responseString);
                try {
                    if (!TextUtils.isEmpty(responseString)) {
                        if (JSONObject.parseObject(responseString) != null && JSONObject.parseObject(responseString).containsKey
                                ("error_description")) {
                            String error_description = JSONObject.parseObject(responseString).getString("error_description");
                            InsertLogEvent insertLogEvent = new InsertLogEvent();
                            insertLogEvent.setFlag(2);
                            insertLogEvent.setMsg(error_description);
                            EventBus.getDefault().post(insertLogEvent);
                        }
                    }
                } catch (Exception e) {
                    InsertLogEvent insertLogEvent = new InsertLogEvent();
                    insertLogEvent.setFlag(2);
                    insertLogEvent.setMsg("服务器内部错误");
                    EventBus.getDefault().post(insertLogEvent);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                MyLogger.getLogger().d("SignInMgr:insertLog:onSuccess [" + statusCode + "]" + responseString);
                InsertLogEvent insertLogEvent = new InsertLogEvent();
                insertLogEvent.setFlag(1);
                EventBus.getDefault().post(insertLogEvent);
            }
        });
    }

    /**
     * Changes the text and time of one log entry. Only id identifies the entry in this request; no
     * user or corporation is sent. Success posts UpdateLogEvent with 1, and failures follow
     * signIn's rules.
     */
    public void updateLogById(int id, String log, String time) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("log", log);
        requestParams.put("id", id);
        requestParams.put("time", time);
        HttpEqClient.post("/neas_sc/v1/attend/log/update_log", requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                MyLogger.getLogger().d("SignInMgr:updateLogById:failure [" + statusCode + "]" + responseString);
                try {
                    if (!TextUtils.isEmpty(responseString)) {
                        if (JSONObject.parseObject(responseString) != null && JSONObject.parseObject(responseString).containsKey
                                ("error_description")) {
                            String error_description = JSONObject.parseObject(responseString).getString("error_description");
                            UpdateLogEvent updateLogEvent = new UpdateLogEvent();
                            updateLogEvent.setFlag(2);
                            updateLogEvent.setMsg(error_description);
                            EventBus.getDefault().post(updateLogEvent);
                        }
                    }
                } catch (Exception e) {
                    UpdateLogEvent updateLogEvent = new UpdateLogEvent();
                    updateLogEvent.setFlag(2);
                    updateLogEvent.setMsg("服务器内部错误");
                    EventBus.getDefault().post(updateLogEvent);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                MyLogger.getLogger().d("SignInMgr:updateLogById:onSuccess [" + statusCode + "]" + responseString);
                UpdateLogEvent updateLogEvent = new UpdateLogEvent();
                updateLogEvent.setFlag(1);
                EventBus.getDefault().post(updateLogEvent);
            }
        });
    }

    /**
     * Removes one log entry by id, also sending time. Replies come back as DeleteLogEvent with 1,
     * or with 2 and a message under the same failure rules as insertLog.
     */
    public void deleteLogByID(int id, String time) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("id", id);
        requestParams.put("time", time);
        HttpEqClient.post("/neas_sc/v1/attend/log/delete_log", requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                MyLogger.getLogger().d("SignInMgr:deleteLogByID:failure [" + statusCode + "]" + responseString);
                try {
                    if (!TextUtils.isEmpty(responseString)) {
                        if (JSONObject.parseObject(responseString) != null && JSONObject.parseObject(responseString).containsKey
                                ("error_description")) {
                            String error_description = JSONObject.parseObject(responseString).getString("error_description");
                            DeleteLogEvent deleteLogEvent = new DeleteLogEvent();
                            deleteLogEvent.setFlag(2);
                            deleteLogEvent.setMsg(error_description);
                            EventBus.getDefault().post(deleteLogEvent);
                        }
                    }
                } catch (Exception e) {
                    DeleteLogEvent deleteLogEvent = new DeleteLogEvent();
                    deleteLogEvent.setFlag(2);
                    deleteLogEvent.setMsg("服务器内部错误");
                    EventBus.getDefault().post(deleteLogEvent);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                MyLogger.getLogger().d("SignInMgr:deleteLogByID:onSuccess [" + statusCode + "]" + responseString);
                DeleteLogEvent deleteLogEvent = new DeleteLogEvent();
                deleteLogEvent.setFlag(1);
                EventBus.getDefault().post(deleteLogEvent);
            }
        });
    }

    /**
     * Requests the groups whose statistics the current user may view, choosing type from the
     * account's role flags. A GetGroupStatisticsEvent is posted only when userMap.flag in the
     * reply is 1. Any other flag, and every HTTP failure, is only logged, so no event arrives in
     * those cases.
     */
    public void getStatisticsGroup() {
        String user_id = AccountManager.getInstance().getAccount().getUserId();
        long corp_id = AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id();
        // The default of 4 applies when neither role flag is set. The attendance-admin check runs
        // after the admin check, so it wins when both are set. For example, isAdmin true with
        // isAttendanceAdmin true sends 2, isAdmin alone sends 1, and neither sends 4.
        // updateUserType is what stores these two flags.
        int type = 4;
        if (AccountManager.getInstance().getAccount().isAdmin()) {
            type = 1;
        }
        if (AccountManager.getInstance().getAccount().isAttendanceAdmin()) {
            type = 2;
        }
        RequestParams requestParams = new RequestParams();
        requestParams.put("user_id", user_id);
        requestParams.put("corp_id", corp_id);
        requestParams.put("type", type);
        HttpEqClient.post("/neas_sc/v1/attend/sum/get_group", requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                MyLogger.getLogger().d("SignInMgr:getStatisticsGroup:failure [" + statusCode + "]" + responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                MyLogger.getLogger().d("SignInMgr:getStatisticsGroup:onSuccess [" + statusCode + "]" + responseString);
                JSONObject jsonObject = JSONObject.parseObject(responseString);
                // The reply wraps its status and payload in userMap. flag decides whether msg is
                // read as the group array.
                int flag = jsonObject.getJSONObject("userMap").getInteger("flag");
                if (flag == 1) {
                    JSONArray jsonArray = jsonObject.getJSONObject("userMap").getJSONArray("msg");
                    // The msg array is turned back into JSON text and bound to GroupBean, so only
                    // element keys that match GroupBean's properties are filled.
                    List<GroupBean> listData = JSON.parseArray(jsonArray.toJSONString(), GroupBean.class);
                    EventBus.getDefault().post(new GetGroupStatisticsEvent(1, listData));
                }
            }
        });
    }

    /**
     * Lists the members of one group with name, phone and user id, and posts GetMembersEvent when
     * userMap.flag is 1. crop_id is sent as corp_id. HTTP failures and any other flag are only
     * logged.
     */
    public void getStatisticsMembers(String crop_id, String group_id) {
        RequestParams requestParams = new RequestParams();
        requestParams.add("corp_id", crop_id);
        requestParams.add("group_id", group_id);
        HttpEqClient.post("/neas_sc/v1/attend/sum/get_user", requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                MyLogger.getLogger().d("SignInMgr:getStatisticsMembers:failure [" + statusCode + "]" + responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                MyLogger.getLogger().d("SignInMgr:getStatisticsMembers:onSuccess [" + statusCode + "]" + responseString);
                JSONObject jsonObject = JSONObject.parseObject(responseString);
                int flag = jsonObject.getJSONObject("userMap").getInteger("flag");
                if (flag == 1) {
                    JSONArray jsonArray = jsonObject.getJSONObject("userMap").getJSONArray("msg");
                    List<UserBean> listData = new ArrayList<>();
                    // A group with no members posts the event with an empty list.
                    if (jsonArray != null && jsonArray.size() > 0) {
                        for (int i = 0; i < jsonArray.size(); i++) {
                            // Each element supplies userName, phone and userId; any other keys in
                            // the element are dropped.
                            JSONObject userObject = jsonArray.getJSONObject(i);
                            UserBean userbean = new UserBean();
                            userbean.setName(userObject.getString("userName"));
                            userbean.setPhone(userObject.getString("phone"));
                            userbean.setUser_id(userObject.getString("userId"));
                            listData.add(userbean);
                        }
                    }
                    EventBus.getDefault().post(new GetMembersEvent(1, listData));
                }
            }
        });
    }

    /**
     * Fetches one user's attendance days for the period named by date and posts them as a
     * GetMonthRecordEvent. An event is posted only when flag is 1 and msg holds at least one day.
     * An empty or missing array, another flag or an HTTP failure posts nothing, whereas
     * getStatisticsMembers posts an empty list.
     */
    public void getMonthAttend(String crop_id, String user_id, String date) {
        RequestParams requestParams = new RequestParams();
        requestParams.add("corp_id", crop_id);
        requestParams.add("user_id", user_id);
        requestParams.add("date", date);
        HttpEqClient.post("/neas_sc/v1/attend/sum/get_attend", requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                MyLogger.getLogger().d("SignInMgr:getMonthAttend:failure [" + statusCode + "]" + responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                MyLogger.getLogger().d("SignInMgr:getMonthAttend:onSuccess [" + statusCode + "]" + responseString);
                // userMap is taken first, and its flag is compared with 1 before msg is read.
                JSONObject jsonObject = JSON.parseObject(responseString).getJSONObject("userMap");
                int flag = jsonObject.getInteger("flag");
                if (1 == flag) {
                    JSONArray jsonArray = jsonObject.getJSONArray("msg");
                    if (jsonArray != null && jsonArray.size() > 0) {
                        ArrayList<DayRecordBean> listData = new ArrayList<DayRecordBean>();
                        int len = jsonArray.size();
                        for (int i = 0; i < len; i++) {
                            JSONObject dayObject = jsonArray.getJSONObject(i);
                            DayRecordBean dayRecordBean = new DayRecordBean();
                            dayRecordBean.setDate(dayObject.getString("date"));
                            // ifOnDay decides how much of the day is copied. Values 1 and 2 also
                            // copy dayNum plus both on and both off states and times. Any other
                            // value leaves those fields at DayRecordBean's initial values; for
                            // example, a day with ifOnDay 0 carries only its date and the 0
                            // itself.
                            int ifOnDay = dayObject.getInteger("ifOnDay");
                            dayRecordBean.setIfOnDay(ifOnDay);
                            if (ifOnDay == 1 || ifOnDay == 2) {
                                dayRecordBean.setDayNum(dayObject.getInteger("dayNum"));
                                dayRecordBean.setOnState1(dayObject.getInteger("onState1"));
                                dayRecordBean.setOnState2(dayObject.getInteger("onState2"));
                                dayRecordBean.setOffState1(dayObject.getInteger("offState1"));
                                dayRecordBean.setOffState2(dayObject.getInteger("offState2"));
                                dayRecordBean.setOnTime1(dayObject.getString("onTime1"));
                                dayRecordBean.setOnTime2(dayObject.getString("onTime2"));
                                dayRecordBean.setOffTime1(dayObject.getString("offTime1"));
                                dayRecordBean.setOffTime2(dayObject.getString("offTime2"));
                            }
                            listData.add(dayRecordBean);
                        }
                        EventBus.getDefault().post(new GetMonthRecordEvent(1, listData));
                    }
                }
            }
        });
    }

    /**
     * Creates an attendance group with its name, member string and full rule set for the logged-in
     * user and corporation, then posts the new group's id as a CreateGroupEvent. Failure is only
     * logged, so no event follows a failed request.
     */
    public void createGroup(String group_name, String group_member, int attend_type, String attend_period, int time_num, String
            work_time1, String off_time1, String work_time2, String off_time2, int work_interval, int off_interval,
                            String attend_local, int attend_area, String attend_wifi, int attend_out) {
        RequestParams requestParams = new RequestParams();
        requestParams.add("user_id", AccountManager.getInstance().getAccount().getUserId());
        // add accepts only String values, so the numeric corp_id is first turned into text by
        // string concatenation. put, used for the numeric rule fields below, accepts numbers
        // directly.
        requestParams.add("corp_id", "" + AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id());
        requestParams.add("group_name", group_name);
        requestParams.add("group_member", group_member);
        requestParams.put("attend_type", attend_type);
        requestParams.put("attend_period", attend_period);
        requestParams.put("time_num", time_num);
        requestParams.put("work_time1", work_time1);
        requestParams.put("off_time1", off_time1);
        requestParams.put("work_time2", work_time2);
        requestParams.put("off_time2", off_time2);
        requestParams.put("work_interval", work_interval);
        requestParams.put("off_interval", off_interval);
        requestParams.put("attend_local", attend_local);
        requestParams.put("attend_area", attend_area);
        requestParams.put("attend_wifi", attend_wifi);
        requestParams.put("attend_out", attend_out);
        HttpEqClient.post("/neas_sc/v1/attend/group/create_group", requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                MyLogger.getLogger().d("SignInMgr:createGroup:failure [" + statusCode + "]" + responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                MyLogger.getLogger().d("SignInMgr:createGroup:onSuccess [" + statusCode + "]" + responseString);
                // The new id is read as a string from groupCreateResponse.groupID and becomes the
                // event's payload.
                String groupID = JSON.parseObject(responseString).getJSONObject("groupCreateResponse").getString("groupID");
                EventBus.getDefault().post(new CreateGroupEvent(1, groupID));
            }
        });
    }

    /**
     * 获取考勤组列表
     *
     * @param user_type 0表示所有，1表示考勤员，2表示成员
     */
    public void getSignInGroupList(int user_type) {
        // The caller is identified from AccountManager's current account. user_type is sent
        // unchanged.
        RequestParams requestParams = new RequestParams();
        requestParams.put("user_id", AccountManager.getInstance().getAccount().getUserId());
        requestParams.put("corp_id", AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id());
        requestParams.put("user_type", user_type);
        HttpEqClient.get("/neas_sc/v1/attend/group/select_group_list", requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                MyLogger.getLogger().d("SignInMgr:getSignInGroupList:failure [" + statusCode + "]" + responseString);
                // An HTTP failure posts a GetGroupSetEvent built with 2 and a null list, so this
                // method, unlike most of the group methods, reports failures to subscribers.
                EventBus.getDefault().post(new GetGroupSetEvent(2, null));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                MyLogger.getLogger().d("SignInMgr:getSignInGroupList:onSuccess [" + statusCode + "]" + responseString);
                JSONArray jsonArray = JSON.parseObject(responseString).getJSONArray("groupListResponses");
                // A missing or empty groupListResponses array posts 1 with null instead of an
                // empty list. Subscribers must therefore handle a null list on the success path as
                // well as on failure.
                if (jsonArray != null && jsonArray.size() > 0) {
                    List<SignGroupBean> listData = new ArrayList<>();
                    for (int i = 0; i < jsonArray.size(); i++) {
                        SignGroupBean groupBean = new SignGroupBean();
                        // Each element maps to a SignGroupBean. attendLocal becomes the address,
                        // attendWifi the wifi, timeFomat the create time and userNum the member
                        // count. mangagerName and managerID become the creator, and availState,
                        // isIn and isManager are copied as integers.
                        JSONObject groupObject = jsonArray.getJSONObject(i);
                        groupBean.setAddress(groupObject.getString("attendLocal"));
                        groupBean.setWifi(groupObject.getString("attendWifi"));
                        groupBean.setCreate_time(groupObject.getString("timeFomat"));
                        groupBean.setGroup_id(groupObject.getString("groupID"));
                        groupBean.setGroup_name(groupObject.getString("groupName"));
                        groupBean.setMembers(groupObject.getInteger("userNum"));
                        groupBean.setCreator(groupObject.getString("mangagerName"));
                        groupBean.setCreator_id(groupObject.getString("managerID"));
                        groupBean.setAvailState(groupObject.getInteger("availState"));
                        groupBean.setIsIn(groupObject.getInteger("isIn"));
                        groupBean.setIsManager(groupObject.getInteger("isManager"));
                        listData.add(groupBean);
                    }
                    EventBus.getDefault().post(new GetGroupSetEvent(1, listData));
                } else {
                    EventBus.getDefault().post(new GetGroupSetEvent(1, null));
                }
            }
        });
    }

    /**
     * Sends user_id, crop_id as corp_id, and group_id to change_avail_group. Success posts
     * SetBeMyGroupEvent with 1 without reading the body; failure is only logged.
     */
    public void setBeMySignGroup(String user_id, String crop_id, String group_id) {
        RequestParams requestParams = new RequestParams();
        requestParams.add("user_id", user_id);
        requestParams.add("corp_id", crop_id);
        requestParams.add("group_id", group_id);
        HttpEqClient.post("/neas_sc/v1/attend/group/change_avail_group", requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                MyLogger.getLogger().d("SignInMgr:setBeMySignGroup:failure [" + statusCode + "]" + responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                MyLogger.getLogger().d("SignInMgr:setBeMySignGroup:onSuccess [" + statusCode + "]" + responseString);
                EventBus.getDefault().post(new SetBeMyGroupEvent(1));
            }
        });
    }

    /**
     * Deletes a group. The body of a reply routed to onSuccess is not inspected, so any such reply
     * is reported as DeleteGroupEvent with 1. Failure is only logged.
     */
    public void deleteGroup(String user_id, String crop_id, String group_id) {
        RequestParams requestParams = new RequestParams();
        requestParams.add("user_id", user_id);
        requestParams.add("corp_id", crop_id);
        requestParams.add("group_id", group_id);
        HttpEqClient.post("/neas_sc/v1/attend/group/delete_group", requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                MyLogger.getLogger().d("SignInMgr:deleteGroup:failure [" + statusCode + "]" + responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                MyLogger.getLogger().d("SignInMgr:deleteGroup:onSuccess [" + statusCode + "]" + responseString);
                EventBus.getDefault().post(new DeleteGroupEvent(1));
            }
        });
    }

    /**
     * Sends group_member as one string to change_group_member for the given group. Success posts
     * ChangeGRoupMembersEvent with 1 without reading the body; failure is only logged.
     */
    public void changeMembers(String user_id, String crop_id, String group_id, String group_member) {
        RequestParams requestParams = new RequestParams();
        requestParams.add("user_id", user_id);
        requestParams.add("corp_id", crop_id);
        requestParams.add("group_id", group_id);
        requestParams.add("group_member", group_member);
        HttpEqClient.post("/neas_sc/v1/attend/group/change_group_member", requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                MyLogger.getLogger().d("SignInMgr:changeMembers:failure [" + statusCode + "]" + responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                EventBus.getDefault().post(new ChangeGRoupMembersEvent(1));
                MyLogger.getLogger().d("SignInMgr:changeMembers:onSuccess [" + statusCode + "]" + responseString);
            }
        });
    }

    /**
     * Fetches the rules of a group for a given time and binds the whole body onto RuleBean,
     * posting it as GetRuleEvent with 1. A failed request posts nothing.
     */
    public void getRules(String group_id, String time) {
        RequestParams requestParams = new RequestParams();
        requestParams.add("group_id", group_id);
        requestParams.add("time", time);
        HttpEqClient.get("/neas_sc/v1/attend/rule/get_rule", requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                MyLogger.getLogger().d("SignInMgr:getRules:failure [" + statusCode + "]" + responseString);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                MyLogger.getLogger().d("SignInMgr:getRules:onSuccess [" + statusCode + "]" + responseString);
                RuleBean ruleBean = JSON.parseObject(responseString, RuleBean.class);
                EventBus.getDefault().post(new GetRuleEvent(1, ruleBean));
            }
        });
    }

    /**
     * @param user_id
     * @param group_id
     * @param time_num        每天需要打卡的次数
     * @param work_time1      上班时间1
     * @param off_time1       下班时间1
     * @param work_time2      上班时间2。只有在每天需要打卡两次时进行配置
     * @param off_time2       下班时间2。只有在每天需要打卡两次时进行配置
     * @param work_interval   上班时间1的浮动值。0表示不浮动。
     * @param off_interval    下班时间1的浮动值。0表示不浮动。
     * @param attend_local    考勤地址
     * @param attend_wifi     考勤wifi
     * @param attend_area     考勤区域
     * @param attend_out      爱出勤规则，该规则打开后，不在考勤范围内也可打卡。1为打开
     * @param attend_type     爱考勤规则
     * @param attend_period   周循环考勤配置，从周一到周日，按照顺序以逗号分隔。0为无需打卡，1为需要打卡
     */
    public void setRules(String user_id, String group_id, int time_num, String work_time1, String off_time1, String work_time2, String
            off_time2, int work_interval, int off_interval, String attend_local, String attend_wifi, int attend_area, int attend_out,
            int attend_type, String attend_period) {
        // corp_id is not a parameter. It comes from the logged-in account, so the rules are always
        // saved under the current login corporation, whatever group_id is passed.
        RequestParams requestParams = new RequestParams();
        requestParams.add("user_id", user_id);
        requestParams.add("group_id", group_id);
        requestParams.put("time_num", time_num);
        long corp_id = AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id();
        requestParams.put("corp_id", corp_id);
        requestParams.put("work_time1", work_time1);
        requestParams.put("off_time1", off_time1);
        requestParams.put("work_time2", work_time2);
        requestParams.put("off_time2", off_time2);
        requestParams.put("work_interval", work_interval);
        requestParams.put("off_interval", off_interval);
        requestParams.put("attend_local", attend_local);
        requestParams.put("attend_wifi", attend_wifi);
        requestParams.put("attend_area", attend_area);
        requestParams.put("attend_out", attend_out);
        requestParams.put("attend_type", attend_type);
        requestParams.put("attend_period", attend_period);
        HttpEqClient.post("/neas_sc/v1/attend/rule/insert_rule", requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                MyLogger.getLogger().d("SignInMgr:setRules:failure [" + statusCode + "]" + responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Success posts SaveRuleEvent with 1 without reading the body. Failure only logs,
                // so callers waiting for this event get nothing back when saving fails.
                EventBus.getDefault().post(new SaveRuleEvent(1));
                MyLogger.getLogger().d("SignInMgr:setRules:onSuccess [" + statusCode + "]" + responseString);
            }
        });
    }

    /**
     * Asks the server for the logged-in user's role in the current corporation and stores it on
     * the shared account, where getStatisticsGroup reads it. No event is posted, so callers see
     * the result only by reading the account flags afterwards.
     */
    public void updateUserType() {
        RequestParams requestParams = new RequestParams();
        requestParams.put("user_id", AccountManager.getInstance().getAccount().getUserId());
        requestParams.put("corp_id", AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id());
        HttpEqClient.get("/neas_sc/v1/attend/sign/user_type", requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                MyLogger.getLogger().d("SignInMgr:updateUserType:failure [" + statusCode + "]" + responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                MyLogger.getLogger().d("SignInMgr:updateUserType:onSuccess [" + statusCode + "]" + responseString);
                // Any parse problem, such as a missing adminResponse, is swallowed and leaves both
                // flags as they were; a failed request changes nothing either. If adminResponse
                // exists but lacks userType, getIntValue yields 0 and both flags are cleared.
                try {
                    int userType = JSON.parseObject(responseString).getJSONObject("adminResponse").getIntValue("userType");
                    // userType 2 sets the attendance admin flag and userType 1 the admin flag.
                    // Each flag is cleared whenever the reported type does not match it.
                    AccountManager.getInstance().getAccount().setIsAttendanceAdmin(userType == 2);
                    AccountManager.getInstance().getAccount().setIsAdmin(userType == 1);
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Requests a single location fix from an AMap client built on RCSApp's application context.
     * The fix is posted as a GetLocationEvent with the address, latitude, longitude and POI name
     * as the building. The client lives only until its first callback.
     */
    public void getCurrentAddress(Context context) {
        MyLogger.getLogger().d(TAG + " getCurrentAddress!");
        final AMapLocationClient onceClient = new AMapLocationClient(RCSApp.getInstance().getApplicationContext());
        AMapLocationClientOption onceOption = new AMapLocationClientOption();
        // Asks for a single fix instead of periodic updates, and a new client and listener are
        // built on every call.
        onceOption.setOnceLocation(true);
        onceClient.setLocationOption(onceOption);
        onceClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation loc) {
                // A null location or a non-zero error code posts nothing, and only the error code
                // is logged in the second case. A subscriber waiting for GetLocationEvent
                // therefore gets no reply when locating fails.
                if (loc != null) {
                    if (loc.getErrorCode() == 0) {
                        String building = loc.getPoiName();
                        GetLocationEvent mEvent = new GetLocationEvent();
                        mEvent.setFlag(1);
                        mEvent.setAddress(loc.getAddress());
                        mEvent.setLat(loc.getLatitude());
                        mEvent.setLon(loc.getLongitude());
                        mEvent.setBuilding(building);
                        MyLogger.getLogger().d(TAG + " current postion: " + loc.getAddress());
                        EventBus.getDefault().post(mEvent);
                    } else {
                        MyLogger.getLogger().d(TAG + " location error: " + loc.getErrorCode());
                    }
                }
                // Stopping and destroying here runs after every callback, whatever its outcome, so
                // each client is released after one result. onceClient is final so the anonymous
                // listener can reach it.
                onceClient.stopLocation();
                onceClient.onDestroy();
            }
        });
        // Start comes last so the option and listener are already set when the first result is
        // delivered.
        onceClient.startLocation();
    }
}
