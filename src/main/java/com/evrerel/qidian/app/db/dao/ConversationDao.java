/*
 * Stores Conversation objects in the CONVERSATION table for greenDAO. bindValues writes an object
 * into statement parameters 1 to 12, the readEntity pair builds or refills objects from cursor
 * columns offset to offset plus 11, and updateKeyAfterInsert writes the generated id back.
 * Properties, createTable, bindValues and both readEntity methods share one field order, so a
 * column that is added or moved must change in all of them. Dates are kept as INTEGER milliseconds
 * and turned back into java.util.Date on reading. TYPE is the only column declared NOT NULL and is
 * handled as a primitive int.
 */
package com.evrerel.qidian.app.db.dao;

import android.database.Cursor;

import com.evrerel.qidian.app.db.bean.Conversation;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.database.Database;
import de.greenrobot.dao.database.DatabaseStatement;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "CONVERSATION".
*/
public class ConversationDao extends AbstractDao<Conversation, Long> {

    public static final String TABLENAME = "CONVERSATION";

    /**
     * Properties of entity Conversation.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The key column is named _id in lower case, the only column name here that is not upper
         * case.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Recipient_address = new Property(1, String.class, "recipient_address", false, "RECIPIENT_ADDRESS");
        /**
         * Declared as primitive int to match the NOT NULL TYPE column; the other numeric fields
         * use Integer so they can hold null.
         */
        public final static Property Type = new Property(2, int.class, "type", false, "TYPE");
        public final static Property Top = new Property(3, Integer.class, "top", false, "TOP");
        public final static Property Msg_content_type = new Property(4, String.class, "msg_content_type", false, "MSG_CONTENT_TYPE");
        public final static Property Msg_content = new Property(5, String.class, "msg_content", false, "MSG_CONTENT");
        public final static Property Msg_status = new Property(6, String.class, "msg_status", false, "MSG_STATUS");
        public final static Property Msg_send_recv = new Property(7, String.class, "msg_send_recv", false, "MSG_SEND_RECV");
        public final static Property Total_count = new Property(8, Integer.class, "total_count", false, "TOTAL_COUNT");
        public final static Property Unread_count = new Property(9, Integer.class, "unread_count", false, "UNREAD_COUNT");
        /**
         * Both date properties map to INTEGER columns that hold milliseconds since the epoch, as
         * bindValues and readEntity convert them.
         */
        public final static Property Date = new Property(10, java.util.Date.class, "date", false, "DATE");
        public final static Property Edit_date = new Property(11, java.util.Date.class, "edit_date", false, "EDIT_DATE");
    }

    /**
     * Only the two-argument constructor sets this; otherwise attachEntity hands null to each
     * entity.
     */
    private DaoSession daoSession;

    public ConversationDao(DaoConfig config) {
        super(config);
    }

    public ConversationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // TYPE is NOT NULL, so an insert that left it unbound would fail; this is why bindValues
        // always binds it.
        db.execSQL("CREATE TABLE " + constraint + "\"CONVERSATION\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "\"RECIPIENT_ADDRESS\" TEXT," + // 1: recipient_address
                "\"TYPE\" INTEGER NOT NULL," + // 2: type
                "\"TOP\" INTEGER," + // 3: top
                "\"MSG_CONTENT_TYPE\" TEXT," + // 4: msg_content_type
                "\"MSG_CONTENT\" TEXT," + // 5: msg_content
                "\"MSG_STATUS\" TEXT," + // 6: msg_status
                "\"MSG_SEND_RECV\" TEXT," + // 7: msg_send_recv
                "\"TOTAL_COUNT\" INTEGER," + // 8: total_count
                "\"UNREAD_COUNT\" INTEGER," + // 9: unread_count
                "\"DATE\" INTEGER," + // 10: date
                "\"EDIT_DATE\" INTEGER );"); // 11: edit_date
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CONVERSATION\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, Conversation entity) {
        // If the statement is reused, clearing first means a null field is stored as NULL rather
        // than as the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id stays unbound, so SQLite assigns a fresh AUTOINCREMENT key on insert.
            stmt.bindLong(1, id);
        }
 
        String recipient_address = entity.getRecipient_address();
        if (recipient_address != null) {
            stmt.bindString(2, recipient_address);
        }
        // getType returns a primitive, so it is bound without a null check and widened to long: a
        // type of 2 puts 2 into parameter 3.
        stmt.bindLong(3, entity.getType());
 
        Integer top = entity.getTop();
        if (top != null) {
            // Integer fields are widened for bindLong: a top of 1 is bound as 1L at parameter 4.
            stmt.bindLong(4, top);
        }
 
        String msg_content_type = entity.getMsg_content_type();
        if (msg_content_type != null) {
            stmt.bindString(5, msg_content_type);
        }
 
        String msg_content = entity.getMsg_content();
        if (msg_content != null) {
            stmt.bindString(6, msg_content);
        }
 
        String msg_status = entity.getMsg_status();
        if (msg_status != null) {
            stmt.bindString(7, msg_status);
        }
 
        String msg_send_recv = entity.getMsg_send_recv();
        if (msg_send_recv != null) {
            stmt.bindString(8, msg_send_recv);
        }
 
        Integer total_count = entity.getTotal_count();
        if (total_count != null) {
            stmt.bindLong(9, total_count);
        }
 
        Integer unread_count = entity.getUnread_count();
        if (unread_count != null) {
            stmt.bindLong(10, unread_count);
        }
 
        java.util.Date date = entity.getDate();
        if (date != null) {
            // A Date is stored as getTime(): a Date 1000 ms after the epoch is written as 1000.
            stmt.bindLong(11, date.getTime());
        }
 
        java.util.Date edit_date = entity.getEdit_date();
        if (edit_date != null) {
            // edit_date is the last field, ordinal 11, and so goes to parameter 12.
            stmt.bindLong(12, edit_date.getTime());
        }
    }

    @Override
    protected void attachEntity(Conversation entity) {
        // Runs the base class's attach step, then gives the entity this DAO's session.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from the first column of the slice at offset; NULL becomes null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Conversation readEntity(Cursor cursor, int offset) {
        // Builds a new object. Each nullable column is tested with isNull before it is read, so
        // NULL becomes null. type at offset plus 2 is read straight with getInt, because its
        // column cannot be NULL. Date columns are rebuilt with new Date(millis), so a stored 1000
        // becomes the same instant that was written.
        Conversation entity = new Conversation( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // recipient_address
            cursor.getInt(offset + 2), // type
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // top
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // msg_content_type
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // msg_content
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // msg_status
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // msg_send_recv
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // total_count
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // unread_count
            cursor.isNull(offset + 10) ? null : new java.util.Date(cursor.getLong(offset + 10)), // date
            cursor.isNull(offset + 11) ? null : new java.util.Date(cursor.getLong(offset + 11)) // edit_date
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Conversation entity, int offset) {
        // Refills an existing object field by field; a NULL column clears the matching field.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRecipient_address(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        // Read without an isNull check, matching the NOT NULL column and the primitive setter.
        entity.setType(cursor.getInt(offset + 2));
        entity.setTop(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setMsg_content_type(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setMsg_content(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setMsg_status(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setMsg_send_recv(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setTotal_count(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setUnread_count(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        // Rebuilds the Date from the stored milliseconds, or sets null when the column is NULL.
        entity.setDate(cursor.isNull(offset + 10) ? null : new java.util.Date(cursor.getLong(offset + 10)));
        entity.setEdit_date(cursor.isNull(offset + 11) ? null : new java.util.Date(cursor.getLong(offset + 11)));
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Conversation entity, long rowId) {
        // Copies the row id SQLite assigned into the entity and returns it as the key.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(Conversation entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets greenDAO update and refresh Conversation objects through this DAO.
        return true;
    }

}
