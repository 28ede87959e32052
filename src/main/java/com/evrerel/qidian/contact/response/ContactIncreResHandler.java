/*
 * Takes the HTTP reply to a contact sync request and copies it into the local organization,
 * contact and contact-org tables. The network callbacks check the status code and headers. They
 * then pass the body, the X-Reload flag and the Last-Modified stamp to ContactRunnable on
 * ThreadPool, so parsing and database writes run away from the callback. The runnable guards
 * itself with the shared RCSApp.dbReady flag, builds a delete list and an add list per table,
 * applies each table's deletes before its adds, and saves the stamp in preferences. Results go
 * back through the RequsetResult overloads, which post the EventBus events.
 */
package com.evrerel.qidian.contact.response;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.evrerel.qidian.app.RCSApp;
import com.evrerel.qidian.app.db.bean.Contact;
import com.evrerel.qidian.app.db.bean.ContactOrg;
import com.evrerel.qidian.app.db.bean.Organization;
import com.evrerel.qidian.app.db.daohelper.ContactDaoHelper;
import com.evrerel.qidian.app.db.daohelper.ContactOrgDaoHelper;
import com.evrerel.qidian.app.db.daohelper.OrgDaoHelper;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.app.event.contact.ContactFirstLoadEvent;
import com.evrerel.qidian.app.event.contact.ContactRequestEvent;
import com.evrerel.qidian.app.event.contact.ContactRequestType;
import com.evrerel.qidian.app.event.main.AccountUpdateEvent;
import com.evrerel.qidian.common.utils.MyLogger;
import com.evrerel.qidian.common.utils.app.HttpEqClient;
import com.evrerel.qidian.main.bean.Account;
import com.evrerel.qidian.main.manager.AccountManager;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * The RequsetResult overloads cast eventType to ContactRequestEvent and read its type field, so
 * the event passed in must be of that class.
 */
public class ContactIncreResHandler extends TextHttpResponseHandler {
    public static final String TAG = "ContactIncreResHandler";
    public IEventType eventType;
    /**
     * Caps how many contact-org ids go into one deleteListByIds call; the org delete list is sent
     * whole and contact deletes go one user id at a time.
     */
    public static final int MAX_RECORD_NUM = 600;//一次删除数据的上限

    /**
     * Sets only the response encoding and leaves eventType unset; the other constructor is the one
     * that supplies the event the result overloads read.
     */
    public ContactIncreResHandler(String encoding) {
        super(encoding);
    }

    /**
     * Keeps the library's default encoding and stores the request event whose type decides whether
     * a first-load event is posted.
     */
    public ContactIncreResHandler(IEventType eventType) {
        this.eventType = eventType;
    }

    /**
     * Read on the callback thread in onSuccess and copied into the runnable together with the
     * corporation id.
     */
    public int getAccountVisibile() {
        return AccountManager.getInstance().getAccount().getAccountVisibleCode();
    }

    /**
     * This corporation id is the one run uses to look up member counts on reload, whatever corp_id
     * each dept carries.
     */
    public long getAccountCorpId() {
        return AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id();
    }

    /**
     * Posts LOAD_SUCCESS only for FIRST_LOAD requests; other request types get no event on
     * success. Runs on the callback thread for a 304 and on the worker thread after a sync.
     */
    public void onSuccess(HttpEqClient.RequsetResult requsetResult) {
        if (((ContactRequestEvent) eventType).type == ContactRequestType.FIRST_LOAD) {
            EventBus.getDefault().post(new ContactFirstLoadEvent(ContactFirstLoadEvent.LOAD_SUCCESS));
        }
    }

    /**
     * Posts LOAD_FAIL for FIRST_LOAD requests and, for every request type, an AccountUpdateEvent.
     * It is used alike for HTTP failures, bad responses, empty data and worker exceptions.
     */
    public void onFailure(HttpEqClient.RequsetResult requsetResult) {
        if (((ContactRequestEvent) eventType).type == ContactRequestType.FIRST_LOAD) {
            EventBus.getDefault().post(new ContactFirstLoadEvent(ContactFirstLoadEvent.LOAD_FAIL));
        }
        EventBus.getDefault().post(new AccountUpdateEvent(1, 0));
    }

    @Override
    public final void onFailure(int statusCode, Header[] headers, String s, Throwable throwable) {
        MyLogger.getLogger(TAG).i("ContactIncreResHandler onFailure");
        // A 304 Not Modified means nothing new, so it counts as success without touching the
        // database or the stored timestamp.
        if (statusCode != 304) {
            onFailure(HttpEqClient.RequsetResult.FAILED);
            MyLogger.getLogger(TAG).i("Contact incremental requests failed." + statusCode + "-" + s);
        } else {
            onSuccess(HttpEqClient.RequsetResult.SUCCESS);
        }

    }

    @Override
    public final void onSuccess(int statusCode, Header[] headers, String responseString) {
        MyLogger.getLogger(TAG).i("ContactIncreResHandler onSuccess");
        // Only a 200 with a non-empty body goes on to the worker; any other success code, or an
        // empty body, is reported as FAILED.
        if (statusCode == 200 && !TextUtils.isEmpty(responseString)) {
            long lastUpdateTime = 0L;
            boolean reload = false;
            // Header names match case-insensitively, but X-Reload must be exactly "true".
            // Last-Modified is parsed as a plain number, not an HTTP date, and stays 0 when
            // absent; that 0 is then what run stores.
            for (int i = 0; i < headers.length; ++i) {
                Header header = headers[i];
                if (header.getName().equalsIgnoreCase("X-Reload")) {
                    if (header.getValue().equals("true")) {
                        reload = true;
                    }
                } else if (header.getName().equalsIgnoreCase("Last-Modified")) {
                    lastUpdateTime = Long.parseLong(header.getValue());
                }
            }
            int account_visible_code = getAccountVisibile();
            long account_corp_id = getAccountCorpId();
            // Returns without waiting; the outcome is reported later from the worker thread.
            ThreadPool.runThread(new ContactRunnable(responseString, lastUpdateTime, reload, account_visible_code, account_corp_id));
        } else {
            MyLogger.getLogger(TAG).i("Contact incremental response failed.");
            onFailure(HttpEqClient.RequsetResult.FAILED);
        }
    }

    /**
     * Carries one response from the callback thread into ThreadPool and performs the whole
     * database update there.
     */
    class ContactRunnable implements Runnable {

        private long finalLastUpdateTime;
        private boolean finalReload;
        private String responseString;
        private long account_corp_id;
        private int account_visible_code;

        public ContactRunnable(String responseString, long finalLastUpdateTime, boolean finalReload, int account_visible_code, long account_corp_id) {
            this.responseString = responseString;
            this.finalLastUpdateTime = finalLastUpdateTime;
            this.finalReload = finalReload;
            this.account_corp_id = account_corp_id;
            this.account_visible_code = account_visible_code;
        }

        @Override
        public void run() {
            // Only the runnable that moves RCSApp.dbReady from 0 to 1 does any work, and it sets
            // the flag back to 0 when done. While another sync or tree build holds it, run
            // returns at once, writing nothing and posting no success or failure event.
            if (RCSApp.dbReady.compareAndSet(0, 1)) {
              try {
                MyLogger.getLogger().d("ThreadName: " + Thread.currentThread().getName() + " reload=" + finalReload + " timestamp:" + finalLastUpdateTime);
                Log.e("zll", "ThreadName: " + Thread.currentThread().getName() + " reload=" + finalReload + " timestamp:" + finalLastUpdateTime);
                try {
                    long deletetime1 = System.currentTimeMillis();
                    // Organizations, contacts and contact-org links are cleared only on reload;
                    // an incremental response replaces just the depts and users it lists. The
                    // tables are emptied before the body is parsed, so a parse error later still
                    // leaves them empty.
                    if (finalReload) {
                        ContactDaoHelper.getInstance().deleteAll();
                        ContactOrgDaoHelper.getInstance().deleteAll();
                        OrgDaoHelper.getInstance().deleteAll();
                    }

                    long deletetime2 = System.currentTimeMillis();
                    // Timings are logged in whole seconds by integer division, so 1999 ms shows as
                    // 1.
                    Log.e("zll", "deletetime: " + (deletetime2 - deletetime1) / 1000);
                    long parsetime1 = System.currentTimeMillis();
                    JSONObject root = JSON.parseObject(responseString);
                    JSONArray depts = root.getJSONArray("depts");
                    JSONArray user = root.getJSONArray("users");
                    long parsetime2 = System.currentTimeMillis();
                    Log.e("zll", "parsetime: " + (parsetime2 - parsetime1) / 1000);
                    // Each table gets a delete list and an add list; deleting first and then
                    // adding makes an add replace any row already stored under the same key.
                    List<Organization> orgUpdateList = new LinkedList<>();
                    List<String> orgDeleteList = new LinkedList<>();
                    List<Contact> userUpdateList = new LinkedList<>();
                    List<String> userDeleteList = new LinkedList<>();
                    List<ContactOrg> userDeptUpdateList = new LinkedList<>();
                    List<String> userDeptDeleteList = new LinkedList<>();

                    // fastjson's getJSONArray gives null for a missing key, so a body without
                    // depts or users throws a NullPointerException here and ends as UNKNOWN_ERROR.
                    int deptSize = depts.size();
                    int userSize = user.size();

                    long memtime1 = System.currentTimeMillis();
                    // Counts are keyed corpId_deptId. Only depts listed in this response and not
                    // removed get an entry, and members of any other dept are not counted.
                    LinkedHashMap<String, Integer> orgContactNumMap = new LinkedHashMap<>();
                    HashMap<String, String> orgNameMap = new HashMap<>();
                    // Holds the uid_org_corp triples already counted, so a user repeated under
                    // several dept entries adds one to each org only once.
                    HashSet<String> userIdOrgId = new HashSet<>();
                    for (int i = 0; i < deptSize; ++i) {
                        JSONObject temp = (JSONObject) depts.get(i);
                        Organization org = new Organization();
                        // The stored key joins corp_id and dept_id with no separator, e.g. corp 5
                        // and dept 10 give "510".
                        org.setOrg_corp_key(temp.getString("corp_id") + temp.getString("dept_id"));
                        org.setCorp_id(temp.getString("corp_id"));
                        org.setOrg_id(temp.getString("dept_id"));
                        org.setName(temp.getString("dept_name"));
                        org.setParent_id(temp.getString("belong_dept_id"));
                        org.setPriority_level(temp.getIntValue("priority"));
                        int actionType = temp.getIntValue("action_type");
                        // Every listed dept is deleted. Those with action_type 2 are not re-added,
                        // so they end up removed, while the others are replaced.
                        orgDeleteList.add(temp.getString("corp_id") + temp.getString("dept_id"));
                        if (actionType != 2) {
                            orgUpdateList.add(org);
                            orgContactNumMap.put(org.getCorp_id() + "_" + org.getOrg_id(), 0);
                            orgNameMap.put(org.getCorp_id() + "_" + org.getOrg_id(), org.getName());
                        }
                    }
                    // -1 marks that the current user's visible_code has not been found yet. It
                    // changes only when account is non-null, so the later write to account is
                    // reached only with a non-null account.
                    int accountVisibleCode = -1;
                    Account account = AccountManager.getInstance().getAccount();
                    for (int i = 0; i < userSize; ++i) {
                        JSONObject temp = (JSONObject) user.get(i);
                        // On an incremental sync every listed user is cleared by user id before
                        // the new rows go in, whatever its action_type; on reload the tables are
                        // already empty.
                        if (!finalReload) {
                            userDeleteList.add(temp.getString("user_id"));
                        }
                        JSONArray deptInfoArray = temp.getJSONArray("user_dept_info");
                        int deptInfoSize = deptInfoArray.size();
                        // A user with no dept entries yields no contact or contact-org row, though
                        // on an incremental sync its user id is still deleted.
                        if (deptInfoSize > 0) {
                            // One Contact and one ContactOrg are built per dept entry, so a user
                            // in two depts gets two of each, keyed uid + belong_dept_id + corp_id.
                            for (int i1 = 0; i1 < deptInfoSize; ++i1) {
                                JSONObject deptInfoObject = (JSONObject) deptInfoArray.get(i1);
                                String uid = temp.getString("user_id");
                                String name = temp.getString("name");
                                String message = temp.getString("signature");
                                // getInteger returns an Integer, so a missing visible_by_code
                                // unboxes null and throws, sending the whole response to
                                // UNKNOWN_ERROR.
                                int visible_by_code = deptInfoObject.getInteger("visible_by_code");
                                int isPhoneVisible;
                                // phone_visible defaults to 1 when the key is absent; if the key
                                // is present with a null value, getIntValue yields 0.
                                if (temp.containsKey("phone_visible")) {
                                    isPhoneVisible = temp.getIntValue("phone_visible");
                                } else {
                                    isPhoneVisible = 1;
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

                                // The head keeps everything except lowercase letters: "ZhangSan"
                                // becomes "ZS". An all-lowercase pinyin like "zhangsan" leaves
                                // nothing, so the full pinyin is used, and a null or empty pinyin
                                // leaves the head empty.
                                if (!TextUtils.isEmpty(pinyin)) {
                                    pinyinHead = pinyin.replaceAll("[a-z]", "");
                                    if (TextUtils.isEmpty(pinyinHead)) {
                                        pinyinHead = pinyin;
                                    }
                                }

                                // orgId_arr wraps every id in commas, e.g. orgs [10, 20] give
                                // ",10,20,", and an empty array gives ",".
                                JSONArray orgArr = temp.getJSONArray("orgs");
                                for (int i2 = 0; i2 < orgArr.size(); i2++) {
                                    String o = orgArr.get(i2).toString();
                                    orgId_arr += o + ",";
                                }

                                long avatar_update_time = temp.getLongValue("avatar_update_time");
                                // action_type is read from the user, not the dept entry, so it
                                // applies to all of that user's rows.
                                int actionType = temp.getIntValue("action_type");
                                String corpid = deptInfoObject.getString("corp_id");
                                String orgid = deptInfoObject.getString("belong_dept_id");
                                String orgname = deptInfoObject.getString("belong_dept_name");
                                String duty = deptInfoObject.getString("duty");
                                long priority = deptInfoObject.getLongValue("addresslist_priority");
                                String position = deptInfoObject.getString("position");

                                Contact contact = new Contact();
                                contact.setUser_org_corp_key(uid + orgid + corpid);
                                contact.setUid(uid);
                                contact.setName(name);
                                contact.setMessage(message);

                                contact.setVisible_by_code(visible_by_code);
                                contact.setVisible_by_relate(0);
                                contact.setPhone_visible(isPhoneVisible);
                                contact.setMail(mail);
                                contact.setPhone(phone);
                                contact.setPhone_arr(phone + "," + phone_reserve);
                                contact.setFixed_phone(fixedPhone);
                                contact.setShortphone(short_num);
                                contact.setPinyin(pinyin);
                                contact.setPinyin_head(pinyinHead);
                                contact.setAvatarTime(avatar_update_time);
                                contact.setUser_state(user_state);
                                contact.setOrgId_arr(orgId_arr);

                                contact.setOrg_id(orgid);
                                contact.setOrg_name(orgname);
                                contact.setCorp_id(corpid);
                                contact.setDuty(duty);
                                contact.setPriority(priority);
                                // Only the first dept entry of the logged-in user sets the code;
                                // later entries for the same user are ignored.
                                if (accountVisibleCode == -1 && null != account && account.getUserId().equals(uid)) {
                                    /**
                                     * 可以获取到关于自己账号的visibile_code
                                     */
                                    accountVisibleCode = deptInfoObject.getInteger("visible_code");
                                }
                                // A user with action_type 2 gets no Contact row and adds to no
                                // count, but its ContactOrg row below is still built and added.
                                if (actionType != 2) {
                                    userUpdateList.add(contact);
                                    // Counts use the user's orgs list with the dept entry's corp
                                    // id. With orgs [10] under corp 5, the key "5_10" goes from 0
                                    // to 1, only once however many dept entries repeat it.
                                    for (int i2 = 0; i2 < orgArr.size(); i2++) {
                                        String o = orgArr.get(i2).toString();
                                        if (userIdOrgId.add(uid + "_"
                                                + o + "_"
                                                + corpid)) {
                                            String str = corpid + "_" + o;
                                            if (orgContactNumMap.containsKey(str))
                                                orgContactNumMap.put(str, orgContactNumMap.get(str) + 1);
                                        }
                                    }
                                }

                                // Contact-org rows are deleted by the same uid + orgid + corpid
                                // key they are stored under.
                                if (!finalReload) {
                                    userDeptDeleteList.add(uid + orgid + corpid);
                                }
                                ContactOrg org = new ContactOrg();
                                org.setUser_org_corp_key(uid + orgid + corpid);
                                org.setUid(uid);
                                org.setOrg_id(orgid);
                                org.setOrg_name(orgname);
                                org.setCorp_id(corpid);
                                org.setDuty(duty);
                                org.setPosition(position);
                                org.setPriority(priority);
                                userDeptUpdateList.add(org);
                            }
                        }
                    }

                    long memtime2 = System.currentTimeMillis();
                    Log.e("zll", "memtime: " + (memtime2 - memtime1) / 1000);
                    // On reload each dept gets its member count, looked up with the account's corp
                    // id rather than the dept's own corp_id. An incremental sync stores -1 instead
                    // of a count.
                    if (finalReload) {
                        for (int i = 0; i < orgUpdateList.size(); i++) {
                            Organization organization = orgUpdateList.get(i);
                            String key = account_corp_id + "_" + organization.getOrg_id();
                            organization.setContact_count(orgContactNumMap.get(key));
                        }
                    } else {
                        for (int i = 0; i < orgUpdateList.size(); i++) {
                            Organization organization = orgUpdateList.get(i);
                            String s = account_corp_id + "_" + organization.getOrg_id();
                            organization.setContact_count(-1);
                        }
                    }
                    // A response with no depts and no users reports DATA_NULL and leaves the saved
                    // timestamp unchanged; on reload the tables have already been cleared by this
                    // point.
                    if (orgUpdateList.size() > 0 || orgDeleteList.size() > 0 || userUpdateList.size() > 0 || userDeleteList.size() > 0 || userDeptUpdateList.size() > 0 || userDeptDeleteList.size() > 0) {

                        long dbtime1 = System.currentTimeMillis();
                        // Each table's deletes run before its adds, so a key present in both lists
                        // ends up holding the new row.
                        if (orgDeleteList.size() > 0) {
                            Log.e("zll", "orgDeleteList.size(): " + orgDeleteList.size());
                            OrgDaoHelper.getInstance().deleteListByIds(orgDeleteList);
                        }


                        if (orgUpdateList.size() > 0) {
                            Log.e("zll", "orgUpdateList.size(): " + orgUpdateList.size());
                            OrgDaoHelper.getInstance().addList(orgUpdateList);
                        }

                        // Contacts are removed with one deleteListByUserId call per listed user
                        // id.
                        if (userDeleteList.size() > 0) {
                            Iterator<String> it = userDeleteList.iterator();
                            while (it.hasNext()) {
                                String userid = it.next();
                                Log.e("zll", "deleted userid: " + userid);
                                ContactDaoHelper.getInstance().deleteListByUserId(userid);
                            }
                        }

                        if (userUpdateList.size() > 0) {
                            Log.e("zll", "userUpdateList.size(): " + userUpdateList.size());
                            ContactDaoHelper.getInstance().addList(userUpdateList);
                        }

                        if (userDeptDeleteList.size() > 0) {
                            Log.e("zll", "userDeptDeleteList.size(): " + userDeptDeleteList.size());
                            int size = userDeptDeleteList.size();
                            // delete in batches of at most MAX_RECORD_NUM ids
                            for (int i = 0; i < size; i += MAX_RECORD_NUM) {
                                List<String> subList = userDeptDeleteList.subList(i, (i + MAX_RECORD_NUM) > size ? size : (i + MAX_RECORD_NUM));
                                ContactOrgDaoHelper.getInstance().deleteListByIds(subList);
                            }
                        }

                        if (userDeptUpdateList.size() > 0) {
                            Log.e("zll", "userDeptUpdateList.size(): " + userDeptUpdateList.size());
                            ContactOrgDaoHelper.getInstance().addList(userDeptUpdateList);
                        }

                        long dbtime2 = System.currentTimeMillis();
                        Log.e("zll", "insertdb: " + (dbtime2 - dbtime1) / 1000);

                        // Updates the in-memory account only if the response included the
                        // logged-in user.
                        if (accountVisibleCode != -1) {
                            account.setAccountVisibleCode(accountVisibleCode);
                        }

                        // The Last-Modified value is stored under userId_corpId_lastUpdateTime
                        // with a synchronous commit, only after every write for this response has
                        // returned. Any exception above skips it, and the account is read again
                        // here rather than taken from the captured values.
                        RCSApp.getInstance().getPreferences().edit().putLong(AccountManager.getInstance().getAccount().getUserId() + "_" + AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id() + "_lastUpdateTime", finalLastUpdateTime).commit();
                        // Qualified with ContactIncreResHandler.this to reach the outer overload
                        // from inside the runnable; success is reported even when the response
                        // only deleted rows.
                        ContactIncreResHandler.this.onSuccess(HttpEqClient.RequsetResult.SUCCESS);
                    } else {
                        ContactIncreResHandler.this.onFailure(HttpEqClient.RequsetResult.DATA_NULL);
                    }
                    MyLogger.getLogger().d("ThreadName: " + Thread.currentThread().getName() + " db finish, " + "timestamp: " + finalLastUpdateTime);
                    Log.e("zll", "ThreadName: " + Thread.currentThread().getName() + " db finish, " + "timestamp: " + finalLastUpdateTime);
                } catch (JSONException e) {
                    e.printStackTrace();
                    MyLogger.getLogger(TAG).e(e.getMessage());
                    Log.e("zll", e.toString());
                    MyLogger.getLogger().d("JSONExcepton: " + e.toString());
                    ContactIncreResHandler.this.onFailure(HttpEqClient.RequsetResult.PARSE_ERROR);
                } catch (OutOfMemoryError oom) {
                    ContactIncreResHandler.this.onFailure(HttpEqClient.RequsetResult.FAILED);
                    MyLogger.getLogger().d("OutOfMemoryError: " + oom.toString());
                    Log.e("zll", "OOM异常");
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("zll", e.toString());
                    MyLogger.getLogger(TAG).e(e.getMessage());
                    ContactIncreResHandler.this.onFailure(HttpEqClient.RequsetResult.UNKNOWN_ERROR);
                }
              } finally {
                // Releasing the flag in finally frees it even after an exception or
                // OutOfMemoryError, so later responses can still take it.
                RCSApp.dbReady.set(0);
              }
            }
        }
    }
}
