/*
 * Holds one mail message row as a Serializable bean whose boxed fields map to stored columns, and
 * can write itself back through a session-bound DAO. A DaoSession passed to __setDaoSession
 * supplies the MailMessagesDao that delete, update and refresh delegate to, so those three work
 * only after that call with a non-null session. populateFromGetMessageCursor is a second way in:
 * it fills the bean from a query cursor by fixed column position, without touching the DAO. Both
 * DAO references are transient, so a deserialized copy comes back detached and must be re-attached
 * before any of the three active calls.
 */
package com.evrerel.qidian.app.db.bean;

import android.database.Cursor;

import com.evrerel.qidian.app.db.dao.DaoSession;
import com.evrerel.qidian.app.db.dao.MailMessagesDao;
import com.evrerel.qidian.k9mail_library.MessagingException;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;

/**
 * Every column uses a boxed type, so each field can be null until it is set, and the getters
 * return it unchanged.
 */
public class MailMessages implements Serializable {

    private Integer id;
    private Integer deleted;
    private Integer folder_id;
    private String uid;
    private String subject;
    private Long date;
    private String flags;
    private String sender_list;
    private String to_list;
    private String cc_list;
    private String bcc_list;
    private String reply_to_list;
    private Integer attachment_count;
    private Long internal_date;
    private String message_id;
    private String preview;
    private String mime_type;
    private Integer normalized_subject_hash;
    private Integer empty;
    private Integer read;
    private Integer flagged;
    private Integer answered;
    private Integer forwarded;
    private Integer message_part_id;
    private String uuid;
    private String html_body;
    private Integer is_task;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient MailMessagesDao myDao;


    /**
     * Leaves every field null and the entity detached until __setDaoSession runs.
     */
    public MailMessages() {
    }

    /**
     * Sets only id; all other fields stay null and the entity is detached.
     */
    public MailMessages(Integer id) {
        this.id = id;
    }

    /**
     * Arguments are assigned in field order, and many neighbours share a type (to_list, cc_list,
     * bcc_list and reply_to_list are all String), so a positional swap by a caller compiles
     * without any error.
     */
    public MailMessages(Integer id, Integer deleted, Integer folder_id, String uid, String subject, Long date, String flags, String sender_list, String to_list, String cc_list, String bcc_list, String reply_to_list, Integer attachment_count, Long internal_date, String message_id, String preview, String mime_type, Integer normalized_subject_hash, Integer empty, Integer read, Integer flagged, Integer answered, Integer forwarded, Integer message_part_id, String uuid, String html_body, Integer is_task) {
        this.id = id;
        this.deleted = deleted;
        this.folder_id = folder_id;
        this.uid = uid;
        this.subject = subject;
        this.date = date;
        this.flags = flags;
        this.sender_list = sender_list;
        this.to_list = to_list;
        this.cc_list = cc_list;
        this.bcc_list = bcc_list;
        this.reply_to_list = reply_to_list;
        this.attachment_count = attachment_count;
        this.internal_date = internal_date;
        this.message_id = message_id;
        this.preview = preview;
        this.mime_type = mime_type;
        this.normalized_subject_hash = normalized_subject_hash;
        this.empty = empty;
        this.read = read;
        this.flagged = flagged;
        this.answered = answered;
        this.forwarded = forwarded;
        this.message_part_id = message_part_id;
        this.uuid = uuid;
        this.html_body = html_body;
        this.is_task = is_task;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, which detaches the entity so that delete, update and
        // refresh throw DaoException.
        myDao = daoSession != null ? daoSession.getMailMessagesDao() : null;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getDeleted() {
        return deleted;
    }

    public void setDeleted(Integer deleted) {
        this.deleted = deleted;
    }

    public Integer getFolder_id() {
        return folder_id;
    }

    public void setFolder_id(Integer folder_id) {
        this.folder_id = folder_id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public Long getDate() {
        return date;
    }

    public void setDate(Long date) {
        this.date = date;
    }

    public String getFlags() {
        return flags;
    }

    public void setFlags(String flags) {
        this.flags = flags;
    }

    public String getSender_list() {
        return sender_list;
    }

    public void setSender_list(String sender_list) {
        this.sender_list = sender_list;
    }

    public String getTo_list() {
        return to_list;
    }

    public void setTo_list(String to_list) {
        this.to_list = to_list;
    }

    public String getCc_list() {
        return cc_list;
    }

    public void setCc_list(String cc_list) {
        this.cc_list = cc_list;
    }

    public String getBcc_list() {
        return bcc_list;
    }

    public void setBcc_list(String bcc_list) {
        this.bcc_list = bcc_list;
    }

    public String getReply_to_list() {
        return reply_to_list;
    }

    public void setReply_to_list(String reply_to_list) {
        this.reply_to_list = reply_to_list;
    }

    public Integer getAttachment_count() {
        return attachment_count;
    }

    public void setAttachment_count(Integer attachment_count) {
        this.attachment_count = attachment_count;
    }

    public Long getInternal_date() {
        return internal_date;
    }

    public void setInternal_date(Long internal_date) {
        this.internal_date = internal_date;
    }

    public String getMessage_id() {
        return message_id;
    }

    public void setMessage_id(String message_id) {
        this.message_id = message_id;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public String getMime_type() {
        return mime_type;
    }

    public void setMime_type(String mime_type) {
        this.mime_type = mime_type;
    }

    public Integer getNormalized_subject_hash() {
        return normalized_subject_hash;
    }

    public void setNormalized_subject_hash(Integer normalized_subject_hash) {
        this.normalized_subject_hash = normalized_subject_hash;
    }

    public Integer getEmpty() {
        return empty;
    }

    public void setEmpty(Integer empty) {
        this.empty = empty;
    }

    public Integer getRead() {
        return read;
    }

    public void setRead(Integer read) {
        this.read = read;
    }

    public Integer getFlagged() {
        return flagged;
    }

    public void setFlagged(Integer flagged) {
        this.flagged = flagged;
    }

    public Integer getAnswered() {
        return answered;
    }

    public void setAnswered(Integer answered) {
        this.answered = answered;
    }

    public Integer getForwarded() {
        return forwarded;
    }

    public void setForwarded(Integer forwarded) {
        this.forwarded = forwarded;
    }

    public Integer getMessage_part_id() {
        return message_part_id;
    }

    public void setMessage_part_id(Integer message_part_id) {
        this.message_part_id = message_part_id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getHtml_body() {
        return html_body;
    }

    public void setHtml_body(String html_body) {
        this.html_body = html_body;
    }

    public Integer getIs_task() {
        return is_task;
    }

    public void setIs_task(Integer is_task) {
        this.is_task = is_task;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // myDao is null before __setDaoSession, after it is called with null, and after
        // deserialization because the field is transient; this check fails with a DaoException
        // instead of a NullPointerException.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        // Same detached check as delete.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        // Same detached check; refresh needs the DAO to reload this object.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.refresh(this);
    }

    /**
     * Fills this bean from one cursor row by column index, so the query behind the cursor must
     * place columns exactly where they are read here: 0 subject, 1 sender list, 2 date, 3 uid, 5
     * id, 6 to 9 the to, cc, bcc and reply-to lists, 10 attachment count, 11 internal date, 14
     * preview, 17 to 21 deleted, read, flagged, answered, forwarded, 23 mime type, 24 is_task.
     * Fields given no index here, such as folder_id, flags and html_body, keep their earlier
     * values.
     */
    public void populateFromGetMessageCursor(Cursor cursor)
            throws MessagingException {
        String subject = cursor.getString(0);
        // A null subject becomes the empty string, so getSubject does not return null after this
        // call.
        setSubject(subject == null ? "" : subject);
        setSender_list(cursor.getString(1));
        // getLong and getInt return primitives that are then boxed, so date, internal_date, id,
        // attachment_count and the flag fields are never null after this call, unlike the String
        // columns.
        setDate(cursor.getLong(2));
        setInternal_date(cursor.getLong(11));
        setUid(cursor.getString(3));
        cursor.getString(4);
        // Overwrites any id set earlier, for example by a constructor.
        setId(cursor.getInt(5));
        setTo_list(cursor.getString(6));
        setCc_list(cursor.getString(7));
        setBcc_list(cursor.getString(8));
        setReply_to_list(cursor.getString(9));
        setAttachment_count(cursor.getInt(10));
        String preview = cursor.getString(14);
        // Same empty-string default as subject.
        setPreview( preview == null ? "" : preview);
        setDeleted(cursor.getInt(17));
        setRead(cursor.getInt(18));
        setFlagged(cursor.getInt(19));
        setAnswered(cursor.getInt(20));
        setForwarded(cursor.getInt(21));
        setMime_type(cursor.getString(23));
        setIs_task(cursor.getInt(24));
    }
}
