/*
 * Creates a new attendance group or edits the members of an existing one, depending on whether the
 * Intent carries a group_id. Members are picked in GroupMembersActivity and kept as Contacts in
 * membersList. In create mode, "next" passes the name and the joined member ids on to
 * SignInRulesActivity and closes this screen. In edit mode, the current members are loaded through
 * SignInMgr and come back as a GetMembersEvent. Saving calls changeMembers, and a successful
 * ChangeGRoupMembersEvent broadcasts RefreshGroupListEvent before closing.
 */
package com.evrerel.qidian.attendance2.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.db.bean.Contact;
import com.evrerel.qidian.app.event.attendence2.ChangeGRoupMembersEvent;
import com.evrerel.qidian.app.event.attendence2.GetMembersEvent;
import com.evrerel.qidian.app.event.attendence2.RefreshGroupListEvent;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.attendance2.bean.UserBean;
import com.evrerel.qidian.attendance2.manager.SignInMgr;
import com.evrerel.qidian.common.base.activity.BaseEventActivity;
import com.evrerel.qidian.workmoments.util.ToastUtil;
import com.evrerel.qidian.main.manager.AccountManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：新增考勤组
 */
public class NewGroupActivity extends BaseEventActivity {

    private EditText mEt_group_name;
    private TextView mTv_admins;
    private TextView mTv_members;
    private TextView tv_next;

    /**
     * Set in initData from whether group_id is empty; it decides what the tv_next button does.
     */
    private boolean isNewGroup = true;
    private String group_id;
    private String group_name;

    /**
     * Selected members; it is replaced by the picker's result and appended to by GetMembersEvent.
     */
    private ArrayList<Contact> membersList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_group);
        initData();
    }

    @Override
    protected void initView() {
        super.initView();
        initNavigation(0, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        setTitle("新增考勤组");

        mEt_group_name = (EditText) findViewById(R.id.et_group_name);
        mTv_admins = (TextView) findViewById(R.id.tv_admins);
        mTv_members = (TextView) findViewById(R.id.tv_members);
        View rl_add_members = findViewById(R.id.rl_add_members);
        View rl_add_admins = findViewById(R.id.rl_add_admins);
        tv_next = (TextView) findViewById(R.id.tv_next);

        rl_add_members.setOnClickListener(this);
        rl_add_admins.setOnClickListener(this);
        tv_next.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        group_id = getIntent().getStringExtra("group_id");
        group_name = getIntent().getStringExtra("group_name");
        // A group name that arrives with the Intent is fixed; the field is locked so it cannot be
        // changed.
        if (!TextUtils.isEmpty(group_name)) {
            mEt_group_name.setText(group_name);
            mEt_group_name.setEnabled(false);
        }

        //新增或是编辑考勤组
        if (TextUtils.isEmpty(group_id)) {
            isNewGroup = true;
            tv_next.setText("下一步");
        } else {
            isNewGroup = false;
            tv_next.setText("保存");
            //编辑考勤组成员
            String crop_id = AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id() + "";
            // The result arrives as a GetMembersEvent in onEventMainThread.
            SignInMgr.getInstance().getStatisticsMembers(crop_id, group_id);
        }
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_add_admins://添加管理员
                Intent adminIntent = new Intent(this, GroupAdminsActivity.class);
                startActivityForResult(adminIntent, 100);
                break;

            case R.id.rl_add_members:
                //添加考勤成员
                Intent membersIntent = new Intent(this, GroupMembersActivity.class);
                // The current selection is passed in so the picker can start from it.
                membersIntent.putExtra("members", membersList);
                startActivityForResult(membersIntent, 102);
                break;

            case R.id.tv_next:
                String user_id = AccountManager.getInstance().getAccount().getUserId();
                String crop_id = AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id() + "";
                String group_name = mEt_group_name.getEditableText().toString();
                // Null when no members are chosen; TextUtils.isEmpty treats null as empty, so the
                // member check below still catches it.
                String user_ids = getUserIdString(membersList);
                if (TextUtils.isEmpty(group_name)) {
                    ToastUtil.showToast(this, "小组名不能为空");
                } else if (TextUtils.isEmpty(user_ids)) {
                    ToastUtil.showToast(this, "考勤成员为空");
                } else {
                    if (isNewGroup) {
                        SignInRulesActivity.showNewGroupActivity(this, group_name, user_ids);
                        finish();
                    } else {
                        SignInMgr.getInstance().changeMembers(user_id, crop_id, group_id, user_ids);
                    }
                }
                break;
        }
    }

    /**
     * 将成员uid用逗号拼接，列表为空时返回null
     */
    private String getUserIdString(ArrayList<Contact> contacts) {
        String user_ids = null;
        if (contacts != null && contacts.size() > 0) {
            int len = contacts.size();
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < len; i++) {
                if (i == len - 1) {
                    stringBuilder.append(contacts.get(i).getUid());
                } else {
                    stringBuilder.append(contacts.get(i).getUid());
                    stringBuilder.append(",");
                }
            }
            user_ids = stringBuilder.toString();
        }
        return user_ids;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 102 && resultCode == Activity.RESULT_OK) {
            //接受选中的成员
            membersList = (ArrayList<Contact>) data.getSerializableExtra("contacts");
            if (membersList != null) {
                mTv_members.setText("已选" + membersList.size() + "人");
            }
        } else if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            //编辑小组管理员跳到这里直接finish

            finish();
        }
    }

    @Override
    public void onEventMainThread(IEventType event) {
        if (event instanceof GetMembersEvent) {
            GetMembersEvent groupMembersEvent = (GetMembersEvent) event;
            List<UserBean> listData = groupMembersEvent.getListData();
            // The loaded members are appended to membersList without clearing it first, so entries
            // already there stay.
            if (listData.size() > 0) {
                mTv_members.setText("已选" + listData.size() + "人");
                for (UserBean bean : listData) {
                    Contact contact = new Contact();
                    contact.setName(bean.getName());
                    contact.setUid(bean.getUser_id());
                    contact.setPhone(bean.getPhone());
                    membersList.add(contact);
                }
            }
        } else if (event instanceof ChangeGRoupMembersEvent) {
            ChangeGRoupMembersEvent goupMembersEvent = (ChangeGRoupMembersEvent) event;
            int flag = goupMembersEvent.getFlag();
            // Only a successful change triggers the refresh broadcast and closes the screen; any
            // other flag leaves the user on this screen.
            if (flag == 1) {
                //提醒列表刷新
                EventBus.getDefault().post(new RefreshGroupListEvent());
                finish();
            }
        }
    }
}
