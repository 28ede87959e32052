/*
 * Maps ContactOrg objects to rows of the CONTACT_ORG table for greenDAO. The library calls
 * bindValues to fill insert and update statements, calls the two readEntity methods to turn cursor
 * rows back into objects, and calls updateKeyAfterInsert to copy the new row id into the object.
 * Every field has one fixed position, which has four forms: its Properties ordinal, its place in
 * the CREATE TABLE column list, its statement parameter (ordinal plus one) and its cursor column
 * (offset plus ordinal). All four must stay in step. Every column is nullable, so a null field is
 * stored as NULL and read back as null.
 */
package com.evrerel.qidian.app.db.dao;

import android.database.Cursor;

import com.evrerel.qidian.app.db.bean.ContactOrg;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.database.Database;
import de.greenrobot.dao.database.DatabaseStatement;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "CONTACT_ORG".
*/
public class ContactOrgDao extends AbstractDao<ContactOrg, Long> {

    /**
     * Same name as the quoted table in createTable and dropTable.
     */
    public static final String TABLENAME = "CONTACT_ORG";

    /**
     * Properties of entity ContactOrg.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 with the primary-key flag makes _id the entity key; its column is named _ID in
         * upper case.
         */
        public final static Property _id = new Property(0, Long.class, "_id", true, "_ID");
        public final static Property User_org_corp_key = new Property(1, String.class, "user_org_corp_key", false, "USER_ORG_CORP_KEY");
        public final static Property Uid = new Property(2, String.class, "uid", false, "UID");
        public final static Property Org_id = new Property(3, String.class, "org_id", false, "ORG_ID");
        public final static Property Org_name = new Property(4, String.class, "org_name", false, "ORG_NAME");
        public final static Property Corp_id = new Property(5, String.class, "corp_id", false, "CORP_ID");
        public final static Property Duty = new Property(6, String.class, "duty", false, "DUTY");
        public final static Property Position = new Property(7, String.class, "position", false, "POSITION");
        /**
         * Priority is the only numeric column besides the key, so it is bound with bindLong and
         * read with getLong.
         */
        public final static Property Priority = new Property(8, Long.class, "priority", false, "PRIORITY");
    }

    /**
     * Set only by the two-argument constructor; after the one-argument constructor it stays null,
     * and attachEntity then passes null to each entity.
     */
    private DaoSession daoSession;

    public ContactOrgDao(DaoConfig config) {
        super(config);
    }

    public ContactOrgDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With IF NOT EXISTS the statement succeeds even when the table is already there; without
        // it, an existing table makes execSQL fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"CONTACT_ORG\" (" + //
                "\"_ID\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: _id
                "\"USER_ORG_CORP_KEY\" TEXT," + // 1: user_org_corp_key
                "\"UID\" TEXT," + // 2: uid
                "\"ORG_ID\" TEXT," + // 3: org_id
                "\"ORG_NAME\" TEXT," + // 4: org_name
                "\"CORP_ID\" TEXT," + // 5: corp_id
                "\"DUTY\" TEXT," + // 6: duty
                "\"POSITION\" TEXT," + // 7: position
                "\"PRIORITY\" INTEGER );"); // 8: priority
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CONTACT_ORG\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, ContactOrg entity) {
        // If the statement is reused, clearing first means a field that is null now is stored as
        // NULL rather than keeping the previous entity's value.
        stmt.clearBindings();
 
        // A null _id is left unbound, so the AUTOINCREMENT key column sees NULL and SQLite assigns
        // the next row id on insert.
        Long _id = entity.get_id();
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
 
        String user_org_corp_key = entity.getUser_org_corp_key();
        if (user_org_corp_key != null) {
            // Parameter index is the property ordinal plus one: user_org_corp_key has ordinal 1,
            // so it goes to parameter 2.
            stmt.bindString(2, user_org_corp_key);
        }
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(3, uid);
        }
 
        String org_id = entity.getOrg_id();
        if (org_id != null) {
            stmt.bindString(4, org_id);
        }
 
        String org_name = entity.getOrg_name();
        if (org_name != null) {
            stmt.bindString(5, org_name);
        }
 
        String corp_id = entity.getCorp_id();
        if (corp_id != null) {
            stmt.bindString(6, corp_id);
        }
 
        String duty = entity.getDuty();
        if (duty != null) {
            stmt.bindString(7, duty);
        }
 
        String position = entity.getPosition();
        if (position != null) {
            stmt.bindString(8, position);
        }
 
        Long priority = entity.getPriority();
        if (priority != null) {
            stmt.bindLong(9, priority);
        }
    }

    @Override
    protected void attachEntity(ContactOrg entity) {
        // Runs the base class's attach step first, then passes this DAO's session into the entity.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the row slice that starts at offset; a NULL key yields
        // null instead of a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ContactOrg readEntity(Cursor cursor, int offset) {
        // Columns are read at offset plus ordinal: with offset 3, for example when three other
        // columns come first in the row, org_name is read from cursor column 7.
        ContactOrg entity = new ContactOrg( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // user_org_corp_key
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // uid
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // org_id
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // org_name
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // corp_id
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // duty
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // position
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8) // priority
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ContactOrg entity, int offset) {
        // Overwrites every field of an existing object in place, so a NULL in the row clears the
        // matching field instead of leaving the old value.
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUser_org_corp_key(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setOrg_id(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setOrg_name(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCorp_id(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDuty(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setPosition(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setPriority(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ContactOrg entity, long rowId) {
        // The row id SQLite returns becomes the entity's _id, so an object inserted with a null id
        // holds its key afterwards; the same number is returned as the key.
        entity.set_id(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(ContactOrg entity) {
        // A null entity yields a null key instead of a NullPointerException.
        if(entity != null) {
            return entity.get_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true tells greenDAO that ContactOrg objects may be updated and refreshed
        // through this DAO.
        return true;
    }

}
