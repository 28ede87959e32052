/*
 * Holds one folder record: a name, several Integer counters and flags, state and class strings, a
 * uuid and a type. All of these are boxed or String fields that start out null. The Integer id is
 * the only value either short constructor sets, while the full constructor assigns all seventeen
 * fields in declaration order. After __setDaoSession supplies a session, the cached folders DAO
 * serves delete, update and refresh, each of which passes this instance and throws DaoException
 * while no DAO is cached. The getters and setters store and return values as given, with no range
 * or null checks.
 */
package com.evrerel.qidian.app.db.bean;

import com.evrerel.qidian.app.db.dao.DaoSession;
import com.evrerel.qidian.app.db.dao.FoldersDao;

import de.greenrobot.dao.DaoException;

public class Folders {
    /**
     * The key is an Integer, while the other beans in this package use Long ids, so it holds at
     * most 2,147,483,647 and can be null before one is set.
     */
    private Integer id;
    private String name;
    /**
     * Like last_pushed, this is a 32-bit Integer, so any value above 2,147,483,647 must be
     * narrowed by the caller before it reaches setLast_updated.
     */
    private Integer last_updated;
    private Integer unread_count;
    private Integer visible_limit;
    /**
     * status and push_state are free-form Strings; nothing here limits them to a fixed set of
     * values.
     */
    private String status;
    private String push_state;
    private Integer last_pushed;
    private Integer flagged_count;
    private Integer integrate;
    private Integer top_group;
    private String poll_class;
    private String push_class;
    private String display_class;
    private String notify_class;
    private String uuid;
    private String type;

    /**
     * Written only in __setDaoSession, together with myDao.
     */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient FoldersDao myDao;


    public Folders() {
    }

    public Folders(Integer id) {
        this.id = id;
    }

    /**
     * Parameters follow field declaration order. Runs of the same type, such as the four Integers
     * last_pushed, flagged_count, integrate and top_group, or the four class Strings, let swapped
     * arguments compile without error.
     */
    public Folders(Integer id, String name, Integer last_updated, Integer unread_count, Integer visible_limit, String status, String push_state, Integer last_pushed, Integer flagged_count, Integer integrate, Integer top_group, String poll_class, String push_class, String display_class, String notify_class, String uuid, String type) {
        this.id = id;
        this.name = name;
        this.last_updated = last_updated;
        this.unread_count = unread_count;
        this.visible_limit = visible_limit;
        this.status = status;
        this.push_state = push_state;
        this.last_pushed = last_pushed;
        this.flagged_count = flagged_count;
        this.integrate = integrate;
        this.top_group = top_group;
        this.poll_class = poll_class;
        this.push_class = push_class;
        this.display_class = display_class;
        this.notify_class = notify_class;
        this.uuid = uuid;
        this.type = type;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session clears myDao, so the active methods below throw until a non-null session
        // is attached again.
        myDao = daoSession != null ? daoSession.getFoldersDao() : null;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getLast_updated() {
        return last_updated;
    }

    public void setLast_updated(Integer last_updated) {
        this.last_updated = last_updated;
    }

    public Integer getUnread_count() {
        return unread_count;
    }

    public void setUnread_count(Integer unread_count) {
        this.unread_count = unread_count;
    }

    public Integer getVisible_limit() {
        return visible_limit;
    }

    public void setVisible_limit(Integer visible_limit) {
        this.visible_limit = visible_limit;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPush_state() {
        return push_state;
    }

    public void setPush_state(String push_state) {
        this.push_state = push_state;
    }

    public Integer getLast_pushed() {
        return last_pushed;
    }

    public void setLast_pushed(Integer last_pushed) {
        this.last_pushed = last_pushed;
    }

    public Integer getFlagged_count() {
        return flagged_count;
    }

    public void setFlagged_count(Integer flagged_count) {
        this.flagged_count = flagged_count;
    }

    public Integer getIntegrate() {
        return integrate;
    }

    public void setIntegrate(Integer integrate) {
        this.integrate = integrate;
    }

    public Integer getTop_group() {
        return top_group;
    }

    public void setTop_group(Integer top_group) {
        this.top_group = top_group;
    }

    public String getPoll_class() {
        return poll_class;
    }

    public void setPoll_class(String poll_class) {
        this.poll_class = poll_class;
    }

    public String getPush_class() {
        return push_class;
    }

    public void setPush_class(String push_class) {
        this.push_class = push_class;
    }

    public String getDisplay_class() {
        return display_class;
    }

    public void setDisplay_class(String display_class) {
        this.display_class = display_class;
    }

    public String getNotify_class() {
        return notify_class;
    }

    public void setNotify_class(String notify_class) {
        this.notify_class = notify_class;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // Checking the cached DAO first turns a detached entity into a DaoException with a clear
        // message rather than a NullPointerException; update and refresh repeat the guard.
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
        // Hands over this object itself, so the DAO works from its current field values, including
        // id.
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
