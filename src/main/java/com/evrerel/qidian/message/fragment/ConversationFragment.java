package com.evrerel.qidian.message.fragment;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.RCSApp;
import com.evrerel.qidian.app.db.bean.Conversation;
import com.evrerel.qidian.app.db.daohelper.ConversationDaoHelper;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.app.event.main.ConvChangeEvent;
import com.evrerel.qidian.app.event.main.XmppConnectionEvent;
import com.evrerel.qidian.app.event.message.QuitContactSearchEvent;
import com.evrerel.qidian.app.event.moment.MomentNotifyEvent;
import com.evrerel.qidian.workmoments.util.ToastUtil;
import com.evrerel.qidian.main.activity.MainTabActivity;
import com.evrerel.qidian.message.activity.GroupListActivity;
import com.evrerel.qidian.message.adapter.ConversationAdapter;
import com.evrerel.qidian.search.activity.SearchMainActivity;
import com.evrerel.qidian.workmoments.RCSSharedPreferences;
import com.evrerel.qidian.workmoments.activity.WorkMomentMainActivity;
import com.evrerel.qidian.workmoments.entity.UnreadNotify;
import com.evrerel.qidian.workmoments.fragment.BaseFragment;
import com.evrerel.qidian.workmoments.http.NetworkUtil;
import com.evrerel.qidian.workmoments.parser.MomentParser;
import com.evrerel.qidian.workmoments.task.MomentRequestType;
import com.evrerel.qidian.workmoments.task.MomentTask;
import com.evrerel.qidian.workmoments.util.UrlUtil;
import com.littlec.sdk.manager.CMIMHelper;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 会话列表
 */
public class ConversationFragment extends BaseFragment  {

    /**
     * 会话列表adapter
     */
    private ConversationAdapter conversationAdapter;
    /**
     * 数据集合
     */
    private List<Conversation> conversationList;
    /**
     * 搜索图标
     */
    TextView ivSearch;
    /**
     * tv消息
     */
    TextView tvMessage;
    /**
     * 群组消息
     */
    TextView tvGroup;
    /**
     * 工作圈
     */
    TextView tvWorkMoment;
    /**
     * 显示会话列表的listview
     */
    private ListView list_conversation;
    /**
     * 圈子未读通知数目
     */
    TextView tvMomentCount;
    /**
     * 网络异常布局
     */
    private LinearLayout ll_connect_fail;
    /**
     * 无网络异常，但是content无数据时的提示
     */
    private FrameLayout fl_content_blank;
    /**
     * 网络变化广播接收者
     */
    private NetBroadcastReceiver netBroadcastReceiver;

    /**
     * Registers with EventBus and for connectivity broadcasts. onDestroy must undo both, or events
     * keep arriving at a destroyed fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        netBroadcastReceiver=new NetBroadcastReceiver();
        getActivity().registerReceiver(netBroadcastReceiver,new IntentFilter(NetBroadcastReceiver.NET_CHANGE_ACTION));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (netBroadcastReceiver!=null){
            getActivity().unregisterReceiver(netBroadcastReceiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Relies on onCreateView having run first, because conversationAdapter and
        // fl_content_blank are only assigned in initView.
        refreshConversionList();
        // The moment unread count is fetched only while the first tab is selected. The cast
        // requires the host to be MainTabActivity.
        if (((MainTabActivity)getActivity()).getCurrentIndex()==0)getNotifyNum();
        MobclickAgent.onEvent(getActivity(), "message_page");
        MobclickAgent.onPageStart("ConversationFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ConversationFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is reused when the view is recreated, but initView still runs every
        // time: it finds the views again and builds a new adapter.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_conversation, container, false);
        }
        initView();
        // Runs after initView and reassigns the field with getAllData. The adapter keeps the
        // ordered list it was built from, and onResume reloads the ordered list anyway.
        initDatas();
        return mRootView;
    }

    public void initDatas() {
        conversationList = ConversationDaoHelper.getInstance().getAllData();
    }

    /**
     * 获取圈子网络通知未读数目
     */
    public void getNotifyNum(){
        // The task needs a Context, so a detached fragment skips the request entirely.
        if(getActivity()==null)return;
        MomentTask task = new MomentTask(MomentRequestType.notify_red_dot, getActivity(), new MomentParser() {
            @Override
            public void onFinish(Object result) {
                if (result!=null && result instanceof UnreadNotify) {
                    UnreadNotify un = (UnreadNotify)result;
                    // The badge total is comments plus likes, e.g. 3 + 4 shows 7. The same total
                    // is also stored under circle_notify_type.
                    int count=un.getComment_unread()+un.getLike_unread();
                    RCSSharedPreferences.putInt("circle_notify_type", count);
                    setNotifyCount(count);

                }
            }

            // On failure the badge keeps whatever it showed before.
            @Override
            public void onFailed(Object result) {
            }
        }, UrlUtil.getNotifyRedDot());

        task.execute(UrlUtil.OAUTH_TOKEN);
    }

    @Override
    public void initView() {
        mPressViews.add(mRootView.findViewById(R.id.tvSearch));
        super.initView();
        tvTitle.setText(R.string.messages);
        tvLeft.setVisibility(View.GONE);
        tvLeftText.setVisibility(View.INVISIBLE);
        line.setVisibility(View.GONE);
        ivSearch = (TextView) mRootView.findViewById(R.id.tvSearch);
        tvMessage = (TextView) mRootView.findViewById(R.id.tvMessage);
        tvGroup = (TextView) mRootView.findViewById(R.id.tvGroup);
        tvWorkMoment = (TextView) mRootView.findViewById(R.id.tvWorkMoment);
        list_conversation = (ListView) mRootView.findViewById(R.id.list_converstaion);
        tvMomentCount = (TextView) mRootView.findViewById(R.id.tv_count);
        ll_connect_fail = (LinearLayout) mRootView.findViewById(R.id.ll_conv_connect_fail);
        fl_content_blank= (FrameLayout) mRootView.findViewById(R.id.fl_content_blank);
        conversationList = ConversationDaoHelper.getInstance().getAllOrderData();
        ivSearch.setVisibility(View.GONE);
        ivSearch.setEnabled(false);
        conversationAdapter = new ConversationAdapter(getActivity(), conversationList, R.layout.msg_conversation_list_item);
        // When the DAO returns null, no adapter is attached and no click listeners are set, so the
        // banner and the tabs do nothing.
        if (conversationList != null) {
            list_conversation.setAdapter(conversationAdapter);
            if (conversationList.size()==0){
                fl_content_blank.setVisibility(View.VISIBLE);
            }else {
                fl_content_blank.setVisibility(View.GONE);
            }
            ll_connect_fail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent;
                        // API levels above 10 use the public wireless settings action. Older
                        // levels name the settings activity directly.
                        if (Build.VERSION.SDK_INT > 10) {
                            intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                        } else {
                            intent = new Intent();
                            try {
                                intent.setClassName("com.android.settings", "com.android.settings.WirelessSettings");
                            } catch (Exception e) {
                                return;
                            }

                        }
                        startActivity(intent);
                    } catch (Exception e) {

                    }
                }
            });
            tvMessage.setOnClickListener(this);
            tvGroup.setOnClickListener(this);
            tvWorkMoment.setOnClickListener(this);
            ivSearch.setOnClickListener(this);
        }
    }


    /**
     * EventBus接收事件
     */
    @Override
    public void onEventMainThread(IEventType iEventType) {
        if (iEventType instanceof ConvChangeEvent) {
            conversationList = ConversationDaoHelper.getInstance().getAllOrderData();
            // The adapter gets the new list before the notify; notifying alone would redraw the
            // old list.
            conversationAdapter.setmDatas(conversationList);
            conversationAdapter.notifyDataSetChanged();
            if (conversationList.size()==0){
                fl_content_blank.setVisibility(View.VISIBLE);
            }else {
                fl_content_blank.setVisibility(View.GONE);
            }
            // Type 3 also clears the system notification for this conversation. Its notification
            // id is the conversation id plus 105, e.g. id 7 cancels 112. An id of -1 means there
            // is nothing to cancel.
            if (((ConvChangeEvent) iEventType).type == 3) {
                long id = ((ConvChangeEvent) iEventType).id;
                if (id != -1) {
                    NotificationManager notificationManager = (NotificationManager) RCSApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancel((int) id + 105);
                }
            }
        }else if (iEventType instanceof XmppConnectionEvent){
            XmppConnectionEvent xmppConnectionEvent=(XmppConnectionEvent) iEventType;
            // Types 1 and 2 show the connection-failure banner, and types 3 and 4 hide it. Any
            // other type leaves the banner as it is.
            switch (xmppConnectionEvent.getType()){

                case 1:
                    ll_connect_fail.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    ll_connect_fail.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    ll_connect_fail.setVisibility(View.GONE);
                    break;
                case 4:
                    ll_connect_fail.setVisibility(View.GONE);
                    break;
            }
        }else if (iEventType instanceof QuitContactSearchEvent){
            conversationAdapter.notifyDataSetChanged();//退出联系人搜索时刷新会话列表界面
        }else if (iEventType instanceof MomentNotifyEvent){
            MomentNotifyEvent momentNotifyEvent=(MomentNotifyEvent)iEventType;
            int count=momentNotifyEvent.getCount();
            // -1 means the count is unknown and must be fetched from the server. Any other value
            // is shown directly.
            if (count==-1){
                getNotifyNum();
            }else {
                setNotifyCount(count);
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tvSearch:
                MobclickAgent.onEvent(getActivity(), "Search");
                SearchMainActivity.showActivity(getActivity());
                break;
            case R.id.tvGroup:
                if (NetworkUtil.isNetworkAvailable(getActivity())) {
                    GroupListActivity.startGroupListActivityFromSelected(getActivity());
                    MobclickAgent.onEvent(getActivity(), "group_page");
                } else {
                    ToastUtil.showToast(getActivity(), getString(R.string.hint_network_error));

                }
                break;
            case R.id.tvWorkMoment:
                if (NetworkUtil.isNetworkAvailable(getActivity())) {
                    // Disabled for 500 ms so a quick double tap cannot open WorkMomentMainActivity
                    // twice.
                    tvWorkMoment.setEnabled(false);
                    Intent wIntent=new Intent(getActivity(), WorkMomentMainActivity.class);
                    startActivity(wIntent);
                    tvWorkMoment.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            tvWorkMoment.setEnabled(true);
                        }
                    },500);
                    MobclickAgent.onEvent(getActivity(), "ecircle_page");
                } else {
                    ToastUtil.showToast(getActivity(), getString(R.string.hint_network_error));

                }
                break;

        }
    }

    @Override
    protected void clickRight() {
        if (getActivity() instanceof MainTabActivity) {
            ((MainTabActivity)getActivity()).showConversationWidow();
        }
    }

    /**
     * 刷新界面,重置mDatas
     */
    private void refreshConversionList() {
        conversationList = ConversationDaoHelper.getInstance().getAllOrderData();
        conversationAdapter.setmDatas(conversationList);
        conversationAdapter.notifyDataSetChanged();
        if (conversationList.size()==0){
            fl_content_blank.setVisibility(View.VISIBLE);
        }else {
            fl_content_blank.setVisibility(View.GONE);
        }
    }
    public void setNotifyCount(int count){
        // Zero or negative hides the badge. 1–9 uses the short background and 10–99 the long one;
        // 100 or more shows "99+" on the long background.
        if (count<1){
            tvMomentCount.setVisibility(View.GONE);
        }else{
            if (count<10){
                tvMomentCount.setText(""+count);
                tvMomentCount.setBackgroundResource(R.drawable.nav_tip_nm);
            }else if (count<100){
                tvMomentCount.setText(""+count);
                tvMomentCount.setBackgroundResource(R.drawable.nav_tip_long);
            }else{
                tvMomentCount.setText("99+");
                tvMomentCount.setBackgroundResource(R.drawable.nav_tip_long);
            }

            tvMomentCount.setVisibility(View.VISIBLE);
        }

    }
    /**
     * On any connectivity change, resets CMIMHelper's reconnect attempts.
     */
    class NetBroadcastReceiver extends BroadcastReceiver {
        /**
         * 广播中获取网络状态变化的 action参数
         */
        public static final String NET_CHANGE_ACTION="android.net.conn.CONNECTIVITY_CHANGE";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(NET_CHANGE_ACTION)) {
                CMIMHelper.resetAttempts();
            }
        }
    }
}
