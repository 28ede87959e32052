/*
 * Wraps the greenDAO RelateContactOrgDao for rows linking contacts to organizations, offering
 * inserts, updates, deletes and queries that catch their own exceptions. A lazily created shared
 * instance takes its DAO from DbManager's session once, in the constructor. When that lookup fails
 * the field stays null, and every guarded call then does nothing or returns null, 0 or false. Most
 * writes post a payload-free ContactOrgDaoEvent on the default EventBus after the database change
 * succeeds. Queries select by corp id, org id or uid, and corp ids passed as longs are compared as
 * strings.
 */
package com.evrerel.qidian.app.db.daohelper;

import android.text.TextUtils;
import android.util.Log;

import com.evrerel.qidian.app.db.DbManager;
import com.evrerel.qidian.app.db.bean.RelateContactOrg;
import com.evrerel.qidian.app.db.dao.RelateContactOrgDao;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.app.event.contact.ContactOrgDaoEvent;
import com.evrerel.qidian.common.utils.MyLogger;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.util.List;

public class RelateContactOrgDaoHelper implements IDaoHelper {

    private static final String         LOG_TAG = "ContactDeptDaoHelper";

    /**
     * Built on the first getInstance call; release clears it, so the next call builds a new helper
     * and fetches the DAO again.
     */
    private static RelateContactOrgDaoHelper instance;
    /**
     * Stays null when the constructor's DbManager lookup throws; each method checks it before
     * touching the database.
     */
    private RelateContactOrgDao relateContactOrgDao;

    // 单例模式
    public static RelateContactOrgDaoHelper getInstance() {
        if (instance == null) {
            instance = new RelateContactOrgDaoHelper();
        }
        return instance;
    }

    /**
     * The constructor is public, so callers can also build their own helpers besides the shared
     * one; each fetches its DAO from the session current at construction.
     */
    public RelateContactOrgDaoHelper(){
        try {
            relateContactOrgDao = DbManager.getInstance().getDaoSession().getRelateContactOrgDao();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public <T> void addData(T t) {

        try {
            if (relateContactOrgDao != null && t != null) {
                // The row is written in a transaction, replacing any row with the same key. An
                // argument that is not a RelateContactOrg throws ClassCastException, which is
                // caught and printed, so no event is posted.
                relateContactOrgDao.insertOrReplaceInTx((RelateContactOrg) t);
                notifyEventBus(new ContactOrgDaoEvent());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public <T> void addList(Iterable<T> t) {

        try {
            if (relateContactOrgDao != null && t != null) {
                // The Iterable is cast to List, so any other Iterable fails the cast and the whole
                // batch is skipped without an event.
                relateContactOrgDao.insertOrReplaceInTx((List<RelateContactOrg>) t);
                notifyEventBus(new ContactOrgDaoEvent());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public <T> void updateData(T t) {
        try {
            if (relateContactOrgDao != null && t != null) {
                // update matches the row by its key; the event is posted only if update returns
                // without throwing.
                relateContactOrgDao.update((RelateContactOrg) t);
                notifyEventBus(new ContactOrgDaoEvent());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    @Override
    public void deleteData(String id) {
        try {
            if (relateContactOrgDao != null && !TextUtils.isEmpty(id)) {
                // The id must parse as a long key: "42" deletes the row keyed 42, while a
                // non-numeric id throws NumberFormatException, which is logged and leaves the
                // table unchanged.
                relateContactOrgDao.deleteByKey(Long.parseLong(id));
                notifyEventBus(new ContactOrgDaoEvent());
            }
        }catch (Exception e){
            Log.i(LOG_TAG,e.toString());
            e.printStackTrace();
        }
    }

    @Override
    public <T> void deleteList(Iterable<T> t) {
        try {
            if (relateContactOrgDao != null && t != null) {
                relateContactOrgDao.deleteInTx((List<RelateContactOrg>) t);
                notifyEventBus(new ContactOrgDaoEvent());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private <T> void delete(RelateContactOrg t) {

        try {
            if (relateContactOrgDao != null && t != null) {
                relateContactOrgDao.delete(t);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    public void deleteListByIds(List<String> ids) {
        if (ids != null && ids.size() > 0) {
            // Logs the count and first id only for a non-empty list, because ids.get(0) would fail
            // on an empty one.
            MyLogger.getLogger().d("RelateContactOrgDaoHelper:deleteListByIds:"+ids.size()+" , "+ids.get(0));
        }
        try {
            if (relateContactOrgDao != null && ids != null && ids.size() > 0) {
                QueryBuilder<RelateContactOrg> qb = relateContactOrgDao.queryBuilder();
                // Rows are matched on User_org_corp_key rather than the primary key, so the
                // matches are loaded with qb.list() first and then deleted together in one
                // transaction.
                qb.where(RelateContactOrgDao.Properties.User_org_corp_key.in(ids));
                relateContactOrgDao.deleteInTx(qb.list());
                notifyEventBus(new ContactOrgDaoEvent());
            }
        }catch (ClassCastException e){
            Log.i(LOG_TAG,e.toString());
            e.printStackTrace();
        }
    }

    public void joinSearch(String rawQuery) {

    }

    @Override
    public void notifyEventBus(IEventType eventType) {
        // Posts to the process-wide default EventBus, so every subscriber registered for the
        // event's type receives it.
        EventBus.getDefault().post(eventType);
    }


    public void deleteListByCorpId(long corp_id) {
        try {
            if (relateContactOrgDao != null) {
                QueryBuilder<RelateContactOrg> qb = relateContactOrgDao.queryBuilder();
                // The long corp id is compared as text, so 1001 becomes "1001". The matches go to
                // deleteList, which does the transactional delete and posts the event.
                qb.where(RelateContactOrgDao.Properties.Corp_id.eq(String.valueOf(corp_id)));
                List<RelateContactOrg> list = qb.list();
                deleteList(list);
            }
        }catch (ClassCastException e){
            Log.i(LOG_TAG,e.toString());
        }
    }


    public List<RelateContactOrg> getListByCorpId(long corp_id) {
        try {
            if (relateContactOrgDao != null) {
                String corpId = String.valueOf(corp_id);
                QueryBuilder<RelateContactOrg> qb = relateContactOrgDao.queryBuilder();
                qb.where(RelateContactOrgDao.Properties.Corp_id.eq(corpId));
                // Rows come back sorted by Uid ascending. Null is returned only when the DAO is
                // missing or a ClassCastException is caught.
                qb.orderAsc(RelateContactOrgDao.Properties.Uid);
                return qb.list();
            }
        }catch (ClassCastException e){
            Log.i(LOG_TAG,e.toString());
        }
        return null;
    }


    /**
     * select contacts by corp id and limit.
     * @param corp_id
     *      company organization Id
     * @param limit
     *      max numbers of contacts.
     * @return
     *      contacts.
     */
    public List<RelateContactOrg> getListByCorpId(long corp_id, int limit){
        try {
            if (relateContactOrgDao != null) {
                String corpId = String.valueOf(corp_id);
                QueryBuilder<RelateContactOrg> qb = relateContactOrgDao.queryBuilder();
                qb.where(RelateContactOrgDao.Properties.Corp_id.eq(corpId));
                qb.orderAsc(RelateContactOrgDao.Properties.Uid);
                // The limit applies after ordering, so a limit of 20 returns the 20 rows with the
                // lowest Uid values for the corp.
                qb.limit(limit);
                return qb.list();
            }
        }catch (ClassCastException e){
            Log.i(LOG_TAG,e.toString());
        }
        return null;
    }

    @Override
    public <T> T getDataById(String id) {
        return null;
    }

    /**
     * Returns the link rows for one organization, highest Priority first. An empty id or any
     * exception yields null rather than an empty list.
     */
    public List getDataByOrgId(String id) {
        List<RelateContactOrg> list = null;
        try {
            if (relateContactOrgDao != null && !TextUtils.isEmpty(id)) {
                QueryBuilder<RelateContactOrg> qb = relateContactOrgDao.queryBuilder();
                qb.where(RelateContactOrgDao.Properties.Org_id.eq(id));
                qb.orderDesc(RelateContactOrgDao.Properties.Priority);
                list = qb.list();
            }
        }catch (Exception e){

        }
        return list;
    }


    @Override
    public List getAllData() {
        List list = null;
        try {
            if (relateContactOrgDao != null) {
                list = relateContactOrgDao.loadAll();
            }
        }catch (Exception e){

        }
        return list;
    }


    /**
     * get relate org and contact by uid.
     * @param uid
     * @return
     */
    public List<RelateContactOrg> getDataByUid(String uid){
        List<RelateContactOrg> list = null;
        try {
            if (relateContactOrgDao != null) {
                QueryBuilder<RelateContactOrg> qb = relateContactOrgDao.queryBuilder();
                // Every organization link for the uid matches, so a contact in several
                // organizations yields several rows, in no set order.
                qb.where(RelateContactOrgDao.Properties.Uid.eq(uid));
                list = qb.list();
            }
        }catch (Exception e){

        }
        return list;
    }


    /**
     * Checks the Uid column, not the primary key, so the result is true when at least one link row
     * exists for that contact.
     */
    @Override
    public boolean hasKey(String id) {
        boolean result = false;
        try {
            if (relateContactOrgDao != null && !TextUtils.isEmpty(id)) {
                QueryBuilder<RelateContactOrg> qb = relateContactOrgDao.queryBuilder();
                qb.where(RelateContactOrgDao.Properties.Uid.eq(id));
                if (qb.buildCount().count() > 0) {
                    result = true;
                }
            }
        }catch (Exception e){

        }
        return result;
    }


    @Override
    public long getTotalCount() {
        long count = 0;
        try {
            if (relateContactOrgDao != null) {
                QueryBuilder qb = relateContactOrgDao.queryBuilder();
                // A failure leaves count at 0, the same result as an empty table.
                count = qb.buildCount().count();
            }
        }catch (Exception e){

        }
        return count;
    }


    @Override
    public void deleteAll() {
        try {
            if (relateContactOrgDao != null) {
                // Unlike the other writes, clearing the table posts no event.
                relateContactOrgDao.deleteAll();
            }
        }catch (Exception e){

        }
    }


    /**
     * Clears only the static reference; a helper a caller still holds keeps its DAO and keeps
     * working.
     */
    public void release() {
        instance = null;
    }
}
