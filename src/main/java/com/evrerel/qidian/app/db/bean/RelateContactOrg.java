package com.evrerel.qidian.app.db.bean;

import com.evrerel.qidian.app.db.dao.DaoSession;
import com.evrerel.qidian.app.db.dao.RelateContactOrgDao;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;

/**
 * Entity mapped to table "RELATE_CONTACT_ORG".
 * A user's membership of a department of a related corporation (same shape as ContactOrg, own table).
 */
public class RelateContactOrg implements Serializable {

    private Long _id;
    private String user_org_corp_key;
    private String uid;
    private String org_id;
    private String org_name;
    private String corp_id;
    private String duty;
    private String position;
    private Long priority;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient RelateContactOrgDao myDao;

    public RelateContactOrg() {
    }

    public RelateContactOrg(Long _id) {
        this._id = _id;
    }

    public RelateContactOrg(Long _id, String user_org_corp_key, String uid, String org_id, String org_name, String corp_id, String duty, String position, Long priority) {
        this._id = _id;
        this.user_org_corp_key = user_org_corp_key;
        this.uid = uid;
        this.org_id = org_id;
        this.org_name = org_name;
        this.corp_id = corp_id;
        this.duty = duty;
        this.position = position;
        this.priority = priority;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getRelateContactOrgDao() : null;
    }

    public Long get_id() {
        return _id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public String getUser_org_corp_key() {
        return user_org_corp_key;
    }

    public void setUser_org_corp_key(String user_org_corp_key) {
        this.user_org_corp_key = user_org_corp_key;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getOrg_id() {
        return org_id;
    }

    public void setOrg_id(String org_id) {
        this.org_id = org_id;
    }

    public String getOrg_name() {
        return org_name;
    }

    public void setOrg_name(String org_name) {
        this.org_name = org_name;
    }

    public String getCorp_id() {
        return corp_id;
    }

    public void setCorp_id(String corp_id) {
        this.corp_id = corp_id;
    }

    public String getDuty() {
        return duty;
    }

    public void setDuty(String duty) {
        this.duty = duty;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public Long getPriority() {
        return priority;
    }

    public void setPriority(Long priority) {
        this.priority = priority;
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
