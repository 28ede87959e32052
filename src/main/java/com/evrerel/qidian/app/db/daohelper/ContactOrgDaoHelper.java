/*
 * Wraps the greenDAO ContactOrgDao behind the IDaoHelper interface as a lazily built shared
 * helper. Through it, callers insert, update, delete and query ContactOrg rows by key, Uid,
 * Org_id, Corp_id or User_org_corp_key. The constructor fetches the DAO from DbManager's session;
 * if that throws, the field stays null and the data methods then do nothing and return null, false
 * or zero. Most writes post a new ContactOrgDaoEvent on the default EventBus after the change;
 * delete, deleteAll and deleteAllRaw post none. Errors are mostly caught and printed or dropped,
 * so a null list means there is no DAO, the query failed, or, for getDataByOrgId, org_id was
 * empty.
 */
package com.evrerel.qidian.app.db.daohelper;

import android.text.TextUtils;
import android.util.Log;

import com.evrerel.qidian.app.db.DbManager;
import com.evrerel.qidian.app.db.bean.ContactOrg;
import com.evrerel.qidian.app.db.dao.ContactOrgDao;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.app.event.contact.ContactOrgDaoEvent;
import com.evrerel.qidian.common.utils.MyLogger;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.util.List;

public class ContactOrgDaoHelper implements IDaoHelper {

    private static final String LOG_TAG = "ContactDeptDaoHelper";
    private ContactOrgDao contactOrgDao;
    /**
     * volatile is what makes the double-checked locking in getInstance publish a fully constructed
     * helper, including its contactOrgDao field, to other threads.
     */
    private static volatile ContactOrgDaoHelper instance;

    /**
     * 通过单例模式获取实例
     * @return 返回实例
     */
    public static ContactOrgDaoHelper getInstance() {

        // The unsynchronized first check keeps the common path lock-free. The second check, made
        // under the class lock, stops two threads that both saw null from building two helpers.
        if (instance == null) {
            synchronized (ContactOrgDaoHelper.class) {
                if (instance == null) {
                    instance = new ContactOrgDaoHelper();
                }
            }
        }
        return instance;
    }

    public ContactOrgDaoHelper() {

        try {
            contactOrgDao = DbManager.getInstance().getDaoSession().getContactOrgDao();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public <T> void addData(T t) {

        try {
            if(contactOrgDao != null && t != null) {
                // The single entity goes through the transactional insertOrReplaceInTx, so an
                // existing row with the same key is replaced rather than duplicated.
                contactOrgDao.insertOrReplaceInTx((ContactOrg)t);
                notifyEventBus(new ContactOrgDaoEvent());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public <T> void addList(Iterable<T> t) {

        try {
            if(contactOrgDao != null && t != null) {
                // The Iterable is cast to a List of ContactOrg. Any failure, including a bad cast
                // or a failed write, is printed, and no event is posted.
                contactOrgDao.insertOrReplaceInTx((List<ContactOrg>) t);
                notifyEventBus(new ContactOrgDaoEvent());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public <T> void updateData(T t) {

        try {
            if(contactOrgDao != null && t != null) {
                contactOrgDao.update((ContactOrg)t);
                notifyEventBus(new ContactOrgDaoEvent());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void deleteData(String id) {

        // Null or empty ids are skipped, but a non-numeric id still throws NumberFormatException
        // from parseLong, and no handler here catches it.
        if(contactOrgDao != null && !TextUtils.isEmpty(id)) {
            contactOrgDao.deleteByKey(Long.parseLong(id));
            notifyEventBus(new ContactOrgDaoEvent());
        }
    }

    @Override
    public <T> void deleteList(Iterable<T> t) {

        try {
            if(contactOrgDao != null && t != null) {
                contactOrgDao.deleteInTx((List<ContactOrg>) t);
                notifyEventBus(new ContactOrgDaoEvent());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Deletes one entity without posting an event; any error is printed.
     */
    private <T> void delete(ContactOrg t) {

        try {
            if(contactOrgDao != null && t != null) {
                contactOrgDao.delete(t);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 以user_org_corp_key 为key 删除 联系人信息
     *
     * @param list
     */
    public void deleteListByIds(List<String> list) {

        // The log line reports the batch size and only the first id, and is guarded so that get(0)
        // never runs on an empty list.
        if (list != null && list.size() > 0) {
            MyLogger.getLogger().d("ContactOrgDaoHelper:deleteListByIds:" + list.size() + " , " + list.get(0));
        }

        try {
            if (contactOrgDao != null && list != null && list.size() > 0) {
                QueryBuilder<ContactOrg> queryBuilder = contactOrgDao.queryBuilder();
                // Matching rows are found with one IN query and removed in one transaction. Ids
                // with no row are ignored, and one event is posted for the whole batch even if
                // nothing matched.
                queryBuilder.where(ContactOrgDao.Properties.User_org_corp_key.in(list));
                contactOrgDao.deleteInTx(queryBuilder.list());
                notifyEventBus(new ContactOrgDaoEvent());
            }
        } catch (ClassCastException e) {
            Log.i(LOG_TAG, e.toString());
            e.printStackTrace();
        }
    }

    /**
     * 以user_org_corp_key 为key 删除 联系人信息
     *
     * @param id
     */
    public void deleteListById(String id) {

        try {
            if (contactOrgDao != null) {
                QueryBuilder<ContactOrg> queryBuilder = contactOrgDao.queryBuilder();
                // Same as deleteListByIds for a single User_org_corp_key; the event is posted even
                // when no row matched.
                queryBuilder.where(ContactOrgDao.Properties.User_org_corp_key.eq(id));
                contactOrgDao.deleteInTx(queryBuilder.list());
                notifyEventBus(new ContactOrgDaoEvent());
            }
        } catch (ClassCastException e) {
            Log.i(LOG_TAG, e.toString());
            e.printStackTrace();
        }
    }

    /**
     * 删除用户组织信息表
     * @param corpId
     */
    public void deleteListByCorpId(long corpId) {
        try {

            if (contactOrgDao != null) {
                QueryBuilder<ContactOrg> queryBuilder = contactOrgDao.queryBuilder();
                // The long is passed as its decimal string, so corpId 42 is compared with the
                // string "42".
                queryBuilder.where(ContactOrgDao.Properties.Corp_id.eq(String.valueOf(corpId)));
                List<ContactOrg> list = queryBuilder.list();
                // Going through deleteList means a ContactOrgDaoEvent is posted once the query has
                // succeeded and the deletion has run.
                deleteList(list);
            }
        } catch (ClassCastException e) {
            Log.i(LOG_TAG, e.toString());
        }
    }

    /**
     * 以企业id 为key 查询组织架构数据
     * @param corpId
     */
    public List<ContactOrg> getListByCorpId(long corpId, int limit) {
        List<ContactOrg> list = null;

        try {

            if (contactOrgDao != null) {
                String corpIdStr = String.valueOf(corpId);
                QueryBuilder<ContactOrg> queryBuilder = contactOrgDao.queryBuilder();
                queryBuilder.where(ContactOrgDao.Properties.Corp_id.eq(corpIdStr));
                // Rows are sorted by Uid ascending before the limit is applied, so the limit keeps
                // the rows with the lowest Uids.
                queryBuilder.orderAsc(ContactOrgDao.Properties.Uid);
                // limit is applied as given, with no check; a limit of 0 yields an empty list.
                queryBuilder.limit(limit);
                list = queryBuilder.list();
            }
        } catch (ClassCastException e) {
            Log.i(LOG_TAG, e.toString());
        }

        return list;
    }

    /**
     * 以企业id 为key 查询组织架构数据
     * @param corpId
     */
    public List<ContactOrg> getListByCorpId(long corpId) {
        List<ContactOrg> list = null;

        try {

            if (contactOrgDao != null) {
                String corpIdStr = String.valueOf(corpId);
                QueryBuilder<ContactOrg> queryBuilder = contactOrgDao.queryBuilder();
                queryBuilder.where(ContactOrgDao.Properties.Corp_id.eq(corpIdStr));
                queryBuilder.orderAsc(ContactOrgDao.Properties.Uid);
                list = queryBuilder.list();
            }
        } catch (ClassCastException e) {
            Log.i(LOG_TAG, e.toString());
        }

        return list;
    }

    public void joinSearch(String query) {

    }

    @Override
    public <T> T getDataById(String id) {

        return null;
    }

    public List getDataByOrgId(String org_id) {
        List list = null;
        try {
            // A null or empty org_id returns null without querying, and any query error is
            // swallowed, which also leaves null.
            if(contactOrgDao != null && !TextUtils.isEmpty(org_id)) {
                QueryBuilder<ContactOrg> queryBuilder = contactOrgDao.queryBuilder();
                queryBuilder.where(ContactOrgDao.Properties.Org_id.eq(org_id));
                // Rows come back with the highest Priority first.
                queryBuilder.orderDesc(ContactOrgDao.Properties.Priority);
                list =  queryBuilder.list();
            }
        } catch (Exception e) {
        }

        return list;
    }

    @Override
    public List getAllData() {
        List list = null;

        try {

            if(contactOrgDao != null) {
                list = contactOrgDao.loadAll();
            }
        } catch (Exception e) {
        }

        return list;
    }

    public List getAllData(int limit) {
        List list = null;

        try {

            if(contactOrgDao != null) {
                // Works like getAllData but is capped at limit rows, with no ordering set.
                QueryBuilder<ContactOrg> queryBuilder = contactOrgDao.queryBuilder().limit(limit);
                list = queryBuilder.list();
            }
        } catch (Exception e) {
        }

        return list;
    }

    public List<ContactOrg> getDataByUid(String uid) {
        List<ContactOrg> list = null;
        try {
            if(contactOrgDao != null) {
                QueryBuilder<ContactOrg> queryBuilder = contactOrgDao.queryBuilder();
                queryBuilder.where(ContactOrgDao.Properties.Uid.eq(uid));
                // An empty list means no rows for this uid; null means there is no DAO or the
                // query threw.
                list =  queryBuilder.list();
            }
        } catch (Exception e) {
        }

        return list;
    }

    @Override
    public boolean hasKey(String id) {

        boolean result = false;
        if(contactOrgDao == null || TextUtils.isEmpty(id)) {
            return result;
        }

        QueryBuilder<ContactOrg> queryBuilder = contactOrgDao.queryBuilder();
        // Matches on Uid, not the primary key, so hasKey tells whether the user has at least one
        // ContactOrg row; a null or empty id returns false.
        queryBuilder.where(ContactOrgDao.Properties.Uid.eq(id));
        if (queryBuilder.buildCount().count() > 0) {
            result = true;
        }

        return result;
    }

    @Override
    public long getTotalCount() {

        long count = 0;

        try {
            if(contactOrgDao != null) {
                QueryBuilder<ContactOrg> builder = contactOrgDao.queryBuilder();
                // Query errors are swallowed, so a failure reads as a count of zero.
                count = builder.buildCount().count();
            }
        } catch (Exception e) {
        }

        return count;
    }

    @Override
    public void notifyEventBus(IEventType eventType) {
        EventBus.getDefault().post(eventType);
    }

    public void release() {
        // Only clears the shared reference; the next getInstance builds a fresh helper and fetches
        // the DAO again.
        instance = null;
    }

    @Override
    public void deleteAll() {

        try {
            if(contactOrgDao != null) {
                // Removes every row through the DAO without posting an event; errors are only
                // logged.
                contactOrgDao.deleteAll();
            }
        } catch (Exception e) {
            MyLogger.getLogger().e(e.toString());
        }
    }

    public void deleteAllRaw() {

        // Runs a raw DELETE on CONTACT_ORG through the session's database instead of
        // contactOrgDao. It works even when that field is null, posts no event, and prints any
        // exception, including one from DbManager.
        String sql = "DELETE FROM 'CONTACT_ORG'";
        try {
            DbManager.getInstance().getDaoSession().getDatabase().execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
