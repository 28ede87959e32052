package com.evrerel.qidian.app.db.bean;

import com.evrerel.qidian.app.db.dao.DaoSession;
import com.evrerel.qidian.app.db.dao.GroupEQDao;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;

/**
 * Entity mapped to table "GROUP_EQ".
 * A locally saved IM group; members are ';'-joined ids, save is DbConstants.GroupDbContants.SAVE/NOT_SAVE.
 */
public class GroupEQ implements Serializable {

    private Long id;
    private String group_id;
    private String subject;
    private String chairman;
    private String portrait;
    private String members;
    private int save;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient GroupEQDao myDao;

    public GroupEQ() {
    }

    public GroupEQ(Long id) {
        this.id = id;
    }

    public GroupEQ(Long id, String group_id, String subject, String chairman, String portrait, String members, int save) {
        this.id = id;
        this.group_id = group_id;
        this.subject = subject;
        this.chairman = chairman;
        this.portrait = portrait;
        this.members = members;
        this.save = save;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getGroupEQDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getChairman() {
        return chairman;
    }

    public void setChairman(String chairman) {
        this.chairman = chairman;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public String getMembers() {
        return members;
    }

    public void setMembers(String members) {
        this.members = members;
    }

    public int getSave() {
        return save;
    }

    public void setSave(int save) {
        this.save = save;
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
