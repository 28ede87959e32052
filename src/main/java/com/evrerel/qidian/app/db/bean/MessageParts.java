package com.evrerel.qidian.app.db.bean;

import com.evrerel.qidian.app.db.dao.DaoSession;
import com.evrerel.qidian.app.db.dao.MessagePartsDao;

import de.greenrobot.dao.DaoException;

/**
 * Entity mapped to table "message_parts".
 * A part of a stored mail; root is the top part (set to the part's own id by RcsOpenHelper's trigger).
 */
public class MessageParts {

    private Integer id;
    private Integer root;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient MessagePartsDao myDao;

    public MessageParts() {
    }

    public MessageParts(Integer id) {
        this.id = id;
    }

    public MessageParts(Integer id, Integer root) {
        this.id = id;
        this.root = root;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getMessagePartsDao() : null;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getRoot() {
        return root;
    }

    public void setRoot(Integer root) {
        this.root = root;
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
