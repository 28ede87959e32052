/*
 * Maps MailMessages objects to the mail_messages table through greenDAO, keyed by an Integer id,
 * across 27 columns. bindValues writes an entity's fields into a prepared statement at indices 1
 * to 27, and readKey and the two readEntity methods read them back from a cursor starting at a
 * given offset. The Properties ordinals, the CREATE TABLE list, the bind indices and the cursor
 * offsets all follow one column order, so any column change touches all four. Every nullable field
 * is checked before binding and after reading, so null fields and NULL columns map onto each
 * other. Entities this DAO loads or inserts are given the session it was constructed with.
 */
package com.evrerel.qidian.app.db.dao;

import android.database.Cursor;

import com.evrerel.qidian.app.db.bean.MailMessages;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.database.Database;
import de.greenrobot.dao.database.DatabaseStatement;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "mail_messages".
*/
public class MailMessagesDao extends AbstractDao<MailMessages, Integer> {

    /**
     * createTable and dropTable write this name literally in their SQL, so a rename has to change
     * all three.
     */
    public static final String TABLENAME = "mail_messages";

    /**
     * Properties of entity MailMessages.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The ordinal is the column's cursor offset and, plus one, its bind index; Id (ordinal 0)
         * is the only property with the key flag.
         */
        public final static Property Id = new Property(0, Integer.class, "id", true, "id");
        public final static Property Deleted = new Property(1, Integer.class, "deleted", false, "deleted");
        /**
         * createTable declares no foreign key for folder_id, so SQLite does not check that the
         * value exists in the folders table.
         */
        public final static Property Folder_id = new Property(2, Integer.class, "folder_id", false, "folder_id");
        public final static Property Uid = new Property(3, String.class, "uid", false, "uid");
        public final static Property Subject = new Property(4, String.class, "subject", false, "subject");
        /**
         * Date and Internal_date are the only Long properties and are read with getLong. Every
         * other numeric property is Integer and is read with getInt, so it holds a 32-bit value.
         */
        public final static Property Date = new Property(5, Long.class, "date", false, "date");
        public final static Property Flags = new Property(6, String.class, "flags", false, "flags");
        public final static Property Sender_list = new Property(7, String.class, "sender_list", false, "sender_list");
        public final static Property To_list = new Property(8, String.class, "to_list", false, "to_list");
        public final static Property Cc_list = new Property(9, String.class, "cc_list", false, "cc_list");
        public final static Property Bcc_list = new Property(10, String.class, "bcc_list", false, "bcc_list");
        public final static Property Reply_to_list = new Property(11, String.class, "reply_to_list", false, "reply_to_list");
        public final static Property Attachment_count = new Property(12, Integer.class, "attachment_count", false, "attachment_count");
        public final static Property Internal_date = new Property(13, Long.class, "internal_date", false, "internal_date");
        public final static Property Message_id = new Property(14, String.class, "message_id", false, "message_id");
        public final static Property Preview = new Property(15, String.class, "preview", false, "preview");
        public final static Property Mime_type = new Property(16, String.class, "mime_type", false, "mime_type");
        public final static Property Normalized_subject_hash = new Property(17, Integer.class, "normalized_subject_hash", false, "normalized_subject_hash");
        public final static Property Empty = new Property(18, Integer.class, "empty", false, "empty");
        public final static Property Read = new Property(19, Integer.class, "read", false, "read");
        public final static Property Flagged = new Property(20, Integer.class, "flagged", false, "flagged");
        public final static Property Answered = new Property(21, Integer.class, "answered", false, "answered");
        public final static Property Forwarded = new Property(22, Integer.class, "forwarded", false, "forwarded");
        public final static Property Message_part_id = new Property(23, Integer.class, "message_part_id", false, "message_part_id");
        public final static Property Uuid = new Property(24, String.class, "uuid", false, "uuid");
        public final static Property Html_body = new Property(25, String.class, "html_body", false, "html_body");
        public final static Property Is_task = new Property(26, Integer.class, "is_task", false, "is_task");
    }

    /**
     * Only the two-argument constructor sets this; otherwise attachEntity hands each entity null.
     */
    private DaoSession daoSession;

    public MailMessagesDao(DaoConfig config) {
        super(config);
    }

    public MailMessagesDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The "IF NOT EXISTS " prefix makes creating an existing table do nothing instead of
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // "id" declared INTEGER PRIMARY KEY is SQLite's rowid, so an insert with id left NULL gets
        // the next rowid. The 27 columns are listed in ordinal order, 0 to 26.
        db.execSQL("CREATE TABLE " + constraint + "\"mail_messages\" (" + //
                "\"id\" INTEGER PRIMARY KEY," + // 0: id
                "\"deleted\" INTEGER," + // 1: deleted
                "\"folder_id\" INTEGER," + // 2: folder_id
                "\"uid\" TEXT," + // 3: uid
                "\"subject\" TEXT," + // 4: subject
                "\"date\" INTEGER," + // 5: date
                "\"flags\" TEXT," + // 6: flags
                "\"sender_list\" TEXT," + // 7: sender_list
                "\"to_list\" TEXT," + // 8: to_list
                "\"cc_list\" TEXT," + // 9: cc_list
                "\"bcc_list\" TEXT," + // 10: bcc_list
                "\"reply_to_list\" TEXT," + // 11: reply_to_list
                "\"attachment_count\" INTEGER," + // 12: attachment_count
                "\"internal_date\" INTEGER," + // 13: internal_date
                "\"message_id\" TEXT," + // 14: message_id
                "\"preview\" TEXT," + // 15: preview
                "\"mime_type\" TEXT," + // 16: mime_type
                "\"normalized_subject_hash\" INTEGER," + // 17: normalized_subject_hash
                "\"empty\" INTEGER," + // 18: empty
                "\"read\" INTEGER," + // 19: read
                "\"flagged\" INTEGER," + // 20: flagged
                "\"answered\" INTEGER," + // 21: answered
                "\"forwarded\" INTEGER," + // 22: forwarded
                "\"message_part_id\" INTEGER," + // 23: message_part_id
                "\"uuid\" TEXT," + // 24: uuid
                "\"html_body\" TEXT," + // 25: html_body
                "\"is_task\" INTEGER );"); // 26: is_task
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"mail_messages\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, MailMessages entity) {
        // The statement may be reused. Clearing it makes every field skipped below because it is
        // null go in as NULL instead of a value left from an earlier entity.
        stmt.clearBindings();
 
        // Indices are ordinal plus one: id binds at 1, date (ordinal 5) at 6, and is_task (ordinal
        // 26) at 27. A null id stays NULL, so SQLite assigns the rowid on insert.
        Integer id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer deleted = entity.getDeleted();
        if (deleted != null) {
            stmt.bindLong(2, deleted);
        }
 
        Integer folder_id = entity.getFolder_id();
        if (folder_id != null) {
            stmt.bindLong(3, folder_id);
        }
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(4, uid);
        }
 
        String subject = entity.getSubject();
        if (subject != null) {
            stmt.bindString(5, subject);
        }
 
        Long date = entity.getDate();
        if (date != null) {
            // date is a Long and is bound as is, with no narrowing; internal_date at index 14
            // works the same way.
            stmt.bindLong(6, date);
        }
 
        String flags = entity.getFlags();
        if (flags != null) {
            stmt.bindString(7, flags);
        }
 
        String sender_list = entity.getSender_list();
        if (sender_list != null) {
            stmt.bindString(8, sender_list);
        }
 
        String to_list = entity.getTo_list();
        if (to_list != null) {
            stmt.bindString(9, to_list);
        }
 
        String cc_list = entity.getCc_list();
        if (cc_list != null) {
            stmt.bindString(10, cc_list);
        }
 
        String bcc_list = entity.getBcc_list();
        if (bcc_list != null) {
            stmt.bindString(11, bcc_list);
        }
 
        String reply_to_list = entity.getReply_to_list();
        if (reply_to_list != null) {
            stmt.bindString(12, reply_to_list);
        }
 
        // attachment_count, like the other Integer fields, is widened to long for bindLong and
        // read back with getInt.
        Integer attachment_count = entity.getAttachment_count();
        if (attachment_count != null) {
            stmt.bindLong(13, attachment_count);
        }
 
        Long internal_date = entity.getInternal_date();
        if (internal_date != null) {
            stmt.bindLong(14, internal_date);
        }
 
        String message_id = entity.getMessage_id();
        if (message_id != null) {
            stmt.bindString(15, message_id);
        }
 
        String preview = entity.getPreview();
        if (preview != null) {
            stmt.bindString(16, preview);
        }
 
        String mime_type = entity.getMime_type();
        if (mime_type != null) {
            stmt.bindString(17, mime_type);
        }
 
        Integer normalized_subject_hash = entity.getNormalized_subject_hash();
        if (normalized_subject_hash != null) {
            stmt.bindLong(18, normalized_subject_hash);
        }
 
        Integer empty = entity.getEmpty();
        if (empty != null) {
            stmt.bindLong(19, empty);
        }
 
        Integer read = entity.getRead();
        if (read != null) {
            stmt.bindLong(20, read);
        }
 
        Integer flagged = entity.getFlagged();
        if (flagged != null) {
            stmt.bindLong(21, flagged);
        }
 
        Integer answered = entity.getAnswered();
        if (answered != null) {
            stmt.bindLong(22, answered);
        }
 
        Integer forwarded = entity.getForwarded();
        if (forwarded != null) {
            stmt.bindLong(23, forwarded);
        }
 
        Integer message_part_id = entity.getMessage_part_id();
        if (message_part_id != null) {
            stmt.bindLong(24, message_part_id);
        }
 
        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(25, uuid);
        }
 
        String html_body = entity.getHtml_body();
        if (html_body != null) {
            stmt.bindString(26, html_body);
        }
 
        // is_task binds at 27, the highest index, which matches the 27 columns declared in
        // createTable.
        Integer is_task = entity.getIs_task();
        if (is_task != null) {
            stmt.bindLong(27, is_task);
        }
    }

    @Override
    protected void attachEntity(MailMessages entity) {
        super.attachEntity(entity);
        // The base class attaches the entity first; then the entity receives this DAO's session,
        // which is null after the one-argument constructor.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Integer readKey(Cursor cursor, int offset) {
        // The key is at offset + 0, where offset is this entity's first column in the cursor row;
        // a NULL key column yields null.
        return cursor.isNull(offset + 0) ? null : cursor.getInt(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MailMessages readEntity(Cursor cursor, int offset) {
        // Arguments are passed positionally, so the constructor's parameter order must follow the
        // ordinals. Example: with offset 0, subject comes from column 4 via getString, date from
        // column 5 via getLong, and is_task from column 26. Each column is checked with isNull
        // first, so a NULL becomes null.
        MailMessages entity = new MailMessages( //
            cursor.isNull(offset + 0) ? null : cursor.getInt(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // deleted
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // folder_id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // uid
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // subject
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // date
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // flags
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // sender_list
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // to_list
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // cc_list
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // bcc_list
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // reply_to_list
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // attachment_count
            cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13), // internal_date
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // message_id
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // preview
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // mime_type
            cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17), // normalized_subject_hash
            cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18), // empty
            cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19), // read
            cursor.isNull(offset + 20) ? null : cursor.getInt(offset + 20), // flagged
            cursor.isNull(offset + 21) ? null : cursor.getInt(offset + 21), // answered
            cursor.isNull(offset + 22) ? null : cursor.getInt(offset + 22), // forwarded
            cursor.isNull(offset + 23) ? null : cursor.getInt(offset + 23), // message_part_id
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // uuid
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // html_body
            cursor.isNull(offset + 26) ? null : cursor.getInt(offset + 26) // is_task
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MailMessages entity, int offset) {
        // Applies the same mapping through setters to an existing instance, so that object can be
        // reloaded in place without creating a new one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getInt(offset + 0));
        entity.setDeleted(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setFolder_id(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setUid(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSubject(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDate(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setFlags(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSender_list(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setTo_list(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setCc_list(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setBcc_list(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setReply_to_list(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setAttachment_count(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setInternal_date(cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13));
        entity.setMessage_id(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setPreview(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setMime_type(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setNormalized_subject_hash(cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17));
        entity.setEmpty(cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18));
        entity.setRead(cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19));
        entity.setFlagged(cursor.isNull(offset + 20) ? null : cursor.getInt(offset + 20));
        entity.setAnswered(cursor.isNull(offset + 21) ? null : cursor.getInt(offset + 21));
        entity.setForwarded(cursor.isNull(offset + 22) ? null : cursor.getInt(offset + 22));
        entity.setMessage_part_id(cursor.isNull(offset + 23) ? null : cursor.getInt(offset + 23));
        entity.setUuid(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setHtml_body(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setIs_task(cursor.isNull(offset + 26) ? null : cursor.getInt(offset + 26));
     }

    /** @inheritdoc */
    @Override
    protected Integer updateKeyAfterInsert(MailMessages entity, long rowId) {
        // For this INTEGER PRIMARY KEY table, the rowid is the id, so it is stored on the entity
        // and returned as the key. For example, rowId 7 sets id 7 and returns 7.
        entity.setId((int) rowId);
        return (int) rowId;
    }

    /** @inheritdoc */
    @Override
    public Integer getKey(MailMessages entity) {
        // A null entity yields a null key instead of throwing; a new, unsaved entity whose id was
        // never set also yields null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Always true; every column, including the key, has a setter that updateKeyAfterInsert and
        // the in-place readEntity call.
        return true;
    }

}
