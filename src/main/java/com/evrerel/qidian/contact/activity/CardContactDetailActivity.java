/*
 * Shows one business-card contact, either from a CardContact passed in the launch intent or by
 * looking it up by uid in the local database on a worker thread. The two showDetailActivity
 * overloads put a request type and a payload into the intent extras. onCreate inflates the layout,
 * initView finds the views and wires the buttons, and initData then either binds the bean at once
 * or starts loadContact. The shared contact field is what bindData renders and what the edit, call
 * and SMS actions read. It is replaced when the edit screen returns RESULT_OK, and bindData must
 * run only after initView has looked up the views.
 */
package com.evrerel.qidian.contact.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.db.bean.CardContact;
import com.evrerel.qidian.app.db.daohelper.CardContactDaoHelper;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.common.base.activity.BaseEventActivity;
import com.evrerel.qidian.common.base.activity.NewBaseActivity;
import com.evrerel.qidian.common.utils.MyLogger;
import com.evrerel.qidian.common.utils.StringUtils;
import com.evrerel.qidian.common.utils.app.HeadImgCreate;
import com.evrerel.qidian.workmoments.util.ToastUtil;
import com.evrerel.qidian.workmoments.http.NetworkUtil;
import com.umeng.analytics.MobclickAgent;

public class CardContactDetailActivity extends BaseEventActivity implements View.OnClickListener{

    private static final MyLogger logger = MyLogger.getLogger("ContactDetailActivity");

    /** 获取联系人id */
    public static final int REQUEST_TYPE_ID = 0x02;
    /** 获取联系人 */
    public static final int REQUEST_TYPE_BEAN = 0x01;

    /**
     * Extras key for the request type int; initData uses it to decide whether CONTACT_INFO holds a
     * uid or a whole CardContact.
     */
    public static final String REQUEST_TYPE = "request_type";

    /**
     * Extras key for the payload, which is a serialized CardContact for REQUEST_TYPE_BEAN or the
     * uid string for REQUEST_TYPE_ID.
     */
    public static final String CONTACT_INFO = "contactInfo";

	private TextView nameTv;
	private ImageView photoTv;
	private TextView phoneTv;
	private TextView fixPhoneTv;
	private TextView mailTv;
	private TextView faxTv;
	private TextView webSiteTv;
	private TextView addressTv;
	private TextView orgTv;
	private TextView deptTv;
	private TextView positionTv;
	
	/**
	 * Set by initData, by loadContact's worker thread or by onActivityResult; it stays null if the
	 * uid lookup returns nothing, and then bindData leaves the views as they are.
	 */
	private CardContact contact;

    /**
     * Passes the full bean, so the screen binds straight away without a database lookup.
     */
    public static void showDetailActivity(Context mContext, CardContact contact){
        Intent intent = new Intent(mContext,CardContactDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(REQUEST_TYPE,REQUEST_TYPE_BEAN);
        bundle.putSerializable(CONTACT_INFO,contact);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }

    /**
     * Passes only the uid, stored with putSerializable; since it is a String, initData reads it
     * back with getString and fetches the contact asynchronously.
     */
    public static void showDetailActivity(Context mContext, String uid){
        Intent intent = new Intent(mContext,CardContactDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(REQUEST_TYPE, REQUEST_TYPE_ID);
        bundle.putSerializable(CONTACT_INFO,uid);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_contact_detail);
		init();
	}

	/**
	 * initView has to come first, because initData may call bindData at once and bindData writes
	 * to the views that initView looks up.
	 */
	private void init() {
        initView();
        initData();
	}

    /**
     * Request code for the edit screen, matched in onActivityResult.
     */
    private static final int START_CONTACT_EDIT = 0;

    /**
     * Handles the "编辑" title button; when offline it shows a toast and returns without opening the
     * editor.
     */
    @Override
    protected void clickRight() {
        super.clickRight();
        if(!NetworkUtil.isNetworkAvailable(this)){
            ToastUtil.showToast(this,"网络未连接");
            return;
        }
        CardContactEditDetailActivity.showActivity(this, contact, CardContactEditDetailActivity.FROM_CARD_DETAIL,START_CONTACT_EDIT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only START_CONTACT_EDIT together with RESULT_OK changes anything; a cancelled edit keeps
        // the contact already shown. The edited contact comes back in the "ret_contact" extra and
        // is bound again.
        switch(requestCode){
            case START_CONTACT_EDIT:{
                switch(resultCode){
                    case RESULT_OK:{
                        contact = (CardContact)data.getExtras().getSerializable("ret_contact");
                        bindData();
                        break;
                    }
                }
                break;
            }
        }
    }

    @Override
	protected void initView() {
        // The title-bar views tvTitle, tvLeftText and tvRight are set up by the base class, so
        // super.initView must run before they are used.
        super.initView();
        tvTitle.setText("名片详情");
        tvLeftText.setText("");
        tvRight.setText("编辑");
		// 查找控件
        nameTv = (TextView) findViewById(R.id.contact_name);
        photoTv = (ImageView) findViewById(R.id.contact_image);
        phoneTv = (TextView) findViewById(R.id.contact_phone);
        fixPhoneTv = (TextView) findViewById(R.id.contact_fixed_phone);
        mailTv = (TextView) findViewById(R.id.contact_mail);
        faxTv = (TextView) findViewById(R.id.contact_fax);
        webSiteTv = (TextView) findViewById(R.id.contact_website);
        addressTv = (TextView) findViewById(R.id.contact_address);
        orgTv = (TextView) findViewById(R.id.contact_org);
        deptTv = (TextView) findViewById(R.id.contact_department);
        positionTv = (TextView) findViewById(R.id.contact_position);

        ((ImageView)findViewById(R.id.contact_phone_btn)).setImageResource(NewBaseActivity.getDrawableId(R.drawable.icon_phone_0));
        ((ImageView)findViewById(R.id.contact_fixed_phone_btn)).setImageResource(NewBaseActivity.getDrawableId(R.drawable.icon_phone_0));
        ((ImageView)findViewById(R.id.contact_phone_msg_btn)).setImageResource(NewBaseActivity.getDrawableId(R.drawable.email));

		//绑定事件
        findViewById(R.id.contact_phone_btn).setOnClickListener(this);
        findViewById(R.id.contact_fixed_phone_btn).setOnClickListener(this);
        findViewById(R.id.contact_phone_msg_btn).setOnClickListener(this);
    }

	@Override
	protected void initData() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// getInt returns 0 if the key is missing, which matches neither request type, so contact
		// stays null and nothing is bound.
		int type = bundle.getInt(REQUEST_TYPE);
		if(type == REQUEST_TYPE_ID){
			String contactUid = bundle.getString(CONTACT_INFO);
            loadContact(contactUid);
        }else if(type == REQUEST_TYPE_BEAN){
            contact = (CardContact) bundle.getSerializable(CONTACT_INFO);
            bindData();
		}
	}

    /**
     * Keeps the DAO query off the main thread. The result is written to contact and then message 0
     * is posted, so the views are only touched back on the main thread.
     */
    private void loadContact(final String uid){
        new Thread(new Runnable() {
            @Override
            public void run() {
                contact = CardContactDaoHelper.getInstance().getDataById(uid);
                handler.sendEmptyMessage(0);
            }
        }).start();
    }

    /**
     * Built with the no-argument constructor during field initialisation on the main thread, so it
     * uses the main looper. Message 0 means loadContact has finished, and a null result is
     * skipped.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    if(contact != null){
                        bindData();
                    }
                    break;
            }
        }
    };

    /**
     * Each field follows one rule: non-empty text fills its TextView and shows the row, while null
     * or empty text hides the whole row. Both branches matter because this method runs again after
     * an edit, so clearing a value such as the fax hides its row. The photo uses img_big through
     * HeadImgCreate.getCardLargeBitmap, with the name also passed in; if img_big is empty, the
     * default large avatar drawable is used.
     */
    private void bindData(){
        if(contact != null){
            if(!TextUtils.isEmpty(contact.getName())){
                nameTv.setText(contact.getName());
                findViewById(R.id.contact_name_layout).setVisibility(View.VISIBLE);
            }else{
                findViewById(R.id.contact_name_layout).setVisibility(View.GONE);
            }
            if(!TextUtils.isEmpty(contact.getCompany())){
                orgTv.setText(contact.getCompany());
                findViewById(R.id.contact_org_layout).setVisibility(View.VISIBLE);
            }else{
                findViewById(R.id.contact_org_layout).setVisibility(View.GONE);
            }
            if(!TextUtils.isEmpty(contact.getDepartment())){
                deptTv.setText(contact.getDepartment());
                findViewById(R.id.contact_dept_layout).setVisibility(View.VISIBLE);
            }else{
                findViewById(R.id.contact_dept_layout).setVisibility(View.GONE);
            }
            if(!TextUtils.isEmpty(contact.getJob())){
                positionTv.setText(contact.getJob());
                findViewById(R.id.contact_position_layout).setVisibility(View.VISIBLE);
            }else{
                findViewById(R.id.contact_position_layout).setVisibility(View.GONE);
            }
            if(!TextUtils.isEmpty(contact.getPhone())){
                phoneTv.setText(contact.getPhone());
                findViewById(R.id.contact_phone_layout).setVisibility(View.VISIBLE);
            }else{
                findViewById(R.id.contact_phone_layout).setVisibility(View.GONE);
            }
            if(!TextUtils.isEmpty(contact.getFixed_phone())){
                fixPhoneTv.setText(contact.getFixed_phone());
                findViewById(R.id.contact_fixed_phone_layout).setVisibility(View.VISIBLE);
            }else{
                findViewById(R.id.contact_fixed_phone_layout).setVisibility(View.GONE);
            }
            if(!TextUtils.isEmpty(contact.getFax())){
                faxTv.setText(contact.getFax());
                findViewById(R.id.contact_fax_layout).setVisibility(View.VISIBLE);
            }else{
                findViewById(R.id.contact_fax_layout).setVisibility(View.GONE);
            }
            if(!TextUtils.isEmpty(contact.getWebsite())){
                webSiteTv.setText(contact.getWebsite());
                findViewById(R.id.contact_website_layout).setVisibility(View.VISIBLE);
            }else{
                findViewById(R.id.contact_website_layout).setVisibility(View.GONE);
            }
            if(!TextUtils.isEmpty(contact.getAddr())){
                addressTv.setText(contact.getAddr());
                findViewById(R.id.contact_address_layout).setVisibility(View.VISIBLE);
            }else{
                findViewById(R.id.contact_address_layout).setVisibility(View.GONE);
            }
            if(!TextUtils.isEmpty(contact.getMail())){
                mailTv.setText(contact.getMail());
                findViewById(R.id.contact_mail_layout).setVisibility(View.VISIBLE);
            }else{
                findViewById(R.id.contact_mail_layout).setVisibility(View.GONE);
            }
            if(!TextUtils.isEmpty(contact.getImg_big())){
                HeadImgCreate.getCardLargeBitmap(photoTv,
                        contact.getImg_big(), 0, contact.getName());
            }
            else{
                photoTv.setImageResource(R.drawable.contact_touxiang_large);
            }
        }
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating a menu, so no options items are added.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onEventMainThread(IEventType eventType) {
	}

	@Override
	public void onClick(View v) {
        super.onClick(v);
		// Both the mobile call button and the SMS button use getPhone, while the fixed-line button
		// dials getFixed_phone. Only the mobile call sends the "ContactDoCall" analytics event.
		switch(v.getId()){
			case R.id.contact_phone_btn:
                MobclickAgent.onEvent(this, "ContactDoCall");
                doCall(contact.getPhone());
				break;
			case R.id.contact_phone_msg_btn:
                doSendSms(contact.getPhone());
				break;
			case R.id.contact_fixed_phone_btn:
                doCall(contact.getFixed_phone());
				break;
		}
	}

    /**
     * Does nothing for an empty number. Otherwise it passes the number through StringUtils.format
     * and dials only if StringUtils.isNumeric accepts the result, showing data_is_not_number if it
     * does not. ACTION_CALL dials directly and throws SecurityException without the call
     * permission, and that exception becomes a permission_denial toast.
     */
    private void doCall(String phone){
        if(!TextUtils.isEmpty(phone)){
            String s = StringUtils.format(phone);
            if(StringUtils.isNumeric(s)){
                try{
                    Intent phoneIntent = new Intent();
                    phoneIntent.setAction("android.intent.action.CALL");
                    phoneIntent.setData(Uri.parse("tel:" + s));
                    startActivity(phoneIntent);
                }catch(SecurityException e){
                    Toast.makeText(this, R.string.permission_denial, Toast.LENGTH_SHORT).show();
                }
            }else{
                Toast.makeText(this, R.string.data_is_not_number, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Uses the same empty and numeric checks as doCall, then opens the SMS composer through
     * ACTION_SENDTO with an "smsto:" URI and an empty "sms_body". It only prefills the recipient
     * and sends nothing itself.
     */
    private void doSendSms(String phone){
        if(!TextUtils.isEmpty(phone)){
            String s = StringUtils.format(phone);
            if(StringUtils.isNumeric(s)){
                try{
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + s));
                    intent.putExtra("sms_body", "");
                    startActivity(intent);
                }catch(SecurityException e){
                    Toast.makeText(this, "发送失败，请在设置中更改权限", Toast.LENGTH_SHORT).show();
                }
            }else{
                Toast.makeText(this, R.string.data_is_not_number, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
