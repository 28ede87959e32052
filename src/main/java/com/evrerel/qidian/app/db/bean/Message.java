/*
 * Holds one row of the message table as plain fields. It can be built empty, from its key, or from
 * every column at once, and is read and written through its getters and setters. Once
 * __setDaoSession has attached it to a DaoSession, delete, update and refresh hand the entity to
 * that session's MessageDao. On an entity never attached, or attached with a null session, those
 * three calls throw DaoException instead. jimaoId has two setters, one taking a Long and one a
 * long, and both write the same field.
 */
package com.evrerel.qidian.app.db.bean;

import com.evrerel.qidian.app.db.dao.DaoSession;
import com.evrerel.qidian.app.db.dao.MessageDao;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;

/**
 * Entity mapped to table "MESSAGE".
 * A chat message of a conversation (conversation_id is the conversation's _id as text). The triggers of
 * RcsOpenHelper copy each inserted message onto its conversation and recount total_count/unread_count (read = 1).
 */
public class Message implements Serializable {

    private Long id;
    private String conversation_id;
    private String packet_id;
    private String address;
    private String content;
    /**
     * These are primitive columns, so a fresh Message() holds 0 in each until it is set.
     */
    private int content_type;
    private int send_recv;
    private int status;
    private int read;
    private java.util.Date time;
    private String thumb_url;
    private String middle_url;
    private String origin_url;
    private String duration;
    private String scale;
    /**
     * Integer rather than int, so these two can be null, and a fresh Message() holds null in both.
     */
    private Integer play;
    private Integer task;
    /**
     * Nullable Long; the two setJimaoId overloads below decide which one a caller reaches.
     */
    private Long jimaoId;
    private String atContacts;
    private String title;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient MessageDao myDao;

    public Message() {
    }

    /**
     * Every other field keeps its default, which is null for objects and 0 for the int columns.
     */
    public Message(Long id) {
        this.id = id;
    }

    /**
     * Assigns every column in the same order as the fields are declared, for building a complete
     * row in one call.
     */
    public Message(Long id, String conversation_id, String packet_id, String address, String content, int content_type, int send_recv, int status, int read, java.util.Date time, String thumb_url, String middle_url, String origin_url, String duration, String scale, Integer play, Integer task, Long jimaoId, String atContacts, String title) {
        this.id = id;
        this.conversation_id = conversation_id;
        this.packet_id = packet_id;
        this.address = address;
        this.content = content;
        this.content_type = content_type;
        this.send_recv = send_recv;
        this.status = status;
        this.read = read;
        this.time = time;
        this.thumb_url = thumb_url;
        this.middle_url = middle_url;
        this.origin_url = origin_url;
        this.duration = duration;
        this.scale = scale;
        this.play = play;
        this.task = task;
        this.jimaoId = jimaoId;
        this.atContacts = atContacts;
        this.title = title;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session leaves myDao null, which makes delete, update and refresh throw.
        myDao = daoSession != null ? daoSession.getMessageDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getConversation_id() {
        return conversation_id;
    }

    public void setConversation_id(String conversation_id) {
        this.conversation_id = conversation_id;
    }

    public String getPacket_id() {
        return packet_id;
    }

    public void setPacket_id(String packet_id) {
        this.packet_id = packet_id;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getContent_type() {
        return content_type;
    }

    public void setContent_type(int content_type) {
        this.content_type = content_type;
    }

    public int getSend_recv() {
        return send_recv;
    }

    public void setSend_recv(int send_recv) {
        this.send_recv = send_recv;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getRead() {
        return read;
    }

    public void setRead(int read) {
        this.read = read;
    }

    public java.util.Date getTime() {
        return time;
    }

    public void setTime(java.util.Date time) {
        this.time = time;
    }

    public String getThumb_url() {
        return thumb_url;
    }

    public void setThumb_url(String thumb_url) {
        this.thumb_url = thumb_url;
    }

    public String getMiddle_url() {
        return middle_url;
    }

    public void setMiddle_url(String middle_url) {
        this.middle_url = middle_url;
    }

    public String getOrigin_url() {
        return origin_url;
    }

    public void setOrigin_url(String origin_url) {
        this.origin_url = origin_url;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getScale() {
        return scale;
    }

    public void setScale(String scale) {
        this.scale = scale;
    }

    public Integer getPlay() {
        return play;
    }

    public void setPlay(Integer play) {
        this.play = play;
    }

    public Integer getTask() {
        return task;
    }

    public void setTask(Integer task) {
        this.task = task;
    }

    public Long getJimaoId() {
        return jimaoId;
    }

    /**
     * Chosen for boxed or null arguments; setJimaoId(null) resolves here.
     */
    public void setJimaoId(Long jimaoId) {
        this.jimaoId = jimaoId;
    }

    public String getAtContacts() {
        return atContacts;
    }

    public void setAtContacts(String atContacts) {
        this.atContacts = atContacts;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** Also takes a primitive: senders pass plain numbers (0 = not a jimao message). */
    public void setJimaoId(long jimaoId) {
        // Java prefers widening over boxing, so setJimaoId(0) with an int literal, or any long
        // argument, resolves to this overload. It boxes the value into the same field the Long
        // setter writes.
        this.jimaoId = jimaoId;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // Checked first so that a detached entity fails with a DaoException that names the cause,
        // not with a NullPointerException.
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
        // Overwrites this entity's fields with the values stored in its row.
        myDao.refresh(this);
    }

}
