/*
 * Wraps the greenDAO FoldersDao for mail folders behind a lazily created singleton. After each
 * successful insert it posts a MailFolderCreateEvent on the default EventBus so listeners can
 * refresh. The DAO is fetched from DbManager's session when the instance is built. If that lookup
 * throws, the field stays null and the query methods return null or 0 instead of touching the
 * database.
 */
package com.evrerel.qidian.app.db.daohelper;

import android.util.Log;

import com.evrerel.qidian.app.db.DbManager;
import com.evrerel.qidian.app.db.bean.Folders;
import com.evrerel.qidian.app.db.dao.FoldersDao;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.app.event.mail.MailFolderCreateEvent;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.util.List;

public class FoldersDaoHelper implements IDaoHelper {
	private static final String LOG_TAG = "FolderDaoHelper";
	/**
	 * Null when the session lookup in the constructor failed; each query method checks this first.
	 */
	private FoldersDao folderDao;
	private static FoldersDaoHelper instance;

	public FoldersDao getFolderDao() {
		return folderDao;
	}

	public void setFolderDao(FoldersDao folderDao) {
		this.folderDao = folderDao;
	}

	private FoldersDaoHelper() {
		try {
			folderDao = DbManager.getInstance().getDaoSession().getFoldersDao();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static FoldersDaoHelper getInstance() {
		if (null == instance) {
			instance = new FoldersDaoHelper();
		}
		return instance;
	}

	@Override
	public <T> void addData(T t) {
        try {
            if (null != folderDao && null != t) {
                // insertOrReplace overwrites a row with the same primary key, so re-adding a
                // folder updates it rather than duplicating it. A non-Folders argument jumps to
                // the catch, and no event is posted.
                folderDao.insertOrReplace((Folders) t);
                notifyEventBus(new MailFolderCreateEvent());
            }
        }
        catch (ClassCastException e) {
            Log.e(LOG_TAG, e.toString());
        }
	}

	public <T> void updateData(T t) {
	}

	public void deleteData(String key) {

	}

	@Override
	public <T> void addList(Iterable<T> t) {
		try{
            if(null != folderDao && null != t){
            	folderDao.insertOrReplaceInTx((List<Folders>) t);
            	notifyEventBus(new MailFolderCreateEvent());
            }
		}catch(Exception noUse){
			notifyEventBus(new MailFolderCreateEvent(MailFolderCreateEvent.FOLDER_CREATE_FAILED));
        }
	}

	@Override
	public <T> void deleteList(Iterable<T> t) {
		
	}

	@Override
	public <T> T getDataById(String key) {
		return null;
	}

	@Override
	public List getAllData() {
		if (null == folderDao) {
			return null;
		}

		QueryBuilder<Folders> qb = folderDao.queryBuilder();
		return qb.list();
	}
	public List getMoveableFolder() {
		if (null == folderDao) {
			return null;
		}

		// No condition is added, so this returns every folder, the same rows as getAllData.
		QueryBuilder<Folders> qb = folderDao.queryBuilder();
    
		return qb.list();
	}
	
	@Override
	public boolean hasKey(String key) {
		return false;
	}

	@Override
	public long getTotalCount() {
		return 0;
	}

	@Override
	public void deleteAll() {
        if (null != folderDao) {
        	folderDao.deleteAll();
        }
		
	}
	@Override
	public void notifyEventBus(IEventType eventType) {
		EventBus.getDefault().post(eventType);
	}

	/**
	 * Returns the id of the account's folder with this exact name. Returns 0 when there is no match
	 * or no DAO.
	 */
	public int getFolderId(String folderName, String uuid) {
		int id = 0;
		if (null == folderDao) {
			return id;
		}
		QueryBuilder<Folders> qb = folderDao.queryBuilder();
		// Both conditions are ANDed, so a name only matches among the rows with the given uuid;
		// when several match, the first listed row wins.
		qb.where(FoldersDao.Properties.Name.eq(folderName), FoldersDao.Properties.Uuid.eq(uuid));

		if (qb.list().size() > 0) {
			id = qb.list().get(0).getId();
		}
		return id;
	}

	public String getFolderNameById(long folderId) {
		if (null == folderDao) {
			return null;
		}

		QueryBuilder<Folders> qb = folderDao.queryBuilder();
		qb.where(FoldersDao.Properties.Id.eq(folderId));

		if (qb.list().size() > 0) {
			return qb.list().get(0).getName();
		}

		return null;
	}

	public void release() {
		// The next getInstance() builds a new helper that fetches the DAO from the session again.
		instance = null;
	}
}
