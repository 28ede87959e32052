/*
 * Shared contract for the database helpers: single and batch writes, key lookups, counts, a
 * table-wide delete, and posting change events through notifyEventBus.
 */
package com.evrerel.qidian.app.db.daohelper;

import com.evrerel.qidian.app.event.base.IEventType;

import java.util.List;

public interface IDaoHelper {
	public <T> void addData(T t);

	public <T> void addList(Iterable<T> t);

	public <T> void updateData(T t);

	public void deleteData(String key);

	public <T> void deleteList(Iterable<T> t);

	public <T> T getDataById(String key);

	public List getAllData();

	public boolean hasKey(String key);

	public long getTotalCount();

	public void deleteAll();
	
	public void notifyEventBus(IEventType eventType);
}
