/*
 * Wraps the greenDAO task and dynamic DAOs from DbManager's session behind a lazily created shared
 * instance, giving load, save, delete, count and search operations for tasks and for the dynamics
 * tied to them by task id. Batch task writes through changeList and batch dynamic writes through
 * changeDynamicList post a success event on the default EventBus; single-row methods post nothing.
 * Deleting a task also deletes its dynamics, found through queryTask_Dynamics with every filter
 * off. The query, update and search methods use the DAOs without null checks, so the DbManager
 * session must exist before they run; release drops the shared instance and its dynamic DAO.
 */
package com.evrerel.qidian.app.db.daohelper;

import android.database.Cursor;
import android.util.Log;

import com.evrerel.qidian.app.db.DbManager;
import com.evrerel.qidian.app.db.DbConstants.DynamicDbContants;
import com.evrerel.qidian.app.db.bean.Dynamic;
import com.evrerel.qidian.app.db.bean.Task;
import com.evrerel.qidian.app.db.dao.DynamicDao;
import com.evrerel.qidian.app.db.dao.TaskDao;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.app.event.task.DynamicDbEvent;
import com.evrerel.qidian.app.event.task.TaskDbEvent;
import com.evrerel.qidian.common.utils.MyLogger;

import de.greenrobot.dao.database.EncryptedDatabase;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.util.List;

public class TaskDaoHelper {
    private static final String LOG_TAG = "TaskDaoHelper";
    private TaskDao taskDao;
    private DynamicDao dynamicDao;
    /**
     * Shared instance, built on first getInstance call and cleared by release.
     */
    private static TaskDaoHelper instance = null;

    public static TaskDaoHelper getInstance() {
        // The null check and construction run under the class lock, so concurrent first calls
        // build one instance.
        synchronized (TaskDaoHelper.class) {
            if (instance == null) {
                instance = new TaskDaoHelper();
            }
        }
        return instance;
    }

    /**
     * Both DAOs come from the same DbManager session; if fetching them throws, the trace is
     * printed and any field not yet assigned stays null, which turns the null-checked methods into
     * no-ops.
     */
    public TaskDaoHelper() {
        try {
            taskDao = DbManager.getInstance().getDaoSession().getTaskDao();
            dynamicDao = DbManager.getInstance().getDaoSession().getDynamicDao();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void replaceTask(Task task) {
        try {
            if (taskDao != null && task != null) {
                taskDao.insertOrReplace(task);
            }
        } catch (ClassCastException e) {
            Log.i(LOG_TAG, e.toString());
        }
    }

    /**
     * Returns null when no row has this key or the DAO is missing; the loaded task's dynamic list
     * is set to null, so callers fill it with taskGetDynamic when needed.
     */
    public Task getDataById(long taskId) {
        Task task = null;
        try {
            if (taskDao != null) {
                task = taskDao.load(taskId);
                if (task != null) {
                    task.setDynamicList(null);
                }
            }
        } catch (ClassCastException e) {
            Log.i(LOG_TAG, e.toString());
        }
        return task;
    }

    /**
     * Example: two added tasks, one holding three dynamics, give one task transaction plus one
     * dynamic transaction; each id in delt then loses its task row and all its dynamics. The
     * success event is posted whenever taskDao exists, even if both lists are null.
     */
    public void changeList(List<Task> addt, List<Long> delt) {
        if (taskDao != null) {
            if (addt != null) {
                taskDao.insertOrReplaceInTx(addt);
                for(Task task : addt) {
                    if(task.getDynamicList() != null)
                        dynamicDao.insertOrReplaceInTx(task.getDynamicList());
                }
            }
            if (delt != null) {
                taskDao.deleteByKeyInTx(delt);
                if (dynamicDao != null) {
                    for (Long id : delt) {
                        // Read -1, type -1 and limit 0 switch off every filter, so all dynamics of
                        // the task are returned whatever their read state.
                        List<Dynamic> dynamicList = queryTask_Dynamics(id, -1, -1, 0);
                        if (dynamicList != null)
                            dynamicDao.deleteInTx(dynamicList);
                    }
                }
            }
            notifyEventBus(new TaskDbEvent(TaskDbEvent.RESULT_SUCCESS));
        }
    }

    /**
     * Newest TimeOfUpdate first; returns null, not an empty list, when the DAO is missing.
     */
    public List getAllData() {
        List<Task> tasks = null;
        if (taskDao != null) {
            QueryBuilder<Task> qb = taskDao.queryBuilder();
            qb.orderDesc(TaskDao.Properties.TimeOfUpdate);
            tasks = qb.list();
        }
        return tasks;
    }

    public void deleteTask(long taskId) {
        if (taskDao != null && taskId > 0) {
            taskDao.deleteByKey(taskId);
        }
        // Dynamic cleanup runs even when a non-positive id skipped the task delete.
        if(dynamicDao != null) {
            List<Dynamic> dynamicList = TaskDaoHelper.getInstance().queryTask_Dynamics(taskId, -1, -1, 0);
            if(dynamicList != null)
                dynamicDao.deleteInTx(dynamicList);
        }
    }

    /**
     * Queries the raw SQLite database behind the encrypted wrapper and only counts rows; e.g. a
     * category of 5 passes the mask test while 3 does not. taskDao is used without a null check.
     */
    public int getCompleteTaskSize() {
        // Category is a bit mask; bit 4 marks a completed task
        Cursor cursor = ((EncryptedDatabase)taskDao.getDatabase()).getSQLiteDatabase().query("TASK", new String[]{TaskDao.Properties.TaskId.columnName}, TaskDao.Properties.Category.columnName + "&4>0", null, null, null, null);
        int nReturnValue = cursor.getCount();
        cursor.close();
        return nReturnValue;
    }


    // -----------------------------Dynamic Part---------------------------------------------------
    public Dynamic getDynamicDataById(long dynamicId) {
        Dynamic dynamic = null;
        try {
            if (dynamicDao != null) {
                dynamic = dynamicDao.load(dynamicId);
            }
        } catch (ClassCastException e) {
            Log.i(LOG_TAG, e.toString());
        }
        return dynamic;
    }

    public void replaceDynamic(Dynamic dynamic) {
        try {
            if (dynamicDao != null && dynamic != null) {
                dynamicDao.insertOrReplace(dynamic);
            }
        } catch (ClassCastException e) {
            Log.i(LOG_TAG, e.toString());
        }
    }

    public void deleteDynamic(long dynamicId) {
        if (dynamicDao != null && dynamicId > 0) {
            dynamicDao.deleteByKey(dynamicId);
        }
    }

    /**
     * Removes the row stored under the dynamic's packet id, then inserts the dynamic anew so it is
     * stored under its current key; unlike insertOrReplace, insert does not overwrite an existing
     * row, and a ClassCastException is swallowed without logging.
     */
    public void changeDynamicKey(Dynamic dynamic) {
        try {
            if (dynamicDao != null && dynamic != null) {
                dynamicDao.deleteByKey(dynamic.getPacketId());
                dynamicDao.insert(dynamic);
            }
        } catch (ClassCastException e) {
        }
    }

    /**
     * An empty or null list skips both the write and the event; taskId only tags the event for
     * subscribers.
     */
    public void changeDynamicList(long taskId, List<Dynamic> addt) {
        if (dynamicDao != null && addt != null && addt.size() > 0) {
            dynamicDao.insertOrReplaceInTx(addt);
            notifyEventBus(new DynamicDbEvent(DynamicDbEvent.RESULT_SUCCESS, taskId));
        }
    }

    /**
     * A taskId of 0 or less counts across every task and read -1 counts both read states; e.g. (0,
     * 0) counts dynamics with read value 0 in all tasks.
     */
    public long getTotalCount(long taskId, int read) {
        long count = 0;
        if (dynamicDao != null) {
            QueryBuilder<Dynamic> queryBuilder = dynamicDao.queryBuilder();
            if (taskId > 0)
                queryBuilder.where(DynamicDao.Properties.TaskId.eq(taskId));
            if (read != -1)
                queryBuilder.where(DynamicDao.Properties.Read.eq(read));
            count = queryBuilder.count();
        }
        return count;
    }

    /**
     * Fetches the task's dynamics with read 0, sets each to 1 and writes them back in one
     * transaction; an empty result writes nothing.
     */
    public void updateDynamicRead(long taskId){
        MyLogger.getLogger().d("TaskDaoHelper::updateDynamicRead, update taskId is " + taskId);
        List<Dynamic> dynamicsNew = queryTask_Dynamics(taskId, 0, -1, 0);
        for (Dynamic item : dynamicsNew) {
            item.setRead(1);
        }
        dynamicDao.updateInTx(dynamicsNew);
    }

    /**
     * Covers dynamics of every task: any with action 0 or 1 is reset to -1 in one transaction.
     */
    public void updateDynamicAction() {
        MyLogger.getLogger().d("TaskDaoHelper::updateDynamicAction");
        QueryBuilder<Dynamic> queryBuilder = dynamicDao.queryBuilder();
        queryBuilder.whereOr(DynamicDao.Properties.Action.eq(0),
                DynamicDao.Properties.Action.eq(1));
        List<Dynamic> dynamicsNew = queryBuilder.list();
        for (Dynamic item : dynamicsNew) {
            item.setAction(-1);
        }
        dynamicDao.updateInTx(dynamicsNew);
    }

    /**
     * Replaces the task's dynamic list; read -1 means any read state and a limit of 0 or less
     * means no limit.
     */
    public void taskGetDynamic(Task task, int read, int limit) {
        task.setDynamicList(queryTask_Dynamics(task.getTaskId(), read, -1, limit));
    }

    /**
     * Task id always filters here; read and type apply only when above -1 and limit only when
     * above 0, newest TimeOfCreate first. Example: (7, 0, -1, 20) returns at most 20 dynamics of
     * task 7 with read 0.
     */
    public List<Dynamic> queryTask_Dynamics(long taskId, int read, int type, int limit) {
        QueryBuilder<Dynamic> queryBuilder = dynamicDao.queryBuilder();
        queryBuilder.where(DynamicDao.Properties.TaskId.eq(taskId));
        if(read > -1) {
            queryBuilder.where(DynamicDao.Properties.Read.eq(read));
        }
        if(type > -1) {
            queryBuilder.where(DynamicDao.Properties.ContentType.eq(type));
        }
        if(limit > 0) {
            queryBuilder.limit(limit);
        }
        queryBuilder.orderDesc(DynamicDao.Properties.TimeOfCreate);
        return queryBuilder.list();
    }

    /**
     * Matches the text anywhere in content or brief description; it is not escaped, so '%' or '_'
     * in it act as LIKE wildcards.
     */
    public List<Task> queryTaskForSearch(String searchContent, int limit) {
        QueryBuilder<Task> queryBuilder = taskDao.queryBuilder();
        queryBuilder.whereOr(TaskDao.Properties.Content.like("%" + searchContent + "%"),
                TaskDao.Properties.DescriptionBrief.like("%" + searchContent + "%"));
        if (limit > 0) {
            queryBuilder.limit(limit);
        }
        queryBuilder.orderDesc(TaskDao.Properties.TimeOfUpdate);
        return queryBuilder.list();
    }

    /**
     * Both conditions are ANDed, so only text-type dynamics whose content contains the search text
     * match, newest TimeOfUpdate first.
     */
    public List<Dynamic> queryDynamicForSearch(String searchContent, int limit) {
        QueryBuilder<Dynamic> queryBuilder = dynamicDao.queryBuilder();
        queryBuilder.where(DynamicDao.Properties.ContentType.eq(DynamicDbContants.CATEGORY_TEXT),
                DynamicDao.Properties.Content.like("%" + searchContent + "%"));
        if (limit > 0) {
            queryBuilder.limit(limit);
        }
        queryBuilder.orderDesc(DynamicDao.Properties.TimeOfUpdate);
        return queryBuilder.list();
    }

    public void notifyEventBus(IEventType event) {
        EventBus.getDefault().post(event);
    }

    /**
     * taskDao is kept; the next getInstance builds a fresh instance with new DAOs, while a caller
     * holding the old object finds dynamicDao null and the null-checked methods skip dynamic work.
     */
    public void release() {
        instance = null;
        dynamicDao = null;
    }
}
