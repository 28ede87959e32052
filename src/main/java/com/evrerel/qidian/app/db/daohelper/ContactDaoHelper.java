/*
 * Wraps the greenDAO Contact table in a lazily created shared helper that stores, deletes, looks
 * up, searches and counts contacts. Inserts, updates and most deletes post a ContactDaoEvent on
 * the default EventBus after the DAO call returns. Every method reads the contactDao taken from
 * DbManager in the constructor, except the counting methods and deleteAllRaw, which go to the
 * session database directly. The org listings share one path: getContactByOrgIdAndCorpId fetches
 * candidates, isDecentContact and isDecentOrg check the org tree, isContactVisible and the phone
 * fields filter, and a HashSet of uids keeps only the first row per uid. release clears the shared
 * reference, so the next getInstance builds a new helper with a freshly fetched DAO.
 */
package com.evrerel.qidian.app.db.daohelper;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.evrerel.qidian.app.db.DbManager;
import com.evrerel.qidian.app.db.bean.Contact;
import com.evrerel.qidian.app.db.bean.ContactOrg;
import com.evrerel.qidian.app.db.bean.Organization;
import com.evrerel.qidian.app.db.dao.ContactDao;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.app.event.contact.ContactDaoEvent;
import com.evrerel.qidian.common.utils.MyLogger;
import com.evrerel.qidian.contact.ContactMgr;
import com.evrerel.qidian.main.bean.Account;
import com.evrerel.qidian.main.manager.AccountManager;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @title 联系人数据操作类
 * @describe 联系人数据操作类
 */
public class ContactDaoHelper implements IDaoHelper {
    /**
     * Shared instance behind getInstance's double-checked locking. It is volatile so another
     * thread never sees a half-built helper; release() sets it back to null.
     */
    private static volatile ContactDaoHelper instance;
    private final static String LOG_TAG = "ContactDaoHelper";

    /**
     * In isContactVisible a smaller code ranks higher. An account code of -1 becomes this value,
     * so that account passes the code comparison against every contact.
     */
    private final static int HIGHEST_VISIBLE_BY_CODE = 1;
    /**
     * Used in place of a contact's null visible_by_code. Only an account whose code is at most 4
     * can then see that contact.
     */
    private final static int LOWEST_VISIBLE_BY_CODE = 4;

    //初始化正则，只匹配中文、英文字母和数字
    public static Pattern chinese = Pattern.compile("[\\u4e00-\\u9fa5]");
    /**
     * Both patterns are matched one character at a time in the two keyword searches. A character
     * is kept only when it is a CJK ideograph in the range shown or an ASCII letter or digit.
     */
    public static Pattern alphabet = Pattern.compile("[a-zA-Z0-9]");
    private final static String RULE1 = "[a-zA-Z0-9]";
    private final static String RULE2 = "[\\u4e00-\\u9fa5]";

    /**
     * Locks only while the instance is still null. The second null check stops two threads that
     * both passed the first check from each building a helper.
     */
    public static ContactDaoHelper getInstance() {
        if (null == instance) {
            synchronized (ContactDaoHelper.class) {
                if (null == instance) {
                    instance = new ContactDaoHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Stays null when the constructor's lookup throws. Most methods then skip their work and
     * return null, 0, false or an empty result.
     */
    private ContactDao contactDao;

    /**
     * The constructor is public, so instances other than the shared one can exist. Each one
     * fetches its own DAO from DbManager at construction.
     */
    public ContactDaoHelper() {
        try {
            contactDao = DbManager.getInstance().getDaoSession().getContactDao();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The cast to Contact happens inside the try. A wrong type is logged, the row is not written
     * and no event is posted. A null argument is silently ignored.
     */
    @Override
    public <T> void addData(T t) {
        try {
            if (null != contactDao && null != t) {
                contactDao.insertOrReplace((Contact) t);
                notifyEventBus(new ContactDaoEvent());
            }
        } catch (ClassCastException e) {
            Log.i(LOG_TAG, e.toString());
        }
    }

    @Override
    public <T> void addList(Iterable<T> t) {
        try {
            if (null != contactDao && null != t) {
                contactDao.insertOrReplaceInTx((List) t);
                notifyEventBus(new ContactDaoEvent());
            }
        } catch (ClassCastException e) {
            Log.i(LOG_TAG, e.toString());
        }
    }

    /**
     * Unlike addData this only rewrites a row that already has the entity's key. Nothing is
     * inserted.
     */
    @Override
    public <T> void updateData(T t) {
        try {
            if (null != contactDao && null != t) {
                contactDao.update((Contact) t);
                notifyEventBus(new ContactDaoEvent());
            }
        } catch (ClassCastException e) {
            Log.i(LOG_TAG, e.toString());
        }
    }

    /**
     * The key is the numeric primary key, not the uid. Long.parseLong throws NumberFormatException
     * on non-numeric text, and this method does not catch it.
     */
    @Override
    public void deleteData(String key) {
        if (null != contactDao && !TextUtils.isEmpty(key)) {
            contactDao.deleteByKey(Long.parseLong(key));
            notifyEventBus(new ContactDaoEvent());
        }
    }

    /**
     * Deletes the given entities in one transaction and posts a single event, even when the list
     * is empty.
     */
    @Override
    public <T> void deleteList(Iterable<T> t) {
        try {
            if (null != contactDao && null != t) {
                contactDao.deleteInTx((List) t);
                notifyEventBus(new ContactDaoEvent());
            }
        } catch (ClassCastException e) {
            Log.i(LOG_TAG, e.toString());
        }
    }

    /**
     * Deletes one entity but, unlike the other delete methods, posts no event.
     */
    public <T> void delete(Contact t) {
        try {
            if (null != contactDao && null != t) {
                contactDao.delete(t);
            }
        } catch (ClassCastException e) {
            Log.i(LOG_TAG, e.toString());
        }
    }

    /**
     * Deletes every row whose uid equals user_id by routing through deleteList. So exactly one
     * event is posted, even when no row matched and the list is empty.
     */
    public void deleteListByUserId(String user_id) {
        try {
            if (null != contactDao) {
                QueryBuilder<Contact> qb = contactDao.queryBuilder();
                qb.where(ContactDao.Properties.Uid.eq(user_id));
                List<Contact> list = qb.list();
                deleteList(list);
            }
        } catch (ClassCastException e) {
            Log.i(LOG_TAG, e.toString());
        }
    }

    /**
     * Looks the contact up by uid, not by primary key. On a miss it asks ContactMgr.getDelUserInfo
     * about the id and still returns null for this call.
     */
    @Override
    public Contact getDataById(String id) {
        try {
            if (null != contactDao && !TextUtils.isEmpty(id)) {
                Contact contact = getContactByUid(id);
                if (null == contact) {
                    //getdeluserinfo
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
     * Rows come back in ascending priority order. Null means the DAO is missing or the query
     * threw; an empty table gives an empty list.
     */
    @Override
    public List getAllData() {
        try {
            if (null != contactDao) {
                QueryBuilder<Contact> qb = contactDao.queryBuilder()
                        .orderAsc(ContactDao.Properties.Priority);
                return qb.list();
            }
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Same ordering as getAllData with at most num rows. The limit is applied after the sort.
     */
    public List getAllData(int num) {
        try {
            if (null != contactDao) {
                QueryBuilder<Contact> qb = contactDao.queryBuilder()
                        .orderAsc(ContactDao.Properties.Priority).limit(num);
                return qb.list();
            }
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * 获取全部去除企业信息的联系人信息
     */
    public List getDataWithOutTeam() {
        try {
            if (null != contactDao) {
                QueryBuilder<Contact> qb = contactDao.queryBuilder();
                // The explicit isNull branch is needed because in SQL a NULL user_state makes both
                // notEq tests unknown. Without it contacts with no state would drop out.
                qb.whereOr(ContactDao.Properties.User_state.isNull(),
                        qb.and(ContactDao.Properties.User_state.notEq("2"),
                                ContactDao.Properties.User_state.notEq("128")));
                return qb.list();
            }
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * 功能描述：相关联系人多条件查询。
     * 注意：不返回 user_state 为 2 的联系人
     */
    public List<Contact> queryRelateContatForSearch(String pKey, int limit,
                                                    String corpId) {
        List<Contact> list = null;

        try {
            QueryBuilder<Contact> contactQueryBuilder = contactDao.queryBuilder();
            contactQueryBuilder.whereOr(ContactDao.Properties.Name.like("%"
                            + pKey + "%"),
                    ContactDao.Properties.Phone.like("%" + pKey + "%"),
                    ContactDao.Properties.Pinyin.like("%" + pKey + "%"),
                    ContactDao.Properties.Pinyin_head.like("%" + pKey + "%"));
            contactQueryBuilder.where(ContactDao.Properties.Corp_id.eq(corpId));
            contactQueryBuilder.whereOr(ContactDao.Properties.User_state.isNull(), ContactDao.Properties.User_state.notEq("2"));
            if (limit > 0) {
                contactQueryBuilder.limit(limit);
            }

            list = contactQueryBuilder.list();

        } catch (Exception e) {
            MyLogger.getLogger().e(e.toString());
        }

        return list;
    }

    /**
     * 按关键字搜索联系人（关键字只保留中文、字母和数字）
     */
    public List<Contact> queryContactForSearch(String pkey, int limit) {
        List<Contact> list = null;

        try {
            // Filters the key character by character, so "Li-3 明" becomes "Li3明". Only those
            // characters reach the SQL text built below.
            StringBuffer keywords = new StringBuffer();
            for (int i = 0; i < pkey.length(); i++) {
                Matcher m2 = chinese.matcher(String.valueOf(pkey.charAt(i)));
                Matcher m1 = alphabet.matcher(String.valueOf(pkey.charAt(i)));

                if (m2.matches() || m1.matches()) {
                    keywords.append(String.valueOf(pkey.charAt(i)));
                }
            }
            String pkey2 = keywords.toString();

            // GROUP BY uid collapses rows sharing a uid into one, and SQLite picks which of them
            // is returned. An empty filtered key gives LIKE '%%', which matches any non-null value
            // in the five columns.
            String selectSql = "SELECT * FROM CONTACT WHERE " +
                    "(" + ContactDao.Properties.Phone.columnName + " LIKE '%" + pkey2
                    + "%' OR " + ContactDao.Properties.Name.columnName + " like '%"
                    + pkey2 + "%' OR " + ContactDao.Properties.Pinyin.columnName
                    + " like '%" + pkey2 + "%' OR " + ContactDao.Properties.Shortphone.columnName + " like '%"
                    + pkey2 + "%' OR " + ContactDao.Properties.Pinyin_head.columnName
                    + " like '%" + pkey2 + "%') GROUP BY " + ContactDao.Properties.Uid.columnName;
            String[] args = null;
            // The limit is bound as a parameter instead of being appended as text. A limit of 0 or
            // less adds no LIMIT clause.
            if (limit > 0) {
                selectSql += " LIMIT ?";
                args = new String[]{String.valueOf(limit)};
            }

            Cursor rawQuery = null;
            if (null != contactDao)
                rawQuery = contactDao.getDatabase().rawQuery(selectSql, args);

            // loadAllAndCloseCursor closes the cursor. When the DAO is missing the result is an
            // empty list instead of null.
            if (null != contactDao && null != rawQuery) {
                list = contactDao.loadAllAndCloseCursor(rawQuery);
            } else {
                list = new ArrayList<Contact>();
            }

        } catch (Exception e) {
            MyLogger.getLogger().e(e.toString());
        }

        return list;
    }

    /**
     * 在内存中按关键字搜索联系人（关键字只保留中文、字母和数字）
     */
    public List<Contact> queryContactForSearchMem(String pkey, int limit) {
        // Uses the same character filter as queryContactForSearch, but the match is done in Java
        // with case-sensitive contains. Unlike the SQL LIKE version, it returns every matching
        // row, including several rows with the same uid.
        StringBuffer keywords = new StringBuffer();
        for (int i = 0; i < pkey.length(); i++) {
            Matcher m2 = chinese.matcher(String.valueOf(pkey.charAt(i)));
            Matcher m1 = alphabet.matcher(String.valueOf(pkey.charAt(i)));

            if (m2.matches() || m1.matches()) {
                keywords.append(String.valueOf(pkey.charAt(i)));
            }
        }
        String pkey2 = keywords.toString();
        // This loads the whole table into memory. A null phone, name, pinyin, short phone or
        // pinyin head on a contact is treated as no match for that field. An empty filtered key
        // matches every contact with any such field set, because contains("") is true.
        List<Contact> contactList = contactDao.loadAll();
        List<Contact> chekContact = new ArrayList<>();

        for (Contact item : contactList) {
            if (fieldContains(item.getPhone(), pkey2) || fieldContains(item.getName(), pkey2) || fieldContains(item.getPinyin(), pkey2)
                    || fieldContains(item.getShortphone(), pkey2) || fieldContains(item.getPinyin_head(), pkey2)) {
                chekContact.add(item);
            } else {
                continue;
            }
        }
        return chekContact;
    }

    /**
     * Null-safe substring test. A null field counts as no match, which keeps one missing column
     * from aborting the whole scan.
     */
    private static boolean fieldContains(String field, String key) {
        return null != field && field.contains(key);
    }

    /**
     * 电话号码搜索
     */
    public List<Contact> tempQueryContact(String pkey, int limit) {
        List<Contact> list = null;
        try {
            QueryBuilder<Contact> queryBuilder = contactDao.queryBuilder();
            queryBuilder.where(ContactDao.Properties.Phone.like("%" + pkey + "%"));
            queryBuilder.orderAsc(ContactDao.Properties.Uid);
            if (limit > 0) {
                queryBuilder.limit(limit);
            }
            list = queryBuilder.list();
        } catch (Exception e) {

        }

        return list;
    }

    /**
     * Returns the direct children of orgid by comparing each parent_id, with one full pass over
     * the list per call. A null parent_id throws, and the method then returns null, which callers
     * treat as having no children.
     */
    private List<Organization> getDescdents(final List<Organization> list,
                                            final String orgid, final String corpid) {
        List<Organization> listChecked = null;
        try {

            listChecked = new ArrayList<Organization>();
            for (Organization o : list) {
                if (o.getParent_id().equals(orgid)) {
                    listChecked.add(o);
                }
            }

        } catch (Exception e) {
            listChecked = null;
        }

        return listChecked;
    }

    /**
     * Linear scan that returns the first org whose org_id matches. It returns null when nothing
     * matches, the list is null, or an org_id is null and the comparison throws.
     */
    private Organization getOrgByOrgIdAndCorpId(List<Organization> list,
                                                String orgID, String corpID) {
        Organization checkedOrg = null;
        try {
            if (null != list) {
                for (Organization o : list) {
                    if (o.getOrg_id().equals(orgID)) {
                        checkedOrg = o;
                        break;
                    }
                }
            }

        } catch (Exception e) {

        }
        return checkedOrg;
    }

    // 在 parent 以下五层的下级机构中查找 child
    public boolean isDecentOrg(List<Organization> list, Organization parent,
                               Organization child) {
        boolean result = false;
        try {

            List<Organization> listCheck_2 = getDescdents(list,
                    parent.getOrg_id(), parent.getCorp_id());
            if (null != listCheck_2 && listCheck_2.size() != 0) {
                for (Organization o_2 : listCheck_2) {

                    if (o_2.getOrg_id().equals(child.getOrg_id())) {
                        return true;
                    }

                    List<Organization> listCheck_3 = getDescdents(list, o_2.getOrg_id(), o_2.getCorp_id());
                    if (null != listCheck_3 && listCheck_3.size() != 0) {

                        for (Organization o_3 : listCheck_3) {

                            if (o_3.getOrg_id().equals(child.getOrg_id())) {
                                return true;
                            }

                            List<Organization> listCheck_4 = getDescdents(list, o_3.getOrg_id(), o_3.getCorp_id());
                            if (null != listCheck_4 && listCheck_4.size() != 0) {
                                for (Organization o_4 : listCheck_4) {
                                    if (o_4.getOrg_id().equals(child.getOrg_id())) {
                                        return true;
                                    }

                                    List<Organization> listCheck_5 = getDescdents(list, o_4.getOrg_id(), o_4.getCorp_id());
                                    if (null != listCheck_5 && listCheck_5.size() != 0) {
                                        for (Organization o_5 : listCheck_5) {

                                            if (o_5.getOrg_id().equals(child.getOrg_id())) {
                                                return true;
                                            }
                                            List<Organization> listCheck_6 = getDescdents(list, o_5.getOrg_id(), o_5.getCorp_id());
                                            if (null != listCheck_6 && listCheck_6.size() != 0) {
                                                for (Organization o_6 : listCheck_6) {
                                                    if (o_6.getOrg_id().equals(child.getOrg_id())) {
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

                // Reached only when no level matched. An exception anywhere falls through to the
                // final return, which is false.
                return false;
            } else {
                result = false;
            }
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Starts out true. A contact with no ContactOrg rows is rejected. With exactly one row it is
     * accepted without any org check. With several rows it passes only if its own org_id equals
     * orgid or its org lies within five levels below orgid. An exception, such as a null org_id,
     * gives false.
     */
    public boolean isDecentContact(String orgid, String corpid, Contact contact) {
        boolean result = true;
        try {

            List<ContactOrg> list = ContactOrgDaoHelper.getInstance()
                    .getDataByUid(contact.getUid());
            if (null != list && list.size() != 0) {
                if (list.size() > 1) {
                    if (contact.getOrg_id().equals(orgid)) {
                        return result;
                    } else {
                        List<Organization> orgList = OrgDaoHelper
                                .getInstance().getAllData();
                        // An empty org table means the tree cannot be walked, so a multi-org
                        // contact whose own org_id differs from orgid is rejected.
                        if (null == orgList || orgList.size() == 0) {
                            return false;
                        } else {
                            Organization childOrg = getOrgByOrgIdAndCorpId(
                                    orgList, contact.getOrg_id(),
                                    contact.getCorp_id());
                            Organization parentOrg = getOrgByOrgIdAndCorpId(
                                    orgList, orgid, corpid);
                            if (null != childOrg && null != parentOrg) {
                                return isDecentOrg(orgList, parentOrg, childOrg);
                            } else {
                                result = false;
                            }
                        }
                    }
                }

            } else {
                result = false;
            }

        } catch (Exception e) {
            result = false;
        }

        return result;
    }

    public List<Contact> getContactByCorpId(String corpId) {
        List<Contact> contactist = null;
        String selectSql = "";
        try {
            if (null != contactDao) {
                // Selects one row per uid for the corp, sorted by ascending priority. The corp id
                // is bound as an argument. Any failure returns null.
                selectSql = "SELECT * FROM CONTACT WHERE " + ContactDao.Properties.Corp_id.columnName + " = ? GROUP BY " + ContactDao.Properties.Uid.columnName + " " +
                        "ORDER BY " + ContactDao.Properties.Priority.columnName + " ASC";
                Cursor rawQuery = contactDao.getDatabase().rawQuery(
                        selectSql, new String[]{corpId});
                contactist = contactDao.loadAllAndCloseCursor(rawQuery);
            }
        } catch (Exception e) {

        }
        return contactist;
    }

    /**
     * Unlike getContactByCorpId there is no grouping, so a uid that has several rows appears
     * several times.
     */
    public List<Contact> getListByCorpId(String corpId) {
        List<Contact> contactist = null;
        try {
            if (null != contactDao) {
                QueryBuilder<Contact> queryBuilder = contactDao.queryBuilder();
                queryBuilder.where(ContactDao.Properties.Corp_id.eq(corpId));
                queryBuilder.orderAsc(ContactDao.Properties.Priority);
                contactist = queryBuilder.list();
            }
        } catch (Exception e) {

        }
        return contactist;
    }

    public List<Contact> getListByCorpId(String corpId, int num) {
        List<Contact> contactist = null;
        try {
            if (null != contactDao) {
                QueryBuilder<Contact> queryBuilder = contactDao.queryBuilder();
                // Calling limit before orderAsc is fine because the query builder puts together
                // the full SQL only when list() runs. So this returns the num highest-priority
                // rows.
                queryBuilder.where(
                        ContactDao.Properties.Corp_id.eq(corpId)).limit(num);
                queryBuilder.orderAsc(ContactDao.Properties.Priority);
                contactist = queryBuilder.list();
            }
        } catch (Exception e) {

        }
        return contactist;
    }

    public List<Contact> getContactByOrgIdAndCorpId(String orgId, String corpId) {
        List<Contact> result = null;
        try {
            // corpId only has to be non-empty. The match itself uses the org id list column alone.
            if (TextUtils.isEmpty(orgId) || TextUtils.isEmpty(corpId) || null == contactDao
                    ) {
                return null;
            }

            QueryBuilder<Contact> queryBuilder = contactDao.queryBuilder();
            // The stored org ids are comma-wrapped, such as ",12,34,". With orgId "3" the pattern
            // "%,3,%" does not match ",34,", so a partial id never matches.
            queryBuilder.where(ContactDao.Properties.OrgId_arr.like("%" + "," + orgId + "," + "%"));
            queryBuilder.orderAsc(ContactDao.Properties.Priority);
            result = queryBuilder.list();
        } catch (Exception e) {
            result = null;
        }
        return result;
    }

    /**
     * Keeps the candidates that pass isDecentContact. Because the candidates come in priority
     * order, the first row per uid, the highest-priority one, is the one kept. Any exception turns
     * the whole result into null.
     */
    public List<Contact> tempQueryOrg(String orgid, String corpid) {
        List<Contact> list = null;
        try {
            final HashSet<String> keys = new HashSet<>();
            list = new ArrayList<Contact>();

            List<Contact> contactist = getContactByOrgIdAndCorpId(orgid, corpid);
            if (null != contactist && contactist.size() != 0) {
                for (Contact item : contactist) {
                    boolean isDecent = isDecentContact(orgid, corpid, item);
                    if (isDecent) {
                        if (keys.add(item.getUid())) {
                            list.add(item);
                        }
                    }
                }
            }

        } catch (Exception e) {
            list = null;
        }
        return list;
    }

    /**
     * 机构长号可见者显示处理
     */
    public List<Contact> tempQueryOrgLongVisible(String orgid, String corpid) {
        List<Contact> list = null;
        try {
            HashSet<String> keys = new HashSet<>();
            list = new ArrayList<Contact>();
            List<Contact> list1 = getContactByOrgIdAndCorpId(orgid, corpid);
            if (null != list1 && list1.size() != 0) {
                for (Contact item : list1) {
                    boolean isLongDecent = isDecentContact(orgid, corpid, item);

                    if (isLongDecent) {
                        boolean phoneVisible = (isContactVisible(item) && null != item.getPhone_visible()
                                && item.getPhone_visible() == 1) ? true : false;
                        // String.split drops trailing empty strings, so "139," counts as one entry
                        // and "," counts as none.
                        String[] phone_arr = item.getPhone_arr().split(",");

                        if (phoneVisible) {
                            if (phone_arr.length >= 1) {
                                if (keys.add(item.getUid())) {
                                    list.add(item);
                                }
                            }
                        } else {
                            if (phone_arr.length >= 2) {
                                if (keys.add(item.getUid())) {
                                    list.add(item);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            list = null;
        }
        return list;
    }

    /**
     * A missing account is logged and treated as visible. Otherwise the contact is visible only
     * when visible_by_relate is 0 and the account code is not greater than the contact code. For
     * example, an account code of 2 can see a contact coded 3, while an account code of 3 cannot
     * see a contact coded 2. A null relate value counts as -1, which hides the contact.
     */
    public static boolean isContactVisible(Contact contact) {
        Account self = AccountManager.getInstance().getAccount();

        int selfVisibleCode = 0;
        int contactVisibleCode = 0;
        boolean isVisible = true;
        if (self == null) {
            MyLogger.getLogger().d("############### account==null ###################");
            Log.e("devlog", "############### account==null ###################");
        } else {
            //当前用户的visiblecode
            selfVisibleCode = self.getAccountVisibleCode() == -1 ? HIGHEST_VISIBLE_BY_CODE : self.getAccountVisibleCode();

            if (contact.getVisible_by_code() == null) {
                contactVisibleCode = LOWEST_VISIBLE_BY_CODE;
            } else {
                contactVisibleCode = contact.getVisible_by_code();
            }

            //当前用户和联系人是否有关系，0代表有关系，未设置按没关系处理
            int visibleByRelate = contact.getVisible_by_relate() == null ? -1 : contact.getVisible_by_relate();
            if (visibleByRelate != 0 || selfVisibleCode > contactVisibleCode) {
                isVisible = false;
            }
        }
        return isVisible;
    }

    /**
     * 机构短号可见者显示处理
     */
    public List<Contact> tempQueryOrgShortVisible(String orgid, String corpid) {
        List<Contact> list = null;

        try {
            HashSet<String> keys = new HashSet<>();
            list = new ArrayList<Contact>();
            List<Contact> list1 = getContactByOrgIdAndCorpId(orgid, corpid);
            if (null != list1 && list1.size() != 0) {
                for (Contact item : list1) {
                    boolean isShortDecent = isDecentContact(orgid, corpid, item);

                    if (isShortDecent) {
                        boolean shortPhoneVisible = (isContactVisible(item)
                                && !TextUtils.isEmpty(item.getShortphone())
                                && !item.getShortphone().equals("0")) ? true : false;

                        if (shortPhoneVisible) {
                            if (keys.add(item.getUid())) {
                                list.add(item);
                            }
                        }

                    }
                }
            }
        } catch (Exception e) {
            list = null;
        }
        return list;
    }

    /**
     * Removes duplicate uids from the org's contacts but applies no descent or visibility check,
     * keeping the first row per uid in priority order.
     */
    public List<Contact> tempQueryRoot(String orgid, String corpid) {

        List<Contact> list = null;
        try {
            final HashSet<String> keys = new HashSet<>();
            List<Contact> list1 = getContactByOrgIdAndCorpId(orgid, corpid);
            list = new ArrayList<Contact>();
            if (null != list1 && list1.size() != 0) {
                for (Contact c : list1) {
                    if (keys.add(c.getUid())) {
                        list.add(c);
                    }
                }
            }
        } catch (Exception e) {
            list = null;
        }
        return list;
    }

    /**
     * 长号可见者显示处理
     */
    public List<Contact> tempQueryRootLongVisible(String orgid, String corpid) {
        List<Contact> contactist = null;
        try {
            HashSet<String> keys = new HashSet<>();
            List<Contact> list = getContactByOrgIdAndCorpId(orgid, corpid);
            contactist = new ArrayList<Contact>();
            boolean phoneVisible;
            if (null != list && list.size() != 0) {
                for (Contact c : list) {
                    phoneVisible = (isContactVisible(c) && null != c.getPhone_visible()
                            && c.getPhone_visible() == 1) ? true : false;
                    String[] phone_arr = c.getPhone_arr().split(",");
                    if (phoneVisible) {
                        if (phone_arr.length >= 1) {
                            if (keys.add(c.getUid())) {
                                contactist.add(c);
                            }
                        }
                    } else {
                        if (phone_arr.length >= 2) {
                            if (keys.add(c.getUid())) {
                                contactist.add(c);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            contactist = null;
        }
        return contactist;
    }

    /**
     * Uses the short-phone rule of tempQueryOrgShortVisible without the descent check.
     */
    public List<Contact> tempQueryRootShortVisible(String orgid, String corpid) {
        List<Contact> contactist = null;
        try {
            HashSet<String> keys = new HashSet<>();
            List<Contact> list = getContactByOrgIdAndCorpId(orgid, corpid);
            contactist = new ArrayList<Contact>();
            boolean shortPhoneVisible;
            if (null != list && list.size() != 0) {
                for (Contact c : list) {
                    shortPhoneVisible = (isContactVisible(c) && !TextUtils.isEmpty(c.getShortphone())
                            && !c.getShortphone().equals("0")) ? true : false;
                    if (shortPhoneVisible) {
                        if (keys.add(c.getUid())) {
                            contactist.add(c);
                        }
                    }
                }
            }
        } catch (Exception e) {
            contactist = null;
        }
        return contactist;
    }

    /**
     * Counts distinct uids whose org list contains ",orgId," by taking the cursor's row count. The
     * finally block closes the cursor even when the query throws. On error the result is 0.
     */
    public long getNumOfContactsByCorpIdAndOrgId(String orgId, String corpId) {
        long count = 0;
        String sql = "SELECT DISTINCT " + ContactDao.Properties.Uid.columnName + " FROM CONTACT WHERE " + ContactDao.Properties.OrgId_arr.columnName
                + " LIKE ?";

        Cursor c = null;
        try {
            c = DbManager.getInstance().getDaoSession().getDatabase().rawQuery(sql, new String[]{"%," + orgId + ",%"});
            if (null != c)
                count = c.getCount();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != c) {
                c.close();
            }
        }
        return count;
    }

    /**
     * Counts distinct uids in the corp the same way, so a uid with several rows counts once.
     */
    public long getNumOfContactsByCorpId(String corpId) {
        long count = 0;
        String sql = "SELECT DISTINCT " + ContactDao.Properties.Uid.columnName + " FROM CONTACT WHERE " + ContactDao.Properties.Corp_id.columnName
                + " = ?";

        Cursor c = null;
        try {
            c = DbManager.getInstance().getDaoSession().getDatabase().rawQuery(sql, new String[]{corpId});
            if (null != c)
                count = c.getCount();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != c) {
                c.close();
            }
        }
        return count;
    }

    /**
     * Phones follow ascending priority order and may include null entries. A null from getAllData
     * gives an empty list; only an exception gives null.
     */
    public ArrayList<String> getAllPhone() {
        ArrayList<String> phones = null;
        try {
            List<Contact> allData = (List<Contact>) getAllData();
            phones = new ArrayList<String>();

            if (null != allData) {
                for (Contact c : allData) {
                    phones.add(c.getPhone());
                }
            }

        } catch (Exception e) {
            phones = null;
        }
        return phones;
    }

    /**
     * True when at least one row has this uid. An empty key, a missing DAO or a failure gives
     * false.
     */
    @Override
    public boolean hasKey(String key) {
        boolean result = false;
        try {
            if (null != contactDao && !TextUtils.isEmpty(key)) {
                QueryBuilder<Contact> queryBuilder = contactDao.queryBuilder();
                queryBuilder.where(ContactDao.Properties.Uid.eq(key));
                if (queryBuilder.buildCount().count() > 0) {
                    result = true;
                } else {
                    result = false;
                }
            }
        } catch (Exception e) {
            result = false;
        }

        return result;
    }

    /**
     * Counts all rows, so a uid stored several times is counted several times, unlike the distinct
     * counts above.
     */
    @Override
    public long getTotalCount() {
        long count = 0;
        try {
            if (null != contactDao) {
                QueryBuilder<Contact> queryBuilder = contactDao.queryBuilder();
                count = queryBuilder.buildCount().count();
            }
        } catch (Exception e) {

        }
        return count;
    }

    /**
     * Every mutation in this helper posts a new ContactDaoEvent through here, synchronously on the
     * caller's thread as far as EventBus delivery allows.
     */
    @Override
    public void notifyEventBus(IEventType eventType) {
        EventBus.getDefault().post(eventType);
    }

    /**
     * Empties the table through the DAO and posts no event.
     */
    @Override
    public void deleteAll() {
        try {
            if (null != contactDao) {
                contactDao.deleteAll();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Runs the DELETE directly on the session database, bypassing contactDao. So it still runs
     * when contactDao is null, and it posts no event.
     */
    public void deleteAllRaw() {
        try {
            String sql = "DELETE FROM 'CONTACT'";
            DbManager.getInstance().getDaoSession().getDatabase().execSQL(sql);
        } catch (Exception e) {
            Log.e("devlog", e.toString());
        }
    }

    /**
     * Also tries dashed forms of the number for the fixed phone column. For "01012345678" these
     * are "010-12345678" and "0101-2345678". A number of 3 characters or fewer leaves both as "-".
     */
    public Contact getContactByNum(String phone) {
        if (null != contactDao) {
            try {
                String fixed_phone1 = "-";
                String fixed_phone2 = "-";

                if (phone.length() > 3) {
                    fixed_phone1 = phone.substring(0, 3) + "-" + phone.substring(3,
                            phone.length());
                }
                if (phone.length() > 4) {
                    fixed_phone2 = phone.substring(0, 4) + "-" + phone.substring(4,
                            phone.length());
                }

                QueryBuilder<Contact> queryBuilder = contactDao.queryBuilder();
                // The phone_arr patterns match the number as the last entry after a comma, as the
                // first entry before a comma, or with a leading + as the first entry. The other
                // branches need an exact match on the short phone or the fixed phone.
                queryBuilder.whereOr(
                        ContactDao.Properties.Phone_arr.like("%" + "," + phone),
                        ContactDao.Properties.Phone_arr.like(phone + "," + "%"),
                        ContactDao.Properties.Phone_arr.like("+" + phone + "," + "%"),
                        ContactDao.Properties.Shortphone.eq(phone),
                        ContactDao.Properties.Fixed_phone.eq(phone),
                        ContactDao.Properties.Fixed_phone.eq(fixed_phone1),
                        ContactDao.Properties.Fixed_phone.eq(fixed_phone2)
                );
                queryBuilder.orderAsc(ContactDao.Properties.Priority);

                List<Contact> list = queryBuilder.list();

                // Returns the match with the lowest priority value. No match makes get(0) throw,
                // which is caught, and so is a null phone, so both return null.
                return list.get(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * unique() returns null when no row matches and throws when several do. This method has no try
     * block.
     */
    public Contact getContactByUserState(String user_state) {
        Contact result = null;
        if (null != contactDao) {
            QueryBuilder<Contact> queryBuilder = contactDao.queryBuilder();
            queryBuilder.where(ContactDao.Properties.User_state.eq(user_state));
            result = queryBuilder.unique();
        }
        return result;
    }

    /**
     * Returns the first row for the uid in table order. No row, or a missing DAO, gives null.
     */
    public Contact getContactByUid(String Uid) {
        Contact result = null;
        try {
            if (null != contactDao) {
                QueryBuilder<Contact> queryBuilder = contactDao.queryBuilder();
                queryBuilder.where(ContactDao.Properties.Uid.eq(Uid));
                result = queryBuilder.list().get(0);
            }
        } catch (Exception e) {
            result = null;
        }
        return result;
    }

    /**
     * Null when there is no match. Several rows with the same mail make unique() throw, which is
     * caught here, so that case also returns null.
     */
    public Contact getContactByMail(String mail) {
        Contact result = null;
        try {
            if (null != contactDao) {
                QueryBuilder<Contact> queryBuilder = contactDao.queryBuilder();
                queryBuilder.where(ContactDao.Properties.Mail.eq(mail));
                result = queryBuilder.unique();
            }
        } catch (Exception e) {
            result = null;
        }
        return result;
    }

    /**
     * Clears only the shared reference. Existing holders keep their instance, and the next
     * getInstance creates a new helper.
     */
    public void release() {
        instance = null;
    }
}
