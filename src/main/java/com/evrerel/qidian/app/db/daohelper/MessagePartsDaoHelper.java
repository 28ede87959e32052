/*
 * Implements the IDaoHelper contract for the MessagePartsDao, but only deleteAll() touches the
 * database. Every other method is empty or returns null, false or 0. The single instance comes
 * from getInstance() and is dropped by release().
 */
package com.evrerel.qidian.app.db.daohelper;

import com.evrerel.qidian.app.db.DbManager;
import com.evrerel.qidian.app.db.dao.MessagePartsDao;
import com.evrerel.qidian.app.event.base.IEventType;

import java.util.List;

public class MessagePartsDaoHelper implements IDaoHelper {

    private static final String LOG_TAG = "MessagePartsDaoHelper";
    private MessagePartsDao messagePartsDao;

    private static MessagePartsDaoHelper instance;

    /**
     * Private, so getInstance() is the only way to obtain a helper; a failed DAO lookup leaves the
     * field null.
     */
    private MessagePartsDaoHelper() {
        try {
            messagePartsDao = DbManager.getInstance().getDaoSession().getMessagePartsDao();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static MessagePartsDaoHelper getInstance() {
        if (instance == null) {
            instance = new MessagePartsDaoHelper();
        }
        return instance;
    }

    @Override
    public <T> void addData(T data) {

    }

    @Override
    public <T> void addList(Iterable<T> list) {

    }

    @Override
    public <T> void updateData(T data) {

    }

    @Override
    public void deleteData(String key) {

    }

    @Override
    public <T> void deleteList(Iterable<T> list) {

    }

    @Override
    public <T> T getDataById(String key) {
        // Returns null for any key.
        return null;
    }

    @Override
    public List getAllData() {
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
        // Clears the whole table when the DAO was obtained; nothing is posted, and notifyEventBus
        // is empty anyway.
        if (messagePartsDao != null) {
            messagePartsDao.deleteAll();
        }
    }

    @Override
    public void notifyEventBus(IEventType eventType) {

    }

    public void release() {
        // Drops the shared instance so the next getInstance() builds a new one with a fresh DAO
        // lookup.
        instance = null;
    }

}
