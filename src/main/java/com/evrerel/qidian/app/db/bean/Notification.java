package com.evrerel.qidian.app.db.bean;

import com.evrerel.qidian.app.db.dao.DaoSession;
import com.evrerel.qidian.app.db.dao.NotificationDao;

import de.greenrobot.dao.DaoException;

/**
 * Entity mapped to table "NOTIFICATION".
 * Notify flags of one conversation address (DbConstants.Notification: 0 = notify).
 */
public class Notification {

    private Long id;
    private String _address;
    private int _notify;
    private int _notify_detail;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient NotificationDao myDao;

    public Notification() {
    }

    public Notification(Long id) {
        this.id = id;
    }

    public Notification(Long id, String _address, int _notify, int _notify_detail) {
        this.id = id;
        this._address = _address;
        this._notify = _notify;
        this._notify_detail = _notify_detail;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getNotificationDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String get_address() {
        return _address;
    }

    public void set_address(String _address) {
        this._address = _address;
    }

    public int get_notify() {
        return _notify;
    }

    public void set_notify(int _notify) {
        this._notify = _notify;
    }

    public int get_notify_detail() {
        return _notify_detail;
    }

    public void set_notify_detail(int _notify_detail) {
        this._notify_detail = _notify_detail;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

}
