/*
 * Hosts the five bottom tabs as fragments in one container, showing one and hiding the rest.
 * initTabs creates or reuses a fragment for each tab and fills the tab views. It must run before
 * selectTab, handleNotification and the hint refreshes, which all read those arrays. A tab's
 * index, tag, view id and fragment type are matched by array position. Intents arriving in
 * onCreate or onNewIntent can switch tabs and open a screen for a tapped notification. Main-thread
 * events finish the activity, show kick-out screens or refresh the red-dot hints.
 */
package com.evrerel.qidian.main.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.RCSApp;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.app.event.main.AccountUpdateEvent;
import com.evrerel.qidian.app.event.main.FullScreenEvent;
import com.evrerel.qidian.app.event.main.KickedOutEvent;
import com.evrerel.qidian.app.event.main.MainSuicideEvent;
import com.evrerel.qidian.app.event.main.SystemMesssageEvent;
import com.evrerel.qidian.app.event.main.UpdateHintEvent;
import com.evrerel.qidian.common.base.activity.NewBaseActivity;
import com.evrerel.qidian.common.utils.MyLogger;
import com.evrerel.qidian.contact.fragment.ContactTabFragment;
import com.evrerel.qidian.discover.activity.RcsWebActivity;
import com.evrerel.qidian.discover.fragment.DiscoverFragment;
import com.evrerel.qidian.main.fragment.MoreFragment;
import com.evrerel.qidian.main.manager.LoginManager;
import com.evrerel.qidian.main.manager.NotificationContants;
import com.evrerel.qidian.main.view.ConvCreatePopupWindow;
import com.evrerel.qidian.message.activity.AdminApproveActivity;
import com.evrerel.qidian.message.activity.MessageActivity;
import com.evrerel.qidian.message.fragment.ConversationFragment;
import com.evrerel.qidian.task.activity.TaskDetailActivity;
import com.evrerel.qidian.task.fragment.TaskTabFragment;

import de.greenrobot.event.EventBus;

/**
 * 主界面：底部五个标签（消息、通讯录、任务、发现、我的）。
 */
public class MainTabActivity extends NewBaseActivity {

    /** 换肤的请求码（MoreFragment 启动 ChangeSkinActivity） */
    public static final int CHANGE_SKIN = 1001;
    /**
     * Intent extra holding the tab to show; both onCreate and onNewIntent read it.
     */
    public static final String TAB_INDEX = "tab_index";

    /**
     * Each tab index is a position into TAGS, TAB_IDS, tabs and fragments, and newTabFragment maps
     * it to a fragment type, so all of these orders must stay aligned.
     */
    public static final int TAB_CONVERSATION = 0;
    public static final int TAB_CONTACT = 1;
    public static final int TAB_TASK = 2;
    public static final int TAB_DISCOVER = 3;
    public static final int TAB_MORE = 4;

    /**
     * The tags let initTabs find fragments that the FragmentManager restored after the activity
     * was recreated.
     */
    private static final String[] TAGS = {"tab_conversation", "tab_contact", "tab_task", "tab_discover", "tab_more"};
    private static final int[] TAB_IDS = {R.id.tab_conversation, R.id.tab_contact, R.id.tab_task, R.id.tab_discover, R.id.tab_more};

    private final Fragment[] fragments = new Fragment[TAGS.length];
    private final View[] tabs = new View[TAGS.length];
    /**
     * -1 means no tab is shown yet, so the first selectTab hides nothing; after recreate() the new
     * instance starts at -1 again.
     */
    private int currentIndex = -1;
    private View vMoreDot;
    private View vDiscoverDot;

    public static void startFromLoginActivity(Context context) {
        Intent intent = new Intent(context, MainTabActivity.class);
        // Starting an activity from a non-Activity context, such as the application, requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 从二级界面回到主界面的某个标签。
     */
    public static void startFromSecondActivity(Context context, int tabIndex) {
        Intent intent = new Intent(context, MainTabActivity.class);
        intent.putExtra(TAB_INDEX, tabIndex);
        // CLEAR_TOP with SINGLE_TOP finishes the screens above an existing MainTabActivity and
        // hands it this intent through onNewIntent, instead of creating a second instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stays registered until onDestroy, so events posted while the activity is in the
        // background are still handled.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_main_tab);
        initTabs();
        // Falls back to the conversation tab when no index was passed.
        selectTab(getIntent().getIntExtra(TAB_INDEX, TAB_CONVERSATION));
        refreshUpdateHint();
        refreshSystemMessageHint();
        // Runs after initTabs because notification handling calls selectTab, which needs the
        // fragments and tab views.
        handleNotification(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent() calls see this one.
        setIntent(intent);
        // Only an explicit index switches tabs here. Unlike onCreate there is no fallback, so an
        // intent without the extra keeps the current tab unless handleNotification picks one.
        if (intent.hasExtra(TAB_INDEX)) {
            selectTab(intent.getIntExtra(TAB_INDEX, TAB_CONVERSATION));
        }
        handleNotification(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initTabs() {
        vMoreDot = findViewById(R.id.iv_tab_more_dot);
        vDiscoverDot = findViewById(R.id.iv_tab_discover_dot);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        for (int i = 0; i < TAGS.length; i++) {
            // Reuses a fragment restored under this tag; adding a new one as well would stack two
            // copies of the same tab in the container.
            fragments[i] = fm.findFragmentByTag(TAGS[i]);
            if (fragments[i] == null) {
                fragments[i] = newTabFragment(i);
                ft.add(R.id.fl_main_tab_content, fragments[i], TAGS[i]);
            }
            // Every tab starts hidden, restored ones included, and selectTab then shows exactly
            // one.
            ft.hide(fragments[i]);
            // Copied to a final local because the click listener captures it, so each listener
            // keeps its own tab index.
            final int index = i;
            tabs[i] = findViewById(TAB_IDS[i]);
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(index);
                }
            });
        }
        // commitAllowingStateLoss lets the commit go through even after the activity state has
        // been saved, at the cost of losing the change if that state is restored.
        ft.commitAllowingStateLoss();
    }

    private Fragment newTabFragment(int index) {
        switch (index) {
            case TAB_CONVERSATION:
                return new ConversationFragment();
            case TAB_CONTACT:
                return new ContactTabFragment();
            case TAB_TASK:
                return TaskTabFragment.newInstance();
            case TAB_DISCOVER:
                return DiscoverFragment.newInstance();
            default:
                // TAB_MORE, and any other index, falls through to MoreFragment.
                return new MoreFragment();
        }
    }

    private void selectTab(int index) {
        // Out-of-range indexes, such as a bad TAB_INDEX extra, and re-selecting the current tab do
        // nothing. Example: with currentIndex 0, selectTab(2) hides fragment 0 and shows fragment
        // 2. It then moves the selected state from tab view 0 to tab view 2 and sets currentIndex
        // to 2.
        if (index < 0 || index >= TAGS.length || index == currentIndex) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (currentIndex >= 0) {
            ft.hide(fragments[currentIndex]);
            tabs[currentIndex].setSelected(false);
        }
        ft.show(fragments[index]);
        ft.commitAllowingStateLoss();
        tabs[index].setSelected(true);
        currentIndex = index;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * 消息页标题栏右侧按钮：发起聊天 / 电话会议的弹出层。
     */
    public void showConversationWidow() {
        View view = LayoutInflater.from(this).inflate(R.layout.popup_conv_create, null);
        ConvCreatePopupWindow popupWindow = new ConvCreatePopupWindow(this, view, getStatusBarHeight());
        popupWindow.showAsDropDown(findViewById(R.id.v_main_tab_top));
    }

    private int getStatusBarHeight() {
        // Looks up the platform status bar height by resource name; if no such resource exists the
        // id is 0 and the height is 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * 通知栏点击进入：按 notification_type 打开对应界面。
     */
    private void handleNotification(Intent intent) {
        int type = intent.getIntExtra(NotificationContants.NOTIFICATION_TYPE, NotificationContants.DEFAULT_CODE);
        MyLogger.getLogger(getClass().getName()).d("handleNotification type = " + type);
        switch (type) {
            case 0:
                // A missing or non-positive task_id reads as 0, and then the code only switches to
                // the conversation tab.
                long taskId = intent.getLongExtra("task_id", 0);
                if (taskId > 0) {
                    selectTab(TAB_TASK);
                    TaskDetailActivity.showActivity(this, taskId);
                } else {
                    selectTab(TAB_CONVERSATION);
                }
                break;
            case 2:
            case 3:
            case 5:
                selectTab(TAB_CONVERSATION);
                // The tab is switched before the chat opens, so going back from the chat shows the
                // conversation list.
                long convId = intent.getLongExtra("conv_id", 0);
                if (convId > 0) {
                    MessageActivity.startMessageActivityFromConversation(this, convId);
                }
                break;
            case 4:
                selectTab(TAB_CONVERSATION);
                AdminApproveActivity.startAdminApproveActivity(this);
                break;
            case 6:
                selectTab(TAB_DISCOVER);
                break;
            case 8:
                // This type leaves the current tab unchanged and opens the page only when web_url
                // is non-empty; web_title is passed as read, null when absent.
                String url = intent.getStringExtra("web_url");
                if (!TextUtils.isEmpty(url)) {
                    RcsWebActivity.showActivity(this, intent.getStringExtra("web_title"), url, false);
                }
                break;
            default:
                break;
        }
        // 处理过的通知不再重复处理（如重建时）
        intent.removeExtra(NotificationContants.NOTIFICATION_TYPE);
    }

    private void refreshUpdateHint() {
        // Reads fragments[TAB_MORE], so this must run after initTabs; the instanceof check also
        // skips a null slot.
        vMoreDot.setVisibility(RCSApp.getInstance().getUpdateHint() ? View.VISIBLE : View.GONE);
        if (fragments[TAB_MORE] instanceof MoreFragment) {
            ((MoreFragment) fragments[TAB_MORE]).refreshUpdateHint();
        }
    }

    private void refreshSystemMessageHint() {
        // Mode 0 is Context.MODE_PRIVATE. The discover dot shows when either the "notice" or the
        // "approve" flag is set.
        SharedPreferences sp = getSharedPreferences("new_message", 0);
        boolean hasNew = sp.getBoolean("notice", false) || sp.getBoolean("approve", false);
        vDiscoverDot.setVisibility(hasNew ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Recreates only when the skin screen returns RESULT_OK with is_recreate true; a cancelled
        // or plain result leaves the activity as it is.
        if (requestCode == CHANGE_SKIN && resultCode == RESULT_OK && data != null
                && data.getBooleanExtra("is_recreate", false)) {
            recreate();
        }
    }

    /**
     * EventBus calls this on the main thread for every IEventType posted while the activity is
     * registered; events of any other subclass pass through all branches with no effect.
     */
    public void onEventMainThread(IEventType event) {
        if (event instanceof MainSuicideEvent) {
            finish();
        } else if (event instanceof FullScreenEvent) {
            FullScreenActivity.startConflictActivity(this, ((FullScreenEvent) event).getType());
        } else if (event instanceof KickedOutEvent) {
            if (((KickedOutEvent) event).getType() == KickedOutEvent.TEAM_DISSOLVE) {
                KickOutActivity.startTeamDissolveActivity(this);
            } else {
                KickOutActivity.startKickedOutActivity(this);
            }
        } else if (event instanceof AccountUpdateEvent) {
            // Only delete and close requests log the user out; other account updates, such as a
            // phone change, are ignored here.
            int requestType = ((AccountUpdateEvent) event).getRequest_type();
            if (requestType == AccountUpdateEvent.TYPE_DELETE || requestType == AccountUpdateEvent.TYPE_CLOSE) {
                LoginManager.getInstance().logOutWhenReceivingDeleteOrCloseMessage(this);
            }
        } else if (event instanceof UpdateHintEvent) {
            refreshUpdateHint();
        } else if (event instanceof SystemMesssageEvent) {
            refreshSystemMessageHint();
        }
    }
}
