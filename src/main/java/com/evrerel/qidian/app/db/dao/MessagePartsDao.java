/*
 * Maps MessageParts objects, each holding an integer id and root, to the message_parts table
 * through greenDAO's AbstractDao. bindValues writes the two fields to statement indices 1 and 2
 * and both readEntity methods read them back from cursor positions offset and offset plus one. The
 * key is an Integer, so the row id SQLite returns after an insert is narrowed to int in
 * updateKeyAfterInsert. Table and column names are lower case here, unlike the other DAOs.
 */
package com.evrerel.qidian.app.db.dao;

import android.database.Cursor;

import com.evrerel.qidian.app.db.bean.MessageParts;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.database.Database;
import de.greenrobot.dao.database.DatabaseStatement;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "message_parts".
*/
public class MessagePartsDao extends AbstractDao<MessageParts, Integer> {

    public static final String TABLENAME = "message_parts";

    /**
     * Properties of entity MessageParts.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Id is the key and, like Root, is a nullable Integer; the column names are exactly "id"
         * and "root".
         */
        public final static Property Id = new Property(0, Integer.class, "id", true, "id");
        public final static Property Root = new Property(1, Integer.class, "root", false, "root");
    }

    private DaoSession daoSession;

    public MessagePartsDao(DaoConfig config) {
        super(config);
    }

    public MessagePartsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Without AUTOINCREMENT, id is an alias for SQLite's row id, and ids freed by deleting the
        // highest rows can be handed out again.
        db.execSQL("CREATE TABLE " + constraint + "\"message_parts\" (" + //
                "\"id\" INTEGER PRIMARY KEY," + // 0: id
                "\"root\" INTEGER );"); // 1: root
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"message_parts\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, MessageParts entity) {
        // Clearing first leaves a null id or root as NULL instead of the value bound for the
        // previous entity.
        stmt.clearBindings();
 
        Integer id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer root = entity.getRoot();
        if (root != null) {
            stmt.bindLong(2, root);
        }
    }

    @Override
    protected void attachEntity(MessageParts entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Integer readKey(Cursor cursor, int offset) {
        // The key is read as int; a stored id outside the int range would not come back as the
        // same number.
        return cursor.isNull(offset + 0) ? null : cursor.getInt(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MessageParts readEntity(Cursor cursor, int offset) {
        MessageParts entity = new MessageParts( //
            cursor.isNull(offset + 0) ? null : cursor.getInt(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1) // root
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MessageParts entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getInt(offset + 0));
        entity.setRoot(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
     }

    /** @inheritdoc */
    @Override
    protected Integer updateKeyAfterInsert(MessageParts entity, long rowId) {
        // The long row id is cast to int: 42 stays 42, but 2147483648 becomes -2147483648.
        entity.setId((int) rowId);
        return (int) rowId;
    }

    /** @inheritdoc */
    @Override
    public Integer getKey(MessageParts entity) {
        // Returns null for a null entity, and also for an entity whose id is not set yet.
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
