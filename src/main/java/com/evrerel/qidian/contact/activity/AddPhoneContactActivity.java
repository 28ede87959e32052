/*
 * Lists the device's phone-book and SIM contacts so the user can invite them into the current
 * login corporation. onCreate builds the adapter, views and listeners in order. loadContact then
 * reads both contact sources on a worker thread into mContactList, dropping repeated numbers
 * through the shared nums set, and posts message 0 so the handler hands the list to the adapter on
 * the UI thread. A toolbar search view filters that list by name, number or pinyin, and a numeric
 * query adds a placeholder entry so any typed number can be invited. Invites go out through
 * HttpEqClient: a success stores the returned contacts and posts a ContactDaoEvent, while a
 * member-limit failure can open a dialog leading to AuthoExplainActivity.
 */
package com.evrerel.qidian.contact.activity;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.evrerel.qidian.R;
import com.evrerel.qidian.app.db.bean.Contact;
import com.evrerel.qidian.app.db.daohelper.ContactDaoHelper;
import com.evrerel.qidian.app.event.contact.ContactDaoEvent;
import com.evrerel.qidian.auth.activity.AuthoExplainActivity;
import com.evrerel.qidian.common.base.activity.BaseActivity;
import com.evrerel.qidian.common.utils.DialogFactory;
import com.evrerel.qidian.common.utils.KeyBoardUtil;
import com.evrerel.qidian.common.utils.MyLogger;
import com.evrerel.qidian.common.utils.PinYinUtility;
import com.evrerel.qidian.common.utils.StringUtils;
import com.evrerel.qidian.common.utils.app.HttpEqClient;
import com.evrerel.qidian.common.view.widget.SideBar;
import com.evrerel.qidian.contact.adapter.AddPhoneMemberAdapter;
import com.evrerel.qidian.contact.adapter.base.SelectResultType;
import com.evrerel.qidian.main.bean.Corporation;
import com.evrerel.qidian.main.manager.AccountManager;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;

public class AddPhoneContactActivity extends BaseActivity{
    // 获取库Phon表字段
    private static final String[] PHONES_PROJECTION = new String[] { Phone.DISPLAY_NAME,
            Phone.NUMBER, Photo.PHOTO_ID, Phone.CONTACT_ID };

    // 联系人显示名称
    private static final int PHONES_DISPLAY_NAME_INDEX = 0;

    // 电话号码
    private static final int PHONES_NUMBER_INDEX = 1;

    // 头像ID
    private static final int PHONES_PHOTO_ID_INDEX = 2;

    // 联系人的ID
    private static final int PHONES_CONTACT_ID_INDEX = 3;

    /**
     * Display name given to a contact whose name from either source is null or empty.
     */
    private static final String UNKNOWN = "未知";


    public final static int REQ_FROM_REGISTER_ENTERPRISE = 100;
    public final static int REQ_FROM_INVITE_FRIENDS = 111;

    public final static int RESULT_CODE_TO_REGISTER = 110;

    private int mRequestFrom = -1;


    /**
     * Filled on the worker thread by loadContact from ContactDaoHelper.getAllPhone, and extended
     * with the returned phones after each successful single invite; isCheckBoxEnable checks row
     * ids against it to disable rows.
     */
    private ArrayList<String> mSelectedContactList;// 已经添加过的手机通信录

    private TextView mHintText;
    private ListView mListView;
    private EditText mSearchEt;
    private ImageButton mClearBtn;
    private AddPhoneMemberAdapter mAdapter;
    private SideBar mSideBar;
    private TextView mDialogText;
    private View emptyView;
    private View searchview;

    /**
     * Written only by the loader thread before it sends message 0; the handler and the search read
     * it afterwards on the UI thread, so that message is what orders the two.
     */
    private ArrayList<Contact> mContactList = new ArrayList<Contact>();
    /**
     * Numbers already accepted, shared by the phone-book and SIM passes. add returns false for a
     * repeat, so the first pass to see a number keeps it; since the phone book runs first, its
     * name wins over the SIM's.
     */
    private HashSet<String> nums = new HashSet<String>();

    /**
     * True while searchview is attached to the toolbar; it guards showSearchView against a second
     * add and tells back handling to close the search first.
     */
    private boolean isShowSearchView = false;

    /**
     * Scrolls the list to the section of the letter touched on the side bar.
     */
    SideBar.OnTouchingLetterChangedListener onTouchLetterListener = new SideBar.OnTouchingLetterChangedListener() {

        @Override
        public void onTouchingLetterChanged(String s) {
            // "↑" jumps to the top row and "☆" is ignored; any other entry uses its first
            // character as the section key.
            if (s.equals("↑")) {
                mListView.setSelection(0);
            } else if (s.equals("☆")) {
                return;
            } else {
                int position = mAdapter.getPositionForSection(s.charAt(0));
                // getPositionForSection returns -1 when no row starts that section, and the list
                // is then left where it is.
                if (position != -1) {
                    mListView.setSelection(position);
                }
            }

        }

        @Override
        public void onThouchFinish() {
            // Once the finger lifts, hides the floating letter overlay that findAndInitView set
            // through mSideBar.setTextView.
            if (mSideBar.getTextView() != null
                    && mSideBar.getTextView().getVisibility() == View.VISIBLE) {
                mSideBar.getTextView().setVisibility(View.INVISIBLE);
            }

        }
    };
    /**
     * Created while the activity is constructed, so it runs on the main thread's looper;
     * loadContact's worker thread posts message 0 here so that adapter and view changes happen on
     * the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // An empty result leaves the adapter untouched and shows the empty hint with
                    // the side bar hidden, since there are no letters to jump to.
                    if (mContactList.size() > 0 ) {
                        mHintText.setVisibility(View.GONE);
                        mSideBar.setVisibility(View.VISIBLE);
                        mAdapter.setData(mContactList);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        mHintText.setVisibility(View.VISIBLE);
                        mSideBar.setVisibility(View.INVISIBLE);
                    }
                    break;
            }
        }
    };


    /**
     * Passed to AddPhoneMemberAdapter in initData; here only isCheckBoxEnable and onInvite carry
     * behavior, and the other methods return null or do nothing.
     */
    private SelectCallBack2 mSelcetedCallback = new SelectCallBack2() {
        @Override
        public SelectResultType onSelected(Contact contact) {
            return null;
        }

        @Override
        public SelectResultType onUndoSelected(String contactID) {
            return null;
        }

        @Override
        public void refreshView() {

        }

        @Override
        public boolean isCheckBoxEnable(String contactId) {
            // A row is disabled when its id is the logged-in user's own id or is already in
            // mSelectedContactList; TextUtils.equals treats two nulls as equal and a single null
            // as unequal.
            if (TextUtils.equals(contactId, AccountManager.getInstance().getAccount().getUserId()) || mSelectedContactList.contains(contactId)) {
                return false;
            } else {
                return true;
            }
        }

        @Override
        public void hideSearchLayout() {
        }

        @Override
        public void onInvite(Contact contact, View view) {
            // Forwards the row's view so that invitePerson can report the outcome for that row
            // through mAdapter.notifyInviteResult.
            invitePerson(contact,view);
        }
    };

    /**
     * Starts the activity with a plain intent and no extras.
     */
    public static void showAddPhoneContactActivity(Context context){
        Intent intent = new Intent(context, AddPhoneContactActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_member);
        init();
    }

    /**
     * Order matters: initData creates mAdapter before findAndInitView sets it on the list,
     * setUpListener needs the search field and clear button that findAndInitView inflates, and
     * loadContact comes last so that message 0 finds every view in place.
     */
    private void init() {
        initData();
        findAndInitView();
        setUpListener();
        loadContact();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    private void findAndInitView() {
        initView();
        // The search bar is inflated detached; showSearchView and dismissSearchView add it to the
        // toolbar and remove it on demand.
        searchview = View.inflate(this, R.layout.toolbar_search_view, null);
        mSearchEt = (EditText) searchview.findViewById(R.id.search_et);
        mClearBtn = (ImageButton) searchview.findViewById(R.id.clear_btn);

        mSideBar = (SideBar) findViewById(R.id.listview_sidebar);
        mDialogText = (TextView) findViewById(R.id.listview_dialog_text);
        mHintText = (TextView) findViewById(R.id.tv_contact_is_empty);
        mSideBar.setVisibility(View.VISIBLE);
        mSideBar.setTextView(mDialogText);
        mSideBar.setOnTouchingLetterChangedListener(onTouchLetterListener);

        mListView = (ListView) findViewById(R.id.lv_contacts);
        mListView.setAdapter(mAdapter);
        mListView.setSelection(0);

        emptyView = findViewById(R.id.search_tree_list_null);
        setTitle("查看手机通讯录");

    }


    protected void initData() {
        mAdapter = new AddPhoneMemberAdapter(this,R.layout.contact_add_member_item,mSelcetedCallback);
    }


    private void setUpListener() {

        // Row clicks are handed to the adapter together with the parent, view and position.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mAdapter.onItemClick(parent,view,position);
            }
        });

        initNavigation(0, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The navigation button closes an open search first, and only finishes the
                        // activity when no search is shown.
                        if (isShowSearchView){
                            dismissSearchView();
                            return;
                        }
                        finish();
                    }
                }
        );

        mSearchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Each edit refilters at once; an empty field hides the clear button, and
                // wantToSearch then restores the full list.
                if (s.length() > 0) {
                    mClearBtn.setVisibility(View.VISIBLE);
                } else {
                    mClearBtn.setVisibility(View.GONE);
                }
                wantToSearch(s.toString());
            }
        });

        // The activity itself is the listener; onClick recognizes the clear button by its id.
        mClearBtn.setOnClickListener(this);

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search_phone_contact, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The search action opens the toolbar search, and the event is still passed to the
            // superclass afterwards.
            case R.id.action_search:
                showSearchView();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Strips a leading "+86" and removes hyphens, parentheses, whitespace and line breaks, so "+86
     * (138) 1234-5678" becomes "13812345678"; a "+86" anywhere but the start is kept.
     */
    private String formatPhonenum(String str){
        String tempString = str;
        if (str.startsWith("+86")){
            tempString = str.substring(3);
        }
        Pattern p = Pattern.compile("-|\\(|\\)|\\s*|\t|\r|\n");
        Matcher m = p.matcher(tempString);

        return m.replaceAll("");
    }


    /**
     * 得到手机通讯录联系人信息
     **/
    private void getPhoneContacts() {
            // Runs on the loader thread. Only a NullPointerException is caught and logged, and any
            // rows added before it stay in mContactList.
            try {
                ContentResolver resolver = this.getContentResolver();

                // 获取手机联系人
                Cursor phoneCursor = resolver.query(Phone.CONTENT_URI,PHONES_PROJECTION, null, null, null);

                if (phoneCursor != null) {
                    while (phoneCursor.moveToNext()) {

                        //得到手机号码
                        String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
                        // Rows without a number are skipped before formatting, because
                        // formatPhonenum calls startsWith on its argument.
                        if (phoneNumber == null)
                            continue;
                        // Filtering and repeat checks use the normalized form, so "138 1234 5678"
                        // and "+8613812345678" count as one number.
                        phoneNumber = formatPhonenum(phoneNumber);

                        //当手机号码为空或者为空格的话，跳过当前循环
                        if (TextUtils.isEmpty(phoneNumber) )
                            continue;

                        // Only numbers accepted by StringUtils.isMobileNumWithOutCheck are listed.
                        if(!StringUtils.isMobileNumWithOutCheck(phoneNumber) ){
                            continue;
                        }

                       //去重
                        if(!nums.add(phoneNumber)){
                            continue;
                        }

                        //得到联系人名称
                        String contactName = phoneCursor
                                .getString(PHONES_DISPLAY_NAME_INDEX);

                        // A phone-book contact gets only its name and phone set.
                        Contact mContactInfo = new Contact();
                        if(TextUtils.isEmpty(contactName)){
                            mContactInfo.setName(UNKNOWN);
                        }else {
                            mContactInfo.setName(contactName);
                        }
                        mContactInfo.setPhone(phoneNumber);
                        mContactList.add(mContactInfo);
                    }
                    // The cursor is closed only after the loop finishes normally.
                    phoneCursor.close();
                }
            } catch (NullPointerException e) {
                MyLogger.getLogger().e("",e);
            }

    }

    /**
     * Reads the contacts stored on the SIM card, and reads nothing unless the SIM reports
     * SIM_STATE_READY.
     */
    private void getSIMContacts() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
            Uri uri = Uri.parse("content://icc/adn");
            ContentResolver resolver = null;
            try {
                resolver = getContentResolver();
                // A null projection returns every column, so the "number" and "name" columns are
                // looked up by name instead of by fixed index.
                Cursor phoneCursor = resolver.query(uri, null, null, null, null);
                if (phoneCursor != null) {
                    while (phoneCursor.moveToNext()) {
                        // Unlike the phone-book pass, this number is checked, compared with nums
                        // and stored as read, without formatPhonenum, so a SIM entry written with
                        // spaces or "+86" is compared in that raw form.
                        String phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex("number"));
                        //当手机号码为空或者为空格的话，跳过当前循环
                        if (TextUtils.isEmpty(phoneNumber))
                            continue;

                        if (!StringUtils.isMobileNumWithOutCheck(phoneNumber)){
                            continue;
                        }
                        if(!nums.add(phoneNumber)){
                            continue;
                        }

                        String contactName = phoneCursor.getString(phoneCursor.getColumnIndex("name"));
                        Contact mContactInfo = new Contact();
                        if(TextUtils.isEmpty(contactName)){
                            mContactInfo.setName(UNKNOWN);
                        }else {
                            mContactInfo.setName(contactName);
                        }
                        mContactInfo.setPhone(phoneNumber);
                        // SIM entries get an explicit null uid, which keeps them apart from the
                        // "a_dd_Contact" placeholder that covertContacToJsonArray checks for.
                        mContactInfo.setUid(null);
                        mContactList.add(mContactInfo);
                    }
                    phoneCursor.close();
                }
            } catch (NullPointerException e) {
                MyLogger.getLogger().e("",e);
            }
        }
    }


    /**
     * 得到手机通讯录联系人信息
     **/
    public void loadContact() {

        // The provider and database queries run on this thread so they do not block the UI thread;
        // the thread touches no views and reports only through the handler.
        new Thread(new Runnable() {
            public void run() {
                // Phone book first, then SIM, so for a number held by both the phone-book entry is
                // the one kept.
                getPhoneContacts();
                getSIMContacts();
                // Message 0 is sent after mSelectedContactList is assigned, because the rows the
                // handler makes the adapter draw read that list.
                mSelectedContactList = ContactDaoHelper.getInstance().getAllPhone();
                handler.sendEmptyMessage(0);
            }
        }).start();
    }


    /**
     * Invites one contact: posts action "invite" with a one-element users array to the login
     * corporation's users path, then reports the outcome to the adapter for the tapped row's view.
     */
    private void invitePerson(final Contact contact, final View view){
        String usersInfo = covertContacToJsonArray(contact);
        RequestParams params = new RequestParams();
        params.add("action", "invite");
        params.add("users", usersInfo);
        // The format inserts the login corporation's id into the request path.
        String newUrl = String.format("/neas_sc/v1/corps/%1s/users", AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id());
        HttpEqClient.post(newUrl, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                MyLogger.getLogger("Authority").i("Add member failed,please go to pay for authority!" + s);
                if (!TextUtils.isEmpty(s)){
                    MyLogger.getLogger().e(s);
                }
                throwable.printStackTrace();

                // 无响应内容时按普通失败处理
                JSONObject jsonObject = null;
                try {
                    // An empty or missing body leaves jsonObject null, and a body that is not JSON
                    // is logged and leaves it null as well; either way error is null and the
                    // generic failure toast is shown.
                    jsonObject = TextUtils.isEmpty(s) ? null : JSONObject.parseObject(s);
                } catch (com.alibaba.fastjson.JSONException e) {
                    MyLogger.getLogger().e("", e);
                }
                String error = jsonObject == null ? null : jsonObject.getString("error");
                if (jsonObject != null) {
                    jsonObject.getString("error_description");
                }
                // When the response's error field is corp_limit_exceed, the dialog depends on the
                // corporation's status; a status other than "ACTIVE" or "FREE" shows neither a
                // dialog nor a toast.
                if ("corp_limit_exceed".equals(error)){
                    Corporation corporation = AccountManager.getInstance().getAccount().getLoginCorporation();
                    if (corporation.getStatus().equals("ACTIVE")) {
                        String license = corporation.getLicense();
                        // For an active corporation the license is a JSON string, and its "number"
                        // field is formatted into the team_auth_member_exceed message.
                        JSONObject object = JSONObject.parseObject(license);
                        int authNum = object.getInteger("number");

                        String exceedTips = String.format(getResources().getString(R.string.team_auth_member_exceed),authNum);
                        String text = "";
                        // The action button's label differs for administrators, but its click
                        // opens AuthoExplainActivity either way, while the first button gets a
                        // null listener.
                        if (AccountManager.getInstance().getAccount().getLoginCorporation().isAdministrator()){
                            text = "增加授权";
                        }
                        else {
                            text = "了解详情";
                        }
                        Dialog confirmDialog = DialogFactory.getConfirmDialog(AddPhoneContactActivity.this,exceedTips,
                                "知道了",text,null,new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        AuthoExplainActivity.showActivity(AddPhoneContactActivity.this);
                                    }
                                });
                        confirmDialog.show();
                    } else if (corporation.getStatus().equals("FREE")){
                        String text = "";
                        if (AccountManager.getInstance().getAccount().getLoginCorporation().isAdministrator()){
                            text = "前往开通";
                        }
                        else {
                            text = "了解详情";
                        }
                        Dialog confirmDialog = DialogFactory.getConfirmDialog(AddPhoneContactActivity.this,getResources().getString(R.string.team_free_member_exceed),
                                "知道了",text,null,new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        AuthoExplainActivity.showActivity(AddPhoneContactActivity.this);
                                    }
                                });
                        confirmDialog.show();
                    }
                } else{
                    Toast.makeText(AddPhoneContactActivity.this,"邀请失败，请重试",Toast.LENGTH_SHORT).show();
                }
                // Reached by every failure branch, so the adapter can reset the row's view
                // whichever dialog or toast was shown.
                mAdapter.notifyInviteResult(false,view);
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                MyLogger.getLogger("Authority").i("Add member success!" + s);
                // The adapter is told first; the response body is then parsed as an array of the
                // invited contacts.
                mAdapter.notifyInviteResult(true,view);
                ArrayList<Contact> contacts =  parseJsonArray(s);
                for (Contact contact : contacts) {
                    // Adding the returned phones lets isCheckBoxEnable disable these rows without
                    // reloading from the database.
                    mSelectedContactList.add(contact.getPhone());
                }
                ContactDaoHelper.getInstance().addList(contacts);
                // The event is posted only after addList has stored the contacts.
                EventBus.getDefault().post(new ContactDaoEvent());
            }
        });
    }

    /**
     * Batch form: sends every contact in info in one invite request. A failure only shows a toast;
     * a success stores the returned contacts without touching the adapter, mSelectedContactList or
     * the event bus.
     */
    private void invitePerson(ArrayList<Contact> info){
        String usersInfo = covertContactListToJsonArray(info);
        RequestParams params = new RequestParams();
        params.add("action", "invite");
        params.add("users", usersInfo);
        String newUrl = String.format("/neas_sc/v1/corps/%1s/users", AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id());
        HttpEqClient.post(newUrl, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                MyLogger.getLogger().e(s);
                throwable.printStackTrace();
                Toast.makeText(AddPhoneContactActivity.this,"邀请失败,请重试",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                MyLogger.getLogger().e(s);
                ArrayList<Contact> contacts =  parseJsonArray(s);
                ContactDaoHelper.getInstance().addList(contacts);
            }
        });
    }

    /**
     * Builds a one-element JSON array, for example [{"name":"A","phone":"13812345678"}], for the
     * users parameter.
     */
    private String covertContacToJsonArray(Contact contact){
        JSONArray array = new JSONArray();
        org.json.JSONObject object = new org.json.JSONObject();

        try {
            // The search placeholder carries "a_dd_Contact" as its uid, so its typed number is
            // sent as the name too; typing 13800000000 sends
            // {"name":"13800000000","phone":"13800000000"}.
            if ("a_dd_Contact".equals(contact.getUid())) {
                object.put("name", contact.getPhone());
            } else {
                object.put("name", contact.getName());
            }
            object.put("phone", contact.getPhone());
            array.put(object);
        } catch (JSONException e) {
            // On a JSONException the object is never added, so "[]" is returned.
            e.printStackTrace();
        }

        return array.toString();

    }

    /**
     * Same shape as covertContacToJsonArray for many contacts, always using the real name; an
     * entry whose put throws is printed and left out while the rest are sent.
     */
    private String covertContactListToJsonArray(ArrayList<Contact> contacts){
        JSONArray array = new JSONArray();

        for (Contact contact : contacts) {
            org.json.JSONObject object = new org.json.JSONObject();
            try {
                object.put("name", contact.getName());
                object.put("phone", contact.getPhone());
                array.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return array.toString();

    }

    /**
     * Parses the response array into Contact objects, copying name, email, phone, short_num and
     * user_id when present and setting the avatar time to 0.
     */
    private ArrayList<Contact> parseJsonArray(String jsonArrayString){

        ArrayList<Contact> contacts = new ArrayList<Contact>();
        try {
            // If the body is not a JSON array, or reading a field fails, the JSONException is
            // printed and the contacts parsed so far are returned, so an unparsable body yields an
            // empty list.
            JSONArray array = new JSONArray(jsonArrayString);
            for (int i = 0; i < array.length(); i++) {
                Contact contact = new Contact();
                org.json.JSONObject object = (org.json.JSONObject) array.get(i);
                if (object.has("name")){ contact.setName(object.getString("name")); }
                if (object.has("email")){ contact.setMail(object.getString("email")); }
                if (object.has("phone")){ contact.setPhone(object.getString("phone")); }
                if (object.has("short_num")){ contact.setShortphone(object.getString("short_num")); }
                if (object.has("user_dept_info")){ }
                if (object.has("user_id")){ contact.setUid(object.getString("user_id")); }
                contact.setAvatarTime(0L);
                contacts.add(contact);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return contacts;

    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.clear_btn) {
            // Clearing the text fires afterTextChanged, which hides the clear button and restores
            // the full list.
            mSearchEt.setText("");
        }
    }


    /**
     * One reusable placeholder for numeric searches; each numeric query overwrites its fields
     * instead of creating a new Contact.
     */
    private Contact tempNumContact = new Contact();

    //一些辅助搜索类
    private ArrayList<Contact> filterData = new ArrayList<Contact>();

    /**
     * Rebuilds the adapter's data for a query, then picks which of the hint text, the empty view
     * and the side bar to show.
     */
    private void wantToSearch(String searchContent) {
        emptyView.setVisibility(View.GONE);

        if (TextUtils.isEmpty(searchContent)) {
            mAdapter.setData(mContactList);
            mAdapter.notifyDataSetChanged();
        } else {
            filterData.clear();
            // A numeric query puts the placeholder first, so the typed number itself can be
            // invited even if no contact has it; this also makes filterData non-empty for any
            // digits-only query.
            if (StringUtils.isNumeric(searchContent)) {
                tempNumContact.setUid("a_dd_Contact");
                tempNumContact.setName("a_dd_Contact");
                tempNumContact.setPhone(searchContent);
                filterData.add(tempNumContact);
            }
            // Matching contacts follow in mContactList order.
            for (int i = 0; i < mContactList.size(); i++) {
                if (isMatch(mContactList.get(i), searchContent)) {
                    filterData.add(mContactList.get(i));
                }
            }
            mAdapter.setData(filterData);
            mAdapter.notifyDataSetChanged();
        }
        // Example: with contacts loaded and a query "zz" that matches none, the middle branch
        // shows the hint and hides the side bar; with no contacts and the query "abc", the empty
        // view is shown instead; any match shows the list with the side bar.
        if (mContactList.size() == 0 && filterData.size() == 0) {
            if (TextUtils.isEmpty(searchContent)) {
                mHintText.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            } else {
                mHintText.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
            mSideBar.setVisibility(View.INVISIBLE);
        }else if(mContactList.size() > 0 && filterData.size() == 0){
            mHintText.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            mSideBar.setVisibility(View.INVISIBLE);
        }else{
            mHintText.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            mSideBar.setVisibility(View.VISIBLE);
        }
    }

    private void showSearchView(){
        // Adding searchview while it already has a parent would throw an IllegalStateException, so
        // the flag makes a second call return early.
        if (isShowSearchView) {
            return;
        }
        getToolbar().addView(searchview);
        isShowSearchView = true;
        mSearchEt.requestFocus();
        KeyBoardUtil.openKeybord(mSearchEt, this);
    }

    private void dismissSearchView(){
        // Clearing the text first runs the watcher, so the full list is restored before the bar is
        // removed.
        mSearchEt.setText("");
        mSearchEt.clearFocus();
        KeyBoardUtil.closeKeybord(mSearchEt, this);
        searchview.clearFocus();
        getToolbar().removeView(searchview);
        isShowSearchView = false;
    }

    /**
     * Case-sensitive substring test, first on the name and phone, then on the name's PinYinUtility
     * sort key and full pinyin; an empty condition never matches.
     */
    private boolean isMatch(Contact contactInfo, String searchCondition) {
        boolean isMatch = false;
        String name = contactInfo.getName();
        String phone = contactInfo.getPhone();
        String sorkKey;
        String pinyinKey;
        if (!TextUtils.isEmpty(searchCondition)) {
            if (name.contains(searchCondition) || phone.contains(searchCondition)) {
                isMatch = true;
            } else {
                sorkKey = PinYinUtility.getSorkKey(contactInfo.getName());
                pinyinKey = PinYinUtility.converterToPinYin(contactInfo.getName());
                if (sorkKey.contains(searchCondition) || pinyinKey.contains(searchCondition))
                    isMatch = true;
                else
                    isMatch = false;
            }
        }
        return isMatch;
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean flag = false;
        // Back with the search open: if the keyboard is showing, the event is not consumed;
        // otherwise the search closes and the event is consumed. Other keys, and back with no
        // search open, go to the superclass.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && isShowSearchView) {
            if (KeyBoardUtil.isKeyboardShown(this, mSearchEt)) {
                flag = false;
            }else {
                dismissSearchView();
                flag = true;
            }
        } else {
            flag =  super.onKeyUp(keyCode, event);
        }
        return flag;
    }


    /**
     * Callbacks that AddPhoneMemberAdapter receives in its constructor; this activity supplies
     * them through mSelcetedCallback.
     */
    public interface SelectCallBack2{
        public SelectResultType onSelected(Contact contactInfo);

        public SelectResultType onUndoSelected(String contactId);

        public void refreshView();

        public boolean isCheckBoxEnable(String contactId);

        public void hideSearchLayout();

        public void onInvite(Contact contact,View view);
    }
}
