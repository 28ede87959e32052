package com.evrerel.qidian.app.db.daohelper;

import com.evrerel.qidian.app.db.DbManager;
import com.evrerel.qidian.app.db.bean.MailMessages;
import com.evrerel.qidian.app.db.dao.MailMessagesDao;
import com.evrerel.qidian.app.event.base.IEventType;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * Helper for the mail message table. Only the read queries and deleteAll act on the table.
 */
public class MailMessageDaoHelper implements IDaoHelper {
	private static final String LOG_TAG = "MailMessageDaoHelper";
	private MailMessagesDao mailMessagesDao;
	private static MailMessageDaoHelper instance;

	public MailMessagesDao getMailMessageDao() {
		return mailMessagesDao;
	}

	public void setMailMessagesDao(MailMessagesDao mailMessagesDao) {
		this.mailMessagesDao = mailMessagesDao;
	}

	public MailMessageDaoHelper() {
		try {
			mailMessagesDao = DbManager.getInstance().getDaoSession().getMailMessagesDao();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static MailMessageDaoHelper getInstance() {
		if (null == instance) {
			instance = new MailMessageDaoHelper();
		}
		return instance;
	}

	@Override
	public <T> void addData(T t) {

	}

	@Override
	public <T> void addList(Iterable<T> t) {

	}

	@Override
	public <T> void updateData(T t) {

	}

	@Override
	public void deleteData(String key) {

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
		if (null != mailMessagesDao) {
			QueryBuilder<MailMessages> qb = mailMessagesDao.queryBuilder();
			qb.orderDesc(MailMessagesDao.Properties.Uid);
			return qb.list();
		}
		else
			return null;
	}

	// get certain message detail by uid
	@SuppressWarnings("unchecked")
	public <T> T getDataByUid(String uid) {
		if (null != mailMessagesDao) {
			QueryBuilder<MailMessages> qb = mailMessagesDao.queryBuilder();
			qb.where(MailMessagesDao.Properties.Uid.eq(uid));
			return (T) qb.list().get(0);
		}
		else
			return null;
	}

	/**
	 * Returns the messages in one folder, skipping rows with a null Uid, sorted by Uid descending.
	 */
	public List getData(int folderID) {
		if (null != mailMessagesDao) {
			QueryBuilder<MailMessages> qb = mailMessagesDao.queryBuilder();
			qb.where(MailMessagesDao.Properties.Folder_id.eq(folderID),
					MailMessagesDao.Properties.Uid.isNotNull()
			);
			qb.orderDesc(MailMessagesDao.Properties.Uid);
			return qb.list();
		}
		else
			return null;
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
		if (null != mailMessagesDao) {
			mailMessagesDao.deleteAll();
		}
	}

	/**
	 * A negative folderID returns 0 without querying. Rows with Read equal to 0 are counted, and a
	 * positive limit is added to the count query.
	 */
	public long getUnreadCount(int limit, int folderID) {
		long count = 0;
		if (folderID >= 0) {
			if (null != mailMessagesDao) {
				QueryBuilder<MailMessages> qb = mailMessagesDao.queryBuilder();
				qb.where(MailMessagesDao.Properties.Read.eq(0), MailMessagesDao.Properties.Folder_id
						.eq(folderID));
				if (limit > 0) {
					qb.limit(limit);
				}
				count = qb.buildCount().count();
			}
			else
				return 0;

		}
		return count;
	}

	/**
	 * Matches messages whose subject contains the text, newest Date first. A limit of 0 or less
	 * means no limit.
	 */
	public List<MailMessages> queryMailForSearch(String searchContent, int limit) {
		QueryBuilder<MailMessages> queryBuilder = mailMessagesDao.queryBuilder();
		queryBuilder.where(MailMessagesDao.Properties.Subject.like("%" + searchContent + "%"));
		if(limit>0){
			queryBuilder.limit(limit);
		}
		queryBuilder.orderDesc(MailMessagesDao.Properties.Date);
		return  queryBuilder.list();

	}

	@Override
	public void notifyEventBus(IEventType eventType) {

	}

	/**
	 * Clears the cached instance so the next getInstance() builds a new helper.
	 */
	public void release() {
		instance = null;
	}

}
