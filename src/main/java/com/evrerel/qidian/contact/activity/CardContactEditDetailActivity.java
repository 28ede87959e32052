/*
 * Edits a business card's fields and sends them to ContactMgr, either to confirm a card read from
 * a photo or to modify a stored one. showActivity with a contact (FROM_CARD_DETAIL) opens for a
 * result and prefills the fields. showActivity with a file path (FROM_TAKE_PHOTO) uploads the
 * image through ContactMgr.uploadOneCard and keeps a loading dialog up until an UPLOAD_ONE event
 * supplies the card. Saving validates the input, copies the fields into contact and starts a
 * confirm or modify request. Replies arrive as CardContactEvent in onEventMainThread, which
 * dismisses the dialog, writes the card to the local database on success and closes the screen.
 */
package com.evrerel.qidian.contact.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.db.bean.CardContact;
import com.evrerel.qidian.app.db.daohelper.CardContactDaoHelper;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.app.event.contact.CardContactEvent;
import com.evrerel.qidian.common.base.activity.BaseEventActivity;
import com.evrerel.qidian.common.base.activity.NewBaseActivity;
import com.evrerel.qidian.common.utils.DialogFactory;
import com.evrerel.qidian.common.utils.MyLogger;
import com.evrerel.qidian.common.utils.app.HeadImgCreate;
import com.evrerel.qidian.contact.ContactMgr;
import com.evrerel.qidian.workmoments.util.ToastUtil;

public class CardContactEditDetailActivity extends BaseEventActivity implements View.OnClickListener{

    private static final MyLogger logger = MyLogger.getLogger("CardContactEditDetailActivity");

    public static final String INTENT_DATA_CONTACT = "contact";

    /**
     * Extras key for the launch mode. When saving, any stored fromType other than FROM_TAKE_PHOTO
     * is sent as a modify.
     */
    public static final String FROM_TYPE = "from_type";
    /**
     * 从详细信息进入
     */
    public static final int FROM_CARD_DETAIL = 1;

    /**
     * 从拍照进入
     */
    public static final int FROM_TAKE_PHOTO = 2;

    /**
     * Extras key for the card image path, which is read only in FROM_TAKE_PHOTO mode.
     */
    public static final String INTENT_DATA_FILE_PATH = "filePath";

    private EditText nameTv;
	private ImageView photoTv;
	private EditText phoneTv;
	private EditText fixPhoneTv;
	private EditText mailTv;
	private EditText faxTv;
	private EditText webSiteTv;
	private EditText addressTv;
	private EditText orgTv;
	private EditText deptTv;
	private EditText positionTv;
	
	/**
	 * Card being edited. It comes from the intent in FROM_CARD_DETAIL mode or from the UPLOAD_ONE
	 * event in photo mode, and a new CardContact is made on save if it is still null.
	 */
	private CardContact contact;

    private int fromType;

    /**
     * Opens the editor for a result with request code req. After a successful modify, the caller
     * gets the saved card under "ret_contact".
     */
    public static void showActivity(Activity activity,final CardContact contact,final int fromType,final int req){
        Intent intent = new Intent(activity,CardContactEditDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(FROM_TYPE, fromType);
        bundle.putSerializable(INTENT_DATA_CONTACT,contact);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, req);
    }

    /**
     * Photo mode starts without a result, so nothing reaches the caller when it ends.
     */
    public static void showActivity(Context mContext, String filePath,int fromType){
        Intent intent = new Intent(mContext,CardContactEditDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(FROM_TYPE,fromType);
        bundle.putString(INTENT_DATA_FILE_PATH,filePath);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_contact_edit_detail);
		init();
	}

	private void init() {
        initView();
        initData();
	}

	/**
	 * Hides and disables the right title button, because saving goes through contact_save instead.
	 * The pressed state is added to the StateListDrawable before the not-pressed one (the negative
	 * attribute), since the first matching state set wins.
	 */
	@Override
	protected void initView() {
        super.initView();
        tvTitle.setText("名片编辑");
        tvLeftText.setText("");
        tvRight.setVisibility(View.INVISIBLE);
        tvRight.setEnabled(false);
		// 查找控件
        nameTv = (EditText) findViewById(R.id.contact_name);
        photoTv = (ImageView) findViewById(R.id.contact_image);
        phoneTv = (EditText) findViewById(R.id.contact_phone);
        fixPhoneTv = (EditText) findViewById(R.id.contact_fixed_phone);
        mailTv = (EditText) findViewById(R.id.contact_mail);
        faxTv = (EditText) findViewById(R.id.contact_fax);
        webSiteTv = (EditText) findViewById(R.id.contact_website);
        addressTv = (EditText) findViewById(R.id.contact_address);
        orgTv = (EditText) findViewById(R.id.contact_org);
        deptTv = (EditText) findViewById(R.id.contact_department);
        positionTv = (EditText) findViewById(R.id.contact_position);
        Drawable drawableNormal = getResources().getDrawable(NewBaseActivity.resId);
        Drawable drawablePressed = getResources().getDrawable(NewBaseActivity.pressResId);
        StateListDrawable d = new StateListDrawable();
        d.addState(new int[]{android.R.attr.state_pressed}, drawablePressed);
        d.addState(new int[]{ - android.R.attr.state_pressed}, drawableNormal);
        findViewById(R.id.contact_save).setBackgroundDrawable(d);
		//绑定事件
        findViewById(R.id.contact_save).setOnClickListener(this);
    }
	
	/**
	 * Progress dialog for upload, confirm or modify. Every CardContactEvent dismisses it, and it
	 * is replaced on each save.
	 */
	private Dialog loadingDialog;

	/**
	 * Dismisses a showing dialog before finishing, so no dialog stays attached to the closing
	 * activity. The isFinishing check keeps a second call from calling finish again.
	 */
	private void finishActivity(){
		if(loadingDialog != null &&
				loadingDialog.isShowing() == true){
			loadingDialog.dismiss();
		}
		
		if(!isFinishing()){
            finish();
        }
	}
	
	/**
	 * In photo mode the upload starts before the dialog is shown, and the fields stay empty until
	 * the UPLOAD_ONE event arrives.
	 */
	@Override
	protected void initData() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
        fromType = bundle.getInt(FROM_TYPE);
        if(fromType == FROM_TAKE_PHOTO){
            String filePath = bundle.getString(INTENT_DATA_FILE_PATH);
            //联系人管理类，处理联系人相关
            ContactMgr.getInstance().uploadOneCard(filePath);

            loadingDialog = DialogFactory.getLoadingDialog(this, "正在上传名片…");
            loadingDialog.show();
        }else if(fromType == FROM_CARD_DETAIL){
            contact = (CardContact) bundle.getSerializable(INTENT_DATA_CONTACT);
            bindData();
        }
	}

    /**
     * Unlike the detail screen, every field is written even when its value is empty, so an empty
     * value shows as a blank edit box instead of a hidden row.
     */
    private void bindData(){
        if(contact != null){
            nameTv.setText(contact.getName());
            phoneTv.setText(contact.getPhone());
            fixPhoneTv.setText(contact.getFixed_phone());
            mailTv.setText(contact.getMail());
            faxTv.setText(contact.getFax());
            webSiteTv.setText(contact.getWebsite());
            addressTv.setText(contact.getAddr());
            positionTv.setText(contact.getJob());
            deptTv.setText(contact.getDepartment());
            orgTv.setText(contact.getCompany());
            if(TextUtils.isEmpty(contact.getImg_big()))
                photoTv.setImageResource(R.drawable.contact_touxiang_large);
            else
                HeadImgCreate.getCardLargeBitmap(photoTv,
                        contact.getImg_big(), 0, contact.getName());
        }
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

    /**
     * A name and at least one of mobile or landline are required; otherwise one toast appears and
     * no request is sent. For example, a filled name with only a landline passes, while an empty
     * name with a mobile shows the toast.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch(v.getId()){
            case R.id.contact_save:{
                if(contact == null){
                    contact = new CardContact();
                }
                // The mobile number from before the edit must be read here, before setPhone below
                // overwrites it, so that modifyOneCard gets both the old and the new number.
                String old_phone = contact.getPhone();
                if((!TextUtils.isEmpty(phoneTv.getText().toString()))
                        || (!TextUtils.isEmpty(fixPhoneTv.getText().toString()))){
                    if(TextUtils.isEmpty(nameTv.getText().toString())){
                        ToastUtil.showToast(this,"姓名和号码不能为空");
                        break;
                    }
                }else{
                    ToastUtil.showToast(this,"姓名和号码不能为空");
                    break;
                }

                contact.setName(nameTv.getText().toString());
                contact.setCompany(orgTv.getText().toString());
                contact.setDepartment(deptTv.getText().toString());
                contact.setJob(positionTv.getText().toString());
                contact.setPhone(phoneTv.getText().toString());
                contact.setMail(mailTv.getText().toString());
                contact.setFax(faxTv.getText().toString());
                contact.setWebsite(webSiteTv.getText().toString());
                contact.setAddr(addressTv.getText().toString());
                contact.setFixed_phone(fixPhoneTv.getText().toString());

                String showMsg = null;
                if(fromType == FROM_TAKE_PHOTO)
                {
                    ContactMgr.getInstance().confirmOneCard(contact);
                    showMsg = "正在确认名片...";
                }
                else{
                    showMsg = "正在修改名片...";
                    String new_phone = phoneTv.getText().toString();
                    ContactMgr.getInstance().modifyOneCard(contact, old_phone, new_phone);
                }

                // The dialog stays up until onEventMainThread receives the matching event.
                loadingDialog = DialogFactory.getLoadingDialog(this, showMsg);
                loadingDialog.show();
                break;
            }
        }
    }

    /**
     * Runs after a successful modify. It replaces the stored record by deleting contact, copying
     * the current edit fields into it and adding it back.
     */
    private void updateData(){
        CardContactDaoHelper daoHelper = CardContactDaoHelper.getInstance();
        daoHelper.delete(contact);

        contact.setName(nameTv.getText().toString());
        contact.setCompany(orgTv.getText().toString());
        contact.setDepartment(deptTv.getText().toString());
        contact.setJob(positionTv.getText().toString());
        contact.setPhone(phoneTv.getText().toString());
        contact.setMail(mailTv.getText().toString());
        contact.setFax(faxTv.getText().toString());
        contact.setWebsite(webSiteTv.getText().toString());
        contact.setAddr(addressTv.getText().toString());
        contact.setFixed_phone(fixPhoneTv.getText().toString());

        daoHelper.addData(contact);
    }

    /**
     * Runs after a successful confirm: copies the edit fields into contact and inserts it as a new
     * record.
     */
    private void addData(){
        contact.setName(nameTv.getText().toString());
        contact.setCompany(orgTv.getText().toString());
        contact.setDepartment(deptTv.getText().toString());
        contact.setJob(positionTv.getText().toString());
        contact.setPhone(phoneTv.getText().toString());
        contact.setMail(mailTv.getText().toString());
        contact.setFax(faxTv.getText().toString());
        contact.setWebsite(webSiteTv.getText().toString());
        contact.setAddr(addressTv.getText().toString());
        contact.setFixed_phone(fixPhoneTv.getText().toString());

        CardContactDaoHelper.getInstance().addData(contact);
    }

	/**
	 * Event result 1 counts as failure for both modify and confirm, and either outcome closes the
	 * screen. Only a successful modify sets RESULT_OK with the card under "ret_contact", so only
	 * then does the detail screen rebind.
	 */
	@Override
	public void onEventMainThread(IEventType eventType) {
        if(eventType instanceof CardContactEvent){
        	if(loadingDialog != null && loadingDialog.isShowing()){
        		loadingDialog.dismiss();
        	}
        	CardContactEvent event = (CardContactEvent) eventType;
        	if(event.getEvent() == CardContactEvent.EventType.MODIFY_ONE){
        		if(event.getEventResult() == 1){
        			Toast.makeText(this, "修改失败", Toast.LENGTH_SHORT).show();
        			finishActivity();
        		}else{
        			updateData();
                    Toast.makeText(this,"修改成功",Toast.LENGTH_SHORT).show();
        			Intent intent = new Intent(this, CardContactDetailActivity.class);
        	        Bundle bundle = new Bundle();
        	        bundle.putSerializable("ret_contact", contact);
        	        intent.putExtras(bundle);
        			setResult(Activity.RESULT_OK,intent);

                    finishActivity();
        		}
        	}else if(event.getEvent() == CardContactEvent.EventType.CONFIRM_ONE){
        		if(event.getEventResult() == 1){
        			Toast.makeText(this, "确认失败", Toast.LENGTH_SHORT).show();
        			finishActivity();
        		}else{
                    addData();
        			Toast.makeText(this, "确认成功", Toast.LENGTH_SHORT).show();
        			finishActivity();
        		}
        	}else if(event.getEvent() == CardContactEvent.EventType.UPLOAD_ONE){
        		// For UPLOAD_ONE, both results bind the card carried by the event, and the screen
        		// stays open. Result 1 only changes the toast, asking the user to fill in the
        		// card.
        		if(event.getEventResult() == 1){
        			ToastUtil.showToast(this, "请填写明片信息");
        			contact = (CardContact) event.getMsg();
        			bindData();
        		}else{
        			Toast.makeText(this, "获取数据成功", Toast.LENGTH_SHORT).show();
        			contact = (CardContact) event.getMsg();
        			bindData();
        		}
        	}
        }
	}
}
