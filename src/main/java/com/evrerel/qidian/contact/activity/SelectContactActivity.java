/*
 * Lets the user pick contacts from the current company's directory, either from the full list with
 * a letter side bar or from a filtered search list, and then hands the picks to whichever feature
 * opened the screen. Both list adapters share resultMap and mSelectCallBack, so a pick made in
 * either list updates the same uid-to-contact map, the avatar strip above the search box and the
 * Confirm button. On Confirm, the mode read from the intent decides the action: return a result
 * intent, create or extend a group chat, forward a reply message, or start a teleconference after
 * a minutes check. init must run views, toolbar, intent data and adapters before loadData, whose
 * handler message 0 binds the loaded list. Group-chat outcomes come back later as GroupEditEvent
 * in onEventMainThread.
 */
package com.evrerel.qidian.contact.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evrerel.qidian.R;
import com.evrerel.qidian.app.RCSApp;
import com.evrerel.qidian.app.db.DbConstants.ConversationDbContants;
import com.evrerel.qidian.app.db.DbConstants.MessageDbContants;
import com.evrerel.qidian.app.db.bean.Contact;
import com.evrerel.qidian.app.db.bean.Conversation;
import com.evrerel.qidian.app.db.bean.Message;
import com.evrerel.qidian.app.db.bean.Task;
import com.evrerel.qidian.app.db.daohelper.ContactDaoHelper;
import com.evrerel.qidian.app.db.daohelper.ConversationDaoHelper;
import com.evrerel.qidian.app.db.daohelper.MessageDaoHelper;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.app.event.message.GroupEditEvent;
import com.evrerel.qidian.app.event.task.TaskChangeEvent;
import com.evrerel.qidian.auth.activity.BuyTeleconfTimeActivity;
import com.evrerel.qidian.common.base.activity.BaseEventActivity;
import com.evrerel.qidian.common.utils.DialogFactory;
import com.evrerel.qidian.common.utils.MyLogger;
import com.evrerel.qidian.common.utils.RcsCountDownTimer;
import com.evrerel.qidian.common.utils.ThemeUtil;
import com.evrerel.qidian.common.utils.app.HeadImgCreate;
import com.evrerel.qidian.common.utils.app.HttpEqClient;
import com.evrerel.qidian.common.view.widget.RoundImageView;
import com.evrerel.qidian.common.view.widget.SideBar;
import com.evrerel.qidian.conference.activity.TeleConferenceActivity;
import com.evrerel.qidian.conference.bean.CreateConfInfo;
import com.evrerel.qidian.conference.manager.TeleConferenceManager;
import com.evrerel.qidian.contact.adapter.SelectContactListAdapter;
import com.evrerel.qidian.contact.adapter.base.AdapterType;
import com.evrerel.qidian.contact.adapter.base.IContactBaseAdapter;
import com.evrerel.qidian.contact.adapter.base.SelectContactSearchAdapter;
import com.evrerel.qidian.contact.adapter.base.SelectResultType;
import com.evrerel.qidian.contact.response.ThreadPool;
import com.evrerel.qidian.workmoments.util.ToastUtil;
import com.evrerel.qidian.main.bean.Account;
import com.evrerel.qidian.main.manager.AccountManager;
import com.evrerel.qidian.main.utils.CMUtils;
import com.evrerel.qidian.message.activity.MessageActivity;
import com.evrerel.qidian.message.manager.GroupManager;
import com.evrerel.qidian.message.utils.MsgUtils;
import com.evrerel.qidian.task.activity.TaskDelMemberActivity;
import com.evrerel.qidian.workmoments.http.NetworkUtil;
import com.littlec.sdk.entity.CMMember;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 选择联系人页面
 */
public class SelectContactActivity extends BaseEventActivity implements AdapterView.OnItemClickListener {
    /**
     * Intent extra keys. TITLE_NAME carries three different things: for REQ_FROM_MESSAGE_REPLY it
     * is a message id looked up in initData, for REQ_FROM_MESSAGE_GROUP it is the group id used by
     * the handler's invite message, and for other modes it is the toolbar title.
     */
    public static final String TITLE_NAME = "title_name";
    public static final String SELECTED_UID_LIST = "key_selected_uid_list";// 已选的uid列表
    public static final String CONTACT_LIST = "contact_list";// 联系人列表（被选中）
    public static final String NEW_CONTACT_LIST = "new_contact_list";
    public static final String INTENT_REQUEST_FROM_KEY = "key_request_from";
    public static final String INTENT_TASK_ID = "task_id";
    public static final String RESULT_TO_TASKFLOW = "key_result_to_taskflow";// 选人返回任务流信息
    public static final String RESULT_TO_CONFERENCE = "key_result_to_conference";// 选人返回电话会议信息
    /**
     * This field is static, so one value is shared by every instance in the process, and each
     * launch overwrites it in getDataFromActivity. A value of -1 means the intent had no request
     * code; in that case no preselected list, title or task id is read.
     */
    public static int mRequestFrom = -1;//默认为-1
    /**
     * Mode codes that select the branches in onActionConfirm and the limits in onSelected. The
     * Activity overload of startSelectContactActivityByType also passes them as the
     * startActivityForResult request code.
     */
    public static final int REQ_FROM_MESSAGE_MULTI = 99;// 多人会话
    public static final int REQ_FROM_MESSAGE_1V1 = 100;
    public static final int REQ_FROM_MESSAGE_GROUP = 101;
    public static final int REQ_FROM_MESSAGE_REPLY = 102;
    public static final int REQ_FROM_MESSAGE_GROUP_CALL = 103;//群呼
    public static final int REQ_FROM_CONFERENCE_CALL = 109;//电话会议(群呼)
    public static final int REQ_FROM_CONFERENCE = 105;//电话会议(呼叫转移)
    public static final int REQ_FROM_TASKFLOW = 104;
    public static final int REQ_FROM_RECOMMAND = 106;//好友申请
    public static final int REQ_FROM_SIGN = 133;//签到
    public static final int REQ_FROM_APPROVE = 110;//审批

    /**
     * Only RESULT_CODE_TO_CONFERENCE is set here, in the call-transfer branch of onActionConfirm,
     * together with the RESULT_TO_CONFERENCE extra.
     */
    public static final int RESULT_CODE_TO_MAIL = 106;// 请求查看邮箱
    public static final int RESULT_CODE_TO_TASKFLOW = 107;// 请求跳转到任务流
    public static final int RESULT_CODE_TO_CONFERENCE = 108;// 电话会议
    //圈组任务成员单次选择数量
    public static final int MAX_SIGN = 20000;//签到人数
    /**
     * Limits checked in onSelected. The conference limit is applied as MAX_CONFERENCE_NUM - 1 = 7
     * because the current user also takes a seat. For example, with 2 preselected uids and 5
     * picks, 5 + 2 >= 7, so the next pick is refused.
     */
    public static final int MAX_RECOMMAND_NUM = 10;//好友申请
    public static final int MAX_GROUP_MEMBER = 200;//普通多人群聊最大人数
    public static final int MAX_TASKFLOW_NUM = 20;//任务流最大添加成员数
    public static final int MAX_MAIL_SEND_MEMBER = 300;//邮箱最大发送人数
    public static final int MAX_CONFERENCE_NUM = 8;//电话会议最大发起人数8
    public static final int MAX_APPROVE = 1;//审批最大选择人数1
    public static final int SINLE_NUM = 1;//单选
    private static final MyLogger logger = MyLogger.getLogger("SelectContactActivity");
    /**
     * Uids of the avatars in the strip, in the order they were added, kept in step with
     * imageViewMap. The last entry is the newest avatar, which the delete key and
     * hideLastIconShadow act on.
     */
    private ArrayList<String> uidList;

    /**
     * Uids passed in by the caller as already chosen. They cannot be ticked (see
     * isCheckBoxEnable), they count toward the conference, group-call and task-flow limits, and
     * they are added to the member list when a group chat is created. A task update event replaces
     * them with the task's members.
     */
    private ArrayList<String> mSelectedPhoneList;//已选中的号码
    private FrameLayout picView;
    private LinearLayout picLayout;
    /**
     * Maps each picked uid to its avatar view in picLayout. Its size is used as the avatar count,
     * so it must stay the same size as uidList.
     */
    private HashMap<String, RoundImageView> imageViewMap;
    private RelativeLayout searchLayout;
    private ImageButton mcontact_list_select_clear;
    private EditText mcontact_list_select_search_input;
    /**
     * Outgoing copy of the message being forwarded in reply mode. It is built in initData and
     * stored under the chosen contact's conversation on Confirm.
     */
    private Message replyMessage;
    private View overLayout;
    private LinearLayout mainLayout;
    private Context mContext;
    /**
     * listview
     */
    protected ListView mainListView;

    /**
     * adapter
     */
    protected SelectContactListAdapter mainAdapter;
    private SelectContactSearchAdapter searchAdapter;
    private ListView searchListView;
    private SideBar mSideBar;// 添加字母手势
    private TextView mDialogText;

    /**
     * 数据
     */
    protected List<Contact> dataList;

    /**
     * Untrimmed text of the search box, written on every edit and read by doSearch when the
     * debounced search runs.
     */
    private String mSearchKey;

    private TextView mRemoveMemberTv;

    /**
     * Progress dialog shared by the group-chat paths and the teleconference paths.
     * dismissWaitingDialog sets it to null, so the next showWaitingDialog builds a fresh one.
     */
    private Dialog loading_dialog;
    private final int DIALOG_ID_GROUP_SUBJECT = 1000;
    private final int DIALOG_ID_GROUP_PROGRESS = 1001;
    private final int DIALOG_ID_ADD_PROGRESS = DIALOG_ID_GROUP_PROGRESS + 1;
    private Dialog input_dialog;
    /**
     * Account captured when the activity object is constructed. It is used for the user's own uid
     * and phone.
     */
    private Account account = AccountManager.getInstance().getAccount();

    /**
     * Snapshot of the confirmed picks, rebuilt in onActionConfirm. The delayed handler messages 2
     * and 3 and createTeleConf read it later, so it must still hold the confirmed selection when
     * they run.
     */
    protected ArrayList<Contact> selectedContactList = new ArrayList<>();


    /**
     * Launches without a request code, so the caller receives none of the results set in
     * onActionConfirm.
     */
    public static void startSelectContactActivityByType(Context context, int requestFrom, ArrayList<String> selectedPhoneList, String title) {
        Intent intent = new Intent(context, SelectContactActivity.class);
        intent.putExtra(INTENT_REQUEST_FROM_KEY, requestFrom);
        intent.putExtra(SELECTED_UID_LIST, selectedPhoneList);
        intent.putExtra(TITLE_NAME, title);
        context.startActivity(intent);
    }

    /**
     * Uses the mode itself as the request code, so the caller's onActivityResult can tell which
     * selection came back by requestCode.
     */
    public static void startSelectContactActivityByType(Activity context, int requestFrom, ArrayList<String> selectedPhoneList, String title) {
        Intent intent = new Intent(context, SelectContactActivity.class);
        intent.putExtra(INTENT_REQUEST_FROM_KEY, requestFrom);
        intent.putExtra(SELECTED_UID_LIST, selectedPhoneList);
        intent.putExtra(TITLE_NAME, title);
        context.startActivityForResult(intent, requestFrom);
    }

    public Message getReplyMessage() {
        return replyMessage;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before init, because initViews looks up every view by id.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_contact);
        mContext = this;
        init();
    }

    @Override
    protected void initView() {
        super.initView();
        // The centre title is blanked; the screen's title is shown in tvLeftText instead.
        tvTitle.setText("");
    }

    /**
     * The order matters. initViews finds mRemoveMemberTv, which getDataFromActivity (inside
     * initData) tags and initData then reads. initData creates resultMap and both adapters before
     * listeners are bound. loadData last triggers setContactData, which needs mainAdapter.
     */
    private void init(){
        initViews();
        initToolBar();
        initData();
        bindListener();
        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * 邦定监听器
     */
    public void bindListener() {
        // Both lists route taps to onItemClick, which hands them to the tapped list's own adapter.
        // The clear button goes to onClick.
        mainListView.setOnItemClickListener(this);
        searchListView.setOnItemClickListener(this);
        mcontact_list_select_clear.setOnClickListener(this);
    }


    /**
     * 初始化控件
     */
    public void initViews() {
        mainListView = (ListView) findViewById(R.id.main_list);
        mRemoveMemberTv = (TextView) findViewById(R.id.remove_member_tv);
        // 搜索栏
        searchLayout = (RelativeLayout) findViewById(R.id.rl_search_bar);
        searchLayout.setVisibility(View.VISIBLE);
        mcontact_list_select_search_input = (EditText) findViewById(R.id.contact_list_select_search_input);
        mcontact_list_select_clear = (ImageButton) findViewById(R.id.contact_list_select_clear);
        // 遮罩层
        overLayout = findViewById(R.id.over_lay);
        // 主联系人显示layout
        mainLayout = (LinearLayout) findViewById(R.id.main_select_layout);
        // 模糊查询LIST
        searchListView = (ListView) findViewById(R.id.search_tree_list);

        //选中联系人Layout
        picLayout = (LinearLayout) findViewById(R.id.pic_layout);
        picView = (FrameLayout) findViewById(R.id.pic_view);

        // 初始悬浮的 显示控件
        mDialogText = (TextView) findViewById(R.id.listview_dialog_text);
        mSideBar = (SideBar) findViewById(R.id.listview_sidebar);
        mSideBar.setVisibility(View.VISIBLE);
        mSideBar.setTextView(this.mDialogText);// 为这个字母列放置上显示的文本控件
        mSideBar.setOnTouchingLetterChangedListener(onTouchLetterListener);// 设置监听器
        // These listeners need the search input and the overlay found above.
        setSearchMode();
        touchEvent();

    }

    // 具体滑动定位事件实现
    SideBar.OnTouchingLetterChangedListener onTouchLetterListener = new SideBar.OnTouchingLetterChangedListener() {

        @Override
        public void onTouchingLetterChanged(String s) {
            // "↑" jumps to the first row and "☆" does nothing. Any other letter is mapped by the
            // adapter to the first row of that section; -1 means the section has no contacts, so
            // the list is not moved.
            if (s.equals("↑"))// 顶部为一个固定的数据
                mainListView.setSelection(0);// listview列表中的第一个
            else if (s.equals("☆")) {// 这里是星标

            } else {// 那么则一定是在26个字母之内
                int position = mainAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    mainListView.setSelection(position);
                }
            }
        }

        @Override
        public void onThouchFinish() {
            // Hides the floating letter popup when the finger leaves the side bar.
            if (mSideBar.getTextView() != null) {
                if (mSideBar.getTextView().getVisibility() == View.VISIBLE)
                    mSideBar.getTextView().setVisibility(View.INVISIBLE);
            }
        }
    };

    private void initToolBar(){
        // Confirm starts disabled and dimmed to 0.4 alpha; refreshView enables it once resultMap
        // is non-empty.
        tvLeftText.setText(getResources().getString(R.string.select_contacts_list));
        tvRight.setEnabled(false);
        tvRight.setAlpha(0.4f);
        tvRight.setText("确定");
    }

    @Override
    protected void initData() {
        // Must run first. It overwrites the tvLeftText set by initToolBar and sets the task tag on
        // mRemoveMemberTv that is read a few lines below.
        getDataFromActivity();
        resultMap = new HashMap<>();
        imageViewMap = new HashMap<>();
        uidList = new ArrayList<>();

        // The list is null when the intent had no list or no request code. It is replaced by an
        // empty list so later size() and contains() calls work.
        if (mSelectedPhoneList == null) {
            mSelectedPhoneList = new ArrayList<>();
        }

        // The remove column is shown only when getDataFromActivity stored a task id, which happens
        // only in task-flow mode with a positive id.
        mainAdapter = new SelectContactListAdapter(this, R.layout.select_contact_list_item, resultMap, mSelectCallBack);
        mainAdapter.setShowRemove(mRemoveMemberTv.getTag(R.id.remove_member_tv) != null);
        // Both adapters get the same resultMap and callback, so a pick in the search list appears
        // ticked in the main list after notifyAdapterChange.
        searchAdapter = new SelectContactSearchAdapter(this, resultMap, mSelectCallBack, false);

        // In reply mode, TITLE_NAME holds the id of the message to forward. Its content, type,
        // duration and play fields are copied into a new outgoing message in READY status with the
        // current time. If the id is not found, replyMessage stays null.
        if (mRequestFrom == REQ_FROM_MESSAGE_REPLY) {
            Message msg = MessageDaoHelper.getInstance().getDataById(getIntent().getStringExtra(TITLE_NAME));
            if (msg != null) {
                replyMessage = new Message();
                replyMessage.setTime(new Date());
                replyMessage.setSend_recv(MessageDbContants.MSG_SEND);
                replyMessage.setRead(msg.getRead());
                replyMessage.setStatus(MessageDbContants.STATUS_READY);
                replyMessage.setContent_type(msg.getContent_type());
                // The address uses the uid_corpId form that is also used for conversation lookups
                // and group members.
                replyMessage.setAddress(AccountManager.getInstance().getAccount().getUserId()+"_"+AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id());
                replyMessage.setContent(msg.getContent());
                replyMessage.setPacket_id(msg.getPacket_id());
                replyMessage.setTask(MessageDbContants.NOT_TASK);
                replyMessage.setDuration(msg.getDuration());
                replyMessage.setPlay(msg.getPlay());
            }
        }
    }

    protected void setContactData(){
        // The third argument is false for the task-flow, group-call, group, multi-chat and
        // approval modes and true for all others.
        mainAdapter.setData(dataList, false, !(mRequestFrom == REQ_FROM_TASKFLOW
                || mRequestFrom == REQ_FROM_MESSAGE_GROUP_CALL || mRequestFrom == REQ_FROM_MESSAGE_GROUP
                || mRequestFrom == REQ_FROM_MESSAGE_MULTI || mRequestFrom == REQ_FROM_APPROVE));
        mainListView.setAdapter(mainAdapter);
    }

    /**
     * listview点击事件
     *
     * @param parent
     * @param view
     * @param position
     * @param id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Both lists' adapters implement IContactBaseAdapter and handle their own row taps.
        // MY_DEPARTMENT taps are ignored here.
        IContactBaseAdapter adapter = (IContactBaseAdapter) parent.getAdapter();
        if (adapter.getType() == AdapterType.SELECT_CONTACT) {
            adapter.onItemClick(parent, view, position);
        } else if (adapter.getType() == AdapterType.SEARCH_CONTACT) {
            adapter.onItemClick(parent, view, position);
        } else if (adapter.getType() == AdapterType.MY_DEPARTMENT) {

        }
    }

    /**
     * The first back press in search mode (overlay shown or text typed) clears the search,
     * restores the main list, hides the keyboard and resets the title. Only a back press outside
     * search mode finishes the screen.
     */
    public void onBack() {
        if (overLayout.getVisibility() == View.VISIBLE || !TextUtils.isEmpty(mcontact_list_select_search_input.getText().toString())) {
            if (mcontact_list_select_search_input.hasFocus()) {
                mcontact_list_select_search_input.clearFocus();
            }
            mcontact_list_select_search_input.setText("");
            showMainLayout();
            hideInputMethod(mcontact_list_select_search_input);
            tvLeftText.setText(getResources().getString(R.string.select_contacts_list));
        } else {
            finish();
        }

    }

    /**
     * 点击确认
     */
    @Override
    protected void clickRight(){
        // Every mode is blocked offline, including those that only return a result intent.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            ToastUtil.showToast(this, "网络未连接");
        } else {
            onActionConfirm();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.remove_member_tv:
                // The tag is set only as a long task id, in getDataFromActivity and
                // onEventMainThread. This click listener is attached at the same points, so the
                // cast has a value to unbox.
                long taskId = (long) v.getTag(R.id.remove_member_tv);
                TaskDelMemberActivity.showAddPhoneContactActivity(this, taskId);
                break;
            case R.id.contact_list_select_clear:
                mcontact_list_select_search_input.setText("");
                break;
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing focus fires the focus listener, which hides the overlay, shows the clear button
        // and undims the last avatar.
        if (mcontact_list_select_search_input.hasFocus()) {
            mcontact_list_select_search_input.clearFocus();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back with focus or text in the search box only clears the search and consumes the key.
        // Otherwise the screen finishes with RESULT_CANCELED.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mcontact_list_select_search_input.hasFocus() || !TextUtils.isEmpty(mcontact_list_select_search_input.getText().toString())) {
                mcontact_list_select_search_input.setText("");
                showMainLayout();
                mcontact_list_select_search_input.clearFocus();
                return true;
            } else {
                setResult(RESULT_CANCELED);
                this.finish();
            }
        } else if (keyCode == KeyEvent.KEYCODE_DEL) {
            // Delete on an empty search box removes avatars in two steps. The first press dims the
            // newest avatar to 0.8 alpha, and the second press on a dimmed avatar un-picks it.
            // isLastEditChar skips the press that erased the last typed character. For example,
            // after typing "a" the flag is true; the delete that removes "a" is skipped and resets
            // the flag, the next delete dims the avatar, and the one after removes it.
            if(TextUtils.isEmpty(mcontact_list_select_search_input.getText().toString().trim()) && !isLastEditChar){
                int imageCount = imageViewMap.size();
                if (imageCount > 0) {
                    ImageView icon = imageViewMap.get(uidList.get(imageCount - 1));
                    // The exact float comparison holds because alpha is only ever set to 0.8f or
                    // 1.0f on these views.
                    if (icon.getAlpha() == 0.8f) {
                        if (mSelectCallBack.onUndoSelected(uidList.get(imageCount - 1)) == SelectResultType.SUCCESS) {
                            mSelectCallBack.refreshView();
                        }
                    } else {
                        icon.setAlpha(0.8f);
                    }
                    // Scrolls the strip back to its end so the dimmed avatar, or the one now last,
                    // stays visible.
                    setScrollerPosition(picLayout);
                }
            }
            if(TextUtils.isEmpty(mcontact_list_select_search_input.getText().toString().trim())){
                isLastEditChar = false;
            }

        } else if(keyCode == KeyEvent.KEYCODE_MENU){
            // Menu key presses are consumed.
            return true;
        }

        return false;
    }

    public void onActionConfirm() {
        // Copied from a HashMap, so the order of the list does not follow the order of the picks.
        selectedContactList = new ArrayList<>();
        selectedContactList.clear();
        selectedContactList.addAll(resultMap.values());

        int contactCount = selectedContactList.size();
        if (contactCount > 0) {
            switch (mRequestFrom) {
                case REQ_FROM_MESSAGE_MULTI:
                    // A group chat needs at least two members besides the user, counting
                    // preselected uids. One pick with nothing preselected is rejected. Otherwise
                    // preselected uids are resolved from the contact database and appended,
                    // skipping any not found. The group name is derived from the full list, and
                    // handler message 2 creates the group after 2000 ms while the loading dialog
                    // shows.
                    if (selectedContactList.size() == 1 && mSelectedPhoneList.size() == 0) {
                        Toast.makeText(SelectContactActivity.this, "创建群聊需要至少选择2名成员", Toast.LENGTH_SHORT).show();
                    } else {
                        for (String uid :
                                mSelectedPhoneList) {
                            Contact contact = ContactDaoHelper.getInstance().getContactByUid(uid);
                            if (contact != null) {
                                selectedContactList.add(contact);
                            }
                        }
                        loading_dialog = DialogFactory.getLoadingDialog(SelectContactActivity.this, "正在创建群聊…");
                        loading_dialog.show();


                        android.os.Message message = handler.obtainMessage();
                        message.what = 2;
                        Bundle bundle = new Bundle();
                        bundle.putString("subject", MsgUtils.getGroupName(selectedContactList));
                        message.setData(bundle);
                        handler.sendMessageDelayed(message, 2000);
                    }
                    break;
                // Group-call selection from the conference screen comes back as the contact list
                // under CONTACT_LIST with RESULT_OK.
                case REQ_FROM_CONFERENCE_CALL://电话会议
                    Intent selectIntent = new Intent();
                    selectIntent.putExtra(CONTACT_LIST, selectedContactList);
                    setResult(RESULT_OK, selectIntent);
                    finish();
                    break;
                // Call transfer returns the list under RESULT_TO_CONFERENCE with the custom result
                // code 108 instead of RESULT_OK.
                case REQ_FROM_CONFERENCE://电话会议(呼叫转移)
                    Intent conferenceIntent = new Intent();
                    conferenceIntent.putExtra(RESULT_TO_CONFERENCE, selectedContactList);
                    setResult(RESULT_CODE_TO_CONFERENCE, conferenceIntent);
                    finish();
                    break;
                case REQ_FROM_MESSAGE_GROUP_CALL://群呼
                    // Checks the company's remaining conference minutes first; the conference is
                    // only created from the response handler.
                    requestConferenceTime();
                    break;
                case REQ_FROM_TASKFLOW:
                    // The task flow receives only uids, under the same key the caller used to send
                    // the preselected uids.
                    ArrayList<String> selectList = new ArrayList<>();
                    for (Contact contact :
                            selectedContactList) {
                        selectList.add(contact.getUid());
                    }
                    Intent intent = new Intent();
                    intent.putStringArrayListExtra(SELECTED_UID_LIST, selectList);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                    break;

                case REQ_FROM_MESSAGE_GROUP:
                    // Handler message 3 runs after 2000 ms and invites the picks to the group
                    // whose id came in TITLE_NAME. The dialog is dismissed when a GroupEditEvent
                    // arrives.
                    loading_dialog = DialogFactory.getLoadingDialog(SelectContactActivity.this, "正在邀请新成员加入群聊…");
                    loading_dialog.show();
                    android.os.Message message = handler.obtainMessage();
                    message.what = 3;
                    handler.sendMessageDelayed(message, 2000);
                    break;
                case REQ_FROM_MESSAGE_REPLY:
                    // onSelected caps reply mode at one pick, so index 0 is the only contact. Its
                    // uid_corpId conversation is created if missing, the prepared message is
                    // stored there, and the conversation opens.
                    Contact select_contact = selectedContactList.get(0);
                    if (select_contact != null) {
                        Conversation conversation = MsgUtils.createConvertionIfNoExits(select_contact.getUid()+"_"+AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id(), ConversationDbContants.TYPE_RCS);
                        // 将消息 添加入正确的消息列表
                        replyMessage.setConversation_id(conversation.getId() + "");
                        MessageDaoHelper.getInstance().addData(replyMessage);
                        MessageActivity.startMessageActivityFromConversation(SelectContactActivity.this, conversation.getId());
                        finish();
                    }

                    break;
                case REQ_FROM_MESSAGE_1V1:
                    // One pick with nothing preselected opens the existing one-to-one
                    // conversation, or starts one from the contact. Any other combination becomes
                    // a group chat, created exactly as in multi-chat mode.
                    if (selectedContactList.size() == 1 && mSelectedPhoneList.size() == 0) {
                        Conversation conversation = ConversationDaoHelper.getInstance().getConversationByAddress(selectedContactList.get(0).getUid() + "_"+AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id());
                        if (conversation != null) {
                            MessageActivity.startMessageActivityFromConversation(SelectContactActivity.this, conversation.getId());
                        } else {
                            MessageActivity.startMessageActivityFromContactDetail(SelectContactActivity.this, selectedContactList.get(0));
                        }

                        finish();
                    } else {
                        for (String uid :
                                mSelectedPhoneList) {
                            Contact contact = ContactDaoHelper.getInstance().getContactByUid(uid);
                            if (contact != null) {
                                selectedContactList.add(contact);
                            }
                        }

                        loading_dialog = DialogFactory.getLoadingDialog(SelectContactActivity.this, "正在创建群聊…");
                        loading_dialog.show();

                        android.os.Message message1 = handler.obtainMessage();
                        message1.what = 2;
                        Bundle bundle1 = new Bundle();
                        bundle1.putString("subject", MsgUtils.getGroupName(selectedContactList));
                        message1.setData(bundle1);
                        handler.sendMessageDelayed(message1, 2000);
                    }
                    break;
                // No action is taken in this mode, so the screen stays open.
                case REQ_FROM_RECOMMAND:
                    break;
                case REQ_FROM_SIGN:
                    Intent signIntent = new Intent();
                    signIntent.putExtra(CONTACT_LIST, selectedContactList);
                    setResult(RESULT_OK,signIntent);
                    finish();

                    break;
                case REQ_FROM_APPROVE:
                    // Approval is capped at one pick, and that contact is returned under
                    // CONTACT_LIST.
                    Intent rResult = new Intent();
                    if (resultMap.size() == 0) {
                        finish();
                    } else {
                        rResult.putExtra(CONTACT_LIST, selectedContactList);
                        setResult(RESULT_OK, rResult);
                        finish();
                    }
                    break;
            }

        } else {
            Toast.makeText(SelectContactActivity.this, getString(R.string.toast_no_contact_is_selected), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the main contact list and hides the search overlay.
     */
    public void showMainLayout() {
        mainLayout.setVisibility(View.VISIBLE);
        // 隐藏遮罩层
        overLayout.setVisibility(View.GONE);
    }

    /**
     * The reverse of showMainLayout: hides the main list and shows the overlay.
     */
    public void showOverLayout() {
        mainLayout.setVisibility(View.GONE);
        overLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }


    /**
     * Reuses an existing dialog and its text if one was already built. While the dialog shows,
     * Confirm is disabled, so a second call while it is showing changes nothing.
     */
    public void showWaitingDialog() {
        if (loading_dialog == null) {
            loading_dialog = DialogFactory.getLoadingDialog(this, getString(R.string.hint_create_groupcall));
        }

        if (!loading_dialog.isShowing()) {
            loading_dialog.show();
            tvRight.setEnabled(false);
            tvRight.setAlpha(0.4f);
        }
    }

    /**
     * Confirm is re-enabled only if the dialog was actually showing. The reference is always
     * cleared.
     */
    public void dismissWaitingDialog() {
        if (loading_dialog != null) {
            if (loading_dialog.isShowing()) {
                loading_dialog.dismiss();
                tvRight.setEnabled(true);
                tvRight.setAlpha(1f);
            }
        }
        loading_dialog = null;
    }


    protected void loadData() {
        // The app-wide cached list is appended to dataList with duplicate uids dropped:
        // HashSet.add returns false for a repeated uid, so only its first occurrence is kept.
        // Without the cache, the company's contacts are read from the database on a pool thread.
        // Either way, message 0 goes to the handler, which was created on the main thread, and
        // binds the list there.
        if (RCSApp.mContactLists != null) {
            if (dataList == null) {
                dataList = new ArrayList<>();
            }
            Set<String> contactUids = new HashSet<>();//保存联系人的userID，去掉重复项
            List<Contact> contactListMem = RCSApp.mContactLists;
            for (Contact contact : contactListMem) {
                if (contactUids.add(contact.getUid())) {
                    dataList.add(contact);
                }
            }
            handler.sendEmptyMessage(0);
        } else {
            ThreadPool.runThread(new Runnable() {

                @Override
                public void run() {
                    dataList = ContactDaoHelper.getInstance().getContactByCorpId(AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id() + "");
                    handler.sendEmptyMessage(0);
                }
            });
        }
    }

    /**
     * Both adapters read resultMap, so both are redrawn after any change to it.
     */
    private void notifyAdapterChange() {
        mainAdapter.notifyDataSetChanged();
        searchAdapter.notifyDataSetChanged();
    }

    /**
     * Measures the strip with UNSPECIFIED specs to get its full content width. After 100 ms it
     * scrolls the parent HorizontalScrollView to that x offset, which HorizontalScrollView clamps
     * to the last position, so the newest avatar is in view. picLayout's parent must be a
     * HorizontalScrollView.
     */
    private void setScrollerPosition(LinearLayout layout){
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        layout.measure(widthSpec, heightSpec);
        final HorizontalScrollView hsView = (HorizontalScrollView) layout.getParent();
        int hswidth = hsView.getChildAt(0).getMeasuredWidth();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hsView.scrollTo(hswidth, 0);
            }
        }, 100);
    }

    /**
     * True once the search box has held text, and false again after a delete key sees it empty. It
     * keeps the delete that erases the last character from also dimming an avatar.
     */
    private boolean isLastEditChar = false;
    /**
     * Adds a 35 dp round avatar with an 8 dp left margin. The first avatar also gives picView 12
     * dp of left padding, removes the search icon and cuts the input's left padding to 15 dp;
     * delPicItem undoes this when the last avatar goes. The avatar is tagged with its uid, and
     * tapping it un-picks that contact.
     */
    private void addPicItem(Contact contact) {
        RoundImageView imageView = new RoundImageView(mContext);
        int oneDp2Px = ThemeUtil.dpToPx(mContext, 1);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(35 * oneDp2Px, 35 * oneDp2Px);
        int imageCount = imageViewMap.size();
        if(imageCount == 0){
            lp.leftMargin = 8 * oneDp2Px;
            picView.setPadding(12 * oneDp2Px,0,0,0);
            mcontact_list_select_search_input.setPadding(15*oneDp2Px, 0, 0, 0 * oneDp2Px);
            mcontact_list_select_search_input.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

        }else{
            lp.leftMargin = 8 * oneDp2Px;
        }
        imageView.setLayoutParams(lp);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String uid = (String) v.getTag();
                if(mSelectCallBack.onUndoSelected(uid) == SelectResultType.SUCCESS){
                    mSelectCallBack.refreshView();
                }
            }
        });

        imageViewMap.put(contact.getUid(), imageView);
        uidList.add(contact.getUid());
        picLayout.addView(imageView);
        HeadImgCreate.getAvatarBitmap(imageView, contact.getUid(), contact.getAvatarTime(), contact.getName());
        imageView.setTag(contact.getUid());
        //获取图像列表的最小展示宽度
        if(isFirstGetWidth){
            int picLayoutWidth = picLayout.getWidth();
            //如果是选择第一个元素需要换行来显示
            if(picLayoutWidth > oneDp2Px * 240){
                 scrollViewMinWidth = picLayoutWidth;
                ((HorizontalScrollView) picLayout.getParent()).getLayoutParams().width = picLayoutWidth;
                isFirstGetWidth = false;
            }
        }
        setScrollerPosition(picLayout);

    }

    /**删除已选用户组件
     * @param uid
     */
    private void delPicItem(String uid) {
        // Removes the avatar and its uid from the strip, the map and the order list. When none
        // remain, the search icon and the 29 dp padding come back.
        ImageView temp = imageViewMap.get(uid);
        picLayout.removeView(temp);
        imageViewMap.remove(uid);
        uidList.remove(uid);
        if(imageViewMap.size() == 0){
            picView.setPadding(0,0, 0, 0);
            int oneDp2Px = ThemeUtil.dpToPx(mContext, 1);
            mcontact_list_select_search_input.setPadding(29*oneDp2Px, 0, 0, 0 * oneDp2Px);
            mcontact_list_select_search_input.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.select_contact_search_icon), null, null, null);
        }
        int picLayoutWidth = picLayout.getWidth();
        //如果小于一行显示的最小宽度 重置换行的判定
        if(picLayoutWidth <= scrollViewMinWidth){
            isFirstGetWidth = true;
            ((HorizontalScrollView) picLayout.getParent()).getLayoutParams().width = -2;
        }
    }

    /**
     * Clears only the avatar views and their bookkeeping; resultMap and the adapters are not
     * touched.
     */
    private void clearPicLayout(){
        picLayout.removeAllViews();
        imageViewMap.clear();
        uidList.clear();
    }

    // --------------------------------------------------------------------------
    private void touchEvent() {
        // A touch on the overlay leaves search: it hides the keyboard, clears focus and text,
        // hides the overlay, and consumes the touch so nothing underneath receives it.
        overLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideInputMethod(mcontact_list_select_search_input);
                mcontact_list_select_search_input.clearFocus();
                mcontact_list_select_search_input.setText("");
                overLayout.setVisibility(View.GONE);
                return true;
            }
        });

    }

    /**
     * Hides the soft keyboard using the given view's window token.
     */
    private void hideInputMethod(View v) {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Puts the newest avatar back to full alpha, which cancels a pending two-step delete. It is
     * called on typing and when the search box loses focus.
     */
    private void hideLastIconShadow(){
        int imageCount = imageViewMap.size();
        if (imageCount > 0) {
            imageViewMap.get(uidList.get(imageCount - 1)).setAlpha(1.0f);
        }
    }

    //------------------------------------------------------------------------------------------------

    private void setSearchMode() {
        // Gaining focus with an empty box hides the clear button. Any other focus change hides the
        // overlay, shows the clear button and undims the last avatar.
        mcontact_list_select_search_input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String key = mcontact_list_select_search_input.getText().toString().trim();
                if (hasFocus && TextUtils.isEmpty(key)) {
                    // 开启搜索模式UI
                    mcontact_list_select_clear.setVisibility(View.GONE);
                } else {
                    // 关闭搜索模式UI
                    overLayout.setVisibility(View.GONE);
                    mcontact_list_select_clear.setVisibility(View.VISIBLE);
                    hideLastIconShadow();
                }
            }
        });

        mcontact_list_select_search_input.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A non-empty trimmed text arms isLastEditChar for the delete-key logic.
                if (mcontact_list_select_search_input.getText().toString().trim().length() >= 1) {
                    isLastEditChar = true;
                }
                hideLastIconShadow();
                mSearchKey = s.toString();
                // Non-empty text shows the search list and the view with id search_list_null.
                // Empty text hides both, along with the clear button.
                if (!TextUtils.isEmpty(mSearchKey)) {
                    overLayout.setVisibility(View.GONE);
                    findViewById(R.id.search_list_null).setVisibility(View.VISIBLE);
                    searchListView.setVisibility(View.VISIBLE);
                    mcontact_list_select_clear.setVisibility(View.VISIBLE);

                } else {
                    mcontact_list_select_clear.setVisibility(View.GONE);
                    searchListView.setVisibility(View.GONE);
                    findViewById(R.id.search_list_null).setVisibility(View.GONE);
                }
                // Earlier results are cleared at once, so stale matches do not remain while the
                // delayed search is pending.
                if (searchAdapter != null && !searchAdapter.isShowListEmpty()) {
                    searchAdapter.clearShowList();
                    if (searchListView.getAdapter() == null) {
                        searchListView.setAdapter(searchAdapter);
                    }
                    searchAdapter.notifyDataSetChanged();
                }

                // The timer is created once with 200 and countDown is called on every edit. Its
                // task posts doSearch to the main thread through mHandler, and doSearch reads
                // mSearchKey when it runs, so it searches the latest text.
                if (rcsCountDownTimer == null) {
                    rcsCountDownTimer = new RcsCountDownTimer(200, new RcsCountDownTimer.TodoTask() {
                        @Override
                        public boolean doTask() {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    doSearch(dataList);
                                }
                            });
                            return false;
                        }
                    });
                }
                rcsCountDownTimer.countDown();
            }

        });
    }

    private RcsCountDownTimer rcsCountDownTimer = null;
    private Handler mHandler = new Handler();

    /**
     * Returns without changing the search list if there is no data or the key is empty. Name,
     * phone and short phone are matched as case-sensitive substrings; pinyin and pinyin initials
     * are matched case-insensitively, so "zs" matches initials "ZS". Each null check guards only
     * its own contains, because && binds tighter than ||.
     */
    private void doSearch(List<Contact> list) {

        if (list == null || list.size() == 0 || TextUtils.isEmpty(mSearchKey)) {
            return;
        }
        List<Contact> searchResult = new ArrayList<>();
        // 功能1 显示 人
        for (Contact contact : list
                ) {
            if (contact.getName() != null && contact.getName().contains(mSearchKey)
                    || contact.getPhone() != null && contact.getPhone().contains(mSearchKey)
                    || contact.getShortphone() != null && contact.getShortphone().contains(mSearchKey)
                    || contact.getPinyin() != null && contact.getPinyin().toLowerCase().contains(mSearchKey.toLowerCase())
                    || !TextUtils.isEmpty(contact.getPinyin_head()) && contact.getPinyin_head().toLowerCase().contains(mSearchKey.toLowerCase())
                    ) {
                // 姓名其中 关键字
                searchResult.add(contact);
            }
        }
        queryFinished(searchResult);


    }


    /**
     * The adapter is attached on the first result only; later results replace the previous show
     * list. An empty or null result hides the list view, but search_list_null keeps the visibility
     * set by afterTextChanged.
     */
    public void queryFinished(List<Contact> contactList) {
        if (searchListView.getAdapter() == null) {
            searchAdapter.bindSearchData(contactList, mSearchKey);
            searchListView.setAdapter(searchAdapter);
        } else {
            searchAdapter.clearShowList();
            searchAdapter.bindSearchData(contactList, mSearchKey);
        }
        if (contactList == null || contactList.size() == 0) {
            searchListView.setVisibility(View.GONE);
        }
        searchAdapter.notifyDataSetChanged();
    }

    /**
     * The intent's title is shown unless it is empty or the mode is group or reply, where
     * TITLE_NAME carries an id. A task id of 0 is treated as missing, so the remove-member button
     * appears only in task-flow mode with a positive id.
     */
    private void getDataFromActivity() {
        Intent intent = getIntent();
        if (intent != null) {
            mRequestFrom = intent.getIntExtra(INTENT_REQUEST_FROM_KEY, -1);
            if (mRequestFrom != -1) {//默认没有值
                mSelectedPhoneList = intent.getStringArrayListExtra(SELECTED_UID_LIST);
                String titleName = intent.getStringExtra(TITLE_NAME);
                if (!TextUtils.isEmpty(titleName) && mRequestFrom != REQ_FROM_MESSAGE_GROUP && mRequestFrom != REQ_FROM_MESSAGE_REPLY) {
                    tvLeftText.setText(titleName);
                } else {
                    tvLeftText.setText(getResources().getString(R.string.select_contacts_list));
                }
                long taskId = intent.getLongExtra(INTENT_TASK_ID, 0);
                if (mRequestFrom == REQ_FROM_TASKFLOW && taskId > 0) {
                    mRemoveMemberTv.setTag(R.id.remove_member_tv, taskId);

                    mRemoveMemberTv.setVisibility(View.VISIBLE);
                    mRemoveMemberTv.setOnClickListener(this);
                }
            }
        }
    }

    /**
     * Created on the main thread at construction, so its messages run there. Message 0 binds the
     * loaded contacts, but only if some were found. Message 2 creates a group chat named by the
     * bundle's "subject", with each member identified as uid_corpId and the user's name as
     * creator. Message 3 invites the picks into the group given by TITLE_NAME. Results of 2 and 3
     * arrive as GroupEditEvent.
     */
    protected Handler handler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:

                    if (dataList != null && dataList.size() > 0) {
                        showMainLayout();
                        setContactData();
                    }
                    break;
                case 2:
                    List<CMMember> members = new ArrayList<>();
                    String corp_id = AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id() + "";
                    for (Contact contact : selectedContactList) {
                        CMMember member = new CMMember(contact.getUid() + "_" + corp_id, contact.getName());
                        members.add(member);
                    }
                    GroupManager.getInstance().creatGroupChat(msg.getData().getString("subject"), "", AccountManager.getInstance().getAccount().getName(), members);
                    break;
                case 3:
                    //corp_id 当前企业的ID  getMembersFromContacts 请求参数中 的 别名是 uid+_+ corp_id 所以要拼接一下
                    corp_id = AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id() + "";
                    List<CMMember> m = CMUtils.getMembersFromContacts(selectedContactList, corp_id);
                    GroupManager.getInstance().inviteMembersToGroup(getIntent().getStringExtra(TITLE_NAME), m);
                    break;
            }
        }
    };

    private void requestConferenceTime() {
        // A teleconference already in progress blocks a new one before any request is made.
        if (TeleConferenceManager.getInstance().isInConference()) {
            Toast.makeText(getApplicationContext(), "当前有电话会议正在进行，请结束后重试", Toast.LENGTH_SHORT).show();
            return;
        }
        showWaitingDialog();
        RequestParams params = new RequestParams();
        HttpEqClient.get(HttpEqClient.getConferenceStatistics(AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id()), params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                SelectContactActivity.this.dismissWaitingDialog();
                MyLogger.getLogger().w("查询电话会议时长失败，" + responseString);
                Toast.makeText(getApplicationContext(), "群呼创建失败，请重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                final JSONObject object = JSON.parseObject(responseString);
                float teleconf_free = object.getFloatValue("teleconf_free");
                float teleconf_paid = object.getFloatValue("teleconf_paid");
                float teleconf_used = object.getFloatValue("teleconf_used");
                // Remaining = free + paid - used. For example, 30 free, 0 paid and 25 used leaves
                // 5, which shows the warning dialog; 30 used leaves 0, which shows the arrears
                // toast; 15 or more left creates the conference directly. The dialog keeps the
                // selection: one button creates the conference anyway, and the other opens the
                // purchase screen for administrators or the administrator's contact page for other
                // users.
                final float left_time = teleconf_free + teleconf_paid - teleconf_used;
                if (left_time >= 10) {
                    createTeleConf();
                } else {
                    SelectContactActivity.this.dismissWaitingDialog();
                    if (left_time < 10 && left_time > 0) {
                        //剩余话费小于10，
                        if (AccountManager.getInstance().getAccount().getLoginCorporation().isAdministrator()) {
                            DialogFactory.getConfirmDialog(SelectContactActivity.this, "你的团队电话会议时长不足10分钟，分钟数过少可能引起通话中断，建议你及时购买通话时长", "知道了", "前往购买", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    createTeleConf();
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    BuyTeleconfTimeActivity.showBuyTeleconfTimeActivity(SelectContactActivity.this, teleconf_free, teleconf_paid, teleconf_used);
                                }
                            }).show();
                        } else {
                            DialogFactory.getConfirmDialog(SelectContactActivity.this, "你的团队电话会议时长不足10分钟，分钟数过少可能引起通话中断，建议你通知管理员及时购买通话时长", "知道了", "通知管理员", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    createTeleConf();
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    //判断管理员是否存在，如果存在，跳转把管理员信息传入，现在默认是第一个管理员
                                    String admins = AccountManager.getInstance().getAccount().getLoginCorporation().getAdmins();
                                    if (!TextUtils.isEmpty(admins)) {
                                        JSONArray jsonArray = JSONArray.parseArray(admins);
                                        Contact contact = ContactDaoHelper.getInstance().getContactByUid(jsonArray.getString(0));
                                        ContactDetailActivity.showDetailActivity(SelectContactActivity.this, contact);
                                    }
                                }
                            }).show();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "该企业账户已欠费，暂时无法发起电话会议", Toast.LENGTH_SHORT).show();

                    }

                }
            }

        });
    }

    /**
     * 发起电话会议：
     * 1、http请求创建电话会议
     * 2、电话会议管理器创建电话会议对象
     * 3、跳转至呼叫界面
     * 4、finish
     */
    private void createTeleConf() {
        if (TeleConferenceManager.getInstance().isInConference()) {
            Toast.makeText(getApplicationContext(), "当前有电话会议正在进行，请结束后重试", Toast.LENGTH_SHORT).show();
            return;
        }
        showWaitingDialog();
        final String method = "/neas_sc/v1/teleconfs";
        RequestParams params = new RequestParams();
        params.put("members", TeleConferenceManager.getInstance().getCallee(selectedContactList));
        HttpEqClient.post(method, params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                MyLogger.getLogger().w("创建电话会议失败，" + responseString);
                Toast.makeText(getApplication(), "群呼创建失败，请重试", Toast.LENGTH_SHORT).show();
                dismissWaitingDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                CreateConfInfo confInfo = new CreateConfInfo(responseString);
                if (confInfo != null) {
                    TeleConferenceManager.getInstance().createConference(confInfo, account.getPhone(), selectedContactList);
                    TeleConferenceActivity.showTeleConferenceActivity(SelectContactActivity.this);

                } else {
                    MyLogger.getLogger().w("创建CreateConfInfo 失败" + responseString);
                    Toast.makeText(SelectContactActivity.this, "初始化电话会议信息失败", Toast.LENGTH_SHORT).show();
                }
                dismissWaitingDialog();
                SelectContactActivity.this.finish();
            }

        });
    }

    /**
     * Only an update to the task tagged on mRemoveMemberTv counts, and only if it is not marked
     * for the dynamic feed. The task's JSON member list then replaces the preselected uids, and
     * the list is redrawn so those rows become disabled.
     */
    @Override
    public void onEventMainThread(IEventType eventType) {
        if (eventType instanceof TaskChangeEvent) {
            TaskChangeEvent taskChageEvent = (TaskChangeEvent) eventType;
            if (taskChageEvent.getAction() == TaskChangeEvent.RESULT_UPDATE) {
                Task tempTask = (Task) taskChageEvent.getObject();
                long taskId = 0;
                // With no tag, taskId stays 0, so only a task with id 0 would match.
                if (mRemoveMemberTv.getTag(R.id.remove_member_tv) != null) {
                    taskId = (long) mRemoveMemberTv.getTag(R.id.remove_member_tv);
                }
                if (tempTask.getTaskId() == taskId && !taskChageEvent.isForDynamic()) {
                    List<String> memberList = JSON.parseArray(tempTask.getMembers(), String.class);
                    mSelectedPhoneList.clear();
                    mSelectedPhoneList.addAll(memberList);
                    // The user's own uid is compared with the task creator. For the creator, the
                    // remove button and the adapter's remove column are shown only when the task
                    // has more than one member.
                    if (tempTask.getCreator().equals(AccountManager.getInstance().getAccount().getUserId())) {
                        mRemoveMemberTv.setTag(R.id.remove_member_tv, taskId);

                        if (memberList.size() > 1) {
                            mRemoveMemberTv.setVisibility(View.VISIBLE);
                            mRemoveMemberTv.setOnClickListener(this);

                            mainAdapter.setShowRemove(true);
                        } else {
                            mRemoveMemberTv.setVisibility(View.GONE);
                            mRemoveMemberTv.setOnClickListener(null);

                            mainAdapter.setShowRemove(false);
                        }
                    }
                    mainAdapter.notifyDataSetChanged();
                }
            }
        }
        if (eventType instanceof GroupEditEvent) {
            GroupEditEvent groupEditEvent = (GroupEditEvent) eventType;
            // Type 1 closes the dialog and the screen. Type 4 with response 0 opens the new
            // group's conversation, creating it if missing; any other response toasts a failure
            // and leaves the screen open.
            switch (groupEditEvent.getType()) {
                case 1:
                    loading_dialog.dismiss();
                    finish();
                    break;
                case 4:
                    loading_dialog.dismiss();
                    int response = groupEditEvent.getResponse();
                    if (response == 0) {
                        MessageActivity.startMessageActivityFromConversationNoBack(SelectContactActivity.this, MsgUtils.createConvertionIfNoExits(groupEditEvent.getGroup_id(), ConversationDbContants.TYPE_GROUP).getId());
                        finish();
                    } else {
                        Toast.makeText(SelectContactActivity.this, "群聊创建失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }

        }
    }

    /**
     * Contacts picked in this session, keyed by uid. It does not include the caller's preselected
     * uids. Created in initData and shared with both adapters.
     */
    protected HashMap<String, Contact> resultMap;

    /**
     * Duplicates are checked first, then the limit for the current mode. Conference and task-flow
     * limits count preselected uids as well, while the group and one-to-one limits count only new
     * picks. For example, in task-flow mode 15 preselected plus 5 picked gives 20 >= 20, so the
     * pick is refused with a toast. A successful pick updates the map, the strip and both
     * adapters; callers then call refreshView.
     */
    private SelectCallBack mSelectCallBack = new SelectCallBack() {
        @Override
        public SelectResultType onSelected(String uid, Contact contact) {
            if (resultMap.containsKey(uid)) {
                return SelectResultType.CONTAIN;
            } else if (mRequestFrom == REQ_FROM_CONFERENCE && (resultMap.size() + mSelectedPhoneList.size()) >= MAX_CONFERENCE_NUM - 1) {//消去自己
                Toast.makeText(mContext, String.format(getString(R.string.conference_max_num), MAX_CONFERENCE_NUM - 1), Toast.LENGTH_SHORT).show();
                return SelectResultType.MAX_NUM;
            } else if (mRequestFrom == REQ_FROM_MESSAGE_GROUP_CALL && (resultMap.size() + mSelectedPhoneList.size()) >= MAX_CONFERENCE_NUM - 1) {//消去自己）
                Toast.makeText(mContext, String.format(getString(R.string.conference_max_num), MAX_CONFERENCE_NUM - 1), Toast.LENGTH_SHORT).show();
                return SelectResultType.MAX_NUM;
            } else if (mRequestFrom == REQ_FROM_TASKFLOW && (resultMap.size() + mSelectedPhoneList.size()) >= MAX_TASKFLOW_NUM) {
                Toast.makeText(mContext, String.format(getString(R.string.task_exceed_max_num), MAX_TASKFLOW_NUM), Toast.LENGTH_SHORT).show();
                return SelectResultType.MAX_NUM;
            } else if (mRequestFrom == REQ_FROM_MESSAGE_GROUP && resultMap.size() >= MAX_GROUP_MEMBER) {
                Toast.makeText(mContext, String.format(getString(R.string.group_select_max_num), MAX_GROUP_MEMBER), Toast.LENGTH_SHORT).show();
                return SelectResultType.MAX_NUM;
            } else if (mRequestFrom == REQ_FROM_MESSAGE_1V1 && resultMap.size() >= MAX_GROUP_MEMBER) {
                Toast.makeText(mContext, String.format(getString(R.string.group_select_max_num), MAX_GROUP_MEMBER), Toast.LENGTH_SHORT).show();
                return SelectResultType.MAX_NUM;
            } else if (mRequestFrom == REQ_FROM_MESSAGE_REPLY && resultMap.size() >= SINLE_NUM) {
                return SelectResultType.MAX_NUM;
            } else if (mRequestFrom == REQ_FROM_RECOMMAND && resultMap.size() >= MAX_RECOMMAND_NUM) {
                Toast.makeText(mContext, String.format(getString(R.string.recommandLimit), MAX_RECOMMAND_NUM), Toast.LENGTH_SHORT).show();
                return SelectResultType.MAX_NUM;
            } else if (mRequestFrom == REQ_FROM_APPROVE && resultMap.size() >= MAX_APPROVE) {
                Toast.makeText(mContext, String.format(getString(R.string.approve_exceed_max_num), MAX_APPROVE), Toast.LENGTH_SHORT).show();
                return SelectResultType.MAX_NUM;
            } else {
				resultMap.put(uid, contact);
                addPicItem(contact);
                notifyAdapterChange();
                return SelectResultType.SUCCESS;
            }
        }

        @Override
        public SelectResultType onUndoSelected(String uid) {
            if (resultMap.containsKey(uid)) {
                resultMap.remove(uid);
                delPicItem(uid);
                notifyAdapterChange();
                return SelectResultType.SUCCESS;
            } else {
                return SelectResultType.NOT_CONTAIN;
            }
        }

        @Override
        public void refreshView() {
            if (resultMap.size() <= 0) {
                tvRight.setText("确定");
                tvRight.setEnabled(false);
                tvRight.setAlpha(0.4f);
            } else {
                tvRight.setText("确定" + "(" + resultMap.size() + ")");
                tvRight.setEnabled(true);
                tvRight.setAlpha(1f);
            }
        }

        @Override
        public boolean isCheckBoxEnable(String uid) {
            if(TextUtils.equals(uid, account.getUserId())){
                if(mRequestFrom == REQ_FROM_SIGN){
                    return true;
                }else{
                    return false;
                }
            }else {
                return !mSelectedPhoneList.contains(uid);
            }
        }

        @Override
        public void hideSearchLayout() {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    overLayout.setVisibility(View.GONE);
                    mcontact_list_select_search_input.setText("");
                    mcontact_list_select_search_input.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mcontact_list_select_search_input.getWindowToken(), 0);
                }
            }, 500);
        }
    };

    /**
     * Contract between this screen and both list adapters. Adapters report picks and un-picks
     * here, ask which rows may be ticked, and ask for the toolbar to be refreshed and the search
     * to be closed.
     */
    public interface SelectCallBack {
        SelectResultType onSelected(String uid, Contact contact);

        SelectResultType onUndoSelected(String uid);

        void refreshView();

        boolean isCheckBoxEnable(String uid);

        void hideSearchLayout();
    }

    /**
     * Width-fixing state for the avatar strip. isFirstGetWidth allows addPicItem to fix the scroll
     * view's width, and scrollViewMinWidth holds the fixed width that delPicItem compares against.
     */
    private boolean isFirstGetWidth = true;
    private int scrollViewMinWidth = 0;
}
