/*
 * Shows the task list screen by adding a TaskTabFragment to the task container once, with a
 * navigation button that closes the screen. Choosing the add menu action does not create anything
 * here; it posts a TaskChangeEvent with ACTION_WANT_ADD on the default EventBus for other
 * listeners to act on. The screen's own event handler does nothing with the events it receives.
 */
package com.evrerel.qidian.task.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.app.event.task.TaskChangeEvent;
import com.evrerel.qidian.common.base.activity.BaseEventActivity;
import com.evrerel.qidian.task.fragment.TaskTabFragment;

import de.greenrobot.event.EventBus;

public class TaskActivity extends BaseEventActivity{

    public static void showActivity(Context mContext) {
        Intent intent = new Intent(mContext, TaskActivity.class);
        mContext.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_skydisl_add, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_add) {
            // The add request carries a null payload, so a listener gets only the action code.
            EventBus.getDefault().post(new TaskChangeEvent(TaskChangeEvent.ACTION_WANT_ADD, null));
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onEventMainThread(IEventType iEventType) {
        
    }

    @Override
    protected void initView() {
        super.initView();
        // The title comes from a string resource, and the navigation button simply finishes this
        // activity.
        setTitle(getResources().getString(R.string.daiban));
        initNavigation(0, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // After re-creation the fragment manager has already restored the earlier fragment, so
        // adding again would stack a second TaskTabFragment in the same container.
        if (getSupportFragmentManager().findFragmentById(R.id.taskContainer) != null) {
            return;
        }
        TaskTabFragment fragment = new TaskTabFragment();
        // commitAllowingStateLoss lets the add go through even if the activity state has already
        // been saved, at the cost of losing it on restore.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.taskContainer, fragment)
                .commitAllowingStateLoss();

    }
}
