/*
 * Persists Dynamic objects in the DYNAMIC table for greenDAO and lets a task's dynamics be loaded
 * by TASK_ID. bindValues fills statement parameters 1 to 12, readEntity builds or refills objects
 * from cursor columns offset to offset plus 11, and updateKeyAfterInsert stores the row id SQLite
 * chose. The key may be null before insert. TASK_ID is NOT NULL and is carried as a primitive
 * long. Times are plain Long values with no Date conversion.
 */
package com.evrerel.qidian.app.db.dao;

import android.database.Cursor;

import java.util.List;

import com.evrerel.qidian.app.db.bean.Dynamic;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.database.Database;
import de.greenrobot.dao.database.DatabaseStatement;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "DYNAMIC".
*/
public class DynamicDao extends AbstractDao<Dynamic, Long> {

    public static final String TABLENAME = "DYNAMIC";

    /**
     * Properties of entity Dynamic.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 with the primary-key flag makes dynamicId the entity key, stored in the
         * DYNAMIC_ID column.
         */
        public final static Property DynamicId = new Property(0, Long.class, "dynamicId", true, "DYNAMIC_ID");
        /**
         * Primitive long, matching the NOT NULL TASK_ID column; _queryTask_Dynamics filters on
         * this property.
         */
        public final static Property TaskId = new Property(1, long.class, "taskId", false, "TASK_ID");
        public final static Property Read = new Property(2, Integer.class, "read", false, "READ");
        public final static Property VoiceRead = new Property(3, Integer.class, "voiceRead", false, "VOICE_READ");
        public final static Property Type = new Property(4, Integer.class, "type", false, "TYPE");
        public final static Property Content = new Property(5, String.class, "content", false, "CONTENT");
        public final static Property ContentType = new Property(6, Integer.class, "contentType", false, "CONTENT_TYPE");
        public final static Property Creator = new Property(7, String.class, "creator", false, "CREATOR");
        /**
         * Creation and update times are stored as the raw Long numbers the entity holds.
         */
        public final static Property TimeOfCreate = new Property(8, Long.class, "timeOfCreate", false, "TIME_OF_CREATE");
        public final static Property TimeOfUpdate = new Property(9, Long.class, "timeOfUpdate", false, "TIME_OF_UPDATE");
        public final static Property Action = new Property(10, Integer.class, "action", false, "ACTION");
        public final static Property PacketId = new Property(11, Long.class, "packetId", false, "PACKET_ID");
    }

    /**
     * Only the two-argument constructor sets this; otherwise attachEntity passes null to each
     * entity.
     */
    private DaoSession daoSession;

    public DynamicDao(DaoConfig config) {
        super(config);
    }

    public DynamicDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // DYNAMIC_ID is INTEGER PRIMARY KEY without AUTOINCREMENT, so it is SQLite's row id: a
        // NULL key gets a new id on insert, and ids freed by deleting the highest row can be
        // handed out again.
        db.execSQL("CREATE TABLE " + constraint + "\"DYNAMIC\" (" + //
                "\"DYNAMIC_ID\" INTEGER PRIMARY KEY," + // 0: dynamicId
                "\"TASK_ID\" INTEGER NOT NULL," + // 1: taskId
                "\"READ\" INTEGER," + // 2: read
                "\"VOICE_READ\" INTEGER," + // 3: voiceRead
                "\"TYPE\" INTEGER," + // 4: type
                "\"CONTENT\" TEXT," + // 5: content
                "\"CONTENT_TYPE\" INTEGER," + // 6: contentType
                "\"CREATOR\" TEXT," + // 7: creator
                "\"TIME_OF_CREATE\" INTEGER," + // 8: timeOfCreate
                "\"TIME_OF_UPDATE\" INTEGER," + // 9: timeOfUpdate
                "\"ACTION\" INTEGER," + // 10: action
                "\"PACKET_ID\" INTEGER );"); // 11: packetId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DYNAMIC\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, Dynamic entity) {
        // If the statement is reused, clearing first means a null field is stored as NULL rather
        // than as the value of the previous entity.
        stmt.clearBindings();
 
        Long dynamicId = entity.getDynamicId();
        if (dynamicId != null) {
            // When dynamicId is set, the row is written with that exact id, so inserting two
            // objects with the same id conflicts with the primary key.
            stmt.bindLong(1, dynamicId);
        }
        // taskId is a primitive, so it is bound without a null check and TASK_ID always receives a
        // value.
        stmt.bindLong(2, entity.getTaskId());
 
        Integer read = entity.getRead();
        if (read != null) {
            // Integer fields are widened for bindLong: a read of 1 is bound as 1L at parameter 3.
            stmt.bindLong(3, read);
        }
 
        Integer voiceRead = entity.getVoiceRead();
        if (voiceRead != null) {
            stmt.bindLong(4, voiceRead);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(5, type);
        }
 
        String content = entity.getContent();
        if (content != null) {
            // Text columns are bound with bindString at ordinal plus one: content has ordinal 5
            // and goes to parameter 6.
            stmt.bindString(6, content);
        }
 
        Integer contentType = entity.getContentType();
        if (contentType != null) {
            stmt.bindLong(7, contentType);
        }
 
        String creator = entity.getCreator();
        if (creator != null) {
            stmt.bindString(8, creator);
        }
 
        Long timeOfCreate = entity.getTimeOfCreate();
        if (timeOfCreate != null) {
            stmt.bindLong(9, timeOfCreate);
        }
 
        Long timeOfUpdate = entity.getTimeOfUpdate();
        if (timeOfUpdate != null) {
            stmt.bindLong(10, timeOfUpdate);
        }
 
        Integer action = entity.getAction();
        if (action != null) {
            stmt.bindLong(11, action);
        }
 
        Long packetId = entity.getPacketId();
        if (packetId != null) {
            // packetId is the last field, ordinal 11, and so goes to parameter 12.
            stmt.bindLong(12, packetId);
        }
    }

    @Override
    protected void attachEntity(Dynamic entity) {
        super.attachEntity(entity);
        // Runs the base class's attach step, then gives the entity this DAO's session.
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
    public Dynamic readEntity(Cursor cursor, int offset) {
        // Builds a new object. taskId at offset plus 1 is read without an isNull check because its
        // column is NOT NULL. Every other column is tested first, so NULL becomes null.
        Dynamic entity = new Dynamic( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // dynamicId
            cursor.getLong(offset + 1), // taskId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // read
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // voiceRead
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // type
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // content
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // contentType
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // creator
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // timeOfCreate
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // timeOfUpdate
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // action
            cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11) // packetId
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Dynamic entity, int offset) {
        // Refills an existing object in place; NULL columns clear the matching fields.
        entity.setDynamicId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // Read straight into the primitive setter, matching the NOT NULL column.
        entity.setTaskId(cursor.getLong(offset + 1));
        entity.setRead(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setVoiceRead(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setType(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setContent(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setContentType(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setCreator(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setTimeOfCreate(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setTimeOfUpdate(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setAction(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setPacketId(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Dynamic entity, long rowId) {
        // Stores the row id SQLite picked: with a null key and a highest existing id of 41, the
        // new row usually gets 42, which is set here and returned.
        entity.setDynamicId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(Dynamic entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getDynamicId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets greenDAO update and refresh Dynamic objects through this DAO.
        return true;
    }

    /** Internal query to resolve the "dynamics" to-many relationship of Task. */
    public List<Dynamic> _queryTask_Dynamics(long taskId) {
        // Builds WHERE TASK_ID = taskId and loads every matching row. The query has no ORDER BY,
        // so rows come in the order SQLite returns them, and a task with no rows gives an empty
        // list.
        return queryBuilder().where(Properties.TaskId.eq(taskId)).list();
    }

}
