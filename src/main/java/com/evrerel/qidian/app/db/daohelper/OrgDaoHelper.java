/*
 * Wraps the greenDAO OrganizationDao behind the IDaoHelper operations, adding, updating, deleting
 * and querying Organization rows and posting an OrgDaoEvent on the default EventBus after add,
 * update and delete calls other than deleteAll. A lazily created shared instance holds the dao
 * taken from DbManager's session when it is built; if that lookup throws, orgDao stays null and
 * methods do nothing or return null, false, zero or an empty list. Organizations form a tree
 * through parent ids, with "0" marking a root; getOrgNameList walks up that tree and getDescdents
 * reads one level down. Exceptions are logged or swallowed rather than passed to callers.
 */
package com.evrerel.qidian.app.db.daohelper;

import android.text.TextUtils;
import android.util.Log;

import com.evrerel.qidian.app.db.DbManager;
import com.evrerel.qidian.app.db.bean.Contact;
import com.evrerel.qidian.app.db.bean.ContactOrg;
import com.evrerel.qidian.app.db.bean.Organization;
import com.evrerel.qidian.app.db.dao.OrganizationDao;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.app.event.contact.OrgDaoEvent;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class OrgDaoHelper implements IDaoHelper {
    private static final String LOG_TAG = "OrgDaoHelper";
    /**
     * Shared helper; release clears it so the next getInstance builds a new helper with a fresh
     * dao lookup.
     */
    private static OrgDaoHelper instance;
    private OrganizationDao orgDao;

    public static OrgDaoHelper getInstance() {
        if (instance == null) {
            synchronized (OrgDaoHelper.class) {
                if (instance == null) {
                    instance = new OrgDaoHelper();
                }
            }
        }
        return instance;
    }

    /**
     * The constructor is public, so helpers other than the shared one can be created, each doing
     * its own dao lookup.
     */
    public OrgDaoHelper() {
        try {
            orgDao = DbManager.getInstance().getDaoSession().
                    getOrganizationDao();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public <T> void addData(T obj) {
        try {
            if (orgDao != null && obj != null) {
                // A row with the same key is overwritten. A non-Organization argument throws
                // ClassCastException here, which is logged, and no event is posted.
                orgDao.insertOrReplace((Organization) obj);
                notifyEventBus(new OrgDaoEvent(OrgDaoEvent.EventType.ADD_SINGLE));
            }
        } catch (ClassCastException e) {
            Log.i(LOG_TAG, e.toString());
        }
    }

    @Override
    public <T> void addList(Iterable<T> objs) {
        try {
            if (orgDao != null && objs != null) {
                // The raw cast means an Iterable that is not a List fails before any write;
                // otherwise all rows go in one transaction.
                orgDao.insertOrReplaceInTx((List) objs);
                notifyEventBus(new OrgDaoEvent(OrgDaoEvent.EventType.ADD_LIST));
            }
        } catch (ClassCastException e) {
            Log.i(LOG_TAG, e.toString());
        }
    }

    @Override
    public <T> void updateData(T obj) {
        try {
            if (orgDao != null && obj != null) {
                orgDao.update((Organization) obj);
                notifyEventBus(new OrgDaoEvent(OrgDaoEvent.EventType.UPDATE_SINGLE));
            }
        } catch (ClassCastException e) {
            Log.i(LOG_TAG, e.toString());
        }
    }

    @Override
    public void deleteData(String key) {
        try {
            if (orgDao != null && !TextUtils.isEmpty(key)) {
                orgDao.deleteByKey(key);
                notifyEventBus(new OrgDaoEvent(OrgDaoEvent.EventType.DELETE_SINGLE));
            }
        } catch (Exception e) {
            Log.i(LOG_TAG, e.toString());
        }
    }

    @Override
    public <T> void deleteList(Iterable<T> objs) {
        try {
            if (orgDao != null && objs != null) {
                // Rows are matched by their keys, within a single transaction.
                orgDao.deleteInTx((List) objs);
                notifyEventBus(new OrgDaoEvent(OrgDaoEvent.EventType.DELETE_LIST));
            }
        } catch (ClassCastException e) {
            Log.i(LOG_TAG, e.toString());
        }
    }

    public void deleteListByIds(List<String> objs) {
        try {
            // An empty id list is skipped, so no DELETE_LIST event is posted for it.
            if (orgDao != null && objs != null && objs.size() > 0) {
                orgDao.deleteByKeyInTx(objs);
                notifyEventBus(new OrgDaoEvent(OrgDaoEvent.EventType.DELETE_LIST));
            }
        } catch (ClassCastException e) {
            Log.i(LOG_TAG, e.toString());
        }
    }

    /**
     * Collects the names of the contact's organization and its ancestors,
     * walking up until the root (parent id "0") is reached.
     */
    @SuppressWarnings("rawtypes")
    public List getOrgNameList(Contact contact) {
        List<String> nameList = null;

        try {
            nameList = new ArrayList<>();
            // A null contact throws here; the exception is caught below and the method returns
            // null.
            Organization organization = getOrgByOrgIdAndCorpId(contact.getOrg_id(), contact.getCorp_id());
            if (organization != null) {
                nameList.add(organization.getName());
                // Example: the contact's org A has parent B and B has parent "0", giving [name of
                // A, name of B]. A null parent id throws and ends in a null result.
                while (!organization.getParent_id().equals("0")) {
                    // Parents are looked up within the same corp; if one is missing the walk stops
                    // and the names gathered so far are returned.
                    organization = getOrgByOrgIdAndCorpId(organization.getParent_id(), organization.getCorp_id());
                    if (organization != null) {
                        nameList.add(organization.getName());
                    } else {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // Any failure drops the partial list, so null means an error while an empty list means
            // the contact's own org was not found.
            nameList = null;
        }

        return nameList;
    }

    @Override
    public Organization getDataById(String key) {
        Organization result = null;
        try {
            if (orgDao != null && !TextUtils.isEmpty(key)) {
                result = orgDao.load(key);
            }
        } catch (ClassCastException e) {
            Log.i(LOG_TAG, e.toString());
        }
        return result;
    }

    public Organization getOrgById(ContactOrg contactOrg) {
        Organization result = null;
        try {
            QueryBuilder<Organization> qb = orgDao.queryBuilder();
            // Only the org id is matched, so an id present in two corps makes unique() throw,
            // which is caught and yields null.
            qb.where(OrganizationDao.Properties.Org_id.eq(contactOrg.getOrg_id()));
            result = qb.unique();
        } catch (Exception e) {
        }
        return result;
    }

    public Organization getOrgByOrgIdAndCorpId(String org_id, String corp_id) {
        Organization result = null;
        try {
            QueryBuilder<Organization> qb = orgDao.queryBuilder();
            qb.where(OrganizationDao.Properties.Org_id.eq(org_id),
                    OrganizationDao.Properties.Corp_id.eq(corp_id));
            result = qb.unique();
        } catch (Exception e) {
        }

        return result;
    }

    public Organization getRootOrg(long corp_id) {
        try {
            if (orgDao != null) {
                QueryBuilder<Organization> qb = orgDao.queryBuilder();
                // The corp id is compared as its decimal string form, e.g. 42 becomes "42".
                qb.where(OrganizationDao.Properties.Parent_id.eq("0"),
                        OrganizationDao.Properties.Corp_id.eq(String.valueOf(corp_id)));
                // Returns null when no row or more than one row of the corp has parent "0", or
                // when the dao is unavailable.
                return qb.unique();
            }
        } catch (Exception e) {
            Log.i(LOG_TAG, e.toString());
        }
        return null;
    }

    @Override
    @SuppressWarnings("rawtypes")
    public List getAllData() {
        try {

            if (orgDao != null) {
                return orgDao.loadAll();
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, e.toString());
        }
        return null;
    }

    @SuppressWarnings("rawtypes")
    public List getDescdents(Organization parent) {
        List list = null;
        try {
            if (orgDao != null) {
                // A null parent throws here and the method returns null.
                String orgId = parent.getOrg_id();
                QueryBuilder<Organization> qb = orgDao.queryBuilder();
                qb.where(
                        OrganizationDao.Properties.Parent_id.eq(orgId));
                qb.orderAsc(OrganizationDao.Properties.Priority_level);
                return qb.list();
            }
        } catch (Exception e) {
        }
        return list;
    }

    @Override
    public boolean hasKey(String key) {
        boolean result = false;
        try {
            if (orgDao != null && !TextUtils.isEmpty(key)) {
                QueryBuilder<Organization> qb = orgDao.queryBuilder();
                qb.where(OrganizationDao.Properties.Org_id.eq(key));
                // A count query avoids loading rows; a match in any corp counts.
                long count = qb.buildCount().count();
                result = count > 0;
            }
        } catch (Exception e) {
        }
        return result;
    }

    @Override
    public long getTotalCount() {
        long totalCount = 0;
        try {
            if (orgDao != null) {
                QueryBuilder<Organization> qb = orgDao.queryBuilder();
                totalCount = qb.buildCount().count();
            }
        } catch (Exception e) {
        }
        return totalCount;
    }

    @Override
    public void deleteAll() {
        try {
            if (orgDao != null) {
                // Unlike the other deletes, this posts no event.
                orgDao.deleteAll();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void notifyEventBus(IEventType e) {
        EventBus.getDefault().post(e);
    }

    public void release() {
        // Only the static reference is cleared; helpers already held by callers keep their dao.
        instance = null;
    }
}
