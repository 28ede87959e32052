package com.evrerel.qidian.app.db.daohelper;

import android.text.TextUtils;
import android.util.Log;

import com.evrerel.qidian.app.db.DbManager;
import com.evrerel.qidian.app.db.bean.RemoteAppInfo;
import com.evrerel.qidian.app.db.dao.RemoteAppInfoDao;
import com.evrerel.qidian.app.event.base.IEventType;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * Wrapper over RemoteAppInfoDao. When the DAO could not be obtained, every method does nothing or
 * returns null, 0 or false.
 */
public class RemoteAppInfoHelper implements IDaoHelper {
	private static final String LOG_TAG = "RemoteAppInfoHelper";
	private static RemoteAppInfoHelper instance;

    private RemoteAppInfoDao remoteAppInfoDao;

    public static RemoteAppInfoHelper getInstance()
    {
        if (instance == null)
            instance = new RemoteAppInfoHelper();
        return instance;
    }

    public RemoteAppInfoHelper()
    {
        // Any failure getting the session is only printed and leaves remoteAppInfoDao null.
        try {
            remoteAppInfoDao = DbManager.getInstance().getDaoSession().getRemoteAppInfoDao();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public <T> void addData(T t) {
        try {
            if(remoteAppInfoDao != null && t != null) {
                // A row with the same _id is overwritten, and a null _id inserts a new row. An
                // argument of another type throws ClassCastException, which is logged and dropped.
                remoteAppInfoDao.insertOrReplaceInTx((RemoteAppInfo) t);
            }
        } catch (ClassCastException e) {
            Log.i(LOG_TAG, e.toString());
        }
    }

    @Override
    public <T> void addList(Iterable<T> t) {
        try {
            if(remoteAppInfoDao != null && t != null) {
                // An Iterable that is not a List fails this cast. The ClassCastException is logged
                // and nothing is written.
                remoteAppInfoDao.insertOrReplaceInTx((List<RemoteAppInfo>) t);
            }
        } catch (ClassCastException e) {
            Log.i(LOG_TAG, e.toString());
        }
    }

    @Override
    public <T> void updateData(T t) {
        try {
            if(remoteAppInfoDao != null && t != null) {
                // Matches the row by _id. Any exception, including one from a missing key, is
                // printed and swallowed.
                remoteAppInfoDao.update((RemoteAppInfo) t);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void deleteData(String id) {
        if(remoteAppInfoDao != null && !TextUtils.isEmpty(id)) {

        }
    }

    @Override
    public <T> void deleteList(Iterable<T> t) {
        try {
            if(remoteAppInfoDao != null && t != null) {
                // Deletes by each entity's _id in one transaction. Errors are printed, not
                // rethrown.
                remoteAppInfoDao.deleteInTx((List<RemoteAppInfo>) t);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public <T> T getDataById(String id) {
        return null;
    }

    @Override
    public List getAllData() {
        // Returns null, not an empty list, when no DAO is available.
        if(remoteAppInfoDao != null)
        {
            QueryBuilder<RemoteAppInfo> qb = remoteAppInfoDao.queryBuilder();
            return qb.list();
        }
        return null;
    }

    public List<RemoteAppInfo> getListByCorpId(String corpId) {
        if(remoteAppInfoDao != null)
        {
            QueryBuilder<RemoteAppInfo> qb = remoteAppInfoDao.queryBuilder();
            // Matches corpId against the IMEI column and sorts the results by package name
            // ascending.
            qb.where(RemoteAppInfoDao.Properties.Imei.eq(corpId));
            qb.orderAsc(RemoteAppInfoDao.Properties.Pkg_name);//升序
            return qb.list();
        }
        return null;
    }

    @Override
    public boolean hasKey(String id) {
        if(remoteAppInfoDao != null && !TextUtils.isEmpty(id)) {
            QueryBuilder<RemoteAppInfo> qb = remoteAppInfoDao.queryBuilder();
            // The string id is compared against the _ID column. A null or empty id returns false
            // without a query.
            qb.where(RemoteAppInfoDao.Properties._id.eq(id));
            return qb.buildCount().count() > 0;
        }
        return false;
    }

    @Override
    public long getTotalCount() {
        if(remoteAppInfoDao == null)
            return 0;
        QueryBuilder<RemoteAppInfo> qb = remoteAppInfoDao.queryBuilder();
        // Counts rows in SQL without loading the entities.
        return qb.buildCount().count();
    }

    @Override
    public void deleteAll() {
        if(remoteAppInfoDao != null)
        {
            remoteAppInfoDao.deleteAll();
        }
    }

    @Override
    public void notifyEventBus(IEventType eventType) {

    }
}
