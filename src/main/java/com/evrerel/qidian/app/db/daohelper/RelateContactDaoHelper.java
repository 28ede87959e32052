/*
 * Wraps the greenDAO RelateContactDao for contact rows. Writes (insert-or-replace, update, delete)
 * go straight to the DAO and then post a ContactDaoEvent on the default EventBus. Reads build
 * QueryBuilder queries or raw SQL on the RELATE_CONTACT table. One shared instance comes from
 * getInstance and is dropped by release. Org-membership queries pair a LIKE match on a
 * comma-delimited org id column with a walk of parent_id links in RelateOrganization lists, read
 * through RelateContactOrgDaoHelper and RelateOrgDaoHelper, to keep members of an org and its
 * descendants up to five levels down. Most reads swallow exceptions and return null, zero or
 * false.
 */
package com.evrerel.qidian.app.db.daohelper;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.evrerel.qidian.app.db.DbManager;
import com.evrerel.qidian.app.db.bean.RelateContact;
import com.evrerel.qidian.app.db.bean.RelateContactOrg;
import com.evrerel.qidian.app.db.bean.RelateOrganization;
import com.evrerel.qidian.app.db.dao.RelateContactDao;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.app.event.contact.ContactDaoEvent;
import com.evrerel.qidian.contact.ContactMgr;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Every DAO call sits behind a null check on relateContactDao, except the search query and the
 * distinct-uid count, so a failed DAO lookup turns most methods into no-ops rather than crashes.
 */
public class RelateContactDaoHelper implements IDaoHelper {
    private static final String LOG_TAG = "ContactDaoHelper";
    /**
     * Created lazily by getInstance and set back to null by release; the next getInstance then
     * builds a new helper and fetches the DAO again.
     */
    private static RelateContactDaoHelper instance;
    /**
     * Stays null if the DaoSession lookup in the constructor throws.
     */
    private RelateContactDao relateContactDao;
    /**
     * RULE1 matches one ASCII letter or digit, and RULE2 one character in the U+4E00 to U+9FA5 CJK
     * range, so matches() on these patterns succeeds only for single-character input; longer
     * strings need find().
     */
    private final static String RULE1 = "[a-zA-Z0-9]";
    private final static String RULE2 = "[\\u4e00-\\u9fa5]"; //中文
    public static Pattern chinese = Pattern.compile(RULE2);
    public static Pattern alphabet = Pattern.compile(RULE1);

    /**
     * Returns the cached helper, creating it on first use; the constructor is public too, so other
     * code can make separate instances that each hold their own DAO reference.
     */
    public static RelateContactDaoHelper getInstance() {
        if (instance == null)
            instance = new RelateContactDaoHelper();
        return instance;
    }

    /**
     * Any exception from DbManager is printed and swallowed, leaving relateContactDao null.
     */
    public RelateContactDaoHelper() {
        try {
            relateContactDao = DbManager.getInstance().getDaoSession().getRelateContactDao();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * insertOrReplace overwrites any existing row with the same primary key. A null argument does
     * nothing. A non-RelateContact argument raises ClassCastException, which is logged, and no
     * event is posted.
     */
    @Override
    public <T> void addData(T t) {
        try {
            if (relateContactDao != null && t != null) {
                relateContactDao.insertOrReplace((RelateContact) t);
                notifyEventBus(new ContactDaoEvent());
            }
        } catch (ClassCastException e) {
            Log.i(LOG_TAG, e.toString());
        }
    }

    /**
     * The unchecked cast needs a real List; any other Iterable fails the cast, which is only
     * logged. The whole batch is written in one transaction, and one event is posted per call, not
     * per row.
     */
    @Override
    public <T> void addList(Iterable<T> t) {
        try {
            if (relateContactDao != null && t != null) {
                relateContactDao.insertOrReplaceInTx((List<RelateContact>) t);
                notifyEventBus(new ContactDaoEvent());
            }
        } catch (ClassCastException e) {
            Log.i(LOG_TAG, e.toString());
        }
    }

    /**
     * Updates by primary key; a null argument or a missing DAO does nothing.
     */
    @Override
    public <T> void updateData(T t) {
        try {
            if (relateContactDao != null && t != null) {
                relateContactDao.update((RelateContact) t);
                notifyEventBus(new ContactDaoEvent());
            }
        } catch (ClassCastException e) {
            Log.i(LOG_TAG, e.toString());
        }
    }

    /**
     * The id is parsed as the numeric primary key, while getDataById and hasKey look up the Uid
     * column instead. A non-numeric id throws NumberFormatException, which is not caught here.
     */
    @Override
    public void deleteData(String id) {
        if (relateContactDao != null && !TextUtils.isEmpty(id)) {
            relateContactDao.deleteByKey(Long.parseLong(id));
            notifyEventBus(new ContactDaoEvent());
        }
    }

    /**
     * Deletes the rows in one transaction and posts a single event.
     */
    @Override
    public <T> void deleteList(Iterable<T> t) {
        try {
            if (relateContactDao != null && t != null) {
                relateContactDao.deleteInTx((List<RelateContact>) t);
                notifyEventBus(new ContactDaoEvent());
            }
        } catch (ClassCastException e) {
            Log.i(LOG_TAG, e.toString());
        }
    }

    /**
     * Unlike deleteData and deleteList, posts no ContactDaoEvent, so subscribers are not told of
     * this removal.
     */
    public <T> void delete(RelateContact t) {
        try {
            if (relateContactDao != null && t != null) {
                relateContactDao.delete(t);
            }
        } catch (ClassCastException e) {
            Log.i(LOG_TAG, e.toString());
        }
    }

    /**
     * Removes every row whose Uid equals uid. deleteList posts an event even when the query finds
     * no rows, because qb.list() returns an empty list, not null.
     */
    public  void deleteListByUserId(String uid) {
        try {
            if (relateContactDao != null) {
                QueryBuilder<RelateContact> qb = relateContactDao.queryBuilder();
                qb.where(RelateContactDao.Properties.Uid.eq(uid));
                List<RelateContact> list = qb.list();
                deleteList(list);//删除
            }
        } catch (ClassCastException e) {
            Log.i(LOG_TAG, e.toString());
        }
    }

    /**
     * Corp_id is compared as text, so the number is turned into its decimal string first; for
     * example 42 becomes "42".
     */
    public void deleteListByCorpId(long corp_id) {
        try {
            if (relateContactDao != null) {
                QueryBuilder<RelateContact> qb = relateContactDao.queryBuilder();
                qb.where(RelateContactDao.Properties.Corp_id.eq(String.valueOf(corp_id)));
                List<RelateContact> list = qb.list();
                deleteList(list);//删除
            }
        } catch (ClassCastException e) {
            Log.i(LOG_TAG, e.toString());
        }
    }

    /**
     * Looks up by Uid through getContactByUid. On a miss it passes the id to
     * ContactMgr.getDelUserInfo and still returns null to the caller.
     */
    @Override
    public RelateContact getDataById(String id) {
        try {
            if (relateContactDao != null && !TextUtils.isEmpty(id)) {
                RelateContact contact = getContactByUid(id);
                if (contact == null) {
                    ContactMgr.getInstance().getDelUserInfo(id);
                }
                return contact;
            }
        } catch (ClassCastException e) {
            Log.i(LOG_TAG, e.toString());
        }
        return null;
    }

    /**
     * The isNull branch matters because in SQL NULL <> '2' is NULL, not true; without it, rows
     * with no User_state would be dropped. Returns null if the DAO is missing or the query fails.
     */
    @Override
    public List getAllData() {
        List<RelateContact> datas = null;
        try {
            if (relateContactDao != null) {
                QueryBuilder<RelateContact> qb = relateContactDao.queryBuilder();
                qb.whereOr(RelateContactDao.Properties.User_state.isNull(),
                        RelateContactDao.Properties.User_state.notEq("2"));
                datas = qb.list();
            }
        } catch (Exception e) {
        }
        return datas;
    }

    /**
     * Keeps rows whose User_state is null or is neither "2" nor "128"; the query is built as state
     * IS NULL OR (state <> '2' AND state <> '128').
     */
    public List getDataWithOutTeam() {
        List<RelateContact> datas = null;
        try {
            if (relateContactDao != null) {
                QueryBuilder<RelateContact> qb = relateContactDao.queryBuilder();
                qb.whereOr(RelateContactDao.Properties.User_state.isNull(),
                        qb.and(RelateContactDao.Properties.User_state.notEq("2"), RelateContactDao.Properties.User_state.notEq("128")));
                datas = qb.list();
            }
        } catch (Exception e) {
        }
        return datas;
    }

    /**
     * greenDAO ANDs successive where clauses, so the query is (name OR phone OR pinyin OR
     * pinyin_head contains searchKey) AND corp_id = corpId, with at most limit rows. A % or _
     * inside searchKey acts as a LIKE wildcard. Without a DAO, the NullPointerException is caught
     * and null is returned.
     */
    public List<RelateContact> queryRelateContatForSearch(String searchKey, int limit, String corpId) {
        List<RelateContact> datas = null;
        try {
            QueryBuilder<RelateContact> queryBuilder = relateContactDao.queryBuilder();
            queryBuilder.whereOr(RelateContactDao.Properties.Name.like("%" + searchKey + "%"),
                    RelateContactDao.Properties.Phone.like("%" + searchKey + "%"),
                    RelateContactDao.Properties.Pinyin.like("%" + searchKey + "%"),
                    RelateContactDao.Properties.Pinyin_head.like("%" + searchKey + "%"));
            queryBuilder.where(RelateContactDao.Properties.Corp_id.eq(corpId));
            queryBuilder.limit(limit);
            datas = queryBuilder.list();
        } catch (Exception e) {
        }
        return datas;
    }

    /**
     * 查看一个orgId下面的基础组织结构
     */
    private List<RelateOrganization> getDescdents(List<RelateOrganization> list, String orgId, String corpId) {
        // Collects only direct children: entries whose parent_id equals orgId within the same
        // corp. A null parent_id or corp_id throws, and the result becomes null, which isDecentOrg
        // treats as no children.
        List<RelateOrganization> retList;
        try {
            retList = new ArrayList<RelateOrganization>();
            for (RelateOrganization relateOrganization : list) {
                if (relateOrganization.getParent_id().equals(orgId) && relateOrganization.getCorp_id().equals(corpId)) {
                    retList.add(relateOrganization);
                }
            }
        } catch (Exception e) {
            retList = null;
        }
        return retList;
    }

    /**
     * 通过OrgId和corpId从list中找出一个RelateOrganization
     */
    private RelateOrganization getOrgByOrgIdAndCorpId(List<RelateOrganization> list, String orgId, String corpId) {
        // Returns the first entry that matches both ids, or null when nothing matches or a null
        // field throws.
        RelateOrganization retOrg;
        try {
            retOrg = null;
            for (RelateOrganization Relate_Organization : list) {
                if (Relate_Organization.getOrg_id().equals(orgId) && Relate_Organization.getCorp_id().equals(corpId)) {
                    retOrg = Relate_Organization;
                    break;
                }
            }
        } catch (Exception e) {
            retOrg = null;
        }
        return retOrg;
    }

    /**
     * 判断一个组织是不是相对于另一个组织是子集
     */
    public boolean isDecentOrg(List<RelateOrganization> list, RelateOrganization org1, RelateOrganization org2) {
        // Searches up to five generations below org1 for an entry with org2's org id. The corp
        // check comes from each parent passed to getDescdents, not from org2. Example: with B
        // under A and C under B, isDecentOrg(list, A, C) misses at level one (B) and returns true
        // at level two (C). Matches deeper than five levels give false. The fixed depth also stops
        // the walk if parent links form a cycle.
        boolean retReleate = false;
        try {
            /**
             * 最多5级组织
             */
            //第一次寻找子机构
            List<RelateOrganization> child1 = getDescdents(list, org1.getOrg_id(), org1.getCorp_id());
            // org1 itself is never compared with org2, so passing the same org twice gives true
            // only if a descendant shares its org id.
            if (child1 != null && child1.size() != 0) {
                for (RelateOrganization Relate_Organization1 : child1) {
                    if (Relate_Organization1.getOrg_id().equals(org2.getOrg_id())) {
                        return true;
                    } else {
                        //第二次寻找子机构
                        List<RelateOrganization> child2 = getDescdents(list, Relate_Organization1.getOrg_id(), Relate_Organization1.getCorp_id());
                        if (child2 != null && child2.size() != 0) {
                            for (RelateOrganization Relate_Organization2 : child2) {
                                if (Relate_Organization2.getOrg_id().equals(org2.getOrg_id())) {
                                    return true;
                                } else {
                                    //第三次寻找子机构
                                    List<RelateOrganization> child3 = getDescdents(list, Relate_Organization2.getOrg_id(), Relate_Organization2.getCorp_id());
                                    if (child3 != null && child3.size() != 0) {
                                        for (RelateOrganization Relate_Organization3 : child3) {
                                            if (Relate_Organization3.getOrg_id().equals(org2.getOrg_id())) {
                                                return true;
                                            } else {
                                                //第四次寻找子机构
                                                List<RelateOrganization> child4 = getDescdents(list, Relate_Organization3.getOrg_id(), Relate_Organization3.getCorp_id());
                                                if (child4 != null && child4.size() != 0) {
                                                    for (RelateOrganization Relate_Organization4 : child4) {
                                                        if (Relate_Organization4.getOrg_id().equals(org2.getOrg_id())) {
                                                            return true;
                                                        } else {
                                                            //第五次寻找子机构
                                                            List<RelateOrganization> child5 = getDescdents(list, Relate_Organization4.getOrg_id(), Relate_Organization4.getCorp_id());
                                                            if(child5 != null && child5.size() != 0){
                                                                for(RelateOrganization Relate_Organization5 : child5){
                                                                    if(Relate_Organization5.getOrg_id().equals(org2.getOrg_id())){
                                                                        return true;
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                retReleate = false;
            }
        } catch (Exception e) {
            retReleate = false;
        }
        return retReleate;
    }

    /**
     * The result depends on how many contact-org links the contact has. With none or exactly one,
     * it is false. With more than one, it is true when the contact's own org is orgId, or when
     * that org lies within five levels below orgId in the corp's org tree. Any exception, such as
     * a null org id on the contact, gives false.
     */
    public boolean isDecentContact(String orgId, String corpId, RelateContact contact) {
        //首先查看，该联系人对应的组织关系是多对多还是一对一，如果是一对一也没法加入到成员中
        boolean isDecent = true;
        try {
            RelateContactOrgDaoHelper orgDaoHelper = RelateContactOrgDaoHelper.getInstance();
            //查询联系人与部组织关系的list
            List<RelateContactOrg> contactOrgs = orgDaoHelper.getDataByUid(contact.getUid());
            if (contactOrgs == null || contactOrgs.size() == 0) {//没有记录
                isDecent = false;
            } else if (contactOrgs.size() == 1) {//一对一
                isDecent = false;
            } else if (contactOrgs.size() > 1) {//大于1对一

                // This shortcut avoids loading the whole org list of the corp when the contact's
                // primary org is the queried one.
                if (contact.getOrg_id().equals(orgId)) {
                    isDecent = true;
                } else {
                    RelateOrgDaoHelper organizationDaoHelper = RelateOrgDaoHelper.getInstance();
                    List<RelateOrganization> orgList = organizationDaoHelper.getListByCorpId(corpId);
                    if (orgList == null || orgList.size() == 0) {
                        isDecent = false;
                    } else {

                        RelateOrganization childOrg = getOrgByOrgIdAndCorpId(orgList, contact.getOrg_id(), contact.getCorp_id());
                        // Both ends must exist in the corp's org list; isDecentOrg is then asked
                        // whether the contact's org descends from the queried org.
                        RelateOrganization fatherOrg = getOrgByOrgIdAndCorpId(orgList, orgId, corpId);
                        if (childOrg == null || fatherOrg == null) {
                            isDecent = false;
                        } else {
                            isDecent = isDecentOrg(orgList, fatherOrg, childOrg);
                        }
                    }
                }
            }
        } catch (Exception e) {
            isDecent = false;
        }
        return isDecent;
    }

    /***
     * 获取公司的成员
     */
    public List<RelateContact> getContactByCorpId(String corpId) {
        // GROUP BY uid returns one row per uid, and SQLite does not fix which of several rows with
        // the same uid is chosen. The table name is written as a literal rather than taken from
        // the DAO.
        List<RelateContact> datas = null;
        try {
            if (relateContactDao != null) {
                String sql = "SELECT * FROM "
                        + "RELATE_CONTACT"
                        + " WHERE "
                        + RelateContactDao.Properties.Corp_id.columnName
                        + " = ?"
                        + " GROUP BY "
                        + RelateContactDao.Properties.Uid.columnName
                        + " ORDER BY "
                        + RelateContactDao.Properties.Priority.columnName
                        + " ASC";
                // String.valueOf on a null corpId yields "null", so the query then looks for that
                // literal text instead of failing. loadAllAndCloseCursor closes the cursor after
                // reading.
                final android.database.Cursor cursor = relateContactDao.getDatabase().rawQuery(sql, new String[]{String.valueOf(corpId)});

                datas = relateContactDao.loadAllAndCloseCursor(cursor);
            }
        } catch (Exception e) {
        }
        return datas;
    }

    /**
     * Unlike getContactByCorpId, this keeps every row, so a uid stored in several rows appears
     * once per row, ordered by Priority ascending.
     */
    public List<RelateContact> getListByCorpId(String corpId) {
        List<RelateContact> datas = null;
        try {
            if (relateContactDao != null) {
                QueryBuilder<RelateContact> qb = relateContactDao.queryBuilder();
                qb.where(RelateContactDao.Properties.Corp_id.eq(corpId));
                qb.orderAsc(RelateContactDao.Properties.Priority);
                datas = qb.list();
            }
        } catch (Exception e) {
        }
        return datas;
    }

    /**
     * Same as the one-argument form, but capped at limit rows after sorting by Priority.
     */
    public List<RelateContact> getListByCorpId(String corpId, int limit) {
        List<RelateContact> datas = null;
        try {
            if (relateContactDao != null) {
                QueryBuilder<RelateContact> qb = relateContactDao.queryBuilder();
                qb.where(RelateContactDao.Properties.Corp_id.eq(corpId)).orderAsc(RelateContactDao.Properties.Priority).limit(limit);
                datas = qb.list();
            }
        } catch (Exception e) {
        }
        return datas;
    }

    /**
     * 根据部门Id查询成员
     */
    public List<RelateContact> getContactByOrgIdAndCorpId(String org_id, String corpId) {
        // The pattern needs a comma on both sides of org_id, so OrgId_arr must store ids like
        // ",12,34,". Id "34" then matches and id "3" does not, where an undelimited pattern would
        // match "3" inside "34". Empty ids or a missing DAO return null.
        List<RelateContact> datas = null;
        try {
            if (!TextUtils.isEmpty(org_id) && !TextUtils.isEmpty(corpId) && relateContactDao != null) {
                QueryBuilder<RelateContact> qb = relateContactDao.queryBuilder();
                qb.where(RelateContactDao.Properties.Corp_id.eq(corpId), RelateContactDao.Properties.OrgId_arr.like("%," + org_id + ",%"));
                qb.orderAsc(RelateContactDao.Properties.Priority);
                datas = qb.list();
            }
        } catch (Exception e) {
        }
        return datas;
    }

    /**
     * 临时去掉一些基础组织结构的重复成员
     */
    public List<RelateContact> tempQueryOrg(String org_id, String corpId) {
        // Keeps only contacts that pass isDecentContact, plus the first row per uid in Priority
        // order through the HashSet. isDecentContact runs extra database reads for every row, so
        // cost grows with the number of members.
        List<RelateContact> contacts = null;
        try {
            HashSet<String> uids = new HashSet<String>();
            contacts = new ArrayList<RelateContact>();
            List<RelateContact> contactsAll = getContactByOrgIdAndCorpId(org_id, corpId);
            if (contactsAll == null || contactsAll.size() == 0) {
                //数据为空
            } else {
                for (RelateContact contac : contactsAll) {
                    boolean isDecent = isDecentContact(org_id, corpId, contac);
                    if (isDecent) {
                        if (uids.add(contac.getUid())) {
                            contacts.add(contac);
                        }
                    }
                }
            }
        } catch (Exception e) {
            contacts = null;
        }
        return contacts;
    }

    /**
     * 临时去掉一些基础组织结构的重复成员
     */
    public List<RelateContact> tempQueryRoot(String org_id, String corpId) {
        // Removes duplicate uids only, keeping the first row per uid in Priority order, with no
        // org-tree check. Returns an empty list when nothing matches and null only if an exception
        // occurs.
        List<RelateContact> contacts;
        try {
            HashSet<String> uids = new HashSet<String>();
            List<RelateContact> contactsAll = getContactByOrgIdAndCorpId(org_id, corpId);
            contacts = new ArrayList<RelateContact>();
            if (contactsAll == null || contactsAll.size() == 0) {
                //数据为空
            } else {
                for (RelateContact contac : contactsAll) {
                    if (uids.add(contac.getUid())) {
                        contacts.add(contac);
                    }
                }
            }
        } catch (Exception e) {
            contacts = null;
        }
        return contacts;
    }

    /**
     * 获取公司下不同Uid的成员数
     */
    public long getNumOfContactsByCorpId(String corp_id) {
        // The count is the number of rows in the DISTINCT uid cursor. It uses the session database
        // directly rather than relateContactDao, and closes the cursor in finally. Any failure
        // leaves 0.
        long count = 0;
        Cursor cursor = null;
        try {
            String sql = "SELECT DISTINCT "
                    + "" + RelateContactDao.Properties.Uid.columnName
                    + " FROM "
                    + "RELATE_CONTACT"
                    + " WHERE "
                    + RelateContactDao.Properties.Corp_id.columnName
                    + " = ?";
            cursor = DbManager.getInstance().getDaoSession().getDatabase().rawQuery(sql, new String[]{String.valueOf(corp_id)});

            if (cursor != null) {
                count = cursor.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return count;
    }

    /**
     * 获取所有的电话号码
     */
    public ArrayList<String> getAllPhone() {
        // Takes phones from getAllData, so rows with User_state "2" are skipped. Duplicate and
        // null phone values are kept as stored. A null from getAllData gives an empty list.
        ArrayList<String> phoneList;
        try {
            List<RelateContact> list = getAllData();
            phoneList = new ArrayList<String>();
            if (list != null) {
                //遍历整个联系人表
                for (RelateContact contact : list) {
                    phoneList.add(contact.getPhone());
                }
            }
        } catch (Exception e) {
            phoneList = null;
        }
        return phoneList;
    }

    /**
     * Checks the Uid column, not the primary key, with a COUNT query, so duplicate rows for one
     * uid still give true.
     */
    @Override
    public boolean hasKey(String id) {
        boolean hasKey = false;
        try {
            if (relateContactDao != null && !TextUtils.isEmpty(id)) {
                QueryBuilder<RelateContact> qb = relateContactDao.queryBuilder();
                qb.where(RelateContactDao.Properties.Uid.eq(id));
                long count = qb.buildCount().count();
                if (count > 0) {
                    hasKey = true;
                }
            }
        } catch (Exception e) {
        }
        return hasKey;
    }

    /**
     * Counts every row, whatever its User_state and including repeated uids.
     */
    @Override
    public long getTotalCount() {
        long count = 0;
        try {
            if (relateContactDao != null) {
                QueryBuilder<RelateContact> qb = relateContactDao.queryBuilder();
                count = qb.buildCount().count();
            }
        } catch (Exception e) {
        }
        return count;
    }

    @Override
    public void deleteAll() {
        // Posts no ContactDaoEvent, unlike the other bulk writes.
        try {
            if (relateContactDao != null) {
                relateContactDao.deleteAll();
            }
        } catch (Exception e) {
        }
    }

    /*
         * Get contact info with phone number
         */
    public RelateContact getContactByNum(String phone) {
        // Builds two hyphenated forms so numbers stored with an area-code dash also match. For
        // "01012345678", fixed_phone1 is "010-12345678" and fixed_phone2 is "0101-2345678".
        // Numbers too short for a split keep the "-" default, which never equals a real input.
        String fixed_phone1 = "-";
        String fixed_phone2 = "-";
        if (relateContactDao != null) {
            try {
                if (phone.length() > 3) {
                    fixed_phone1 = phone.substring(0, 3) + "-" + phone.substring(3, phone.length());
                }
                if (phone.length() > 4) {
                    fixed_phone2 = phone.substring(0, 4) + "-" + phone.substring(4, phone.length());
                }
                QueryBuilder<RelateContact> qb = relateContactDao.queryBuilder();
                // Phone_arr is matched when it ends with ",phone", starts with "phone," or starts
                // with "+phone,". Shortphone and Fixed_phone must match exactly.
                qb.whereOr(RelateContactDao.Properties.Phone_arr.like("%," + phone),
                        RelateContactDao.Properties.Phone_arr.like(phone + ",%"),
                        RelateContactDao.Properties.Phone_arr.like("+" + phone + ",%"),
                        RelateContactDao.Properties.Shortphone.eq(phone),
                        RelateContactDao.Properties.Fixed_phone.eq(phone),
                        RelateContactDao.Properties.Fixed_phone.eq(fixed_phone1),
                        RelateContactDao.Properties.Fixed_phone.eq(fixed_phone2));
                qb.orderAsc(RelateContactDao.Properties.Priority);
                // Returns the match with the lowest Priority. An empty result throws
                // IndexOutOfBoundsException, and a null phone throws NullPointerException; both
                // are caught and give null.
                return qb.list().get(0);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * With no ordering, the choice among several rows with the same uid is not fixed. An empty
     * result makes get(0) throw, which is swallowed, so null is returned.
     */
    public RelateContact getContactByUid(String uid) {
        RelateContact contact = null;
        if (relateContactDao != null) {
            QueryBuilder<RelateContact> qb = relateContactDao.queryBuilder();
            qb.where(RelateContactDao.Properties.Uid.eq(uid));
            try {
                contact = qb.list().get(0);
            } catch (Exception e) {
            }
        }
        return contact;
    }

    /**
     * greenDAO's unique() throws when more than one row matches, and that exception is swallowed,
     * so a mail shared by two rows yields null, just like a mail with no row.
     */
    public RelateContact getContactByMail(String mail) {
        RelateContact contact = null;
        if (relateContactDao != null) {
            QueryBuilder<RelateContact> qb = relateContactDao.queryBuilder();
            qb.where(RelateContactDao.Properties.Mail.eq(mail));
            try {
                contact = qb.unique();
            } catch (Exception e) {
            }
        }
        return contact;
    }

    /**
     * Posts to the process-wide default EventBus. addData, addList, updateData, deleteData and
     * deleteList route their change notice through here, while delete and deleteAll do not.
     */
    @Override
    public void notifyEventBus(IEventType eventType) {
        EventBus.getDefault().post(eventType);
    }

    /**
     * Clears only the static reference; callers still holding this helper keep using its DAO.
     */
    public void release() {
        instance = null;
    }

}
