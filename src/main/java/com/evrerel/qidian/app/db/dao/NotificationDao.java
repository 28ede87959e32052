/*
 * Maps Notification objects to the NOTIFICATION table through greenDAO's AbstractDao. Each row
 * holds an auto-incremented _id, an optional address string and two required integers; bindValues
 * writes them to statement indices 1 to 4, and the two readEntity methods read them back from
 * cursor positions offset to offset plus three. After an insert, updateKeyAfterInsert stores
 * SQLite's row id on the entity, and attachEntity passes on the DaoSession given to the
 * two-argument constructor.
 */
package com.evrerel.qidian.app.db.dao;

import android.database.Cursor;

import com.evrerel.qidian.app.db.bean.Notification;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.database.Database;
import de.greenrobot.dao.database.DatabaseStatement;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "NOTIFICATION".
*/
public class NotificationDao extends AbstractDao<Notification, Long> {

    public static final String TABLENAME = "NOTIFICATION";

    /**
     * Properties of entity Notification.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property _address = new Property(1, String.class, "_address", false, "_ADDRESS");
        /**
         * _notify and _notify_detail are primitive int backed by NOT NULL columns, so they are
         * never null on either side of the mapping.
         */
        public final static Property _notify = new Property(2, int.class, "_notify", false, "_NOTIFY");
        public final static Property _notify_detail = new Property(3, int.class, "_notify_detail", false, "_NOTIFY_DETAIL");
    }

    private DaoSession daoSession;

    public NotificationDao(DaoConfig config) {
        super(config);
    }

    public NotificationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT means ids of deleted rows are not reused; _ADDRESS is the only nullable
        // value column.
        db.execSQL("CREATE TABLE " + constraint + "\"NOTIFICATION\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "\"_ADDRESS\" TEXT," + // 1: _address
                "\"_NOTIFY\" INTEGER NOT NULL," + // 2: _notify
                "\"_NOTIFY_DETAIL\" INTEGER NOT NULL );"); // 3: _notify_detail
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NOTIFICATION\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, Notification entity) {
        // Because the statement is reused, clearing resets all four parameters to NULL, so a null
        // id lets SQLite assign one and a null address is stored as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String _address = entity.get_address();
        if (_address != null) {
            stmt.bindString(2, _address);
        }
        // Bound unconditionally, since the getters return int and the columns reject NULL.
        stmt.bindLong(3, entity.get_notify());
        stmt.bindLong(4, entity.get_notify_detail());
    }

    @Override
    protected void attachEntity(Notification entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Notification readEntity(Cursor cursor, int offset) {
        // Arguments are in the constructor's order: id, address, then the two ints. With offset 2,
        // id comes from cursor column 2 and _notify_detail from column 5.
        Notification entity = new Notification( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // _address
            cursor.getInt(offset + 2), // _notify
            cursor.getInt(offset + 3) // _notify_detail
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Notification entity, int offset) {
        // Overwrites every field of an existing instance; a NULL _ADDRESS column sets the address
        // to null, and the two ints are read without a null check.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.set_address(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.set_notify(cursor.getInt(offset + 2));
        entity.set_notify_detail(cursor.getInt(offset + 3));
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Notification entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(Notification entity) {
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
