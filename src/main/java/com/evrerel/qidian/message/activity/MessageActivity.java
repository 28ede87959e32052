/*
 * Shows one chat thread (single, group or team) and sends text, voice and image messages into it.
 * A static launcher stores an entry type and a conversation id, contact or group in the Intent.
 * initView then runs findViews and initDatas, which resolve the conversation, the recipient and
 * the first page of messages, and sets up the adapter and title bar for that entry type. A
 * conversation is filled in lazily by checkConversation the first time something is sent or a
 * draft is saved. Database events refresh the list, while scroll, touch and layout listeners keep
 * isTranscriptMode, history paging and the noTMReadSize badge in step.
 */
package com.evrerel.qidian.message.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.db.bean.Contact;
import com.evrerel.qidian.app.db.bean.Conversation;
import com.evrerel.qidian.app.db.bean.GroupEQ;
import com.evrerel.qidian.app.db.bean.Message;
import com.evrerel.qidian.app.db.daohelper.ContactDaoHelper;
import com.evrerel.qidian.app.db.daohelper.ConversationDaoHelper;
import com.evrerel.qidian.app.db.daohelper.GroupDaoHelper;
import com.evrerel.qidian.app.db.daohelper.MessageDaoHelper;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.app.event.message.GroupEditEvent;
import com.evrerel.qidian.app.event.message.GroupOperateEvent;
import com.evrerel.qidian.app.event.message.MessageDbOperateEvent;
import com.evrerel.qidian.app.event.message.QuitContactSearchEvent;
import com.evrerel.qidian.app.event.message.RecordEvent;
import com.evrerel.qidian.common.base.activity.BaseEventActivity;
import com.evrerel.qidian.common.utils.BitmapUtil;
import com.evrerel.qidian.common.utils.MyLogger;
import com.evrerel.qidian.common.utils.ScreenUtil;
import com.evrerel.qidian.common.utils.StringUtils;
import com.evrerel.qidian.common.utils.VoicePlayer;
import com.evrerel.qidian.contact.activity.ContactChoiceActivity;
import com.evrerel.qidian.main.activity.MainTabActivity;
import com.evrerel.qidian.main.manager.AccountManager;
import com.evrerel.qidian.message.adapter.MessageAdapter;
import com.evrerel.qidian.message.jimao.activity.JiMaoCreateActivity;
import com.evrerel.qidian.message.service.MessageReceiver;
import com.evrerel.qidian.message.service.MessageSender;
import com.evrerel.qidian.message.utils.MsgUtils;
import com.evrerel.qidian.task.widget.DynamicSendView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

//消息界面
public class MessageActivity extends BaseEventActivity implements View.OnTouchListener {


    /**
     * Intent extra key for the conversation id, shared by the launchers below; the FROM_GROUP_TEAM
     * branch in initDatas reads the same key through the literal "conv_id".
     */
    public static final String CONV_ID = "conv_id";
    /**
     * Entry types stored under the "from" extra. initDatas, initView and checkConversation each
     * switch on them, and a missing extra falls back to FROM_CONVERSATION.
     */
    private static final int FROM_CONVERSATION = 1;
    private static final int FROM_CONTACT_WITH_NO_CONV = 2;
    private static final int FROM_GROUP_WITH_NO_CONV = 3;
    private static final int FROM_SEARCH = 4;
    private static final int FROM_GROUP_TEAM = 5;
    /**
     * Page size for message loading: the first page, each history page on scroll-up and each batch
     * fetched after an insert event hold at most 20 messages.
     */
    private static final int MAX_SIZE = 20;
    /**
     * Static and rewritten by every initView from the screen width; e.g. a 1080 px wide screen
     * gives a minimum of 360 and a maximum of (int)(360 * 1.5) = 540.
     */
    public static int IMAGE_MAX_WIDTH;//图片最大宽度：最小宽度的1.5倍
    public static int IMAGE_MIN_WIDTH;//图片最小宽度：屏幕宽度的三分之一
    private int from_type;//1:从会话列表 2：从通讯录 3：从新建群组 4:从搜索 5:一起团队
    private ListView msgListView;
    private List<Message> msgList;
    private DynamicSendView mDynamicSendDsv;
    private ImageView iv_msg_list_title_bar_slient;
    private ImageView iv_msg_list_title_bar_in_call;
    private TextView new_message_count;//消息的数量显示
    private RelativeLayout rl_msg_list_title_bar_detail;
    private RelativeLayout rl_msg_title_bar_call;
    private ImageView iv_msg_title_bar_group;
    private ImageView iv_msg_title_bar_single;

    /**
     * Null when opened from a contact, a new group, or a team with no stored conversation, until
     * checkConversation fills it on first send or draft save.
     */
    public Conversation conversation;
    /**
     * Key handed to MessageReceiver while the screen is visible. For single chats it has the form
     * uid + "_" + corp id, for groups it is the group id, and for a team without a conversation it
     * is "group_team".
     */
    public String mCurrentRecipient;
    private Contact contact;
    private GroupEQ group;
    /**
     * When false, onBackPressed also opens the main tab screen. It is false if the launcher passed
     * "needback" false, and it becomes false after a text is sent or a database event arrives for
     * this conversation.
     */
    private boolean needback = true;
    /**
     * Set once a history page comes back shorter than MAX_SIZE; after that, scrolling to the top
     * no longer queries the database.
     */
    private boolean isNoMoreMsg = false;//非必须，为检测历史消息更行 历史消息用完后，不允许滑动更新耗资源
    private MessageAdapter messageAdapter;
    /**
     * Messages inserted while the list was not following the bottom. It feeds the
     * new_message_count badge and is reset to 0 when the badge is tapped or the user scrolls near
     * the bottom.
     */
    int noTMReadSize = 0;
    //容器内为监听者
    private DynamicSendView.OnDynamicSendListener mDynamicSendListener = new DynamicSendView.OnDynamicSendListener() {

        // checkConversation runs first so the sender gets a non-null conversation for entry types
        // that start without one. 0 is passed as the id argument, unlike the result path in
        // onActivityResult, which passes the returned "jimao_id_info".
        @Override
        public void onTextSend(String s, String atContactId_JSON) {
            checkConversation();
            // 直接发送文本
            MessageSender.getInstance().saveTextMessageAndReadyToSend(conversation, s, 0, atContactId_JSON);
            mDynamicSendDsv.clearEdit();
            needback = false;
        }

        @Override
        public void onImageSelect() {
            ImageChooserActivity.startImageChooserActivityMulti(MessageActivity.this);
        }

        @Override
        public void onFileSelect() {

        }

        @Override
        public void onJimaoSelect() {
            // Membership test on the group's member string. Prefixing ";" lets the first entry
            // match and requires the user id to start an entry: e.g. members "12_a;34_b" with user
            // 34 give ";12_a;34_b", which contains ";34_", so the check passes. User 4 finds no
            // ";4_" and nothing happens.
            if (group != null && !(";" + group.getMembers()).contains(";" + AccountManager.getInstance().getAccount().getUserId() + "_")) {
                return;
            }
            // members stays empty when both or neither of contact and group are set, and then
            // nothing is started.
            String members = "";
            if (contact == null && group != null) {//群聊--多人
                members = MsgUtils.getGroupMembersUid(group.getMembers());
            }
            if (contact != null && group == null) {//单聊
                // Single chat: the contact uid in brackets, e.g. uid 1001 gives "[1001]".
                members = "[" + contact.getUid() + "]";
            }
            if (!TextUtils.isEmpty(members)) {
                JiMaoCreateActivity.showActivity(MessageActivity.this, members, "im_jimao");
            }

        }

        @Override
        public void onMeetSelect() {

        }




        @Override
        public void onVoiceSend(String voicePath, int time) {
            // The conversation is filled in the same lazy way as for text; the voice file path and
            // duration are passed on unchanged.
            checkConversation();
            // 直接发送语音
            MessageSender.getInstance().saveVoiceMessageAndReadyToSend(conversation, voicePath, time);

        }

        @Override
        public void onAtEvent() {
            // Only group chats open the picker, with a contact list built from the group and the
            // current user id.
            if(group!=null) {
                ArrayList<Contact> alContacts = MsgUtils.getContacListFromGroup(group, AccountManager.getInstance().getAccount().getUserId());
                ContactChoiceActivity.showActivity(MessageActivity.this, "选择要@的人", alContacts);
            }
        }

    };
    /**
     * Mirrors the list's transcript mode so setTranscriptMode is only called on a change. True
     * means the list follows new rows at the bottom, and it also stops the unread badge from
     * counting.
     */
    private boolean isTranscriptMode = false;

    /**
     * Each launcher stores the entry type under "from" plus what initDatas reads for that type: a
     * conversation id, a conversation and message id, or a serialized Contact or GroupEQ.
     */
    public static void startMessageActivityFromConversation(Context context, long conv_id) {
        Intent it = new Intent(context, MessageActivity.class);
        it.putExtra("from", FROM_CONVERSATION);
        it.putExtra(CONV_ID, conv_id);
        context.startActivity(it);
    }

    /**
     * Same as the conversation launcher but with "needback" false, so a later back press also
     * opens the main tab screen.
     */
    public static void startMessageActivityFromConversationNoBack(Context context, long conv_id) {
        Intent it = new Intent(context, MessageActivity.class);
        it.putExtra("from", FROM_CONVERSATION);
        it.putExtra(CONV_ID, conv_id);
        it.putExtra("needback", false);
        context.startActivity(it);
    }

    public static void startMessageActivityFromSearch(Context context, long conv_id, long msg_id) {
        Intent it = new Intent(context, MessageActivity.class);
        it.putExtra("from", FROM_SEARCH);
        it.putExtra(CONV_ID, conv_id);
        it.putExtra("msg_id", msg_id);
        context.startActivity(it);
    }

    public static void startMessageActivityFromContactDetail(Context context, Contact contact) {
        Intent it = new Intent(context, MessageActivity.class);
        it.putExtra("from", FROM_CONTACT_WITH_NO_CONV);
        it.putExtra("contact", contact);
        context.startActivity(it);
    }

    public static void startMessageActivityFromCreateGroup(Context context, GroupEQ group) {
        Intent it = new Intent(context, MessageActivity.class);
        it.putExtra("from", FROM_GROUP_WITH_NO_CONV);
        it.putExtra("group", group);
        context.startActivity(it);
    }

    public static void startMessageActivityFromGroupTeam(Context context, long conv_id) {
        Intent it = new Intent(context, MessageActivity.class);
        it.putExtra("from", FROM_GROUP_TEAM);
        it.putExtra(CONV_ID, conv_id);
        context.startActivity(it);
    }

    /**
     * setListeners dereferences views that findViews assigns, so those fields must already be set
     * when it runs after setContentView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        setListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers the recipient again each time the screen comes to the front, pairing with the
        // clear in onPause.
        MessageReceiver.getInstance().setCurrentRecipient(mCurrentRecipient);

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stops any playing voice message as the screen leaves the foreground.
        VoicePlayer.getInstance().stopPlayVoice(false);
        MessageReceiver.getInstance().clearCurrentRecipient();

    }

    /**
     * Must run before initDatas, which configures mDynamicSendDsv, and before setListeners, which
     * attaches listeners to these views.
     */
    public void findViews() {
        msgListView = (ListView) findViewById(R.id.lv_message);
        mDynamicSendDsv = (DynamicSendView) findViewById(R.id.dynamic_send_dsv);
        iv_msg_list_title_bar_slient = (ImageView) findViewById(R.id.iv_msg_list_title_bar_slient);
        iv_msg_list_title_bar_in_call = (ImageView) findViewById(R.id.iv_msg_list_title_bar_in_call);
        new_message_count = (TextView) findViewById(R.id.new_message_count);
        rl_msg_list_title_bar_detail = (RelativeLayout) findViewById(R.id.rl_msg_list_title_bar_detail);
        rl_msg_title_bar_call = (RelativeLayout) findViewById(R.id.rl_msg_list_title_bar_call);
        //区分单群组的
        iv_msg_title_bar_group = (ImageView) findViewById(R.id.iv_msg_list_title_bar_group);
        iv_msg_title_bar_single = (ImageView) findViewById(R.id.iv_msg_list_title_bar_single);

    }


    /**
     * Reads the entry type and, per type, fills conversation, contact or group, msgList and
     * mCurrentRecipient. It then registers the recipient and hands any stored draft to the input
     * view.
     */
    public void initDatas() {

        from_type = getIntent().getIntExtra("from", FROM_CONVERSATION);
        needback = getIntent().getBooleanExtra("needback", true);
        switch (from_type) {

            case FROM_CONVERSATION:
                // The long id is turned into a String for the lookup; a missing extra gives "0".
                conversation = ConversationDaoHelper.getInstance().getDataById(getIntent().getLongExtra(CONV_ID, 0) + "");
                // -1 as the anchor loads the newest page of up to MAX_SIZE messages.
                msgList = MessageDaoHelper.getInstance().getMessageNewSize(conversation.getId(), -1, MAX_SIZE);
                //1:从会话列表进入，群组或者联系人是完整显示，包括头像以及群组名称
                if (conversation.getType() == 0) {//区分点对点和多人群组的ID
                    // Type 0 is a single chat whose address starts with the contact uid, e.g.
                    // "1001_55" splits to "1001".
                    contact = ContactDaoHelper.getInstance().getContactByUid(conversation.getRecipient_address().split("_")[0]);
                } else {
                    group = GroupDaoHelper.getInstance().getGroupByGroupId(conversation.getRecipient_address());
                }
                mCurrentRecipient = conversation.getRecipient_address();
                // Opening the conversation marks it read in the database.
                ConversationDaoHelper.getInstance().markConversationReaded(conversation.getId() + "");
                break;
            case FROM_CONTACT_WITH_NO_CONV:
                contact = (Contact) getIntent().getSerializableExtra("contact");
                msgList = new ArrayList<>();
                // Builds the uid + "_" + corp id form, which matches how the conversation branches
                // split an address at "_".
                mCurrentRecipient = contact.getUid() + "_" + AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id();
                break;
            case FROM_GROUP_WITH_NO_CONV:
                group = (GroupEQ) getIntent().getSerializableExtra("group");
                msgList = new ArrayList<>();
                mCurrentRecipient = group.getGroup_id();
                break;
            case FROM_SEARCH:
                conversation = ConversationDaoHelper.getInstance().getDataById(getIntent().getLongExtra(CONV_ID, 0) + "");
                // Loads the page for the message id picked in search instead of the newest page;
                // initView then selects position 0 rather than the end.
                msgList = MessageDaoHelper.getInstance().getMessageWithID(conversation.getId(), getIntent().getLongExtra("msg_id", 0));
                //1:从会话列表进入，群组或者联系人是完整显示，包括头像以及群组名称
                if (conversation.getType() == 0) {//区分点对点和多人群组的ID
                    contact = ContactDaoHelper.getInstance().getContactByUid(conversation.getRecipient_address().split("_")[0]);
                } else {
                    group = GroupDaoHelper.getInstance().getGroupByGroupId(conversation.getRecipient_address());
                }
                mCurrentRecipient = conversation.getRecipient_address();
                ConversationDaoHelper.getInstance().markConversationReaded(conversation.getId() + "");
                break;
            case FROM_GROUP_TEAM:
                conversation = ConversationDaoHelper.getInstance().getDataById(getIntent().getLongExtra("conv_id", 0) + "");
                // A team conversation may not exist yet. In that case the list starts empty and
                // "group_team" serves as recipient until checkConversation fills in type 2.
                if (conversation != null) {
                    msgList = MessageDaoHelper.getInstance().getMessageNewSize(conversation.getId(), -1, MAX_SIZE);
                    mCurrentRecipient = conversation.getRecipient_address();
                    ConversationDaoHelper.getInstance().markConversationReaded(conversation.getId() + "");
                } else {
                    msgList = new ArrayList<>();
                    mCurrentRecipient = "group_team";
                }
                break;
            default:
                break;
        }

        MessageReceiver.getInstance().setCurrentRecipient(mCurrentRecipient);

        // An unsent draft stored for the conversation is restored into the input; drafts are
        // written back in onDestroy.
        String drafText = null;
        if (conversation != null) {
            Message draftMessage = MessageDaoHelper.getInstance().getDraftMessageByConversation(conversation.getId());
            if (draftMessage != null) {
                drafText = draftMessage.getContent();
            }
        }
        // The input view gets the listener, the draft text or null, and the root layout.
        mDynamicSendDsv.setData(0, mDynamicSendListener, drafText, null, (RelativeLayout) findViewById(R.id.rl_message_main));
    }

    @Override
    public void initView() {
        super.initView();
        // findViews must come before initDatas, and initDatas before the switch below, which reads
        // from_type, msgList and the fields that initDatas fills.
        findViews();
        initDatas();//配置
        // The widths are derived here, after the activity has a window, for use by other classes
        // through the public statics.
        IMAGE_MIN_WIDTH = ScreenUtil.getScreenWidth(MessageActivity.this) / 3;
        IMAGE_MAX_WIDTH = (int) (IMAGE_MIN_WIDTH * 1.5);

        switch (from_type) {
            case FROM_CONVERSATION:
                //消息是发送方，还是接受方
                messageAdapter = new MessageAdapter( MessageActivity.this, msgList, conversation.getType() == 0 ? 0 : 1,mCurrentRecipient);
                setLeftText();
                //当为免打扰状态时    在标题栏出现提示
                iv_msg_list_title_bar_slient.setVisibility(MsgUtils.createNotificationIfNotExits(conversation.getRecipient_address()).get_notify() == 0 ? View.GONE : View.VISIBLE);
                // 判断拨打电话是在单聊还是在群组的显示模式
                if (conversation.getType() == 0) {
                    iv_msg_title_bar_single.setVisibility(View.VISIBLE);
                    iv_msg_title_bar_group.setVisibility(View.GONE);
                    rl_msg_title_bar_call.setVisibility(View.VISIBLE);
                } else {
                    iv_msg_title_bar_single.setVisibility(View.GONE);
                    iv_msg_title_bar_group.setVisibility(View.VISIBLE);
                    rl_msg_title_bar_call.setVisibility(View.GONE);
                }
                msgListView.setAdapter(messageAdapter);
                // Selecting position msgList.size() scrolls to the end, so the newest message is
                // visible.
                msgListView.setSelection(msgList.size());
                break;
            case FROM_CONTACT_WITH_NO_CONV:
                messageAdapter = new MessageAdapter( MessageActivity.this, msgList, 0,mCurrentRecipient);
                if (contact != null) {
                    tvLeftText.setText(contact.getName());
                } else {
                    MyLogger.getLogger(this.getClass().getName()).e("contact is null :2");
                }
                iv_msg_title_bar_single.setVisibility(View.VISIBLE);
                iv_msg_title_bar_group.setVisibility(View.GONE);
                rl_msg_title_bar_call.setVisibility(View.VISIBLE);
                msgListView.setAdapter(messageAdapter);
                msgListView.setSelection(msgList.size());
                // 当和自己的私信的时候，屏蔽按钮
                if (contact.getUid().equals(AccountManager.getInstance().getAccount().getUserId())) {
                    mDynamicSendDsv.hideJimaoModule();
                }
                iv_msg_list_title_bar_slient.setVisibility(MsgUtils.createNotificationIfNotExits(mCurrentRecipient).get_notify() == 0 ? View.INVISIBLE : View.VISIBLE);
                break;
            case FROM_GROUP_WITH_NO_CONV:
                messageAdapter = new MessageAdapter( MessageActivity.this, msgList, 1,mCurrentRecipient);
                if (group != null) {
                    // Title is the subject plus a member count from splitting the ";"-separated
                    // list, e.g. "a_1;b_1;c_1" gives "(3)".
                    tvLeftText.setText(group.getSubject() + "(" + group.getMembers().split(";").length + ")");
                } else {
                    MyLogger.getLogger(this.getClass().getName()).e(" group is null :3");
                }
                iv_msg_title_bar_single.setVisibility(View.GONE);
                iv_msg_title_bar_group.setVisibility(View.VISIBLE);
                rl_msg_title_bar_call.setVisibility(View.GONE);
                msgListView.setAdapter(messageAdapter);
                msgListView.setSelection(msgList.size());
                iv_msg_list_title_bar_slient.setVisibility(MsgUtils.createNotificationIfNotExits(mCurrentRecipient).get_notify() == 0 ? View.INVISIBLE : View.VISIBLE);
                break;

            case FROM_SEARCH:
                messageAdapter = new MessageAdapter( MessageActivity.this, msgList, conversation.getType() == 0 ? 0 : 1 ,mCurrentRecipient);
                setLeftText();
                // 判断拨打电话是在单聊还是在群组的显示模式
                if (conversation.getType() == 0) {
                    iv_msg_title_bar_single.setVisibility(View.VISIBLE);
                    iv_msg_title_bar_group.setVisibility(View.GONE);
                    rl_msg_title_bar_call.setVisibility(View.VISIBLE);
                } else {
                    iv_msg_title_bar_single.setVisibility(View.GONE);
                    iv_msg_title_bar_group.setVisibility(View.VISIBLE);
                    rl_msg_title_bar_call.setVisibility(View.GONE);
                }
                //当为免打扰状态时    在标题栏出现提示
                iv_msg_list_title_bar_slient.setVisibility(MsgUtils.createNotificationIfNotExits(conversation.getRecipient_address()).get_notify() == 0 ? View.INVISIBLE : View.VISIBLE);
                msgListView.setAdapter(messageAdapter);
                // Search results open at the top of the loaded page rather than at the end.
                msgListView.setSelection(0);
                break;
            case FROM_GROUP_TEAM:
                // Team chats use adapter mode 2 and hide the detail and call buttons and the media
                // part of the input.
                messageAdapter = new MessageAdapter(MessageActivity.this, msgList, 2,mCurrentRecipient);
                msgListView.setAdapter(messageAdapter);
                msgListView.setSelection(msgList.size());
                tvLeftText.setText("一起团队");
                rl_msg_list_title_bar_detail.setVisibility(View.GONE);
                rl_msg_title_bar_call.setVisibility(View.GONE);
                mDynamicSendDsv.hideMediaView();
                break;
            default:
                break;
        }

        // Runs after the switch for every entry type, so these modules end up hidden whatever a
        // branch did before.
        mDynamicSendDsv.hideMeetModule();//目前尚不开通
        mDynamicSendDsv.hideFileModule();
        mDynamicSendDsv.hideJimaoModule();
        //电话号码可不可见
        if (contact != null && contact.getPhone_visible() != null && contact.getPhone_visible() == 0) {
            // A phone_visible value of exactly 0 hides the call button for every entry type; null
            // leaves the branch's choice.
            rl_msg_title_bar_call.setVisibility(View.GONE);
        }
    }

    //设置标题栏的左边的内容---如果相关group  就显示group否则就显示conversation
    private void setLeftText() {
        // Falls back to an empty title when the contact or group lookup returned null.
        String convName = "";
        if (conversation.getType() == 0) {
            if (contact != null) {
                convName = contact.getName();
            }
        } else {
            if (group != null) {
                convName = group.getSubject() + "(" + group.getMembers().split(";").length + ")";
            }
        }
        tvLeftText.setText(convName);
    }

    public void setListeners() {
        // These clicks go to onClick below, which calls the base class handler first.
        rl_msg_title_bar_call.setOnClickListener(this);
        rl_msg_list_title_bar_detail.setOnClickListener(this);
        new_message_count.setOnClickListener(this);
        msgListView.setOnTouchListener(this);
        msgListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {// 当屏幕停止滚动时
                    // History paging: once scrolling stops with the first row visible, up to 20
                    // messages older than the current first message are prepended.
                    if (!isNoMoreMsg) {
                        //下拉滚动拉动刷新
                        if (msgListView.getFirstVisiblePosition() == 0) {
                            if (msgList.size() != 0 && conversation != null) {
                                List<Message> moreMsgList = MessageDaoHelper.getInstance().getMessageHistorySize(conversation.getId(), msgList.get(0).getId(), MAX_SIZE);
                                // A short page means history is used up; e.g. 15 of 20 returned
                                // sets isNoMoreMsg, so later scrolls skip the query.
                                isNoMoreMsg = moreMsgList.size() < MAX_SIZE;
                                msgList.addAll(0, moreMsgList);
                                messageAdapter.refreshAdapter();
                                // Selecting the number of prepended rows keeps the previously
                                // first message in place instead of jumping to the oldest one;
                                // e.g. 20 added selects position 20.
                                msgListView.setSelection(moreMsgList.size());
                            }
                        }
                    }

                    // Within the last four rows the list follows new items; e.g. with 30 messages,
                    // a last visible position of 26 or more turns transcript mode on.
                    if (msgListView.getLastVisiblePosition() >= msgList.size() - 4) {
                        if (!isTranscriptMode) {
                            msgListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                            isTranscriptMode = true;
                        }
                    } else {//如果看到所列表只能保证中间的，就拉到最底部，对设置系统断开模式更为合适
                        if (isTranscriptMode) {
                            msgListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
                            isTranscriptMode = false;
                        }
                    }
                } else {
                    // Any active scroll or fling turns following off so new rows do not pull the
                    // list away while the user drags.
                    if (isTranscriptMode) {
                        msgListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
                        isTranscriptMode = false;
                    }
                    // Scrolling near the bottom counts as having seen the new messages, so the
                    // badge and its counter are cleared.
                    if (new_message_count.isShown()) {
                        if (msgListView.getLastVisiblePosition() >= msgList.size() - 4) {
                            noTMReadSize = 0;
                            new_message_count.setVisibility(View.GONE);
                        }
                    }
                }
            }


            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        msgListView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

                // A bottom edge lower than before means the list shrank, which the code treats as
                // the soft keyboard appearing.
                if (oldBottom > bottom) {//SoftInput显示
                    // The 200 ms delay lets the resize finish before the jump to the last message.
                    // Nothing happens if following is already on, and an empty list only turns
                    // following on.
                    msgListView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(!isTranscriptMode) {// 当断开的时候才setSelect
                                msgListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                                if (msgList.size() > 0)
                                    msgListView.setSelection(msgList.size() - 1);
                                isTranscriptMode = true;
                            }
                        }
                    }, 200);

                }
            }
        });
        // After the first layout pass the list starts in follow mode, so new messages scroll into
        // view until the user scrolls away.
        msgListView.post(new Runnable() {
            @Override
            public void run() {
                if(!isTranscriptMode) {// 当断开的时候才setSelect
                    msgListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                    isTranscriptMode = true;
                }
            }
        });

    }

    private void doCall(String phone) {
        // Empty numbers do nothing. The number is normalized by StringUtils.format and dialled
        // only when numeric; otherwise a toast says it is not a number.
        if (!TextUtils.isEmpty(phone)) {
            phone = StringUtils.format(phone);
            if (StringUtils.isNumeric(phone)) {
                try {
                    Intent intent = new Intent();
                    // ACTION_CALL dials directly and needs the phone permission; a
                    // SecurityException from startActivity is shown as a permission toast.
                    intent.setAction(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + phone));
                    startActivity(intent);
                } catch (SecurityException e) {
                    Toast.makeText(this, R.string.permission_denial, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, R.string.data_is_not_number, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void checkConversation() {
        // Fills conversation through MsgUtils.createConvertionIfNoExits only for entry types that
        // can start without one, with type 0 for a contact, 1 for a group and 2 for a team.
        // FROM_CONVERSATION and FROM_SEARCH already loaded one in initDatas.
        if (conversation == null) {
            switch (from_type) {
                case FROM_CONTACT_WITH_NO_CONV:
                    conversation = MsgUtils.createConvertionIfNoExits(mCurrentRecipient, 0);
                    break;
                case FROM_GROUP_WITH_NO_CONV:
                    conversation = MsgUtils.createConvertionIfNoExits(mCurrentRecipient, 1);
                    break;

                case FROM_GROUP_TEAM:
                    conversation = MsgUtils.createConvertionIfNoExits(mCurrentRecipient, 2);
                    break;
                default:
                    break;
            }
        }
    }


    @Override
    public void onEventMainThread(IEventType event) {

        // Only events for the open conversation touch the list; the ids are compared as Strings.
        if (event instanceof MessageDbOperateEvent) {
            MessageDbOperateEvent messageEvent = (MessageDbOperateEvent) event;
            if (conversation != null && messageEvent.getConv_id().equals(String.valueOf(conversation.getId()))) {  //同一个会话的时候才刷新界面
                MyLogger.getLogger().d("MessageAvtivity:conv_id:" + messageEvent.getConv_id() + "-->MessageDbOperateEvent");
                needback = false;
                // Type 1 fetches up to 20 messages newer than the last loaded id and appends them.
                // With an empty list the anchor is -1, which loads the newest page.
                if (messageEvent.getType() == 1) { // 插入数据库成功
                    int oldSize = msgList.size();
                    long msg_id = (msgList.size() > 0 ? msgList.get(msgList.size() - 1).getId() : -1);
                    List<Message> tempList = MessageDaoHelper.getInstance().getMessageNewSize(conversation.getId(), msg_id, MAX_SIZE);
                    if (tempList != null && tempList.size() > 0) {
                        msgList.addAll(tempList);
                    }

                    int newSize = msgList.size();
                    // While the list is not following the bottom, the added rows feed the badge;
                    // e.g. a list growing from 18 to 21 adds 3 and shows "3未读消息".
                    if (!isTranscriptMode) {// 当看到最后的时候不会有新消息的提示
                        noTMReadSize += newSize - oldSize;
                        if (noTMReadSize > 0) {
                            new_message_count.setText(noTMReadSize + "未读消息");
                            if (!new_message_count.isShown())
                                new_message_count.setVisibility(View.VISIBLE);
                        }
                    }
                } else if (messageEvent.getType() == 2) {
                    // Types 2 and 3 reload the newest messages, as many as the list held, into a
                    // new list object that replaces msgList.
                    int oldSize = msgList.size();
                    msgList = MessageDaoHelper.getInstance().getMessageNewSize(conversation.getId(), -1, oldSize);

                } else if (messageEvent.getType() == 3) {
                    int oldSize = msgList.size();
                    msgList = MessageDaoHelper.getInstance().getMessageNewSize(conversation.getId(), -1, oldSize);
                }
                // The adapter receives the current list object, which matters because types 2 and
                // 3 replace msgList.
                messageAdapter.refreshAdapterWithNewDatas(msgList);
                //这里应该加上来设置 conversation 未读数量为0的软件  先直接放在里面
                conversation.setUnread_count(0);
                // Every handled event for this conversation resets its unread count to 0 and
                // stores it, since the thread is on screen.
                ConversationDaoHelper.getInstance().updateData(conversation);
            }
        } else if (event instanceof RecordEvent) {
            // Forwards recording timer updates to the input view.
            mDynamicSendDsv.changeVoiceRecordTimer((RecordEvent) event);
        } else if (event instanceof GroupEditEvent) {
            GroupEditEvent groupEvent = (GroupEditEvent) event;

            if (group != null && groupEvent.getGroup_id().equals(group.getGroup_id())) {
                // Type 0 with response 0 restarts the main tab screen. Any other type reloads the
                // group and refreshes the title's member count.
                if (groupEvent.getType() == 0) {
                    if (groupEvent.getResponse() == 0) {
                        //会话在数据库没了  但是内存中还存在  需要重新登录
                        MainTabActivity.startFromLoginActivity(this);
                    }
                } else {
                    group = GroupDaoHelper.getInstance().getGroupByGroupId(groupEvent.getGroup_id());
                    tvLeftText.setText(group.getSubject() + "(" + group.getMembers().split(";").length + ")");
                }
            }
        } else if (event instanceof GroupOperateEvent) {
            GroupOperateEvent groupEvent = (GroupOperateEvent) event;
            if (group != null && groupEvent.getGroup_id().equals(group.getGroup_id())) {
                //这里要改为  显示  （人数）
                group = GroupDaoHelper.getInstance().getGroupByGroupId(groupEvent.getGroup_id());
                // The title uses the event's message text plus the reloaded member count.
                tvLeftText.setText(groupEvent.getMsg() + "(" + group.getMembers().split(";").length + ")");
                //设置免提醒------------
                iv_msg_list_title_bar_slient.setVisibility(MsgUtils.createNotificationIfNotExits(mCurrentRecipient).get_notify() == 0 ? View.INVISIBLE : View.VISIBLE);
            }

        }else if(event instanceof QuitContactSearchEvent){
            // Redraws the list rows without reloading data.
            messageAdapter.notifyDataSetChanged();
        }

    }
    // 当点击按钮输入法弹出消失的情况下，后退，隐藏button----当在语音输入时，点击后退，回复正常
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The input view sees the back key first; if it returns true, the key is consumed and the
        // activity stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK) {//若是点击了MenuLayout中的按钮，则隐藏
            if (mDynamicSendDsv.onKeyBack())
                return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == ImageChooserActivity.REQUEST_GET_PIC) {
                if (data != null) {
                    checkConversation();
                    // Each selected image path becomes its own message, sent in list order.
                    ArrayList<String> alImgs = data.getStringArrayListExtra(
                            "select_imgs");
                    if (alImgs != null && alImgs.size() > 0) {
                        for (String pic_file : alImgs) {
                            MessageSender.getInstance().saveImageMessageAndReadyToSend(conversation, pic_file);
                        }
                    }
                }
            } else if (requestCode == JiMaoCreateActivity.JIMAO_REQUESTCODE) {
                if (data != null) {
                    // The returned text and id go out as one text message; a missing id defaults
                    // to 0, the same value onTextSend passes.
                    String content = data.getStringExtra("jimao_info");
                    long id = data.getLongExtra("jimao_id_info", 0);
                    checkConversation();
                    MessageSender.getInstance().saveTextMessageAndReadyToSend(conversation, content, id, null);
                }
            } else if (requestCode == 21008) {
                // A returned Contact is added to the input through addAtContact; a null result is
                // ignored.
                if (data != null) {
                    Contact contact = (Contact) data.getSerializableExtra("list_contact");
                    if(contact!=null){
                        mDynamicSendDsv.addAtContact(contact);
                    }
                }
            }
        }
    }


    @Override
    public void onClick(View view) {

        super.onClick(view);
        switch (view.getId()) {
            case R.id.rl_msg_list_title_bar_detail:
                //在这里需要判断  显示的是群组的信息 还是 个人信息  默认是群组  ----根据conversation的属性--组信息有联系人号码
                MobclickAgent.onEvent(MessageActivity.this, "MessageChatDetail");
                // The visible title icon decides between group and single details; nothing opens
                // when the matching group or contact is null.
                if (iv_msg_title_bar_group.isShown()) {//显示的是群组消息
                    if (group != null)
                        ChatDetailActivity.startChatDetailActivityWithGroup(this, group.getGroup_id());
                } else {
                    //单聊消息，就呀是从从通讯录进入的就可以看详情了
                    if (contact != null)
                        ChatDetailActivity.startChatDetailActivityWithContact(this, contact.getUid());
                }
                break;
            case R.id.rl_msg_list_title_bar_call:
                MobclickAgent.onEvent(MessageActivity.this, "MessageDoCall");
                // Only a loaded contact can be dialled.
                if(contact!=null)
                doCall(contact.getPhone());
                break;
            case R.id.new_message_count:
                // Tapping the badge clears the counter, turns following on and jumps to the last
                // message.
                noTMReadSize = 0;
                new_message_count.setVisibility(View.GONE);
                if(!isTranscriptMode) {// 当断开的时候才setSelect
                    msgListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                    isTranscriptMode = true;
                }
                msgListView.setSelection(msgList.size() - 1);
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (v.getId() == R.id.lv_message) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Start of a drag. The slop is computed once as twice the system touch slop, e.g.
                // a scaled slop of 8 px gives 16 px.
                downY = event.getRawY();
                if (mTouchSlop == 0) {
                    mTouchSlop = ViewConfiguration.get(this).getScaledTouchSlop() * 2;
                }
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // A downY of 0 marks a missing start point, such as after a fold or a missed
                // ACTION_DOWN, so the first move becomes the start.
                if (downY == 0) {
                    downY = event.getRawY();
                }
                // Once the finger has moved more than the slop vertically, the input panel is
                // folded and the start is reset, so another slop of movement is needed before it
                // folds again.
                if (Math.abs(downY - event.getRawY()) > mTouchSlop) {
                    downY = 0;
                    //当手指滑动超过一定的距离时,收缩定制功能菜单模块
                    mDynamicSendDsv.pickUpView();
                }
            }
        }

        // Returning false leaves the event to the ListView, so scrolling still works.
        return false;
    }

    /**
     * Raw screen Y of the current drag start; 0 means unset.
     */
    private float downY = 0;// 触屏事件的位移
    private int mTouchSlop = 0;

    @Override
    public void onBackPressed() {
        // The activity finishes first; when needback is false, the main tab screen at index 0 is
        // opened as well.
        super.onBackPressed();
        if (!needback) {
            MainTabActivity.startFromSecondActivity(this, 0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDynamicSendDsv != null) {
            // finish returns the unsent text. An empty string deletes any stored draft; anything
            // else is saved after checkConversation, so the draft has a conversation id.
            String draft = mDynamicSendDsv.finish();
            if (draft.equals("")) {
                //清空该conversation的草稿信息
                if (conversation != null) {
                    MessageDaoHelper.getInstance().deleteDraftMessageByConversation(conversation.getId());
                }
            } else {
                checkConversation();
                MsgUtils.saveDraftMessage(draft, conversation.getId());
            }
        }

    }

    @Override
    protected void initList() {
        super.initList();
        // Registers the title bar controls in mPressViews from the base class.
        mPressViews.add(findViewById(R.id.tvLeft));
        mPressViews.add(findViewById(R.id.rl_msg_list_title_bar_call));
        mPressViews.add(findViewById(R.id.rl_msg_list_title_bar_detail));

        // Call button visibility comes from isContactVisible first and is then hidden again when
        // phone_visible is 0, so both conditions must allow it.
        if (contact != null && ContactDaoHelper.isContactVisible(contact))
            findViewById(R.id.rl_msg_list_title_bar_call).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.rl_msg_list_title_bar_call).setVisibility(View.GONE);

        if (contact != null && contact.getPhone_visible() != null && contact.getPhone_visible() == 0) {
            rl_msg_title_bar_call.setVisibility(View.GONE);
        }

        // StateListDrawable uses the first matching state set, so pressed-and-enabled is checked
        // before not-pressed-and-enabled, and any disabled state gets the border drawable. resId
        // and pressResId pass through BitmapUtil.getCorner.
        StateListDrawable drawable = new StateListDrawable();
        Drawable normalDrawable = BitmapUtil.getCorner(this, resId);
        Drawable pressDrawable = BitmapUtil.getCorner(this, pressResId);
        drawable.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, pressDrawable);
        drawable.addState(new int[]{-android.R.attr.state_pressed, android.R.attr.state_enabled}, normalDrawable);
        drawable.addState(new int[]{-android.R.attr.state_enabled}, getResources().getDrawable(R.drawable.public_btn_border_unable));
        findViewById(R.id.send_btn).setBackground(drawable);
    }

}
