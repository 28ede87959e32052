/*
 * Maps Message objects to rows of the MESSAGE table for greenDAO's AbstractDao base class.
 * createTable and dropTable issue the DDL, bindValues copies an entity's twenty fields into a
 * prepared statement, and the two readEntity methods copy a cursor row back. The Properties
 * ordinals, the column order in createTable, the bind indices (ordinal plus one) and the cursor
 * offsets (offset plus ordinal) must stay in step, so adding or moving a column means editing all
 * four places. After an insert the base class calls updateKeyAfterInsert to store the new row id
 * on the entity.
 */
package com.evrerel.qidian.app.db.dao;

import android.database.Cursor;

import com.evrerel.qidian.app.db.bean.Message;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.database.Database;
import de.greenrobot.dao.database.DatabaseStatement;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "MESSAGE".
*/
public class MessageDao extends AbstractDao<Message, Long> {

    /**
     * Same name that createTable and dropTable quote in their SQL; changing one without the others
     * points queries at a different table.
     */
    public static final String TABLENAME = "MESSAGE";

    /**
     * Properties of entity Message.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column's position: it is the cursor offset read in readEntity
         * and, plus one, the bind index in bindValues. Id is the only property marked as primary
         * key, and its column is named _id rather than ID.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Conversation_id = new Property(1, String.class, "conversation_id", false, "CONVERSATION_ID");
        public final static Property Packet_id = new Property(2, String.class, "packet_id", false, "PACKET_ID");
        public final static Property Address = new Property(3, String.class, "address", false, "ADDRESS");
        public final static Property Content = new Property(4, String.class, "content", false, "CONTENT");
        /**
         * Content_type, Send_recv, Status and Read are primitive int, matching the NOT NULL
         * columns in createTable, so bindValues always binds them and readEntity reads them
         * without a null check.
         */
        public final static Property Content_type = new Property(5, int.class, "content_type", false, "CONTENT_TYPE");
        public final static Property Send_recv = new Property(6, int.class, "send_recv", false, "SEND_RECV");
        public final static Property Status = new Property(7, int.class, "status", false, "STATUS");
        public final static Property Read = new Property(8, int.class, "read", false, "READ");
        /**
         * Time is a Date held in an INTEGER column as epoch milliseconds.
         */
        public final static Property Time = new Property(9, java.util.Date.class, "time", false, "TIME");
        public final static Property Thumb_url = new Property(10, String.class, "thumb_url", false, "THUMB_URL");
        public final static Property Middle_url = new Property(11, String.class, "middle_url", false, "MIDDLE_URL");
        public final static Property Origin_url = new Property(12, String.class, "origin_url", false, "ORIGIN_URL");
        public final static Property Duration = new Property(13, String.class, "duration", false, "DURATION");
        public final static Property Scale = new Property(14, String.class, "scale", false, "SCALE");
        /**
         * Play and Task are boxed Integer, unlike the int fields above, so a NULL column
         * round-trips as null instead of 0.
         */
        public final static Property Play = new Property(15, Integer.class, "play", false, "PLAY");
        public final static Property Task = new Property(16, Integer.class, "task", false, "TASK");
        public final static Property JimaoId = new Property(17, Long.class, "jimaoId", false, "JIMAO_ID");
        public final static Property AtContacts = new Property(18, String.class, "atContacts", false, "AT_CONTACTS");
        public final static Property Title = new Property(19, String.class, "title", false, "TITLE");
    }

    /**
     * Set only by the two-argument constructor; with the one-argument constructor it stays null
     * and attachEntity passes null to each entity.
     */
    private DaoSession daoSession;

    public MessageDao(DaoConfig config) {
        super(config);
    }

    public MessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the SQL reads CREATE TABLE IF NOT EXISTS "MESSAGE" (...), so
        // running it on a schema that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT on _id keeps SQLite from reusing ids of deleted rows, so a row inserted
        // without an id always gets a value above any id used before.
        db.execSQL("CREATE TABLE " + constraint + "\"MESSAGE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "\"CONVERSATION_ID\" TEXT," + // 1: conversation_id
                "\"PACKET_ID\" TEXT," + // 2: packet_id
                "\"ADDRESS\" TEXT," + // 3: address
                "\"CONTENT\" TEXT," + // 4: content
                "\"CONTENT_TYPE\" INTEGER NOT NULL," + // 5: content_type
                "\"SEND_RECV\" INTEGER NOT NULL," + // 6: send_recv
                "\"STATUS\" INTEGER NOT NULL," + // 7: status
                "\"READ\" INTEGER NOT NULL," + // 8: read
                "\"TIME\" INTEGER," + // 9: time
                "\"THUMB_URL\" TEXT," + // 10: thumb_url
                "\"MIDDLE_URL\" TEXT," + // 11: middle_url
                "\"ORIGIN_URL\" TEXT," + // 12: origin_url
                "\"DURATION\" TEXT," + // 13: duration
                "\"SCALE\" TEXT," + // 14: scale
                "\"PLAY\" INTEGER," + // 15: play
                "\"TASK\" INTEGER," + // 16: task
                "\"JIMAO_ID\" INTEGER," + // 17: jimaoId
                "\"AT_CONTACTS\" TEXT," + // 18: atContacts
                "\"TITLE\" TEXT );"); // 19: title
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MESSAGE\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, Message entity) {
        // The statement is reused across entities; clearing first resets every parameter to NULL,
        // so a null field skipped below is written as NULL instead of keeping the previous
        // entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind indices are one-based, so the property with ordinal 0 goes to index 1. When id
            // is null the _id parameter stays NULL and SQLite assigns the row id.
            stmt.bindLong(1, id);
        }
 
        String conversation_id = entity.getConversation_id();
        if (conversation_id != null) {
            stmt.bindString(2, conversation_id);
        }
 
        String packet_id = entity.getPacket_id();
        if (packet_id != null) {
            stmt.bindString(3, packet_id);
        }
 
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(4, address);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(5, content);
        }
        // These four are bound unconditionally because the getters return primitives and the
        // columns are NOT NULL.
        stmt.bindLong(6, entity.getContent_type());
        stmt.bindLong(7, entity.getSend_recv());
        stmt.bindLong(8, entity.getStatus());
        stmt.bindLong(9, entity.getRead());
 
        java.util.Date time = entity.getTime();
        if (time != null) {
            // The Date is written as milliseconds: a Date of 1500 ms is stored as 1500 and read
            // back by readEntity as new Date(1500).
            stmt.bindLong(10, time.getTime());
        }
 
        String thumb_url = entity.getThumb_url();
        if (thumb_url != null) {
            stmt.bindString(11, thumb_url);
        }
 
        String middle_url = entity.getMiddle_url();
        if (middle_url != null) {
            stmt.bindString(12, middle_url);
        }
 
        String origin_url = entity.getOrigin_url();
        if (origin_url != null) {
            stmt.bindString(13, origin_url);
        }
 
        String duration = entity.getDuration();
        if (duration != null) {
            stmt.bindString(14, duration);
        }
 
        String scale = entity.getScale();
        if (scale != null) {
            stmt.bindString(15, scale);
        }
 
        Integer play = entity.getPlay();
        if (play != null) {
            // The Integer is unboxed and widened to long for bindLong; it is only reached when
            // non-null, so unboxing cannot throw here.
            stmt.bindLong(16, play);
        }
 
        Integer task = entity.getTask();
        if (task != null) {
            stmt.bindLong(17, task);
        }
 
        Long jimaoId = entity.getJimaoId();
        if (jimaoId != null) {
            stmt.bindLong(18, jimaoId);
        }
 
        String atContacts = entity.getAtContacts();
        if (atContacts != null) {
            stmt.bindString(19, atContacts);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(20, title);
        }
    }

    @Override
    protected void attachEntity(Message entity) {
        super.attachEntity(entity);
        // After the base class registers the entity, the entity receives this DAO's session.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at the given offset, returning null when _id is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Message readEntity(Cursor cursor, int offset) {
        // Arguments follow Message's constructor order, which matches the column order. offset
        // lets the row start later in a wider cursor: with offset 5, id comes from column 5 and
        // title from column 24.
        Message entity = new Message( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // conversation_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // packet_id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // address
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // content
            cursor.getInt(offset + 5), // content_type
            cursor.getInt(offset + 6), // send_recv
            cursor.getInt(offset + 7), // status
            cursor.getInt(offset + 8), // read
            cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)), // time
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // thumb_url
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // middle_url
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // origin_url
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // duration
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // scale
            cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15), // play
            cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16), // task
            cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17), // jimaoId
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // atContacts
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19) // title
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Message entity, int offset) {
        // Refills an existing instance, which the base class allows because isEntityUpdateable
        // returns true. Every field is overwritten, so a NULL column sets the field to null rather
        // than leaving its old value.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setConversation_id(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPacket_id(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAddress(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setContent(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setContent_type(cursor.getInt(offset + 5));
        entity.setSend_recv(cursor.getInt(offset + 6));
        entity.setStatus(cursor.getInt(offset + 7));
        entity.setRead(cursor.getInt(offset + 8));
        entity.setTime(cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)));
        entity.setThumb_url(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setMiddle_url(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setOrigin_url(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setDuration(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setScale(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setPlay(cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15));
        entity.setTask(cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16));
        entity.setJimaoId(cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17));
        entity.setAtContacts(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setTitle(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Message entity, long rowId) {
        // Copies SQLite's row id into the entity so it can be updated or deleted by key after
        // insert.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(Message entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets the base class refresh already loaded instances in place through the
        // three-argument readEntity.
        return true;
    }

}
