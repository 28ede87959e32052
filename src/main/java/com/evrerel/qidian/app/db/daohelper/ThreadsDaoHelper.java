/*
 * Implements IDaoHelper for the threads DAO, but only deleteAll reaches the database. The other
 * interface methods have empty bodies or return null, false or 0. A lazily created shared instance
 * is returned by getInstance and cleared by release.
 */
package com.evrerel.qidian.app.db.daohelper;

import com.evrerel.qidian.app.db.DbManager;
import com.evrerel.qidian.app.db.dao.ThreadsDao;
import com.evrerel.qidian.app.event.base.IEventType;

import java.util.List;

public class ThreadsDaoHelper implements IDaoHelper {
    private static final String LOG_TAG = "ThreadsDaoHelper";
    private ThreadsDao threadsDao;
    private static ThreadsDaoHelper instance = null;

    /**
     * A failed DAO lookup is printed and leaves threadsDao null, which deleteAll checks before
     * clearing the table.
     */
    private ThreadsDaoHelper() {
        try {
            threadsDao = DbManager.getInstance().getDaoSession().getThreadsDao();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static ThreadsDaoHelper getInstance() {
        if (instance == null) {
            instance = new ThreadsDaoHelper();
        }

        return instance;
    }

    @Override
    public <T> void addData(T item) {

    }

    @Override
    public <T> void addList(Iterable<T> items) {

    }

    @Override
    public <T> void updateData(T item) {

    }

    @Override
    public void deleteData(String key) {

    }

    @Override
    public <T> void deleteList(Iterable<T> items) {

    }

    /**
     * Returns null for every key, whatever type the caller expects.
     */
    @Override
    public <T> T getDataById(String key) {
        return null;
    }

    @Override
    public List getAllData() {
        return null;
    }

    @Override
    public boolean hasKey(String key) {
        return false;
    }

    @Override
    public long getTotalCount() {
        return 0;
    }

    @Override
    public void deleteAll() {
        if (threadsDao != null) {
            threadsDao.deleteAll();
        }
    }

    @Override
    public void notifyEventBus(IEventType event) {

    }

    /**
     * The next getInstance builds a new helper and fetches the DAO again.
     */
    public void release() {
        instance = null;
    }

}
