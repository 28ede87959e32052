/*
 * Maps RelateOrganization objects to the RELATE_ORGANIZATION table through greenDAO's AbstractDao.
 * It uses the same seven columns and the same text key ORG_CORP_KEY as OrganizationDao, but a
 * separate table, so rows written through one are not seen by the other. The base class calls
 * bindValues when saving, readKey and readEntity when loading, and attachEntity to give loaded
 * objects the session. Each field keeps one position across Properties, createTable and the cursor
 * offsets, and its statement parameter is one higher.
 */
package com.evrerel.qidian.app.db.dao;

import android.database.Cursor;

import com.evrerel.qidian.app.db.bean.RelateOrganization;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.database.Database;
import de.greenrobot.dao.database.DatabaseStatement;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "RELATE_ORGANIZATION".
*/
public class RelateOrganizationDao extends AbstractDao<RelateOrganization, String> {

    public static final String TABLENAME = "RELATE_ORGANIZATION";

    /**
     * Properties of entity RelateOrganization.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The only property flagged as primary key; its column is TEXT NOT NULL, so every stored
         * row must have one.
         */
        public final static Property Org_corp_key = new Property(0, String.class, "org_corp_key", true, "ORG_CORP_KEY");
        public final static Property Corp_id = new Property(1, String.class, "corp_id", false, "CORP_ID");
        public final static Property Org_id = new Property(2, String.class, "org_id", false, "ORG_ID");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property Parent_id = new Property(4, String.class, "parent_id", false, "PARENT_ID");
        public final static Property Priority_level = new Property(5, Integer.class, "priority_level", false, "PRIORITY_LEVEL");
        public final static Property Contact_count = new Property(6, Integer.class, "contact_count", false, "CONTACT_COUNT");
    }

    /**
     * Null when built with the one-argument constructor; attachEntity forwards it unchanged.
     */
    private DaoSession daoSession;

    public RelateOrganizationDao(DaoConfig config) {
        super(config);
    }

    public RelateOrganizationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // An existing table is left alone when ifNotExists is true, and creating it again is an
        // SQL error when it is false.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"RELATE_ORGANIZATION\" (" + //
                "\"ORG_CORP_KEY\" TEXT PRIMARY KEY NOT NULL," + // 0: org_corp_key
                "\"CORP_ID\" TEXT," + // 1: corp_id
                "\"ORG_ID\" TEXT," + // 2: org_id
                "\"NAME\" TEXT," + // 3: name
                "\"PARENT_ID\" TEXT," + // 4: parent_id
                "\"PRIORITY_LEVEL\" INTEGER," + // 5: priority_level
                "\"CONTACT_COUNT\" INTEGER );"); // 6: contact_count
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Deletes the table and all its rows; with ifExists false, a missing table is an SQL
        // error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"RELATE_ORGANIZATION\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, RelateOrganization entity) {
        // Clears the previous entity's values from the reused statement; null fields are then left
        // unbound and stored as NULL. A null org_corp_key therefore fails the NOT NULL constraint,
        // so the key must be set before saving.
        stmt.clearBindings();
 
        String org_corp_key = entity.getOrg_corp_key();
        if (org_corp_key != null) {
            stmt.bindString(1, org_corp_key);
        }
 
        String corp_id = entity.getCorp_id();
        if (corp_id != null) {
            stmt.bindString(2, corp_id);
        }
 
        String org_id = entity.getOrg_id();
        if (org_id != null) {
            stmt.bindString(3, org_id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        String parent_id = entity.getParent_id();
        if (parent_id != null) {
            stmt.bindString(5, parent_id);
        }
 
        Integer priority_level = entity.getPriority_level();
        if (priority_level != null) {
            // priority_level and contact_count are Integers widened by bindLong and read back with
            // getInt.
            stmt.bindLong(6, priority_level);
        }
 
        Integer contact_count = entity.getContact_count();
        if (contact_count != null) {
            stmt.bindLong(7, contact_count);
        }
    }

    @Override
    protected void attachEntity(RelateOrganization entity) {
        super.attachEntity(entity);
        // After the base hook, the entity receives this DAO's session.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor: 0 for a plain SELECT *, or 3
        // when three other columns come first.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public RelateOrganization readEntity(Cursor cursor, int offset) {
        // Arguments follow column order 0 to 6; a NULL column gives null rather than a value from
        // getString or getInt.
        RelateOrganization entity = new RelateOrganization( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // org_corp_key
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // corp_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // org_id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // parent_id
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // priority_level
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6) // contact_count
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, RelateOrganization entity, int offset) {
        // Refreshes an existing instance from the same positions, key included.
        entity.setOrg_corp_key(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setCorp_id(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setOrg_id(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setParent_id(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPriority_level(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setContact_count(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
     }

    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(RelateOrganization entity, long rowId) {
        // The rowId is ignored because the key is the text the entity already held when it was
        // inserted, not SQLite's numeric rowid, so the entity needs no change.
        return entity.getOrg_corp_key();
    }

    /** @inheritdoc */
    @Override
    public String getKey(RelateOrganization entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getOrg_corp_key();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Lets the base class update and refresh these entities in place.
        return true;
    }

}
