package com.evrerel.qidian.app.db.bean;

import com.evrerel.qidian.app.db.dao.DaoSession;
import com.evrerel.qidian.app.db.dao.RemoteAppInfoDao;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;

/**
 * Entity mapped to table "REMOTE_APP_INFO".
 */
public class RemoteAppInfo implements Serializable {

    private String pkg_name;
    private String user_account;
    private String app_source;
    private String source_unique;
    private String mobile_unique;
    private String imei;
    private String install_status;
    private String transfer_result;
    /**
     * Primary key, mapped to the last column (index 8). It stays null until the DAO writes back
     * the generated row id after an insert.
     */
    private Long _id;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient RemoteAppInfoDao myDao;

    public RemoteAppInfo() {
    }

    public RemoteAppInfo(Long _id) {
        this._id = _id;
    }

    /**
     * Parameter order must match column order 0..8, because RemoteAppInfoDao.readEntity passes
     * cursor values by position. All fields but _id are String, so reordering them would swap
     * values without a compile error.
     */
    public RemoteAppInfo(String pkg_name, String user_account, String app_source, String source_unique, String mobile_unique, String imei, String install_status, String transfer_result, Long _id) {
        this.pkg_name = pkg_name;
        this.user_account = user_account;
        this.app_source = app_source;
        this.source_unique = source_unique;
        this.mobile_unique = mobile_unique;
        this.imei = imei;
        this.install_status = install_status;
        this.transfer_result = transfer_result;
        this._id = _id;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Only the DAO calls this when it attaches the entity. Both session fields are transient,
        // so a deserialized copy arrives detached.
        this.daoSession = daoSession;
        // A null session leaves myDao null, so delete, update and refresh throw DaoException until
        // the entity is attached again.
        myDao = daoSession != null ? daoSession.getRemoteAppInfoDao() : null;
    }

    public String getPkg_name() {
        return pkg_name;
    }

    public void setPkg_name(String pkg_name) {
        this.pkg_name = pkg_name;
    }

    public String getUser_account() {
        return user_account;
    }

    public void setUser_account(String user_account) {
        this.user_account = user_account;
    }

    public String getApp_source() {
        return app_source;
    }

    public void setApp_source(String app_source) {
        this.app_source = app_source;
    }

    public String getSource_unique() {
        return source_unique;
    }

    public void setSource_unique(String source_unique) {
        this.source_unique = source_unique;
    }

    public String getMobile_unique() {
        return mobile_unique;
    }

    public void setMobile_unique(String mobile_unique) {
        this.mobile_unique = mobile_unique;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getInstall_status() {
        return install_status;
    }

    public void setInstall_status(String install_status) {
        this.install_status = install_status;
    }

    public String getTransfer_result() {
        return transfer_result;
    }

    public void setTransfer_result(String transfer_result) {
        this.transfer_result = transfer_result;
    }

    public Long get_id() {
        return _id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // Entities built with new, or deserialized, have no DAO until they are inserted or loaded
        // through RemoteAppInfoDao.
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
