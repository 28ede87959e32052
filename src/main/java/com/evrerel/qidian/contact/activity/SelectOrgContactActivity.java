/*
 * Lets the user pick contacts from an organisation tree shown by an embedded fragment, then acts
 * on the picks according to the request code it was launched with. It creates a new group chat
 * (99), turns a one-to-one chat into a group (100), invites people into an existing group (101),
 * re-sends a stored message to one contact (102), or returns the list to the caller (120). Picks
 * are read from the static mResults list when the user confirms. Group creation and invitation go
 * through the handler after a two-second delay. When a GroupEditEvent arrives on the EventBus, the
 * dialog is closed and the screen finishes. Other EventBus events keep the two button labels in
 * step with the fragment.
 */
package com.evrerel.qidian.contact.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.db.DbConstants.ConversationDbContants;
import com.evrerel.qidian.app.db.DbConstants.MessageDbContants;
import com.evrerel.qidian.app.db.bean.Contact;
import com.evrerel.qidian.app.db.bean.Conversation;
import com.evrerel.qidian.app.db.daohelper.ConversationDaoHelper;
import com.evrerel.qidian.app.db.daohelper.MessageDaoHelper;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.app.event.contact.ChangeNodeEvent;
import com.evrerel.qidian.app.event.contact.ChangeOrgEvent;
import com.evrerel.qidian.app.event.contact.SelectContactCountEvent;
import com.evrerel.qidian.app.event.message.GroupEditEvent;
import com.evrerel.qidian.common.base.activity.NewBaseActivity;
import com.evrerel.qidian.common.utils.BitmapUtil;
import com.evrerel.qidian.common.utils.DialogFactory;
import com.evrerel.qidian.workmoments.util.ToastUtil;
import com.evrerel.qidian.main.manager.AccountManager;
import com.evrerel.qidian.main.utils.CMUtils;
import com.evrerel.qidian.message.activity.MessageActivity;
import com.evrerel.qidian.message.fragment.SelectNetContactFragmentContainerForMessage;
import com.evrerel.qidian.message.manager.GroupManager;
import com.evrerel.qidian.message.utils.MsgUtils;
import com.littlec.sdk.entity.CMMember;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 选择联系人
 */
public class SelectOrgContactActivity extends NewBaseActivity {
    /**
     * Intent extra keys read in initDatas. For request codes 101 and 102, TITLE_NAME carries a
     * group id or a message id, not a title.
     */
    public static final String REQUEST_FROM_KEY = "request_from_key";
    public static final String SELECTED_UID_LIST = "selected_uid_list";
    public static final String TITLE_NAME = "title_name";
    public static final String HAS_ADD = "has_add";
    /**
     * 最大群聊人数
     */
    public static final String KEY_MAX_GROUP_MEMBER = "key_max_group_member";
    /**
     * Request code used by startSelectContactActivity when launching this screen for a result.
     */
    public static final int REQ_CODE_TO_MESSAGE = 1001;
    public static final int REQ_FROM_SIGN_IN = 120;//来自群签到页面的联系人选择

    public static final int MAX_NUM = 50;
    /**
     * Static and shared by every instance of this screen. initDatas replaces it with a new empty
     * list, and onDestroy sets it to null. onConfirm and the handler read it as the current
     * selection.
     */
    public static ArrayList<Contact> mResults;
    public SelectNetContactFragmentContainerForMessage containerFragment;
    /**
     * Created in onConfirm and dismissed when a GroupEditEvent arrives. onDestroy also dismisses
     * it if it is still showing.
     */
    private Dialog loading_dialog;
    /**
     * The default of -1 matches no case in onConfirm, so confirming with contacts picked does
     * nothing for an unknown caller.
     */
    private int requestFrom = -1;
    private ArrayList<Contact> mSelectContacts; //已经在群聊当中的联系人或者从转发界面携带过来的联系人
    /**
     * Taken from KEY_MAX_GROUP_MEMBER and falls back to 200 when the extra is absent.
     */
    private int maxNum; //最大群聊人数
    private Button btnSelectAll;
    private Button btnConfirm; //下一步按钮
    private FragmentManager fragmentManager;
    private FrameLayout flContactFragment;  //联系人界面
    private boolean hasAdd;
    /**
     * Only built when requestFrom is 102 and the message id resolves to a stored message.
     */
    private com.evrerel.qidian.app.db.bean.Message replyMessage;//用来回复的消息，如果是回复功能点过来的

    public com.evrerel.qidian.app.db.bean.Message getReplyMessage() {
        return replyMessage;
    }

    public void setReplyMessage(com.evrerel.qidian.app.db.bean.Message replyMessage) {
        this.replyMessage = replyMessage;
    }

    /**
     * The context must be an Activity, because it is cast before startActivityForResult is called.
     * HAS_ADD is not set here, so hasAdd stays false for callers that use this helper.
     */
    public static void startSelectContactActivity(Context context, int requestFrom, ArrayList<Contact> contactList, String name, int maxGroupMember) {
        Intent intent = new Intent(context, SelectOrgContactActivity.class);
        intent.putExtra(REQUEST_FROM_KEY, requestFrom);
        intent.putExtra(SELECTED_UID_LIST, contactList);
        intent.putExtra(TITLE_NAME, name);
        intent.putExtra(KEY_MAX_GROUP_MEMBER, maxGroupMember);
        ((Activity) context).startActivityForResult(intent, REQ_CODE_TO_MESSAGE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so onEventMainThread only receives events
        // while this screen exists.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_select_contact_withorg);
    }

    @Override
    public void initView() {
        super.initView();
        // findViews must run before initDatas, because initDatas calls updateMemberCount, which
        // writes to btnConfirm.
        findViews();
        setListeners();
        initDatas();
    }

    private void findViews() {
        flContactFragment = (FrameLayout) findViewById(R.id.fl_contact_fragment);
        btnConfirm = (Button) findViewById(R.id.btn_confirm);
        btnSelectAll = (Button) findViewById(R.id.btn_select_all);
        // Both buttons get the same rounded background, built from the inherited resId and
        // pressResId.
        btnSelectAll.setBackgroundDrawable(BitmapUtil.getColorCorner(resId, pressResId, this));
        btnConfirm.setBackgroundDrawable(BitmapUtil.getColorCorner(resId, pressResId, this));
        // Clicks on either button are routed through the onClick override below.
        btnSelectAll.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
    }

    private void initDatas() {
        Intent intent = getIntent();
        if (intent != null) {
            // Unchecked cast; the result is null when the extra is missing, and that case is
            // handled below.
            mSelectContacts = (ArrayList<Contact>) intent.getSerializableExtra(SELECTED_UID_LIST);
            requestFrom = intent.getIntExtra(REQUEST_FROM_KEY, -1);
            maxNum = getIntent().getIntExtra(KEY_MAX_GROUP_MEMBER, 200);
            hasAdd = getIntent().getBooleanExtra(HAS_ADD, false);
            String titleName = intent.getStringExtra(TITLE_NAME);
            // For 101 and 102 the TITLE_NAME extra is an id, so the default list title is shown
            // instead of it.
            if (!TextUtils.isEmpty(titleName) && !(requestFrom == 101 || requestFrom == 102)) {
                tvLeftText.setText(titleName);
            } else {
                tvLeftText.setText(getResources().getString(R.string.select_contacts_list));
            }
        }
        // A missing pre-selected list becomes an empty one, so the size calls and removeAll later
        // need no null checks.
        if (mSelectContacts == null) {
            mSelectContacts = new ArrayList<>();
        }

        // Starts each session with an empty selection in the shared static list.
        mResults = new ArrayList<>();
        if (requestFrom == 102) {
            /**
             * 转发消息，id用来定位Message，点击回复传递过来的消息列表
             */
            String id = getIntent().getStringExtra(TITLE_NAME);
            com.evrerel.qidian.app.db.bean.Message msg = MessageDaoHelper.getInstance().getDataById(id);
            if (msg != null) {
                // Copies the original's content, type, packet id, read flag, duration and play
                // state. It then stamps the copy as a new outgoing message that is ready to send.
                // Its conversation id is filled in only once a contact is chosen in onConfirm.
                replyMessage = new com.evrerel.qidian.app.db.bean.Message();
                replyMessage.setTime(new Date());
                replyMessage.setSend_recv(MessageDbContants.MSG_SEND);
                replyMessage.setRead(msg.getRead());
                replyMessage.setStatus(MessageDbContants.STATUS_READY);
                replyMessage.setContent_type(msg.getContent_type());
                // The sender address has the form userId_corpId; for example, user "u1" in
                // corporation "c9" gives "u1_c9".
                replyMessage.setAddress(AccountManager.getInstance().getAccount().getUserId() + "_" + AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id());
                replyMessage.setContent(msg.getContent());
                replyMessage.setPacket_id(msg.getPacket_id());
                replyMessage.setTask(MessageDbContants.NOT_TASK);
                replyMessage.setDuration(msg.getDuration());
                replyMessage.setPlay(msg.getPlay());
            }
        }
        tvRight.setVisibility(View.GONE);
        // mResults is still empty here, so the label shows only the pre-selected count, plus one
        // for request 101.
        updateMemberCount();
        if (fragmentManager == null)
            fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The fragment is added only the first time; afterwards the existing one is shown again.
        if (containerFragment == null) {
            containerFragment = new SelectNetContactFragmentContainerForMessage();
            transaction.add(R.id.fl_contact_fragment, containerFragment);
        } else {
            transaction.show(containerFragment);
        }
        // commit is asynchronous, so the setters below reach the fragment object before the
        // transaction has necessarily been applied.
        transaction.commit();
        containerFragment.setmSelectContact(mSelectContacts);
        containerFragment.setRequestFrom(requestFrom);
    }

    private void setListeners() {
    }

    /**
     * With this EventBus, a method named onEventMainThread receives every posted IEventType on the
     * main thread; unmatched event types are ignored.
     */
    public void onEventMainThread(IEventType event) {
        if (event instanceof SelectContactCountEvent) {
            int count = ((SelectContactCountEvent) event).getCount();
            if (count <= 0) {
                btnConfirm.setText("确定");
            } else {
                // For example, a count of 3 gives the label "确定(3)".
                btnConfirm.setText("确定" + "(" + count + ")");
            }
        } else if (event instanceof ChangeOrgEvent) {
            btnSelectAll.setText("全选");
        } else if (event instanceof ChangeNodeEvent) {
            // In search mode, or when the fragment reports that select-all should be offered, the
            // button offers "全选"; otherwise it offers "取消全选".
            if (containerFragment.isSearchMode()) { //搜索
                btnSelectAll.setText("全选");
            } else if (containerFragment.isShowSelectAll()) {
                btnSelectAll.setText("全选");
            } else {
                btnSelectAll.setText("取消全选");
            }
        } else if (event instanceof GroupEditEvent) {
            GroupEditEvent groupEditEvent = (GroupEditEvent) event;
            // Type 1 follows a member update and simply closes the screen. Type 4 follows group
            // creation. Other types are ignored.
            switch (groupEditEvent.getType()) {
                case 1:// 更新群成员
                    loading_dialog.dismiss();
                    finish();
                    break;
                case 4:// 创建群聊
                    loading_dialog.dismiss();
                    // A response of 0 opens the group's conversation, creating it first if needed;
                    // any other value only shows a failure toast.
                    if (groupEditEvent.getResponse() == 0) {
                        //跳转群聊界面
                        MessageActivity.startMessageActivityFromConversationNoBack(this, MsgUtils.createConvertionIfNoExits(groupEditEvent.getGroup_id(), ConversationDbContants.TYPE_GROUP).getId());
                        finish();
                    } else {
                        ToastUtil.showToast(this, "群聊创建失败");
                    }
                    break;
            }
        }

    }


    private void onConfirm() {
        // With nothing picked, every request code falls through to the "no contact selected"
        // toast.
        int contactCount = mResults.size();
        if (contactCount > 0) {
            switch (requestFrom) {
            case 99:// 新建群聊
                // A single pick with no existing members is refused, because a new group needs at
                // least two other people.
                if (mResults.size() == 1 && mSelectContacts.size() == 0) {
                    ToastUtil.showToast(this, "创建群聊需要至少选择2名成员");
                } else {
                    // Merges the picks with the existing members without duplicates, as judged by
                    // Contact.equals. For example, picks [A,B] and existing [B,C] become [A] and
                    // then [A,B,C].
                    mResults.removeAll(mSelectContacts);
                    mResults.addAll(mSelectContacts); //所选联系人和原始群成员结合
                    loading_dialog = DialogFactory.getLoadingDialog(this, "正在创建群聊…");
                    loading_dialog.show();
                    Message multiMessage = handler.obtainMessage();
                    multiMessage.what = 2;
                    Bundle des_data = new Bundle();
                    des_data.putString("subject", MsgUtils.getGroupName(mResults));
                    multiMessage.setData(des_data);
                    // The handler builds the members and calls creatGroupChat after two seconds,
                    // while the loading dialog stays up.
                    handler.sendMessageDelayed(multiMessage, 2000);
                }
                break;
            case 100:// 从单聊转变为群聊
                // A lone pick opens a one-to-one chat instead of a group. An existing conversation
                // is found by its uid_corpId address; otherwise the chat starts from the contact.
                if (mResults.size() == 1 && mSelectContacts.size() == 0) {
                    Conversation oneConversation = ConversationDaoHelper.getInstance().getConversationByAddress(mResults.get(0).getUid() + "_" + AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id());
                    if (oneConversation != null) {
                        MessageActivity.startMessageActivityFromConversation(SelectOrgContactActivity.this, oneConversation.getId());
                    } else {
                        MessageActivity.startMessageActivityFromContactDetail(SelectOrgContactActivity.this, mResults.get(0));
                    }
                    finish();
                } else {
                    mResults.removeAll(mSelectContacts);
                    mResults.addAll(mSelectContacts);
                    loading_dialog = DialogFactory.getLoadingDialog(this, "正在创建群聊…");
                    loading_dialog.show();
                    Message multiMessage = handler.obtainMessage();
                    multiMessage.what = 2;
                    Bundle des_data = new Bundle();
                    des_data.putString("subject", MsgUtils.getGroupName(mResults));
                    multiMessage.setData(des_data);
                    handler.sendMessageDelayed(multiMessage, 2000);
                }
                break;
            case 101:// 群聊添加新员工
                loading_dialog = DialogFactory.getLoadingDialog(this, "正在邀请新成员加入群聊…");
                loading_dialog.show();
                Message addMessage = handler.obtainMessage();
                addMessage.what = 3;
                // The handler invites mResults into the group whose id arrived in TITLE_NAME.
                handler.sendMessageDelayed(addMessage, 2000);
                break;
            case 102:
                //回复联系人
                Contact select_contact = mResults.get(0);
                if (select_contact != null) {
                    Conversation conver = MsgUtils.createConvertionIfNoExits(select_contact.getUid()+"_"+AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id(),ConversationDbContants.TYPE_RCS);
                    replyMessage.setConversation_id(conver.getId() + "");
                    MessageDaoHelper.getInstance().addData(replyMessage);
                    MessageActivity.startMessageActivityFromConversation(SelectOrgContactActivity.this, conver.getId());
                    finish();
                }
                break;
            case REQ_FROM_SIGN_IN:// 从群签到页面发起的联系人选择
                Intent selectIntent = new Intent();
                // The caller receives the picked contacts under "contact_list" with RESULT_OK.
                selectIntent.putExtra("contact_list", mResults);
                setResult(RESULT_OK, selectIntent);
                finish();
                break;
            }
        } else {
            ToastUtil.showToast(this, getString(R.string.toast_no_contact_is_selected));
        }
    }

    public void updateMemberCount() {
        // For example, 2 picks and 3 existing members under request 101 give 2 + 3 + 1 = 6, shown
        // as "确定(6)".
        int count = mResults.size() + mSelectContacts.size();
        if (requestFrom == 101) {
            count += 1;
        }
        if (count <= 0) {
            btnConfirm.setText("确定");
        } else {
            btnConfirm.setText("确定" + "(" + count + ")");
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btn_select_all:
                // The action depends on the button's current text. The label is flipped first, and
                // then the fragment selects or clears all contacts.
                boolean select = TextUtils.equals(btnSelectAll.getText().toString(), "全选");
                if (select) {
                    btnSelectAll.setText("取消全选");
                } else {
                    btnSelectAll.setText("全选");
                }
                if (select) {
                    containerFragment.selectAllContactsForMessage();
                } else {
                    containerFragment.unselectAllContactsForMessage();
                }
                break;
            case R.id.btn_confirm: //确认按钮
                onConfirm();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Created with no Looper argument, so the handler runs on the thread that built the activity;
     * it serves the delayed messages sent by onConfirm.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 2:
                List<CMMember> members = new ArrayList<CMMember>();
                // The corporation id becomes a string so it can be joined to each uid.
                String corp_id = "" + AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id();

                for (Contact contact : mResults) {
                    // Each member id takes the form uid_corpId, the same form used for
                    // conversation addresses above.
                    CMMember member = new CMMember(contact.getUid() + "_" + corp_id, contact.getName());
                    members.add(member);
                }
                // The subject comes from the Bundle filled in onConfirm, and the current account's
                // name is passed along with the member list.
                GroupManager.getInstance().creatGroupChat(msg.getData().getString("subject"), "", AccountManager.getInstance().getAccount().getName(), members);
                break;
            case 3:
                String corpId = "" + AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id();
                // Builds the member list through CMUtils from the same corporation id and the
                // current picks.
                List<CMMember> memberList = CMUtils.getMembersFromContacts(mResults, corpId);
                GroupManager.getInstance().inviteMembersToGroup(getIntent().getStringExtra(TITLE_NAME), memberList);
                break;
            }

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Drops any pending delayed create or invite message, so it cannot run after the screen is
        // gone.
        handler.removeCallbacksAndMessages(null);
        if (loading_dialog != null && loading_dialog.isShowing()) {
            loading_dialog.dismiss();
        }
        // Clears the shared static selection when this instance is destroyed.
        mResults = null;
    }
}
