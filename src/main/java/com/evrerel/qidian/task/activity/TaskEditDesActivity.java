package com.evrerel.qidian.task.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evrerel.qidian.R;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.app.event.task.TaskChangeEvent;
import com.evrerel.qidian.app.db.bean.Task;
import com.evrerel.qidian.common.base.activity.BaseEventActivity;
import com.evrerel.qidian.task.manager.TaskMgr;

/**
 * Edits a task's description. The description is the task's "comment": a JSON array of
 * {type, content} parts; the text parts are edited here as one text, the other parts (pictures) are
 * kept after it. Saving sends the new array with TaskMgr.updateTask and closes on the answer.
 */
public class TaskEditDesActivity extends BaseEventActivity {

    public static final String INTENT_DESCRIPTION = "description";
    public static final String INTENT_TASK_ID = "task_id";

    private long taskId;
    private JSONArray others = new JSONArray();
    private EditText mDescEt;

    public static void showActivity(Context context, String description, long taskId) {
        Intent intent = new Intent(context, TaskEditDesActivity.class);
        intent.putExtra(INTENT_DESCRIPTION, description);
        intent.putExtra(INTENT_TASK_ID, taskId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        taskId = getIntent().getLongExtra(INTENT_TASK_ID, 0);
        setContentView(R.layout.activity_task_edit_des);
    }

    @Override
    protected void initView() {
        super.initView();
        setTitle(getResources().getString(R.string.task_description));
        initNavigation(0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mDescEt = (EditText) findViewById(R.id.des_et);
        StringBuilder text = new StringBuilder();
        String description = getIntent().getStringExtra(INTENT_DESCRIPTION);
        if (!TextUtils.isEmpty(description)) {
            JSONArray parts = JSON.parseArray(description);
            for (int i = 0; i < parts.size(); i++) {
                JSONObject part = parts.getJSONObject(i);
                if ("text".equals(part.getString("type"))) {
                    text.append(part.getString("content"));
                } else {
                    others.add(part);
                }
            }
        }
        mDescEt.setText(text);
        mDescEt.setSelection(mDescEt.length());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_create_task, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_ok) {
            JSONArray parts = new JSONArray();
            String text = mDescEt.getText().toString();
            if (!TextUtils.isEmpty(text)) {
                JSONObject part = new JSONObject();
                part.put("type", "text");
                part.put("content", text);
                parts.add(part);
            }
            parts.addAll(others);
            showLoadingDiaolog();
            TaskMgr.getInstance().updateTask(taskId, null, parts.toJSONString(), 0, null, -1);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onEventMainThread(IEventType eventType) {
        if (eventType instanceof TaskChangeEvent) {
            TaskChangeEvent event = (TaskChangeEvent) eventType;
            if (event.getAction() == TaskChangeEvent.RESULT_UPDATE && !event.isForDynamic() && ((Task) event.getObject()).getTaskId() == taskId) {
                dismissLoadingDialog();
                finish();
            } else if (event.getAction() == TaskChangeEvent.ACTION_ERROR_UPDATE) {
                dismissLoadingDialog();
                Toast.makeText(this, getResources().getString(R.string.update_task_error), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
