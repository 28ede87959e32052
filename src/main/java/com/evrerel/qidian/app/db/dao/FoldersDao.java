/*
 * Maps Folders objects to rows of the "folders" table through greenDAO's AbstractDao, keyed by an
 * Integer id. createTable and dropTable issue the DDL. bindValues copies an entity's fields into a
 * prepared statement for writes, and readKey and the two readEntity methods copy a cursor row back
 * into objects. One column order is repeated in four places: the Properties ordinals, the CREATE
 * TABLE list, the bind indices (ordinal plus one) and the cursor offsets, so adding or moving a
 * column means editing all four together. Entities this DAO loads or inserts are handed the
 * DaoSession given at construction.
 */
package com.evrerel.qidian.app.db.dao;

import android.database.Cursor;

import com.evrerel.qidian.app.db.bean.Folders;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.database.Database;
import de.greenrobot.dao.database.DatabaseStatement;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "folders".
*/
public class FoldersDao extends AbstractDao<Folders, Integer> {

    /**
     * createTable and dropTable write this same name literally in their SQL, so renaming the table
     * means changing all three places.
     */
    public static final String TABLENAME = "folders";

    /**
     * Properties of entity Folders.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property holds an ordinal, Java type, field name, primary-key flag and column name.
         * The ordinal is the column's position in CREATE TABLE and its cursor offset when reading,
         * so Name (ordinal 1) is read from offset + 1 and bound at index 2. Only Id has the key
         * flag set.
         */
        public final static Property Id = new Property(0, Integer.class, "id", true, "id");
        public final static Property Name = new Property(1, String.class, "name", false, "name");
        /**
         * Every numeric property here is Integer rather than int, so a NULL column reads back as
         * null instead of a number, and a null field is written as NULL.
         */
        public final static Property Last_updated = new Property(2, Integer.class, "last_updated", false, "last_updated");
        public final static Property Unread_count = new Property(3, Integer.class, "unread_count", false, "unread_count");
        public final static Property Visible_limit = new Property(4, Integer.class, "visible_limit", false, "visible_limit");
        public final static Property Status = new Property(5, String.class, "status", false, "status");
        public final static Property Push_state = new Property(6, String.class, "push_state", false, "push_state");
        public final static Property Last_pushed = new Property(7, Integer.class, "last_pushed", false, "last_pushed");
        public final static Property Flagged_count = new Property(8, Integer.class, "flagged_count", false, "flagged_count");
        public final static Property Integrate = new Property(9, Integer.class, "integrate", false, "integrate");
        public final static Property Top_group = new Property(10, Integer.class, "top_group", false, "top_group");
        public final static Property Poll_class = new Property(11, String.class, "poll_class", false, "poll_class");
        public final static Property Push_class = new Property(12, String.class, "push_class", false, "push_class");
        public final static Property Display_class = new Property(13, String.class, "display_class", false, "display_class");
        public final static Property Notify_class = new Property(14, String.class, "notify_class", false, "notify_class");
        public final static Property Uuid = new Property(15, String.class, "uuid", false, "uuid");
        public final static Property Type = new Property(16, String.class, "type", false, "type");
    }

    /**
     * Only the two-argument constructor sets this; after the one-argument constructor it stays
     * null, and attachEntity passes that null on to each entity.
     */
    private DaoSession daoSession;

    public FoldersDao(DaoConfig config) {
        super(config);
    }

    public FoldersDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, running the statement when the table already exists does nothing;
        // with false, SQLite raises an error for an existing table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // In SQLite, "id" declared INTEGER PRIMARY KEY becomes the rowid, so an insert that leaves
        // id unbound (NULL) gets the next rowid, which then reaches updateKeyAfterInsert. The
        // column list must stay in the same order as the Properties ordinals.
        db.execSQL("CREATE TABLE " + constraint + "\"folders\" (" + //
                "\"id\" INTEGER PRIMARY KEY," + // 0: id
                "\"name\" TEXT," + // 1: name
                "\"last_updated\" INTEGER," + // 2: last_updated
                "\"unread_count\" INTEGER," + // 3: unread_count
                "\"visible_limit\" INTEGER," + // 4: visible_limit
                "\"status\" TEXT," + // 5: status
                "\"push_state\" TEXT," + // 6: push_state
                "\"last_pushed\" INTEGER," + // 7: last_pushed
                "\"flagged_count\" INTEGER," + // 8: flagged_count
                "\"integrate\" INTEGER," + // 9: integrate
                "\"top_group\" INTEGER," + // 10: top_group
                "\"poll_class\" TEXT," + // 11: poll_class
                "\"push_class\" TEXT," + // 12: push_class
                "\"display_class\" TEXT," + // 13: display_class
                "\"notify_class\" TEXT," + // 14: notify_class
                "\"uuid\" TEXT," + // 15: uuid
                "\"type\" TEXT );"); // 16: type
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist raises an SQL error instead of
        // doing nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"folders\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, Folders entity) {
        // A prepared statement can be reused for several entities. Clearing it first means every
        // column skipped below because its field is null goes in as NULL, not as the previous
        // entity's value.
        stmt.clearBindings();
 
        // Bind indices are 1-based, one more than the Property ordinal: id (ordinal 0) binds at 1
        // and type (ordinal 16) binds at 17. When id is null the parameter stays NULL, so on
        // insert SQLite assigns the rowid.
        Integer id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        Integer last_updated = entity.getLast_updated();
        if (last_updated != null) {
            // bindLong widens the Integer to long; readEntity reads it back with getInt.
            stmt.bindLong(3, last_updated);
        }
 
        Integer unread_count = entity.getUnread_count();
        if (unread_count != null) {
            stmt.bindLong(4, unread_count);
        }
 
        Integer visible_limit = entity.getVisible_limit();
        if (visible_limit != null) {
            stmt.bindLong(5, visible_limit);
        }
 
        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(6, status);
        }
 
        String push_state = entity.getPush_state();
        if (push_state != null) {
            stmt.bindString(7, push_state);
        }
 
        Integer last_pushed = entity.getLast_pushed();
        if (last_pushed != null) {
            stmt.bindLong(8, last_pushed);
        }
 
        Integer flagged_count = entity.getFlagged_count();
        if (flagged_count != null) {
            stmt.bindLong(9, flagged_count);
        }
 
        Integer integrate = entity.getIntegrate();
        if (integrate != null) {
            stmt.bindLong(10, integrate);
        }
 
        Integer top_group = entity.getTop_group();
        if (top_group != null) {
            stmt.bindLong(11, top_group);
        }
 
        String poll_class = entity.getPoll_class();
        if (poll_class != null) {
            stmt.bindString(12, poll_class);
        }
 
        String push_class = entity.getPush_class();
        if (push_class != null) {
            stmt.bindString(13, push_class);
        }
 
        String display_class = entity.getDisplay_class();
        if (display_class != null) {
            stmt.bindString(14, display_class);
        }
 
        String notify_class = entity.getNotify_class();
        if (notify_class != null) {
            stmt.bindString(15, notify_class);
        }
 
        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(16, uuid);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(17, type);
        }
    }

    @Override
    protected void attachEntity(Folders entity) {
        super.attachEntity(entity);
        // The base class attaches the entity first. Then the entity receives this DAO's session,
        // which is null if the one-argument constructor was used.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Integer readKey(Cursor cursor, int offset) {
        // offset is the cursor index of this entity's first column, so the key is at offset + 0. A
        // NULL key column yields null rather than going through getInt.
        return cursor.isNull(offset + 0) ? null : cursor.getInt(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Folders readEntity(Cursor cursor, int offset) {
        // Builds a new entity from cursor columns offset through offset + 16, passed positionally
        // in Property order, so constructor parameter order must match the ordinals. Each column
        // is checked with isNull first, so NULL becomes null instead of whatever getInt or
        // getString returns for NULL. Example: with offset 3, name is read from column 4 and type
        // from column 19.
        Folders entity = new Folders( //
            cursor.isNull(offset + 0) ? null : cursor.getInt(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // last_updated
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // unread_count
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // visible_limit
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // status
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // push_state
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // last_pushed
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // flagged_count
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // integrate
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // top_group
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // poll_class
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // push_class
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // display_class
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // notify_class
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // uuid
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16) // type
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Folders entity, int offset) {
        // Uses the same column mapping as the constructing readEntity, but overwrites the fields
        // of an existing instance so it can be reloaded in place without creating a new object.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getInt(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLast_updated(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setUnread_count(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setVisible_limit(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setStatus(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPush_state(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setLast_pushed(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setFlagged_count(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setIntegrate(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setTop_group(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setPoll_class(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setPush_class(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setDisplay_class(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setNotify_class(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setUuid(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setType(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
     }

    /** @inheritdoc */
    @Override
    protected Integer updateKeyAfterInsert(Folders entity, long rowId) {
        // For this INTEGER PRIMARY KEY table, SQLite's rowid is the id column, so the row id is
        // stored on the entity and returned as the key. For example, rowId 42 sets id 42 and
        // returns 42.
        entity.setId((int) rowId);
        return (int) rowId;
    }

    /** @inheritdoc */
    @Override
    public Integer getKey(Folders entity) {
        // A null entity yields a null key instead of throwing; otherwise the key is the entity's
        // id, which is itself null before the first insert.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Always true. The entity has a setter for every column, including the key, and
        // updateKeyAfterInsert and the in-place readEntity depend on those setters.
        return true;
    }

}
