package com.evrerel.qidian.app.db.bean;

import com.evrerel.qidian.app.db.dao.DaoSession;
import com.evrerel.qidian.app.db.dao.OrganizationDao;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;

/**
 * Entity mapped to table "ORGANIZATION".
 * A department of the corporate directory; the key org_corp_key is corp_id + org_id, parent_id "0" marks the root.
 */
public class Organization implements Serializable {

    private String org_corp_key;
    private String corp_id;
    private String org_id;
    private String name;
    private String parent_id;
    private Integer priority_level;
    private Integer contact_count;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient OrganizationDao myDao;

    public Organization() {
    }

    public Organization(String org_corp_key) {
        this.org_corp_key = org_corp_key;
    }

    public Organization(String org_corp_key, String corp_id, String org_id, String name, String parent_id, Integer priority_level, Integer contact_count) {
        this.org_corp_key = org_corp_key;
        this.corp_id = corp_id;
        this.org_id = org_id;
        this.name = name;
        this.parent_id = parent_id;
        this.priority_level = priority_level;
        this.contact_count = contact_count;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getOrganizationDao() : null;
    }

    public String getOrg_corp_key() {
        return org_corp_key;
    }

    public void setOrg_corp_key(String org_corp_key) {
        this.org_corp_key = org_corp_key;
    }

    public String getCorp_id() {
        return corp_id;
    }

    public void setCorp_id(String corp_id) {
        this.corp_id = corp_id;
    }

    public String getOrg_id() {
        return org_id;
    }

    public void setOrg_id(String org_id) {
        this.org_id = org_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParent_id() {
        return parent_id;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    public Integer getPriority_level() {
        return priority_level;
    }

    public void setPriority_level(Integer priority_level) {
        this.priority_level = priority_level;
    }

    public Integer getContact_count() {
        return contact_count;
    }

    public void setContact_count(Integer contact_count) {
        this.contact_count = contact_count;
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
