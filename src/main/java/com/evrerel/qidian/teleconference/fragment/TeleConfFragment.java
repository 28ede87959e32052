/*
 * Shows a running or created conference: the creator's avatar and name, a grid of members, and an
 * exit button that deletes the conference. The fragment subscribes to EventBus between onCreate
 * and onDestroy. Each time the view is created it reads the conference, token and optional start
 * time from its arguments and decides whether the user is the creator. It then builds mContacts
 * with the creator first and a blank "+" entry last, and only the creator keeps the "+" entry.
 * Tapping "+" opens SelectMemberActivity with request 109. The result is stored in updateContats,
 * and updateMember applies it to the adapter when the server's event arrives.
 */
package com.evrerel.qidian.teleconference.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.db.bean.Contact;
import com.evrerel.qidian.app.db.daohelper.ContactDaoHelper;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.app.event.teleconference.UpdateConfEvent;
import com.evrerel.qidian.app.event.teleconference.UpdateMemberEvent;
import com.evrerel.qidian.common.utils.DialogFactory;
import com.evrerel.qidian.common.utils.app.HeadImgCreate;
import com.evrerel.qidian.workmoments.util.ToastUtil;
import com.evrerel.qidian.main.bean.Account;
import com.evrerel.qidian.main.manager.AccountManager;
import com.evrerel.qidian.teleconference.activity.SelectMemberActivity;
import com.evrerel.qidian.teleconference.adapter.ConfMemberAdapter;
import com.evrerel.qidian.teleconference.bean.MemberBean;
import com.evrerel.qidian.teleconference.bean.TeleConferenceBean;
import com.evrerel.qidian.teleconference.manager.TeleConferenceManager;
import com.evrerel.qidian.workmoments.fragment.BaseFragment;
import com.evrerel.qidian.workmoments.http.NetworkUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class TeleConfFragment extends BaseFragment {

    TextView tvName;
    TextView tvDuration;
    TextView tvWaiting;
    ImageView ivAvatar;
    Button btnExit;

    public static final int REQUEST_DURATION = 2000;

    protected GridView gvMember;

    /**
     * Unlike the scheduled-meeting factory, this one stores no "confStartTime", so startTime stays
     * null and isConferenceHeldToday returns false.
     */
    public static TeleConfFragment createNewInstance(TeleConferenceBean conference, String confToken) {
        TeleConfFragment fragment = getFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("conference", conference);
        bundle.putString("confToken", confToken);
        fragment.setArguments(bundle);
        return fragment;
    }

    //创建会议界面实例
    public static TeleConfFragment getFragment() {
        return new TeleConfFragment();
    }

    TeleConferenceBean mConference;
    boolean isCreator;

    String confToken;
    Dialog mDialog;

    ConfMemberAdapter mAdapter;
    ArrayList<Contact> mContacts;

    Date startTime;

    boolean isShowDelete;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here is paired with unregistration in onDestroy, so events reach this
        // fragment for its whole lifetime, not only while its view exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated root is kept across view recreations. initView and initData still run each
        // time, so listeners and lists are rebuilt from the arguments.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_teleconf, null);
        }
        initView();
        initData();
        return mRootView;
    }

    @Override
    protected void initView() {
        super.initView();
        ivAvatar = (ImageView) mRootView.findViewById(R.id.ivAvatar);
        tvName = (TextView) mRootView.findViewById(R.id.tvName);
        tvDuration = (TextView) mRootView.findViewById(R.id.tvDuration);
        tvWaiting = (TextView) mRootView.findViewById(R.id.tvWaiting);
        gvMember = (GridView) mRootView.findViewById(R.id.gvMember);

        btnExit = (Button) mRootView.findViewById(R.id.btnExit);

        btnExit.setOnClickListener(this);

        gvMember.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the creator reacts to taps, and only on the placeholder, which is the entry
                // with both an empty name and an empty phone.
                if (isCreator) {
                    Contact contact = mContacts.get(position);
                    if (TextUtils.isEmpty(contact.getName()) && TextUtils.isEmpty(contact.getPhone())) {//“+”按钮
                        // A repeating conference cannot gain members on the day it takes place,
                        // judged by the startTime argument.
                        if(mConference!=null&&mConference.getType()==2&&isConferenceHeldToday(startTime)){
                            ToastUtil.showToast(getActivity(),"当日周期会议结束前不支持修改");
                            return;
                        }
                        //跳转到添加联系人界面
                        Intent selectIntent = new Intent(getActivity(), SelectMemberActivity.class);
                        selectIntent.putExtra("key_request_from", 109);
                        // The current list, including the placeholder, is sent as the
                        // already-selected set, with a limit of 50.
                        selectIntent.putExtra("key_selected_uid_list", mContacts);
                        selectIntent.putExtra("max_num", 50);
                        String confType = null;
                        // Type 0 gets the immediate-conference title, and every other type gets
                        // the scheduled title.
                        if (mConference.getType() == 0) {
                            confType = getString(R.string.immediateConf);
                        } else {
                            confType = getString(R.string.appointentConf);
                        }
                        selectIntent.putExtra("title_name", confType);
                        selectIntent.putExtra("has_add",true);
                        selectIntent.putExtra("max_num",50);
                        selectIntent.putExtra("is_teleconf",true);
                        // The request code 109 must match the case in onActivityResult.
                        startActivityForResult(selectIntent, 109);
                    }
                }
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        //创建会议的参数
        mConference = (TeleConferenceBean) getArguments().getSerializable("conference");
        confToken = getArguments().getString("confToken");
        // The value may be null when the fragment came from createNewInstance here.
        startTime= (Date) getArguments().getSerializable("confStartTime");
        String mConferenceName = mConference.getName();

        //获取当前用户信息
        Account account = AccountManager.getInstance().getAccount();

        //判断当前用户是否是创建者，设置相应逻辑
        if (account.getPhone().equals(mConference.getCreator())) {//用户是创建者
            isCreator = true;
        } else {//用户是会议成员
            isCreator = false;
        }
        isShowDelete = isCreator;
        if(mConference!=null){
            // A status of 1 or more hides delete controls even from the creator.
            if(mConference.getStatus()>=1){
                isShowDelete=false;
            }
        }

        initContacts();
        initAdapter();
    }

    protected void initContacts() {
        initConferenceMember();
    }

    protected void initConferenceMember() {
        // Clears both lists, so any member additions still waiting in updateContats are dropped on
        // every rebuild.
        mContacts = new ArrayList<>();
        updateContats=new ArrayList<>();
        members = mConference.getMembers();
        Contact admin = null;
        if (members != null && !members.isEmpty()) {
            for (MemberBean member : members) {
                // Known numbers reuse the stored contact, and unknown ones get a new contact with
                // an empty uid. Either way, the member's type is kept in the contact's message
                // field.
                Contact contact = ContactDaoHelper.getInstance().getContactByNum(member.getPhone());
                if (contact != null) {
                    contact.setMessage(member.getType());
                    mContacts.add(contact);
                } else {
                    contact = new Contact();
                    contact.setPhone(member.getPhone());
                    contact.setName(member.getName());
                    contact.setMessage(member.getType());
                    contact.setUid("");
                    mContacts.add(contact);
                }
                if (contact.getPhone().equals(mConference.getCreator())) {
                    admin = contact;
                }
            }
            // If no member matches the creator, admin is null and remove(null) changes nothing.
            // For example, members [A, creator, B] become [creator, A, B, "+"].
            mContacts.remove(admin);
            //将创建者放入列表第一位
            if (admin != null) {
                mContacts.add(0, admin);
            }

            //设置“+”
            Contact contact = new Contact();
            contact.setPhone("");
            contact.setName("");
            contact.setUid("");
            contact.setMessage("");
            mContacts.add(contact);
        }
        // The header shows the creator: the user's own account when they created it, otherwise the
        // conference's creator name. The creator's avatar is shown only if that number is in local
        // contacts.
        if (isCreator) {
            Account account = AccountManager.getInstance().getAccount();
            if (ivAvatar != null) {
                HeadImgCreate.getAvatarBitmap(ivAvatar, account.getUserId(),  account.getAvatarTime(),account.getName());
            }
            if (tvName != null) {
                tvName.setText(account.getName());
            }
        } else {
            String name = mConference.getCreator_name();
            Contact contact = ContactDaoHelper.getInstance().getContactByNum(mConference.getCreator());
            if (ivAvatar != null && contact != null) {
                HeadImgCreate.getAvatarBitmap(ivAvatar, contact.getUid(),  contact.getAvatarTime(),name);
            }
            if (tvName != null) {
                tvName.setText(name);
            }
        }
    }

    protected void initAdapter() {
        // Non-creators lose the last entry, which is the "+" placeholder. The emptiness check
        // skips removal when no members were loaded.
        if (!isCreator && !mContacts.isEmpty()) {
            mContacts.remove(mContacts.size() - 1);
        }
        mAdapter = new ConfMemberAdapter(getActivity(), mContacts, isCreator,isShowDelete);
        gvMember.setAdapter(mAdapter);
    }

    protected boolean isConferenceHeldToday(Date conferenceTime){
        boolean b=false;
        // A null time never counts as today.
        if(conferenceTime==null){
            return b;
        }
        Date now=new Date();
        now.setTime(System.currentTimeMillis());
        // Compares year, month and day in the device's default time zone, so 23:59 and 00:01 on
        // the next day are different days even though they are two minutes apart.
        GregorianCalendar calendar1 = new GregorianCalendar();
        calendar1.setTime(now);
        int year1 = calendar1.get(java.util.Calendar.YEAR);
        int month1 = calendar1.get(java.util.Calendar.MONTH);
        int day1 = calendar1.get(java.util.Calendar.DAY_OF_MONTH);

        GregorianCalendar calendar2 = new GregorianCalendar();
        calendar2.setTime(conferenceTime);
        int year2 = calendar2.get(java.util.Calendar.YEAR);
        int month2 = calendar2.get(java.util.Calendar.MONTH);
        int day2 = calendar2.get(java.util.Calendar.DAY_OF_MONTH);
        b= year1 == year2 && month1 == month2 && day1 == day2;
        return b;
    }

    //点击事件处理
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnExit:
                action();
                break;
        }
    }

    public void action() {
        // Deleting needs both the conference and its token. The dialog is opened afterwards and
        // closed by a later event or cancelDialog.
        if (!NetworkUtil.isNetworkAvailable(getActivity())) {
            ToastUtil.showToast(getActivity(), R.string.network_ill);
            return;
        }

        TeleConferenceManager.getInstance().deleteConference(mConference, confToken);
        showDialog();

    }

    /**
     * Receives every IEventType posted while registered and does nothing with it here.
     */
    @Override
    public void onEventMainThread(IEventType event) {

    }

    //修改界面数据
    public void refreshData(TeleConferenceBean conference) {
        // Replaces the conference and rebuilds the member list and adapter from it.
        mConference = conference;
        refreshConference();
    }

    //初始化参会人、创建数据源、设置数据
    protected void refreshConference() {
        initContacts();
        initAdapter();
    }

    public boolean checkType() {
        // Returns true as soon as any member's type is "online", and false when there are no
        // members.
        if (mConference.getMembers() == null || mConference.getMembers().isEmpty()) {
            return false;
        }
        for (MemberBean member : mConference.getMembers()) {
            if (member.getType().equals("online")) {
                return true;
            }
        }
        return false;
    }

    List<MemberBean> members;


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Activity activity = getActivity();
        // Cancelled results and results without data are ignored.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }

        switch (requestCode) {
            case 109://添加参会人
                // contact_list is the full selection to show, and new_contact_list holds only the
                // contacts to add on the server.
                List<Contact> contacts = ((List<Contact>) data.getSerializableExtra("contact_list"));
                List<Contact> newContacts = ((List<Contact>) data.getSerializableExtra("new_contact_list"));
                addMembers(contacts, newContacts);

                break;
        }
    }

    public void cancelDialog() {
        // Safe to call when no dialog was ever created.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    private void addMembers(List<Contact> contacts, List<Contact> newContacts) {
        showDialog();
        // The selection is kept until updateMember applies it, then cleared.
        updateContats.clear();
        updateContats.addAll(contacts);
        TeleConferenceManager.getInstance().addConfernceMembers(mConference.getConf_id(), newContacts, confToken);
    }

    private void addMembers(List<Contact> contacts) {
        showDialog();
        updateContats.clear();
        updateContats.addAll(contacts);
        // This variant sends the same list that it stores for display.
        TeleConferenceManager.getInstance().addConfernceMembers(mConference.getConf_id(), contacts, confToken);
    }

    List<Contact> updateContats;

    public void showDialog() {
        if (mDialog == null) {
            // Created lazily and reused, so every caller shares one dialog.
            mDialog = DialogFactory.getLoadingDialog(getActivity(), "");
        }
        mDialog.show();
    }

    public void deleteMember(int position) {
        // The position indexes mContacts, which with the creator first and the "+" entry last
        // matches the grid order.
        mContacts.remove(position);
        mAdapter.notifyDataSetChanged();
    }

    public void updateMember(UpdateMemberEvent updateMemberEvent) {
        // Action 0 adds the stored selection. Action 1 removes the first stored contact, or passes
        // null when none is stored. Any other action only closes the dialog and clears the
        // selection.
        if (updateMemberEvent.getAction() == 0) {
            mAdapter.addData(updateContats);
        } else if (updateMemberEvent.getAction() == 1) {
            if (updateContats.size() > 0) {
                mAdapter.remove(updateContats.get(0));
            } else {
                mAdapter.remove(null);
            }
        }
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        updateContats.clear();

    }

    public void updateConf(UpdateConfEvent updateConfEvent) {
        // Stores the new conference without redrawing, and subclasses add their own handling.
        mConference = updateConfEvent.getConference();
    }

}
