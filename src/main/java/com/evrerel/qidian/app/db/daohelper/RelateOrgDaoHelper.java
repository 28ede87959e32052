/*
 * Stores and reads organization rows kept in a greenDAO table through a lazily created shared
 * helper whose DAO comes from DbManager's session. Writes go through the DAO and then post an
 * OrgDaoEvent on the default EventBus so subscribers can refresh. Reads look rows up by primary
 * key, by org id and corp id together, or by parent id to walk the tree either upward (the name
 * chain) or one level down (children). Failures are caught inside each method and turned into
 * null, false, zero or no action, so callers must check results rather than expect exceptions.
 */
package com.evrerel.qidian.app.db.daohelper;

import android.text.TextUtils;
import android.util.Log;

import com.evrerel.qidian.app.db.DbManager;
import com.evrerel.qidian.app.db.bean.Organization;
import com.evrerel.qidian.app.db.bean.RelateContact;
import com.evrerel.qidian.app.db.bean.RelateContactOrg;
import com.evrerel.qidian.app.db.bean.RelateOrganization;
import com.evrerel.qidian.app.db.dao.RelateOrganizationDao;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.app.event.contact.OrgDaoEvent;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class RelateOrgDaoHelper implements IDaoHelper {

    private static final String         LOG_TAG = "RelateOrgDaoHelper";

    /**
     * Created on the first getInstance call; release clears it so the next call builds a new
     * helper and fetches the DAO again.
     */
    private static RelateOrgDaoHelper instance;

    /**
     * Stays null if DbManager throws during construction; most methods then do nothing, and the
     * two org-and-corp lookups fail inside their try and return null.
     */
    private RelateOrganizationDao relateOrganizationDao;

    // 单例模式
    public static RelateOrgDaoHelper getInstance() {
        if (instance == null) {
            instance = new RelateOrgDaoHelper();
        }
        return instance;
    }

    public RelateOrgDaoHelper(){
        try {
            relateOrganizationDao = DbManager.getInstance().getDaoSession().getRelateOrganizationDao();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public <T> void addData(T t) {

        try {
            // insertOrReplace overwrites a row with the same key, so adding twice is allowed; a
            // wrong type is logged and no event is posted.
            if (relateOrganizationDao != null && t != null) {
                relateOrganizationDao.insertOrReplace((RelateOrganization) t);
                notifyEventBus(new OrgDaoEvent(OrgDaoEvent.EventType.ADD_SINGLE));
            }
        }catch (ClassCastException e){
            Log.i(LOG_TAG,e.toString());
        }
    }


    @Override
    public <T> void addList(Iterable<T> t) {

        try {
            if (relateOrganizationDao != null && t != null) {
                // The Iterable is cast to List, so passing any other Iterable throws
                // ClassCastException, which is logged and skips the event.
                relateOrganizationDao.insertOrReplaceInTx((List<RelateOrganization>) t);
                notifyEventBus(new OrgDaoEvent(OrgDaoEvent.EventType.ADD_LIST));
            }
        }catch (ClassCastException e){
            Log.i(LOG_TAG,e.toString());
        }
    }

    @Override
    public <T> void updateData(T t) {
        try {
            if (relateOrganizationDao != null && t != null) {
                relateOrganizationDao.update((RelateOrganization) t);
                notifyEventBus(new OrgDaoEvent(OrgDaoEvent.EventType.UPDATE_SINGLE));
            }
        }catch (ClassCastException e){

        }
    }


    @Override
    public void deleteData(String id) {
        try {
            // The DELETE_SINGLE event below is posted even when the id is empty or the DAO is null
            // and nothing was deleted.
            if (relateOrganizationDao != null&&!TextUtils.isEmpty(id)) {
                relateOrganizationDao.deleteByKey(id);
            }
            notifyEventBus(new OrgDaoEvent(OrgDaoEvent.EventType.DELETE_SINGLE));
        }catch (Exception e){

        }
    }


    @Override
    public <T> void deleteList(Iterable<T> t) {
        try {
            if (relateOrganizationDao != null && t != null) {
                relateOrganizationDao.deleteInTx((List<RelateOrganization>) t);
                notifyEventBus(new OrgDaoEvent(OrgDaoEvent.EventType.DELETE_LIST));
            }
        }catch (Exception e){
            Log.i(LOG_TAG,e.toString());
        }
    }


    public void deleteListByIds(List<String> ids) {

        try {
            // An empty or null id list skips both the transaction and the event.
            if (relateOrganizationDao != null && ids != null && ids.size() > 0) {

                relateOrganizationDao.deleteByKeyInTx(ids);
                notifyEventBus(new OrgDaoEvent(OrgDaoEvent.EventType.DELETE_LIST));
            }
        }catch (Exception e){
            Log.i(LOG_TAG,e.toString());
        }
    }


    public void deleteListByCorpId(long corp_id) {
        try {
            if (relateOrganizationDao != null) {
                QueryBuilder<RelateOrganization> qb = relateOrganizationDao.queryBuilder();
                // Corp_id is stored as a string, so the long is converted, e.g. 42 becomes "42".
                // The query returns a list even when nothing matches, so deleteList still posts
                // DELETE_LIST for zero rows.
                qb.where(RelateOrganizationDao.Properties.Corp_id.eq(String.valueOf(corp_id)));
                List<RelateOrganization> list = qb.list();
                deleteList(list);
            }
        }catch (Exception e){
            Log.i(LOG_TAG,e.toString());
        }
    }


    /**
     * Returns null, not an empty list, when the DAO is missing or the query fails.
     */
    public List<RelateOrganization> getListByCorpId(String corp_id) {
        try {
            if (relateOrganizationDao != null) {
                QueryBuilder<RelateOrganization> qb = relateOrganizationDao.queryBuilder();
                qb.where(RelateOrganizationDao.Properties.Corp_id.eq(corp_id));

                return qb.list();
            }
        }catch (Exception e){
            Log.i(LOG_TAG, e.toString());
        }
        return null;
    }

    /**
     * Collects names from the contact's own org up through each parent until a row whose parent is
     * "0" or a parent that cannot be found; e.g. org 12 with parent 5 whose parent is "0" yields
     * the names of 12 then 5, leaf first. Any exception, such as a null contact or parent id,
     * makes the whole result null.
     */
    public List getOrgNameList(RelateContact contact) {
        List<String> names = null;
        try {
            names = new ArrayList<String>();
            RelateOrganization org = getOrgByOrgIdAndCorpId(contact.getOrg_id(),contact.getCorp_id());
            while (org != null){
                names.add(org.getName());
                if(org.getParent_id().equals("0")){
                    break;
                }
                org = getOrgByOrgIdAndCorpId(org.getParent_id(),org.getCorp_id());
            }
        }catch (Exception ignored){
            names = null;
        }

        return names;
    }


    @Override
    public RelateOrganization getDataById(String id) {
        try {
            if (relateOrganizationDao != null&&!TextUtils.isEmpty(id)) {
                // Loads by the table's primary key, which differs from hasKey, which matches on
                // Org_id.
                return relateOrganizationDao.load(id);
            }
        }catch (Exception e){

        }
        return null;
    }

    /**
     * unique() throws when more than one row matches, which is caught here, so duplicates look the
     * same as no match and return null.
     */
    public RelateOrganization getOrgById(RelateContactOrg relateContactOrg){
        RelateOrganization relateOrganization = null;
        try {
            QueryBuilder<RelateOrganization> qb = relateOrganizationDao.queryBuilder();
            qb.where(RelateOrganizationDao.Properties.Org_id.eq(relateContactOrg.getOrg_id()),
                     RelateOrganizationDao.Properties.Corp_id.eq(relateContactOrg.getCorp_id()));
            relateOrganization = qb.unique();
        }catch (Exception e){

        }
        return relateOrganization;
    }

    /**
     * get organization by orgId and corpId.
     * @param orgId
     *      organization id.
     * @param corpId
     *      company id.
     * @return
     */
    public RelateOrganization getOrgByOrgIdAndCorpId(String orgId, String corpId){

        RelateOrganization relateOrganization = null;
        try {
            QueryBuilder<RelateOrganization> qb = relateOrganizationDao.queryBuilder();
            qb.where(RelateOrganizationDao.Properties.Org_id.eq(orgId),
                    RelateOrganizationDao.Properties.Corp_id.eq(corpId));
            relateOrganization = qb.unique();
        }catch (Exception e){

        }
        return relateOrganization;
    }

    /**
     * The root is the row whose parent id is "0" for this corp; more than one such row makes
     * unique() throw, and null is returned.
     */
    public RelateOrganization getRootOrg(long corp_id) {

        try{
            if (relateOrganizationDao != null) {

                QueryBuilder<RelateOrganization> qb = relateOrganizationDao.queryBuilder();
                qb.where(RelateOrganizationDao.Properties.Parent_id.eq("0"),
                        RelateOrganizationDao.Properties.Corp_id.eq(String.valueOf(corp_id)));
                return qb.unique();
            }
        }catch (Exception ignore){

        }
        return null;
    }

    @Override
    public List getAllData() {
        List list = null;
        try {
            if (relateOrganizationDao != null) {
                list = relateOrganizationDao.loadAll();
            }
        }catch (Exception e){

        }
        return list;
    }


    /**
     * get descdents.
     * @param organization
     * @return
     */
    public List getDescdents(Organization organization) {
        List<RelateOrganization> list = null;
        try {
            if (relateOrganizationDao != null) {
                String orgId = organization.getOrg_id();
                QueryBuilder<RelateOrganization> qb = relateOrganizationDao.queryBuilder();
                qb.where(RelateOrganizationDao.Properties.Parent_id.eq(orgId),
                        RelateOrganizationDao.Properties.Corp_id.eq(organization.getCorp_id()));
                qb.orderAsc(RelateOrganizationDao.Properties.Priority_level);
                list = qb.list();
            }
        }catch (Exception e){

        }
        return list;
    }


    @Override
    public boolean hasKey(String id) {
        // Counts rows whose Org_id equals the id in any corp, so a match in another corp still
        // returns true.
        boolean result = false;
        try {
            if (relateOrganizationDao != null&&!TextUtils.isEmpty(id)) {
                QueryBuilder<RelateOrganization> qb = relateOrganizationDao.queryBuilder();
                qb.where(RelateOrganizationDao.Properties.Org_id.eq(id));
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
        // Zero is returned both for an empty table and when the DAO is missing or counting fails.
        long count = 0;
        try {
            if (relateOrganizationDao != null) {
                QueryBuilder qb = relateOrganizationDao.queryBuilder();
                count = qb.buildCount().count();
            }
        }catch (Exception e){

        }
        return count;
    }


    @Override
    public void deleteAll() {
        try {
            if (relateOrganizationDao != null) {
                // Unlike the other deletes, clearing the whole table posts no event.
                relateOrganizationDao.deleteAll();
            }
        }catch (Exception e){

        }
    }

    @Override
    public void notifyEventBus(IEventType eventType) {
        EventBus.getDefault().post(eventType);
    }

    public void release() {
        // Only the static reference is cleared; callers still holding the old helper keep using
        // its DAO.
        instance = null;
    }
}
