/*
 * Keeps the user's task list and each task's status entries ("dynamics") in step between the
 * server, the local database behind TaskDaoHelper, and the screens, which learn of changes through
 * EventBus events. Server pushes arrive in receivePullInfo and are merged by two Timers: one
 * refetches the whole task list, the other works through a queue of task ids whose dynamics must
 * be refetched, one task at a time. Incremental fetches send a timestamp kept in
 * SharedPreferences, and that timestamp is updated from the Last-Modified response header. Sending
 * a dynamic stores a local record under a locally counted id, uploads any file first, then posts
 * the entry and swaps in the server's id. Database writes mostly run on a fixed thread pool, while
 * timer work and several follow-up requests are posted back to the main thread.
 */
package com.evrerel.qidian.task.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evrerel.qidian.app.RCSApp;
import com.evrerel.qidian.app.db.bean.Dynamic;
import com.evrerel.qidian.app.db.bean.Task;
import com.evrerel.qidian.app.db.daohelper.TaskDaoHelper;
import com.evrerel.qidian.app.event.task.DynamicDataEvent;
import com.evrerel.qidian.app.event.task.DynamicSendEvent;
import com.evrerel.qidian.app.event.task.TaskChangeEvent;
import com.evrerel.qidian.app.event.task.TaskDataEvent;
import com.evrerel.qidian.app.event.task.TaskNotifyEvent;
import com.evrerel.qidian.common.utils.BitmapUtil;
import com.evrerel.qidian.common.utils.FileUtil;
import com.evrerel.qidian.common.utils.MyLogger;
import com.evrerel.qidian.common.utils.app.HttpEqClient;
import com.evrerel.qidian.common.utils.app.UploadFileAsync;
import com.evrerel.qidian.common.utils.xutils.HttpUtils;
import com.evrerel.qidian.common.utils.xutils.exception.HttpException;
import com.evrerel.qidian.common.utils.xutils.http.ResponseInfo;
import com.evrerel.qidian.common.utils.xutils.http.callback.RequestCallBack;
import com.evrerel.qidian.common.view.photoviewcb.ImageShowActivity;
import com.evrerel.qidian.main.manager.AccountManager;
import com.evrerel.qidian.message.manager.NotificationManager;
import com.evrerel.qidian.task.fragment.TaskTabFragment;
import com.littlec.sdk.utils.MD5;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;

public class TaskMgr {
    /**
     * Created lazily by getInstance; there is one TaskMgr per process.
     */
    private static TaskMgr INSTANCE = null;
    /**
     * Pool sized to the CPU count and shared by every caller, executeSer included; it runs
     * database writes, the first-load scan and file compression and upload, so that HTTP callbacks
     * return quickly.
     */
    private static final ExecutorService EXECUTOR_POOL = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());

    /**
     * Matches an HTML img tag: group 1 is the whole tag, group 2 the src value without quotes,
     * group 3 the closing quote plus the attributes after it.
     */
    public Pattern pattern = Pattern.compile("(<img[^>]+src\\s*=\\s*['\"]([^'\"]+)(['\"][^>]*)>)");
    /**
     * Non-null while a delayed dynamics fetch is scheduled. checkDynamicListFormWeb only schedules
     * when this is null, and getDynamicListFormWeb cancels it and sets it back to null, so at most
     * one such timer is pending.
     */
    private Timer mCheckDynamicTimer;
    /**
     * Non-null while a delayed task-list fetch is pending. receivePullInfo starts a new fetch only
     * when this is null, and getTaskListFormWeb cancels and clears it as soon as a request starts.
     */
    private Timer mCheckTaskTimer;
    /**
     * Holds the list and dynamics timestamps, the local dynamic id counter, and a map from a sent
     * file's server content string to its local path.
     */
    private SharedPreferences taskPreferences = null;
    /**
     * Created on the first download and reused for every later download.
     */
    private HttpUtils httpUtils = null;
    private TaskComparable taskComparable = null;
    /**
     * Id of the task whose detail is open; compared with ids in fetch results to send change
     * events, and used to suppress notifications for that task.
     */
    private long currentDetailTaskId = 0;
    /**
     * Set when a list request starts and cleared by checkTaskListFormWeb when that request
     * finishes. receivePullInfo counts pushes that arrive while it is set.
     */
    private boolean isLoadingTask = false;
    /**
     * Number of task pushes counted during a request; a positive value makes checkTaskListFormWeb
     * schedule one more fetch, and CheckTaskTimerTask resets it to 0.
     */
    private int wantLoadingTask = 0;
    /**
     * FIFO of task ids whose dynamics need refetching. Ids are appended without duplicates, the
     * head is removed only when its timer fires, and at most one fetch for the head is scheduled
     * at a time.
     */
    ArrayList<Long> needChangeDynamicList = new ArrayList<Long>();

    //=============================================基础函数=============================================
    private TaskMgr() {
        // Private preferences named "task_pref"; every timestamp, the id counter and the
        // content-to-path map live here.
        taskPreferences = RCSApp.getInstance().getSharedPreferences("task_pref", Context.MODE_PRIVATE);
    }

    /**
     * A static synchronized method already holds the TaskMgr.class monitor, so the inner block
     * re-enters the same lock; creation is serialised in both places.
     */
    public synchronized static TaskMgr getInstance() {
        synchronized (TaskMgr.class) {
            if (INSTANCE == null) {
                INSTANCE = new TaskMgr();
            }
        }
        return INSTANCE;
    }

    public void setCurrentDetail(long taskId) {
        // Read by the list and dynamics fetches to decide which change events to post, and by
        // showTaskNotification to skip the task being viewed.
        currentDetailTaskId = taskId;
    }

    public Task getTaskById(long id) {
        return TaskDaoHelper.getInstance().getDataById(id);
    }

    public TaskComparable getComparable() {
        // Lazy creation without a lock; the comparator has no state, so a second instance made by
        // a race would order tasks the same way.
        if (taskComparable == null) {
            taskComparable = new TaskComparable();
        }
        return taskComparable;
    }

    public Dynamic getDynamicById(long id) {
        return TaskDaoHelper.getInstance().getDynamicDataById(id);
    }

    public int getCompleteTaskSize() {
        int size = TaskDaoHelper.getInstance().getCompleteTaskSize();
        MyLogger.getLogger().d("TaskMgr::getCompleteTaskSize=" + size);
        return size;
    }

    //=============================================推送=============================================
    public void receivePullInfo(JSONObject parserPullJSON) {
        MyLogger.getLogger().d("TaskMgr::receivePullInfo=" + parserPullJSON.toString() + " || currentDetailTaskId=" + currentDetailTaskId);
        if ("task".equals(parserPullJSON.getString("module"))) {
            if (mCheckTaskTimer == null) {
                MyLogger.getLogger().d("TaskMgr::receivePullInfo, current timer is wait");
                checkTaskListFormWeb(null, 1000, true);
            }
            // This check runs after the branch above, and that branch's call clears isLoadingTask,
            // so the counter only grows when a timer was already pending during a load.
            if (isLoadingTask) {
                MyLogger.getLogger().d("TaskMgr::receivePullInfo, current timer is work");
                wantLoadingTask++;
            }
        } else {
            if ("task_status".equals(parserPullJSON.getString("module"))) {
                if (!AccountManager.getInstance().getAccount().getUserId().equals(parserPullJSON.getString("from"))) {
                    long updateTaskId = parserPullJSON.getLong("res_id");
                    putDynamicListPool(updateTaskId);
                }
            }
        }
    }

    /**
     * Linear scan for a duplicate; the Long from the list is unboxed, so values are compared, not
     * references. Example: with the queue at [5], a push for 5 leaves [5] and a push for 7 gives
     * [5, 7]. Either way the queue is checked so that a fetch can start.
     */
    private void putDynamicListPool(long newId) {
        boolean isInLink = false;
        for (Long taskId : needChangeDynamicList) {
            if (taskId == newId) {
                isInLink = true;
            }
        }
        if (!isInLink) {
            needChangeDynamicList.add(newId);
        }
        checkDynamicListFormWeb();
    }

    /**
     * Schedules a fetch for the queue's head after 2000 ms, but only when no dynamics timer is
     * pending. The head stays in the queue until the timer fires. Every end of a dynamics fetch
     * calls this again, which drains the queue one task per round.
     */
    private void checkDynamicListFormWeb() {
        MyLogger.getLogger().d("TaskMgr::checkDynamicListFormWeb, pool size is " + needChangeDynamicList.size());
        if (needChangeDynamicList.size() != 0) {
            long taskId = needChangeDynamicList.get(0);
            if (mCheckDynamicTimer == null) {
                MyLogger.getLogger().d("TaskMgr::checkDynamicListFormWeb, current timer is not work");
                mCheckDynamicTimer = new Timer();
                mCheckDynamicTimer.schedule(new CheckDynamicTimerTask(taskId), 2000);
            }
        }
    }

    /**
     * Holds the task id that was at the queue's head when the task was scheduled.
     */
    private class CheckDynamicTimerTask extends TimerTask {
        private long taskId = 0;

        CheckDynamicTimerTask(long taskId) {
            this.taskId = taskId;
        }

        @Override
        public void run() {
            MyLogger.getLogger().d("TaskMgr::CheckTaskTimerTask, run");
            RCSApp.getInstance().getMainThreadHandler().post(new Runnable() {
                @Override
                public void run() {
                    // Ids are only appended elsewhere, so index 0 is still the id this task was
                    // built with. Removing it before the fetch stops checkDynamicListFormWeb,
                    // called when the fetch ends, from scheduling the same task again.
                    needChangeDynamicList.remove(0);
                    // isPull is true, so the result may raise a notification or a full list
                    // refresh.
                    getDynamicListFormWeb(taskId, true, "CheckDynamicTimerTask");
                }
            });
        }
    }

    /**
     * Marks the previous load as finished, then schedules another fetch when forced or when pushes
     * were counted during that load. A positive delay becomes 2000 ms; zero or less is passed
     * through, so the 0 given by request callbacks runs at once. Example: receivePullInfo passes
     * 1000, giving 2000 ms; a failure callback with wantLoadingTask 2 passes 0 and fetches
     * immediately. A new Timer is assigned without cancelling any timer already held in the field.
     */
    private void checkTaskListFormWeb(final TaskTabFragment.Tab tab, long delayTime, boolean force) {
        isLoadingTask = false;
        MyLogger.getLogger().d("TaskMgr::checkTaskListFormWeb, wantLoadingTask=" + wantLoadingTask + " || forcedWork=" + force);
        if (force || wantLoadingTask > 0) {
            mCheckTaskTimer = new Timer();
            mCheckTaskTimer.schedule(new CheckTaskTimerTask(tab), (delayTime > 0) ? 2000 : delayTime);
        }
    }

    private class CheckTaskTimerTask extends TimerTask {
        /**
         * Tab to pass on to getTaskListFormWeb; null requests the list without a category.
         */
        private TaskTabFragment.Tab tab = null;

        CheckTaskTimerTask(TaskTabFragment.Tab tab) {
            this.tab = tab;
        }

        @Override
        public void run() {
            MyLogger.getLogger().d("TaskMgr::CheckTaskTimerTask, run");
            // Reset on the main thread just before the request starts. Pushes counted from here on
            // are handled when the coming request ends.
            RCSApp.getInstance().getMainThreadHandler().post(new Runnable() {
                @Override
                public void run() {
                    wantLoadingTask = 0;
                    getTaskListFormWeb(tab, 0);
                }
            });
        }
    }

    //=============================================图片查看器=============================================
    public void showDynamicImage(Context mContext, long taskId, long showDynamicId) {
        // The list comes from queryTask_Dynamics with these arguments; a null result opens
        // nothing.
        List<Dynamic> imageDynamics = TaskDaoHelper.getInstance().queryTask_Dynamics(taskId, -1, 2, 0);
        if (imageDynamics != null) {
            ArrayList<String> imageList = new ArrayList<String>();
            int showPosition = 0;
            int showSize = imageDynamics.size();
            for (int i = 0; i < showSize; i++) {
                Dynamic dynamic = imageDynamics.get(i);
                String localPathOrUrl = dynamic.getContent().substring(0, dynamic.getContent().indexOf("?"));
                if (localPathOrUrl.startsWith("http")) {
                    // Empty default when nothing was recorded; new File("") does not exist, so the
                    // remote URL is kept.
                    String localPath = TaskMgr.getInstance().getTaskPreferences().getString(dynamic.getContent(), "");
                    File file = new File(localPath);
                    if (file.exists()) {
                        localPathOrUrl = "file://" + localPath;
                    }
                    imageList.add(localPathOrUrl);
                } else {
                    imageList.add("file://" + localPathOrUrl);
                }
                if (dynamic.getDynamicId().longValue() == showDynamicId) {
                    showPosition = i;
                }
            }
            ImageShowActivity.showActivity(mContext, imageList, showPosition);
        }
    }

    //=============================================数据库操作=============================================
    public void getTaskListFormDb(final boolean isFirstLoad) {
        MyLogger.getLogger().d("TaskMgr::GetTaskListFormDb");
        EXECUTOR_POOL.execute(new Runnable() {
            @Override
            public void run() {
                if (isFirstLoad) {
                    TaskDaoHelper.getInstance().updateDynamicAction();
                }
                // A null list is still posted in the success event; only the unread step is
                // skipped.
                List<Task> tempList = TaskDaoHelper.getInstance().getAllData();
                if (tempList != null) {
                    for (Task t : tempList) {
                        //先判断任务是否有未读状态信息
                        TaskMgr.getInstance().taskGetDynamic(t);//用来更新【有多少未读】
                    }
                }
                EventBus.getDefault().post(new TaskDataEvent(TaskDataEvent.RESULT_SUCCESS, isFirstLoad, tempList));
            }
        });
    }

    //=============================================网络数据操作=============================================
    public void getTaskListFormWeb(final TaskTabFragment.Tab tab, final long pullTaskId) {
        MyLogger.getLogger().d("TaskMgr::GetTaskListFormWeb");
        RequestParams requestParams = new RequestParams();
        if (tab != null) {
            switch (tab) {
                case CLOSED:
                    requestParams.add("category", "archived");
                    break;
                case IMPORTANT:
                    requestParams.add("category", "stared");
                    break;
                default:
                    requestParams.add("category", "active");
                    break;
            }
        }
        // Marks a load in progress and cancels any pending timer, because this request already
        // covers the change that scheduled it.
        isLoadingTask = true;
        if (mCheckTaskTimer != null) {
            mCheckTaskTimer.cancel();
            mCheckTaskTimer.purge();
            mCheckTaskTimer = null;
        }
        HttpEqClient.get("/neas_sc/v1/user/tasks", requestParams, getTaskHttpTimeStamp(), new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                // After reporting the error, checkTaskListFormWeb clears isLoadingTask and retries
                // at once only if pushes were counted during this request.
                EventBus.getDefault().post(new TaskDataEvent(TaskDataEvent.RESULT_ERROR, false, null));
                checkTaskListFormWeb(tab, 0, false);
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                // An empty body and a body that is not JSON post an error without calling
                // checkTaskListFormWeb, so isLoadingTask stays set until the next list request
                // finishes.
                if (TextUtils.isEmpty(s)) {
                    EventBus.getDefault().post(new TaskDataEvent(TaskDataEvent.RESULT_ERROR, false, null));
                } else {
                    JSONArray jsonArray;
                    try {
                        jsonArray = JSON.parseArray(s);
                    } catch (Exception e) {
                        MyLogger.getLogger().d("TaskMgr::getTaskListFormWeb, success back [" + s + "]is not JSON");
                        EventBus.getDefault().post(new TaskDataEvent(TaskDataEvent.RESULT_ERROR, false, null));
                        return;
                    }
                    final List<Task> tempUpdateList = new ArrayList<Task>();
                    final List<Long> tempDeleteList = new ArrayList<Long>();
                    tempUpdateList.clear();
                    tempDeleteList.clear();
                    int size = jsonArray.size();
                    for (int i1 = 0; i1 < size; i1++) {
                        JSONObject tempTaskJSON = jsonArray.getJSONObject(i1);
                        //对于已经删除的任务进行特殊处理
                        if (tempTaskJSON.containsKey("action_type") && tempTaskJSON.getInteger("action_type").intValue() == 2) {
                            tempDeleteList.add(tempTaskJSON.getLong("task_id"));
                        } else {
                            tempUpdateList.add(parseTaskJSON(tempTaskJSON));
                        }
                    }
                    // Only on incremental fetches, where the stored timestamp is positive, does a
                    // returned task with the complete bit (4) trigger a NOTIFY_CATEGORY event.
                    // Example: category 5 is 1|4, so it counts as complete; category 3 does not.
                    if (getTaskHttpTimeStamp() > 0) {
                        boolean isHaveComplete = false;
                        for (Task task : tempUpdateList) {
                            if (getInstance().isComplete(task.getCategory())) {
                                isHaveComplete = true;
                                break;
                            }
                        }
                        if (isHaveComplete) {
                            EventBus.getDefault().post(new TaskNotifyEvent(TaskNotifyEvent.NOTIFY_CATEGORY));
                        }
                    }
                    // The database sync runs on the pool; then change events are posted for the
                    // task open in detail, and only after that is the re-check posted to the main
                    // thread. A follow-up fetch therefore starts after this batch is stored.
                    EXECUTOR_POOL.execute(new Runnable() {
                        @Override
                        public void run() {
                            TaskDaoHelper.getInstance().changeList(tempUpdateList, tempDeleteList);//同步到数据库
                            for (long deleteId : tempDeleteList) {
                                if (deleteId == currentDetailTaskId) {
                                    EventBus.getDefault().post(new TaskChangeEvent(TaskChangeEvent.RESULT_DELETE, deleteId));
                                }
                            }
                            for (Task task : tempUpdateList) {
                                if (task.getTaskId() == currentDetailTaskId) {
                                    EventBus.getDefault().post(new TaskChangeEvent(TaskChangeEvent.RESULT_UPDATE, task));
                                }
                            }
                            RCSApp.getInstance().getMainThreadHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    checkTaskListFormWeb(tab, 0, false);
                                }
                            });
                        }
                    });
                    // pullTaskId is set when getDynamicListFormWeb got a push for a task not yet
                    // in the database; the notification then uses the latest_status entries that
                    // parseTaskJSON attached to the task.
                    if (pullTaskId > 0) {
                        for (Task task : tempUpdateList) {
                            if (task.getTaskId() == pullTaskId) {
                                showTaskNotification(task, task.getDynamicList());
                                break;
                            }
                        }
                    }
                    // The first Last-Modified header becomes the next list timestamp. It is parsed
                    // as a long, and if it is not numeric the device clock's current milliseconds
                    // are stored instead.
                    if (headers != null) {
                        for (Header header : headers) {
                            if (header.getName().equalsIgnoreCase("Last-Modified")) {
                                MyLogger.getLogger().d("TaskMgr::GetTaskListFormWeb, save Last-Modified is " + header.getValue());
                                try {
                                    setTaskHttpTimeStamp(Long.parseLong(header.getValue()));
                                } catch (NumberFormatException e1) {
                                    setTaskHttpTimeStamp(System.currentTimeMillis());
                                    MyLogger.getLogger().e("TaskMgr::GetTaskListFormWeb, Last-Modified is not long", e1);
                                }
                                break;
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Runs on the main thread: queries every stored dynamic of the task, marks the task's dynamics
     * read, and posts them with the index of showDynamicId, or -1 when that id is 0 or less or is
     * not found. A null query posts no event, but the network refresh still runs when asked for,
     * with isPull false so that no notification is raised.
     */
    public void getDynamicListFormDb(final long taskId, final long showDynamicId, final boolean isNetRefresh) {
        MyLogger.getLogger().d("TaskMgr::getDynamicListFormDb, taskId=" + taskId + " || needRefresh=" + isNetRefresh + " || dynamicId=" + showDynamicId);
        RCSApp.getInstance().getMainThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                final List<Dynamic> dynamicList = TaskDaoHelper.getInstance().queryTask_Dynamics(taskId, -1, -1, 0);
                if (dynamicList != null) {
                    TaskDaoHelper.getInstance().updateDynamicRead(taskId);
                    int position = -1;
                    if (showDynamicId > 0) {
                        int size = dynamicList.size();
                        for (int i = 0; i < size; i++) {
                            if (dynamicList.get(i).getDynamicId().longValue() == showDynamicId) {
                                position = i;
                                break;
                            }
                        }
                    }
                    EventBus.getDefault().post(new DynamicDataEvent(dynamicList, taskId, position));
                }
                if (isNetRefresh) {
                    getDynamicListFormWeb(taskId, false, "getDynamicListFormDb");
                }
            }
        });
    }

    /**
     * Fetches a task's dynamics changed since its stored timestamp. Cancelling the pending
     * dynamics timer lets the re-check at the end schedule the next one. A queued id whose timer
     * is cancelled here stays at the head of the queue, so checkDynamicListFormWeb schedules it
     * again later.
     */
    public void getDynamicListFormWeb(final long taskId, final boolean isPull, String action) {
        MyLogger.getLogger().d("TaskMgr::getDynamicListFormWeb, taskId=" + taskId + " || isPull=" + isPull + " || fromWhere=" + action);
        if (mCheckDynamicTimer != null) {
            mCheckDynamicTimer.cancel();
            mCheckDynamicTimer.purge();
            mCheckDynamicTimer = null;
        }
        HttpEqClient.get(HttpEqClient.Task.getDynamicUrl(taskId), null, getDynamicTimeStamp(taskId), new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                //错误情况，看看有没有其他任务需要转圈，再次触发转圈功能
                checkDynamicListFormWeb();
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                if (TextUtils.isEmpty(s)) {
                    //无数据更新情况，触发后面的转圈功能
                    checkDynamicListFormWeb();
                } else {
                    JSONArray jsonArray;
                    try {
                        jsonArray = JSON.parseArray(s);
                    } catch (Exception e) {
                        MyLogger.getLogger().d("TaskMgr::getDynamicListFormWeb, success back [" + s + "]is not JSON");
                        // A body that is not JSON returns without a re-check, so any queued ids
                        // wait for the next push or for the next fetch to finish.
                        return;
                    }
                    // When the task is not in the database, no dynamics are parsed and no header
                    // is used; the list stays empty.
                    final Task targetTask = getTaskById(taskId);
                    final List<Dynamic> dynamicList = new ArrayList<>();
                    int size = jsonArray.size();
                    for (int i1 = 0; i1 < size; i1++) {
                        JSONObject tempDynamicJSON = jsonArray.getJSONObject(i1);
                        if (targetTask != null) {
                            // The task's last read id is the limit below which parsed entries
                            // count as read.
                            dynamicList.add(parseDynamicJSON(tempDynamicJSON, targetTask.getStatusReadTime()));
                        }
                    }
                    if (headers != null) {
                        for (Header header : headers) {
                            if (header.getName().equalsIgnoreCase("Last-Modified") && targetTask != null) {
                                MyLogger.getLogger().d("TaskMgr::getDynamicListFormWeb, save Last-Modified is " + header.getValue());
                                try {
                                    saveDynamicTimeStamp(taskId, Long.parseLong(header.getValue()));
                                } catch (NumberFormatException e1) {
                                    MyLogger.getLogger().e("TaskMgr::getDynamicListFormWeb, Last-Modified is not long", e1);
                                }
                            } else if (header.getName().equalsIgnoreCase("X-Status-Cnt") && targetTask != null) {
                                // X-Status-Cnt is the server's entry count for the task. When it
                                // differs from the stored count, the task is updated and its
                                // update time is set to now, so TaskComparable sorts it to the
                                // top. The count must be numeric for parseInt.
                                int headCnt = Integer.parseInt(header.getValue());
                                if (headCnt != targetTask.getStatusCnt().intValue()) {
                                    targetTask.setStatusCnt(headCnt);
                                    targetTask.setTimeOfUpdate(System.currentTimeMillis());
                                    TaskDaoHelper.getInstance().replaceTask(targetTask);
                                }
                            }
                        }
                    }
                    // On a push, any entry with type 1 also triggers a full list refresh before
                    // the notification. A task missing from the database is fetched through the
                    // list request with its id, so the notification comes from that result
                    // instead.
                    if (isPull) {
                        if (targetTask != null) {
                            for (Dynamic dynamic : dynamicList) {
                                if (dynamic.getType().intValue() == 1) {
                                    getTaskListFormWeb(null, 0);
                                    break;
                                }
                            }
                            showTaskNotification(targetTask, dynamicList);
                        } else {
                            MyLogger.getLogger().d("TaskMgr::getDynamicListFormWeb, receivePull but db task is null");
                            getTaskListFormWeb(null, taskId);
                        }
                    }
                    // The dynamics are stored and the update event is posted on the pool; the
                    // queue re-check is then posted to the main thread, so the next task is
                    // fetched only after this one is written.
                    EXECUTOR_POOL.execute(new Runnable() {
                        @Override
                        public void run() {
                            TaskDaoHelper.getInstance().changeDynamicList(taskId, dynamicList);
                            TaskChangeEvent taskChangeEvent = new TaskChangeEvent(TaskChangeEvent.RESULT_UPDATE, targetTask);
                            taskChangeEvent.setForDynamic(true);
                            EventBus.getDefault().post(taskChangeEvent);
                            //不管成功与否都要，触发后面的转圈功能
                            RCSApp.getInstance().getMainThreadHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    checkDynamicListFormWeb();
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    /**
     * Shows nothing for the task currently open in detail or for a muted task (category bit 2).
     * Picks the first entry whose type is not 1, or a type 1 entry whose content is "3", "6", "5"
     * or "7"; when none matches, no notification is shown. The count passed is the size of the
     * whole list. Example: entries [type 1 "2", type 0 text] pick the second entry with a count of
     * 2.
     */
    private void showTaskNotification(Task targetTask, List<Dynamic> dynamicList) {
        //显示任务通知
        if (currentDetailTaskId != targetTask.getTaskId() && !TaskMgr.getInstance().isMute(targetTask.getCategory())) {
            //任务推送且不在当前界面
            Dynamic targetDynamic = null;
            for (Dynamic dy : dynamicList) {
                if (dy.getType().intValue() != 1) {
                    targetDynamic = dy;
                    break;
                } else {
                    if (dy.getContent().equals("3") || dy.getContent().equals("6") || dy.getContent().equals("5")
                            || dy.getContent().equals("7")) {
                        targetDynamic = dy;
                        break;
                    }
                }
            }
            if (targetDynamic != null) {
                NotificationManager.getInstance().showTaskNotification(targetTask, dynamicList.size(), targetDynamic);
            }
        }
    }

    /**
     * Creates a task on the server; a blank name sends nothing and posts no event. The loading
     * event is posted before the request. A failure returns the typed name with the error event,
     * and success stores the parsed task, then posts the load-over event before the add result.
     */
    public void saveTask(final String taskContent, String taskQuote) {
        if (!TextUtils.isEmpty(taskContent)) {
            EventBus.getDefault().post(new TaskChangeEvent(TaskChangeEvent.ACTION_LOAD_ADD, null));
            RequestParams params = new RequestParams();
            if (!TextUtils.isEmpty(taskContent)) {
                params.add("name", taskContent);
            }
            if (!TextUtils.isEmpty(taskQuote)) {
                params.add("quote", taskQuote);
            }
            HttpEqClient.post("/neas_sc/v1/user/tasks", params, new TextHttpResponseHandler() {
                        @Override
                        public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                            EventBus.getDefault().post(new TaskChangeEvent(TaskChangeEvent.ACTION_ERROR_ADD, taskContent));
                        }

                        @Override
                        public void onSuccess(int i, Header[] headers, String s) {
                            JSONObject tempTaskJSON;
                            try {
                                tempTaskJSON = JSON.parseObject(s);
                            } catch (Exception e) {
                                MyLogger.getLogger().d("TaskMgr::saveTask, success back [" + s + "]is not JSON");
                                EventBus.getDefault().post(new TaskChangeEvent(TaskChangeEvent.ACTION_ERROR_ADD, taskContent));
                                return;
                            }
                            Task task = parseTaskJSON(tempTaskJSON);
                            // The task is written from the response callback, not on the pool.
                            TaskDaoHelper.getInstance().replaceTask(task);
                            EventBus.getDefault().post(new TaskChangeEvent(TaskChangeEvent.ACTION_OVER_ADD, null));
                            EventBus.getDefault().post(new TaskChangeEvent(TaskChangeEvent.RESULT_ADD, task));
                        }
                    }
            );
        }
    }

    /**
     * Sends only the fields that are set: non-empty strings, a deadline above 0, and a
     * completeState above -1, which is sent whole as "category". Example: updateTask(id, null,
     * null, 0, null, 4) sends only category=4.
     */
    public void updateTask(final long taskId, String taskContent, String taskDesc, long deadTime, String members, int completeState) {
        RequestParams requestParams = new RequestParams();
        if (!TextUtils.isEmpty(taskContent)) {
            requestParams.add("name", taskContent);
        }
        if (!TextUtils.isEmpty(taskDesc)) {
            requestParams.add("comment", taskDesc);
        }
        if (!TextUtils.isEmpty(members)) {
            requestParams.add("members", members);
        }
        if (deadTime > 0) {
            requestParams.put("deadline", deadTime);
        }
        if (completeState > -1) {
            requestParams.add("category", String.valueOf(completeState));
        }
        EventBus.getDefault().post(new TaskChangeEvent(TaskChangeEvent.ACTION_LOAD_UPDATE, null));
        HttpEqClient.put(HttpEqClient.Task.getTaskUpdateUrl(taskId), requestParams,
                new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                        EventBus.getDefault().post(new TaskChangeEvent(TaskChangeEvent.ACTION_ERROR_UPDATE, s));
                    }

                    @Override
                    public void onSuccess(int i, Header[] headers, String s) {
                        JSONObject tempTaskJSON;
                        try {
                            tempTaskJSON = JSON.parseObject(s);
                        } catch (Exception e) {
                            MyLogger.getLogger().d("TaskMgr::updateTask, success back [" + s + "]is not JSON");
                            EventBus.getDefault().post(new TaskChangeEvent(TaskChangeEvent.ACTION_ERROR_UPDATE, null));
                            return;
                        }
                        Task task = parseTaskJSON(tempTaskJSON);
                        // The returned entry list is dropped before storing; the dynamics are then
                        // refetched with isPull false, so the update raises no notification.
                        task.setDynamicList(null);
                        TaskDaoHelper.getInstance().replaceTask(task);
                        EventBus.getDefault().post(new TaskChangeEvent(TaskChangeEvent.ACTION_OVER_UPDATE, null));
                        EventBus.getDefault().post(new TaskChangeEvent(TaskChangeEvent.RESULT_UPDATE, task));
                        getDynamicListFormWeb(task.getTaskId(), false, "updateTask");
                    }
                }
        );
    }

    public void deleteTask(final long taskId) {
        EventBus.getDefault().post(new TaskChangeEvent(TaskChangeEvent.ACTION_LOAD_DELETE, null));
        HttpEqClient.delete(HttpEqClient.Task.getTaskUpdateUrl(taskId), null,
                new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                        EventBus.getDefault().post(new TaskChangeEvent(TaskChangeEvent.ACTION_ERROR_DELETE, null));
                    }

                    @Override
                    public void onSuccess(int i, Header[] headers, String s) {
                        // The local delete is queued on the pool while both events are posted at
                        // once, so subscribers may run before the row is gone.
                        EXECUTOR_POOL.execute(new Runnable() {
                            @Override
                            public void run() {
                                TaskDaoHelper.getInstance().deleteTask(taskId);
                            }
                        });
                        EventBus.getDefault().post(new TaskChangeEvent(TaskChangeEvent.ACTION_OVER_DELETE, null));
                        EventBus.getDefault().post(new TaskChangeEvent(TaskChangeEvent.RESULT_DELETE, taskId));
                    }
                }
        );
    }

    /**
     * Sets the voice-read flag and stores the entry on the pool; the caller's object is changed on
     * that thread.
     */
    public void updateReadDynamic(final Dynamic dynamic) {
        EXECUTOR_POOL.execute(new Runnable() {
            @Override
            public void run() {
                dynamic.setVoiceRead(1);
                TaskDaoHelper.getInstance().replaceDynamic(dynamic);
            }
        });
    }

    /**
     * Removes the entry from the local database only; no server request is made.
     */
    public void deleteDynamic(final long dynamicId, final long taskId) {
        EXECUTOR_POOL.execute(new Runnable() {
            @Override
            public void run() {
                TaskDaoHelper.getInstance().deleteDynamic(dynamicId);
            }
        });
    }

    /**
     * A new send (dynamicId 0) needs a path and appends size and name parameters. Example: a
     * 1200-byte "/sd/a.pdf" becomes "/sd/a.pdf?s=1200&n=a.pdf". A non-zero id resends the stored
     * entry and ignores the path.
     */
    public void sendDynamicFile(long taskId, long dynamicId, String localFile) {
        if (!TextUtils.isEmpty(localFile) || dynamicId != 0) {
            if (dynamicId == 0) {
                File file = new File(localFile);
                sendDynamic(taskId, dynamicId, localFile, 3, "s=" + file.length() + "&n=" + file.getName());
            } else {
                sendDynamic(taskId, dynamicId, null, 3, null);
            }
        }
    }

    /**
     * New voice entries carry the length as "l="; a voiceTime of 7 gives "path?l=7". A non-zero id
     * resends the stored entry.
     */
    public void sendDynamicVoice(long taskId, long dynamicId, String localFile, int voiceTime) {
        if (!TextUtils.isEmpty(localFile) || dynamicId != 0) {
            if (dynamicId == 0) {
                sendDynamic(taskId, dynamicId, localFile, 1, "l=" + voiceTime);
            } else {
                sendDynamic(taskId, dynamicId, null, 1, null);
            }
        }
    }

    public void sendDynamicImage(long taskId, long dynamicId, String localFile) {
        if (!TextUtils.isEmpty(localFile) || dynamicId != 0) {
            if (dynamicId == 0) {
                //本地存储放在thread里面进行，这里不做
                int[] reSize = BitmapUtil.getImgRectHandle(localFile);
                String imgSize = "w=" + reSize[0] + "&h=" + reSize[1];
                sendDynamic(taskId, dynamicId, localFile, 2, imgSize);
            } else {
                sendDynamic(taskId, dynamicId, null, 2, null);
            }
        }
    }

    /**
     * No checks here: sendDynamic drops an empty text when dynamicId is 0.
     */
    public void sendDynamicText(long taskId, long dynamicId, String dynamicContext) {
        sendDynamic(taskId, dynamicId, dynamicContext, 0, null);
    }

    /**
     * A dynamicId of 0 builds a new entry whose local counter id serves as both dynamicId and
     * packetId. A non-zero id reloads the stored entry, which must exist, and marks it with action
     * 3. The send event is posted before the asynchronous store, so the screen shows the entry at
     * once. Text is posted directly; other types are uploaded on the pool first and then posted
     * from the main thread.
     */
    private synchronized void sendDynamic(long taskId, long dynamicId, final String localFile, final int fileType, String param) {
        if (!TextUtils.isEmpty(localFile) || dynamicId != 0) {
            MyLogger.getLogger().d("TaskMgr::sendDynamic, begin");
            final Dynamic dynamic;
            if (dynamicId == 0) {
                long localId = getLocalDynamicId();
                dynamic = new Dynamic();
                dynamic.setVoiceRead(1);
                MyLogger.getLogger().d("TaskMgr::sendDynamic, get local id=" + localId);
                dynamic.setDynamicId(localId);
                dynamic.setContentType(fileType);
                if (fileType == 0) {
                    dynamic.setContent(localFile);
                } else {
                    // The parameters are added only when the path has no '?' after its first
                    // character, so a content that already carries them is kept as it is.
                    dynamic.setContent(localFile.indexOf("?") > 0 ? localFile : (localFile + "?" + param));
                }
                dynamic.setTaskId(taskId);
                dynamic.setType(0);
                dynamic.setCreator(AccountManager.getInstance().getAccount().getUserId());
                dynamic.setTimeOfCreate(System.currentTimeMillis());
                dynamic.setRead(1);
                dynamic.setPacketId(localId);
                dynamic.setAction(0);
            } else {
                dynamic = TaskDaoHelper.getInstance().getDynamicDataById(dynamicId);
                dynamic.setAction(3);
            }
            EventBus.getDefault().post(new DynamicSendEvent(dynamic, taskId));
            MyLogger.getLogger().d("TaskMgr::sendDynamic, set DynamicId=" + dynamic.getDynamicId() + " || packetId=" + dynamic.getPacketId() + " || params=" + param);
            EXECUTOR_POOL.execute(new Runnable() {
                @Override
                public void run() {
                    TaskDaoHelper.getInstance().replaceDynamic(dynamic);
                }
            });
            if (fileType == 0) {
                postDynamic(dynamic, localFile);
            } else {
                EXECUTOR_POOL.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The part before '?' is the local file; every non-text content built
                        // above contains '?'.
                        File dealFile = new File(dynamic.getContent().substring(0, dynamic.getContent().indexOf("?")));
                        //拿到文件先压缩图片
                        if (dynamic.getContentType().intValue() == 2) {
                            // Images are compressed into a new file in the image loader's disk
                            // cache. When index 2 of the result is 1, the compressed file is
                            // uploaded and the content keeps the original path with the new width
                            // and height from indexes 0 and 1.
                            String outPath = getSaveImgPath();
                            int[] filterInfo = BitmapUtil.imageCompressBack(dealFile.getAbsolutePath(), outPath);
                            if (filterInfo != null && filterInfo[2] == 1) {
                                dynamic.setContent(dealFile.getAbsolutePath() + "?w=" + filterInfo[0] + "&h=" + filterInfo[1]);
                                dealFile = new File(outPath);
                            }
                        }
                        UploadFileAsync.ProgressListener progressListener = new UploadFileAsync.ProgressListener() {
                            @Override
                            public void transferred(long num, long totalSize) {
                            }
                        };
                        //上传文件
                        UploadFileAsync.ResponseHandler responseHandler = UploadFileAsync.post("/rest/uploadservices/upload", dealFile, progressListener);
                        MyLogger.getLogger().d("TaskMgr::sendDynamic::UploadFileAsync->imageCompress, statusCode=" + responseHandler.statusCode + " || responseString=" + responseHandler.responseString);
                        // On status 200 the server link replaces the local path and the local
                        // query is kept. Images use "real_link"; voice and files use
                        // "original_link". Example: "/sd/a.jpg?w=640&h=480" with a real_link of L
                        // becomes "L?w=640&h=480".
                        if (responseHandler.statusCode == 200) {
                            //1.传输成功，拿到网络资源保存下来更新数据库
                            try {
                                JSONObject jsonDate = JSON.parseObject(responseHandler.responseString);
                                final String content;
                                if (dynamic.getContentType().intValue() == 2) {
                                    content = jsonDate.getString("real_link") + "?" + dynamic.getContent().substring(dynamic.getContent().indexOf("?") + 1);
                                } else {
                                    content = jsonDate.getString("original_link") + "?" + dynamic.getContent().substring(dynamic.getContent().indexOf("?") + 1);
                                }
                                //2.成功将动态提交
                                RCSApp.getInstance().getMainThreadHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        postDynamic(dynamic, content);
                                    }
                                });
                            } catch (Exception e) {
                                //3.记住本动态异常
                                MyLogger.getLogger().d("TaskMgr::UploadFileAsync, success back [" + responseHandler.responseString + "]is not JSON");
                                // Action -1 marks a failed send. It is stored and sent to the
                                // screen, and a resend through the same methods sets action 3.
                                dynamic.setAction(-1);
                                EXECUTOR_POOL.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        TaskDaoHelper.getInstance().replaceDynamic(dynamic);
                                    }
                                });
                                EventBus.getDefault().post(new DynamicSendEvent(dynamic, dynamic.getTaskId()));
                            }
                        } else {
                            // A non-200 upload is handled exactly like an unreadable upload
                            // response.
                            dynamic.setAction(-1);
                            EXECUTOR_POOL.execute(new Runnable() {
                                @Override
                                public void run() {
                                    TaskDaoHelper.getInstance().replaceDynamic(dynamic);
                                }
                            });
                            EventBus.getDefault().post(new DynamicSendEvent(dynamic, dynamic.getTaskId()));
                        }
                    }
                });
            }
        }
    }

    /**
     * Posts one entry. packet_id is the entry's current id, which for a new send is the local
     * counter id. Content types 1, 3 and 2 map to "audio", "file" and "picture", and any other
     * value maps to "text". On success the local record takes the server id, time and content, and
     * the task's count goes up by one.
     */
    private void postDynamic(final Dynamic dynamic, final String content) {
        RequestParams requestParams = new RequestParams();
        requestParams.add("content", content);
        requestParams.add("packet_id", String.valueOf(dynamic.getDynamicId()));
        if (dynamic.getContentType().intValue() == 1) {
            requestParams.add("content_type", "audio");
        } else if (dynamic.getContentType().intValue() == 3) {
            requestParams.add("content_type", "file");
        } else if (dynamic.getContentType().intValue() == 2) {
            requestParams.add("content_type", "picture");
        } else {
            requestParams.add("content_type", "text");
        }
        HttpEqClient.post(HttpEqClient.Task.getDynamicUrl(dynamic.getTaskId()), requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                // A failed post is stored with action -1 and reported, as in the upload failure
                // paths.
                dynamic.setAction(-1);
                EXECUTOR_POOL.execute(new Runnable() {
                    @Override
                    public void run() {
                        TaskDaoHelper.getInstance().replaceDynamic(dynamic);
                    }
                });
                EventBus.getDefault().post(new DynamicSendEvent(dynamic, dynamic.getTaskId()));
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                JSONObject dynamicJSON;
                try {
                    dynamicJSON = JSON.parseObject(s);
                } catch (Exception e) {
                    MyLogger.getLogger().d("TaskMgr::postDynamic, success back [" + s + "]is not JSON");
                    dynamic.setAction(-1);
                    EXECUTOR_POOL.execute(new Runnable() {
                        @Override
                        public void run() {
                            TaskDaoHelper.getInstance().replaceDynamic(dynamic);
                        }
                    });
                    EventBus.getDefault().post(new DynamicSendEvent(dynamic, dynamic.getTaskId()));
                    return;
                }
                //此处需要重新保存语音和图片信息
                String contentLocal = dynamic.getContent();
                // Action 2 matches entries parsed from the server by parseDynamicJSON. packetId
                // keeps the local id, so changeDynamicKey can still find the stored row after
                // dynamicId changes.
                dynamic.setAction(2);
                dynamic.setDynamicId(dynamicJSON.getLong("status_id"));
                dynamic.setTimeOfCreate(dynamicJSON.getLong("create_time"));
                dynamic.setContent(dynamicJSON.getString("content"));
                if (dynamic.getContentType().intValue() == 1) {
                    // The recording is copied under the MD5 of the server URL plus ".amr", the
                    // same name parseDynamicJSON checks, so the sender's copy is not downloaded
                    // again. A failed copy is ignored.
                    File oldFile = new File(contentLocal.substring(0, contentLocal.indexOf("?")));
                    File newFile = new File(FileUtil.ACCOUNT_VOICE, MD5.Md5(dynamicJSON.getString("content")) + ".amr");
                    try {
                        FileUtils.copyFile(oldFile, newFile);
                    } catch (IOException e) {
                    }
                }
                if (dynamic.getContentType().intValue() == 3 || dynamic.getContentType().intValue() == 2) {
                    // Maps the server content string to the local path for showDynamicImage.
                    // Example: "L?w=640&h=480" maps to "/sd/a.jpg".
                    taskPreferences.edit().putString(dynamic.getContent(), contentLocal.substring(0, contentLocal.indexOf("?"))).commit();
                }
                MyLogger.getLogger().d("TaskMgr::postDynamic, changeDynamicKey DynamicId=" + dynamic.getDynamicId() + " || packetId=" + dynamic.getPacketId());
                TaskDaoHelper.getInstance().changeDynamicKey(dynamic);
                //发布任务发布成功
                Task task = getTaskById(dynamic.getTaskId());
                task.setStatusCnt(task.getStatusCnt() + 1);
                task.setTimeOfUpdate(System.currentTimeMillis());
                TaskChangeEvent taskChangeEvent = new TaskChangeEvent(TaskChangeEvent.RESULT_UPDATE, task);
                taskChangeEvent.setForDynamic(true);
                EventBus.getDefault().post(taskChangeEvent);
                TaskDaoHelper.getInstance().replaceTask(task);
                //发布动态发布成功
                EventBus.getDefault().post(new DynamicSendEvent(dynamic, dynamic.getTaskId()));
            }
        });
    }

    /**
     * Downloads to localPath through the shared HttpUtils and forwards start, success and failure
     * to the callback when one is given. Passing null, as the parsers do, downloads in the
     * background and only logs the result.
     */
    public void downLoadFile(final String serverUrl, String localPath, final RequestCallBack<File> callback) {
        if (httpUtils == null) {
            httpUtils = new HttpUtils();
        }
        httpUtils.download(serverUrl, localPath, new RequestCallBack<File>() {
                    @Override
                    public void onStart() {
                        if (callback != null) {
                            callback.onStart();
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<File> fileResponseInfo) {
                        MyLogger.getLogger().d(serverUrl + " down Success, localFile=" + fileResponseInfo.result.getAbsolutePath());
                        if (callback != null) {
                            callback.onSuccess(fileResponseInfo);
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        MyLogger.getLogger().d(serverUrl + " down Failure, exception=" + e.getMessage());
                        if (callback != null) {
                            callback.onFailure(e, s);
                        }
                    }
                }
        );
    }

    //=============================================Json与Bean关系转换=============================================
    private Task parseTaskJSON(JSONObject jsonObject) {
        Task task = null;
        if (jsonObject != null) {
            task = new Task();
            task.setTaskId(jsonObject.getLong("task_id"));
            task.setContent(jsonObject.getString("name"));
            task.setCreator(jsonObject.getString("creator_id"));
            task.setDescription(jsonObject.getString("comment"));
            if (!TextUtils.isEmpty(task.getDescription())) {
                // The brief joins the content of "text" items only. Example: [{type:text,
                // content:"a"}, {type:picture}, {type:text, content:"b"}] gives "ab".
                JSONArray descArray = JSON.parseArray(task.getDescription());
                int descSize = descArray.size();
                StringBuffer stringBuffer = new StringBuffer();
                for (int i1 = 0; i1 < descSize; i1++) {
                    JSONObject tempDyn = descArray.getJSONObject(i1);
                    if ("text".equals(tempDyn.getString("type"))) {
                        stringBuffer.append(tempDyn.getString("content"));
                    }
                }
                task.setDescriptionBrief(stringBuffer.toString());
            } else {
                task.setDescriptionBrief("");
            }
            task.setTimeOfCreate(jsonObject.getLongValue("create_time"));
            task.setTimeOfDead(jsonObject.getLongValue("deadline"));
            task.setTimeOfUpdate(jsonObject.getLongValue("update_time"));
            task.setCategory(jsonObject.getIntValue("category"));
            task.setStatusCnt(jsonObject.getIntValue("status_cnt"));
            task.setStatusReadTime(jsonObject.getLongValue("last_read"));
            task.setMembers(jsonObject.getString("members"));
            task.setQuote(jsonObject.getString("quote"));
            // For a quote of type "message", each audio message's recording is downloaded when it
            // is missing locally, using the same MD5 ".amr" naming as dynamics.
            if (!TextUtils.isEmpty(task.getQuote())) {
                JSONObject quoteJSON = JSONObject.parseObject(task.getQuote());
                if ("message".equals(quoteJSON.getString("type"))) {
                    JSONArray msgArray = quoteJSON.getJSONArray("list");
                    int msgSize = msgArray.size();
                    for (int m = 0; m < msgSize; m++) {
                        JSONObject tempMsg = msgArray.getJSONObject(m);
                        if ("audio".equals(tempMsg.getString("content_type"))) {
                            String localName = MD5.Md5(tempMsg.getString("content")) + ".amr";
                            File localFile = new File(FileUtil.ACCOUNT_VOICE, localName);
                            //本地没有语音文件时下载
                            if (!localFile.exists()) {
                                downLoadFile(tempMsg.getString("content"), localFile.getAbsolutePath(), null);
                            }
                        }
                    }
                }
            }
            if (jsonObject.containsKey("latest_status")) {
                List<Dynamic> dynamicList = new ArrayList<Dynamic>();
                JSONArray dyArray = jsonObject.getJSONArray("latest_status");
                int size = dyArray.size();
                for (int i = 0; i < size; i++) {
                    Dynamic updateDynamic = parseDynamicJSON(dyArray.getJSONObject(i), task.getStatusReadTime());
                    // Entries whose id is at or below last_read are marked read, both text and
                    // voice. Example: with last_read 100, entry 100 is read and entry 101 keeps
                    // the flags set by parseDynamicJSON.
                    if (updateDynamic.getDynamicId() <= task.getStatusReadTime()) {
                        updateDynamic.setRead(1);
                        updateDynamic.setVoiceRead(1);
                    }
                    dynamicList.add(updateDynamic);
                }
                task.setDynamicList(dynamicList);
            }
        }
        return task;
    }

    /**
     * Builds a Dynamic with action 2, update time 0 and packetId 0. Content types map "audio" to
     * 1, "picture" to 2, "file" to 3 and anything else to 0, and a missing content becomes "".
     * Read flags: an id at or below readId is read; above it, the entry is read only when the
     * current user made it, and voiceRead is 0 only for another user's audio. Example with readId
     * 100: 101 audio from another user gives read 0 and voiceRead 0; 101 from the current user
     * gives 1 and 1.
     */
    private Dynamic parseDynamicJSON(JSONObject jsonObject, long readId) {
        Dynamic dynamic = new Dynamic();
        dynamic.setAction(2);
        dynamic.setDynamicId(jsonObject.getLong("status_id"));
        dynamic.setTaskId(jsonObject.getLong("task_id"));
        dynamic.setTimeOfCreate(jsonObject.getLong("create_time"));
        dynamic.setTimeOfUpdate(0l);
        String content = jsonObject.getString("content");
        if (TextUtils.isEmpty(content)) {
            dynamic.setContent("");
        } else {
            dynamic.setContent(content);
        }
        String category = jsonObject.getString("content_type");
        if ("audio".equals(category)) {
            dynamic.setContentType(1);
            // The MD5 is taken of the raw JSON content, so the name matches the one postDynamic
            // uses for the sender's copy.
            String localName = MD5.Md5(jsonObject.getString("content")) + ".amr";
            File localFile = new File(FileUtil.ACCOUNT_VOICE, localName);
            //本地没有语音文件时下载
            if (!localFile.exists()) {
                downLoadFile(dynamic.getContent(), localFile.getAbsolutePath(), null);
            }
        } else if ("picture".equals(category)) {
            dynamic.setContentType(2);
        } else if ("file".equals(category)) {
            dynamic.setContentType(3);
        } else {
            dynamic.setContentType(0);
        }
        dynamic.setCreator(jsonObject.getString("creator_id"));
        dynamic.setVoiceRead(1);
        if (dynamic.getDynamicId() <= readId) {
            dynamic.setRead(1);
        } else {
            if (dynamic.getCreator().equals(AccountManager.getInstance().getAccount().getUserId())) {
                dynamic.setRead(1);
            } else {
                dynamic.setRead(0);
            }
            if (!dynamic.getCreator().equals(AccountManager.getInstance().getAccount().getUserId())
                    && "audio".equals(category)) {
                dynamic.setVoiceRead(0);
            }
        }
        dynamic.setType(jsonObject.getInteger("status_type"));
        dynamic.setPacketId(0l);
        return dynamic;
    }

    //=============================================状态控制=============================================
    public boolean isStar(Integer category) {
        // category packs flags: bit 1 star, bit 2 mute, bit 4 complete. A null category has no
        // flags. Example: 6 is muted and complete but not starred.
        if (category == null) {
            return false;
        }
        return (category.intValue() & 1) > 0;
    }

    public int setStar(Integer category) {
        if (category == null) {
            category = 0;
        }
        // OR leaves the other flags as they are: setStar(6) returns 7.
        return category.intValue() | 1;
    }

    public int cancelStar(Integer category) {
        if (category == null) {
            category = 0;
        }
        // XOR flips the bit, so it clears a set star and sets an unset one. Example: 3 becomes 2,
        // and 2 becomes 3.
        return category.intValue() ^ 1;
    }

    public boolean isMute(Integer category) {
        if (category == null) {
            return false;
        }
        return (category.intValue() & 2) > 0;
    }

    public int setMute(Integer category) {
        if (category == null) {
            category = 0;
        }
        // setMute(5) returns 7; a null category counts as 0 and gives 2.
        return category.intValue() | 2;
    }

    public int cancelMute(Integer category) {
        if (category == null) {
            category = 0;
        }
        // XOR flips bit 2: 7 becomes 5, and 5 becomes 7.
        return category.intValue() ^ 2;
    }

    public boolean isComplete(Integer category) {
        if (category == null) {
            return false;
        }
        // getTaskListFormWeb uses this bit to decide on the NOTIFY_CATEGORY event.
        return (category.intValue() & 4) > 0;
    }

    public int setComplete(Integer category) {
        if (category == null) {
            category = 0;
        }
        // setComplete(1) returns 5.
        return category.intValue() | 4;
    }

    public int cancelComplete(Integer category) {
        if (category == null) {
            category = 0;
        }
        // XOR flips bit 4: 5 becomes 1, and 1 becomes 5.
        return category.intValue() ^ 4;
    }

    //按更新时间倒序排序
    public class TaskComparable implements Comparator<Task> {
        /**
         * Private, so instances come only from getComparable.
         */
        private TaskComparable() {
        }

        @Override
        public int compare(Task lhs, Task rhs) {
            // A missing update time counts as 0, so such tasks sort last. Returning -1, 0 or 1
            // directly avoids the long overflow and int cast that subtracting two times would
            // risk. Example: times 300 and 200 return -1, so 300 comes first.
            long lhsTime = lhs.getTimeOfUpdate() == null ? 0l : lhs.getTimeOfUpdate().longValue();
            long rhsTime = rhs.getTimeOfUpdate() == null ? 0l : rhs.getTimeOfUpdate().longValue();
            return lhsTime > rhsTime ? -1 : lhsTime == rhsTime ? 0 : 1;
        }
    }

    /**
     * Picks one of two argument pairs for TaskDaoHelper.taskGetDynamic, depending on whether
     * getTotalCount for the task with 0 returns a positive count.
     */
    public void taskGetDynamic(Task task) {
        long noReadSize = TaskDaoHelper.getInstance().getTotalCount(task.getTaskId(), 0);
        MyLogger.getLogger().d("TaskMgr::taskGetDynamic, TaskId is " + task.getTaskId() + " noReadSize=" + noReadSize);
        if (noReadSize > 0) {
            TaskDaoHelper.getInstance().taskGetDynamic(task, 0, 3);
        } else {
            TaskDaoHelper.getInstance().taskGetDynamic(task, 1, 1);
        }
    }

    //=============================================辅助接口=============================================
    public void executeSer(Runnable runnable) {
        // Runs the given work on the same pool as the manager's own database writes.
        EXECUTOR_POOL.execute(runnable);
    }

    public String getSaveImgPath() {
        // The name comes from the current milliseconds, so two calls in the same millisecond
        // return the same path.
        return ImageLoader.getInstance().getDiskCache().getDirectory().getAbsolutePath() + File.separator + "img_" + System.currentTimeMillis() + ".jpg";
    }

    public void setTaskHttpTimeStamp(long timeStamp) {
        // The key holds the user id and the corporation id, so another account or corporation
        // starts at 0 and gets a full fetch. Example key: "u1_c9_TaskHttpTimeStamp". commit writes
        // synchronously.
        taskPreferences.edit().putLong(AccountManager.getInstance().getAccount().getUserId() + "_"
                + AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id() + "_TaskHttpTimeStamp", timeStamp).commit();
    }

    public long getTaskHttpTimeStamp() {
        // Returns 0 when nothing is stored, which means a full fetch; getTaskListFormWeb also
        // sends no completion notice in that case.
        return taskPreferences.getLong(AccountManager.getInstance().getAccount().getUserId() + "_"
                + AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id() + "_TaskHttpTimeStamp", 0l);
    }

    public void saveDynamicTimeStamp(long taskId, long timeStamp) {
        // The key holds only the task id, so it is shared by every account on the device.
        taskPreferences.edit().putLong(taskId + "_DynamicTimeStamp", timeStamp).commit();
    }

    public long getDynamicTimeStamp(long taskId) {
        // Returns 0 when no dynamics fetch has stored a timestamp for the task.
        return taskPreferences.getLong(taskId + "_DynamicTimeStamp", 0l);
    }

    public SharedPreferences getTaskPreferences() {
        // Also read by showDynamicImage for the content-to-path map.
        return taskPreferences;
    }

    public synchronized long getLocalDynamicId() {
        // Read, increment and write happen under the instance lock, so each call returns a new
        // value: the first call returns 1, the next 2. The counter survives restarts because
        // commit writes synchronously.
        long id = taskPreferences.getLong("DYNAMIC_ID", 0) + 1;
        taskPreferences.edit().putLong("DYNAMIC_ID", id).commit();
        return id;
    }
}
