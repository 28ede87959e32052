/*
 * Handles the text responses of two HTTP requests about related corporations: fetching the list of
 * related corporations, and fetching one corporation's departments and users. The
 * RelateContactEvent given at construction picks which branch runs. For the list, the JSON array
 * becomes Corporation objects that are stored on the current account and posted on the EventBus.
 * For contacts, the Last-Modified header is read first. A ThreadPool worker then parses
 * departments and users, replaces that corporation's rows through three DAO helpers, posts the
 * outcome and saves the timestamp in preferences. A 304 reply posts success with no payload, and
 * other failures post FAIL.
 */
package com.evrerel.qidian.contact.response;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.evrerel.qidian.app.RCSApp;
import com.evrerel.qidian.app.db.bean.Contact;
import com.evrerel.qidian.app.db.bean.ContactOrg;
import com.evrerel.qidian.app.db.bean.Organization;
import com.evrerel.qidian.app.db.daohelper.RelateContactDaoHelper;
import com.evrerel.qidian.app.db.daohelper.RelateContactOrgDaoHelper;
import com.evrerel.qidian.app.db.daohelper.RelateOrgDaoHelper;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.app.event.contact.RelateContactEvent;
import com.evrerel.qidian.common.utils.MyLogger;
import com.evrerel.qidian.common.utils.app.HttpEqClient;
import com.evrerel.qidian.main.bean.Corporation;
import com.evrerel.qidian.main.manager.AccountManager;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RelateContactResHandler extends TextHttpResponseHandler {
    public static final String TAG = "RelateContactResHandler";

    /**
     * Request context read by every callback; it is cast to RelateContactEvent, and its getEvent
     * value selects the corp-list or corp-contacts handling.
     */
    public IEventType eventType;
    /**
     * Passes the response charset to the base handler.
     */
    public RelateContactResHandler(String encoding) {
        super(encoding);
    }

    /**
     * Precondition: eventType must be a RelateContactEvent. For GET_CORP_CONTACTS its getMsg must
     * hold a Long corporation id, which onSuccess unboxes.
     */
    public RelateContactResHandler(IEventType eventType) {
        this.eventType = eventType;
    }

    /**
     * Reached when the server answers 304. The event carries a null payload, so subscribers get
     * neither a corporation list nor a corporation id and are expected to keep what they already
     * have.
     */
    public void onSuccess(HttpEqClient.RequsetResult requestResult) {
        if (((RelateContactEvent) eventType).getEvent() == RelateContactEvent.EventType.GET_CORP_LIST) {
            EventBus.getDefault().post(new RelateContactEvent(RelateContactEvent.EventType.GET_CORP_LIST, null, RelateContactEvent.SUCCESS));
        } else if (((RelateContactEvent) eventType).getEvent() == RelateContactEvent.EventType.GET_CORP_CONTACTS) {
            EventBus.getDefault().post(new RelateContactEvent(RelateContactEvent.EventType.GET_CORP_CONTACTS, null, RelateContactEvent.SUCCESS));
        }
    }

    /**
     * Only the corp-list branch turns the body into a message through HttpEqClient.getErrorStr.
     * The corp-contacts failure carries null instead of the corporation id.
     */
    public void onFailure(String response) {
        if (((RelateContactEvent) eventType).getEvent() == RelateContactEvent.EventType.GET_CORP_LIST) {
            String result = HttpEqClient.getErrorStr(response);
            EventBus.getDefault().post(new RelateContactEvent(RelateContactEvent.EventType.GET_CORP_LIST, result, RelateContactEvent.FAIL));
        } else if (((RelateContactEvent) eventType).getEvent() == RelateContactEvent.EventType.GET_CORP_CONTACTS) {
            EventBus.getDefault().post(new RelateContactEvent(RelateContactEvent.EventType.GET_CORP_CONTACTS, null, RelateContactEvent.FAIL));
        }
    }

    /**
     * Failure; 304 (not modified) is treated as success
     */
    @Override
    public final void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
        // The base class routes non-2xx statuses here. 304 is diverted to the payload-less success
        // path, and every other status, such as 500, goes to onFailure(String) with the raw body.
        if (statusCode != 304) {
            onFailure(responseBody);
        } else {
            onSuccess(HttpEqClient.RequsetResult.SUCCESS);
        }
    }

    /**
     * Success
     */
    @Override
    public final void onSuccess(int statusCode, Header[] headers, String responseString) {
        // A 2xx status other than 200, or a 200 with an empty or null body, is treated as a
        // failure rather than parsed.
        if (statusCode == 200 && !TextUtils.isEmpty(responseString)) {
            if (((RelateContactEvent) eventType).getEvent() == RelateContactEvent.EventType.GET_CORP_LIST) {
                Log.e("zll", "getCorpsRelated end: " + System.currentTimeMillis()/1000%1000);
                processGetCorpList(statusCode, headers, responseString);
            } else if (((RelateContactEvent) eventType).getEvent() == RelateContactEvent.EventType.GET_CORP_CONTACTS) {
                // Unboxes the corporation id stored in the event's message; this id, not ids in
                // the body, decides which stored rows get replaced.
                long relate_corp_id = (Long) ((RelateContactEvent) eventType).getMsg();
                processGetCorpContacts(relate_corp_id, statusCode, headers, responseString);
            }
        } else {
            onFailure(responseString);
        }
    }

    /**
     * Parses a top-level JSON array of corporation objects. Any parse or type error is caught
     * below and posts FAIL without touching the account's list, because the list is only set after
     * the whole loop finishes.
     */
    private void processGetCorpList(int statusCode, Header[] headers, String responseString) {
        try {
            List<Corporation> relateCorpList = new ArrayList<>();
            JSONArray corpList = new JSONArray(responseString);
            for (int j=0, size=corpList.length(); j<size; j++) {
                JSONObject relCorpJsonObject = corpList.getJSONObject(j);
                // A missing key falls back to a default: -1 for ids and numeric fields, "" for
                // strings, false for last_login and "FREE" for status.
                long corp_id = relCorpJsonObject.has("id") ? relCorpJsonObject.getLong("id") : -1;
                String name = relCorpJsonObject.has("name") ? relCorpJsonObject.getString("name") : "";
                String corp_logo = relCorpJsonObject.has("corp_logo") ? relCorpJsonObject.getString("corp_logo") : "";
                String admins = relCorpJsonObject.has("admins") ? relCorpJsonObject.getString("admins") : "";
                String city = relCorpJsonObject.has("city") ? relCorpJsonObject.getString("city") :"";
                String province = relCorpJsonObject.has("province") ? relCorpJsonObject.getString("province") : "";
                int root_dept_id = relCorpJsonObject.has("root_dept_id") ? relCorpJsonObject.getInt("root_dept_id") : -1;
                int user_state = relCorpJsonObject.has("user_state") ? relCorpJsonObject.getInt("user_state") : -1;
                boolean last_login = relCorpJsonObject.has("last_login") ? relCorpJsonObject.getBoolean("last_login") : false;
                String status = relCorpJsonObject.has("status") ? relCorpJsonObject.getString("status") : "FREE";
                String config = relCorpJsonObject.has("config") ? relCorpJsonObject.getString("config") : "";
                relateCorpList.add(new Corporation(corp_id, name, corp_logo, city,
                        province, root_dept_id, user_state, last_login, status, admins, config));
            }

            // The account is updated before the event is posted, so subscribers that read the
            // account see the new list.
            AccountManager.getInstance().getAccount().setRelateCorpList(relateCorpList);
            EventBus.getDefault().post(new RelateContactEvent(RelateContactEvent.EventType.GET_CORP_LIST, relateCorpList, RelateContactEvent.SUCCESS));
        } catch (Exception e) {
            EventBus.getDefault().post(new RelateContactEvent(RelateContactEvent.EventType.GET_CORP_LIST, null, RelateContactEvent.FAIL));
        }
    }

    /**
     * Clears this corporation's previously stored contacts, departments and contact-department
     * rows so that the following inserts replace them instead of adding to them.
     */
    private void deleteHistoryData(long corp_id) {
        RelateContactDaoHelper.getInstance().deleteListByCorpId(corp_id);
        RelateOrgDaoHelper.getInstance().deleteListByCorpId(corp_id);
        RelateContactOrgDaoHelper.getInstance().deleteListByCorpId(corp_id);
    }


    private void onGetCorpContactsSucceed(long corp_id) {
        EventBus.getDefault().post(new RelateContactEvent(RelateContactEvent.EventType.GET_CORP_CONTACTS, corp_id, RelateContactEvent.SUCCESS));
    }

    private void onGetCorpContactsFailed(long corp_id) {
        EventBus.getDefault().post(new RelateContactEvent(RelateContactEvent.EventType.GET_CORP_CONTACTS, corp_id, RelateContactEvent.FAIL));
    }

    /**
     * onSuccess has already checked for status 200 and a non-empty body. The same check is
     * repeated here, and any other input posts FAIL at once.
     */
    private void processGetCorpContacts(final long relate_corp_id, int statusCode, Header[] headers, final String responseString) {
        if (statusCode == 200 && !TextUtils.isEmpty(responseString)) {
            long lastUpdateTime = 0;
            // Defaults to 0 when no Last-Modified header exists. If several match, the last one
            // wins, and its value must be a plain integer for Long.parseLong.
            for (int i = 0; i < headers.length; i++) {
                Header header = headers[i];
                if (header.getName().equalsIgnoreCase("Last-Modified")) {
                    lastUpdateTime = Long.parseLong(header.getValue());
                }
            }
            final long finalLastUpdateTime = lastUpdateTime;

            // JSON parsing and database writes run on a pool thread, so the result events are
            // posted from that worker rather than the thread that delivered the response.
            ThreadPool.runThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // fastjson is used here, while the corp list uses org.json. The body must
                        // be an object holding "depts" and "users" arrays.
                        com.alibaba.fastjson.JSONObject rootObject = JSON.parseObject(responseString);
                        com.alibaba.fastjson.JSONArray orgArray = rootObject.getJSONArray("depts");
                        com.alibaba.fastjson.JSONArray userArray = rootObject.getJSONArray("users");

                        // 要更新到数据库中的数据
                        List<Organization> orgUpdateList = new ArrayList<>();
                        List<Contact> userUpdateList = new ArrayList<>();
                        List<ContactOrg> userDeptUpdateList = new ArrayList<>();

                        int orgArrayCount = orgArray.size();
                        int userArrayCount = userArray.size();
                        int i = 0, j = 0;
                        for (i = 0; i < orgArrayCount; i++) {
                            com.alibaba.fastjson.JSONObject temp = (com.alibaba.fastjson.JSONObject) orgArray.get(i);
                            Organization organization = new Organization();
                            // The key is plain concatenation with no separator, so corp_id "9" and
                            // dept_id "3" give "93".
                            organization.setOrg_corp_key(temp.getString("corp_id") + temp.getString("dept_id"));
                            organization.setCorp_id(temp.getString("corp_id"));
                            organization.setOrg_id(temp.getString("dept_id"));
                            organization.setName(temp.getString("dept_name"));
                            organization.setParent_id(temp.getString("belong_dept_id"));
                            // getIntValue yields 0 when "priority" is absent.
                            organization.setPriority_level(temp.getIntValue("priority"));
                            orgUpdateList.add(organization);
                        }

                        for (i = 0; i < userArrayCount; i++) {
                            com.alibaba.fastjson.JSONObject temp = (com.alibaba.fastjson.JSONObject) userArray.get(i);
                            MyLogger.getLogger(TAG).e(temp.toString());
                            com.alibaba.fastjson.JSONArray deptInfoArray = temp.getJSONArray("user_dept_info");
                            int size = deptInfoArray.size();
                            // A user whose user_dept_info array is empty produces no rows at all.
                            // A missing array makes size() throw, which the outer catch turns into
                            // FAIL.
                            if (size > 0) {
                                // Each department entry yields one Contact and one ContactOrg.
                                // Fields read from the user object are therefore repeated in every
                                // row for that user.
                                for (j = 0; j < size; j++) {

                                    com.alibaba.fastjson.JSONObject deptInfoObject = (com.alibaba.fastjson.JSONObject) deptInfoArray.get(j);
                                    String uid = temp.getString("user_id");
                                    String name = temp.getString("name");
                                    String message = temp.getString("signature");
                                    int phoneVisible;
                                    if (!temp.containsKey("phone_visible")) {
                                        // An absent phone_visible counts as 1, but an explicit
                                        // value, including 0, is kept as sent.
                                        phoneVisible = 1; // default value
                                    } else {
                                        phoneVisible = temp.getIntValue("phone_visible");
                                    }
                                    String mail = temp.getString("email");
                                    String phone = temp.getString("phone");
                                    String phone_reserve = temp.getString("alterPhone");
                                    String fixed_phone = temp.getString("fixedPhone");
                                    temp.getString("short_num");
                                    String pinyin = temp.getString("pinyin");
                                    String pinyin_head = "";

                                    String orgId_arr = ",";
                                    // getInteger returns a boxed value, so a missing visibility
                                    // key fails on unboxing, and the catch below reports FAIL for
                                    // the whole corporation.
                                    int visible_by_code = deptInfoObject.getInteger("visible_by_code");
                                    int visible_by_relate = deptInfoObject.getInteger("visible_by_relate");
                                    String userState = temp.getString("user_state");

                                    if (!TextUtils.isEmpty(pinyin)) {
                                        // Lowercase letters are stripped to leave the initials,
                                        // e.g. "ZhangSan" becomes "ZS". An all-lowercase
                                        // "zhangsan" strips to "", so the check below keeps the
                                        // full pinyin instead.
                                        pinyin_head = pinyin.replaceAll("[a-z]", "");
                                        if (TextUtils.isEmpty(pinyin_head)) {
                                            // 全是小写，排除拼音是汉字
                                            pinyin_head = pinyin;
                                        }
                                    }

                                    com.alibaba.fastjson.JSONArray orgArr = temp.getJSONArray("orgs");
                                    for (int n = 0; n < orgArr.size(); n++) {
                                        // Builds a comma-wrapped id list, e.g. orgs [3, 7] gives
                                        // ",3,7,". Because every id has a comma on both sides, a
                                        // lookup for ",3," cannot match "13".
                                        orgId_arr = orgId_arr + orgArr.get(n).toString() + ",";
                                    }

                                    long avatar_update_time = temp.getLongValue("avatar_update_time");

                                    // 通讯录
                                    Contact contact = new Contact();
                                    // With uid "42", department "3" and corp "9" the key is
                                    // "4239". The ContactOrg below uses the same key so the two
                                    // rows pair up.
                                    contact.setUser_org_corp_key(uid + deptInfoObject.getString("belong_dept_id") + deptInfoObject.getString("corp_id")); // key = uid + orgId + corpId
                                    contact.setUid(uid);
                                    contact.setName(name);
                                    contact.setMessage(message);
                                    contact.setVisible_by_relate(visible_by_relate);
                                    contact.setVisible_by_code(visible_by_code);
                                    contact.setPhone_visible(phoneVisible);
                                    contact.setMail(mail);
                                    contact.setPhone(phone);
                                    // The main phone and the alternate phone are joined with a
                                    // comma into one field.
                                    contact.setPhone_arr(phone + "," + phone_reserve);
                                    contact.setFixed_phone(fixed_phone);
                                    contact.setPinyin(pinyin);
                                    contact.setPinyin_head(pinyin_head);
                                    contact.setAvatarTime(avatar_update_time);
                                    contact.setUser_state(userState);
                                    contact.setOrgId_arr(orgId_arr);

                                    contact.setOrg_id(deptInfoObject.getString("belong_dept_id"));
                                    contact.setOrg_name(deptInfoObject.getString("belong_dept_name"));
                                    contact.setCorp_id(deptInfoObject.getString("corp_id"));
                                    contact.setDuty(deptInfoObject.getString("duty"));
                                    // getLongValue yields 0 when addresslist_priority is absent.
                                    contact.setPriority(deptInfoObject.getLongValue("addresslist_priority"));
                                    userUpdateList.add(contact);

                                    // 工作信息
                                    ContactOrg contactOrg = new ContactOrg();
                                    contactOrg.setUser_org_corp_key(uid + deptInfoObject.getString("belong_dept_id") + deptInfoObject.getString("corp_id")); // key = uid + orgId + corpId
                                    contactOrg.setUid(uid);
                                    contactOrg.setOrg_id(deptInfoObject.getString("belong_dept_id"));
                                    contactOrg.setOrg_name(deptInfoObject.getString("belong_dept_name"));
                                    contactOrg.setCorp_id(deptInfoObject.getString("corp_id"));
                                    contactOrg.setDuty(deptInfoObject.getString("duty"));
                                    contactOrg.setPosition(deptInfoObject.getString("position"));
                                    contactOrg.setPriority(deptInfoObject.getLongValue("addresslist_priority"));
                                    userDeptUpdateList.add(contactOrg);
                                }
                            }
                        }

                        // Old data is deleted only when the reply produced at least one row. An
                        // entirely empty reply leaves the stored directory untouched and reports
                        // FAIL.
                        if (orgUpdateList.size() > 0 || userUpdateList.size() > 0 || userDeptUpdateList.size() > 0) {
                            deleteHistoryData(relate_corp_id);
                            // Each list is inserted only if non-empty. Since all three tables were
                            // cleared above, an empty list leaves its table empty for this
                            // corporation.
                            if (orgUpdateList.size() > 0) RelateOrgDaoHelper.getInstance().addList(orgUpdateList);
                            if (userUpdateList.size() > 0) RelateContactDaoHelper.getInstance().addList(userUpdateList);
                            if (userDeptUpdateList.size() > 0) RelateContactOrgDaoHelper.getInstance().addList(userDeptUpdateList);
                            // Success is posted before the timestamp is written, so a subscriber
                            // reacting immediately may still read the previous stamp from
                            // preferences.
                            onGetCorpContactsSucceed(relate_corp_id);

                            // The key uses relate_corp_id, e.g. user 42 and related corp 9 give
                            // "42_9_lastUpdateTime", so the own directory's stamp is kept. commit()
                            // writes synchronously, which is acceptable on this worker thread.
                            RCSApp.getInstance().getPreferences().edit().putLong(AccountManager.getInstance().getAccount().getUserId() + "_"
                                    + relate_corp_id + "_lastUpdateTime", finalLastUpdateTime).commit();
                        } else {
                            // Same FAIL event as a parse error, so subscribers cannot tell an
                            // empty directory from a malformed reply.
                            onGetCorpContactsFailed(relate_corp_id);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // The JSONException caught here is fastjson's. Every other exception,
                        // including class-cast and null-pointer errors from missing keys, takes
                        // the next branch with the same result.
                        onGetCorpContactsFailed(relate_corp_id);
                    } catch (Exception e) {
                        e.printStackTrace();
                        onGetCorpContactsFailed(relate_corp_id);
                    }
                }
            });
        } else {
            // Reached when status or body fail the check above; no worker thread is started.
            onGetCorpContactsFailed(relate_corp_id);
        }
    }

}
