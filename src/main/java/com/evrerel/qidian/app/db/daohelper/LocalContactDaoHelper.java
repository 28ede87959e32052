/*
 * Manages local contacts through greenDAO's LocalContactDao, keyed by a string primary key. After
 * most writes it posts a LocalContactDaoEvent on the default EventBus so views can reload. The
 * singleton is built lazily, but the constructor is public, and each new instance fetches its own
 * DAO from DbManager's session. Lookups cover load by key, exact mail match, Uid existence, and
 * LIKE searches over phone or name with an optional row limit.
 */
package com.evrerel.qidian.app.db.daohelper;

import android.text.TextUtils;
import android.util.Log;

import com.evrerel.qidian.app.db.DbManager;
import com.evrerel.qidian.app.db.bean.LocalContact;
import com.evrerel.qidian.app.db.dao.LocalContactDao;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.app.event.contact.LocalContactDaoEvent;
import com.evrerel.qidian.contact.ContactMgr;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class LocalContactDaoHelper implements IDaoHelper {
	/**
	 * Null when the constructor's session lookup failed; the CRUD methods then do nothing or
	 * return null or 0.
	 */
	private LocalContactDao localContactDao;
	private static LocalContactDaoHelper instance;
	private final static String LOG_TAG = "LocalContactDaoHelper";

	public static LocalContactDaoHelper getInstance() {
		if (null == instance) {
			instance = new LocalContactDaoHelper();
		}
		return instance;
	}

	public LocalContactDaoHelper() {
		try {
			localContactDao = DbManager.getInstance().getDaoSession().getLocalContactDao();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public <T> void addData(T t) {
		try {
			if (null != localContactDao && null != t) {
				localContactDao.insertOrReplace((LocalContact) t);
				// The event is posted after the write, so subscribers that reload see the new row.
				notifyEventBus(new LocalContactDaoEvent());
			}
		} catch (ClassCastException e) {
			Log.i(LOG_TAG, e.toString());
		}

	}

	@Override
	public <T> void addList(Iterable<T> t) {
		try {
			if (null != localContactDao && null != t) {
				// Needs a real List; any other Iterable throws, is logged, and nothing is written
				// or posted.
				localContactDao.insertOrReplaceInTx((List<LocalContact>) t);
				notifyEventBus(new LocalContactDaoEvent());
			}
		} catch (ClassCastException e) {
			Log.i(LOG_TAG, e.toString());
		}

	}

	@Override
	public <T> void updateData(T t) {
		try {
			if (null != localContactDao && null != t) {
				localContactDao.update((LocalContact) t);
				notifyEventBus(new LocalContactDaoEvent());
			}
		} catch (ClassCastException e) {
			Log.i(LOG_TAG, e.toString());
		}
	}

	@Override
	public void deleteData(String key) {
		if (null != localContactDao && !TextUtils.isEmpty(key)) {
			localContactDao.deleteByKey(key);
			notifyEventBus(new LocalContactDaoEvent());
		}
	}

	@Override
	public <T> void deleteList(Iterable<T> t) {
		try {
			if (null != localContactDao && null != t) {
				localContactDao.deleteInTx((List<LocalContact>) t);
				notifyEventBus(new LocalContactDaoEvent());
			}
		} catch (ClassCastException e) {
			Log.i(LOG_TAG, e.toString());
		}

	}

	/**
	 * Unlike deleteData and deleteList, this posts no event, so listeners are not told of the
	 * removal.
	 */
	public <T> void delete(LocalContact t) {
		try {
			if (null != localContactDao && null != t) {
				localContactDao.delete(t);
			}
		} catch (ClassCastException e) {
			Log.i(LOG_TAG, e.toString());
		}
	}
	
	public void deleteListByIds(List<String> ids) {
		try {
			// Null or empty id lists are skipped. Otherwise all the rows are deleted in one
			// transaction, followed by one event.
			if (null != localContactDao && null != ids && ids.size() > 0) {
				localContactDao.deleteByKeyInTx(ids);
				notifyEventBus(new LocalContactDaoEvent());
			}
		} catch (ClassCastException e) {
			Log.i(LOG_TAG, e.toString());
		}
	}

	@Override
	public LocalContact getDataById(String key) {
		LocalContact localContact = null;
		try {
			if (null != localContactDao && !TextUtils.isEmpty(key)) {
				localContact = localContactDao.load(key);
				// On a miss, the key is passed to ContactMgr.getDelUserInfo, and this method still
				// returns null.
				if(localContact == null)
					ContactMgr.getInstance().getDelUserInfo(key);
			}
		} catch (ClassCastException e) {
			Log.i(LOG_TAG, e.toString());
		}
		return localContact;
	}

	@Override
	public List getAllData() {
		return null;
	}

	public List<LocalContact> tempQueryContact(String searchContent,int limit) {
		List<LocalContact> localContactList = null;
		QueryBuilder<LocalContact> queryBuilder = localContactDao.queryBuilder();
		// Matches any phone containing the text; for example, "138" matches "13812345678". A % or
		// _ in the text acts as a LIKE wildcard. Results are sorted by ascending Uid.
		queryBuilder.where(LocalContactDao.Properties.Phone.like("%" + searchContent + "%"));
		queryBuilder.orderAsc(LocalContactDao.Properties.Uid);
 		 // A limit of 0 or less means no limit.
 		 if(limit>0){
		 	queryBuilder.limit(limit);
		 }
		localContactList = queryBuilder.list();
		return localContactList;
	}
	
	public ArrayList<String> getAllPhone() {
		List<LocalContact> contactList = getAllData();
		ArrayList<String> allPhoneList = new ArrayList<String>();
		if(contactList != null){
			for (LocalContact contact: contactList ) {
				allPhoneList.add(contact.getPhone());
			}
		}
		return allPhoneList;
	}

	@Override
	public boolean hasKey(String key) {
		boolean bRet = false;
		if (null != localContactDao && !TextUtils.isEmpty(key)) {
			QueryBuilder<LocalContact> qb = localContactDao.queryBuilder();
			// Counts the rows whose Uid equals the key, in SQL, without loading them.
			qb.where(LocalContactDao.Properties.Uid.eq(key));
			long count = qb.buildCount().count();
			if (count > 0) {
				bRet = true;
			}
		}
		return bRet;
	}

	@Override
	public long getTotalCount() {
		long count = 0;
		if (null == localContactDao) {
		} else {
			QueryBuilder<LocalContact> qb = localContactDao.queryBuilder();
			count = qb.buildCount().count();
		}
		return count;
	}

	@Override
	public void deleteAll() {
		if (null != localContactDao) {
			localContactDao.deleteAll();
		}
	}
	
	public LocalContact getContactByUid(String uid) {
		// Goes through getDataById, so a blank uid gives null and a miss is also passed to
		// ContactMgr.
		return this.getDataById(uid);
	}
	
	public LocalContact getContactByMail(String mail) {
		LocalContact localContact = null;
		if (null != localContactDao) {
			QueryBuilder<LocalContact> qb = localContactDao.queryBuilder();
			qb.where(LocalContactDao.Properties.Mail.eq(mail));
			try {
				// unique() returns null when nothing matches and throws when several contacts
				// share the mail; the catch turns that case into null as well.
				localContact = qb.unique();
			} catch (Exception noUse) {
			}
		}
		return localContact;
	}

	@Override
	public void notifyEventBus(IEventType eventType) {
		EventBus.getDefault().post(eventType);

	}


	public void release() {
		instance = null;
	}





	public List<LocalContact> queryContactForSearch(String searchKey,int limit) {
		List<LocalContact> localContactList = null;
		QueryBuilder<LocalContact> queryBuilder = localContactDao.queryBuilder();
		// Both branches use the same condition, name OR phone containing the key, and differ only
		// in whether a limit is set.
		if(limit>0){
		queryBuilder.whereOr(
				LocalContactDao.Properties.Name.like("%" + searchKey + "%"), LocalContactDao.Properties.Phone.like("%" + searchKey + "%"));
			queryBuilder.limit(limit);
		}else{
			queryBuilder.whereOr(
					LocalContactDao.Properties.Name.like("%" + searchKey + "%"), LocalContactDao.Properties.Phone.like("%" + searchKey + "%"));
		}
		localContactList = queryBuilder.list();
		return localContactList;
	}
}
