/*
 * Shows the settings screen for one task, looked up by id through TaskMgr: a mute switch plus
 * exit, finish and delete buttons, split by whether the current account created the task. Toggling
 * the switch asks TaskMgr for a new category value and posts it to a handler after 500 ms,
 * replacing any pending post, so only the last toggle in that window reaches updateTask. The
 * confirm dialogs call deleteTask or updateTask. Outcomes come back as TaskChangeEvent on the main
 * thread, where the screen shows toasts, refreshes itself, closes, or offers an authorization
 * dialog when the error is task_exceed_limit.
 */
package com.evrerel.qidian.task.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evrerel.qidian.R;
import com.evrerel.qidian.app.db.bean.Contact;
import com.evrerel.qidian.app.db.bean.Task;
import com.evrerel.qidian.app.db.daohelper.ContactDaoHelper;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.app.event.task.TaskChangeEvent;
import com.evrerel.qidian.auth.activity.AuthoExplainActivity;
import com.evrerel.qidian.common.base.activity.BaseEventActivity;
import com.evrerel.qidian.common.utils.MyLogger;
import com.evrerel.qidian.common.view.dialog.DialogFragment;
import com.evrerel.qidian.common.view.dialog.SimpleDialog;
import com.evrerel.qidian.contact.activity.ContactDetailActivity;
import com.evrerel.qidian.main.bean.Corporation;
import com.evrerel.qidian.main.manager.AccountManager;
import com.evrerel.qidian.task.manager.TaskMgr;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

public class TaskSetActivity extends BaseEventActivity implements View.OnClickListener{

    /**
     * Intent extra holding the task id as a long; an id of 0 is treated as missing.
     */
    public static final String INTENT_TASK_ID = "task_id";
    /**
     * Message code for the delayed mute update; it is also the key used to cancel a pending
     * update.
     */
    public static final int MSG_WHAT_UPDATE_TASK = 0;

    /** 选中的任务 */
    private Task task = null;
    /**
     * Posts the debounced mute update; see MyHandler for why it holds the activity weakly.
     */
    private MyHandler myHandler = new MyHandler(this);
    private Switch mTroubleS = null;
    private Button mExitBtn = null;
    private Button mfinishBtn = null;
    private Button mdeleteBtn = null;

    /** 退出任务dialog*/
    private DialogFragment exitTaskFragment;
    /** 完成任务dialog*/
    private DialogFragment completeTaskFragment;
    /** 删除任务dialog*/
    private DialogFragment deleteTaskFragment;
    /** 授权提示*/
    private DialogFragment authoFragment;

    /**
     * Only the id is passed, and onCreate reloads the task from TaskMgr, so an id that TaskMgr
     * does not know closes the screen at once.
     */
    public static void showActivity(Context context, long taskId){
        Intent intent = new Intent(context, TaskSetActivity.class);
        intent.putExtra(INTENT_TASK_ID, taskId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to 0 when the extra is absent, so a missing id and an id of 0 are handled the
        // same way.
        long taskId = getIntent().getLongExtra(INTENT_TASK_ID, 0);
        if(taskId == 0){
            finishActivity();
        }
        else {
            task = TaskMgr.getInstance().getTaskById(taskId);
            if(task == null){
                finishActivity();
            }
            else {
                // initdata reads the switch and button fields that initView assigns, so the layout
                // and those views must exist before initdata runs.
                setContentView(R.layout.activity_task_set);
                initdata();
            }
        }
    }

    @Override
    protected void initView() {
        super.initView();
        setTitle(task.getContent());
        initNavigation(0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });
        mTroubleS = (Switch) findViewById(R.id.trouble_s);
        mExitBtn = (Button) findViewById(R.id.exit_btn);
        mfinishBtn = (Button) findViewById(R.id.finish_btn);
        mdeleteBtn = (Button) findViewById(R.id.delete_btn);
        mExitBtn.setOnClickListener(this);
        mfinishBtn.setOnClickListener(this);
        mdeleteBtn.setOnClickListener(this);
    }

    /**
     * Syncs the switch with the task's current mute state and sets button visibility by ownership;
     * it runs again after every update result, so it has to be safe to repeat.
     */
    private void initdata() {
        // Detaching the listener first keeps the programmatic setChecked below from firing
        // onCheckedChanged, which would queue a spurious update on every refresh.
        mTroubleS.setOnCheckedChangeListener(null);
        mTroubleS.setChecked(TaskMgr.getInstance().isMute(task.getCategory()));
        mTroubleS.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked)MobclickAgent.onEvent(TaskSetActivity.this, "TaskOnMute");
                Message msg = myHandler.obtainMessage();
                msg.what = MSG_WHAT_UPDATE_TASK;
                // The new category is computed from task.getCategory(), which stays unchanged
                // until a RESULT_UPDATE replaces the task, so every toggle starts from the same
                // base value.
                msg.arg1 = isChecked ? TaskMgr.getInstance().setMute(task.getCategory()) : TaskMgr.getInstance().cancelMute(task.getCategory());
                // Cancelling the pending message before the delayed send debounces rapid toggles:
                // switching on and then off within 500 ms sends only the "off" value.
                myHandler.removeMessages(MSG_WHAT_UPDATE_TASK);
                myHandler.sendMessageDelayed(msg, 500);
            }
        });
        // The creator sees finish and delete, and everyone else sees only exit; visibility is set
        // to GONE here and never set back to VISIBLE.
        if(task.getCreator().equals(AccountManager.getInstance().getAccount().getUserId())){
            mExitBtn.setVisibility(View.GONE);
        }
        else {
            mfinishBtn.setVisibility(View.GONE);
            mdeleteBtn.setVisibility(View.GONE);
        }
    }

    private void finishActivity(){
        finish();
    }

    /**
     * Handles task results posted on the main thread. Loading and finishing actions are ignored,
     * and update or delete results for another task id are only logged.
     */
    @Override
    public void onEventMainThread(IEventType eventType) {
        if(eventType instanceof TaskChangeEvent){
            TaskChangeEvent taskChageEvent = (TaskChangeEvent)eventType;
            // 更新任务失败
            if(taskChageEvent.getAction() == TaskChangeEvent.ACTION_ERROR_UPDATE){
                Toast.makeText(TaskSetActivity.this, getResources().getString(R.string.update_task_faile), Toast.LENGTH_SHORT).show();
                // Re-reading the unchanged task puts the switch back to its real mute state,
                // undoing the toggle that failed.
                initdata();

                try {
                    // The error payload is expected to be a JSON string; a failed cast, a parse
                    // error or a null result is caught below and only logged.
                    JSONObject errorObj = JSON.parseObject((String)taskChageEvent.getObject());
                    if(errorObj.containsKey("error")){
                        // The error code is lowercased first, so it matches regardless of case.
                        if("task_exceed_limit".equals(errorObj.getString("error").toLowerCase())){
                            // The dialog is built once and reused. Its positive label is chosen
                            // from the admin flag at build time, while the click handler reads the
                            // flag again when pressed.
                            if(authoFragment == null){
                                DialogFragment.Builder builder = new SimpleDialog.Builder(R.style.AppThemeDialog_Light) {
                                    @Override
                                    public void onPositiveActionClicked(DialogFragment fragment) {
                                        super.onPositiveActionClicked(fragment);
                                        Corporation corporation = AccountManager.getInstance().getAccount().getLoginCorporation();
                                        // An administrator is taken to the authorization
                                        // explanation. Any other user is shown the detail page of
                                        // the first id in the corporation's admins JSON array,
                                        // looked up as a local contact.
                                        if(corporation.isAdministrator()){
                                            AuthoExplainActivity.showActivity(TaskSetActivity.this);
                                        }
                                        else {
                                            JSONArray adminArray = JSONArray.parseArray(corporation.getAdmins());
                                            Contact admin = ContactDaoHelper.getInstance().getContactByUid(adminArray.getString(0));
                                            ContactDetailActivity.showDetailActivity(TaskSetActivity.this, admin);
                                        }
                                    }

                                    @Override
                                    public void onNegativeActionClicked(DialogFragment fragment) {
                                        super.onNegativeActionClicked(fragment);
                                    }
                                };

                                Corporation corporation = AccountManager.getInstance().getAccount().getLoginCorporation();
                                ((SimpleDialog.Builder)builder).message(getResources().getString(R.string.task_autho_message))
                                        .line(false, true)
                                        .negativeAction(getResources().getString(R.string.task_autho_ok))
                                        .positiveAction(corporation.isAdministrator() ? getResources().getString(R.string.task_autho_go) : getResources().getString(R.string.task_autho_notif));

                                authoFragment = DialogFragment.newInstance(builder);
                            }

                            authoFragment.show(getSupportFragmentManager(), "AUTHO_TASK_FRAGMENT");
                        }
                    }
                }
                catch (Exception e){
                    MyLogger.getLogger().d("TaskSetActivity::onEventMainThread, update error");
                }
            }
            else if(taskChageEvent.getAction() == TaskChangeEvent.ACTION_LOAD_UPDATE || taskChageEvent.getAction() == TaskChangeEvent.ACTION_OVER_UPDATE) {
                // 不处理
            }
            // 更新任务成功
            else if(taskChageEvent.getAction() == TaskChangeEvent.RESULT_UPDATE){
                // For RESULT_UPDATE the payload is the updated Task, and it is compared by id with
                // the task shown here.
                Task tempTask = (Task)taskChageEvent.getObject();
                if(tempTask.getTaskId() == task.getTaskId()){
                    Toast.makeText(TaskSetActivity.this, getResources().getString(R.string.update_task_success), Toast.LENGTH_SHORT).show();
                    MyLogger.getLogger().d("TaskSetActivity::onEventMainThread, update taskId="+tempTask.getTaskId());
                    // When the new category counts as complete (as the finish button sets it), the
                    // screen closes. Otherwise the new task replaces the old one and the controls
                    // are refreshed from it.
                    if(TaskMgr.getInstance().isComplete(tempTask.getCategory())){
                        finish();
                    }
                    else {
                        task = tempTask;
                        initdata();
                    }
                }
                else {
                    MyLogger.getLogger().d("TaskSetActivity::onEventMainThread, receive update taskId="+tempTask.getTaskId()+", but this is "+task.getTaskId());
                }
            }
            // 删除或退出任务失败
            else if(taskChageEvent.getAction() == TaskChangeEvent.ACTION_ERROR_DELETE){
                // Exit and delete both go through deleteTask and report failure the same way, so
                // the message is chosen by the same creator check that chose the visible button.
                String info;
                if(task.getCreator().equals(AccountManager.getInstance().getAccount().getUserId())){
                    info = getResources().getString(R.string.task_delete_failure);
                }
                else {
                    info = getResources().getString(R.string.task_exit_failure);
                }
                Toast.makeText(TaskSetActivity.this, info, Toast.LENGTH_SHORT).show();
            }
            else if(taskChageEvent.getAction() == TaskChangeEvent.ACTION_LOAD_DELETE || taskChageEvent.getAction() == TaskChangeEvent.ACTION_OVER_DELETE){
                // 不处理
            }
            // 删除或退出任务成功
            else if(taskChageEvent.getAction() == TaskChangeEvent.RESULT_DELETE){
                // For RESULT_DELETE the payload is the boxed task id.
                long taskId = (Long)taskChageEvent.getObject();
                if(taskId == task.getTaskId()){
                    String info;
                    if(task.getCreator().equals(AccountManager.getInstance().getAccount().getUserId())){
                        info = getResources().getString(R.string.task_delete_success);
                    }
                    else {
                        info = getResources().getString(R.string.task_exit_success);
                    }
                    Toast.makeText(TaskSetActivity.this, info, Toast.LENGTH_SHORT).show();
                    MyLogger.getLogger().d("TaskSetActivity::onEventMainThread, delete taskId="+taskId);
                    finish();
                }
                else {
                    MyLogger.getLogger().d("TaskSetActivity::onEventMainThread, receive delete taskId="+taskId+", but this is "+task.getTaskId());
                }
            }
        }

    }

    /**
     * Each confirm dialog is built on first use and cached in its field, so later taps show the
     * same instance.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.exit_btn:
                if(exitTaskFragment == null){
                    DialogFragment.Builder builder = new SimpleDialog.Builder(R.style.AppThemeDialog_Light) {
                        @Override
                        public void onPositiveActionClicked(DialogFragment fragment) {
                            super.onPositiveActionClicked(fragment);
                            MobclickAgent.onEvent(TaskSetActivity.this, "TaskExit");
                            // Leaving a task uses the same deleteTask call as deleting it; the
                            // outcome arrives as a delete event and is worded by ownership.
                            TaskMgr.getInstance().deleteTask(task.getTaskId());
                        }

                        @Override
                        public void onNegativeActionClicked(DialogFragment fragment) {
                            super.onNegativeActionClicked(fragment);
                        }
                    };

                    ((SimpleDialog.Builder)builder).message(getResources().getString(R.string.task_exit_message))
                            .line(false, true)
                            .positiveAction(getResources().getString(R.string.task_make_exit))
                            .positiveColor(R.color.cor8)
                            .negativeAction(getResources().getString(R.string.task_make_cancal));

                    exitTaskFragment = DialogFragment.newInstance(builder);
                }

                exitTaskFragment.show(getSupportFragmentManager(), "EXIT_TASK_FRAGMENT");
                break;
            case R.id.delete_btn:
                if(deleteTaskFragment == null){
                    DialogFragment.Builder builder = new SimpleDialog.Builder(R.style.AppThemeDialog_Light) {
                        @Override
                        public void onPositiveActionClicked(DialogFragment fragment) {
                            super.onPositiveActionClicked(fragment);
                            MobclickAgent.onEvent(TaskSetActivity.this, "TaskDelete");
                            TaskMgr.getInstance().deleteTask(task.getTaskId());
                        }

                        @Override
                        public void onNegativeActionClicked(DialogFragment fragment) {
                            super.onNegativeActionClicked(fragment);
                        }
                    };

                    ((SimpleDialog.Builder)builder).message(getResources().getString(R.string.task_delete_message))
                            .line(false, true)
                            .positiveAction(getResources().getString(R.string.task_make_delete))
                            .positiveColor(R.color.cor8)
                            .negativeAction(getResources().getString(R.string.task_make_cancal));

                    deleteTaskFragment = DialogFragment.newInstance(builder);
                }

                deleteTaskFragment.show(getSupportFragmentManager(), "DELETE_TASK_FRAGMENT");
                break;
            case R.id.finish_btn:
                if(completeTaskFragment == null){
                    DialogFragment.Builder builder = new SimpleDialog.Builder(R.style.AppThemeDialog_Light) {
                        @Override
                        public void onPositiveActionClicked(DialogFragment fragment) {
                            super.onPositiveActionClicked(fragment);
                            MobclickAgent.onEvent(TaskSetActivity.this, "TaskArchiving");
                            // Marks the task finished by sending only a new category value from
                            // setComplete, with the other fields null or 0, in the same form as
                            // the mute update; the RESULT_UPDATE handler then closes the screen.
                            TaskMgr.getInstance().updateTask(task.getTaskId(), null, null, 0, null, TaskMgr.getInstance().setComplete(task.getCategory()));
                        }

                        @Override
                        public void onNegativeActionClicked(DialogFragment fragment) {
                            super.onNegativeActionClicked(fragment);
                        }
                    };

                    ((SimpleDialog.Builder)builder).message(getResources().getString(R.string.task_complete_message))
                            .line(false, true)
                            .positiveAction(getResources().getString(R.string.task_make_complete))
                            .positiveColor(R.color.bgcor3)
                            .negativeAction(getResources().getString(R.string.task_make_cancal));

                    completeTaskFragment = DialogFragment.newInstance(builder);
                }

                completeTaskFragment.show(getSupportFragmentManager(), "COMPLETE_TASK_FRAGMENT");
                break;
        }
    }

    /**
     * Static, and it holds the activity through a WeakReference, so a delayed message still
     * pending does not keep a closed activity alive; if the activity has been collected, the
     * message is dropped.
     */
    static class MyHandler extends Handler{

        WeakReference<TaskSetActivity> mActivity;

        MyHandler(TaskSetActivity activity) {
            mActivity= new WeakReference<TaskSetActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            TaskSetActivity theActivity = mActivity.get();
            if (theActivity == null) {
                return;
            }
            switch (msg.what) {
                case MSG_WHAT_UPDATE_TASK:
                    // The task id is read when the message is delivered, while arg1 is the
                    // category computed when the switch was toggled.
                    TaskMgr.getInstance().updateTask(theActivity.task.getTaskId(), null, null, 0, null, msg.arg1);
                    break;
                default:
                    break;
            }
        }
    }
}
