/*
 * Runs the client side of login and of account setup against the server: the access token, the
 * list of corporations, the choice of a login corporation (from the server or from stored
 * preferences), the contacts of related corporations, verify codes, the update check and logout.
 * Nearly every request is asynchronous through HttpEqClient, and its outcome reaches callers only
 * as an EventBus event, so listeners, not return values, drive the next step. The methods share
 * state through AccountManager's account, the RCSApp and AccountManager preferences, the DAO
 * helpers and RCSApp's static lists. Several calls read the account's login corporation, so a
 * corporation must be chosen before getCorpsRelated, getContactsForCorpRelated, initConfig or
 * startMessageService. Both logout paths undo that state and return to LoginActivity.
 */
package com.evrerel.qidian.main.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.evrerel.qidian.app.RCSActivityManager;
import com.evrerel.qidian.app.RCSApp;
import com.evrerel.qidian.app.db.DbManager;
import com.evrerel.qidian.app.db.bean.Contact;
import com.evrerel.qidian.app.db.bean.Conversation;
import com.evrerel.qidian.app.db.bean.RelateContact;
import com.evrerel.qidian.app.db.bean.RelateContactOrg;
import com.evrerel.qidian.app.db.bean.RelateOrganization;
import com.evrerel.qidian.app.db.daohelper.ConversationDaoHelper;
import com.evrerel.qidian.app.db.daohelper.RelateContactDaoHelper;
import com.evrerel.qidian.app.db.daohelper.RelateContactOrgDaoHelper;
import com.evrerel.qidian.app.db.daohelper.RelateOrgDaoHelper;
import com.evrerel.qidian.app.event.base.ErrorEvent;
import com.evrerel.qidian.app.event.contact.RelateContactEvent;
import com.evrerel.qidian.app.event.main.AuthoGrantEvent;
import com.evrerel.qidian.app.event.main.LoginResponseEvent;
import com.evrerel.qidian.app.event.main.LoginSuicideEvent;
import com.evrerel.qidian.app.event.main.MainSuicideEvent;
import com.evrerel.qidian.app.event.present.RecommandContactEvent;
import com.evrerel.qidian.app.event.version.CheckUpdateEvent;
import com.evrerel.qidian.app.event.version.UpdateInfo;
import com.evrerel.qidian.common.base.service.NetStateService;
import com.evrerel.qidian.common.utils.DESEncryptUtil;
import com.evrerel.qidian.common.utils.FileUtil;
import com.evrerel.qidian.common.utils.MyLogger;
import com.evrerel.qidian.common.utils.app.HttpEqClient;
import com.evrerel.qidian.contact.ContactMgr;
import com.evrerel.qidian.contact.response.RelateContactResHandler;
import com.evrerel.qidian.contact.response.ThreadPool;
import com.evrerel.qidian.mail.preferences.Preferences;
import com.evrerel.qidian.main.activity.LoginActivity;
import com.evrerel.qidian.main.activity.MainTabActivity;
import com.evrerel.qidian.main.bean.Account;
import com.evrerel.qidian.main.bean.Corporation;
import com.evrerel.qidian.message.service.MessageService;
import com.evrerel.qidian.workmoments.http.NetworkUtil;
import com.littlec.sdk.manager.CMIMHelper;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Has no instance fields, so the single instance only groups the calls. Everything it changes
 * lives in AccountManager, in the preferences, in the DAO helpers and in RCSApp's static fields,
 * which is why two calls can affect each other even across screens.
 */
public class LoginManager {

    /**
     * Created lazily by getInstance. The private constructor means no other instance can be made.
     */
    private static LoginManager mLoginManager;
    /**
     * HTTP 204 No Content. In checkUpdate a successful reply with this status ends the handling
     * before the body is parsed at all.
     */
    public static final int NO_UPDATE_CODE = 204;

    private LoginManager() {
    }

    /**
     * The outer null check skips the lock once the instance exists. The inner check, taken under
     * the class lock, stops two threads that both saw null from each building an instance.
     */
    public static LoginManager getInstance() {
        if (mLoginManager == null)
            synchronized (LoginManager.class) {
                if (mLoginManager == null)
                    mLoginManager = new LoginManager();
            }
        return mLoginManager;
    }

    /**
     * 登录获取access Token
     *
     * @param username 用户名
     * @param password 密码
     */
    public void getLoginAccessTokenAsync(final String username, String password) {
        // Builds a password-grant form for the oauth/token path. Username and password go into the
        // request only after passing through DESEncryptUtil.getEncode.
        RequestParams requestParams = new RequestParams();
        requestParams.add("grant_type", "password");
        requestParams.add("username", DESEncryptUtil.getEncode(username));
        requestParams.add("password", DESEncryptUtil.getEncode(password));
        // The call returns at once. Callers learn the outcome only from a LoginResponseEvent whose
        // first argument is 0: the second argument is 0 on success and 1 on failure.
        HttpEqClient.post("/login_sc/oauth/token", requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                MyLogger.getLogger("").d("LoginManager:getLoginAccessTokenAsync:failure [" + i + "]" + s);
                // On an HTTP failure the raw response body, which may be empty, becomes the event
                // payload.
                EventBus.getDefault().post(new LoginResponseEvent(0, 1, s));
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                try {

                    MyLogger.getLogger("").d("LoginManager:getLoginAccessTokenAsync:onSuccess [" + i + "]");
                    JSONObject jsobj = new JSONObject(s);
                    Account account = new Account();
                    // Absent optional fields fall back to an empty access token, an empty refresh
                    // token and -1 for expires_in. A reply without a token is therefore still
                    // stored and reported as a success.
                    String access_token = "";
                    if (jsobj.has("access_token")) {
                        access_token = jsobj.getString("access_token");
                    }
                    String refresh_token = "";
                    if (jsobj.has("refresh_token")) {
                        refresh_token = jsobj.getString("refresh_token");
                    }
                    long expires_in = -1;
                    if (jsobj.has("expires_in")) {
                        expires_in = jsobj.getLong("expires_in");
                    }
                    // user_id is read without a has() check. org.json's getString throws when the
                    // key is absent; that exception lands in the catch below, which reports
                    // failure, and no account is set.
                    account.setUserId(jsobj.getString("user_id"));
                    account.setAccess_token(access_token);
                    account.setRefresh_token(refresh_token);
                    account.setExpiresIn(expires_in);
                    // Stores the username exactly as typed, not in its encoded form, under
                    // LOGIN_PHONE in the RCSApp preferences. Both logout methods later reset this
                    // key to an empty string.
                    SharedPreferences.Editor editor = RCSApp.getInstance().getPreferences().edit();
                    editor.putString("LOGIN_PHONE", username);
                    editor.commit();
                    // The account is installed before the success event goes out, so listeners
                    // that react by calling getCorporationListAsync already find it in
                    // AccountManager.
                    AccountManager.getInstance().setAccount(account);
                    // On success the payload is the whole raw reply rather than the parsed fields.
                    EventBus.getDefault().post(new LoginResponseEvent(0, 0, s));
                } catch (Exception e) {
                    e.printStackTrace();
                    // The catch also covers failures from the preferences or AccountManager calls,
                    // and it reports them with the same "JSON parsing failure" text.
                    EventBus.getDefault().post(new LoginResponseEvent(0, 1, "JSON parsing failure"));
                    MyLogger.getLogger("").d("LoginManager:getLoginAccessTokenAsync:JSON parsing failure" + e.toString());
                }
            }
        });
    }

    private void getAccount() {
        // Requests the user resource from a full URL built on
        // HttpEqClient.HTTP_APP_SERVER_RELEASE. Both outcomes only print the body to standard
        // output; nothing is stored or posted.
        HttpEqClient.get(HttpEqClient.HTTP_APP_SERVER_RELEASE + "neas/v1/user", new RequestParams(), new TextHttpResponseHandler() {
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                System.out.print(" getuser = " + s);
            }

            public void onSuccess(int i, Header[] headers, String s) {
                System.out.print(" getuser = " + s);
            }
        }, true);
    }

    public void getCorpsRelated() {
        // Needs a login corporation on the account. setLogingetCorporation,
        // setLogingetCorporationLocal or getCorporationInfo must have stored one first, or this
        // dereference fails before any request is made.
        String url = "/neas_sc/v1/corps/" + AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id() + "/relate";
        // The reply goes to RelateContactResHandler, seeded with a GET_CORP_LIST
        // RelateContactEvent. Parsing and posting are left to that handler.
        HttpEqClient.get(url, null, new RelateContactResHandler(new RelateContactEvent(RelateContactEvent.EventType.GET_CORP_LIST)));
    }

    private void onSucceed(long relate_corp_id, int userSize) {
        // The payload packs the corporation id and user count as "id,count": related corporation
        // 42 with 17 users gives "42,17".
        EventBus.getDefault().post(new RelateContactEvent(RelateContactEvent.EventType.GET_CORP_CONTACTS, relate_corp_id + "," + userSize, RelateContactEvent.SUCCESS));
    }

    private void onFailed(long relate_corp_id, int userSize) {
        // Each caller in this class passes 0 as the count, so a failure for corporation 42 carries
        // "42,0".
        EventBus.getDefault().post(new RelateContactEvent(RelateContactEvent.EventType.GET_CORP_CONTACTS, relate_corp_id + "," + userSize, RelateContactEvent.FAIL));
    }

    /**
     * Removes the contact, department and contact-department rows of one related corporation.
     * processResults calls it just before inserting fresh lists, so each download replaces that
     * corporation's data instead of merging into it.
     */
    private void deleteHistoryData(long relate_corp_id) {
        RelateContactDaoHelper.getInstance().deleteListByCorpId(relate_corp_id);
        RelateOrgDaoHelper.getInstance().deleteListByCorpId(relate_corp_id);
        RelateContactOrgDaoHelper.getInstance().deleteListByCorpId(relate_corp_id);
    }

    private void processResults(final long relate_corp_id, final int statusCode, final Header[] headers,
                                final String responseString, final boolean isdownload) {
        // Parsing and database writes run on a ThreadPool thread, not on the thread that delivers
        // the HTTP callback. The events below are therefore posted from that worker thread.
        ThreadPool.runThread(
                new Runnable() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void run() {
                        // Any status other than 200, including a successful 204, and any empty
                        // body both end in onFailed with a count of 0, and the stored data is left
                        // untouched.
                        if (statusCode == 200 && !TextUtils.isEmpty(responseString)) {
                            long lastUpdateTime = 0;
                            // Last-Modified is parsed as a plain long number, not as an HTTP date.
                            // If several such headers arrive, the last one wins; with none, the
                            // time saved later is 0.
                            for (int i = 0; i < headers.length; i++) {
                                Header header = headers[i];
                                if (header.getName().equalsIgnoreCase("Last-Modified")) {
                                    lastUpdateTime = Long.parseLong(header.getValue());
                                }
                            }
                            final long finalLastUpdateTime = lastUpdateTime;
                            try {
                                // The reply must be an object holding the arrays "depts" and
                                // "users". If either is absent, getJSONArray yields null, the
                                // size() call below throws, and the generic catch reports
                                // onFailed.
                                com.alibaba.fastjson.JSONObject rootObject = JSON.parseObject(responseString);
                                com.alibaba.fastjson.JSONArray orgArray = rootObject.getJSONArray("depts");
                                com.alibaba.fastjson.JSONArray userArray = rootObject.getJSONArray("users");
                                List<RelateOrganization> orgUpdateList = new ArrayList<RelateOrganization>();
                                List<RelateContact> userUpdateList = new ArrayList<RelateContact>();
                                List<RelateContactOrg> userDeptUpdateList = new ArrayList<RelateContactOrg>();
                                // Per-department member counts, keyed "corpId_deptId" and seeded
                                // with 0 for every listed department. Only keys seeded here are
                                // ever incremented, so members of unlisted departments are not
                                // counted.
                                LinkedHashMap<String, Integer> orgContactNumMap = new LinkedHashMap<String, Integer>();
                                HashMap<String, String> orgNameMap = new HashMap<String, String>();
                                // Holds "uid_orgId_corpId" entries. Its add() returns false on a
                                // repeat, which keeps one user from being counted twice in the
                                // same department.
                                HashSet<String> userIdOrgId = new HashSet<String>();
                                int orgSize = orgArray.size();
                                int userSize = userArray.size();
                                for (int i = 0; i < orgSize; i++) {
                                    com.alibaba.fastjson.JSONObject temp = (com.alibaba.fastjson.JSONObject) orgArray.get(i);
                                    RelateOrganization org = new RelateOrganization();
                                    // The stored key joins corp_id and dept_id with no separator,
                                    // so corp "12" with dept "345" gives "12345". This differs
                                    // from the underscored keys used in the two maps.
                                    org.setOrg_corp_key(temp.getString("corp_id") + temp.getString("dept_id"));
                                    org.setCorp_id(temp.getString("corp_id"));
                                    org.setOrg_id(temp.getString("dept_id"));
                                    org.setName(temp.getString("dept_name"));
                                    org.setParent_id(temp.getString("belong_dept_id"));
                                    org.setPriority_level(temp.getIntValue("priority"));
                                    orgUpdateList.add(org);
                                    orgContactNumMap.put(org.getCorp_id() + "_" + org.getOrg_id(), 0);
                                    orgNameMap.put(org.getCorp_id() + "_" + org.getOrg_id(), org.getName());
                                }
                                // A user yields one RelateContact and one RelateContactOrg for
                                // each entry of user_dept_info. A user in two departments gives
                                // two of each, while a user with an empty list gives none,
                                // although userSize still counts that user.
                                for (int i = 0; i < userSize; i++) {
                                    com.alibaba.fastjson.JSONObject temp = (com.alibaba.fastjson.JSONObject) userArray.get(i);
                                    com.alibaba.fastjson.JSONArray deptInfoArray = temp.getJSONArray("user_dept_info");
                                    int deptInfoSize = deptInfoArray.size();
                                    if (deptInfoSize > 0) {
                                        for (int j = 0; j < deptInfoSize; j++) {
                                            com.alibaba.fastjson.JSONObject deptInfoObject = (com.alibaba.fastjson.JSONObject) deptInfoArray.get(j);
                                            String uid = temp.getString("user_id");
                                            String name = temp.getString("name");
                                            String message = temp.getString("signature");
                                            // phone_visible defaults to 1 when the key is missing.
                                            // When present, getIntValue turns a null value into 0.
                                            int isPhoneVisible = 1;
                                            if (!temp.containsKey("phone_visible")) {
                                                isPhoneVisible = 1;
                                            } else {
                                                isPhoneVisible = temp.getIntValue("phone_visible");
                                            }
                                            String mail = temp.getString("email");
                                            String phone = temp.getString("phone");
                                            String phone_reserve = temp.getString("alterPhone");
                                            String fixedPhone = temp.getString("fixedPhone");
                                            String short_num = temp.getString("short_num");
                                            String pinyin = temp.getString("pinyin");
                                            String pinyinHead = "";
                                            String orgId_arr = ",";
                                            String user_state = temp.getString("user_state");
                                            // getInteger returns an Integer, and unboxing it into
                                            // an int throws when the key is absent. One malformed
                                            // department entry therefore ends the whole parse in
                                            // the catch, which posts onFailed.
                                            int visible_by_code = deptInfoObject.getInteger("visible_by_code");
                                            int visible_by_relate = deptInfoObject.getInteger("visible_by_relate");
                                            String belong_dept_id = deptInfoObject.getString("belong_dept_id");
                                            String belong_dept_name = deptInfoObject.getString("belong_dept_name");
                                            String corp_id = deptInfoObject.getString("corp_id");
                                            String duty = deptInfoObject.getString("duty");
                                            String position = deptInfoObject.getString("position");
                                            long addresslist_priority = deptInfoObject.getLongValue("addresslist_priority");
                                            // Strips lowercase letters and keeps everything else,
                                            // so "ZhangSan" gives "ZS". An all-lowercase
                                            // "zhangsan" leaves nothing, and the full pinyin is
                                            // used instead.
                                            if (!TextUtils.isEmpty(pinyin)) {
                                                pinyinHead = pinyin.replaceAll("[a-z]", "");
                                                if (TextUtils.isEmpty(pinyinHead)) {
                                                    pinyinHead = pinyin;
                                                }
                                            }
                                            // Builds the user's department ids wrapped in commas:
                                            // orgs [3,7] give ",3,7,". Every id is enclosed by
                                            // commas, so a search for ",3," matches 3 but not 13.
                                            com.alibaba.fastjson.JSONArray orgArr = temp.getJSONArray("orgs");
                                            for (int n = 0; n < orgArr.size(); n++) {
                                                orgId_arr = orgId_arr + (orgArr.get(n).toString()) + ",";
                                            }
                                            long avatar_update_time = temp.getLongValue("avatar_update_time");
                                            RelateContact contact = new RelateContact();
                                            // The key concatenates uid, department id and
                                            // corporation id with no separators. The
                                            // RelateContactOrg below uses the same key, which
                                            // pairs each contact row with its department row.
                                            contact.setUser_org_corp_key(uid + belong_dept_id + corp_id);
                                            contact.setUid(uid);
                                            contact.setName(name);
                                            contact.setMessage(message);
                                            contact.setVisible_by_code(visible_by_code);
                                            contact.setVisible_by_relate(visible_by_relate);
                                            contact.setPhone_visible(isPhoneVisible);
                                            contact.setMail(mail);
                                            contact.setPhone(phone);
                                            // Joins the main and reserve numbers with a comma.
                                            // Java string concatenation turns a missing alterPhone
                                            // into the text "null", so "138…,null" is possible.
                                            contact.setPhone_arr(phone + "," + phone_reserve);
                                            contact.setFixed_phone(fixedPhone);
                                            contact.setPinyin(pinyin);
                                            contact.setPinyin_head(pinyinHead);
                                            contact.setAvatarTime(avatar_update_time);
                                            contact.setUser_state(user_state);
                                            contact.setOrgId_arr(orgId_arr);
                                            contact.setOrg_id(belong_dept_id);
                                            contact.setOrg_name(belong_dept_name);
                                            contact.setCorp_id(corp_id);
                                            contact.setDuty(duty);
                                            contact.setPriority(addresslist_priority);
                                            userUpdateList.add(contact);
                                            // For each department in the user's orgs list, the
                                            // count rises only the first time this uid, department
                                            // and corporation triple is seen. A user with three
                                            // department entries thus still adds 1 to each of
                                            // their departments, not 3.
                                            for (int n = 0; n < orgArr.size(); n++) {
                                                String o = orgArr.get(n).toString();
                                                if (userIdOrgId.add(contact.getUid() + "_" + o + "_" + contact.getCorp_id())) {
                                                    String str = contact.getCorp_id() + "_" + o;
                                                    if (orgContactNumMap.containsKey(str)) {
                                                        orgContactNumMap.put(str, orgContactNumMap.get(str) + 1);
                                                    }
                                                }
                                            }
                                            RelateContactOrg contactOrg = new RelateContactOrg();
                                            contactOrg.setUser_org_corp_key(uid + belong_dept_id + corp_id);
                                            contactOrg.setUid(uid);
                                            contactOrg.setOrg_id(belong_dept_id);
                                            contactOrg.setOrg_name(belong_dept_name);
                                            contactOrg.setCorp_id(corp_id);
                                            contactOrg.setDuty(duty);
                                            contactOrg.setPosition(position);
                                            contactOrg.setPriority(addresslist_priority);
                                            userDeptUpdateList.add(contactOrg);
                                        }
                                    }
                                }
                                // Counts are looked up under the requested relate_corp_id, not
                                // under the department's own corp_id. The keys built above match
                                // only where the two are equal; otherwise get returns null.
                                for (int k = 0; k < orgUpdateList.size(); k++) {
                                    RelateOrganization organization = orgUpdateList.get(k);
                                    String key = relate_corp_id + "_" + organization.getOrg_id();
                                    organization.setContact_count(orgContactNumMap.get(key));
                                }

                                // In preview mode nothing is written and the Last-Modified time is
                                // ignored. The parsed contacts, which are Contact subtypes, are
                                // posted as a RecommandContactEvent instead.
                                if (!isdownload) {
                                    List<Contact> contacts = new ArrayList<Contact>();
                                    for (RelateContact c : userUpdateList) {
                                        contacts.add(c);
                                    }
                                    EventBus.getDefault().post(
                                            new RecommandContactEvent(contacts));

                                } else {
                                    // If at least one list has entries, all three tables are
                                    // cleared for this corporation and refilled. If all three are
                                    // empty, onFailed is posted and the old rows are kept.
                                    if (orgUpdateList.size() > 0 || userUpdateList.size() > 0 || userDeptUpdateList.size() > 0) {
                                        deleteHistoryData(relate_corp_id);
                                        if (orgUpdateList.size() > 0) {
                                            RelateOrgDaoHelper.getInstance().addList(orgUpdateList);
                                        }
                                        if (userUpdateList.size() > 0) {
                                            RelateContactDaoHelper.getInstance().addList(userUpdateList);
                                        }
                                        if (userDeptUpdateList.size() > 0) {
                                            RelateContactOrgDaoHelper.getInstance().addList(userDeptUpdateList);
                                        }
                                        // Success is posted before the time is saved. The key has
                                        // the form "userId_corpId_lastUpdateTime", so user "u1"
                                        // and corporation 42 use "u1_42_lastUpdateTime".
                                        onSucceed(relate_corp_id, userSize);
                                        //增加本地保存数据库的最新更新时间,保存成功后，才最后更新时间
                                        RCSApp.getInstance().getPreferences().edit().putLong(
                                                AccountManager.getInstance().getAccount().getUserId() + "_" +
                                                        relate_corp_id +
                                                        "_lastUpdateTime", finalLastUpdateTime).commit();
                                    } else {
                                        onFailed(relate_corp_id, 0);
                                    }

                                }
                            } catch (JSONException e) {
                                // Both catch blocks take the same path: the earlier deletes and
                                // inserts are not undone, and the stored update time is not
                                // changed.
                                onFailed(relate_corp_id, 0);
                            } catch (Exception e) {
                                onFailed(relate_corp_id, 0);
                            }
                        } else {
                            onFailed(relate_corp_id, 0);
                        }
                    }
                }
        );
    }

    /**
     * Fetches the contacts of one related corporation through the current login corporation. Login
     * corporation 10 and related corporation 42 give "/neas_sc/v1/corps/10/42/contact". isdownload
     * chooses between storing the result and posting it as recommendations.
     */
    public void getContactsForCorpRelated(final long relate_corp_id, final boolean isdownload) {
        Corporation corp = AccountManager.getInstance().getAccount().getLoginCorporation();
        String url = "/neas_sc/v1/corps/" + corp.getCorp_id() + "/" + relate_corp_id + "/contact";
        HttpEqClient.get(url, null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                MyLogger.getLogger("").d("LoginManager:getCorporationListAsync:failure [" + i + "]" + s);
                // A transport failure reports onFailed directly. A successful reply still goes
                // through processResults, which checks for status 200 once more.
                onFailed(relate_corp_id, 0);
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                // Headers are passed on so that processResults can read Last-Modified from them.
                processResults(relate_corp_id, i, headers, s, isdownload);
            }
        });
    }

    /**
     * 取得该用户的所有企业列表
     */
    public void getCorporationListAsync() {
        // The result is reported through LoginResponseEvent with first argument 2, using 0 for
        // success and 1 for failure.
        HttpEqClient.get("/neas_sc/v1/user/corps", null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                MyLogger.getLogger("").d("LoginManager:getCorporationListAsync:failure [" + i + "]" + s);
                EventBus.getDefault().post(new LoginResponseEvent(2, 1, s));
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                try {
                    MyLogger.getLogger("").d("LoginManager:getCorporationListAsync:onSuccess [" + i + "]" + s);
                    List<Corporation> corporations = new ArrayList<>();
                    // The reply must be a JSON array of corporation objects. Each field is
                    // optional: {"corp_id":5} yields id 5, empty strings, -1 for both ints, false
                    // for last_login and status "FREE".
                    org.json.JSONArray corpJsonArray = new org.json.JSONArray(s);
                    int length = corpJsonArray.length();
                    for (int j = 0; j < length; j++) {
                        JSONObject corpJsonObject = corpJsonArray.getJSONObject(j);
                        long corp_id = -1;
                        if (corpJsonObject.has("corp_id")) {
                            corp_id = corpJsonObject.getLong("corp_id");
                        }
                        String corp_name = "";
                        if (corpJsonObject.has("corp_name")) {
                            corp_name = corpJsonObject.getString("corp_name");
                        }
                        String corp_logo = "";
                        if (corpJsonObject.has("corp_logo")) {
                            corp_logo = corpJsonObject.getString("corp_logo");
                        }
                        String admins = "";
                        if (corpJsonObject.has("admins")) {
                            admins = corpJsonObject.getString("admins");
                        }
                        String city = "";
                        if (corpJsonObject.has("city")) {
                            city = corpJsonObject.getString("city");
                        }
                        String province = "";
                        if (corpJsonObject.has("province")) {
                            province = corpJsonObject.getString("province");
                        }
                        int root_dept_id = -1;
                        if (corpJsonObject.has("root_dept_id")) {
                            root_dept_id = corpJsonObject.getInt("root_dept_id");
                        }
                        int user_state = -1;
                        if (corpJsonObject.has("user_state")) {
                            user_state = corpJsonObject.getInt("user_state");
                        }
                        boolean last_login = false;
                        if (corpJsonObject.has("last_login")) {
                            last_login = corpJsonObject.getBoolean("last_login");
                        }
                        String status = "FREE";
                        if (corpJsonObject.has("status")) {
                            status = corpJsonObject.getString("status");
                        }
                        String configInfo = "";
                        if (corpJsonObject.has("config")) {
                            configInfo = corpJsonObject.getString("config");
                        }
                        // The constructor takes city and province before root_dept_id and puts
                        // admins and configInfo last, an order unlike the reads above. Swapping
                        // arguments here would store fields in the wrong slots without any error.
                        corporations.add(new Corporation(corp_id, corp_name, corp_logo, city, province, root_dept_id, user_state, last_login, status, admins, configInfo));
                    }
                    // Replaces the account's whole corporation list. If AccountManager has no
                    // account, this throws, and the catch posts the failure event.
                    AccountManager.getInstance().getAccount().setCorporationList(corporations);
                    EventBus.getDefault().post(new LoginResponseEvent(2, 0, s));
                } catch (Exception e) {
                    MyLogger.getLogger("").e("LoginManager:getCorporationListAsync:JSON parsing failure" + e.toString());
                    EventBus.getDefault().post(new LoginResponseEvent(2, 1, "JSON parsing failure"));
                }
            }
        });
    }


    /**
     * 设置登录企业
     *
     * @param corp_id 将要登录的企业id
     */
    public void setLogingetCorporation(long corp_id) {
        RequestParams requestParams = new RequestParams();
        // Sends the chosen corporation id as a form field. The server's reply describes that
        // corporation, and the reply is what gets stored.
        requestParams.add("corp_id", "" + corp_id);
        HttpEqClient.post("/neas_sc/v1/user/login_corp", requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                MyLogger.getLogger("").d("LoginManager:setLogingetCorporation:failure [" + i + "]" + s);
                EventBus.getDefault().post(new LoginResponseEvent(3, 1, s));
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                System.currentTimeMillis();
                try {
                    MyLogger.getLogger("").d("LoginManager:setLogingetCorporation:onSuccess [" + i + "]" + s);
                    // fastjson getters return null for absent string fields and 0 for absent
                    // fields read with getIntValue or getLongValue, so a sparse reply still builds
                    // a Corporation.
                    com.alibaba.fastjson.JSONObject corpJsonObject = com.alibaba.fastjson.JSONObject.parseObject(s);
                    Corporation corporation = new Corporation();
                    corporation.setCorp_id(corpJsonObject.getLong("corp_id"));
                    corporation.setCorp_name(corpJsonObject.getString("corp_name"));
                    corporation.setCorp_logo(corpJsonObject.getString("corp_logo"));
                    corporation.setCity(corpJsonObject.getString("city"));
                    corporation.setProvince(corpJsonObject.getString("province"));
                    corporation.setRoot_dept_id(corpJsonObject.getIntValue("root_dept_id"));
                    corporation.setUser_state(corpJsonObject.getIntValue("user_state"));
                    // last_login is forced to true whatever the reply says, because this
                    // corporation has just been chosen.
                    corporation.setLast_login(true);
                    corporation.setStatus(corpJsonObject.getString("status"));
                    corporation.setLicense(corpJsonObject.getString("license"));
                    corporation.setUsers_cnt(corpJsonObject.getIntValue("users_cnt"));
                    corporation.setAdmins(corpJsonObject.getString("admins"));
                    // The config is kept only when the reply has a "config" key; otherwise it is
                    // stored as null.
                    corporation.setConfigInfo(corpJsonObject.containsKey("config") ? corpJsonObject.getString("config") : null);
                    corporation.setSlogan(corpJsonObject.getString("slogan"));
                    corporation.setTransitLogo(corpJsonObject.getString("transitLogo"));
                    corporation.setTransitAttr(corpJsonObject.getString("transitAttr"));
                    corporation.setLastLoginCorp(corpJsonObject.getLongValue("lastLoginCorp"));
                    AccountManager.getInstance().getAccount().setLoginCorporation(corporation);
                    // Saves the account after the login corporation is set, then reports through
                    // LoginResponseEvent with first argument 3.
                    AccountManager.getInstance().getAccount().save();
                    EventBus.getDefault().post(new LoginResponseEvent(3, 0, s));
                } catch (Exception e) {
                    MyLogger.getLogger("").e("LoginManager:setCorporationAndLoginAsync:JSON parsing failure" + e.toString());
                    EventBus.getDefault().post(new LoginResponseEvent(3, 1, "JSON parsing failure"));
                }
            }
        });
    }

    public void setLogingetCorporationLocal(long corp_id) {
        // Offline path: the corporation is rebuilt from JSON stored under "loginCorporation" in
        // AccountManager's preferences, not fetched. If nothing is stored, a failure event goes
        // out with no network access.
        String corpinfo = AccountManager.getInstance().getPreferences().getString("loginCorporation", null);
        if (null == corpinfo) {
            EventBus.getDefault().post(new LoginResponseEvent(3, 1, "读取本地企业信息失败"));
            return;
        }
        try {
            Log.e("QdLog", "set corporation from sp: " + corpinfo);
            com.alibaba.fastjson.JSONObject corpJsonObject = com.alibaba.fastjson.JSONObject.parseObject(corpinfo);
            Corporation corporation = new Corporation();
            corporation.setCorp_id(corpJsonObject.getLong("corp_id"));
            corporation.setCorp_name(corpJsonObject.getString("corp_name"));
            corporation.setCorp_logo(corpJsonObject.getString("corp_logo"));
            corporation.setCity(corpJsonObject.getString("city"));
            corporation.setProvince(corpJsonObject.getString("province"));
            corporation.setRoot_dept_id(corpJsonObject.getIntValue("root_dept_id"));
            corporation.setUser_state(corpJsonObject.getIntValue("user_state"));
            corporation.setLast_login(true);
            corporation.setStatus(corpJsonObject.getString("status"));
            corporation.setAdmins(corpJsonObject.getString("admins"));
            // The stored JSON carries the configuration under "configInfo", whereas the server
            // reply in setLogingetCorporation uses "config".
            corporation.setConfigInfo(corpJsonObject.containsKey("configInfo") ? corpJsonObject.getString("configInfo") : null);
            corporation.setLicense(corpJsonObject.getString("license"));
            corporation.setUsers_cnt(corpJsonObject.getIntValue("users_cnt"));
            corporation.setSlogan(corpJsonObject.getString("slogan"));
            corporation.setTransitLogo(corpJsonObject.getString("transitLogo"));
            corporation.setTransitAttr(corpJsonObject.getString("transitAttr"));
            corporation.setLastLoginCorp(corpJsonObject.getLongValue("lastLoginCorp"));
            AccountManager.getInstance().getAccount().setLoginCorporation(corporation);
            AccountManager.getInstance().getAccount().save();
            // Marks the session as offline in AccountManager's preferences before posting the
            // result.
            AccountManager.getInstance().getPreferences().edit().putBoolean("offlineLogin", true).commit();
            // Posts 2 as the second argument, not 0, and the stored JSON as the payload, so
            // listeners can tell an offline login from a server one.
            EventBus.getDefault().post(new LoginResponseEvent(3, 2, corpinfo));// 说明是离线登录的
        } catch (Exception e) {
            MyLogger.getLogger("").e("LoginManager:setCorporationAndLoginAsync:JSON parsing failure" + e.toString());
            EventBus.getDefault().post(new LoginResponseEvent(3, 1, "JSON parsing failure"));
        }
    }

    public void getCorporationInfo(long corp_id) {

        RequestParams requestParams = new RequestParams();
        requestParams.add("corp_id", String.valueOf(corp_id));
        // Calls the same endpoint as setLogingetCorporation but reports through AuthoGrantEvent
        // (true or false) instead of LoginResponseEvent, and it also checks the licence for
        // expiry.
        HttpEqClient.post("/neas_sc/v1/user/login_corp", requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                MyLogger.getLogger("").d("LoginManager:setCorporationAndLoginAsync:failure [" + i + "]" + s);
                EventBus.getDefault().post(new AuthoGrantEvent(false));
            }

            @SuppressWarnings("deprecation")
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                try {
                    MyLogger.getLogger("").d("LoginManager:getCorporationInfo:onSuccess [" + i + "]" + s);
                    com.alibaba.fastjson.JSONObject corpJsonObject = com.alibaba.fastjson.JSONObject.parseObject(s);
                    Corporation corporation = new Corporation();
                    corporation.setCorp_id(corpJsonObject.getLong("corp_id"));
                    corporation.setCorp_name(corpJsonObject.getString("corp_name"));
                    corporation.setCorp_logo(corpJsonObject.getString("corp_logo"));
                    corporation.setCity(corpJsonObject.getString("city"));
                    corporation.setProvince(corpJsonObject.getString("province"));
                    corporation.setRoot_dept_id(corpJsonObject.getIntValue("root_dept_id"));
                    corporation.setUser_state(corpJsonObject.getIntValue("user_state"));
                    corporation.setLast_login(true);
                    corporation.setStatus(corpJsonObject.getString("status"));
                    corporation.setLicense(corpJsonObject.getString("license"));
                    corporation.setAdmins(corpJsonObject.getString("admins"));
                    corporation.setUsers_cnt(corpJsonObject.getIntValue("users_cnt"));
                    corporation.setConfigInfo(corpJsonObject.containsKey("config") ? corpJsonObject.getString("config") : null);
                    corporation.setSlogan(corpJsonObject.getString("slogan"));
                    corporation.setTransitLogo(corpJsonObject.getString("transitLogo"));
                    corporation.setTransitAttr(corpJsonObject.getString("transitAttr"));
                    corporation.setLastLoginCorp(corpJsonObject.getLongValue("lastLoginCorp"));
                    //判断这些企业是否已经过期了
                    if ("ACTIVE".equals(corporation.getStatus())) {
                        // The licence field must be JSON whose "end" is in milliseconds, matching
                        // System.currentTimeMillis. A missing end gives 0, which always counts as
                        // expired; a missing licence yields null, the call throws, and the catch
                        // posts AuthoGrantEvent(false).
                        long end = com.alibaba.fastjson.JSONObject.parseObject(corporation.getLicense()).getLongValue("end");
                        if (System.currentTimeMillis() > end) {
                            corporation.setStatus("EXPIRED");
                        }
                    }
                    AccountManager.getInstance().getAccount().setLoginCorporation(corporation);
                    AccountManager.getInstance().getAccount().save();
                    EventBus.getDefault().post(new AuthoGrantEvent(true));

                    // Runs only on success, after the event has been posted. Listeners reacting to
                    // AuthoGrantEvent(true) therefore run before this time is recorded.
                    AccountManager.getInstance().setUpdateCorporationTime();
                } catch (Exception e) {
                    MyLogger.getLogger("").e("LoginManager:getCorporationInfo:JSON parsing failure" + e.toString());
                    EventBus.getDefault().post(new AuthoGrantEvent(false));
                }
            }
        });
    }

    /**
     * 发送验证码
     *
     * @param tel     手机号码
     * @param expires 验证码过期时间
     */
    public void sendVerifyCodeAsync(String tel, int expires) {
        RequestParams requestParams = new RequestParams();
        // The phone number is encoded like the login credentials. The expiry is sent as its
        // decimal text.
        requestParams.add("to", DESEncryptUtil.getEncode(tel));
        requestParams.add("expires_in", "" + expires);
        HttpEqClient.post("/neas_sc/v1/msgs/verify_code", requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                MyLogger.getLogger("").d("LoginManager:sendVerifyCodeAsync:failure [" + i + "]" + s);
                String errMag = HttpEqClient.getErrorStr(s);
                // A failure goes out as an ErrorEvent carrying the text that
                // HttpEqClient.getErrorStr extracts, not as a LoginResponseEvent. Listeners
                // waiting for first argument 4 hear only about successes.
                EventBus.getDefault().post(new ErrorEvent(errMag));
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                try {
                    MyLogger.getLogger("").d("LoginManager:sendVerifyCodeAsync:onSuccess [" + i + "]" + s);
                    // The body is not parsed; the raw reply is the payload of the success event.
                    EventBus.getDefault().post(new LoginResponseEvent(4, 0, s));
                } catch (Exception e) {
                    MyLogger.getLogger("").e("LoginManager:sendVerifyCodeAsync:JSON parsing failure" + e.toString());
                    EventBus.getDefault().post(new LoginResponseEvent(4, 1, "JSON parsing failure"));
                }
            }
        });
    }

    /**
     * 检测更新
     */
    public void checkUpdate(final Context context) {
        // Results come back only as CheckUpdateEvent. Any HTTP failure, a 204 reply or an
        // unparsable body all post false with no info.
        HttpEqClient.get("/neas_sc/v1/versions", null, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String result) {
                MyLogger.getLogger("").d("LoginManager:checkUpdate:onSuccess [" + statusCode + "]" + result);
                //无新版本返回204
                if (statusCode == NO_UPDATE_CODE) {
                    EventBus.getDefault().post(new CheckUpdateEvent(false, null)); //无新版本
                    return;
                }

                try {
                    // Clearing the hint before parsing means it stays cleared even when parsing
                    // then fails.
                    RCSApp.getInstance().setUpdateHint(false);//检查到有新版本就先设置为没有更新提示
                    UpdateInfo info = JSON.parseObject(result, UpdateInfo.class);

                    // The download name is derived from the version: version "2.3.1" gives
                    // "yiqi2.3.1.apk".
                    String fileName = "yiqi" + info.getVersion() + ".apk";
                    info.setFile_name(fileName);
                    EventBus.getDefault().post(new CheckUpdateEvent(true, info));
                } catch (Exception e) {
                    MyLogger.getLogger(this.getClass().getName()).e(e.getMessage());
                    EventBus.getDefault().post(new CheckUpdateEvent(false, null)); //失败等同于当前版本为最高版本
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String result, Throwable error) {
                MyLogger.getLogger("").d("LoginManager:checkUpdate:failure [" + statusCode + "]" + result);
                Log.e("QdLog", "LoginManager:checkUpdate:onFailure: " + result);
                EventBus.getDefault().post(new CheckUpdateEvent(false, null)); //失败等同于当前版本为最高版本
            }

        });
    }

    @SuppressWarnings("unused")
    private boolean checkVersion(Context context, String mVersione) {
        PackageManager pm = context.getPackageManager();
        boolean ret = false;
        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            String currentVN = pi.versionName;
            if (currentVN.equals(mVersione)) {
                ret = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 退出登录
     */
    public void logOut(Context context) {
        // Stops NetStateService first, then tears down in order: database, message service and the
        // CMIMHelper session, stored accounts, the default account, and finally the static caches.
        context.stopService(new Intent(context, NetStateService.class));
        Account account = AccountManager.getInstance().getAccount();
        if (account != null) {
            account.clearOutOfCompanyTimes();
        }

        // The phone is read before the account is removed, so LoginActivity can still receive it.
        // With no account it stays empty.
        String phone = "";
        if (account != null) {
            phone = account.getPhone();
        }
        // The database is released before anything else that might still write to it.
        DbManager.getInstance().release();
        release(context);
        Preferences.getIntance(context).removeAllAccount();

        if (account != null) {
            AccountManager.getInstance().removeDefaultAccout();
        } else {
            Log.e("QdLog", "LoginManager:logOut account==null before logout");
        }
        SharedPreferences.Editor editor = RCSApp.getInstance().getPreferences().edit();
        editor.putString("LOGIN_PHONE", "");
        editor.commit();
        // Clears the contact and department lists held in RCSApp's static fields, so the next
        // login cannot show data from this account.
        RCSApp.mContactLists = null;
        RCSApp.mOrgLists = null;
        RCSApp.mDatass = null;
        RCSApp.root = null;
        RCSApp.mContactUidOrgIdMap = null;
        RCSApp.mContactOrgList = null;
        // MainSuicideEvent is posted before the login screen starts. Listeners on the main screens
        // get the signal while the new activity is being launched.
        EventBus.getDefault().post(new MainSuicideEvent());
        LoginActivity.startByLogout(context, phone);
        // Finishes the caller only when it is an Activity. A Service or application context is
        // left running.
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    public void logOutWhenReceivingDeleteOrCloseMessage(Context context) {
        // Apart from this first step, the method matches logOut. It resets to 0 the time that
        // processResults stores for the current login corporation, and it needs both the account
        // and its login corporation to be present.
        RCSApp.getInstance().getPreferences().edit().putLong(AccountManager.getInstance().getAccount().getUserId() + "_" + AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id() + "_lastUpdateTime", 0).commit();//登出时，清空上次获取的时间
        context.stopService(new Intent(context, NetStateService.class));
        Account account = AccountManager.getInstance().getAccount();
        if (account != null) {
            account.clearOutOfCompanyTimes();
        }

        String phone = "";
        if (account != null) {
            phone = account.getPhone();
        }
        DbManager.getInstance().release();
        release(context);
        Preferences.getIntance(context).removeAllAccount();

        if (account != null) {
            AccountManager.getInstance().removeDefaultAccout();
        } else {
            Log.e("QdLog", "LoginManager:logOut account==null before logout");
        }
        SharedPreferences.Editor editor = RCSApp.getInstance().getPreferences().edit();
        editor.putString("LOGIN_PHONE", "");
        editor.commit();
        RCSApp.mContactLists = null;
        RCSApp.mOrgLists = null;
        RCSApp.mDatass = null;
        RCSApp.root = null;
        RCSApp.mContactUidOrgIdMap = null;
        RCSApp.mContactOrgList = null;
        EventBus.getDefault().post(new MainSuicideEvent());
        LoginActivity.startByLogout(context, phone);
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    public void release(Context context) {
        // Stops the message service on the calling thread. The CMIMHelper logout runs on a new
        // thread, so this method returns before that logout has finished.
        MessageService.stopMessageService(context);

        new Thread() {
            public void run() {
                CMIMHelper.getCmAccountManager().doLogOut();
            }
        }.start();
    }

    /**
     * 登录后 获取联系人ORG 与 相关信息
     */
    public void initAccountDataAfterLogin(Context context) {
        MyLogger.getLogger("").d("LoginManager:initAccountDataAfterLogin");
        // initConfig must come first: it switches the database to this user and corporation, and
        // initMailAccount then writes into that database.
        initConfig();
        initMailAccount();

        // The own profile is requested last, so it lands in the database chosen above.
        ContactMgr.getInstance().getUserInfo();// 下载自己的个人信息

    }


    /**
     * 登录后 获取联系人ORG 与 相关信息
     */
    public void initAccountDataAfterLogin2(Context context) {
        MyLogger.getLogger("").d("LoginManager:initAccountDataAfterLogin");
        initConfig();
        initMailAccount();

        ContactMgr.getInstance().getUserInfo();// 下载自己的个人信息

        // Same as initAccountDataAfterLogin, with two more ContactMgr loads after the profile
        // request.
        ContactMgr.getInstance().firstLoad();

        ContactMgr.getInstance().getAllCards();

    }

    //假如这里是离线登录，就需要从本地读取
    public void initAccountDataAfterLoginLocal(Context context) {
        MyLogger.getLogger("").d("LoginManager:initAccountDataAfterLogin");
        initConfig();
        initMailAccount();

        // With a network, the profile is requested from the server; without one, ContactMgr reads
        // the stored copy, which suits the offline login of setLogingetCorporationLocal.
        if (NetworkUtil.isNetworkAvailable(RCSApp.getInstance())) {
            ContactMgr.getInstance().getUserInfo();//下载自己的个人信息
        } else {
            Log.e("QdLog", "没网的情况下从本地读取当前用户的个人信息");
            ContactMgr.getInstance().getUserInfoLocal();
        }
    }

    public void startMainTabActivity(Context context) {
        MyLogger.getLogger("").d("LoginManager:startMainTabActivity");
        // LoginSuicideEvent goes out before MainTabActivity starts, so listeners on the login
        // screen can close themselves.
        EventBus.getDefault().post(new LoginSuicideEvent());
        MainTabActivity.startFromLoginActivity(context);
    }

    private void tempData() {

    }

    public void initConfig() {
        // Returns quietly when there is no account or no login corporation. In that case the
        // database and the account files keep whatever they were set to before.
        if (AccountManager.getInstance().getAccount() == null || AccountManager.getInstance().getAccount().getLoginCorporation() == null) {
            MyLogger.getLogger("").d("LoginManager:initConfig, but account is null");
            return;
        }
        MyLogger.getLogger("").d("LoginManager:initConfig");
        Log.e("QdLog", "LoginManager:initConfig");
        // Both the database and the account files are named "userId_corpId": user "u1" in
        // corporation 42 gives "u1_42". Each user and corporation pair gets its own storage.
        DbManager.setDataBaseNameAndInit(AccountManager.getInstance().getAccount().getUserId() + "_" + AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id());//登入成功之后再更改数据库名称，生成新的表
        FileUtil.initAccountFile(AccountManager.getInstance().getAccount().getUserId() + "_" + AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id());
    }

    /**
     * synchronized on the singleton, so two concurrent calls cannot both pass the check for
     * MainTabActivity and start it twice.
     */
    public synchronized void startMessageService(Context context) {
        // Sets the flag back to false if it was true, and leaves it as it is when it is already
        // false. This happens before the service starts.
        RCSApp.deleteOrCloseAccountMessageReceived.compareAndSet(true, false);
        try {
            MyLogger.getLogger("").d("LoginManager:startMessageService");
            if (AccountManager.getInstance().getAccount() == null) {
                return;
            }
            // The service id uses the same "userId_corpId" form as initConfig. A missing login
            // corporation throws here, and the catch only prints the exception.
            MessageService.startMessageService(RCSApp.getInstance(), AccountManager.getInstance().getAccount().getUserId() + "_" + AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id(), "123456");
        } catch (Exception e)

        {
            e.printStackTrace();
        }

        Log.e("QdLog", "RCSActivityManager.getInstance().getActivity(MainTabActivity.class)");
        // Starts MainTabActivity only when RCSActivityManager holds none. A restart after an error
        // does not open a second main screen, while an early return for a missing account skips
        // this step entirely.
        Activity activity = RCSActivityManager.getInstance().getActivity(MainTabActivity.class);
        if (activity == null) {
            getInstance().startMainTabActivity(context);
        }
    }

    private void initMailAccount() {
        // Inserts the placeholder mail conversation only if none exists, so repeated logins do not
        // add duplicates. It writes to the database selected by initConfig.
        if (!ConversationDaoHelper.getInstance().isMailConversationExit()) {
            Conversation conversation = new Conversation();
            conversation.setMsg_content_type("-3");
            conversation.setDate(new Date());
            conversation.setEdit_date(new Date());
            conversation.setRecipient_address("");
            conversation.setMsg_content("赶紧配置您的邮箱吧！");
            conversation.setTop(0);
            conversation.setTotal_count(0);
            conversation.setType(3);
            conversation.setUnread_count(0);
            ConversationDaoHelper.getInstance().addData(conversation);
        }
    }

}
