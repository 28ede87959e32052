/*
 * Shows one task and its feed of dynamics in a RecyclerView, with a header row for the task at
 * position 0 and the dynamics after it. onCreate resolves the task from a task id or from a
 * dynamic id, then asks TaskMgr to load dynamics. mDynamicDataList is filled only by the EventBus
 * handlers in onEventMainThread, which rebuild or patch the list and notify the adapter. Edits to
 * the title, deadline, members and description start from adapter callbacks and end in
 * TaskMgr.updateTask, and a TaskChangeEvent then updates or reverts the header. A DynamicSendView
 * at the bottom posts text, image and voice dynamics, but only for incomplete tasks that list the
 * current user as a member.
 */
package com.evrerel.qidian.task.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.evrerel.qidian.R;
import com.evrerel.qidian.app.db.bean.Dynamic;
import com.evrerel.qidian.app.db.bean.Task;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.app.event.message.QuitContactSearchEvent;
import com.evrerel.qidian.app.event.message.RecordEvent;
import com.evrerel.qidian.app.event.task.DynamicDataEvent;
import com.evrerel.qidian.app.event.task.DynamicDbEvent;
import com.evrerel.qidian.app.event.task.DynamicSendEvent;
import com.evrerel.qidian.app.event.task.TaskChangeEvent;
import com.evrerel.qidian.app.event.task.TaskDynamicChangeEvent;
import com.evrerel.qidian.common.base.activity.BaseEventActivity;
import com.evrerel.qidian.common.utils.KeyBoardUtil;
import com.evrerel.qidian.common.utils.MyLogger;
import com.evrerel.qidian.common.utils.ScreenUtil;
import com.evrerel.qidian.common.utils.ThemeUtil;
import com.evrerel.qidian.common.utils.UriToPathUtil;
import com.evrerel.qidian.common.utils.VoicePlayer;
import com.evrerel.qidian.common.view.dialog.Dialog;
import com.evrerel.qidian.common.view.dialog.DialogFragment;
import com.evrerel.qidian.common.view.dialog.SimpleDialog;
import com.evrerel.qidian.contact.activity.SelectContactActivity;
import com.evrerel.qidian.main.activity.MainTabActivity;
import com.evrerel.qidian.main.manager.AccountManager;
import com.evrerel.qidian.message.activity.ImageChooserActivity;
import com.evrerel.qidian.message.manager.NotificationManager;
import com.evrerel.qidian.task.adapter.TaskDetailAdapter;
import com.evrerel.qidian.task.manager.TaskMgr;
import com.evrerel.qidian.task.widget.DateTimePicker;
import com.evrerel.qidian.task.widget.DynamicSendView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Handles clicks on the new-message label and the title edit buttons, and touches on the dynamic
 * list.
 */
public class TaskDetailActivity extends BaseEventActivity implements View.OnClickListener, View.OnTouchListener {

    /**
     * Extra holding the task id as a long; 0 or absent means onCreate falls back to
     * INTENT_DYNAMIC_ID.
     */
    public static final String INTENT_TASK_ID = "task_id";
    /**
     * Extra holding a dynamic id; onCreate reads it to find the owning task, and it is also passed
     * to the first dynamic load.
     */
    public static final String INTENT_DYNAMIC_ID = "dynamic_id";
    /**
     * Request code for the contact picker started in onMemberEdit; onActivityResult matches it to
     * merge the picked members.
     */
    public static final int RESULT_SELECT_CONTACT = 1001;
    private Task task = null;
    // placeholder item at position 0 holding the task header
    private Dynamic tempDynamic = null;
    /**
     * Backing list shared with the adapter by reference, so every change here must be followed by
     * a notify call. Index 0 stays tempDynamic: inserts go at index 1, and full reloads add it
     * back first.
     */
    private List<Dynamic> mDynamicDataList = new ArrayList<>();

    private TextView mNewMsgTv = null;

    private RecyclerView mTaskListview = null;
    private TaskDetailAdapter taskDetailAdapter = null;
    private MenuItem mActionSetitem;
    private MenuItem mActionNotifyitem;
    /**
     * Deadline being chosen in the picker, in epoch milliseconds. onBuildDone and onDateChanged
     * write it; the positive button checks it and updateDeanTime sends it.
     */
    private long mTempTimeOfDead = 0;

    /**
     * Formats the deadline for the picker dialog title; E prints the weekday name in the default
     * locale.
     */
    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy年MM月dd日 E HH时");
    private DialogFragment dateTimeFragment;

    private DialogFragment exitTaskFragment;

    private RelativeLayout mTitleEditRl;

    private Button mTitleCancelBtn = null;
    private Button mTitleOkBtn = null;

    private EditText mTitleEt;

    private DynamicSendView mDynamicSendDsv;

    /**
     * Opens the screen for a task id. A context that is not an Activity gets
     * FLAG_ACTIVITY_NEW_TASK, which Android requires to start an activity from outside an
     * activity.
     */
    public static void showActivity(Context context, long taskId) {
        Intent intent = new Intent(context, TaskDetailActivity.class);
        intent.putExtra(INTENT_TASK_ID, taskId);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Opens the screen for a dynamic id; onCreate then looks up the dynamic to find its task.
     */
    public static void showActivityByDynamicId(Context context, long dynamicId) {
        Intent intent = new Intent(context, TaskDetailActivity.class);
        intent.putExtra(INTENT_DYNAMIC_ID, dynamicId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both extras default to 0, and 0 is treated as absent.
        long taskId = getIntent().getLongExtra(INTENT_TASK_ID, 0);
        final long dynamicId = getIntent().getLongExtra(INTENT_DYNAMIC_ID, 0);
        // With neither id there is nothing to show, so the user goes back to the main tabs.
        if (taskId == 0 && dynamicId == 0) {
            finishActivity();
        } else {
            // When both ids are present, the task id wins and the dynamic id is used only to
            // position the first load.
            if (taskId != 0){
                task = TaskMgr.getInstance().getTaskById(taskId);
            } else {
                Dynamic dynamic = TaskMgr.getInstance().getDynamicById(dynamicId);
                if (dynamic == null) {
                    finishActivity();
                    return;
                }
                task = TaskMgr.getInstance().getTaskById(dynamic.getTaskId());
            }
            // An unknown task id, or a dynamic whose task is gone, also exits to the main tabs
            // before any layout is set.
            if (task == null) {
                finishActivity();
            } else {
                // mTaskListview is dereferenced right after this call, so it must already be
                // assigned by initView when setContentView returns.
                setContentView(R.layout.activity_task_detail);
                // Posted so the database load runs after the layout pass. Its result is not used
                // here; the list is filled when events for this task arrive.
                mTaskListview.post(new Runnable() {
                    @Override
                    public void run() {
                        TaskMgr.getInstance().getDynamicListFormDb(task.getTaskId(), dynamicId, true);
                    }
                });
            }
        }
    }

    /**
     * True only between onResume and onPause. The delete dialog is shown directly only while this
     * is set, because a DialogFragment shown after state is saved throws.
     */
    boolean isResume = false;
    // set when the delete dialog must wait until the activity is resumed
    boolean wantShow = false;
    @Override
    protected void onResume() {
        super.onResume();
        isResume = true;
        // Marks this task as the one open in detail; onPause resets it to 0.
        TaskMgr.getInstance().setCurrentDetail(task.getTaskId());
        NotificationManager.getInstance().clearTaskNotification();
        // Shows a delete dialog that was deferred while paused, once the resume has finished.
        // wantShow is cleared so it appears only once.
        mTaskListview.post(new Runnable() {
            @Override
            public void run() {
                if (wantShow) {
                    exitTaskFragment.show(getSupportFragmentManager(), "EXIT_TASK_FRAGMENT");
                    wantShow = false;
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResume = false;
        TaskMgr.getInstance().setCurrentDetail(0);
    }

    /**
     * The settings item is hidden for completed tasks and for non-members. The notify item is
     * visible only when the task category is muted.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_detail_task, menu);
        mActionSetitem = menu.findItem(R.id.action_set);
        mActionNotifyitem = menu.findItem(R.id.action_notify);
        // Same visibility rules as in initView, applied here because the menu items can be created
        // after initView has run.
        if (task != null) {
            if (TaskMgr.getInstance().isComplete(task.getCategory()) || !isMember()) {
                mActionSetitem.setVisible(false);
            } else {
                mActionSetitem.setVisible(true);
            }
            if (TaskMgr.getInstance().isMute(task.getCategory())) {
                mActionNotifyitem.setVisible(true);
            }else {
                mActionNotifyitem.setVisible(false);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_set) {
            MobclickAgent.onEvent(this, "TaskSetting");
            TaskSetActivity.showActivity(this, task.getTaskId());
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void initView() {
        super.initView();
        // The task content is used as the screen title and is refreshed whenever a TaskChangeEvent
        // updates or reverts the task.
        setTitle(task.getContent());
        initNavigation(0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Header placeholder with dynamic id 0, shared across reloads so position 0 always refers
        // to the same object.
        tempDynamic = new Dynamic();
        tempDynamic.setDynamicId(0L);

        mNewMsgTv = (TextView) findViewById(R.id.newmsg_tv);
        mNewMsgTv.setOnClickListener(this);

        mTaskListview = (RecyclerView) findViewById(R.id.task_rv);
        mTaskListview.setHasFixedSize(true);
        mTaskListview.setItemAnimator(new DefaultItemAnimator());
        mTaskListview.setLayoutManager(new LinearLayoutManager(this));
        mTaskListview.setOnTouchListener(this);
        // Added before the adapter is built, so the header row exists from the first bind.
        mDynamicDataList.add(tempDynamic);

        // The adapter gets the task and the same list instance; later task changes reach it
        // through updateTask.
        taskDetailAdapter = new TaskDetailAdapter(task, mDynamicDataList, this, ScreenUtil.getScreenWidth(this));
        mTaskListview.setAdapter(taskDetailAdapter);
        taskDetailAdapter.setOnTaskEditListener(mListener);

        mTitleEditRl = (RelativeLayout) findViewById(R.id.title_edit_rl);
        mTitleCancelBtn = (Button) findViewById(R.id.title_cancel_btn);
        mTitleOkBtn = (Button) findViewById(R.id.title_ok_btn);

        mTitleCancelBtn.setOnClickListener(this);
        mTitleOkBtn.setOnClickListener(this);

        mDynamicSendDsv = (DynamicSendView) findViewById(R.id.dynamic_send_dsv);
        // The send panel appears only for incomplete tasks whose member list contains the
        // current user id. Otherwise it is hidden and the list gets 5 dp side padding instead.
        if (!TaskMgr.getInstance().isComplete(task.getCategory()) && isMember()) {
            // The menu may not exist yet, so the null checks leave visibility to
            // onCreateOptionsMenu in that case.
            if (mActionSetitem != null) mActionSetitem.setVisible(true);
            mDynamicSendDsv.setData(task.getTaskId(), mDynamicSendListener, null, "发表动态", (RelativeLayout) findViewById(R.id.main_layout));
            mDynamicSendDsv.hideJimaoModule();
            mDynamicSendDsv.hideMeetModule();
            mDynamicSendDsv.hideFileModule();
        } else {
            if (mActionSetitem != null) mActionSetitem.setVisible(false);
            mDynamicSendDsv.setVisibility(View.GONE);
            // With the send panel gone, the list gets side padding converted from 5 dp to pixels.
            mTaskListview.setPadding(ThemeUtil.dpToPx(this, 5), 0, ThemeUtil.dpToPx(this, 5), 0);
        }
        if (TaskMgr.getInstance().isMute(task.getCategory())) {
            if (mActionNotifyitem != null) mActionNotifyitem.setVisible(true);
        }else {
            if (mActionNotifyitem != null) mActionNotifyitem.setVisible(false);
        }
    }

    /**
     * Swaps the send panel for the title edit bar. isShown also checks that ancestors are visible,
     * so calling it again while editing does nothing.
     */
    private void makeEdit() {
        if (!mTitleEditRl.isShown()) {
            mTitleEditRl.setVisibility(View.VISIBLE);
            mDynamicSendDsv.setVisibility(View.GONE);
        }
    }

    /**
     * Restores the send panel, and drops focus and the keyboard from the title EditText passed in
     * by onContentEdit.
     */
    private void cancelEdit() {
        if (mTitleEditRl.isShown()) {
            mTitleEditRl.setVisibility(View.GONE);
            mDynamicSendDsv.setVisibility(View.VISIBLE);
            if (mTitleEt != null) {
                mTitleEt.clearFocus();
                KeyBoardUtil.closeKeybord(mTitleEt, this);
            }
        }
    }

    /**
     * Sends only the deadline slot; the title update in onClick and the member update in
     * onActivityResult use other argument positions with the same call.
     */
    private void updateDeanTime() {
        TaskMgr.getInstance().updateTask(task.getTaskId(), null, null, mTempTimeOfDead, null, -1);
    }

    /**
     * Members are stored as a JSON array string. For example, members ["u1","u2"] with current
     * user "u2" give true; a string that parses to null gives false.
     */
    private boolean isMember() {
        List<String> memberList = JSON.parseArray(task.getMembers(), String.class);
        return memberList != null && memberList.contains(AccountManager.getInstance().getAccount().getUserId());
    }

    /**
     * Stops voice playback started from this screen. For an incomplete task, posts
     * TaskDynamicChangeEvent with its id for other subscribers.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDynamicSendDsv != null) {
            mDynamicSendDsv.finish();
        }
        VoicePlayer.getInstance().stopPlayVoice(false);
        if (task != null && !TaskMgr.getInstance().isComplete(task.getCategory())) {
            EventBus.getDefault().post(new TaskDynamicChangeEvent(task.getTaskId()));
        }
    }

    /**
     * Returns to MainTabActivity with argument 2, then closes this screen.
     */
    private void finishActivity() {
        MainTabActivity.startFromSecondActivity(this, 2);
        finish();
    }

    /**
     * Dispatches events by their concrete type, and each branch checks that the event is for this
     * task before touching the list.
     */
    @Override
    public void onEventMainThread(IEventType eventType) {
        if (eventType instanceof TaskChangeEvent) {
            TaskChangeEvent taskChageEvent = (TaskChangeEvent) eventType;
            // An update is applied only for this task, and only when it is not marked
            // isForDynamic; every other update is just logged.
            if (taskChageEvent.getAction() == TaskChangeEvent.RESULT_UPDATE) {
                Task tempTask = (Task) taskChageEvent.getObject();
                if (tempTask.getTaskId() == task.getTaskId() && !taskChageEvent.isForDynamic()) {
                    String notifyText = null;
                    if (TaskMgr.getInstance().isComplete(tempTask.getCategory())) {
                        notifyText = getResources().getString(R.string.update_task_complete_success);
                    } else {
                        notifyText = getResources().getString(R.string.update_task_success);
                    }
                    if (notifyText != null) {
                        Toast.makeText(this, notifyText, Toast.LENGTH_SHORT).show();
                    }
                    // Replaces the held task, so later edits compare against and send the new
                    // values.
                    task = tempTask;
                    MyLogger.getLogger().d("TaskDetailActivity::onEventMainThread, update taskId=" + task.getTaskId());
                    setTitle(task.getContent());
                    taskDetailAdapter.updateTask(task);
                    // Only the header row depends on the task, so just position 0 is rebound.
                    taskDetailAdapter.notifyItemChanged(0);
                    // When a task becomes complete, editing is locked the same way initView does
                    // it: no settings item, no send panel, padded list.
                    if (TaskMgr.getInstance().isComplete(task.getCategory())) {
                        mActionSetitem.setVisible(false);
                        mDynamicSendDsv.setVisibility(View.GONE);
                        mTaskListview.setPadding(ThemeUtil.dpToPx(this, 5), 0, ThemeUtil.dpToPx(this, 5), 0);
                    }
                    if (TaskMgr.getInstance().isMute(task.getCategory())) {
                        if (mActionNotifyitem != null) mActionNotifyitem.setVisible(true);
                    }else {
                        if (mActionNotifyitem != null) mActionNotifyitem.setVisible(false);
                    }
                } else {
                    MyLogger.getLogger().d("TaskDetailActivity::onEventMainThread, receive update taskId=" + tempTask.getTaskId() + ", but this is " + task.getTaskId() + "; or update isForDynamic");
                }
            } else if (taskChageEvent.getAction() == TaskChangeEvent.ACTION_ERROR_UPDATE) {
                // On a failed update, the header is redrawn from the unchanged task, which undoes
                // what the edit showed locally.
                Toast.makeText(this, getResources().getString(R.string.update_task_error), Toast.LENGTH_SHORT).show();
                setTitle(task.getContent());
                taskDetailAdapter.updateTask(task);
                taskDetailAdapter.notifyItemChanged(0);
            } else if (taskChageEvent.getAction() == TaskChangeEvent.RESULT_DELETE) {
                long taskId = (Long) taskChageEvent.getObject();
                if (taskId == task.getTaskId()) {
                    if (task.getCreator().equals(AccountManager.getInstance().getAccount().getUserId())) {
                        finish();
                    } else {
                        // The dialog is built once and reused for later delete events.
                        if (exitTaskFragment == null) {
                            SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.AppThemeDialog_Light) {
                                @Override
                                public void onPositiveActionClicked(DialogFragment fragment) {
                                    super.onPositiveActionClicked(fragment);
                                    finish();
                                }
                            };
                            builder.message(getResources().getString(R.string.task_bydelete_message)).line(false, true)
                                    .positiveAction(getResources().getString(R.string.task_make_sure));
                            exitTaskFragment = DialogFragment.newInstance(builder);
                        }
                        // While paused, the dialog is deferred; onResume shows it.
                        if (isResume) {
                            exitTaskFragment.show(getSupportFragmentManager(), "EXIT_TASK_FRAGMENT");
                        } else {
                            wantShow = true;
                        }
                        MyLogger.getLogger().d("TaskDetailActivity::onEventMainThread, delete taskId=" + taskId);
                    }
                } else {
                    MyLogger.getLogger().d("TaskDetailActivity::onEventMainThread, receive delete taskId=" + taskId + ", but this is " + task.getTaskId());
                }
            }
        } else if (eventType instanceof DynamicDbEvent) {
            long taskId = ((DynamicDbEvent) eventType).getTaskId();
            if (taskId == task.getTaskId()) {
                MyLogger.getLogger().d("TaskDetailActivity::onEventMainThread, DynamicDbEvent change " + task.getTaskId());
                // Reloads the whole feed with dynamic id 0 and false, unlike the first load in
                // onCreate, which passes the opened dynamic id and true.
                TaskMgr.getInstance().getDynamicListFormDb(task.getTaskId(), 0, false);
            }
        } else if (eventType instanceof DynamicSendEvent) {
            DynamicSendEvent dynamicSendEvent = (DynamicSendEvent) eventType;
            Dynamic dynamic = dynamicSendEvent.getDynamic();
            // Events without a dynamic, for another task, or with a null action are ignored.
            if (dynamic != null && dynamicSendEvent.getTaskId() == task.getTaskId() && dynamic.getAction() != null) {
                if (dynamic.getAction().intValue() == 0) {
                    // Action 0 puts a new post right under the header. notifyItemRangeChanged(1,
                    // count - 1) rebinds every shifted row; with 4 items after the insert, rows 1
                    // to 3 are rebound.
                    mDynamicDataList.add(1, dynamic);
                    taskDetailAdapter.notifyItemInserted(1);
                    taskDetailAdapter.notifyItemRangeChanged(1, taskDetailAdapter.getItemCount() - 1);
                    mTaskListview.scrollToPosition(1);
                    mDynamicSendDsv.clearEdit();
                } else if (dynamic.getAction().intValue() != 1) {
                    for (int i = 0, len = mDynamicDataList.size(); i < len; i++) {
                        // Calling equals on the event's packetId means a header or row with a null
                        // packetId simply does not match.
                        if (dynamic.getPacketId().equals(mDynamicDataList.get(i).getPacketId())) {
                            mDynamicDataList.get(i).setDynamicId(dynamic.getDynamicId());
                            mDynamicDataList.get(i).setAction(dynamic.getAction());
                            mDynamicDataList.get(i).setTimeOfCreate(dynamic.getTimeOfCreate());
                            taskDetailAdapter.notifyItemChanged(i);
                            return;
                        }
                    }
                }
            }
        } else if (eventType instanceof DynamicDataEvent) {
            DynamicDataEvent dynamicDataEvent = (DynamicDataEvent) eventType;
            if (dynamicDataEvent.getTaskId() == task.getTaskId()) {
                MyLogger.getLogger().d("TaskDetailActivity::onEventMainThread, DynamicDataEvent change " + task.getTaskId());
                // A full reload: the header goes back in first, then every dynamic from the event.
                mDynamicDataList.clear();
                mDynamicDataList.add(tempDynamic);
                mDynamicDataList.addAll(dynamicDataEvent.getDynamicList());
                taskDetailAdapter.notifyDataSetChanged();
                if (dynamicDataEvent.getPosition() >= 0) {
                    MyLogger.getLogger().d("TaskDetailActivity::onEventMainThread, DynamicDataEvent change want to position " + dynamicDataEvent.getPosition());
                    // The event position counts dynamics only, so 1 is added for the header;
                    // position 0 scrolls to row 1, and a negative position skips scrolling.
                    mTaskListview.scrollToPosition(dynamicDataEvent.getPosition() + 1);
                }
            }
        } else if (eventType instanceof QuitContactSearchEvent) {
            // Rebinds all rows after the contact search is closed.
            taskDetailAdapter.notifyDataSetChanged();
        } else if (eventType instanceof RecordEvent) {
            // Forwards recording progress to the send panel's voice timer.
            mDynamicSendDsv.changeVoiceRecordTimer((RecordEvent) eventType);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.newmsg_tv) {
            // Row 1 is the newest dynamic just under the header.
            mTaskListview.scrollToPosition(1);
        } else if (id == R.id.title_cancel_btn) {
            // Cancel resets the EditText to the stored title, so a later edit starts from the
            // saved text.
            cancelEdit();
            if (mTitleEt != null && !mTitleEt.getText().toString().equals(task.getContent())) {
                mTitleEt.setText(task.getContent());
            }
        } else if (id == R.id.title_ok_btn) {
            cancelEdit();
            if (mTitleEt != null && !mTitleEt.getText().toString().equals(task.getContent())) {
                // OK sends a new title only when the text differs from the stored content; the
                // deadline slot gets 0 here.
                TaskMgr.getInstance().updateTask(task.getTaskId(), mTitleEt.getText().toString(), null, 0, null, -1);
            }
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The send panel handles Back first; only if it does not consume the key does the
            // activity handle it.
            if (mDynamicSendDsv.onKeyBack()) return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Request code for a picked file; the returned Uri is resolved to a path and sent as a file
     * dynamic.
     */
    private static int RESULT_SELECT_FILE = 1003;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored for every request.
        if (resultCode == RESULT_OK) {
            if (requestCode == ImageChooserActivity.REQUEST_GET_PIC) {
                if (data != null) {
                    ArrayList<String> resultArray = data.getStringArrayListExtra("select_imgs");
                    if (resultArray != null && resultArray.size() > 0) {
                        // Only the first selected image is sent, even if more come back.
                        TaskMgr.getInstance().sendDynamicImage(task.getTaskId(), 0, resultArray.get(0));
                    }
                }
            } else if (requestCode == RESULT_SELECT_FILE) {
                if (data != null && data.getData() != null) {
                    String path = UriToPathUtil.getPath(this, data.getData());
                    TaskMgr.getInstance().sendDynamicFile(task.getTaskId(), 0, path);
                }
            } else if (requestCode == RESULT_SELECT_CONTACT) {
                if (data != null) {
                    ArrayList<String> selectList = data.getStringArrayListExtra("key_selected_uid_list");
                    if (selectList != null && selectList.size() > 0) {
                        // The picker returns only the new picks; the members are sent in full as a JSON array string.
                        List<String> memberList = JSON.parseArray(task.getMembers(), String.class);
                        // Existing members are put first and the picks after them, e.g. members
                        // ["a","b"] and picks ["c"] give ["a","b","c"]. A members string that
                        // parses to null leaves only the picks.
                        if (memberList != null) selectList.addAll(0, memberList);
                        TaskMgr.getInstance().updateTask(task.getTaskId(), null, null, 0, JSON.toJSONString(selectList), -1);
                    }
                }
            }
        }
    }

    /**
     * Raw Y where the current drag started; 0 means no start point yet, so the next move records
     * one.
     */
    private float downY = 0;
    /**
     * Computed on the first touch as twice the system touch slop, because a Context is needed and
     * the value does not change.
     */
    private int mTouchSlop = 0;

    // collapses the send panel once the list is dragged beyond twice the touch slop
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.task_rv) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                downY = event.getRawY();
                if (mTouchSlop == 0) {
                    mTouchSlop = ViewConfiguration.get(this).getScaledTouchSlop() * 2;
                }
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                if (downY == 0) {
                    downY = event.getRawY();
                }
                if (Math.abs(downY - event.getRawY()) > mTouchSlop) {
                    // Reset after collapsing, so a long drag measures again from its next move
                    // instead of collapsing on every event.
                    downY = 0;
                    mDynamicSendDsv.pickUpView();
                }
            }
        }
        // Returns false so the RecyclerView still receives the event and scrolls normally.
        return false;
    }

    /**
     * Send panel callbacks. Text, image and voice go to TaskMgr for this task with 0 in the second
     * argument.
     */
    private DynamicSendView.OnDynamicSendListener mDynamicSendListener = new DynamicSendView.OnDynamicSendListener() {
        @Override
        public void onTextSend(String text, String atContactId_JSON) {
            TaskMgr.getInstance().sendDynamicText(task.getTaskId(), 0, text);
        }

        @Override
        public void onImageSelect() {
            // The chosen image comes back in onActivityResult under
            // ImageChooserActivity.REQUEST_GET_PIC.
            ImageChooserActivity.startImageChooserActivitySingle(TaskDetailActivity.this);
        }

        @Override
        public void onJimaoSelect() {

        }

        @Override
        public void onFileSelect() {

        }

        @Override
        public void onMeetSelect() {

        }

        @Override
        public void onVoiceSend(String path, int second) {
            TaskMgr.getInstance().sendDynamicVoice(task.getTaskId(), 0, path, second);
        }

        @Override
        public void onAtEvent() {

        }
    };

    /**
     * Edit callbacks from the adapter's header row.
     */
    private TaskDetailAdapter.OnTaskEditListener mListener = new TaskDetailAdapter.OnTaskEditListener() {

        @Override
        public void onDeadTimeEdit() {
            // The date dialog is built once and reused on later opens.
            if (dateTimeFragment == null) {
                SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.AppThemeDialog_Light) {
                    @Override
                    protected void onBuildDone(final Dialog dialog) {

                        // Default is the next whole hour. At 14:37, HOUR reads 2 and is set to 3,
                        // giving 15:00. At 11:20 it is set to 12, and lenient Calendar rolls that
                        // to 12:00 PM.
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(Calendar.MINUTE, 0);
                        calendar.set(Calendar.SECOND, 0);
                        calendar.set(Calendar.MILLISECOND, 0);
                        calendar.set(Calendar.HOUR, calendar.get(Calendar.HOUR) + 1);

                        DateTimePicker dateTimePicker = (DateTimePicker) dialog.findViewById(R.id.select_dt);

                        // mTempTimeOfDead starts at the time the picker shows.
                        mTempTimeOfDead = calendar.getTimeInMillis();
                        // An existing deadline overrides the default as both the picker date and
                        // the value that will be sent.
                        if (task.getTimeOfDead() != null && task.getTimeOfDead() > 0) {
                            mTempTimeOfDead = task.getTimeOfDead();
                            dateTimePicker.setDate(task.getTimeOfDead(), "task");
                        } else {
                            dateTimePicker.setDate(calendar.getTimeInMillis(), "task");
                        }

                        dateTimePicker.setOnDateChangedListener(new DateTimePicker.OnDateChangedListener() {
                            @Override
                            public void onDateChanged(DateTimePicker view, long dateTime) {
                                mTempTimeOfDead = dateTime;
                                // The dialog title follows the picked time in dateTimeFormat.
                                dialog.setTitle(dateTimeFormat.format(new Date(dateTime)));
                            }
                        });
                    }

                    @Override
                    public void onPositiveActionClicked(DialogFragment fragment) {
                        MobclickAgent.onEvent(TaskDetailActivity.this ,"TaskEditDeadline");

                        Calendar calendar = Calendar.getInstance();
                        calendar.set(Calendar.MINUTE, 0);
                        calendar.set(Calendar.SECOND, 0);
                        calendar.set(Calendar.MILLISECOND, 0);
                        // The limit is the start of the current hour: at 14:37, 14:00 is accepted
                        // and 13:00 is rejected. On a rejection the dialog stays open, because
                        // super is not called.
                        if (mTempTimeOfDead < calendar.getTimeInMillis()) {
                            Toast.makeText(TaskDetailActivity.this, "截止时间不得早于当前时间", Toast.LENGTH_SHORT).show();
                        } else {
                            super.onPositiveActionClicked(fragment);
                            updateDeanTime();
                        }
                    }

                    @Override
                    public void onNegativeActionClicked(DialogFragment fragment) {
                        super.onNegativeActionClicked(fragment);
                    }
                };
                // Initial title is the current deadline, or now when none is set.
                builder.title(dateTimeFormat.format(task.getTimeOfDead() != null && task.getTimeOfDead() > 0 ? new Date(task.getTimeOfDead()) : new Date()))
                        .line(true, true)
                        .cancel(false, false)
                        .positiveAction(getResources().getString(R.string.task_make_ok))
                        .positiveColor(R.color.bgcor3)
                        .negativeAction(getResources().getString(R.string.task_make_cancal))
                        .contentView(R.layout.dialog_select_datetime);
                dateTimeFragment = DialogFragment.newInstance(builder);
            }

            dateTimeFragment.show(getSupportFragmentManager(), "DATETIME_FRAGMENT");
        }

        @Override
        public void onMemberEdit() {
            MobclickAgent.onEvent(TaskDetailActivity.this ,"TaskEditMember");

            Intent intent = new Intent(TaskDetailActivity.this, SelectContactActivity.class);
            intent.putExtra("key_request_from", SelectContactActivity.REQ_FROM_TASKFLOW);

            intent.putExtra("title_name","添加成员");
            // With no stored members the picker opens with no preselection, and the members are
            // not parsed.
            if (!TextUtils.isEmpty(task.getMembers())) {
                List<String> memberList = JSON.parseArray(task.getMembers(), String.class);
                if (task.getCreator().equals(AccountManager.getInstance().getAccount().getUserId()) && memberList.size() > 1) {
                    intent.putExtra(INTENT_TASK_ID, task.getTaskId());
                }
                intent.putStringArrayListExtra("key_selected_uid_list", new ArrayList<String>(memberList));
            }
            startActivityForResult(intent, RESULT_SELECT_CONTACT);
        }

        @Override
        public void onDescripEdit() {
            MobclickAgent.onEvent(TaskDetailActivity.this ,"TaskEditDescription");

            // The description is edited in a separate activity that gets the current text and the
            // task id.
            TaskEditDesActivity.showActivity(TaskDetailActivity.this, task.getDescription(), task.getTaskId());
        }

        @Override
        public void onContentEdit(boolean isShow, EditText et) {
            MobclickAgent.onEvent(TaskDetailActivity.this ,"TaskEditTitle");

            if (isShow) {
                makeEdit();
            } else {
                cancelEdit();
            }
            mTitleEt = et;
        }
    };
}
