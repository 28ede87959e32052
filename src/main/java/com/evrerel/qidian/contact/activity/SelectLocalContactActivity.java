/*
 * Lets the user pick contacts from one source and returns the picked phone numbers and names to
 * the calling activity as its result. The request type in the launch intent decides which fragment
 * is placed in the contact frame. Types 4 and 5, and any unknown type, show a toast and finish
 * instead. The select-all button reads its own label to decide whether to select or unselect, and
 * forwards that to the hosted fragment. The confirm button takes the fragment's selected map and
 * hands it to onConfirm, which packs it into the result intent. EventBus events keep the two
 * button labels in step with the fragment; the activity registers in onCreate and unregisters in
 * onDestroy.
 */
package com.evrerel.qidian.contact.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.db.bean.Contact;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.app.event.contact.ChangeOrgEvent;
import com.evrerel.qidian.app.event.contact.SelectContactCountEvent;
import com.evrerel.qidian.common.base.activity.NewBaseActivity;
import com.evrerel.qidian.common.utils.BitmapUtil;
import com.evrerel.qidian.contact.fragment.CardContactFragment;
import com.evrerel.qidian.contact.fragment.LocalContactFragment;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 选择联系人
 */
public class SelectLocalContactActivity extends NewBaseActivity implements
        View.OnClickListener {
    /**
     * Request code used by startSelectContactActivity, so the caller's onActivityResult can match
     * its requestCode against this value.
     */
    public static final int REQ_CODE_SEND_SMS = 1001;
    /**
     * 请求来源标示：通讯录
     */
    public static final int CONTACT_TYPE_LOCAL = 0;
    /**
     * 请求来源标示：组织架构（详细）
     */
    public static final int CONTACT_TYPE_ORG_LONG = 1;
    /**
     * 请求来源标示：组织架构（简洁）
     */
    public static final int CONTACT_TYPE_ORG_SHORT = 2;
    /**
     * 请求来源标示：名片
     */
    public static final int CONTACT_TYPE_CARD = 3;
    /**
     * 请求来源标示：最近群组
     */
    public static final int CONTACT_TYPE_GROUP = 4;
    /**
     * 请求来源标示：最近聊天
     */
    public static final int CONTACT_TYPE_ORG = 5;

    /**
     * 最大关联企业联系人数量
     */
    public static final int MAX_NUM_SEND_SMS = 100;
    /**
     * Intent extra keys written by startSelectContactActivity and read back in initDatas; both
     * sides must use these same constants.
     */
    public static final String REQUEST_FROM_KEY = "request_from_key";
    public static final String SELECTED_UID_LIST = "selected_uid_list";
    public static final String TITLE = "title";
    public NetContactFragmentContainer containerFragment;
    private LocalContactFragment personalFragment;
    protected CardContactFragment cardFragment;
    /**
     * Stays -1 when the extra is missing, which falls into the default branch of initDatas and
     * finishes the activity.
     */
    private int contactType = -1;
    private String title = "";
    private Button btnSelectAll;
    private Button btnConfirm; //下一步按钮
    private FragmentManager fragmentManager;
    private FrameLayout flContactFragment;  //联系人界面
    /**
     * resultPhoneList and resultNameList are parallel: entry i of one belongs to entry i of the
     * other.
     */
    private ArrayList<String> resultPhoneList;
    private ArrayList<String> resultNameList;
    /**
     * Numbers passed in as already selected and handed to the fragment factory; initDatas replaces
     * null with an empty list.
     */
    private ArrayList<String> selectedPhoneList;

    /**
     * The context is cast to Activity, so a non-Activity context throws ClassCastException; the
     * result comes back to that activity with REQ_CODE_SEND_SMS.
     */
    public static void startSelectContactActivity(Context context, int contactType, ArrayList<String> contactList, String title) {
        Intent intent = new Intent(context, SelectLocalContactActivity.class);
        intent.putExtra(REQUEST_FROM_KEY, contactType);
        intent.putExtra(SELECTED_UID_LIST, contactList);
        intent.putExtra(TITLE, title);
        ((Activity) context).startActivityForResult(intent, REQ_CODE_SEND_SMS);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so this activity gets events for its
        // whole lifetime.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_select_contact_withtype);
    }

    @Override
    public void initView() {
        super.initView();
        // findViews must run first, because setListeners and initDatas both use the buttons it
        // looks up.
        findViews();
        setListeners();
        initDatas();
    }

    private void findViews() {
        flContactFragment = (FrameLayout) findViewById(R.id.fl_contact_fragment);
        btnConfirm = (Button) findViewById(R.id.btn_confirm);
        btnSelectAll = (Button) findViewById(R.id.btn_select_all);
        // resId and pressResId are not declared here, so they are inherited from the base
        // activity; both buttons get the same rounded colour background built from them.
        btnSelectAll.setBackgroundDrawable(BitmapUtil.getColorCorner(resId, pressResId, this));
        btnConfirm.setBackgroundDrawable(BitmapUtil.getColorCorner(resId, pressResId, this));
    }

    private void initDatas() {
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra yields -1, which reaches the default branch below.
            contactType = intent.getIntExtra(REQUEST_FROM_KEY, -1);
            title = intent.getStringExtra(TITLE);
            selectedPhoneList = intent.getStringArrayListExtra(SELECTED_UID_LIST);
        }
        // Null guard, so the fragment factories always receive a list.
        if (selectedPhoneList == null)
            selectedPhoneList = new ArrayList<>();
        tvLeftText.setText(title);
        tvRight.setVisibility(View.GONE);
        if (fragmentManager == null)
            fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // After a configuration change the fragment manager re-creates the fragment already in the
        // frame; reusing it avoids stacking a second copy on top.
        Fragment restored = fragmentManager.findFragmentById(R.id.fl_contact_fragment);
        switch (contactType) {
            case CONTACT_TYPE_LOCAL:
                //通讯录
                if (restored instanceof LocalContactFragment) {
                    personalFragment = (LocalContactFragment) restored;
                    break;
                }
                personalFragment = LocalContactFragment.newInstance(true, selectedPhoneList);
                fragmentTransaction.add(R.id.fl_contact_fragment, personalFragment);
                break;
            case CONTACT_TYPE_ORG_LONG:
                //组织架构
                if (restored instanceof NetContactFragmentContainer) {
                    containerFragment = (NetContactFragmentContainer) restored;
                    break;
                }
                containerFragment = NetContactFragmentContainer.newInstance(true, selectedPhoneList);
                fragmentTransaction.add(R.id.fl_contact_fragment, containerFragment);
                break;
            case CONTACT_TYPE_ORG_SHORT:
                //组织架构
                if (restored instanceof NetContactFragmentContainer) {
                    containerFragment = (NetContactFragmentContainer) restored;
                    break;
                }
                // Same container as the detailed case, built through the three-argument factory
                // for the short layout.
                containerFragment = NetContactFragmentContainer.newInstance(true, true, selectedPhoneList);
                fragmentTransaction.add(R.id.fl_contact_fragment, containerFragment);
                break;
            case CONTACT_TYPE_CARD:
                //名片
                if (restored instanceof CardContactFragment) {
                    cardFragment = (CardContactFragment) restored;
                    break;
                }
                cardFragment = CardContactFragment.newInstance(true, selectedPhoneList);
                fragmentTransaction.add(R.id.fl_contact_fragment, cardFragment);
                break;
            // Sources not handled here show a toast and close immediately; no fragment is added.
            case CONTACT_TYPE_GROUP:
                Toast.makeText(this, "来自短信群发分组", Toast.LENGTH_SHORT).show();
                finish();
                break;
            case CONTACT_TYPE_ORG:
                Toast.makeText(this, "来自群聊", Toast.LENGTH_SHORT).show();
                finish();
                break;
            default:
                Toast.makeText(this, "来源未知", Toast.LENGTH_SHORT).show();
                finish();
                break;
        }
        // Committed on every path, including reuse and the closing branches, where the transaction
        // is empty.
        fragmentTransaction.commit();
    }

    private void setListeners() {
        btnSelectAll.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
    }

    /**
     * EventBus calls this on the main thread because of its method name. A count of 3 gives
     * "确定(3)"; 0 or below shows the plain label.
     */
    public void onEventMainThread(IEventType event) {
        if (event instanceof SelectContactCountEvent) {
            int count = ((SelectContactCountEvent) event).getCount();
            if (count <= 0) {
                btnConfirm.setText("确定");
            } else {
                btnConfirm.setText("确定" + "(" + count + ")");
            }
        } else if (event instanceof ChangeOrgEvent) {
            // A change of organisation resets the label, so the next press selects all again.
            btnSelectAll.setText("全选");
        }

    }

    /**
     * A null map does nothing and the activity stays open. Otherwise each key becomes a phone
     * entry and its contact's name a name entry, and the activity finishes with RESULT_OK.
     * Example: two entries, one named "A" and one with an empty name, give names ["A", ""] paired
     * with their two keys.
     */
    private void onConfirm(HashMap<String, Contact> result) {
        if (result != null) {
            if (resultNameList == null)
                resultNameList = new ArrayList<>();
            if (resultPhoneList == null)
                resultPhoneList = new ArrayList<>();

            // HashMap key order is unspecified, so the result order is not the order of selection;
            // only the pairing of the two lists is kept.
            Iterator<String> iterator = result.keySet().iterator();
            while (iterator.hasNext()) {
                String phone = iterator.next();
                resultPhoneList.add(phone);
                // Null or empty names become "" so both lists always grow together and stay the
                // same length.
                resultNameList.add(TextUtils.isEmpty(result.get(phone).getName()) ? "" : result.get(phone).getName());
            }
            Intent intent = new Intent();
            // The caller reads the lists under the keys "phone" and "name".
            intent.putStringArrayListExtra("phone", resultPhoneList);
            intent.putStringArrayListExtra("name", resultNameList);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btn_select_all:
                // The label holds the toggle state: "全选" means the press selects all and the label
                // flips to "取消全选"; any other label unselects all and resets it.
                boolean select = TextUtils.equals(btnSelectAll.getText().toString(), "全选");
                if (select) {
                    btnSelectAll.setText("取消全选");
                } else {
                    btnSelectAll.setText("全选");
                }
                // Only the fragment that matches contactType was set in initDatas, so each branch
                // calls the one that exists.
                if (contactType == CONTACT_TYPE_LOCAL) {
                    //通讯录
                    if (select) {
                        personalFragment.selectAllContacts();
                    } else {
                        personalFragment.unselectAllContacts();
                    }

                } else if (contactType == CONTACT_TYPE_ORG_LONG) {
                    if (select) {
                        // The detailed and short organisation views use different select-all calls
                        // but the same unselect call.
                        containerFragment.selectAllContactsLong();
                    } else {
                        containerFragment.unselectAllContacts();
                    }
                } else if (contactType == CONTACT_TYPE_ORG_SHORT) {
                    if (select) {
                        containerFragment.selectAllContactsShort();
                    } else {
                        containerFragment.unselectAllContacts();
                    }
                } else if (contactType == CONTACT_TYPE_CARD) {
                    if (select) {
                        cardFragment.selectAllContacts();
                    } else {
                        cardFragment.unselectAllContacts();
                    }
                } else if (contactType == CONTACT_TYPE_GROUP) {
                } else if (contactType == CONTACT_TYPE_ORG) {
                }
                break;
            case R.id.btn_confirm: //确认按钮
                // Each branch reads the hosted fragment's selection, logs each number at error
                // level under tag contact_select, then returns the selection through onConfirm.
                HashMap<String, Contact> result = null;
                if (contactType == CONTACT_TYPE_LOCAL) {
                    result = personalFragment.getSelectedContacts();
                    for (String phone : result.keySet()) {
                        Log.e("contact_select", "selected local phone:" + phone);
                    }
                    onConfirm(result);
                } else if (contactType == CONTACT_TYPE_ORG_LONG) {
                    result = containerFragment.getSelectedContacts();
                    for (String phone : result.keySet()) {
                        Log.e("contact_select", "selected org long phone:" + phone);
                    }
                    onConfirm(result);
                } else if (contactType == CONTACT_TYPE_ORG_SHORT) {
                    result = containerFragment.getSelectedContacts();
                    for (String phone : result.keySet()) {
                        Log.e("contact_select", "selected org short phone:" + phone);
                    }
                    onConfirm(result);
                } else if (contactType == CONTACT_TYPE_CARD) {
                    result = cardFragment.getSelectedContacts();
                    for (String phone : result.keySet()) {
                        Log.e("contact_select", "selected org short phone:" + phone);
                    }
                    onConfirm(result);
                } else if (contactType == CONTACT_TYPE_GROUP) {
                } else if (contactType == CONTACT_TYPE_ORG) {
                }


                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }
}
