/*
 * Shows one contact's profile (name, message, department path, corporation, phone numbers, mail
 * and avatar) and lets the user call, text, start a chat or copy a number. The three static
 * launchers put a request type and a payload into the intent. initData reads the type back and
 * either binds a passed Contact at once or loads one by uid on a worker thread, which posts to
 * handler so that bindData runs on the main thread. bindData hides each row whose data is empty or
 * not allowed by ContactDaoHelper.isContactVisible or the login permission. A long press on a
 * number row shows one shared copy popup and records the row in contentType; the popup's copy
 * button reads that value and resets it to 0.
 */
package com.evrerel.qidian.contact.activity;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.db.DbConstants.ConversationDbContants;
import com.evrerel.qidian.app.db.bean.Contact;
import com.evrerel.qidian.app.db.bean.Conversation;
import com.evrerel.qidian.app.db.bean.RelateContact;
import com.evrerel.qidian.app.db.daohelper.ContactDaoHelper;
import com.evrerel.qidian.app.db.daohelper.ConversationDaoHelper;
import com.evrerel.qidian.app.db.daohelper.OrgDaoHelper;
import com.evrerel.qidian.app.db.daohelper.RelateContactDaoHelper;
import com.evrerel.qidian.app.db.daohelper.RelateOrgDaoHelper;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.common.base.activity.BaseEventActivity;
import com.evrerel.qidian.common.utils.MyLogger;
import com.evrerel.qidian.common.utils.StringUtils;
import com.evrerel.qidian.common.utils.app.HeadImgCreate;
import com.evrerel.qidian.main.activity.MyQRCodeActivity;
import com.evrerel.qidian.main.bean.Corporation;
import com.evrerel.qidian.main.bean.Permission;
import com.evrerel.qidian.main.manager.AccountManager;
import com.evrerel.qidian.message.activity.MessageActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 通信录个人详情界面
 */
public class ContactDetailActivity extends BaseEventActivity implements View.OnClickListener, View.OnLongClickListener
{
    private static final MyLogger logger = MyLogger.getLogger("ContactDetailActivity");
    private ImageView  avatar;
    private TextView   nameTv;
    private TextView   messageTv;
    private TextView   phone1Tv;
    private TextView   phone2Tv;
    private TextView   shortNumTv;
    private TextView   fixedPhoneTv;
    private TextView   mailTv;
    private TextView   orgTv;
    private TextView   depTv; //部门
    private TextView   jobTv; //职务

    /**
     * Contact being shown. It is set from the intent on the main thread or by the loader thread in
     * loadContact, and read by bindData, the click handlers and clickRight. It stays null until
     * then, which is why each action checks it first.
     */
    private Contact   contact;
   
    /**
     * Intent extra key telling how CONTACT_INFO is to be read: a Contact bean (1), a uid string
     * (2), or a bean plus org and corp ids (3).
     */
    public static final String REQUEST_TYPE = "request_type";
    public static final int REQUEST_TYPE_BEAN = 1;
    public static final int REQUEST_TYPE_ID = 2;
    public static final int REQUEST_TYPE_EX_EEAN = 3;
    public static final String CONTACT_INFO = "contactInfo";
    public static final String ORG_ID = "org_id";
    public static final String CORP_ID = "corp_id";

    /**
     * Filled only in the REQUEST_TYPE_EX_EEAN mode. corpId picks which corporation name goes into
     * orgTv in bindData, so in the other modes it stays null and the organisation row is hidden.
     */
    private String orgId;
    private String corpId;
    
    /**
     * One copy popup shared by all four number rows; it is built in initView and shown by
     * onLongClick.
     */
    private PopupWindow pwEditDetail;
    /**
     * Row the copy popup belongs to: 1 is the first phone, 2 the second phone, 3 the short number,
     * 4 the fixed phone, 0 none. onLongClick sets it, and the popup's copy click reads it and
     * resets it to 0.
     */
    private int contentType = 0;

    /**
     * Launches with a Contact plus the org and corp it was opened from. This is the only mode that
     * fills corpId, so it is the only one that can show the corporation row, and it hides the
     * send-message row when corpId is not the login corporation.
     */
    public static void showDetailActivity(Context mContext, Contact contact, String orgId, String corpId)
    {
        Intent intent = new Intent(mContext, ContactDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(REQUEST_TYPE, REQUEST_TYPE_EX_EEAN);
        bundle.putSerializable(CONTACT_INFO, contact);
        bundle.putString(ORG_ID, orgId);
        bundle.putString(CORP_ID, corpId);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }
    
    /**
     * Launches with a full Contact bean. No corpId is passed, so bindData hides the corporation
     * row.
     */
    public static void showDetailActivity(Context mContext, Contact contact)
    {
        Intent intent = new Intent(mContext, ContactDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(REQUEST_TYPE, REQUEST_TYPE_BEAN);
        bundle.putSerializable(CONTACT_INFO, contact);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }

    /**
     * Launches with only a uid, and initData looks the contact up through loadContact. The uid is
     * stored with putSerializable and read back with getString; this works because the value under
     * the key is a String.
     */
    public static void showDetailActivity(Context mContext, String uid)
    {
        Intent intent = new Intent(mContext, ContactDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(REQUEST_TYPE, REQUEST_TYPE_ID);
        bundle.putSerializable(CONTACT_INFO, uid);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }

    /**
     * The layout must be set before init, since initView looks up views from it and initData then
     * binds them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_detail);
        init();
    }

    private void init()
    {
        initView();
        initData();
    }

    /**
     * The right title button opens the contact's QR code page, passing the contact and the
     * corporation name currently in orgTv. If the contact is not loaded or not visible, a
     * permission toast is shown instead. The base handler runs after either branch.
     */
    protected void clickRight()
    {
        if(contact != null && ContactDaoHelper.isContactVisible(contact)){
            Intent intent = new Intent(this, MyQRCodeActivity.class);
            intent.putExtra("contact", contact);
            intent.putExtra("company", orgTv.getText());
            startActivity(intent);
        }else{
            Toast.makeText(this, "权限不足！", Toast.LENGTH_SHORT).show();
        }
        super.clickRight();
    }

    @Override
    protected void initView()
    {
        super.initView();
        tvTitle.setText("个人详情");
        tvLeftText.setText("");
        tvRight.setText("");
        // setCompoundDrawables draws with the drawable's bounds, so the bounds are set first from
        // its minimum size.
        Drawable drawable = getResources().getDrawable(R.drawable.contact_personal_code);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tvRight.setCompoundDrawables(null,null,drawable,null);
        avatar = ((ImageView)findViewById(R.id.contact_avatar));
        nameTv = ((TextView)findViewById(R.id.contact_name));
        messageTv = ((TextView)findViewById(R.id.contact_message));
        phone1Tv = (TextView)findViewById(R.id.contact_phone1);
        phone2Tv = (TextView)findViewById(R.id.contact_phone2);
        shortNumTv = (TextView)findViewById(R.id.contact_short_num);
        fixedPhoneTv = (TextView)findViewById(R.id.contact_fixed_phone);
        mailTv = (TextView)findViewById(R.id.contact_mail);

        orgTv = (TextView)findViewById(R.id.contact_org);
        depTv = (TextView)findViewById(R.id.contact_department);
        jobTv = (TextView)findViewById(R.id.contact_position);

        // The header background depends on the inherited type: 0 uses resId directly, and any
        // other value uses an id computed from bg2_1.
        if(type == 0) {
            findViewById(R.id.contact_name_photo_rl).setBackgroundResource(resId);
        }else{
            findViewById(R.id.contact_name_photo_rl).setBackgroundResource(getDrawableId(R.drawable.bg2_1)-1);
        }

        Drawable drawableNormal = getResources().getDrawable(resId);
        Drawable drawablePressed = getResources().getDrawable(pressResId);
        // The send-message row gets a pressed/normal selector built from resId and pressResId. The
        // pressed entry is added first because a StateListDrawable uses the first state set that
        // matches.
        StateListDrawable d = new StateListDrawable();
        d.addState(new int[]{android.R.attr.state_pressed}, drawablePressed);
        d.addState(new int[]{-android.R.attr.state_pressed}, drawableNormal);
        findViewById(R.id.send_msg_rl).setBackgroundDrawable(d);


        ((ImageView)findViewById(R.id.contact_phone1_btn)).setImageResource(getDrawableId(R.drawable.icon_phone_0));
        ((ImageView)findViewById(R.id.contact_phone2_btn)).setImageResource(getDrawableId(R.drawable.icon_phone_0));
        ((ImageView)findViewById(R.id.contact_short_num_btn)).setImageResource(getDrawableId(R.drawable.icon_phone_0));
        ((ImageView)findViewById(R.id.contact_fixed_phone_btn)).setImageResource(getDrawableId(R.drawable.icon_phone_0));
        ((ImageView)findViewById(R.id.contact_phone1_msg_btn)).setImageResource(getDrawableId(R.drawable.email));
        ((ImageView)findViewById(R.id.contact_phone2_msg_btn)).setImageResource(getDrawableId(R.drawable.email));
        ((ImageView)findViewById(R.id.contact_short_num_msg_btn)).setImageResource(getDrawableId(R.drawable.email));

        // The call and message buttons all route to onClick, which switches on the view id.
        findViewById(R.id.contact_phone1_btn).setOnClickListener(this);
        findViewById(R.id.contact_phone2_btn).setOnClickListener(this);
        findViewById(R.id.contact_short_num_btn).setOnClickListener(this);
        findViewById(R.id.contact_fixed_phone_btn).setOnClickListener(this);

        findViewById(R.id.contact_phone1_msg_btn).setOnClickListener(this);
        findViewById(R.id.contact_phone2_msg_btn).setOnClickListener(this);
        findViewById(R.id.contact_short_num_msg_btn).setOnClickListener(this);
        findViewById(R.id.send_msg_rl).setOnClickListener(this);
        
        //对长按复制功能
        View popwindow = getLayoutInflater().inflate(R.layout.pw_edit_detail, null, false);
        // The copy popup is not focusable and closes on an outside touch, so the screen keeps
        // input while it is up.
        pwEditDetail = new PopupWindow(popwindow, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        pwEditDetail.setContentView(popwindow);
        // Measuring with UNSPECIFIED specs before the popup is shown gives getMeasuredWidth a
        // value, which onLongClick uses to centre the popup over a row.
        popwindow.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        pwEditDetail.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_copy));
        pwEditDetail.setFocusable(false);
        pwEditDetail.setOutsideTouchable(true);
        popwindow.findViewById(R.id.tv_copy).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The popup is closed before copying. The text is taken from the row's TextView as
                // displayed, not from the contact bean.
                if (pwEditDetail != null && pwEditDetail.isShowing()) {
                    pwEditDetail.dismiss();
                }
                String phone = null;
                switch (contentType) {
                    case 1:
                        phone = phone1Tv.getText().toString().trim();
                        break;
                    case 2:
                        phone = phone2Tv.getText().toString().trim();
                        break;
                    case 3:
                        phone = shortNumTv.getText().toString().trim();
                        break;
                    case 4:
                        phone = fixedPhoneTv.getText().toString().trim();
                        break;
                    default:
                        break;
                }
                // phone stays null when contentType is 0, so nothing is copied.
                if (phone != null) {
                    // From API 12 up, the content ClipboardManager with ClipData is used; API 11
                    // and below use the older text ClipboardManager.
                    if (Build.VERSION.SDK_INT > 11) {
                        android.content.ClipboardManager c = (android.content.ClipboardManager)getSystemService("clipboard");
                        android.content.ClipData clipData = ClipData.newPlainText("phone", phone);
                        c.setPrimaryClip(clipData);
                    } else {
                        final android.text.ClipboardManager c = (android.text.ClipboardManager)getSystemService("clipboard");
                        c.setText(phone);
                    }
                }
                
                // Reset so that a later copy without a new long press copies nothing.
                contentType = 0;
            }
        });

        // Long presses on the four number rows open the copy popup through onLongClick.
        phone1Tv.setOnLongClickListener(this);
        phone2Tv.setOnLongClickListener(this);
        shortNumTv.setOnLongClickListener(this);
        fixedPhoneTv.setOnLongClickListener(this);
    }

    /**
     * Reads REQUEST_TYPE to decide how to get the contact. The bean modes bind at once; the uid
     * mode binds later through handler. An unknown type leaves contact null and the views unbound.
     * getExtras is dereferenced directly, so the activity has to be started through one of the
     * showDetailActivity methods.
     */
    protected void initData()
    {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        mType = bundle.getInt(REQUEST_TYPE);
        if(mType == REQUEST_TYPE_ID){
            String contactUid = bundle.getString(CONTACT_INFO);
            loadContact(contactUid);
        }else if(mType == REQUEST_TYPE_BEAN){
            contact = (Contact)bundle.getSerializable(CONTACT_INFO);
            bindData();
        }
        else if(mType == REQUEST_TYPE_EX_EEAN){
            contact = (Contact)bundle.getSerializable(CONTACT_INFO);
            orgId = bundle.getString(ORG_ID);
            corpId = bundle.getString(CORP_ID);
            bindData();
        }
    }

    /**
     * On a worker thread, looks in the own-company contact table first and falls back to the
     * related-contact table. It then sends message 0 so that handler calls bindData on the main
     * thread, because views must not be touched from the worker.
     */
    private void loadContact(final String uid)
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                contact = ContactDaoHelper.getInstance().getDataById(uid);
                if (contact == null) {
                    contact = RelateContactDaoHelper.getInstance().getDataById(uid);
                }
                handler.sendEmptyMessage(0);
            }
        }).start();
    }

    /**
     * Fills the views from contact and hides each row whose data is missing or not allowed. Does
     * nothing when contact is null.
     */
    private void bindData()
    {
        if(contact!=null) {
            nameTv.setText(contact.getName());
            messageTv.setText(contact.getMessage());
            if (!TextUtils.isEmpty(contact.getDuty())) {
                jobTv.setText(contact.getDuty());
            } else {
                findViewById(R.id.contact_position_layout).setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(contact.getOrg_id())) {
                List<String> parents;
                // Org names come from the own-company tables when the contact's corp_id equals the
                // login corporation id as a string. Otherwise they come from the related-org
                // tables, which requires the contact to be a RelateContact.
                if (TextUtils.equals(contact.getCorp_id(), AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id() + "")) {
                    parents = OrgDaoHelper.getInstance().getOrgNameList(contact);
                } else {
                    parents = RelateOrgDaoHelper.getInstance().getOrgNameList((RelateContact) contact);
                }
                // The department line uses the second-last and third-last names in the list. With
                // [A, B, C] it shows "B > A", with [A, B] it shows "A", and with a single name the
                // department row is hidden.
                if (parents != null && parents.size() != 0) {
                    int size = parents.size();
                    if (size == 1) {
                        findViewById(R.id.contact_dept_layout).setVisibility(View.GONE);
                    } else if (size == 2) {
                        depTv.setText(parents.get(size - 2));
                    } else {
                        depTv.setText(parents.get(size - 2) + " > " + parents.get(size - 3));
                    }
                } else {
                    findViewById(R.id.contact_dept_layout).setVisibility(View.GONE);
                }
            } else {
                findViewById(R.id.contact_dept_layout).setVisibility(View.GONE);
            }

            // Searches the related corporations plus the login corporation for the one whose id,
            // as a string, equals corpId. Its name goes into orgTv; if none matches, the
            // organisation row is hidden.
            List<Corporation> corpList = new ArrayList<>();
            List<Corporation> relateCropList = AccountManager.getInstance().getAccount().getRelateCorpList();
            if (relateCropList == null) {
                relateCropList = new ArrayList<>();
            }
            corpList.addAll(relateCropList);
            corpList.add(AccountManager.getInstance().getAccount().getLoginCorporation());
            boolean isFound = false;
            for(Corporation corp: corpList){
                if(String.valueOf(corp.getCorp_id()).equals(corpId)){
                    orgTv.setText(corp.getCorp_name());
                    isFound = true;
                    break;
                }
            }
            if(!isFound){
                findViewById(R.id.contact_org_layout).setVisibility(View.GONE);
            }

            // In the EX mode, messaging is offered only when the contact was opened under the
            // login corporation. In every mode, a login permission without message rights also
            // hides it.
            if (mType == REQUEST_TYPE_EX_EEAN) {
                String loginCorpId = String.valueOf(AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id());
                if (!loginCorpId.equals(corpId)) {
                    findViewById(R.id.send_msg_rl).setVisibility(View.GONE);
                }
            }
            Permission permission = AccountManager.getInstance().getLoginPermission();
            if (permission != null && !permission.isMessage()) {
                findViewById(R.id.send_msg_rl).setVisibility(View.GONE);
            }
            // Contact details are shown only when isContactVisible allows it; otherwise all five
            // detail rows are hidden.
            if(ContactDaoHelper.isContactVisible(contact)) {
                // phone_arr is split on commas. The first entry fills row one and the second fills
                // row two, and an empty entry hides its row. "a,b" shows both, "a" hides row two,
                // and ",b" hides row one.
                String[] phone_arr = contact.getPhone_arr().split(",");
                if (phone_arr != null && phone_arr.length > 0) {
                    if (!TextUtils.isEmpty(phone_arr[0])) {
                        phone1Tv.setText(phone_arr[0]);
                    } else {
                        findViewById(R.id.contact_phone1_layout).setVisibility(View.GONE);
                    }
                    if (phone_arr.length > 1) {
                        if (!TextUtils.isEmpty(phone_arr[1])) {
                            phone2Tv.setText(phone_arr[1]);
                        } else {
                            findViewById(R.id.contact_phone2_layout).setVisibility(View.GONE);
                        }

                    } else {
                        findViewById(R.id.contact_phone2_layout).setVisibility(View.GONE);
                    }
                } else {
                    findViewById(R.id.contact_phone1_layout).setVisibility(View.GONE);
                    findViewById(R.id.contact_phone2_layout).setVisibility(View.GONE);
                }
                // A phone_visible of 0 hides the first phone row. Any other value, including null,
                // makes the row visible, even if it was hidden just above.
                if (contact.getPhone_visible() != null && contact.getPhone_visible().intValue() == 0) {
                    findViewById(R.id.contact_phone1_layout).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.contact_phone1_layout).setVisibility(View.VISIBLE);
                }
                // A short number of "0" counts as none.
                if (!TextUtils.isEmpty(contact.getShortphone()) && !contact.getShortphone().equals("0")) {
                    shortNumTv.setText(contact.getShortphone());
                } else {
                    findViewById(R.id.contact_short_num_layout).setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(contact.getFixed_phone())) {
                    fixedPhoneTv.setText(contact.getFixed_phone());
                } else {
                    findViewById(R.id.contact_fixed_phone_layout).setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(contact.getMail())) {
                    mailTv.setText(contact.getMail());
                } else {
                    findViewById(R.id.contact_mail_layout).setVisibility(View.GONE);
                }
            }else{
                findViewById(R.id.contact_phone1_layout).setVisibility(View.GONE);
                findViewById(R.id.contact_phone2_layout).setVisibility(View.GONE);
                findViewById(R.id.contact_short_num_layout).setVisibility(View.GONE);
                findViewById(R.id.contact_fixed_phone_layout).setVisibility(View.GONE);
                findViewById(R.id.contact_mail_layout).setVisibility(View.GONE);
            }
            // The avatar is built from the uid, the avatar time and the name.
            HeadImgCreate.getAvatarBitmap(avatar, contact.getUid(), contact.getAvatarTime(), contact.getName());
        }
    }

    /**
     * Returns true without adding any items.
     */
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item)
    {
        return super.onOptionsItemSelected(item);
    }

    /**
     * The base onClick runs first, then the view id picks the action. The call and SMS actions do
     * nothing until contact is loaded.
     */
    public void onClick(View v)
    {
        super.onClick(v);
        switch (v.getId())
        {
            case R.id.contact_fixed_phone_btn:
                if(contact != null)doCall(contact.getFixed_phone());
                break;
            // The first phone button dials contact.getPhone(), not the first phone_arr entry that
            // the row displays.
            case R.id.contact_phone1_btn:
                if(contact != null) {
                    MobclickAgent.onEvent(this,"ContactDoCall");
                    doCall(contact.getPhone());
                }
                break;
            case R.id.contact_phone1_msg_btn:
                if(contact != null)doSendSms(contact.getPhone());
                break;
            // The second phone uses index 1 of the comma-split phone_arr; with fewer than two
            // entries the click does nothing.
            case R.id.contact_phone2_btn:
                if(contact != null) {
                    String[] phones = contact.getPhone_arr().split(",");
                    if (phones != null && phones.length > 1)doCall(phones[1]);
                }
                break;
            case R.id.contact_phone2_msg_btn:
                if(contact != null) {
                    String[] phones = contact.getPhone_arr().split(",");
                    if (phones != null && phones.length > 1) {
                        doSendSms(phones[1]);
                    }
                }
                break;
            case R.id.contact_short_num_msg_btn:
                if(contact != null)doSendSms(contact.getShortphone());
                break;
            case R.id.contact_short_num_btn:
                if(contact != null) {
                    MobclickAgent.onEvent(this,"ContactDoCall");
                    doCall(contact.getShortphone());
                }
                break;
            // Sending a message is refused with a toast when getOutOfCompanyTimes is above 1.
            case R.id.send_msg_rl:
                int times = AccountManager.getInstance().getAccount().getOutOfCompanyTimes();
                if (times > 1) {
                    Toast.makeText(this,getString(R.string.account_setup_not_in_company), Toast.LENGTH_SHORT).show();
                } else {
                    if (contact != null) {
                        // A contact named 一起团队 opens the team group conversation, passing -1 when
                        // none is stored yet.
                        if(contact.getName().equals("一起团队")){
                            MobclickAgent.onEvent(this,"ContactSMYiqiTeam");
                            Conversation conversation = ConversationDaoHelper.getInstance().getConversationByType(ConversationDbContants.TYPE_GROUPTEAM);
                            if (conversation == null) {
                                MessageActivity.startMessageActivityFromGroupTeam(this, -1L);
                            } else {
                                MessageActivity.startMessageActivityFromGroupTeam(this, conversation.getId());
                            }
                        }else {
                            MobclickAgent.onEvent(this,"ContactSMPerson");
                            // A personal conversation is looked up by the address "uid_corpId"
                            // using the login corporation. An existing one is reopened by id;
                            // otherwise a new chat is started from the contact.
                            Conversation conversation = ConversationDaoHelper.getInstance().getConversationByAddress(contact.getUid()+"_"+AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id());
                            if (conversation != null) {
                                MessageActivity.startMessageActivityFromConversation(this, conversation.getId());
                            } else {
                                MessageActivity.startMessageActivityFromContactDetail(this, contact);
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * Normalises the number with StringUtils.format and dials it only if the result is numeric;
     * empty input is ignored. ACTION_CALL needs the call permission, and a SecurityException is
     * turned into a toast.
     */
    private void doCall(String phone)
    {
        if (!TextUtils.isEmpty(phone)) {
            String s = StringUtils.format(phone);
            if(StringUtils.isNumeric(s)) {
                try {
                    Intent phoneIntent = new Intent();
                    phoneIntent.setAction(Intent.ACTION_CALL);
                    phoneIntent.setData(Uri.parse("tel:" + s));
                    startActivity(phoneIntent);
                } catch (SecurityException e) {
                    Toast.makeText(this, R.string.permission_denial, Toast.LENGTH_SHORT).show();
                }
            }else{
                Toast.makeText(this, R.string.data_is_not_number, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Opens the SMS composer through SENDTO with an smsto: URI and an empty body, using the same
     * empty and numeric checks as doCall.
     */
    private void doSendSms(String phone)
    {
        if (!TextUtils.isEmpty(phone)) {
            String s = StringUtils.format(phone);
            if(StringUtils.isNumeric(s)) {
            try
            {
                Intent intent = new Intent("android.intent.action.SENDTO", Uri.parse("smsto:" + s));
                intent.putExtra("sms_body", "");
                startActivity(intent);
            } catch (SecurityException e) {
                Toast.makeText(this, "发送失败，请在设置中更改权限", Toast.LENGTH_SHORT).show();
            }
            }else{
                Toast.makeText(this, R.string.data_is_not_number, Toast.LENGTH_SHORT).show();
            }
        }

    }
    /**
     * Request type read in initData. bindData checks it for the EX mode, so initData sets it
     * before any call to bindData.
     */
    private int mType;
    public void onEventMainThread(IEventType eventType) {

    }

    /**
     * Created on the main thread, so handleMessage runs there. Message 0 from loadContact binds
     * the contact once it is non-null; if both lookups found nothing, the screen stays unfilled.
     */
    private Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch(msg.what) {
                case 0:
                    if(contact!=null){
                        bindData();
                    }
                    break;
            }

        }
    };

    /**
     * True for API 23 and up.
     */
    private boolean isMNC(){
        //判断是不是6.0以上的版本
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        if (currentapiVersion >= 23) {
            return true;
        }else{
            return false;
        }
    }

    /**
     * Shows the copy popup above the pressed row if it is not already showing, and records the row
     * in contentType. The x position centres the popup: the row's left edge plus half the
     * difference between the row width and the popup's measured width. For example, a 300 px row
     * at x 100 with a 120 px popup gives 100 + 90 = 190. The y position is the row top minus its
     * height minus 50 px. Each number row returns true, so the press is consumed even when the
     * popup is already up.
     */
    @Override
    public boolean onLongClick(View v) {
        boolean consumed = false;
        switch (v.getId()) {
            case R.id.contact_phone1:
                if (pwEditDetail != null && !pwEditDetail.isShowing()) {
                    int[] location = new int[2];
                    phone1Tv.getLocationOnScreen(location);
                    pwEditDetail.showAtLocation(phone1Tv, Gravity.TOP|Gravity.LEFT, location[0] + (phone1Tv.getWidth() - pwEditDetail.getContentView().getMeasuredWidth()) / 2,
                            location[1] - phone1Tv.getHeight() - 50);
                    contentType = 1;
                }
                consumed = true;
                break;
            case R.id.contact_phone2:
                if (pwEditDetail != null && !pwEditDetail.isShowing()) {
                    int[] location = new int[2];
                    phone2Tv.getLocationOnScreen(location);
                    pwEditDetail.showAtLocation(phone2Tv, Gravity.TOP|Gravity.LEFT, location[0] + (phone2Tv.getWidth() - pwEditDetail.getContentView().getMeasuredWidth()) / 2,
                            location[1] - phone2Tv.getHeight() - 50);
                    contentType = 2;
                }
                consumed = true;
                break;
            case R.id.contact_short_num:
                if (pwEditDetail != null && !pwEditDetail.isShowing()) {
                    int[] location = new int[2];
                    shortNumTv.getLocationOnScreen(location);
                    pwEditDetail.showAtLocation(shortNumTv, Gravity.TOP|Gravity.LEFT, location[0] + (shortNumTv.getWidth() - pwEditDetail.getContentView().getMeasuredWidth()) / 2,
                            location[1] - shortNumTv.getHeight() - 50);
                    contentType = 3;
                }
                consumed = true;
                break;
            case R.id.contact_fixed_phone:
                if (pwEditDetail != null && !pwEditDetail.isShowing()) {
                    int[] location = new int[2];
                    fixedPhoneTv.getLocationOnScreen(location);
                    pwEditDetail.showAtLocation(fixedPhoneTv, Gravity.TOP|Gravity.LEFT, location[0] + (fixedPhoneTv.getWidth() - pwEditDetail.getContentView().getMeasuredWidth()) / 2,
                            location[1] - fixedPhoneTv.getHeight() - 50);
                    contentType = 4;
                }
                consumed = true;
                break;
            default:
                break;
        }
        return consumed;
    }

}
