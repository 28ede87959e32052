/*
 * Maps LocalContact objects to the LOCAL_CONTACT table through greenDAO, keyed by a String uid
 * instead of a number. Because the key is text, SQLite's internal row id is not the key: callers
 * must set uid before inserting, and updateKeyAfterInsert ignores the row id it receives. As in
 * the other DAOs, one column order runs through the Properties ordinals, CREATE TABLE, the bind
 * indices (ordinal plus one) and the cursor offsets. Loaded and inserted entities receive this
 * DAO's session.
 */
package com.evrerel.qidian.app.db.dao;

import android.database.Cursor;

import com.evrerel.qidian.app.db.bean.LocalContact;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.database.Database;
import de.greenrobot.dao.database.DatabaseStatement;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "LOCAL_CONTACT".
*/
public class LocalContactDao extends AbstractDao<LocalContact, String> {

    public static final String TABLENAME = "LOCAL_CONTACT";

    /**
     * Properties of entity LocalContact.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Uid is the primary key and a String; AvatarTime (ordinal 5) is the only numeric
         * property, held as a Long.
         */
        public final static Property Uid = new Property(0, String.class, "uid", true, "UID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Phone = new Property(2, String.class, "phone", false, "PHONE");
        public final static Property Phone_arr = new Property(3, String.class, "phone_arr", false, "PHONE_ARR");
        public final static Property Mail = new Property(4, String.class, "mail", false, "MAIL");
        public final static Property AvatarTime = new Property(5, Long.class, "avatarTime", false, "AVATAR_TIME");
    }

    /**
     * Only the two-argument constructor sets this; after the other constructor, attachEntity
     * passes null to each entity.
     */
    private DaoSession daoSession;

    public LocalContactDao(DaoConfig config) {
        super(config);
    }

    public LocalContactDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // UID is TEXT PRIMARY KEY NOT NULL, so it is separate from SQLite's hidden rowid. An
        // insert with a null uid breaks the NOT NULL constraint, and an insert that repeats an
        // existing uid breaks the key's uniqueness.
        db.execSQL("CREATE TABLE " + constraint + "\"LOCAL_CONTACT\" (" + //
                "\"UID\" TEXT PRIMARY KEY NOT NULL," + // 0: uid
                "\"NAME\" TEXT," + // 1: name
                "\"PHONE\" TEXT," + // 2: phone
                "\"PHONE_ARR\" TEXT," + // 3: phone_arr
                "\"MAIL\" TEXT," + // 4: mail
                "\"AVATAR_TIME\" INTEGER );"); // 5: avatarTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LOCAL_CONTACT\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, LocalContact entity) {
        // Clears the previous entity's values, so each null field below is written as NULL.
        stmt.clearBindings();
 
        String uid = entity.getUid();
        // Precondition for writes: uid must be non-null. If it is left unbound here it becomes
        // NULL, and the table's NOT NULL key rejects the row.
        if (uid != null) {
            stmt.bindString(1, uid);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(3, phone);
        }
 
        String phone_arr = entity.getPhone_arr();
        if (phone_arr != null) {
            stmt.bindString(4, phone_arr);
        }
 
        String mail = entity.getMail();
        if (mail != null) {
            stmt.bindString(5, mail);
        }
 
        Long avatarTime = entity.getAvatarTime();
        if (avatarTime != null) {
            // avatarTime is already a Long and binds at index 6 (ordinal 5) without widening; a
            // null value stays NULL.
            stmt.bindLong(6, avatarTime);
        }
    }

    @Override
    protected void attachEntity(LocalContact entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key column is text, so it is read with getString; a NULL column yields null.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public LocalContact readEntity(Cursor cursor, int offset) {
        // Builds the entity from columns offset through offset + 5, passed positionally in
        // Property order; only avatarTime is read with getLong.
        LocalContact entity = new LocalContact( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // uid
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // phone
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // phone_arr
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // mail
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5) // avatarTime
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, LocalContact entity, int offset) {
        // Overwrites an existing instance from the row with the same column mapping, instead of
        // creating a new object.
        entity.setUid(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPhone(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPhone_arr(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMail(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAvatarTime(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
     }

    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(LocalContact entity, long rowId) {
        // rowId is SQLite's hidden rowid, not the UID column, so it is ignored and the key stays
        // the uid set before the insert.
        return entity.getUid();
    }

    /** @inheritdoc */
    @Override
    public String getKey(LocalContact entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getUid();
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
