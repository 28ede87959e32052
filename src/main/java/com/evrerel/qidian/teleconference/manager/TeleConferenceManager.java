/*
 * Wraps the teleconference REST endpoints under /neas_sc/v1/teleconfs: each request method builds
 * a path and form parameters, sends an asynchronous call through HttpEqClient and returns at once.
 * Results reach callers only through EventBus. Successes post an operation-specific event, usually
 * carrying a TeleConferenceBean parsed with fastjson; twoUserConference posts nothing on success.
 * Failures are reduced by getErrorStr to the server's error description and posted as ErrorEvent,
 * and several calls drop empty or conference-not-found messages. signConference is the only method
 * here that reads a conference token from a response; the member calls, the online detail call and
 * the online delete call take a token argument and send it as conference_token.
 */
package com.evrerel.qidian.teleconference.manager;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.evrerel.qidian.app.db.bean.Contact;
import com.evrerel.qidian.app.event.base.ErrorEvent;
import com.evrerel.qidian.app.event.teleconference.ConfDetailEvent;
import com.evrerel.qidian.app.event.teleconference.DeleteConfEvent;
import com.evrerel.qidian.app.event.teleconference.GetMyConferenceEvent;
import com.evrerel.qidian.app.event.teleconference.JoinTeleConfEvent;
import com.evrerel.qidian.app.event.teleconference.SignConfEvent;
import com.evrerel.qidian.app.event.teleconference.UpdateConfEvent;
import com.evrerel.qidian.app.event.teleconference.UpdateMemberEvent;
import com.evrerel.qidian.common.utils.DateUtil;
import com.evrerel.qidian.common.utils.MyLogger;
import com.evrerel.qidian.common.utils.app.HttpEqClient;
import com.evrerel.qidian.main.manager.AccountManager;
import com.evrerel.qidian.teleconference.bean.ErrorBean;
import com.evrerel.qidian.teleconference.bean.MemberBean;
import com.evrerel.qidian.teleconference.bean.TeleConferenceBean;
import com.evrerel.qidian.workmoments.util.TextUtil;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TeleConferenceManager {

    public static final int IMMEDIATE_CONF=0;//立即会议
    public static final int APPOINTMENT_CONF=1;//预约会议

    /**
     * Lazily created shared instance. The class has no instance fields, so every caller gets the
     * same stateless object.
     */
    private static TeleConferenceManager teleConferenceManager = null;

    private TeleConferenceManager() {

    }

    /**
     * Creates the instance on the first call and returns that same object afterwards. Construction
     * is possible only here, because the constructor is private.
     */
    public static TeleConferenceManager getInstance() {
        if (teleConferenceManager == null) {
            synchronized (TeleConferenceManager.class) {
                teleConferenceManager = new TeleConferenceManager();
            }
        }
        return teleConferenceManager;
    }

    //更新预约电话会议
    public void updateConference(List<Contact> contactList, String name, int type,
                                 Date startDate, List<Integer> weeksList, String confId) {
        // Sends a PUT that replaces the members, name and schedule of the conference confId. The
        // outcome is posted later as UpdateConfEvent or ErrorEvent; nothing is returned.
        RequestParams params = new RequestParams();
        List<MemberBean> memberBeanList = new ArrayList<MemberBean>();
        // contactList must not be null, because the enhanced for loop throws on null. Every
        // contact becomes a member with sms set to "". Contacts with an empty phone or name are
        // kept here, unlike in addConfernceMembers.
        for (Contact contact : contactList) {
            MemberBean memberBean = new MemberBean();
            memberBean.setPhone(contact.getPhone());
            memberBean.setName(contact.getName());
            memberBean.setEmail(contact.getMail());
            memberBean.setSms("");
            memberBeanList.add(memberBean);
        }
        // A null or empty name is sent as "test", so the name field is never blank.
        String confName = TextUtils.isEmpty(name) ? "test" : name;

        DateUtil.getTimeStr(startDate, "yyyy/MM/dd HH:mm:ss");

        // The member list goes as one form field holding a JSON array string, not as separate
        // parameters.
        params.put("members", JSON.toJSONString(memberBeanList));
        params.put("name", confName);
        params.put("type", type);

        // Type 1 sends the absolute start instant in epoch milliseconds. Type 2 sends a time of
        // day plus a start date. Any other type sends no start fields at all.
        if (type == 1) {
            params.put("start_time", startDate.getTime());
        } else if (type == 2) {
            // Moves the instant back by the local zone and DST offsets so that the local-time
            // getters below return UTC clock values. Example in UTC+8: a local start of 09:30
            // becomes an instant whose local reading is 01:30, which is the UTC time of 09:30
            // local.
            Calendar c = Calendar.getInstance();
            c.clear();
            c.setTime(startDate);
            int zoneOffset = c.get(Calendar.ZONE_OFFSET);
            int dstOffset = c.get(Calendar.DST_OFFSET);
            c.add(Calendar.MILLISECOND, -(zoneOffset + dstOffset));
            Date sTime = c.getTime();
            // Milliseconds since midnight of the shifted time. In the example above, 1*3600000 +
            // 30*60000 = 5,400,000. If the local time is earlier than the offset, for example
            // 03:00 in UTC+8, the shifted reading is 19:00 of the previous day.
            params.put("start_time", sTime.getHours() * 3600 * 1000 + sTime.getMinutes() * 60 * 1000);
            // Sets the shifted date to its local midnight. In the 03:00 example, that is midnight
            // of the day before the chosen date.
            sTime.setHours(0);
            sTime.setMinutes(0);
            sTime.setSeconds(0);
            // setSeconds leaves the millisecond field untouched, so dividing and multiplying by
            // 1000 clears it. For example, 1,700,000,000,123 becomes 1,700,000,000,000.
            params.put("start_date", (sTime.getTime() / 1000) * 1000);
            // The weekday list is sent as a JSON array only when it has entries. A null or empty
            // list omits the point field.
            if (weeksList != null && !weeksList.isEmpty()) {
                params.put("point", JSON.toJSONString(weeksList));
            }
        }
        Log.e("zll", "updateConference1: "+"/neas_sc/v1/teleconfs/" +confId+" "+params.toString());

        // Same path as the detail lookup, with the PUT verb; confId is appended as given.
        HttpEqClient.put("/neas_sc/v1/teleconfs/" +confId, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                MyLogger.getLogger().d("TeleConferenceManager:updateConference:failure ["+statusCode+"]"+responseString);
                // Unlike the delete and detail calls, this failure handler posts ErrorEvent even
                // when the description is empty.
                String errorStr = getErrorStr(responseString);
                Log.e("zll", "updateConference: "+errorStr);

                EventBus.getDefault().post(new ErrorEvent(errorStr));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                MyLogger.getLogger().d("TeleConferenceManager:updateConference:success ["+statusCode+"]"+responseString);
                TeleConferenceBean conferenceBean = null;
                Log.e("zll", "updateConference: "+responseString);
                try {
                    // If parsing fails, the exception is only printed and UpdateConfEvent still
                    // goes out, with a null bean.
                    conferenceBean = JSON.parseObject(responseString, TeleConferenceBean.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                EventBus.getDefault().post(new UpdateConfEvent(conferenceBean));
            }
        });
    }

    //更新预约电话会议（含结束日期）
    public void updateConference(List<Contact> contactList, String name, int type,
                             Date startDate,Date endDate, List<Integer> weeksList,String confId) {
        // Same request as the other overload, with an extra end_date for type 2. The member
        // mapping, name default and start fields follow the same steps and give the same example
        // values.
        RequestParams params = new RequestParams();
        List<MemberBean> memberBeanList = new ArrayList<MemberBean>();
        for (Contact contact : contactList) {
            MemberBean memberBean = new MemberBean();
            memberBean.setPhone(contact.getPhone());
            memberBean.setName(contact.getName());
            memberBean.setEmail(contact.getMail());
            memberBean.setSms("");
            memberBeanList.add(memberBean);
        }
        String confName = TextUtils.isEmpty(name) ? "test" : name;

        DateUtil.getTimeStr(startDate,"yyyy/MM/dd HH:mm:ss");

        params.put("members", JSON.toJSONString(memberBeanList));
        params.put("name", confName);
        params.put("type", type);

        if(type==1){
            params.put("start_time",startDate.getTime());
        }else if(type==2){
            Calendar c = Calendar.getInstance();
            c.clear();
            c.setTime(startDate);
            int zoneOffset = c.get(Calendar.ZONE_OFFSET);
            int dstOffset = c.get(Calendar.DST_OFFSET);
            c.add(Calendar.MILLISECOND, -(zoneOffset + dstOffset));
            Date sTime = c.getTime();
            params.put("start_time",sTime.getHours()*3600 * 1000+sTime.getMinutes()*60*1000);
            sTime.setHours(0);
            sTime.setMinutes(0);
            sTime.setSeconds(0);
            params.put("start_date",(sTime.getTime()/(1000))*1000);
            // endDate is read only when type is 2, and there it must not be null. It is sent as
            // raw epoch milliseconds, without the offset shift or midnight rounding applied to
            // start_date.
            params.put("end_date", endDate.getTime());
            if (weeksList != null && !weeksList.isEmpty()) {
                params.put("point", JSON.toJSONString(weeksList));
            }
        }

        Log.e("zll", "updateConference2: "+"/neas_sc/v1/teleconfs/" +confId+" "+params.toString());


        HttpEqClient.put("/neas_sc/v1/teleconfs/" +confId, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                MyLogger.getLogger().d("TeleConferenceManager:updateConference:failure ["+statusCode+"]"+responseString);
                String errorStr = getErrorStr(responseString);

                // Posted even when getErrorStr returns an empty string.
                EventBus.getDefault().post(new ErrorEvent(errorStr));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                MyLogger.getLogger().d("TeleConferenceManager:updateConference:success ["+statusCode+"]"+responseString);
                TeleConferenceBean conferenceBean = null;
                try {
                    // A parse failure leaves the bean null, and UpdateConfEvent is still posted
                    // with that null.
                    conferenceBean = JSON.parseObject(responseString, TeleConferenceBean.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                EventBus.getDefault().post(new UpdateConfEvent(conferenceBean));
            }
        });
    }

    //预约电话会议
    public void createConf(List<Contact> contactList, String name, int type,
                                 Date startDate, List<Integer> weeksList) {
        // Creates a new conference with a POST to the collection path; no conference id is sent.
        // The parameter building matches updateConference step for step.
        RequestParams params = new RequestParams();
        List<MemberBean> memberBeanList = new ArrayList<MemberBean>();
        for (Contact contact : contactList) {
            MemberBean memberBean = new MemberBean();
            memberBean.setPhone(contact.getPhone());
            memberBean.setName(contact.getName());
            memberBean.setEmail(contact.getMail());
            memberBean.setSms("");
            memberBeanList.add(memberBean);
        }
        String confName = TextUtils.isEmpty(name) ? "test" : name;
        params.put("members", JSON.toJSONString(memberBeanList));
        params.put("name", confName);
        params.put("type", type);

        if(type==1){
            params.put("start_time",startDate.getTime());
        }else if(type==2){
            Calendar c = Calendar.getInstance();
            c.clear();
            c.setTime(startDate);
            int zoneOffset = c.get(Calendar.ZONE_OFFSET);
            int dstOffset = c.get(Calendar.DST_OFFSET);
            c.add(Calendar.MILLISECOND, -(zoneOffset + dstOffset));
            Date sTime = c.getTime();
            params.put("start_time",sTime.getHours()*3600 * 1000+sTime.getMinutes()*60*1000);
            sTime.setHours(0);
            sTime.setMinutes(0);
            sTime.setSeconds(0);
            params.put("start_date",(sTime.getTime()/(1000))*1000);
            if (weeksList != null && !weeksList.isEmpty()) {
                params.put("point", JSON.toJSONString(weeksList));
            }
        }

        Log.e("zll", "/neas_sc/v1/teleconfs "+params.toString());

        HttpEqClient.post("/neas_sc/v1/teleconfs", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                MyLogger.getLogger().d("TeleConferenceManager:createConf:failure ["+statusCode+"]"+responseString);
                String errorStr = getErrorStr(responseString);
                // Removes every run of whitespace and every run of dots. For example, "Conf. is
                // full" becomes "Confisfull", and a message made only of dots or spaces ends up
                // empty.
                if (errorStr != null)
                    errorStr = errorStr.replaceAll("(\\s+)|(\\.+)","");
                // An empty description, including one emptied by the stripping above, posts no
                // error.
                if(!TextUtils.isEmpty(errorStr))
                    EventBus.getDefault().post(new ErrorEvent(errorStr));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                MyLogger.getLogger().d("TeleConferenceManager:createConf:success ["+statusCode+"]"+responseString);
                Log.e("zll", "createConf: "+responseString);
                TeleConferenceBean conferenceBean = null;
                try {
                    conferenceBean = JSON.parseObject(responseString, TeleConferenceBean.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A created conference is reported through JoinTeleConfEvent with the flag false.
                // A null bean is passed on if parsing failed.
                EventBus.getDefault().post(new JoinTeleConfEvent(false,conferenceBean));
            }
        });
    }

    public void getMyConference(String phoneNum) {
        // The phone number is appended unchanged to the list path.
        String  url = "/neas_sc/v1/teleconfs/list/" + phoneNum;
        HttpEqClient.get(url, null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                MyLogger.getLogger().d("TeleConferenceManager:getmyconf:failure ["+statusCode+"]"+responseString);
                String errorStr = getErrorStr(responseString);
                // An empty description falls back to the shared GET_DATA_FAILED text, so this call
                // always has a message to compare and show.
                if(TextUtils.isEmpty(errorStr)){
                    errorStr=TextUtil.GET_DATA_FAILED;
                }
                // The two not-found server messages are swallowed, so their cases reach no
                // subscriber. Any other message is posted.
                if(!TextUtils.equals(errorStr,"会议不存在或未召开或已经结束") && !TextUtils.equals(errorStr,"会议不存在.")) {
                    EventBus.getDefault().post(new ErrorEvent(errorStr));
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                MyLogger.getLogger().d("TeleConferenceManager:getmyconf:success ["+statusCode+"]"+responseString);
                List<TeleConferenceBean> conferenceList = null;
                try {
                    // A body that is not a JSON array leaves the list null. A JSONException is
                    // ignored silently and other exceptions are printed. GetMyConferenceEvent is
                    // posted in every case, so subscribers must handle a null list.
                    conferenceList = JSON.parseArray(responseString, TeleConferenceBean.class);
                } catch (JSONException e1) {
                } catch (Exception e) {
                    e.printStackTrace();
                }
                EventBus.getDefault().post(new GetMyConferenceEvent(conferenceList));
            }
        });
    }

    public void addConfernceMembers(String confId, List<Contact> contactList,String confrence_token) {
        String url = "/neas_sc/v1/teleconfs/"+confId+"/members/";
        List<MemberBean> memberList = new ArrayList<MemberBean>();
        for (Contact contact : contactList) {
            // Contacts missing a phone or a name are skipped, so the members array can come out
            // shorter than contactList, or even empty.
            if (TextUtils.isEmpty(contact.getPhone()) || TextUtils.isEmpty(contact.getName())) {
                continue;
            } else {
                MemberBean memberBean = new MemberBean();
                memberBean.setPhone(contact.getPhone());
                memberBean.setName(contact.getName());
                memberBean.setEmail(contact.getMail());
                // No sms field is set here, unlike the member lists built for create and update.
                memberList.add(memberBean);
            }
        }
        RequestParams requestParams = new RequestParams();
        requestParams.put("members",JSON.toJSONString(memberList));
        // The token is sent alongside the members so the server can accept changes to a conference
        // that is in progress.
        requestParams.put("conference_token",confrence_token);
        Log.e("zll", "addConfernceMembers: "+url);
        HttpEqClient.post(url, requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                MyLogger.getLogger().d("TeleConferenceManager:addmember:failure ["+statusCode+"]"+responseString);
                String errorStr = getErrorStr(responseString);
                Log.e("zll", "addConfernceMembers:onFailure "+responseString);

                EventBus.getDefault().post(new ErrorEvent(errorStr));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                MyLogger.getLogger().d("TeleConferenceManager:addmember:onsuccess ["+statusCode+"]"+responseString);
                Log.e("zll", "addConfernceMembers:onSuccess "+responseString);

                // The code 0 marks an add, and deleteMember posts 1 for a removal, so one
                // UpdateMemberEvent subscriber can tell the two apart.
                EventBus.getDefault().post(new UpdateMemberEvent(0));
            }
        });
    }

    public void deleteMember(String confId, Contact contact,String conference_token) {
        String url = "/neas_sc/v1/teleconfs/"+confId+"/members/";
        List<MemberBean> memberList = new ArrayList<MemberBean>();
            // The single contact is wrapped in a one-element list so the members field has the
            // same JSON array shape as in addConfernceMembers.
            MemberBean memberBean = new MemberBean();
            memberBean.setPhone(contact.getPhone());
            memberBean.setName(contact.getName());
            memberBean.setEmail(contact.getMail());
            memberList.add(memberBean);
        RequestParams requestParams = new RequestParams();
        requestParams.put("members",JSON.toJSONString(memberList));
        requestParams.put("conference_token",conference_token);
        Log.e("zll", "deleteMember: "+url);

        // Uses the same members path as the add call; only the DELETE verb distinguishes removal.
        // The form parameters are passed to the delete request.
        HttpEqClient.delete(url, requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                MyLogger.getLogger().d("TeleConferenceManager:deleteMember:failure ["+statusCode+"]"+responseString);
                String errorStr = getErrorStr(responseString);
                Log.e("zll", "deleteMember:onFailure "+responseString);

                EventBus.getDefault().post(new ErrorEvent(errorStr));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                MyLogger.getLogger().d("TeleConferenceManager:deleteMember:onsuccess ["+statusCode+"]"+responseString);
                Log.e("zll", "deleteMember:onSuccess "+responseString);

                // Code 1 marks a removal; see addConfernceMembers for 0.
                EventBus.getDefault().post(new UpdateMemberEvent(1));
            }
        });
    }

    public void deleteAppointConference(TeleConferenceBean conference) {
        // Deletes the scheduled conference record at the plain id path. No token is needed, unlike
        // deleteConference's online path.
        String url = "/neas_sc/v1/teleconfs/"+conference.getConf_id();

        HttpEqClient.delete(url, null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                MyLogger.getLogger().d("TeleConferenceManager:deleteAppointConference:failure ["+statusCode+"]"+responseString);
                String errorStr = getErrorStr(responseString);
                // An empty description and the two not-found messages post nothing. Only other
                // failures become an ErrorEvent.
                if(!TextUtils.isEmpty(errorStr)){
                    if(!TextUtils.equals(errorStr,"会议不存在或未召开或已经结束") && !TextUtils.equals(errorStr,"会议不存在.")) {
                        EventBus.getDefault().post(new ErrorEvent(errorStr));
                    }
                }

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                MyLogger.getLogger().d("TeleConferenceManager:deleteAppointConference:success ["+statusCode+"]"+responseString);
                EventBus.getDefault().post(new DeleteConfEvent());
            }
        });
    }

    public void deleteConference(TeleConferenceBean conference, String conferenceToken) {
        // Ends a running conference through the online path and needs the conference token. On
        // success it posts the same DeleteConfEvent as deleteAppointConference, so subscribers
        // cannot tell the two paths apart.
        String url = "/neas_sc/v1/teleconfs/online/"+conference.getConf_id();
        RequestParams requestParams = new RequestParams();
        requestParams.put("conference_token",conferenceToken);
        HttpEqClient.delete(url, requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                MyLogger.getLogger().d("TeleConferenceManager:deleteConf:failure ["+statusCode+"]"+responseString);
                // The filtering matches deleteAppointConference: an empty description or a
                // not-found message is dropped.
                String errorStr = getErrorStr(responseString);
                if(!TextUtils.isEmpty(errorStr)){
                    if(!TextUtils.equals(errorStr,"会议不存在或未召开或已经结束") && !TextUtils.equals(errorStr,"会议不存在.")) {
                        EventBus.getDefault().post(new ErrorEvent(errorStr));
                    }
                }

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                MyLogger.getLogger().d("TeleConferenceManager:deleteConf:success ["+statusCode+"]"+responseString);
                EventBus.getDefault().post(new DeleteConfEvent());
            }
        });
    }

    public void signConference(TeleConferenceBean conference) {
        // Signs in the current account by appending its phone number after the conference id.
        // AccountManager must already hold an account at this point.
        String url = "/neas_sc/v1/teleconfs/signin/"+conference.getConf_id()+"/"+ AccountManager.getInstance().getAccount().getPhone();
        HttpEqClient.post(url, null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                MyLogger.getLogger().d("TeleConferenceManager:signConf:failure ["+statusCode+"]"+responseString);
                String errorStr = getErrorStr(responseString);
                EventBus.getDefault().post(new ErrorEvent(errorStr));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // the response carries the conference token, so it is not logged
                MyLogger.getLogger().d("TeleConferenceManager:signConf:success ["+statusCode+"]");
                // The body is read as a JSON object and the value under conferenceToken is cast to
                // String. A non-string value there would throw ClassCastException.
                JSONObject result = JSON.parseObject(responseString);
                String confToken = (String) result.get("conferenceToken");
                // SignConfEvent passes the token on to its subscribers.
                EventBus.getDefault().post(new SignConfEvent(confToken));
            }
        });
    }

    public void getConferenceDetail(final TeleConferenceBean conference) {
        // Fetches the stored conference record without a token. The token overload reads the
        // online path instead.
        String url = "/neas_sc/v1/teleconfs/"+conference.getConf_id();
        HttpEqClient.get(url, null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                MyLogger.getLogger().d("TeleConferenceManager:confDetail:failure ["+statusCode+"]"+responseString);
                // Not-found and empty descriptions are dropped, as in the delete calls.
                String errorStr = getErrorStr(responseString);
                if(!TextUtils.isEmpty(errorStr)){
                    if(!TextUtils.equals(errorStr,"会议不存在或未召开或已经结束") && !TextUtils.equals(errorStr,"会议不存在.")) {
                        EventBus.getDefault().post(new ErrorEvent(errorStr));
                    }
                }

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                MyLogger.getLogger().d("TeleConferenceManager:confDetail:success ["+statusCode+"]"+responseString);
                TeleConferenceBean conferenceBean = null;
                Log.e("zll", "getConferenceDetail1: "+responseString);
                try {
                    conferenceBean = JSON.parseObject(responseString, TeleConferenceBean.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // ConfDetailEvent may carry null if the body did not parse as a
                // TeleConferenceBean.
                EventBus.getDefault().post(new ConfDetailEvent(conferenceBean));
            }
        });
    }

    public void getConferenceDetail(final TeleConferenceBean conference, String confToken) {
        // Reads the live state of the conference from the online path. The token is sent as a
        // query parameter of the GET.
        String url = "/neas_sc/v1/teleconfs/online/"+conference.getConf_id();
        RequestParams requestParams = new RequestParams();
        requestParams.put("conference_token",confToken);
        HttpEqClient.get(url, requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                MyLogger.getLogger().d("TeleConferenceManager:confDetail:failure ["+statusCode+"]"+responseString);
                // Failure filtering matches the token-less overload.
                String errorStr = getErrorStr(responseString);
                if(!TextUtils.isEmpty(errorStr)){
                    if(!TextUtils.equals(errorStr,"会议不存在或未召开或已经结束") && !TextUtils.equals(errorStr,"会议不存在.")) {
                        EventBus.getDefault().post(new ErrorEvent(errorStr));
                    }
                }

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                MyLogger.getLogger().d("TeleConferenceManager:confDetail:success ["+statusCode+"]"+responseString);
                TeleConferenceBean conferenceBean = null;
                Log.e("zll", "getConferenceDetail2: "+responseString);
                try {
                    conferenceBean = JSON.parseObject(responseString, TeleConferenceBean.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Both detail overloads post the same event type, so a subscriber cannot tell
                // which path answered.
                EventBus.getDefault().post(new ConfDetailEvent(conferenceBean));
            }
        });
    }

    public void twoUserConference(String callPhone) {
        // The caller's own phone is read from the signed-in account and used twice in the path.
        String phone = AccountManager.getInstance().getAccount().getPhone();
        // The positional format puts the caller's phone in both the first and the second slot. For
        // example, phone "100" calling "200" gives
        // /neas_sc/v1/teleconfs/100/display/100/callee/200.
        String url = String.format("/neas_sc/v1/teleconfs/%1$s/display/%2$s/callee/%3$s",phone,phone,callPhone);
        HttpEqClient.post(url, null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                MyLogger.getLogger().d("TeleConferenceManager:twoUserConference:failure ["+statusCode+"]"+responseString);
                String errorStr = getErrorStr(responseString);
                // Every failure is posted, even with an empty description.
                EventBus.getDefault().post(new ErrorEvent(errorStr));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Success is only logged; no event is posted.
                MyLogger.getLogger().d("TeleConferenceManager:twoUserConference:succeed ["+statusCode+"]"+responseString);

            }
        });
    }

    /**
     * Parses the body as an ErrorBean and returns its error description. The result starts as "",
     * and it stays "" when parsing throws or yields no object, so callers get an empty string
     * rather than an exception for a non-JSON body.
     */
    private String getErrorStr(String responseString){
        String errorStr = "";
        try {
            ErrorBean errorBean = JSON.parseObject(responseString, ErrorBean.class);
            if (errorBean != null) {
                errorStr = errorBean.getError_description();
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return errorStr;
    }

    private static long ONE_YEAR_MILLS = 31449600000L;
}
