/*
 * Shows one tab's task list in a RecyclerView with pull-to-refresh. It filters tasks delivered by
 * TaskMgr into this tab's set: ongoing holds tasks not complete, important holds starred tasks not
 * complete, and closed holds complete tasks. mTaskDataList is given to TaskTabAdapter, and every
 * mutation is followed by an adapter notify call. Only the ongoing tab starts loading: a database
 * read on view creation, then a web fetch one second after the first-load result arrives. On the
 * ongoing tab, a placeholder task with id 0 sits at row 0 while an add is in progress.
 * Pull-to-refresh being disabled is the flag that this placeholder is present.
 */
package com.evrerel.qidian.task.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.db.bean.Task;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.app.event.main.ChangeCropEvent;
import com.evrerel.qidian.app.event.message.QuitContactSearchEvent;
import com.evrerel.qidian.app.event.task.TaskChangeEvent;
import com.evrerel.qidian.app.event.task.TaskDataEvent;
import com.evrerel.qidian.app.event.task.TaskDynamicChangeEvent;
import com.evrerel.qidian.common.utils.MyLogger;
import com.evrerel.qidian.task.activity.TaskDetailActivity;
import com.evrerel.qidian.task.adapter.TaskTabAdapter;
import com.evrerel.qidian.task.manager.TaskMgr;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TaskTabWorkFragment extends Fragment implements Handler.Callback, SwipeRefreshLayout.OnRefreshListener {
    /**
     * This is the argument key holding the Tab; TaskTabFragment.PagerAdapter reads the same key to
     * match restored pages.
     */
    public static final String INTENT_ARGUMENT_TYPE = "TAB_TYPE";
    private List<Task> mTaskDataList = new ArrayList<>();
    private RecyclerView mTaskListview = null;
    private TaskTabAdapter taskTabAdapter = null;
    private SwipeRefreshLayout mSwipeLayout=null;
    /**
     * This defaults to ONGOING when the fragment has no arguments.
     */
    private TaskTabFragment.Tab tab=TaskTabFragment.Tab.ONGOING;
    private Task addTask = null;

    public static TaskTabWorkFragment newInstance(TaskTabFragment.Tab tab) {
        TaskTabWorkFragment fragment = new TaskTabWorkFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(INTENT_ARGUMENT_TYPE, tab);
        fragment.setArguments(bundle);
        return fragment;
    }


    public TaskTabWorkFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if(bundle != null){
            tab = (TaskTabFragment.Tab) bundle.get(INTENT_ARGUMENT_TYPE);
        }
        EventBus.getDefault().register(this);

        // The placeholder is identified everywhere by task id 0. Its content is cleared when add
        // mode starts and set to an error text on ACTION_ERROR_ADD.
        addTask = new Task();
        addTask.setTaskId(0L);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_task_work, container, false);

        mSwipeLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe);       // 定义下拉刷新布局
        mSwipeLayout.setOnRefreshListener(this);        // 添加下拉刷新事件响应


        mTaskListview = (RecyclerView) v.findViewById(R.id.task_rv);
        // Returning false never consumes touches, so scrolling and item clicks proceed normally.
        mTaskListview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        mTaskListview.setHasFixedSize(true);
        mTaskListview.setItemAnimator(new DefaultItemAnimator());
        mTaskListview.setLayoutManager(new LinearLayoutManager(getActivity()));


        // This is called before the adapter is set. The work is posted and the results come back
        // later by event, so the list is filled afterwards.
        goToLoadTaskData();


        taskTabAdapter = new TaskTabAdapter(mTaskDataList, getActivity());
        mTaskListview.setAdapter(taskTabAdapter);

        taskTabAdapter.setOnItemClickListener(new TaskTabAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Task task) {
                if(task != null){
                    //数据统计，详情页埋点
                    MobclickAgent.onEvent(getActivity(), "TaskDetail");

                    TaskDetailActivity.showActivity(getActivity(), task.getTaskId());
                }
            }
        });



        return v;
    }

    /**
     * Only the ongoing tab issues the load. The other tabs also receive the resulting
     * TaskDataEvent and filter it for themselves. Posting to the list delays the spinner and the
     * load until the view is attached.
     */
    private void goToLoadTaskData(){
        if(tab == TaskTabFragment.Tab.ONGOING){
            mTaskListview.post(new Runnable() {
                @Override
                public void run() {
                    MyLogger.getLogger().d("TaskTabWorkFragment::onCreateView, tab ONGOING show Swipe");
                    if(!mSwipeLayout.isRefreshing()){
                        mSwipeLayout.setRefreshing(true);
                    }
                    MyLogger.getLogger().d("TaskTabFragment::onCreateView, want to GetTaskListFormDb");
                    TaskMgr.getInstance().getTaskListFormDb(true);
                }
            });
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    public void onEventMainThread(IEventType eventType) {
        if (eventType instanceof TaskDataEvent) {
            TaskDataEvent taskDataEvent = (TaskDataEvent) eventType;
            MyLogger.getLogger().d("TaskTabWorkFragment::onEventMainThread, Result=" + taskDataEvent.getResult());
            // On a first load, the ongoing tab keeps the spinner on and asks for web data 1000 ms
            // later; other tabs skip this step. On any later load, the spinner is stopped.
            if(taskDataEvent.isFirstLoad()){
                if(tab == TaskTabFragment.Tab.ONGOING){
                    MyLogger.getLogger().d("TaskTabWorkFragment::onEventMainThread, tab is ongoing & firstload");
                    if(!mSwipeLayout.isRefreshing()) {
                        mSwipeLayout.setRefreshing(true);
                    }
                    // 如果是第一次拿数据，手動觸發刷新下拉操作
                    mSwipeLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            TaskMgr.getInstance().getTaskListFormWeb(null, 0L);
                        }
                    },1000L);
                }
            }else{
                if(mSwipeLayout.isRefreshing()) {
                    mSwipeLayout.setRefreshing(false);
                }
            }
            // The list is replaced only on success; a failed result leaves the current rows as
            // they are.
            if (taskDataEvent.getResult() == TaskDataEvent.RESULT_SUCCESS) {
                changeTaskList(taskDataEvent.getTaskList());
                taskTabAdapter.notifyDataSetChanged();
            }
        }else if(eventType instanceof QuitContactSearchEvent){
            taskTabAdapter.notifyDataSetChanged();
        } else if(eventType instanceof TaskDynamicChangeEvent){
            TaskDynamicChangeEvent dynamicChangeEvent = (TaskDynamicChangeEvent) eventType;
            // This returns the row index, or -1 if the task is not in this tab, in which case
            // nothing is redrawn.
            int position = updateDynamicList(dynamicChangeEvent.taskId);
            MyLogger.getLogger().d("TaskTabWorkFragment::onEventMainThread, DynamicChange, taskId="+dynamicChangeEvent.taskId+" || position="+position);
            if(position >= 0){
                taskTabAdapter.notifyItemChanged(position);
            }
        } else if(eventType instanceof TaskChangeEvent){
            TaskChangeEvent taskChageEvent = (TaskChangeEvent) eventType;
            MyLogger.getLogger().d("aaa::type:"+taskChageEvent.getAction());
            // Inserts only on the ongoing tab. When pull-to-refresh is disabled the placeholder
            // holds row 0, so the new task goes to 1. For example, [add, A, B] becomes [add, N, A,
            // B].
            if(taskChageEvent.getAction() == TaskChangeEvent.RESULT_ADD){
                MyLogger.getLogger().d("TaskTabWorkFragment::onEventMainThread, add");
                if(taskChageEvent.getObject() != null && tab == TaskTabFragment.Tab.ONGOING){
                    int position = mSwipeLayout.isEnabled() ? 0 : 1;
                    addTaskList(position, (Task) taskChageEvent.getObject());
                    taskTabAdapter.notifyItemInserted(position);
                    // Rows after the insert point shift by one, so every row is rebound to keep
                    // positions in the adapter correct.
                    taskTabAdapter.notifyItemRangeChanged(0, taskTabAdapter.getItemCount());
                    mTaskListview.scrollToPosition(0);
                }
            }else if(taskChageEvent.getAction() == TaskChangeEvent.RESULT_UPDATE){
                MyLogger.getLogger().d("TaskTabWorkFragment::onEventMainThread, update");
                // The task is removed and re-filtered, so its category change can move it out of
                // this tab or into it.
                updateTaskList((Task) taskChageEvent.getObject());
                taskTabAdapter.notifyDataSetChanged();
            }else if(taskChageEvent.getAction() == TaskChangeEvent.RESULT_DELETE){
                MyLogger.getLogger().d("TaskTabWorkFragment::onEventMainThread, delete");
                deleteTaskList((Long) taskChageEvent.getObject());
                taskTabAdapter.notifyDataSetChanged();
            }else if(taskChageEvent.getAction() == TaskChangeEvent.ACTION_WANT_ADD){
                // Only the ongoing tab shows the add row.
                if(tab == TaskTabFragment.Tab.ONGOING) {
                    lockView(true);
                }
            }else if(taskChageEvent.getAction() == TaskChangeEvent.ACTION_OVER_ADD){
                if(mSwipeLayout.isRefreshing()){
                    mSwipeLayout.setRefreshing(false);
                }
                if(tab == TaskTabFragment.Tab.ONGOING) {
                    lockView(false);
                }
            }else if(taskChageEvent.getAction() == TaskChangeEvent.ACTION_LOAD_ADD){
                if(!mSwipeLayout.isRefreshing()) {
                    mSwipeLayout.setRefreshing(true);
                }
            }else if(taskChageEvent.getAction() == TaskChangeEvent.ACTION_ERROR_ADD){
                if(mSwipeLayout.isRefreshing()){
                    mSwipeLayout.setRefreshing(false);
                }
                // The error text goes into the placeholder, and row 0 is redrawn because the
                // placeholder sits there during add mode.
                addTask.setContent((String) taskChageEvent.getObject());
                taskTabAdapter.notifyItemChanged(0);
            }
        }else if(eventType instanceof ChangeCropEvent){
            // After the change, the list is emptied and the placeholder restored if add mode is
            // on. Then the data is reloaded, which on the ongoing tab shows the spinner again.
            mTaskDataList.clear();
            if(tab == TaskTabFragment.Tab.ONGOING && !mSwipeLayout.isEnabled()){
                mTaskDataList.add(addTask);
            }
            taskTabAdapter.notifyDataSetChanged();
            goToLoadTaskData();

        }
    }


    /**
     * Lock when already locked only scrolls to the top. Otherwise it disables pull-to-refresh,
     * clears the placeholder's text and inserts it at row 0. Unlock removes row 0 only while
     * locked, so calling it twice removes one item.
     */
    public void lockView(boolean lock){
        MyLogger.getLogger().d("TaskTabWorkFragment::lockView, want to show addView is "+lock);
        if(lock){
            if(!mSwipeLayout.isEnabled()){
                mTaskListview.scrollToPosition(0);
            }else {
                mSwipeLayout.setEnabled(false);
                addTask.setContent(null);
                mTaskDataList.add(0, addTask);
                taskTabAdapter.notifyItemInserted(0);
                taskTabAdapter.notifyItemRangeChanged(0, taskTabAdapter.getItemCount());
                mTaskListview.scrollToPosition(0);
            }
        }else{
            if(!mSwipeLayout.isEnabled()) {
                mSwipeLayout.setEnabled(true);
                mTaskDataList.remove(0);
                taskTabAdapter.notifyItemRemoved(0);
                taskTabAdapter.notifyItemRangeChanged(0, taskTabAdapter.getItemCount());
            }
        }
    }

    /**
     * Clearing the dynamic list of the first task with this id makes its row rebuild that data
     * when notified.
     */
    private int updateDynamicList(long taskId){
        int len = mTaskDataList.size();
        for(int i = 0; i < len; i++){
            Task tempTask = mTaskDataList.get(i);
            if(tempTask.getTaskId() == taskId){
                tempTask.setDynamicList(null);
                return i;
            }
        }
        return -1;
    }


    private void addTaskList(int position, Task task){
        mTaskDataList.add(position, task);
        setRecyclerViewBg();
    }

    /**
     * The old copy with the same id is removed first, so an update never duplicates a row. The
     * task is added back only if its category still fits this tab, and the list is then re-sorted
     * with TaskMgr's comparator.
     */
    private void updateTaskList(Task task){
        int len = mTaskDataList.size();
        MyLogger.getLogger().d("aaa::"+task.getTaskId());
        for(int i = 0; i < len; i++){
            Task temptask = mTaskDataList.get(i);
            if(temptask.getTaskId() == task.getTaskId()){
                mTaskDataList.remove(temptask);
                break;
            }
        }
        if((tab == TaskTabFragment.Tab.ONGOING) &&
                !TaskMgr.getInstance().isComplete(task.getCategory())){
            mTaskDataList.add(task);
        }
        if((tab ==  TaskTabFragment.Tab.IMPORTANT) && TaskMgr.getInstance().isStar(task.getCategory())
                && !TaskMgr.getInstance().isComplete(task.getCategory())){
            mTaskDataList.add(task);
        }
        if((tab ==  TaskTabFragment.Tab.CLOSED) && TaskMgr.getInstance().isComplete(task.getCategory())){
            mTaskDataList.add(task);
        }
        Collections.sort(mTaskDataList, TaskMgr.getInstance().getComparable());
        // Keep the placeholder "add" item (taskId 0) at the top after sorting
        if(mTaskDataList != null && mTaskDataList.size() > 1) {
            if (mTaskDataList.get(mTaskDataList.size() - 1).getTaskId() == 0L) {
                Task lastTask = mTaskDataList.get(mTaskDataList.size() - 1);
                mTaskDataList.remove(mTaskDataList.get(mTaskDataList.size() - 1));
                mTaskDataList.add(0, lastTask);
            }
        }

        setRecyclerViewBg();
    }

    /**
     * Breaking right after the removal is needed: continuing the for-each loop over the changed
     * list would throw a ConcurrentModificationException.
     */
    private void deleteTaskList(long taskId){
        for (Task temptask:mTaskDataList) {
            if(temptask.getTaskId() == taskId){
                mTaskDataList.remove(temptask);
                break;
            }
        }
        setRecyclerViewBg();
    }

    /**
     * Filtering into a temporary list keeps mTaskDataList unchanged until the result is ready. The
     * list is then rebuilt with the placeholder first, but only in ongoing add mode.
     */
    private void changeTaskList(List<Task> dbtaskList){
        List<Task> tempTask = new ArrayList<>();
        for (Task task:dbtaskList){
            if((tab ==  TaskTabFragment.Tab.ONGOING) && !TaskMgr.getInstance().isComplete(task.getCategory())){
                tempTask.add(task);
            }
            if( (tab ==  TaskTabFragment.Tab.IMPORTANT) && TaskMgr.getInstance().isStar(task.getCategory())
                    && !TaskMgr.getInstance().isComplete(task.getCategory())){
                tempTask.add(task);
            }
            if((tab ==  TaskTabFragment.Tab.CLOSED) && TaskMgr.getInstance().isComplete(task.getCategory())){
                tempTask.add(task);
            }
        }
        mTaskDataList.clear();

        if(tab == TaskTabFragment.Tab.ONGOING){
            if(!mSwipeLayout.isEnabled()){
                mTaskDataList.add(addTask);
            }
        }
        mTaskDataList.addAll(tempTask);
        setRecyclerViewBg();
    }

    /**
     * The background is cleared when the list is empty or holds only the placeholder, and set to
     * bgcor2 when real tasks are shown.
     */
    private void setRecyclerViewBg(){
        if(mTaskDataList.size() <= 0){
            mTaskListview.setBackgroundResource(0);
        }else if(mTaskDataList.size() == 1 && mTaskDataList.get(0).getTaskId() == 0L){
            mTaskListview.setBackgroundResource(0);
        }else{
            mTaskListview.setBackgroundColor(getResources().getColor(R.color.bgcor2));
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning false leaves any message unhandled.
        return false;
    }

    @Override
    public void onRefresh() {
        MyLogger.getLogger().d("TaskTabWorkFragment::onRefresh");
        // The spinner started by the pull is stopped when the next non-first-load TaskDataEvent
        // arrives.
        TaskMgr.getInstance().getTaskListFormWeb(null, 0L);
    }
}
