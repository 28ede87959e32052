/*
 * Maps GroupEQ objects to the GROUP_EQ table through greenDAO, keyed by a Long held in the column
 * _id. Like the other DAOs here, it keeps one column order across the Properties ordinals, the
 * CREATE TABLE list, the bind indices (ordinal plus one) and the cursor offsets. Unlike them, it
 * has a primitive int field, save, that is always written and read without a null check because
 * its column is NOT NULL.
 */
package com.evrerel.qidian.app.db.dao;

import android.database.Cursor;

import com.evrerel.qidian.app.db.bean.GroupEQ;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.database.Database;
import de.greenrobot.dao.database.DatabaseStatement;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "GROUP_EQ".
*/
public class GroupEQDao extends AbstractDao<GroupEQ, Long> {

    public static final String TABLENAME = "GROUP_EQ";

    /**
     * Properties of entity GroupEQ.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The field is named id but its column is _id. Queries built from Properties use the
         * column name automatically, but raw SQL must say _id. The other columns use upper-case
         * names.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Group_id = new Property(1, String.class, "group_id", false, "GROUP_ID");
        public final static Property Subject = new Property(2, String.class, "subject", false, "SUBJECT");
        public final static Property Chairman = new Property(3, String.class, "chairman", false, "CHAIRMAN");
        public final static Property Portrait = new Property(4, String.class, "portrait", false, "PORTRAIT");
        public final static Property Members = new Property(5, String.class, "members", false, "MEMBERS");
        /**
         * int.class instead of Integer: save cannot be null, which matches its NOT NULL column.
         */
        public final static Property Save = new Property(6, int.class, "save", false, "SAVE");
    }

    /**
     * Only the two-argument constructor sets this; otherwise attachEntity hands each entity null.
     */
    private DaoSession daoSession;

    public GroupEQDao(DaoConfig config) {
        super(config);
    }

    public GroupEQDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // With AUTOINCREMENT on _id, SQLite never reuses an id, even after the highest row is
        // deleted, and an insert with a null id gets the next one. SAVE is NOT NULL, so every
        // insert must supply it.
        db.execSQL("CREATE TABLE " + constraint + "\"GROUP_EQ\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "\"GROUP_ID\" TEXT," + // 1: group_id
                "\"SUBJECT\" TEXT," + // 2: subject
                "\"CHAIRMAN\" TEXT," + // 3: chairman
                "\"PORTRAIT\" TEXT," + // 4: portrait
                "\"MEMBERS\" TEXT," + // 5: members
                "\"SAVE\" INTEGER NOT NULL );"); // 6: save
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GROUP_EQ\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, GroupEQ entity) {
        // Clears values left from a previous entity, so any field skipped below because it is null
        // is written as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Indices are ordinal plus one: id (ordinal 0) binds at 1 and members (ordinal 5)
            // binds at 6. A null id stays NULL, so SQLite picks the key on insert.
            stmt.bindLong(1, id);
        }
 
        String group_id = entity.getGroup_id();
        if (group_id != null) {
            stmt.bindString(2, group_id);
        }
 
        String subject = entity.getSubject();
        if (subject != null) {
            stmt.bindString(3, subject);
        }
 
        String chairman = entity.getChairman();
        if (chairman != null) {
            stmt.bindString(4, chairman);
        }
 
        String portrait = entity.getPortrait();
        if (portrait != null) {
            stmt.bindString(5, portrait);
        }
 
        String members = entity.getMembers();
        if (members != null) {
            stmt.bindString(6, members);
        }
        // save is a primitive, so it is bound at index 7 (ordinal 6) with no null check, which
        // satisfies the NOT NULL column on every write.
        stmt.bindLong(7, entity.getSave());
    }

    @Override
    protected void attachEntity(GroupEQ entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is read with getLong at offset + 0, the column index of this entity's first
        // column in the cursor row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public GroupEQ readEntity(Cursor cursor, int offset) {
        // Arguments are passed positionally in ordinal order. save is read with a plain getInt and
        // no isNull check, which relies on the NOT NULL column always holding a value.
        GroupEQ entity = new GroupEQ( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // group_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // subject
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // chairman
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // portrait
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // members
            cursor.getInt(offset + 6) // save
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GroupEQ entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGroup_id(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSubject(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setChairman(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPortrait(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setMembers(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        // Reloads an existing instance in place, with the same mapping and the same unchecked read
        // of save.
        entity.setSave(cursor.getInt(offset + 6));
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(GroupEQ entity, long rowId) {
        // rowId is already a long, so it is stored unchanged; with _id as INTEGER PRIMARY KEY, the
        // rowid and _id are the same value.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(GroupEQ entity) {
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
        // Always true; every column, including _id, has a setter that the key update and the
        // in-place read use.
        return true;
    }

}
