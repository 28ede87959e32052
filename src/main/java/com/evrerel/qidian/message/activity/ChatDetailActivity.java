/*
 * Shows and edits the settings of one conversation, either a group chat or a one-to-one chat,
 * chosen by the "type" extra that the two static launchers set. onCreate loads the group or
 * contact, its conversation and its member list from the local DAO helpers. It builds the member
 * grid with trailing "plus"/"delete" placeholder entries and sets the switches before their
 * listeners are attached. For a group the user belongs to, it then refreshes the group from the
 * server on a background executor. Rename, quit and kick go through the handler after a delay, and
 * their results return as GroupEditEvent on the main thread, where the loading dialog is closed.
 * contactList, members and isInDeleteMode are shared state that setModeInDelete,
 * refreshGroupItemView and the event handler must keep consistent.
 */
package com.evrerel.qidian.message.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.RCSApp;
import com.evrerel.qidian.app.db.bean.Contact;
import com.evrerel.qidian.app.db.bean.Conversation;
import com.evrerel.qidian.app.db.bean.GroupEQ;
import com.evrerel.qidian.app.db.bean.Notification;
import com.evrerel.qidian.app.db.daohelper.ContactDaoHelper;
import com.evrerel.qidian.app.db.daohelper.ConversationDaoHelper;
import com.evrerel.qidian.app.db.daohelper.GroupDaoHelper;
import com.evrerel.qidian.app.db.daohelper.MessageDaoHelper;
import com.evrerel.qidian.app.db.daohelper.NotificationDaoHelper;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.app.event.main.ConvChangeEvent;
import com.evrerel.qidian.app.event.message.GroupEditEvent;
import com.evrerel.qidian.app.event.message.GroupOperateEvent;
import com.evrerel.qidian.app.event.message.SuicideEvent;
import com.evrerel.qidian.common.base.activity.BaseEventActivity;
import com.evrerel.qidian.common.utils.BitmapUtil;
import com.evrerel.qidian.common.utils.DialogFactory;
import com.evrerel.qidian.common.utils.MyLogger;
import com.evrerel.qidian.workmoments.util.ToastUtil;
import com.evrerel.qidian.main.activity.MainTabActivity;
import com.evrerel.qidian.main.manager.AccountManager;
import com.evrerel.qidian.message.adapter.ChatDetailGridViewAdapter;
import com.evrerel.qidian.message.manager.GroupManager;
import com.evrerel.qidian.message.utils.MsgUtils;
import com.evrerel.qidian.common.view.widget.ExpandableHeightGridView;
import com.evrerel.qidian.workmoments.http.NetworkUtil;
import com.littlec.sdk.entity.CMGroup;
import com.littlec.sdk.entity.CMMember;
import com.littlec.sdk.manager.CMIMHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ChatDetailActivity extends BaseEventActivity {

    // 聊天详情传递类型标志
    public static final int FROM_WITH_GROUP = 1; // 从群聊中进来
    public static final int FROM_WITH_CONTACT = 2; // 从单聊中进来

    /**
     * Read from the "type" extra, with 0 when it is absent; every later branch switches on
     * FROM_WITH_GROUP or FROM_WITH_CONTACT.
     */
    private int from_type; // 群组详情的类型
    private RelativeLayout rl_msg_detail_group_info; // 群信息
    private LinearLayout ll_msg_detail_group_name; // 群名称容器
    private LinearLayout ll_msg_detail_group_search; // 群聊搜索
    private LinearLayout ll_msg_detail_clean; // 清空消息
    private LinearLayout ll_msg_detail_quit_group; // 退出删除群聊
    private LinearLayout ll_msg_detail_save;  // 收藏

    private TextView tv_msg_detail_group_members; // 群成员数目
    private TextView tv_msg_detail_set_group_name; // 群名称
    private Switch switch_msg_detail_up; // 置顶
    private Switch switch_msg_detail_mute; // 免打扰
    private Switch switch_msg_detail_save; // 收藏

    private Conversation conversation = null;
    private GroupEQ group = null;
    private Contact contact;
    private List<Contact> contactList; // 成员网格的数据
    private ChatDetailGridViewAdapter mChatDetailGridViewAdapter; // 成员网格适配器
    private ExpandableHeightGridView mContactGridView; // 成员网格
    /**
     * While true, the chairman's grid holds only real members, with the placeholder tiles removed,
     * and the right-hand title button is visible.
     */
    private boolean isInDeleteMode = false; // 是否处于删除成员模式

    /**
     * Count of real members only, taken from contactList.size() before any placeholder entry is
     * appended, so it feeds the "N人" label directly.
     */
    private int members = 0; // 群成员数量

    /**
     * Replaced by each confirm action that shows progress, and dismissed either by handler message
     * 2 or by the matching GroupEditEvent result.
     */
    public Dialog loadingDialog;

    private Runnable mUpdateGroupRunnable = null;
    /**
     * Kept as fields so that removeCallbacks can cancel a still-pending post of the same runnable;
     * they are only created on the group path.
     */
    private Runnable mSaveGroupRunnable = null;
    private Runnable mUnSaveGroupRunnable = null;

    /**
     * Opens the screen in group mode; the id must match a group stored locally, because initDatas
     * loads it from GroupDaoHelper.
     */
    public static void startChatDetailActivityWithGroup(Context context, String group_id) {
        Intent intent = new Intent(context, ChatDetailActivity.class);
        intent.putExtra("type", FROM_WITH_GROUP);
        intent.putExtra("group_id", group_id);
        context.startActivity(intent);
    }

    /**
     * Opens the screen in one-to-one mode for a contact uid that must exist in ContactDaoHelper.
     */
    public static void startChatDetailActivityWithContact(Context context, String contact_uid) {
        Intent intent = new Intent(context, ChatDetailActivity.class);
        intent.putExtra("type", FROM_WITH_CONTACT);
        intent.putExtra("contact_uid", contact_uid);
        context.startActivity(intent);
    }

    /**
     * 获取当前删除模式
     */
    public boolean isInModeDelete() {
        return isInDeleteMode;
    }

    /**
     * 设置当前的删除模式
     */
    public void setModeInDelete(boolean isInDeleteMode) {
        // Only the chairman's list changes here, where chairman means group.getChairman() equals
        // "userId_corpId" (user "u1" in corp "c9" gives "u1_c9"). Entering delete mode drops the
        // last two entries, the delete and plus tiles, so [m1,m2,m3,plus,delete] becomes
        // [m1,m2,m3]. The adapter is not notified here, so callers refresh the grid.
        this.isInDeleteMode = isInDeleteMode;
        if (isInDeleteMode) {
            tvRight.setVisibility(View.VISIBLE);
            // 群主进入删除模式时，移除末尾的添加和删除按钮项
            if(from_type== FROM_WITH_GROUP
                    && !group.getChairman().isEmpty()
                    && group.getChairman()
                    .equals(AccountManager.getInstance().getAccount().getUserId()
                            + "_" + AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id())) {

                contactList.remove(contactList.size() - 1);
                contactList.remove(contactList.size() - 1);
            }
        } else {
            // Leaving delete mode appends plus again, and delete only while more than one member
            // remains, so a lone chairman gets [m1,plus].
            tvRight.setVisibility(View.GONE);
            // 如果是群主，允许删除特定的某个成员
            if(from_type== FROM_WITH_GROUP
                    && !group.getChairman().isEmpty()
                    && group.getChairman()
                    .equals(AccountManager.getInstance().getAccount().getUserId()
                            + "_" + AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id())) {
                Contact contact_Old_plus = new Contact();
                contact_Old_plus.setUid("plus");
                contactList.add(contact_Old_plus);
                if(members>1) {
                    Contact contact_Old_delete = new Contact();
                    contact_Old_delete.setUid("delete");
                    contactList.add(contact_Old_delete);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detail);
        setSwitchs();
        initDatas();
        setListners();
        updateGroupFromServer();
    }

    private void findViews() {
        rl_msg_detail_group_info = (RelativeLayout) findViewById(R.id.rl_msg_detail_group_info);
        ll_msg_detail_group_name = (LinearLayout) findViewById(R.id.ll_msg_detail_group_name);
        ll_msg_detail_group_search = (LinearLayout) findViewById(R.id.ll_msg_detail_group_search);
        ll_msg_detail_clean = (LinearLayout) findViewById(R.id.ll_msg_detail_clean);
        ll_msg_detail_quit_group = (LinearLayout) findViewById(R.id.ll_msg_detail_quit_group);
        ll_msg_detail_save = (LinearLayout) findViewById(R.id.ll_msg_detail_save);
        tv_msg_detail_group_members = (TextView) findViewById(R.id.tv_msg_detail_group_members);
        tv_msg_detail_set_group_name = (TextView) findViewById(R.id.tv_msg_detail_set_group_name);
        switch_msg_detail_up = (Switch) findViewById(R.id.switch_msg_detail_up);
        switch_msg_detail_mute = (Switch) findViewById(R.id.switch_msg_detail_mute);
        switch_msg_detail_save = (Switch) findViewById(R.id.switch_msg_detail_save);
        mContactGridView = (ExpandableHeightGridView) findViewById(R.id.gv_msg_detail);
    }

    private void initDatas() {
        from_type = getIntent().getIntExtra("type", 0);

        switch (from_type) {
            case FROM_WITH_GROUP:
                // The conversation address of a group is its group id, and of a contact it is
                // "uid_corpId". The conversation may still be null here; checkConversation creates
                // it lazily when first needed.
                group = GroupDaoHelper.getInstance().getGroupByGroupId(getIntent().getStringExtra("group_id"));
                conversation = ConversationDaoHelper.getInstance().getConversationByAddress(group.getGroup_id());
                contactList = MsgUtils.getContacListFromGroup(group, null);

                mSaveGroupRunnable = new Runnable() {
                    @Override
                    public void run() {
                        GroupManager.getInstance().saveGroupOnServer(group.getGroup_id());
                    }
                };

                mUnSaveGroupRunnable = new Runnable() {
                    @Override
                    public void run() {
                        GroupManager.getInstance().unSaveGroupOnServer(group.getGroup_id());
                    }
                };

                break;
            case FROM_WITH_CONTACT:

                contact = ContactDaoHelper.getInstance().getContactByUid(getIntent().getStringExtra("contact_uid"));
                conversation = ConversationDaoHelper.getInstance().getConversationByAddress(contact.getUid() + "_"
                        + AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id());
                contactList = new ArrayList<>();
                contactList.add(contact);

                break;
        }

        // members is fixed before the placeholders are added. A chairman of a 3-member group ends
        // with 5 entries: [m1,m2,m3,plus,delete]. Other users and contacts get only plus.
        members = contactList.size();
        Contact contact_Old_plus = new Contact();
        contact_Old_plus.setUid("plus");
        contactList.add(contact_Old_plus);

        // 如果是群主，允许删除特定的某个成员
        if(from_type==FROM_WITH_GROUP
                && !group.getChairman().isEmpty()
                && group.getChairman()
                .equals(AccountManager.getInstance().getAccount().getUserId()
                        + "_" + AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id())) {
            Contact contact_Old_delete = new Contact();
            contact_Old_delete.setUid("delete");
            contactList.add(contact_Old_delete);
        }

        // checkType needs contactList to be complete and the views already found.
        checkType();
    }

    @Override
    protected void initView() {
        super.initView();

        tvLeftText.setText(R.string.conversationDetail);
        tvTitle.setText("");
        // The right button stays hidden until delete mode is entered, and then serves as the
        // "done" action handled in clickRight.
        tvRight.setVisibility(View.GONE);
        tvRight.setText(R.string.done_action);

        findViews();
    }

    /**
     * Sets row visibility and the initial switch states for the mode. The top switch is only set
     * when a conversation exists; otherwise it keeps its layout default. Mute is checked when the
     * notification's _notify is non-zero, and save when group.getSave() is non-zero.
     */
    private void checkType() {
        switch (from_type) {
            case FROM_WITH_GROUP:
                mChatDetailGridViewAdapter = new ChatDetailGridViewAdapter(this, contactList, R.layout.msg_detail_grid_item, FROM_WITH_GROUP, group.getGroup_id());
                mContactGridView.setExpanded(true);
                mContactGridView.setAdapter(mChatDetailGridViewAdapter);
                ll_msg_detail_save.setVisibility(View.VISIBLE);
                ll_msg_detail_group_name.setVisibility(View.VISIBLE);

                tv_msg_detail_group_members.setText(members + "人");
                tv_msg_detail_set_group_name.setText(group.getSubject());

                // Makes sure a Notification record exists for this address, so the mute state can
                // always be read.
                Notification notification = MsgUtils.createNotificationIfNotExits(group.getGroup_id());
                if (conversation != null) {
                    if (conversation.getTop() != 0) {
                        switch_msg_detail_up.setChecked(true);
                    } else {
                        switch_msg_detail_up.setChecked(false);
                    }
                }
                if (notification.get_notify() == 0) {
                    switch_msg_detail_mute.setChecked(false);
                } else {
                    switch_msg_detail_mute.setChecked(true);
                }

                if (group.getSave() == 0) {
                    switch_msg_detail_save.setChecked(false);
                } else {
                    switch_msg_detail_save.setChecked(true);
                }

                break;
            case FROM_WITH_CONTACT:
                // One-to-one mode hides all group rows, so the save switch and its group-based
                // listener are not reachable.
                rl_msg_detail_group_info.setVisibility(View.GONE);
                ll_msg_detail_group_name.setVisibility(View.GONE);
                ll_msg_detail_quit_group.setVisibility(View.GONE);
                ll_msg_detail_save.setVisibility(View.GONE);

                mChatDetailGridViewAdapter = new ChatDetailGridViewAdapter(this, contactList, R.layout.msg_detail_grid_item, FROM_WITH_CONTACT, "");
                mContactGridView.setExpanded(true);
                mContactGridView.setAdapter(mChatDetailGridViewAdapter);

                // Uses the same "uid_corpId" key as initDatas and checkConversation, so mute state
                // and conversation refer to the same chat.
                Notification notification_c = MsgUtils.createNotificationIfNotExits(contact.getUid() + "_"
                        + AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id());
                if (conversation != null) {
                    if (conversation.getTop() != 0) {
                        switch_msg_detail_up.setChecked(true);
                    } else {
                        switch_msg_detail_up.setChecked(false);
                    }
                }
                if (notification_c.get_notify() == 0) {
                    switch_msg_detail_mute.setChecked(false);
                } else {
                    switch_msg_detail_mute.setChecked(true);
                }

                break;
        }
    }

    private void setListners() {
        ll_msg_detail_quit_group.setOnClickListener(this);
        ll_msg_detail_clean.setOnClickListener(this);
        ll_msg_detail_group_name.setOnClickListener(this);
        // Image loading is paused during both scroll and fling, the two true arguments.
        mContactGridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        switch_msg_detail_up.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Called first so that a chat without a stored conversation gets one;
                // conversation.getId() below depends on it.
                checkConversation();
                if (isChecked) {
                    ConversationDaoHelper.getInstance().setConversationTop(""+conversation.getId());
                } else {
                    ConversationDaoHelper.getInstance().setConversationNotTop(""+conversation.getId());
                }
            }
        });
        switch_msg_detail_mute.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkConversation();
                if (isChecked) {
                    MobclickAgent.onEvent(ChatDetailActivity.this, "MessageEnableMute");
                    // Mute is stored per recipient address as _notify 1 (muted) or 0. This is the
                    // key checkType reads back. The two events that follow tell other screens the
                    // conversation changed, and the GroupOperateEvent carries an empty group id.
                    Notification notification = MsgUtils.createNotificationIfNotExits(conversation.getRecipient_address());
                    notification.set_notify(1);
                    NotificationDaoHelper.getInstance().updateData(notification);
                    EventBus.getDefault().post(new ConvChangeEvent(2));
                    EventBus.getDefault().post(new GroupOperateEvent("", 2, ""));
                } else {
                    MobclickAgent.onEvent(ChatDetailActivity.this, "MessageDisableMute");
                    Notification notification = MsgUtils.createNotificationIfNotExits(conversation.getRecipient_address());
                    notification.set_notify(0);
                    NotificationDaoHelper.getInstance().updateData(notification);
                    EventBus.getDefault().post(new ConvChangeEvent(2));
                    EventBus.getDefault().post(new GroupOperateEvent("", 2, ""));
                }
            }
        });
        switch_msg_detail_save.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only reachable in group mode, because the save row is hidden for contacts, so
                // group is set here.
                checkConversation();
                if (isChecked) {
                    MobclickAgent.onEvent(ChatDetailActivity.this, "MessageSaveGroup");
                    group.setSave(1);
                    GroupDaoHelper.getInstance().updateData(group);
                    // The local flag is written at once, and the server call waits 500 ms;
                    // removeCallbacks first means repeated toggles in the same direction produce a
                    // single server call.
                    RCSApp.getInstance().getMainThreadHandler().removeCallbacks(mSaveGroupRunnable);
                    RCSApp.getInstance().getMainThreadHandler().postDelayed(mSaveGroupRunnable, 500);
                } else {
                    MobclickAgent.onEvent(ChatDetailActivity.this, "MessageNotSaveGroup");
                    group.setSave(0);
                    GroupDaoHelper.getInstance().updateData(group);
                    RCSApp.getInstance().getMainThreadHandler().removeCallbacks(mUnSaveGroupRunnable);
                    RCSApp.getInstance().getMainThreadHandler().postDelayed(mUnSaveGroupRunnable, 500);
                }
            }
        });
    }

    /**
     * Creates and stores the conversation on first use, passing 0 on the contact path and 1 on the
     * group path. Later calls reuse the cached object.
     */
    private void checkConversation() {
        if (conversation == null) {
            if (from_type == FROM_WITH_CONTACT) {
                conversation = MsgUtils.createConvertionIfNoExits(contact.getUid() + "_"
                        + AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id(), 0);
            } else {
                conversation = MsgUtils.createConvertionIfNoExits(group.getGroup_id(), 1);
            }
        }
    }

    @Override
    public void onEventMainThread(IEventType event) {
        if(event instanceof SuicideEvent) {
            finish();
        } else if(event instanceof GroupOperateEvent) {
            final GroupOperateEvent ev = (GroupOperateEvent) event;
            if(group==null||!ev.getGroup_id().equals(group.getGroup_id())) {
                return ;
            }
            switch(ev.getType()) {
                // Type 0 rebuilds the grid from group.getMembers(). It also redraws the name,
                // because updateGroupFromServer mutates this same group object before posting.
                case 0: // 群成员变化
                    refreshGroupItemView();
                    tv_msg_detail_set_group_name.setText(group.getSubject());
                    break;
                case 1: // 群修改名称
                    tv_msg_detail_set_group_name.setText(group.getSubject());
                    break;
            }
        } else if (event instanceof GroupEditEvent) {
            final GroupEditEvent ev = (GroupEditEvent) event;
            if(group==null||!ev.getGroup_id().equals(group.getGroup_id())) {
                return ;
            }
            switch (ev.getType()) {
                case 0:// 退出群聊
                    if(((GroupEditEvent) event).getGroup_id().equals(group.getGroup_id())){
                        // Closes the dialog opened by the quit confirmation. Response 0 means
                        // success, and leaves for the main tab screen.
                        loadingDialog.dismiss();
                        if (ev.getResponse() == 0) {
                            MainTabActivity.startFromLoginActivity(this);
                        } else {
                            Toast.makeText(ChatDetailActivity.this, "群聊退出失败，请稍后再试", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case 1: // 群添加成员
                    if (ev.getResponse() == 0) {
                        // On success the event's message is the new member string. It is stored on
                        // the group before the grid is rebuilt from it.
                        String newMembers = (String) ev.getMsg();
                        group.setMembers(newMembers);
                        refreshGroupItemView();
                    } else {
                        Toast.makeText(ChatDetailActivity.this, "邀请新成员失败!", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 2: // 群移除成员
                    // The event's message is the kicked Contact. contactList.remove removes the
                    // first entry equal to it by Contact.equals, and the group is reloaded from
                    // the database to pick up stored changes.
                    Contact kickContact = (Contact) ev.getMsg();
                    if(ev.getResponse() == 0) {
                        MyLogger.getLogger().d(kickContact.getName() + "[" + kickContact.getUid() + "] is delete");
                        group = GroupDaoHelper.getInstance().getGroupByGroupId(group.getGroup_id());
                        contactList.remove(kickContact);
                        mChatDetailGridViewAdapter.notifyDataSetChanged();
                        // When only one member is left, delete mode ends. Starting from 2 members
                        // in delete mode, one kick gives members 1 and a list of [m1,plus].
                        members--;
                        tv_msg_detail_group_members.setText(members + "人");
                        if (members == 1) {
                            setModeInDelete(false);
                        }
                    } else {
                        Toast.makeText(ChatDetailActivity.this, "群成员" + kickContact.getName() + "移除失败", Toast.LENGTH_SHORT).show();
                    }
                    loadingDialog.dismiss();
                    break;
                case 3: // 群修改名称
                    if (ev.getResponse() == 0) {
                        // On success the event's message is the new name. It updates both the
                        // label and the in-memory group.
                        String newName = (String) ev.getMsg();
                        tv_msg_detail_set_group_name.setText(newName);
                        group.setSubject(newName);
                    } else {
                        Toast.makeText(ChatDetailActivity.this, "群名称修改失败!", Toast.LENGTH_SHORT).show();
                    }
                    loadingDialog.dismiss();
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_msg_detail_group_name: // 修改群聊名称
                if(!NetworkUtil.isNetworkAvailable(this)) {
                    ToastUtil.showToast(this, getString(R.string.hint_network_error));
                    break;
                }
                if (!isInDeleteMode) {
                    Dialog dialog = DialogFactory.getInputDialog(this, "请输入群聊名称",
                            "群名称", tv_msg_detail_set_group_name.getText().toString(),
                            "取消", "确定", null, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    MobclickAgent.onEvent(ChatDetailActivity.this, "MessageUpdateGroupName");
                                    loadingDialog = DialogFactory.getLoadingDialog(ChatDetailActivity.this, "正在更改群名称…");
                                    loadingDialog.show();
                                    Message msg = handler.obtainMessage();
                                    msg.what = 3;
                                    Bundle data = new Bundle();
                                    // The input dialog hands the typed name over as the confirm
                                    // button's tag.
                                    data.putString("subject", v.getTag().toString());
                                    msg.setData(data);
                                    // After 2000 ms handler case 3 sends the rename, and the
                                    // result comes back as GroupEditEvent type 3, which closes the
                                    // dialog.
                                    handler.sendMessageDelayed(msg, 2000);
                                }
                            });
                    dialog.show();
                }
                break;
            case R.id.ll_msg_detail_clean: // 清除消息
                if (!isInDeleteMode) {
                    Dialog dialog = DialogFactory.getConfirmDialog(this, "确定清空所有聊天记录吗?",
                            "取消", "清空", null, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    checkConversation();
                                    loadingDialog = DialogFactory.getLoadingDialog(ChatDetailActivity.this, "正在清空聊天记录…");
                                    loadingDialog.show();
                                    // Messages are deleted locally and at once. The delayed
                                    // message 2 only closes the progress dialog 2 seconds later,
                                    // so no network check is needed.
                                    MessageDaoHelper.getInstance().deleteList(MessageDaoHelper.getInstance().getAllMessageByConversation(conversation.getId()));
                                    handler.sendEmptyMessageDelayed(2, 2000);
                                }
                            });
                    dialog.show();
                }
                break;
            case R.id.ll_msg_detail_quit_group: // 退出群聊
                if(!NetworkUtil.isNetworkAvailable(this)) {
                    ToastUtil.showToast(this, getString(R.string.hint_network_error));
                    break;
                }
                if (!isInDeleteMode) {
                    Dialog dialog = DialogFactory.getConfirmDialog(this, "删除并退出后，将不再接收此群聊消息", "取消", "退出", null, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            checkConversation();
                            loadingDialog = DialogFactory.getLoadingDialog(ChatDetailActivity.this, "正在退出群聊…");
                            loadingDialog.show();
                            // Handler case 1 quits after 2000 ms, and GroupEditEvent type 0
                            // reports the result.
                            handler.sendEmptyMessageDelayed(1, 2000);
                        }
                    });
                    dialog.show();
                }
                break;
        }
    }

    // 1: 退出群聊, 2: 关闭加载框, 3: 修改群名称, 4: 移除群成员
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Cases 1, 3 and 4 use group, so they apply only in group mode. Case 4 expects a
            // Serializable Contact stored under the bundle key "contact".
            switch (msg.what) {
                case 1:
                    GroupManager.getInstance().quitGroup(group.getGroup_id());
                    break;
                case 2:
                    loadingDialog.dismiss();
                    break;
                case 3:
                    GroupManager.getInstance().setGroupSubject(group.getGroup_id(), msg.getData().getString("subject"));
                    break;
                case 4:
                    GroupManager.getInstance().kickGroupMember(group.getGroup_id(), (Contact) msg.getData().getSerializable("contact"));
                    break;
            }

        }
    };

    @Override
    protected void clickRight() {
        setModeInDelete(false);
        mChatDetailGridViewAdapter.notifyDataSetChanged();
    }

    /**
     * The check prefixes ";" so that the first entry matches too. With members "a_c1;b_c1" and
     * user "b", the string ";a_c1;b_c1" contains ";b_", but user "ab" would not match "b_".
     */
    private void updateGroupFromServer() {
        // The user id is matched as a whole "uid_" entry of the stored member string.
        // The refresh runs on the app executor and reports back through GroupOperateEvent.
        if (group!=null && (";" + group.getMembers()).contains(";" + AccountManager.getInstance().getAccount().getUserId() + "_")) {
            mUpdateGroupRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        // Three separate server calls. Any exception is printed and swallowed, so
                        // nothing is saved or posted.
                        String subject = CMIMHelper.getCmGroupManager().getGroupNamefromServer(group.getGroup_id());
                        CMGroup cmGroup = CMIMHelper.getCmGroupManager().getGroupInfoFromServer(group.getGroup_id());
                        List<CMMember> memberArrayList = cmGroup.getMembers();
                        CMMember cmMember = CMIMHelper.getCmGroupManager().getGroupOwnerfromServer(group.getGroup_id());

                        boolean isChange = false;
                        GroupOperateEvent ev = null;

                        // The group is only compared and updated when all three server results are
                        // non-null.
                        if (subject != null && memberArrayList != null && cmMember != null) {
                            String membersUid = MsgUtils.getGroupMembersUid(memberArrayList, null);
                            if (!subject.equals(group.getSubject())) {
                                isChange = true;
                                group.setSubject(subject);
                                // When several fields differ, ev is overwritten and the last one
                                // wins. A chairman change posts type 0, whose handler redraws both
                                // grid and name, so combined changes still show.
                                ev = new GroupOperateEvent(group.getGroup_id(),
                                        1, subject);
                            }
                            if (!membersUid.equals(group.getMembers())) {
                                isChange = true;
                                group.setMembers(membersUid);
                                ev = new GroupOperateEvent(group.getGroup_id(),
                                        0, membersUid);
                            }
                            if (!cmMember.getMemberId().equals(group.getChairman())) {
                                isChange = true;
                                group.setChairman(cmMember.getMemberId());
                                ev = new GroupOperateEvent(group.getGroup_id(),
                                        0, group.getMembers());
                            }
                            if (isChange) {
                                // The group is saved before the event is posted. onEventMainThread
                                // then runs on the main thread, even though this code runs on the
                                // executor.
                                GroupDaoHelper.getInstance().updateData(group);
                                EventBus.getDefault().post(ev);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            // The runnable mutates the shared group object from the background thread.
            RCSApp.getInstance().getExecutorServices().submit(mUpdateGroupRunnable);
        }
    }

    /**
     * 刷新群成员
     */
    private void refreshGroupItemView() {
        // Replaces contactList with a new list, so it is handed to the adapter through setmDatas
        // as well as notified. Placeholders are added only outside delete mode, and here the
        // delete tile depends only on chairmanship, not on the member count.
        contactList = MsgUtils.getContacListFromGroup(group,null);
        members = contactList.size();
        if (!isInDeleteMode) {
            Contact contact_Old_plus = new Contact();
            contact_Old_plus.setUid("plus");
            contactList.add(contact_Old_plus);
            if(!group.getChairman().isEmpty() && group.getChairman().equals(AccountManager.getInstance().getAccount().getUserId() + "_" + AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id())) {
                Contact contact_Old_delete = new Contact();
                contact_Old_delete.setUid("delete");
                contactList.add(contact_Old_delete);
            }
        }
        mChatDetailGridViewAdapter.setmDatas(contactList);
        mChatDetailGridViewAdapter.notifyDataSetChanged();
        tv_msg_detail_group_members.setText(members + "人");
    }

    private void setSwitchs() {
        // Each switch gets its own track drawable from a separate BitmapUtil call.
        switch_msg_detail_up.setTrackDrawable(BitmapUtil.getSwitchTrack(this));
        switch_msg_detail_mute.setTrackDrawable(BitmapUtil.getSwitchTrack(this));
        switch_msg_detail_save.setTrackDrawable(BitmapUtil.getSwitchTrack(this));
    }
}
