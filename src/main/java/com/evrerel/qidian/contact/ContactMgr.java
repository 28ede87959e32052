/*
 * Keeps one shared instance that talks to the server through HttpEqClient and to the phone's
 * contacts provider, and reports results by posting events on the default EventBus, either
 * directly or through the response handlers it gives to HttpEqClient. The directory sync sends a
 * per-user, per-corporation timestamp from the app preferences and passes the reply to
 * ContactIncreResHandler. Address-book work runs on ThreadPool threads. queryLocalContacts builds
 * the list that readLocalContacts and restoreContacts store both in memory and in the LocalContact
 * table. uploadLocalContacts turns that list into the JSON text that restoreContacts reads back.
 * The in-memory list and its read flag are shared with the pool threads under the instance's
 * monitor.
 */
package com.evrerel.qidian.contact;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evrerel.qidian.app.RCSApp;
import com.evrerel.qidian.app.db.bean.CardContact;
import com.evrerel.qidian.app.db.bean.Contact;
import com.evrerel.qidian.app.db.bean.LocalContact;
import com.evrerel.qidian.app.db.daohelper.ContactDaoHelper;
import com.evrerel.qidian.app.db.daohelper.LocalContactDaoHelper;
import com.evrerel.qidian.app.event.contact.BackupDeleteDEvent;
import com.evrerel.qidian.app.event.contact.CardContactEvent;
import com.evrerel.qidian.app.event.contact.ContactBackupListGetEvent;
import com.evrerel.qidian.app.event.contact.ContactRequestEvent;
import com.evrerel.qidian.app.event.contact.ContactRequestType;
import com.evrerel.qidian.app.event.contact.ContactToJsonStringEvent;
import com.evrerel.qidian.app.event.contact.ContactUploadEvent;
import com.evrerel.qidian.app.event.contact.ContactUserInfoEvent;
import com.evrerel.qidian.app.event.contact.DownLoadContactEvent;
import com.evrerel.qidian.app.event.contact.ReadLocalContactsEvent;
import com.evrerel.qidian.app.event.contact.RestoreContactsEvent;
import com.evrerel.qidian.common.utils.MyLogger;
import com.evrerel.qidian.common.utils.PinYinUtility;
import com.evrerel.qidian.common.utils.app.HttpEqClient;
import com.evrerel.qidian.contact.bean.CardDataBean;
import com.evrerel.qidian.contact.bean.ContactsBackupItemBean;
import com.evrerel.qidian.contact.response.CardContactResHandler;
import com.evrerel.qidian.contact.response.ContactIncreResHandler;
import com.evrerel.qidian.contact.response.ThreadPool;
import com.evrerel.qidian.contact.response.UsersResHandler;
import com.evrerel.qidian.main.bean.Account;
import com.evrerel.qidian.main.manager.AccountManager;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 联系人管理类: the company directory sync, the logged-in user's own profile, the phone's own address
 * book with its cloud backups, and the business cards. Every result is posted on EventBus.
 */
public class ContactMgr {
    private static final String TAG = "ContactMgr";
    /**
     * Created lazily by getInstance and kept for the life of the process, together with the uid
     * set and the cached list.
     */
    private static ContactMgr INSTANCE = null;

    /** The phone's address book as last read, sorted by name. */
    private List<LocalContact> mLocalContactList = new ArrayList<>();
    /**
     * Set before the read finishes, so a second caller does not start another read while one is
     * running. It is cleared again when a read fails, so the next getLocalContactList retries.
     * restoreContacts also sets it after it has stored a fresh list.
     */
    private boolean mLocalContactsRead = false;
    /** Unknown uids already asked for in this run, so a missing row is fetched once. */
    private final Set<String> mDelUserRequested = new HashSet<>();

    /**
     * Private so that getInstance is the only way to create the object.
     */
    private ContactMgr() {
    }

    /**
     * The synchronized static modifier and the inner block both lock the ContactMgr class object,
     * so at most one instance is ever created. The nested lock is reentrant and does not wait on
     * itself.
     */
    public synchronized static ContactMgr getInstance() {
        synchronized (ContactMgr.class) {
            if (INSTANCE == null) {
                INSTANCE = new ContactMgr();
            }
        }
        return INSTANCE;
    }

    //=============================================个人信息=============================================

    /**
     * 下载自己的个人信息. Stores the account's action type, department and customer manager, and posts
     * ContactUserInfoEvent: LOAD_CHANGE when the stored directory row of the user differs from the
     * server's, LOAD_SUCCESS otherwise, LOAD_FAIL on any failure.
     */
    public void getUserInfo() {
        // Both callbacks end with exactly one ContactUserInfoEvent, so a listener waiting on the
        // profile always hears back.
        HttpEqClient.get(HttpEqClient.Account.USER, null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String s, Throwable throwable) {
                MyLogger.getLogger(TAG).i("getUserInfo failed " + statusCode + " " + s);
                EventBus.getDefault().post(new ContactUserInfoEvent(ContactUserInfoEvent.LOAD_FAIL));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String s) {
                int type;
                try {
                    // Any exception from parsing or from saveUserInfo ends as LOAD_FAIL, for
                    // example a body that is not a JSON object, which leaves the user null. In
                    // that case the Account may already hold some of the new fields.
                    type = saveUserInfo(JSON.parseObject(s));
                } catch (Exception e) {
                    MyLogger.getLogger(TAG).e("getUserInfo parse", e);
                    type = ContactUserInfoEvent.LOAD_FAIL;
                }
                EventBus.getDefault().post(new ContactUserInfoEvent(type));
            }
        });
    }

    /**
     * Writes the server's action type, customer manager and department straight into the logged-in
     * Account. It then compares the stored directory row of the same user with the server's copy
     * and returns the event code to post.
     */
    private int saveUserInfo(JSONObject user) {
        Account account = AccountManager.getInstance().getAccount();
        // The corporation id is turned into text because each entry's corp_id is read with
        // getString. A numeric 42 in the JSON and a corp id of 42 therefore match as "42".
        String corpId = String.valueOf(account.getLoginCorporation().getCorp_id());
        // getIntValue gives 0 when the key is absent, so a reply without action_type stores 0.
        account.setAction_type(user.getIntValue("action_type"));
        account.setCustomer_manager_name(user.getString("customer_manager_name"));
        account.setCustomer_manager_phone(user.getString("customer_manager_phone"));
        String belongDeptId = null;
        JSONArray deptInfo = user.getJSONArray("user_dept_info");
        if (deptInfo != null) {
            // Stops at the first entry for the logged-in corporation. Example: with entries
            // {corp_id 7, dept "a"} and {corp_id 42, dept "b"} and corp 42, the result is "b", and
            // any later entry for corp 42 is ignored.
            for (int i = 0; i < deptInfo.size() && belongDeptId == null; i++) {
                JSONObject info = deptInfo.getJSONObject(i);
                if (corpId.equals(info.getString("corp_id"))) {
                    belongDeptId = info.getString("belong_dept_id");
                }
            }
        }
        // No array, or no entry for this corporation, gives hasDeptInfo false and an empty
        // department id rather than null.
        account.setHasDeptInfo(belongDeptId != null);
        account.setBelong_dept_id(belongDeptId == null ? "" : belongDeptId);

        // When the user has no stored row, nothing is compared and the result is LOAD_SUCCESS.
        Contact stored = ContactDaoHelper.getInstance().getContactByUid(user.getString("user_id"));
        // TextUtils.equals counts two nulls as equal. A null avatar time counts as 0, and
        // getLongValue gives 0 for an absent key, so a row and a reply that both lack it do not
        // differ. A stored time of 5 against a server time of 6 gives LOAD_CHANGE.
        if (stored != null && (!TextUtils.equals(stored.getName(), user.getString("name"))
                || !TextUtils.equals(stored.getPhone(), user.getString("phone"))
                || !TextUtils.equals(stored.getMail(), user.getString("email"))
                || (stored.getAvatarTime() == null ? 0L : stored.getAvatarTime()) != user.getLongValue("avatar_update_time"))) {
            return ContactUserInfoEvent.LOAD_CHANGE;
        }
        return ContactUserInfoEvent.LOAD_SUCCESS;
    }

    /**
     * 离线登录时从本地读取个人信息: LOAD_SUCCESS when the user's own directory row is stored.
     */
    public void getUserInfoLocal() {
        // Uses the account's userId rather than a server reply, so offline login succeeds only if
        // the directory row was stored by an earlier sync.
        Contact me = ContactDaoHelper.getInstance().getContactByUid(AccountManager.getInstance().getAccount().getUserId());
        EventBus.getDefault().post(new ContactUserInfoEvent(me != null ? ContactUserInfoEvent.LOAD_SUCCESS : ContactUserInfoEvent.LOAD_FAIL));
    }

    /**
     * Asks the server once per run for a user that is not in the local directory (e.g. one who left);
     * UsersResHandler posts the answer as UsersResEvent.
     */
    public void getDelUserInfo(String uid) {
        // Locked because callers may be on different threads. Set.add returns false for a uid
        // already in the set, so each uid is requested at most once per instance. Null or empty
        // uids are dropped before any request.
        synchronized (mDelUserRequested) {
            if (TextUtils.isEmpty(uid) || !mDelUserRequested.add(uid)) {
                return;
            }
        }
        // The uid stays in the set even if this request fails, so the same uid is not asked for
        // again while the instance lives.
        HttpEqClient.get(HttpEqClient.getUserInfoUrl(uid), null, new UsersResHandler());
    }

    //=============================================企业通讯录=============================================

    /**
     * Sync from the last stored timestamp; posts ContactFirstLoadEvent when done.
     */
    public void firstLoad() {
        loadContacts(ContactRequestType.FIRST_LOAD, getLastUpdateTime());
    }

    /**
     * Sync of the whole directory (no If-Modified-Since: the server replies with everything and
     * X-Reload); posts ContactFirstLoadEvent when done.
     */
    public void fullLoad() {
        // A timestamp of 0 is the same value getLastUpdateTime returns when no sync point has been
        // stored yet. A firstLoad on a fresh account therefore behaves like fullLoad.
        loadContacts(ContactRequestType.FIRST_LOAD, 0);
    }

    /**
     * Incremental sync in the background (member changes pushed by the server).
     */
    public void update() {
        // Differs from firstLoad only in the request type carried by the event that
        // ContactIncreResHandler receives.
        loadContacts(ContactRequestType.UPDATE, getLastUpdateTime());
    }

    /**
     * The key holds both the user id and the corporation id, so each account and corporation pair
     * keeps its own sync point. Example: user "u1" in corp 42 reads "u1_42_lastUpdateTime", or 0
     * when the key is absent.
     */
    private long getLastUpdateTime() {
        Account account = AccountManager.getInstance().getAccount();
        return RCSApp.getInstance().getPreferences().getLong(account.getUserId() + "_" + account.getLoginCorporation().getCorp_id() + "_lastUpdateTime", 0);
    }

    private void loadContacts(ContactRequestType type, long lastUpdateTime) {
        long corpId = AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id();
        MyLogger.getLogger(TAG).d("loadContacts " + type + " corp " + corpId + " since " + lastUpdateTime);
        // The timestamp is passed as its own argument to HttpEqClient.get, not in the URL. For
        // corp 42 the path is HTTPRES followed by "corps/42/contact".
        HttpEqClient.get(HttpEqClient.HTTPRES + "corps/" + corpId + "/contact", null, lastUpdateTime,
                new ContactIncreResHandler(new ContactRequestEvent(type)));
    }

    //=============================================名片=============================================

    public void getAllCards() {
        HttpEqClient.get(HttpEqClient.BizCard.CARD, null, new CardContactResHandler(new CardContactEvent(CardContactEvent.EventType.GET_ALL)));
    }

    public void deleteOneCard(String phone) {
        // Cards are addressed on the server by their phone number, which is appended to the card
        // path.
        HttpEqClient.delete(HttpEqClient.BizCard.CARD + phone, null, new CardContactResHandler(new CardContactEvent(CardContactEvent.EventType.DELETE_ONE)));
    }

    /**
     * The card stored under oldPhone takes the card's fields (its mobile number becomes newPhone).
     */
    public void modifyOneCard(CardContact card, String oldPhone, String newPhone) {
        // getCardParams already put the card's own number under "phone". The put that follows
        // replaces it with newPhone, while the old number only selects the card in the path.
        RequestParams params = getCardParams(card);
        params.put("phone", newPhone);
        // A null oldPhone sends the request to the bare card path instead of appending "null".
        HttpEqClient.put(HttpEqClient.BizCard.CARD + (oldPhone == null ? "" : oldPhone), params,
                new CardContactResHandler(new CardContactEvent(CardContactEvent.EventType.MODIFY_ONE)));
    }

    /**
     * Saves a scanned card, as the user confirmed it, to the card holder.
     */
    public void confirmOneCard(CardContact card) {
        HttpEqClient.post(HttpEqClient.BizCard.CARD, getCardParams(card), new CardContactResHandler(new CardContactEvent(CardContactEvent.EventType.CONFIRM_ONE)));
    }

    /**
     * Uploads a card photo for recognition. Posts CardContactEvent(UPLOAD_ONE, card, 0) when the
     * server read a name or a number, (UPLOAD_ONE, card, 1) when the user has to fill them in, and
     * (UPLOAD_ONE, null, 1) when the upload failed.
     */
    public void uploadOneCard(String filePath) {
        // Attaching the file can throw, for example when the path does not exist. That case sends
        // no request and posts the same event as a failed upload.
        RequestParams params = new RequestParams();
        try {
            params.put("file", new File(filePath));
        } catch (Exception e) {
            MyLogger.getLogger(TAG).e("uploadOneCard", e);
            EventBus.getDefault().post(new CardContactEvent(CardContactEvent.EventType.UPLOAD_ONE, null, 1));
            return;
        }
        HttpEqClient.post(HttpEqClient.BizCard.CARD + "upload", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String s, Throwable throwable) {
                MyLogger.getLogger(TAG).i("uploadOneCard failed " + statusCode + " " + s);
                EventBus.getDefault().post(new CardContactEvent(CardContactEvent.EventType.UPLOAD_ONE, null, 1));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String s) {
                // A parse error leaves data null, so an unreadable body is reported like a failed
                // upload, with no card and status 1.
                CardDataBean data = null;
                try {
                    data = JSON.parseObject(s, CardDataBean.class);
                } catch (Exception e) {
                    MyLogger.getLogger(TAG).e("uploadOneCard parse", e);
                }
                if (data == null) {
                    EventBus.getDefault().post(new CardContactEvent(CardContactEvent.EventType.UPLOAD_ONE, null, 1));
                    return;
                }
                // Copies the recognised fields from the bean into the CardContact that the confirm
                // screen edits. Several field names differ between the two, such as duty to job
                // and corpName to company.
                CardContact card = new CardContact();
                card.setImg_big(data.getImgBigLink());
                card.setImg_small(data.getImgSmallLink());
                card.setName(data.getName());
                card.setPhone(data.getPhone());
                card.setFixed_phone(data.getFixPhone());
                card.setDepartment(data.getDepartment());
                card.setJob(data.getDuty());
                card.setCompany(data.getCorpName());
                card.setAddr(data.getCorpAddress());
                card.setFax(data.getFax());
                card.setMail(data.getEmail());
                card.setWebsite(data.getOfficialSite());
                // One of name, mobile or fixed phone is enough for status 0. Example: a photo
                // where only the company was read gives status 1, but the card still goes out so
                // the form starts with that company filled in.
                boolean recognised = !TextUtils.isEmpty(card.getName())
                        || !TextUtils.isEmpty(card.getPhone()) || !TextUtils.isEmpty(card.getFixed_phone());
                EventBus.getDefault().post(new CardContactEvent(CardContactEvent.EventType.UPLOAD_ONE, card, recognised ? 0 : 1));
            }
        });
    }

    /**
     * The card as the server keeps it: the JSON keys of CardDataBean.
     */
    private RequestParams getCardParams(CardContact card) {
        // Shared by modifyOneCard and confirmOneCard. The keys are the server's names, so
        // CardContact's job, company, addr and website go out as duty, corpName, corpAddress and
        // officialSite.
        RequestParams params = new RequestParams();
        params.put("imgBigLink", card.getImg_big());
        params.put("imgSmallLink", card.getImg_small());
        params.put("name", card.getName());
        params.put("phone", card.getPhone());
        params.put("fixPhone", card.getFixed_phone());
        params.put("department", card.getDepartment());
        params.put("duty", card.getJob());
        params.put("corpName", card.getCompany());
        params.put("corpAddress", card.getAddr());
        params.put("fax", card.getFax());
        params.put("email", card.getMail());
        params.put("officialSite", card.getWebsite());
        return params;
    }

    //=============================================手机通讯录=============================================

    /**
     * The phone's address book as last read (never null). The first call starts reading it; the
     * result comes as ReadLocalContactsEvent(GET_CONTACTS_LIST).
     */
    public List<LocalContact> getLocalContactList() {
        // Locks the same monitor the pool thread uses to swap the list. The first call returns the
        // current list at once, which is empty before any read. The read later assigns a new list
        // to the field rather than filling the returned one, so earlier callers keep their old
        // list and must take the new one from the event.
        synchronized (this) {
            if (!mLocalContactsRead) {
                mLocalContactsRead = true;
                readLocalContacts();
            }
            return mLocalContactList;
        }
    }

    /**
     * Reads the address book on a pool thread into memory and the LocalContact table, then posts
     * ReadLocalContactsEvent(GET_CONTACTS_LIST, list, 0|1).
     */
    private void readLocalContacts() {
        ThreadPool.runThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Reads from the provider on the pool thread, since cursor work should not run
                    // on the caller's thread.
                    List<LocalContact> list = queryLocalContacts(RCSApp.getInstance().getContentResolver());
                    // The table is emptied and then refilled, so contacts removed from the phone
                    // also disappear from it.
                    LocalContactDaoHelper.getInstance().deleteAll();
                    LocalContactDaoHelper.getInstance().addList(list);
                    synchronized (ContactMgr.this) {
                        // Only the reference is swapped under the lock. The list was fully built
                        // before this line, so readers never see a half-filled list.
                        mLocalContactList = list;
                    }
                    EventBus.getDefault().post(new ReadLocalContactsEvent(ReadLocalContactsEvent.EventType.GET_CONTACTS_LIST, list, ReadLocalContactsEvent.SUCCESS));
                } catch (Exception e) {
                    MyLogger.getLogger(TAG).e("readLocalContacts", e);
                    synchronized (ContactMgr.this) {
                        // Clearing the flag lets the next getLocalContactList start a new read
                        // instead of returning the stale list forever.
                        mLocalContactsRead = false;
                    }
                    EventBus.getDefault().post(new ReadLocalContactsEvent(ReadLocalContactsEvent.EventType.GET_CONTACTS_LIST, null, ReadLocalContactsEvent.FAIL));
                }
            }
        });
    }

    /**
     * One LocalContact per address-book contact: uid = contact id, phone = first number, phone_arr =
     * all numbers joined by ",", mail = first address. Sorted by name for the letter sections.
     */
    private List<LocalContact> queryLocalContacts(ContentResolver resolver) {
        // Keyed by contact id, so the provider's one row per number folds into one LocalContact
        // per contact. Insertion order is kept until the sort.
        Map<String, LocalContact> contacts = new LinkedHashMap<>();
        // The column indexes used below, 0 to 2, follow this projection's order: id, name, number.
        Cursor cursor = resolver.query(Phone.CONTENT_URI,
                new String[]{Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER}, null, null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String id = cursor.getString(0);
                    String number = cursor.getString(2);
                    // Rows without a number are skipped. A contact that has only such rows never
                    // enters the map, so its e-mail is dropped as well.
                    if (TextUtils.isEmpty(number)) {
                        continue;
                    }
                    // Example: "555 12-34" becomes "5551234", so the same number written in
                    // different formats counts as one.
                    number = number.replace(" ", "").replace("-", "");
                    LocalContact contact = contacts.get(id);
                    if (contact == null) {
                        contact = new LocalContact();
                        contact.setUid(id);
                        // A contact without a display name is shown and sorted under its first
                        // number.
                        contact.setName(TextUtils.isEmpty(cursor.getString(1)) ? number : cursor.getString(1));
                        contact.setPhone(number);
                        contact.setPhone_arr(number);
                        contacts.put(id, contact);
                    } else if (!("," + contact.getPhone_arr() + ",").contains("," + number + ",")) {
                        contact.setPhone_arr(contact.getPhone_arr() + "," + number);
                    }
                }
            } finally {
                cursor.close();
            }
        }
        // Only e-mail rows for contacts already in the map are used, and only the first address of
        // each contact is kept.
        cursor = resolver.query(Email.CONTENT_URI, new String[]{Email.CONTACT_ID, Email.ADDRESS}, null, null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    LocalContact contact = contacts.get(cursor.getString(0));
                    if (contact != null && TextUtils.isEmpty(contact.getMail())) {
                        contact.setMail(cursor.getString(1));
                    }
                }
            } finally {
                cursor.close();
            }
        }
        List<LocalContact> list = new ArrayList<>(contacts.values());
        // PinYinUtility.compare orders the names so the letter sections can be built from one pass
        // over the list.
        Collections.sort(list, new Comparator<LocalContact>() {
            @Override
            public int compare(LocalContact lhs, LocalContact rhs) {
                return PinYinUtility.compare(lhs.getName(), rhs.getName());
            }
        });
        return list;
    }

    /**
     * Turns the address book into the backup text: a JSON array of {name, phones:[..], email}.
     * Posts ContactToJsonStringEvent(0, json, total), (2) when the book is empty, (1) on failure.
     */
    public void uploadLocalContacts(final Activity activity) {
        ThreadPool.runThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Reads the provider afresh through the activity's resolver. It uses neither
                    // the cached list nor the LocalContact table, and changes neither.
                    List<LocalContact> list = queryLocalContacts(activity.getContentResolver());
                    if (list.isEmpty()) {
                        // An empty address book is its own outcome, with empty text and a total of
                        // 0, so the caller can skip the upload.
                        EventBus.getDefault().post(new ContactToJsonStringEvent(ContactToJsonStringEvent.LOAD_EMPTY, "", 0));
                        return;
                    }
                    JSONArray array = new JSONArray();
                    for (LocalContact contact : list) {
                        JSONObject item = new JSONObject();
                        item.put("name", contact.getName());
                        JSONArray phones = new JSONArray();
                        // phone_arr always starts with a non-empty number, so the split gives at
                        // least one entry. Example: "5551234,777" becomes ["5551234","777"].
                        for (String phone : contact.getPhone_arr().split(",")) {
                            phones.add(phone);
                        }
                        item.put("phones", phones);
                        // A null address is left out of the text by fastjson's default
                        // serialization. restoreContacts treats an absent address and an empty one
                        // the same way.
                        item.put("email", contact.getMail());
                        array.add(item);
                    }
                    // The total is the number of contacts, not of phone numbers, and is what
                    // uploadContactBackup later sends as "total".
                    EventBus.getDefault().post(new ContactToJsonStringEvent(ContactToJsonStringEvent.LOAD_SUCCESS, array.toJSONString(), list.size()));
                } catch (Exception e) {
                    MyLogger.getLogger(TAG).e("uploadLocalContacts", e);
                    EventBus.getDefault().post(new ContactToJsonStringEvent(ContactToJsonStringEvent.LOAD_FAIL, "", 0));
                }
            }
        });
    }

    /**
     * Uploads the backup file; posts ContactUploadEvent(0|1). The file is a cache copy and is removed.
     */
    public void uploadContactBackup(final File file, int total) {
        RequestParams params = new RequestParams();
        try {
            // Attaching can throw when the file does not exist. The request is then never sent,
            // and the file is not deleted on this path.
            params.put("file", file);
        } catch (Exception e) {
            MyLogger.getLogger(TAG).e("uploadContactBackup", e);
            EventBus.getDefault().post(new ContactUploadEvent(ContactUploadEvent.LOAD_FAIL));
            return;
        }
        params.put("total", total);
        HttpEqClient.post(HttpEqClient.ContactUrl.POST_CONTACT_BACKUP, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String s, Throwable throwable) {
                MyLogger.getLogger(TAG).i("uploadContactBackup failed " + statusCode + " " + s);
                // The file is deleted on both failure and success, so a retry has to build the
                // backup file again.
                file.delete();
                EventBus.getDefault().post(new ContactUploadEvent(ContactUploadEvent.LOAD_FAIL));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String s) {
                file.delete();
                EventBus.getDefault().post(new ContactUploadEvent(ContactUploadEvent.LOAD_SUCCESS));
            }
        });
    }

    /**
     * Posts ContactBackupListGetEvent(0, list) or (1, null).
     */
    public void getLocalContactBackupList() {
        HttpEqClient.get(HttpEqClient.ContactUrl.GET_CONTACT_BACKUP_LIST, null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String s, Throwable throwable) {
                MyLogger.getLogger(TAG).i("getLocalContactBackupList failed " + statusCode + " " + s);
                EventBus.getDefault().post(new ContactBackupListGetEvent(ContactBackupListGetEvent.LOAD_FAIL, null));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String s) {
                try {
                    // An empty body parses to null and is still reported as LOAD_SUCCESS, with a
                    // null list.
                    List<ContactsBackupItemBean> list = JSON.parseArray(s, ContactsBackupItemBean.class);
                    EventBus.getDefault().post(new ContactBackupListGetEvent(ContactBackupListGetEvent.LOAD_SUCCESS,
                            list == null ? null : new ArrayList<>(list)));
                } catch (Exception e) {
                    MyLogger.getLogger(TAG).e("getLocalContactBackupList parse", e);
                    EventBus.getDefault().post(new ContactBackupListGetEvent(ContactBackupListGetEvent.LOAD_FAIL, null));
                }
            }
        });
    }

    /**
     * Posts BackupDeleteDEvent(0|1).
     */
    public void deleteContactBackupById(String id) {
        RequestParams params = new RequestParams();
        params.put("id", id);
        // Deletion is a POST that carries the backup id as a form parameter, not a DELETE on a
        // path.
        HttpEqClient.post(HttpEqClient.ContactUrl.DELETE_CONTACT_BACKUP, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String s, Throwable throwable) {
                MyLogger.getLogger(TAG).i("deleteContactBackupById failed " + statusCode + " " + s);
                EventBus.getDefault().post(new BackupDeleteDEvent(BackupDeleteDEvent.LOAD_FAIL));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String s) {
                EventBus.getDefault().post(new BackupDeleteDEvent(BackupDeleteDEvent.LOAD_SUCCESS));
            }
        });
    }

    /**
     * Fetches a backup's text from its url; posts DownLoadContactEvent(0, json) or (1).
     */
    public void downloadContact(String url) {
        HttpEqClient.get(url, null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String s, Throwable throwable) {
                MyLogger.getLogger(TAG).i("downloadContact failed " + statusCode + " " + s);
                EventBus.getDefault().post(new DownLoadContactEvent(DownLoadContactEvent.LOAD_FAIL));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String s) {
                // An empty body is reported as a failure, so a listener receives text only when it
                // is non-empty.
                if (TextUtils.isEmpty(s)) {
                    EventBus.getDefault().post(new DownLoadContactEvent(DownLoadContactEvent.LOAD_FAIL));
                } else {
                    EventBus.getDefault().post(new DownLoadContactEvent(DownLoadContactEvent.LOAD_SUCCESS, s));
                }
            }
        }, true);
    }

    /**
     * Replaces the phone's address book with a backup (the text uploadLocalContacts made), then reads
     * it again. Posts RestoreContactsEvent(0|1).
     */
    public void restoreContacts(final Context context, final String json) {
        ThreadPool.runThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null or unparsable text throws here and ends as LOAD_FAIL before the
                    // address book is touched. An empty array still runs the delete and leaves the
                    // address book empty.
                    JSONArray array = JSON.parseArray(json);
                    ContentResolver resolver = context.getContentResolver();
                    ArrayList<ContentProviderOperation> ops = new ArrayList<>();
                    // With no selection, this delete covers every raw contact on the phone.
                    // Because the caller is marked as a sync adapter, the provider removes the
                    // rows outright instead of only flagging them as deleted.
                    ops.add(ContentProviderOperation.newDelete(RawContacts.CONTENT_URI.buildUpon()
                            .appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build()).build());
                    for (int i = 0; i < array.size(); i++) {
                        JSONObject item = array.getJSONObject(i);
                        // Holds the index the raw-contact insert will take in the batch, so the
                        // data rows can use the new row's id. Example: for the first item the
                        // delete is at 0, the raw contact at 1 and its name at 2, so back is 1.
                        int back = ops.size();
                        // Yields are allowed at each contact's first operation, so a large restore
                        // does not hold the provider for the whole batch. The null account type
                        // and name keep the new contacts out of any account.
                        ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                                .withYieldAllowed(true)
                                .withValue(RawContacts.ACCOUNT_TYPE, null)
                                .withValue(RawContacts.ACCOUNT_NAME, null).build());
                        ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                                .withValueBackReference(Data.RAW_CONTACT_ID, back)
                                .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                                .withValue(StructuredName.DISPLAY_NAME, item.getString("name")).build());
                        // A missing phones array adds no number rows. Every restored number is
                        // typed as mobile, whatever type it had before the backup.
                        JSONArray phones = item.getJSONArray("phones");
                        for (int j = 0; phones != null && j < phones.size(); j++) {
                            ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                                    .withValueBackReference(Data.RAW_CONTACT_ID, back)
                                    .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
                                    .withValue(Phone.NUMBER, phones.getString(j))
                                    .withValue(Phone.TYPE, Phone.TYPE_MOBILE).build());
                        }
                        if (!TextUtils.isEmpty(item.getString("email"))) {
                            ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                                    .withValueBackReference(Data.RAW_CONTACT_ID, back)
                                    .withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE)
                                    .withValue(Email.ADDRESS, item.getString("email")).build());
                        }
                    }
                    // All operations are applied in one call. If it throws, the catch posts
                    // LOAD_FAIL, and the cached list and the LocalContact table are left as they
                    // were.
                    resolver.applyBatch(ContactsContract.AUTHORITY, ops);
                    // The provider is read again instead of building the list from the JSON, so
                    // uids are the new contact ids and numbers are normalised as usual.
                    List<LocalContact> list = queryLocalContacts(resolver);
                    LocalContactDaoHelper.getInstance().deleteAll();
                    LocalContactDaoHelper.getInstance().addList(list);
                    synchronized (ContactMgr.this) {
                        mLocalContactList = list;
                        // Marked as read so that a later getLocalContactList does not start a
                        // second read of the same data.
                        mLocalContactsRead = true;
                    }
                    EventBus.getDefault().post(new RestoreContactsEvent(RestoreContactsEvent.LOAD_SUCCESS));
                    // The restore result goes first, then the new list in the same form
                    // readLocalContacts posts, so list screens refresh without asking again.
                    EventBus.getDefault().post(new ReadLocalContactsEvent(ReadLocalContactsEvent.EventType.GET_CONTACTS_LIST, list, ReadLocalContactsEvent.SUCCESS));
                } catch (Exception e) {
                    MyLogger.getLogger(TAG).e("restoreContacts", e);
                    EventBus.getDefault().post(new RestoreContactsEvent(RestoreContactsEvent.LOAD_FAIL));
                }
            }
        });
    }
}
