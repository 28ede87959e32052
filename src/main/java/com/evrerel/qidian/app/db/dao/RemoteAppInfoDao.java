package com.evrerel.qidian.app.db.dao;

import android.database.Cursor;

import com.evrerel.qidian.app.db.bean.RemoteAppInfo;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.database.Database;
import de.greenrobot.dao.database.DatabaseStatement;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "REMOTE_APP_INFO".
*/
public class RemoteAppInfoDao extends AbstractDao<RemoteAppInfo, Long> {

    public static final String TABLENAME = "REMOTE_APP_INFO";

    /**
     * Properties of entity RemoteAppInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal is the column's position in the CREATE TABLE statement and in the cursor.
         * Its bind index in bindValues is ordinal + 1. Only _id is flagged as primary key.
         */
        public final static Property Pkg_name = new Property(0, String.class, "pkg_name", false, "PKG_NAME");
        public final static Property User_account = new Property(1, String.class, "user_account", false, "USER_ACCOUNT");
        public final static Property App_source = new Property(2, String.class, "app_source", false, "APP_SOURCE");
        public final static Property Source_unique = new Property(3, String.class, "source_unique", false, "SOURCE_UNIQUE");
        public final static Property Mobile_unique = new Property(4, String.class, "mobile_unique", false, "MOBILE_UNIQUE");
        public final static Property Imei = new Property(5, String.class, "imei", false, "IMEI");
        public final static Property Install_status = new Property(6, String.class, "install_status", false, "INSTALL_STATUS");
        public final static Property Transfer_result = new Property(7, String.class, "transfer_result", false, "TRANSFER_RESULT");
        public final static Property _id = new Property(8, Long.class, "_id", true, "_ID");
    }

    private DaoSession daoSession;


    public RemoteAppInfoDao(DaoConfig config) {
        super(config);
    }
    
    public RemoteAppInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With IF NOT EXISTS, creation can run on every open without failing when the table
        // already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here must match the Properties ordinals and the cursor offsets used in
        // readEntity. With AUTOINCREMENT, SQLite does not reuse ids of deleted rows.
        db.execSQL("CREATE TABLE " + constraint + "\"REMOTE_APP_INFO\" (" + //
                "\"PKG_NAME\" TEXT," + // 0: pkg_name
                "\"USER_ACCOUNT\" TEXT," + // 1: user_account
                "\"APP_SOURCE\" TEXT," + // 2: app_source
                "\"SOURCE_UNIQUE\" TEXT," + // 3: source_unique
                "\"MOBILE_UNIQUE\" TEXT," + // 4: mobile_unique
                "\"IMEI\" TEXT," + // 5: imei
                "\"INSTALL_STATUS\" TEXT," + // 6: install_status
                "\"TRANSFER_RESULT\" TEXT," + // 7: transfer_result
                "\"_ID\" INTEGER PRIMARY KEY AUTOINCREMENT );");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"REMOTE_APP_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, RemoteAppInfo entity) {
        // Null fields are skipped below rather than bound. Clearing first makes them NULL instead
        // of keeping the previous entity's value on a reused statement.
        stmt.clearBindings();
 
        String pkg_name = entity.getPkg_name();
        if (pkg_name != null) {
            // SQLite bind indices are 1-based, so column 0 binds at 1 and _id binds at 9.
            stmt.bindString(1, pkg_name);
        }
 
        String user_account = entity.getUser_account();
        if (user_account != null) {
            stmt.bindString(2, user_account);
        }
 
        String app_source = entity.getApp_source();
        if (app_source != null) {
            stmt.bindString(3, app_source);
        }
 
        String source_unique = entity.getSource_unique();
        if (source_unique != null) {
            stmt.bindString(4, source_unique);
        }
 
        String mobile_unique = entity.getMobile_unique();
        if (mobile_unique != null) {
            stmt.bindString(5, mobile_unique);
        }
 
        String imei = entity.getImei();
        if (imei != null) {
            stmt.bindString(6, imei);
        }
 
        String install_status = entity.getInstall_status();
        if (install_status != null) {
            stmt.bindString(7, install_status);
        }
 
        String transfer_result = entity.getTransfer_result();
        if (transfer_result != null) {
            stmt.bindString(8, transfer_result);
        }
 
        Long _id = entity.get_id();
        // A null _id stays unbound, so it is NULL, and SQLite assigns a new row id on insert.
        if (_id != null) {
            stmt.bindLong(9, _id);
        }
    }

    @Override
    protected void attachEntity(RemoteAppInfo entity) {
        super.attachEntity(entity);
        // Gives the entity this session so its own delete(), update() and refresh() work.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the row. For example, with offset 0 the
        // key is read from column 8.
        return cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8);
    }    

    /** @inheritdoc */
    @Override
    public RemoteAppInfo readEntity(Cursor cursor, int offset) {
        // Arguments are positional and match the constructor order, pkg_name first and _id last.
        // NULL columns become null fields.
        RemoteAppInfo entity = new RemoteAppInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // pkg_name
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // user_account
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // app_source
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // source_unique
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // mobile_unique
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // imei
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // install_status
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // transfer_result
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8) // _id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, RemoteAppInfo entity, int offset) {
        entity.setPkg_name(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setUser_account(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setApp_source(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSource_unique(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMobile_unique(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setImei(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setInstall_status(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setTransfer_result(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.set_id(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(RemoteAppInfo entity, long rowId) {
        // Writes the generated row id back so later update or delete calls on the same object find
        // its row.
        entity.set_id(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(RemoteAppInfo entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.get_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Allows update() and insertOrReplace on this table.
        return true;
    }
    
}
