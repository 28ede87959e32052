/*
 * Wraps the greenDAO NotificationDao with the IDaoHelper operations: insert or replace, update,
 * delete by key or list, load, count and existence checks. It also offers one lookup by the
 * _address column. Unlike the message helper, none of its write methods post events, although
 * notifyEventBus itself posts to the default EventBus. The instance is created lazily by
 * getInstance() and dropped by release(). Each method skips database work and returns null, false
 * or 0 when the DAO lookup failed.
 */
package com.evrerel.qidian.app.db.daohelper;

import android.text.TextUtils;
import android.util.Log;

import com.evrerel.qidian.app.db.DbManager;
import com.evrerel.qidian.app.db.bean.Notification;
import com.evrerel.qidian.app.db.dao.NotificationDao;
import com.evrerel.qidian.app.event.base.IEventType;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.util.List;

public class NotificationDaoHelper implements IDaoHelper {
    /**
     * ClassCastException messages from this helper are logged under this tag.
     */
    private static final String LOG_TAG = "ContactDaoHelper";
    private NotificationDao notificationDao;

    private static NotificationDaoHelper instance;

    /**
     * Builds the helper on first use and returns that same object until release() clears it.
     */
    public static NotificationDaoHelper getInstance() {
        if (instance == null) {
            instance = new NotificationDaoHelper();
        }
        return instance;
    }

    public NotificationDaoHelper() {
        try {
            notificationDao = DbManager.getInstance().getDaoSession().getNotificationDao();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An object that is not a Notification is logged and ignored; a stored row with the same key
     * is replaced.
     */
    public <T> void addData(T data) {
        try {
            if (notificationDao != null && data != null) {
                notificationDao.insertOrReplace((Notification) data);
            }
        } catch (ClassCastException e) {
            Log.i(LOG_TAG, e.toString());
        }
    }

    public <T> void addList(Iterable<T> list) {
        try {
            if (notificationDao != null && list != null) {
                // The Iterable must be a List of Notification objects; anything else ends in a
                // logged ClassCastException.
                notificationDao.insertOrReplaceInTx((List<Notification>) list);
            }
        } catch (ClassCastException e) {
            Log.i(LOG_TAG, e.toString());
        }
    }

    public <T> void updateData(T data) {
        try {
            if (notificationDao != null && data != null) {
                // Matches by key, so the notification must already have an id.
                notificationDao.update((Notification) data);
            }
        } catch (ClassCastException e) {
            Log.i(LOG_TAG, e.toString());
        }
    }

    public void deleteData(String key) {
        if (notificationDao != null && !TextUtils.isEmpty(key)) {
            // Deleting an unknown key removes nothing; a non-numeric key throws
            // NumberFormatException to the caller.
            notificationDao.deleteByKey(Long.parseLong(key));
        }
    }

    public <T> void deleteList(Iterable<T> list) {
        try {
            if (notificationDao != null && list != null) {
                // Removes the listed rows in one transaction.
                notificationDao.deleteInTx((List<Notification>) list);
            }
        } catch (ClassCastException e) {
            Log.i(LOG_TAG, e.toString());
        }
    }

    public Notification getDataById(String key) {
        try {
            if (notificationDao != null && !TextUtils.isEmpty(key)) {
                // Returns null when no row has the key; only ClassCastException is caught here.
                return notificationDao.load(Long.parseLong(key));
            }
        } catch (ClassCastException e) {
            Log.i(LOG_TAG, e.toString());
        }
        return null;
    }

    public List getAllData() {
        QueryBuilder<Notification> qb = null;
        List<Notification> curList = null;
        if (notificationDao != null) {
            qb = notificationDao.queryBuilder();
            // Returns all rows without an explicit order, or null when the DAO is missing.
            curList = qb.list();
        }
        return curList;
    }

    public boolean hasKey(String key) {
        boolean isExist = false;

        if (notificationDao != null && !TextUtils.isEmpty(key)) {
            QueryBuilder<Notification> qb = notificationDao.queryBuilder();
            // The string key is compared directly against the Id column.
            qb.where(NotificationDao.Properties.Id.eq(key));
            if (qb.buildCount().count() > 0) {
                isExist = true;
            }
        }

        return isExist;
    }

    public long getTotalCount() {
        QueryBuilder<Notification> qb = null;
        if (notificationDao != null) {
            qb = notificationDao.queryBuilder();
            return qb.buildCount().count();
        }
        return 0;
    }

    public void deleteAll() {
        if (notificationDao != null) {
            notificationDao.deleteAll();
        }
    }

    public void notifyEventBus(IEventType eventType) {
        // Posts synchronously to the subscribers on the default bus.
        EventBus.getDefault().post(eventType);
    }

    public Notification getNotifyByAddress(String address) {
        QueryBuilder<Notification> qb = null;
        Notification noti = null;

        if (notificationDao != null) {
            qb = notificationDao.queryBuilder();
            qb.where(NotificationDao.Properties._address.eq(address));
            // When several rows share the address, the first row the query returns is used; null
            // means no match.
            if (qb.list().size() != 0) {
                noti = qb.list().get(0);
            }
        }

        return noti;
    }

    public void release() {
        // Clears only the static reference, so the next getInstance() repeats the DAO lookup.
        instance = null;
    }

}
