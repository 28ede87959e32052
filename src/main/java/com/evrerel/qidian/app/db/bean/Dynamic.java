/*
 * Holds one dynamic record whose numeric fields start at -1 rather than null or 0. An object made
 * by the no-argument or id-only constructor therefore carries -1 in every numeric field it does
 * not set. Getters and setters pass values straight through, and the full constructor overwrites
 * every field except progress, with null if given. The delete, update and refresh methods reach
 * storage only through the DAO cached by __setDaoSession and throw DaoException while none is
 * cached.
 */
package com.evrerel.qidian.app.db.bean;

import com.evrerel.qidian.app.db.dao.DaoSession;
import com.evrerel.qidian.app.db.dao.DynamicDao;

import de.greenrobot.dao.DaoException;

public class Dynamic {
    /**
     * Field initializers run before any constructor body, so Dynamic(Long) replaces only
     * dynamicId. For example, after new Dynamic(5L), getRead() still returns -1 and getContent()
     * returns null.
     */
    private Long dynamicId = -1l;
    /**
     * taskId is a primitive long, so it can never be null, and both its setter and the full
     * constructor need an actual value.
     */
    private long  taskId = -1l;
    private Integer read = -1;
    private Integer voiceRead = -1;
    private Integer type = -1;
    private Integer contentType = -1;
    private Long timeOfCreate = -1l;
    private Long timeOfUpdate = -1l;
    private Integer action = -1;
    private Long packetId = -1l;
    private String content;
    private String  creator;
    /**
     * Public, with no getter or setter, and no constructor assigns it. It stays 0 until code
     * writes the field directly.
     */
    public int progress = 0;

    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient DynamicDao myDao;

    public Dynamic() {
    }

    public Dynamic(Long dynamicId) {
        this.dynamicId = dynamicId;
    }

    /**
     * Argument order differs from field declaration order: content comes between type and
     * contentType, and creator follows contentType. Check this order, not the field list, when
     * calling it or adding a field.
     */
    public Dynamic(Long dynamicId, long taskId, Integer read, Integer voiceRead, Integer type, String content, Integer contentType, String creator, Long timeOfCreate, Long timeOfUpdate, Integer action, Long packetId) {
        this.dynamicId = dynamicId;
        this.taskId = taskId;
        this.read = read;
        this.voiceRead = voiceRead;
        this.type = type;
        this.content = content;
        this.contentType = contentType;
        this.creator = creator;
        this.timeOfCreate = timeOfCreate;
        this.timeOfUpdate = timeOfUpdate;
        this.action = action;
        this.packetId = packetId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session clears myDao, which makes delete, update and refresh throw DaoException.
        myDao = daoSession != null ? daoSession.getDynamicDao() : null;
    }

    public Long getDynamicId() {
        return dynamicId;
    }

    public void setDynamicId(Long dynamicId) {
        this.dynamicId = dynamicId;
    }

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }


    public Integer getRead() {
        return read;
    }

    public void setRead(Integer read) {
        this.read = read;
    }

    public Integer getVoiceRead() {
        return voiceRead;
    }

    public void setVoiceRead(Integer voiceRead) {
        this.voiceRead = voiceRead;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Integer getContentType() {
        return contentType;
    }

    public void setContentType(Integer contentType) {
        this.contentType = contentType;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public Long getTimeOfCreate() {
        return timeOfCreate;
    }

    public void setTimeOfCreate(Long timeOfCreate) {
        this.timeOfCreate = timeOfCreate;
    }

    public Long getTimeOfUpdate() {
        return timeOfUpdate;
    }

    public void setTimeOfUpdate(Long timeOfUpdate) {
        this.timeOfUpdate = timeOfUpdate;
    }

    public Integer getAction() {
        return action;
    }

    public void setAction(Integer action) {
        this.action = action;
    }

    public Long getPacketId() {
        return packetId;
    }

    public void setPacketId(Long packetId) {
        this.packetId = packetId;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // Guard against a detached entity; the same check opens update and refresh, so all three
        // fail with DaoException rather than a NullPointerException.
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
