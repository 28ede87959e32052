/*
 * Maps Threads beans to the SQLite table threads with two nullable integer columns, id and root,
 * through the greenDAO base class. Unlike TASK, the key is a boxed Integer and the key column
 * lacks NOT NULL. An entity inserted with a null id gets NULL bound, SQLite assigns a row id, and
 * updateKeyAfterInsert copies it back. Property ordinals, CREATE TABLE order, bind slots (ordinal
 * + 1) and cursor offsets must stay aligned.
 */
package com.evrerel.qidian.app.db.dao;

import android.database.Cursor;

import com.evrerel.qidian.app.db.bean.Threads;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.database.Database;
import de.greenrobot.dao.database.DatabaseStatement;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "threads".
*/
public class ThreadsDao extends AbstractDao<Threads, Integer> {

    /**
     * Lower-case, like the column names, and quoted identically in the CREATE and DROP SQL.
     */
    public static final String TABLENAME = "threads";

    /**
     * Properties of entity Threads.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The column name is the lower-case "id", so queries built from this Property refer to
         * that exact name.
         */
        public final static Property Id = new Property(0, Integer.class, "id", true, "id");
        public final static Property Root = new Property(1, Integer.class, "root", false, "root");
    }

    private DaoSession daoSession;

    public ThreadsDao(DaoConfig config) {
        super(config);
    }

    public ThreadsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, repeated creation on an existing table is tolerated.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"threads\" (" + //
                "\"id\" INTEGER PRIMARY KEY," + // 0: id
                "\"root\" INTEGER );"); // 1: root
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"threads\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, Threads entity) {
        // Clearing is needed because a null id or root is skipped below. Without it, a reused
        // statement would keep the last entity's value in that slot.
        stmt.clearBindings();
 
        Integer id = entity.getId();
        if (id != null) {
            // A null id leaves slot 1 NULL, which makes SQLite pick the row id on insert.
            stmt.bindLong(1, id);
        }
 
        Integer root = entity.getRoot();
        if (root != null) {
            stmt.bindLong(2, root);
        }
    }

    @Override
    protected void attachEntity(Threads entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Integer readKey(Cursor cursor, int offset) {
        // The key column may be NULL, so the key read here can be null, unlike TaskDao's primitive
        // read.
        return cursor.isNull(offset + 0) ? null : cursor.getInt(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Threads readEntity(Cursor cursor, int offset) {
        Threads entity = new Threads( //
            cursor.isNull(offset + 0) ? null : cursor.getInt(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1) // root
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Threads entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getInt(offset + 0));
        entity.setRoot(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
     }

    /** @inheritdoc */
    @Override
    protected Integer updateKeyAfterInsert(Threads entity, long rowId) {
        // The long row id from the insert is narrowed to int to fit the Integer key. For example,
        // rowId 7 sets id 7 and returns 7.
        entity.setId((int) rowId);
        return (int) rowId;
    }

    /** @inheritdoc */
    @Override
    public Integer getKey(Threads entity) {
        // A null entity gives a null key rather than throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }

}
