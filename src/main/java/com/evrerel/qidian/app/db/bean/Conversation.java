/*
 * Holds one conversation row: a recipient address, a type, a top flag, message content-type,
 * content, status and send/receive strings, two counts and two Date fields. The full constructor
 * or the setters set these fields, and the getters return them unchanged, with no checks.
 * Attaching a session through __setDaoSession caches the conversation DAO. The delete, update and
 * refresh methods each pass this instance to that DAO and throw DaoException while it is null.
 */
package com.evrerel.qidian.app.db.bean;

import com.evrerel.qidian.app.db.dao.ConversationDao;
import com.evrerel.qidian.app.db.dao.DaoSession;

import de.greenrobot.dao.DaoException;

import java.util.Date;

public class Conversation {
    private Long id;
    private String recipient_address;
    /**
     * type is a primitive int, unlike the boxed fields around it, so it can never be null and is 0
     * after either short constructor.
     */
    private int    type;
    private Integer top;
    private String  msg_content_type;
    private String  msg_content;
    private String msg_status;
    private String msg_send_recv;
    private Integer total_count;
    private Integer unread_count;
    /**
     * Date is mutable, and getDate returns this same reference while setDate stores the caller's
     * object. A caller that changes either Date afterwards therefore changes this entity too, and
     * the same holds for edit_date.
     */
    private java.util.Date date;
    private java.util.Date edit_date;

    /**
     * Written only in __setDaoSession, together with myDao.
     */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient ConversationDao myDao;

    public Conversation() {
    }

    public Conversation(Long id) {
        this.id = id;
    }

    /**
     * Arguments follow field declaration order. The primitive type parameter requires a concrete
     * number, while the Integer counts and the Dates may be passed as null.
     */
    public Conversation(Long id, String recipient_address, int type, Integer top, String msg_content_type, String msg_content, String msg_status, String msg_send_recv, Integer total_count, Integer unread_count, Date date, Date edit_date) {
        this.id = id;
        this.recipient_address = recipient_address;
        this.type = type;
        this.top = top;
        this.msg_content_type = msg_content_type;
        this.msg_content = msg_content;
        this.msg_status = msg_status;
        this.msg_send_recv = msg_send_recv;
        this.total_count = total_count;
        this.unread_count = unread_count;
        this.date = date;
        this.edit_date = edit_date;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session leaves myDao null, so the active methods below throw until a non-null
        // session is attached again.
        myDao = daoSession != null ? daoSession.getConversationDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getRecipient_address() {
        return recipient_address;
    }

    public void setRecipient_address(String recipient_address) {
        this.recipient_address = recipient_address;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Integer getTop() {
        return top;
    }

    public void setTop(Integer top) {
        this.top = top;
    }

    public String getMsg_content_type() {
        return msg_content_type;
    }

    public void setMsg_content_type(String msg_content_type) {
        this.msg_content_type = msg_content_type;
    }

    public String getMsg_content() {
        return msg_content;
    }

    public void setMsg_content(String msg_content) {
        this.msg_content = msg_content;
    }

    public String getMsg_status() {
        return msg_status;
    }

    public void setMsg_status(String msg_status) {
        this.msg_status = msg_status;
    }

    public String getMsg_send_recv() {
        return msg_send_recv;
    }

    public void setMsg_send_recv(String msg_send_recv) {
        this.msg_send_recv = msg_send_recv;
    }

    public Integer getTotal_count() {
        return total_count;
    }

    public void setTotal_count(Integer total_count) {
        this.total_count = total_count;
    }

    public Integer getUnread_count() {
        return unread_count;
    }

    public void setUnread_count(Integer unread_count) {
        this.unread_count = unread_count;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Date getEdit_date() {
        return edit_date;
    }

    public void setEdit_date(Date edit_date) {
        this.edit_date = edit_date;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // Fails fast with DaoException on a detached entity instead of a NullPointerException;
        // update and refresh repeat this guard before touching the DAO.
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
