/*
 * Wraps the greenDAO CardContactDao behind the IDaoHelper interface, so callers read and write
 * CardContact rows through one shared helper. getInstance builds the helper once, and the
 * constructor fetches the DAO from DbManager's session. If that fetch throws, the field stays
 * null, and the data methods then do nothing and return null, false, zero or an empty list.
 * Methods that add, update or delete rows post a fresh CardContactDaoEvent on the default EventBus
 * so listeners can reload; delete and deleteAll post none. The search methods build LIKE queries
 * across contact fields, with an optional row limit.
 */
package com.evrerel.qidian.app.db.daohelper;

import android.text.TextUtils;
import android.util.Log;

import com.evrerel.qidian.app.db.DbManager;
import com.evrerel.qidian.app.db.bean.CardContact;
import com.evrerel.qidian.app.db.dao.CardContactDao;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.app.event.contact.CardContactDaoEvent;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class CardContactDaoHelper implements IDaoHelper {

    private static final String LOG_TAG = "CardContactDaoHelper";
    private CardContactDao cardContactDao;
    /**
     * Set lazily by getInstance and cleared by release; after a release, the next getInstance
     * builds a new helper and fetches the DAO again.
     */
    private static CardContactDaoHelper instance;

    /**
     * 通过单例模式获取实例
     * @return 返回实例
     */
    public synchronized static CardContactDaoHelper getInstance() {

        // The method is synchronized on the class, which stops two threads from both seeing null
        // and building two helpers.
        if (instance == null) {
            instance = new CardContactDaoHelper();
        }

        return instance;
    }

    public CardContactDaoHelper() {

        try {
            // If DbManager or its session throws, the exception is printed and cardContactDao
            // stays null, which the null checks in every data method rely on.
            cardContactDao = DbManager.getInstance().getDaoSession().getCardContactDao();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public <T> void addData(T t) {

        try {
            if(cardContactDao != null && t != null) {
                // insertOrReplace writes the row whether or not its key already exists, so adding
                // the same contact twice updates it instead of failing. A non-CardContact argument
                // throws ClassCastException, which is only logged, and no event is posted.
                cardContactDao.insertOrReplace((CardContact)t);
                notifyEventBus(new CardContactDaoEvent());
            }
        } catch (ClassCastException e) {
            Log.i(LOG_TAG, e.toString());
        }
    }

    @Override
    public <T> void addList(Iterable<T> t) {

        try {
            if(cardContactDao != null && t != null) {
                // The Iterable is cast to a List and written in one transaction; an element that
                // is not a CardContact makes the write fail, and then no event is posted.
                cardContactDao.insertOrReplaceInTx((List<CardContact>) t);
                notifyEventBus(new CardContactDaoEvent());
            }
        } catch (ClassCastException e) {
            Log.i(LOG_TAG, e.toString());
        }
    }

    @Override
    public <T> void updateData(T t) {

        try {
            if(cardContactDao != null && t != null) {
                cardContactDao.update((CardContact) t);
                notifyEventBus(new CardContactDaoEvent());
            }
        } catch (ClassCastException e) {
            Log.i(LOG_TAG, e.toString());
        }
    }

    @Override
    public void deleteData(String id) {

        if(cardContactDao != null) {
            // id must parse as a long; a null or non-numeric id throws NumberFormatException,
            // which is not caught here.
            cardContactDao.deleteByKey(Long.valueOf(id));
            notifyEventBus(new CardContactDaoEvent());
        }
    }

    @Override
    public <T> void deleteList(Iterable<T> t) {

        try {
            if(cardContactDao != null && t != null) {
                cardContactDao.deleteInTx((List<CardContact>) t);
                notifyEventBus(new CardContactDaoEvent());
            }
        } catch (ClassCastException e) {
            Log.i(LOG_TAG, e.toString());
        }
    }

    @Override
    public List getAllData() {

        // Stays null when there is no DAO, so callers such as getAllPhone must check for null, not
        // just for an empty list.
        List<CardContact> result = null;

        if(cardContactDao != null) {
            QueryBuilder<CardContact> builder = cardContactDao.queryBuilder();
            result = builder.list();
        }

        return result;
    }

    /**
     * Deletes one row without posting a CardContactDaoEvent, unlike deleteData and deleteList.
     */
    public <T> void delete(CardContact t) {

        try {
            if(cardContactDao != null && t != null) {
                cardContactDao.delete(t);
            }
        } catch (ClassCastException e) {
            Log.i(LOG_TAG, e.toString());
        }
    }

    @Override
    public CardContact getDataById(String id) {

        CardContact result = null;

        try {
            if(cardContactDao != null) {
                // load returns null when no row has that key; a non-numeric id throws
                // NumberFormatException, which the ClassCastException handler does not catch.
                result =  cardContactDao.load(Long.valueOf(id));
            }
        } catch (ClassCastException e) {
            Log.i(LOG_TAG, e.toString());
        }

        return result;
    }

    /**
     * 暂时用来模糊查询 联系人
     */
    public List<CardContact> tempQueryContact(String key, int limit) {

        if(cardContactDao == null) {
            return new ArrayList<>();
        }

        QueryBuilder<CardContact> queryBuilder = cardContactDao.queryBuilder();
        // Each field is matched with LIKE %key% and the conditions are ORed, so a row is returned
        // if any one field contains key. For example, key 138 matches a phone 13812345678 or a fax
        // 0138. Percent or underscore signs inside key also act as wildcards.
        queryBuilder.whereOr(
                CardContactDao.Properties.Phone.like("%" + key + "%"),
                CardContactDao.Properties.Name.like("%" + key + "%"),
                CardContactDao.Properties.Fixed_phone.like("%" + key + "%"),
                CardContactDao.Properties.Job.like("%" + key + "%"),
                CardContactDao.Properties.Department.like("%" + key + "%"),
                CardContactDao.Properties.Company.like("%" + key + "%"),
                CardContactDao.Properties.Addr.like("%" + key + "%"),
                CardContactDao.Properties.Fax.like("%" + key + "%"),
                CardContactDao.Properties.Mail.like("%" + key + "%"),
                CardContactDao.Properties.Website.like("%" + key + "%"));

        // A limit of zero or below leaves the query unbounded.
        if(limit > 0) {
            queryBuilder.limit(limit);
        }

        return queryBuilder.list();
    }

    /**
     * 获取所有号码信息
     */
    public ArrayList<String> getAllPhone() {
        List<CardContact> list = getAllData();
        ArrayList<String> phones = new ArrayList<>();

        if(list != null) {
            for(CardContact contact : list) {
                // Adds one entry per contact in query order, with no removal of duplicates.
                phones.add(contact.getPhone());
            }
        }
        return phones;
    }

    @Override
    public boolean hasKey(String id) {

        boolean result = false;
        if(cardContactDao == null || TextUtils.isEmpty(id)) {
            return result;
        }

        QueryBuilder<CardContact> queryBuilder = cardContactDao.queryBuilder();
        // id is matched against Phone, not the primary key, so hasKey answers whether any contact
        // has exactly that phone number; a null or empty id returns false without querying.
        queryBuilder.where(CardContactDao.Properties.Phone.eq(id));
        if (queryBuilder.buildCount().count() > 0) {
            result = true;
        }

        return result;
    }

    @Override
    public long getTotalCount() {

        long count = 0;

        if(cardContactDao != null) {
            QueryBuilder<CardContact> builder = cardContactDao.queryBuilder();
            count = builder.buildCount().count();
        }
        return count;
    }

    @Override
    public void deleteAll() {

        if(cardContactDao != null) {
            cardContactDao.deleteAll();
        }
    }

    /**
     * 根据uid
     */
    public CardContact getContactByUid(String uid) {
        return getDataById(uid);
    }

    /**
     * 根据邮箱
     */
    public CardContact getContactByMail(String mail) {
        CardContact contact = null;
        if(cardContactDao != null) {
            QueryBuilder<CardContact> queryBuilder = cardContactDao.queryBuilder();
            // unique returns null when nothing matches and throws when more than one row has this
            // mail. That exception is swallowed, so duplicate mails also yield null.
            queryBuilder.where(CardContactDao.Properties.Mail.eq(mail));

            try {
                contact = queryBuilder.unique();
            }  catch (Exception e){
            }
        }

        return contact;
    }

    @Override
    public void notifyEventBus(IEventType eventType) {
        EventBus.getDefault().post(eventType);
    }

    public void release() {
        // Only drops the static reference; this object and its DAO stay usable by anyone who still
        // holds them.
        instance = null;
    }

    /**
     * 查询联系人
     */
    public List<CardContact> queryContactForSearch(String key, int limit) {

        if(cardContactDao == null) {
            return new ArrayList<>();
        }

        QueryBuilder<CardContact> queryBuilder = cardContactDao.queryBuilder();
        // A narrower search than tempQueryContact: only Name and Phone are tried, with the same
        // %key% pattern and the same limit rule.
        queryBuilder.whereOr(
                CardContactDao.Properties.Name.like("%" + key + "%"),
                CardContactDao.Properties.Phone.like("%" + key + "%"));

        if(limit > 0) {
            queryBuilder.limit(limit);
        }

        return queryBuilder.list();
    }
}
