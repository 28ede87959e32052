package com.evrerel.qidian.task.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.evrerel.qidian.R;
import com.evrerel.qidian.app.db.bean.Contact;
import com.evrerel.qidian.app.db.bean.Task;
import com.evrerel.qidian.app.db.daohelper.ContactDaoHelper;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.app.event.task.TaskChangeEvent;
import com.evrerel.qidian.common.base.activity.BaseEventActivity;
import com.evrerel.qidian.task.manager.TaskMgr;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets a task's creator remove members: the members other than the creator are listed with
 * check boxes; the right header button sends the remaining members with TaskMgr.updateTask.
 */
public class TaskDelMemberActivity extends BaseEventActivity {

    public static final String INTENT_TASK_ID = "task_id";

    private Task task;
    private ListView mListView;
    private final List<String> mUids = new ArrayList<String>();

    public static void showAddPhoneContactActivity(Context context, long taskId) {
        Intent intent = new Intent(context, TaskDelMemberActivity.class);
        intent.putExtra(INTENT_TASK_ID, taskId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        task = TaskMgr.getInstance().getTaskById(getIntent().getLongExtra(INTENT_TASK_ID, 0));
        if (task == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_task_del_member);
    }

    @Override
    protected void initView() {
        super.initView();
        setTitle(getResources().getString(R.string.task_remove_member));
        initNavigation(0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (tvRight != null) {
            tvRight.setVisibility(View.VISIBLE);
            tvRight.setText(R.string.task_make_ok);
        }
        mListView = (ListView) findViewById(R.id.member_lv);
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        List<String> names = new ArrayList<String>();
        for (String uid : JSON.parseArray(task.getMembers(), String.class)) {
            if (uid.equals(task.getCreator())) {
                continue;
            }
            Contact contact = ContactDaoHelper.getInstance().getDataById(uid);
            mUids.add(uid);
            names.add(contact != null ? contact.getName() : uid);
        }
        mListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));
    }

    @Override
    protected void clickRight() {
        List<String> remaining = new ArrayList<String>();
        remaining.add(task.getCreator());
        for (int i = 0; i < mUids.size(); i++) {
            if (!mListView.isItemChecked(i)) {
                remaining.add(mUids.get(i));
            }
        }
        if (remaining.size() == mUids.size() + 1) {
            finish();
            return;
        }
        showLoadingDiaolog();
        TaskMgr.getInstance().updateTask(task.getTaskId(), null, null, 0, JSON.toJSONString(remaining), -1);
    }

    @Override
    public void onEventMainThread(IEventType eventType) {
        if (eventType instanceof TaskChangeEvent) {
            TaskChangeEvent event = (TaskChangeEvent) eventType;
            if (event.getAction() == TaskChangeEvent.RESULT_UPDATE && !event.isForDynamic() && ((Task) event.getObject()).getTaskId() == task.getTaskId()) {
                dismissLoadingDialog();
                finish();
            } else if (event.getAction() == TaskChangeEvent.ACTION_ERROR_UPDATE) {
                dismissLoadingDialog();
                Toast.makeText(this, getResources().getString(R.string.update_task_error), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
