/*
 * Lets the user pick recipients from several contact books, type a message and send it to all of
 * them at once. Recipients are held as paired number and name lists; picks returned from
 * SelectLocalContactActivity are merged in onActivityResult, and showSelectedContacts turns the
 * lists into a row of tappable chips. sendSms joins the numbers with commas and hands them, the
 * text and the status receiver to SendSmsTask. The receiver's callbacks post SmsSendEvent on
 * EventBus, and onEventMainThread closes the progress dialog, shows a toast and, on success,
 * clears the recipients and the text. The receiver is registered in onStart and unregistered and
 * discarded in onStop, while the EventBus registration lasts from onCreate to onDestroy.
 */
package com.evrerel.qidian.sms.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.app.event.sms.SmsSendEvent;
import com.evrerel.qidian.common.base.activity.NewBaseActivity;
import com.evrerel.qidian.common.utils.BitmapUtil;
import com.evrerel.qidian.common.utils.DialogFactory;
import com.evrerel.qidian.contact.activity.SelectLocalContactActivity;
import com.evrerel.qidian.main.manager.AccountManager;
import com.evrerel.qidian.sms.asynctask.SendSmsTask;
import com.evrerel.qidian.sms.receiver.SmsStatusBroadcastReceiver;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 发送群组短信
 */
public class SendSmsGroupActivity extends NewBaseActivity implements View.OnClickListener {

    /**
     * Built by initDatas with sendList and the two callbacks; onStop sets it to null, so each
     * onStart gets a fresh instance.
     */
    SmsStatusBroadcastReceiver mReceiver;
    private SmsManager smsManager = SmsManager.getDefault();

    //进入选择联系人的选择列表
    private String[] contactType    = new String[] { "个人通信录", "单位通信录长号", "单位通信录短号", "名片通信录" };
    /**
     * Created on the first tap of the select button and reused for later taps.
     */
    private Dialog   contactTypeDialog = null;


    /**
     * phoneList and nameList run in parallel, so index i in both is the same recipient; every add
     * and remove changes both lists to keep them aligned.
     */
    private ArrayList<String> phoneList = new ArrayList<String>();
    /**
     * Handed to each receiver when it is constructed.
     */
    private ArrayList<String> sendList  = new ArrayList<String>();
    private ArrayList<String> nameList = new ArrayList<String>();

    private RelativeLayout      rlPhoneFocused; //电话号码输入框（获得焦点时）容器
    private LinearLayout        llPhoneNotFocused; //电话号码输入框（未获得焦点时）容器
    private EditText            etSms;          //短信输入框
    private EditText            etPhone;        //电话号码输入框
    private TextView            tvPhones, tvPhoneCount;//显示号码内容，显示号码数量
    private TextView            tvWordCount;    //输入文字的数目
    private Button              btnSend;        //发送按钮
    private Dialog              sendingSmsDialog;//正在发送短信的提示Dialog
    private TextView            tvTotalCount; // 显示选中联系人数量
    private ImageView           ivSelectContacts; //进入选择联系人的选择列表的按钮
    private HorizontalScrollView hslContacts; //联系人通信录的滚动视图
    private LinearLayout        llSelectedPhones;

    private Handler             handler            = new Handler();
    private InputMethodManager  imm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Because unregistering happens only in onDestroy, send results still reach
        // onEventMainThread while the activity is stopped.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_sendsmsgroup);
    }

    @Override
    public void initView() {
        super.initView();
        tvLeftText.setText("短信群发");
        tvRight.setVisibility(View.GONE);
        rlMore.setVisibility(View.GONE);
        ivMore.setImageResource(R.drawable.send_sms_more);
        // Order matters: setListeners and initDatas dereference the views that findViews looks up.
        findViews();
        setListeners();
        initDatas();
    }

    private void findViews() {
        rlPhoneFocused = (RelativeLayout) findViewById(R.id.rl_focused);
        llPhoneNotFocused = (LinearLayout) findViewById(R.id.rl_not_focused);
        tvTotalCount = (TextView) findViewById(R.id.tv_total_count);
        ivSelectContacts = (ImageView) findViewById(R.id.iv_select_contacts);
        hslContacts = (HorizontalScrollView) findViewById(R.id.hsl_phones);
        llSelectedPhones = (LinearLayout) findViewById(R.id.ll_phones);
        etPhone = (EditText) findViewById(R.id.et_phone);
        tvPhones = (TextView) findViewById(R.id.tv_phones);
        tvPhoneCount = (TextView) findViewById(R.id.tv_phone_count);
        etSms = (EditText) findViewById(R.id.et_sms);
        tvWordCount = (TextView) findViewById(R.id.tv_word_count);
        btnSend = (Button) findViewById(R.id.btn_send_sms);
        // resId and pressResId come from the base class; the contact chips use the same
        // background.
        btnSend.setBackgroundDrawable(BitmapUtil.getColorCorner(resId, pressResId,this));
    }

    private void setListeners() {
        ivSelectContacts.setOnClickListener(this);
        btnSend.setOnClickListener(this);
        tvPhones.setOnClickListener(this);
        // Both focus gain and focus loss rebuild the chip row from the current lists.
        etSms.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showSelectedContacts();
                } else {
                    showSelectedContacts();
                }
            }
        });

        etSms.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts the whole text; a 12-character message shows "12/300". Nothing here stops
                // input past 300.
                String content = etSms.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    tvWordCount.setText("0/300");
                } else {
                    tvWordCount.setText(content.toString().length() + "/300");
                }
            }
        });
    }

    private void initDatas() {
        // initDatas runs from initView and again on every onStart, so each step is either guarded
        // or only refreshes labels.
        if (imm == null) {
            imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        }

        if(mReceiver == null){
            // The callbacks do not touch views; they post events that onEventMainThread handles on
            // the main thread.
            mReceiver = new SmsStatusBroadcastReceiver(sendList, new SmsStatusBroadcastReceiver.OnSendSmslistener() {
                @Override
                public void onSuccess() {
                    EventBus.getDefault().post(new SmsSendEvent(SmsSendEvent.EventType.SUCCESS));
                }
                @Override
                public void onFailure() {
                    EventBus.getDefault().post(new SmsSendEvent(SmsSendEvent.EventType.FAIL));
                }
            });
        }

        // With no recipients the count shows 0, the scroll row is hidden and the hint appears;
        // otherwise the reverse.
        if(phoneList.size() <= 0){
            tvTotalCount.setText("当前选择的人数：0");
            hslContacts.setVisibility(View.GONE);
            findViewById(R.id.tv_select_hint).setVisibility(View.VISIBLE);
        }else{
            tvTotalCount.setText("当前选择的人数：" + phoneList.size());
            hslContacts.setVisibility(View.VISIBLE);
            findViewById(R.id.tv_select_hint).setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the row from scratch: all old chips are removed and one chip is inflated per entry
     * in phoneList.
     */
    private void showSelectedContacts(){
        rlPhoneFocused.setVisibility(View.VISIBLE);
        llPhoneNotFocused.setVisibility(View.GONE);
        llSelectedPhones.removeAllViews();
        for(int i = 0;i < phoneList.size();i++){
            final View view = LayoutInflater.from(this).inflate(R.layout.item_sms_contact,llSelectedPhones,false);
            final TextView tv = (TextView) view.findViewById(R.id.tv_item_contact);

            // Relies on nameList being at least as long as phoneList; the chip shows the number
            // when the name is empty.
            String name = nameList.get(i);
            tv.setText(TextUtils.isEmpty(name) ? phoneList.get(i) : name);
            tv.setBackgroundDrawable(BitmapUtil.getColorCorner(resId, pressResId,this));
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a chip drops its view and the first entry whose number or name equals
                    // the chip text.
                    llSelectedPhones.removeView(view);
                    for(int i = 0;i < phoneList.size();i++){
                        if(TextUtils.equals(phoneList.get(i),tv.getText().toString()) || TextUtils.equals(nameList.get(i),tv.getText().toString())){
                            phoneList.remove(i);
                            nameList.remove(i);
                            // The count label updates at once and the hint returns when the last
                            // recipient is removed.
                            tvTotalCount.setText("当前选择的人数：" + phoneList.size());
                            if(phoneList.size() <= 0){
                                findViewById(R.id.tv_select_hint).setVisibility(View.VISIBLE);
                            }
                            break;
                        }
                    }
                }
            });

            llSelectedPhones.addView(view);
        }
        // Shows the scroll row or the hint depending on whether any recipient is left.
        if(phoneList.size() <= 0){
            hslContacts.setVisibility(View.GONE);
            findViewById(R.id.tv_select_hint).setVisibility(View.VISIBLE);
        }else{
            hslContacts.setVisibility(View.VISIBLE);
            findViewById(R.id.tv_select_hint).setVisibility(View.GONE);
        }
        tvTotalCount.setText("当前选择的人数：" + phoneList.size());
        // Leaves the message box focused once the row has been rebuilt.
        etSms.requestFocus();
    }

    /**
     * Switches to the collapsed view: numbers joined with commas, e.g. "123,456", with the
     * trailing comma removed, and the count shown as "共2人".
     */
    private void showSelectedContactsCount(){
        rlPhoneFocused.setVisibility(View.GONE);
        llPhoneNotFocused.setVisibility(View.VISIBLE);
        tvPhoneCount.setText("共" + phoneList.size() + "人");
        StringBuilder sb = new StringBuilder();
        for(int i = 0;i < phoneList.size();i++){
            sb.append(phoneList.get(i)).append(",");
        }
        if(sb.length() > 0){
            sb.delete(sb.length() - 1,sb.length());
        }
        tvPhones.setText(sb.toString());
    }


    /**
     * 短信发送状态的响应事件
     */
    public void onEventMainThread(IEventType iEventType) {
        // Only SmsSendEvent is handled. Both branches dismiss and drop the dialog, so the next
        // sendSms builds a new one.
        if (iEventType instanceof SmsSendEvent) {
            SmsSendEvent smsSendEvent = (SmsSendEvent) iEventType;
            if (smsSendEvent.getType() == SmsSendEvent.EventType.FAIL) {
                if (sendingSmsDialog != null && sendingSmsDialog.isShowing()) {
                    sendingSmsDialog.dismiss();
                }
                sendingSmsDialog = null;
                Toast.makeText(this, R.string.send_err, Toast.LENGTH_LONG).show();
            } else {
                if (sendingSmsDialog != null && sendingSmsDialog.isShowing()) {
                    sendingSmsDialog.dismiss();
                }
                sendingSmsDialog = null;
                Toast.makeText(this, R.string.send_msg_success, Toast.LENGTH_LONG).show();
                // On success the recipient lists are emptied and showSelectedContacts runs again,
                // which clears the chips and brings back the hint.
                if(phoneList != null)
                    phoneList.clear();
                if(nameList != null)
                    nameList.clear();
                showSelectedContacts();
                etSms.setText("");
                etSms.requestLayout();
            }
        }
    }


    @Override
    public void onClick(View v) {
        // The base class handles its own views first; the switch covers only this screen's three
        // views.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_select_contacts:
                showContactTypeDialog();
                break;
            case R.id.tv_phones:
                showSelectedContacts();
                break;
            case R.id.btn_send_sms:
                sendSms();
                break;
        }
    }


    @Override
    protected void clickMore() {

    }

    /**
     * 显示通信录类型（决定怎么选择联系人）
     */
    private void showContactTypeDialog() {
        if (contactTypeDialog == null) {
            contactTypeDialog = DialogFactory.getListDialog(this, "选择通信录", contactType, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position is the index into contactType and is compared with the
                    // CONTACT_TYPE_ORG_LONG and CONTACT_TYPE_ORG_SHORT constants. When
                    // getOutOfCompanyTimes is above 1 those two entries show a toast and the
                    // dialog stays open.
                    int times = AccountManager.getInstance().getAccount().getOutOfCompanyTimes();
                    if (times > 1 && (position == SelectLocalContactActivity.CONTACT_TYPE_ORG_LONG || position == SelectLocalContactActivity.CONTACT_TYPE_ORG_SHORT)) {
                        Toast.makeText(SendSmsGroupActivity.this, getString(R.string.account_setup_not_in_company), Toast.LENGTH_SHORT).show();
                    } else {
                        // The current phoneList goes to the picker. Its result comes back through
                        // onActivityResult, which checks REQ_CODE_SEND_SMS.
                        SelectLocalContactActivity.startSelectContactActivity(SendSmsGroupActivity.this, position, phoneList, contactType[position]);
                        contactTypeDialog.dismiss();
                    }
                }
            }, true);
        }
        if (contactTypeDialog != null && !contactTypeDialog.isShowing()) {
            contactTypeDialog.show();
        }
    }

    /**
     * Checks in order: empty text gives one toast, no recipients gives another, and only then is
     * the send started.
     */
    private void sendSms() {
        String content = etSms.getText().toString();
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(this, getString(R.string.send_content_not_empty), Toast.LENGTH_SHORT).show();
        } else {
            StringBuilder smsTo = new StringBuilder();//短信发送的号码
            if (phoneList.size() > 0) {
                for(int i = 0;i < phoneList.size();i++){
                    String tele = phoneList.get(i);
                    smsTo.append(tele).append(",");
                }
                // Removes the trailing comma, so ["123", "456"] becomes "123,456".
                if(smsTo.length() > 0){
                    smsTo.deleteCharAt(smsTo.length() - 1);
                }

                if(!TextUtils.isEmpty(smsTo.toString())){
                    // Created once and reused until onEventMainThread sets it back to null after a
                    // result.
                    if (sendingSmsDialog == null) {
                        sendingSmsDialog = DialogFactory.getLoadingDialog(this, "正在发送中...");
                    }
                    sendingSmsDialog.show();
                    // The task takes the joined numbers as the first parameter and the message as
                    // the second, and gets mReceiver to report delivery status.
                    new SendSmsTask(mReceiver,this).execute(new String[]{smsTo.toString(),content});
                }
            } else {
                Toast.makeText(this, getString(R.string.send_contact_not_empty), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == SelectLocalContactActivity.REQ_CODE_SEND_SMS) {
                // The "phone" and "name" extras are read as parallel lists, so names must be at
                // least as long as phones.
                ArrayList<String> phones = data.getStringArrayListExtra("phone");
                ArrayList<String> names = data.getStringArrayListExtra("name");
                if (phones != null && names != null) {
                    for (int j = 0; j < phones.size(); j++) {
                        // Duplicates are skipped by number: picking 123 again leaves both lists
                        // unchanged, and its name is not added either.
                        if(!phoneList.contains(phones.get(j))){
                            phoneList.add(phones.get(j));
                            nameList.add(names.get(j));
                        }
                    }
                    showSelectedContacts();
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Recreates the receiver that onStop discarded before registering it again.
        initDatas();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.evrerel.qidian.group_sms.send");
        // The receiver listens for "com.evrerel.qidian.group_sms.send" only while the activity is
        // started.
        registerReceiver(mReceiver,intentFilter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Setting the field to null afterwards makes the next onStart build and register a new
        // receiver.
        if(mReceiver != null){
            unregisterReceiver(mReceiver);
        }
        mReceiver = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

}
