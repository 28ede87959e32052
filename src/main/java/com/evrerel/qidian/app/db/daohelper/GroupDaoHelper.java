/*
 * Stores chat groups through greenDAO's GroupEQDao behind a lazily created singleton. Rows are
 * reached two ways: deleteData and getDataById take the numeric primary key as a string, while
 * hasKey and the group lookups match the separate Group_id column. Members live in one string
 * joined by ";" and are split back into a list on read. If the DAO lookup in the constructor
 * fails, the field stays null and each method then does nothing or returns null or 0. Unlike the
 * other helpers here, writes post no events.
 */
package com.evrerel.qidian.app.db.daohelper;

import android.text.TextUtils;
import android.util.Log;

import com.evrerel.qidian.app.db.DbManager;
import com.evrerel.qidian.app.db.DbConstants.GroupDbContants;
import com.evrerel.qidian.app.db.bean.GroupEQ;
import com.evrerel.qidian.app.db.dao.GroupEQDao;
import com.evrerel.qidian.app.event.base.IEventType;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.util.Arrays;
import java.util.List;

/*
 * 数据库格式转化处理：
 * android端使用Arrays.asList(members.split(";"));
 */


public class GroupDaoHelper implements IDaoHelper {
	private static final String LOG_TAG = "GroupDaoHelper";
	private static GroupDaoHelper instance;
	private GroupEQDao groupDao;

	public static GroupDaoHelper getInstance() {
		if (instance == null) {
			instance = new GroupDaoHelper();
		}
		return instance;
	}

	private GroupDaoHelper() {
		try {
			groupDao = DbManager.getInstance().getDaoSession().getGroupEQDao();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public <T> void addData(T t) {
		try{
            if(null != groupDao && null != t){
            	// Replaces any row with the same primary key; a non-GroupEQ argument is logged and
            	// skipped.
            	groupDao.insertOrReplace((GroupEQ)t);
            }
		}
        catch(ClassCastException e){
            Log.i(LOG_TAG, e.toString());
        }
	}

	@Override
	public <T> void addList(Iterable<T> t) {
		try{
			if(null != groupDao && null != t){
				// The cast needs an actual List: any other Iterable throws here, is logged, and
				// nothing is written. A List is written in one transaction.
				groupDao.insertOrReplaceInTx((List<GroupEQ>) t);
			}
		}
		catch(ClassCastException e){
			Log.i(LOG_TAG, e.toString());
		}
	}

	@Override
	public <T> void updateData(T t) {
        try{
            if(null != groupDao && null != t){
            	groupDao.update((GroupEQ)t);
            }
        }
        catch(ClassCastException e){
            Log.i(LOG_TAG, e.toString());
        }
	}

	@Override
	public void deleteData(String key) {
        if(null != groupDao && !TextUtils.isEmpty(key)){
        	// The key must be a decimal long string; for example, "42" deletes the row whose
        	// primary key is 42.
        	groupDao.deleteByKey(Long.parseLong(key));
        }
	}

	@Override
	public <T> void deleteList(Iterable<T> t) {
        try{
        	if(null != groupDao && null != t){
        		groupDao.deleteInTx((List<GroupEQ>) t);
            }
        }
        catch(ClassCastException e){
            Log.i(LOG_TAG, e.toString());
        }
	}

	@Override
	public GroupEQ getDataById(String key) {
		GroupEQ group = null;
        try{
        	if(null != groupDao && !TextUtils.isEmpty(key)){
        		group = groupDao.load(Long.parseLong(key));
            }
        }
        catch(ClassCastException e){
            Log.i(LOG_TAG, e.toString());
        }
		return group;
	}

	@Override
	public List getAllData() {
		List<GroupEQ> groups = null;
		if(null != groupDao){
			QueryBuilder<GroupEQ> qb = groupDao.queryBuilder();
            groups = qb.list();
        }
		return groups;
	}

	@Override
	public boolean hasKey(String group_id) {
		boolean bRet = false;
		if(null != groupDao && !TextUtils.isEmpty(group_id)){
			QueryBuilder<GroupEQ> qb = groupDao.queryBuilder();
			qb.where(GroupEQDao.Properties.Group_id.eq(group_id));
            // Counts matching rows in SQL instead of loading them.
            long count = qb.buildCount().count();
            if(count > 0){
               bRet =  true;
            }
        }
		return bRet;
	}

	@Override
	public long getTotalCount() {
		long count = 0;
		if(null == groupDao){}
        else{
            QueryBuilder<GroupEQ> qb = groupDao.queryBuilder();
            count = qb.buildCount().count();
        }
		return count;
	}

	@Override
	public void deleteAll() {
        if(null != groupDao){
            groupDao.deleteAll();
        }
	}

	@Override
	public void notifyEventBus(IEventType eventType) {
		EventBus.getDefault().post(eventType);
	}
	
	public List getMembersFromGroup(String group_id) {
		List members = null;
		if(null != groupDao){
			QueryBuilder<GroupEQ> qb = groupDao.queryBuilder();
			qb.where(GroupEQDao.Properties.Group_id.eq(group_id));
			// Callers need a row with this group_id to exist, for example one confirmed by hasKey,
			// because the first result is taken directly.
			GroupEQ group = qb.list().get(0);
			// split drops trailing empty strings but keeps inner ones: "a;;b;" gives [a, , b].
			// Arrays.asList returns a fixed-size list, so callers cannot add or remove members
			// through it.
			members = Arrays.asList(group.getMembers().split(";"));
        }
		return members;
	}
	
	public GroupEQ getGroupByGroupId(String group_id) {
		GroupEQ group = null;
		if(null != groupDao){
			QueryBuilder<GroupEQ> qb = groupDao.queryBuilder();
			qb.where(GroupEQDao.Properties.Group_id.eq(group_id));
			// Returns null when no row has this group_id; otherwise the first match is used.
			if(qb.list().size() == 0)
				return group;
			group = qb.list().get(0);
        }
		return group;
	}
	
	public List getGroupIsSaved() {
		List groups = null;
		if(null != groupDao){
			QueryBuilder<GroupEQ> qb = groupDao.queryBuilder();
			// Only groups whose Save column equals the SAVE constant are returned.
			qb.where(GroupEQDao.Properties.Save.eq(GroupDbContants.SAVE));
			groups = qb.list();
        }
		return groups;
	}

	public void release() {
		// The next getInstance() builds a new helper that fetches the DAO again.
		instance = null;
	}
}
