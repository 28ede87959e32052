/*
 * Maps Contact entities to and from the CONTACT table through greenDAO's AbstractDao, keyed by the
 * Long _id column with AUTOINCREMENT. Twenty-three columns keep one order across the Properties
 * ordinals, the CREATE TABLE text, the bindValues parameter indexes (ordinal + 1) and the cursor
 * offsets read by both readEntity methods, so a schema change must touch all four. Integer-typed
 * columns are bound with bindLong and read back with getInt, while avatarTime and priority stay
 * Long on both sides. Rows come back as entities attached to the session given to the two-argument
 * constructor. loadAllAndCloseCursor is public so callers can turn their own cursors over this
 * table into Contact lists.
 */
package com.evrerel.qidian.app.db.dao;

import android.database.Cursor;

import java.util.List;

import com.evrerel.qidian.app.db.bean.Contact;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.database.Database;
import de.greenrobot.dao.database.DatabaseStatement;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "CONTACT".
*/
public class ContactDao extends AbstractDao<Contact, Long> {

    public static final String TABLENAME = "CONTACT";

    /**
     * Properties of entity Contact.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 with the primary-key flag makes _id the key read by readKey and getKey. Every
         * later property's ordinal is its column position; Priority, ordinal 21, is bound at
         * parameter 22 and read at offset + 21.
         */
        public final static Property _id = new Property(0, Long.class, "_id", true, "_ID");
        public final static Property User_org_corp_key = new Property(1, String.class, "user_org_corp_key", false, "USER_ORG_CORP_KEY");
        public final static Property Uid = new Property(2, String.class, "uid", false, "UID");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property Message = new Property(4, String.class, "message", false, "MESSAGE");
        /**
         * Integer properties map to INTEGER columns. bindValues widens them to long, and
         * readEntity reads them back with getInt to match the Integer setters.
         */
        public final static Property Visible_by_code = new Property(5, Integer.class, "visible_by_code", false, "VISIBLE_BY_CODE");
        public final static Property Visible_by_relate = new Property(6, Integer.class, "visible_by_relate", false, "VISIBLE_BY_RELATE");
        public final static Property Phone = new Property(7, String.class, "phone", false, "PHONE");
        public final static Property Phone_arr = new Property(8, String.class, "phone_arr", false, "PHONE_ARR");
        public final static Property Fixed_phone = new Property(9, String.class, "fixed_phone", false, "FIXED_PHONE");
        public final static Property Shortphone = new Property(10, String.class, "shortphone", false, "SHORTPHONE");
        /**
         * AVATAR_TIME is a Long property, unlike the Integer ones around it, so both directions
         * use getLong and bindLong without narrowing to int.
         */
        public final static Property AvatarTime = new Property(11, Long.class, "avatarTime", false, "AVATAR_TIME");
        public final static Property Mail = new Property(12, String.class, "mail", false, "MAIL");
        public final static Property Pinyin = new Property(13, String.class, "pinyin", false, "PINYIN");
        public final static Property Pinyin_head = new Property(14, String.class, "pinyin_head", false, "PINYIN_HEAD");
        public final static Property User_state = new Property(15, String.class, "user_state", false, "USER_STATE");
        public final static Property OrgId_arr = new Property(16, String.class, "orgId_arr", false, "ORG_ID_ARR");
        public final static Property Corp_id = new Property(17, String.class, "corp_id", false, "CORP_ID");
        public final static Property Org_id = new Property(18, String.class, "org_id", false, "ORG_ID");
        public final static Property Org_name = new Property(19, String.class, "org_name", false, "ORG_NAME");
        public final static Property Duty = new Property(20, String.class, "duty", false, "DUTY");
        public final static Property Priority = new Property(21, Long.class, "priority", false, "PRIORITY");
        public final static Property Phone_visible = new Property(22, Integer.class, "phone_visible", false, "PHONE_VISIBLE");
    }

    /**
     * This is the session passed to each loaded entity by attachEntity. It remains null if the
     * one-argument constructor built this DAO.
     */
    private DaoSession daoSession;

    public ContactDao(DaoConfig config) {
        super(config);
    }

    public ContactDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS "CONTACT" (...) and
        // is harmless when the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"CONTACT\" (" + //
                "\"_ID\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: _id
                "\"USER_ORG_CORP_KEY\" TEXT," + // 1: user_org_corp_key
                "\"UID\" TEXT," + // 2: uid
                "\"NAME\" TEXT," + // 3: name
                "\"MESSAGE\" TEXT," + // 4: message
                "\"VISIBLE_BY_CODE\" INTEGER," + // 5: visible_by_code
                "\"VISIBLE_BY_RELATE\" INTEGER," + // 6: visible_by_relate
                "\"PHONE\" TEXT," + // 7: phone
                "\"PHONE_ARR\" TEXT," + // 8: phone_arr
                "\"FIXED_PHONE\" TEXT," + // 9: fixed_phone
                "\"SHORTPHONE\" TEXT," + // 10: shortphone
                "\"AVATAR_TIME\" INTEGER," + // 11: avatarTime
                "\"MAIL\" TEXT," + // 12: mail
                "\"PINYIN\" TEXT," + // 13: pinyin
                "\"PINYIN_HEAD\" TEXT," + // 14: pinyin_head
                "\"USER_STATE\" TEXT," + // 15: user_state
                "\"ORG_ID_ARR\" TEXT," + // 16: orgId_arr
                "\"CORP_ID\" TEXT," + // 17: corp_id
                "\"ORG_ID\" TEXT," + // 18: org_id
                "\"ORG_NAME\" TEXT," + // 19: org_name
                "\"DUTY\" TEXT," + // 20: duty
                "\"PRIORITY\" INTEGER," + // 21: priority
                "\"PHONE_VISIBLE\" INTEGER );"); // 22: phone_visible
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true this yields DROP TABLE IF EXISTS "CONTACT", which does not fail on a
        // missing table.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CONTACT\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, Contact entity) {
        // The compiled statement is reused across entities. Without this clear, a field that is
        // null here would keep the value bound for the previous entity.
        stmt.clearBindings();
 
        Long _id = entity.get_id();
        // A null _id is left unbound, so SQLite stores NULL for the key and AUTOINCREMENT picks
        // the next rowid, which updateKeyAfterInsert then copies back.
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
 
        String user_org_corp_key = entity.getUser_org_corp_key();
        if (user_org_corp_key != null) {
            stmt.bindString(2, user_org_corp_key);
        }
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(3, uid);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        String message = entity.getMessage();
        if (message != null) {
            stmt.bindString(5, message);
        }
 
        // Unboxing to long happens only after the null check. Passing a null Integer straight to
        // bindLong would throw NullPointerException, so a null here becomes a NULL column instead.
        Integer visible_by_code = entity.getVisible_by_code();
        if (visible_by_code != null) {
            stmt.bindLong(6, visible_by_code);
        }
 
        Integer visible_by_relate = entity.getVisible_by_relate();
        if (visible_by_relate != null) {
            stmt.bindLong(7, visible_by_relate);
        }
 
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(8, phone);
        }
 
        String phone_arr = entity.getPhone_arr();
        if (phone_arr != null) {
            stmt.bindString(9, phone_arr);
        }
 
        String fixed_phone = entity.getFixed_phone();
        if (fixed_phone != null) {
            stmt.bindString(10, fixed_phone);
        }
 
        String shortphone = entity.getShortphone();
        if (shortphone != null) {
            stmt.bindString(11, shortphone);
        }
 
        // avatarTime is bound at parameter 12, one past its ordinal 11, as the Long value itself.
        Long avatarTime = entity.getAvatarTime();
        if (avatarTime != null) {
            stmt.bindLong(12, avatarTime);
        }
 
        String mail = entity.getMail();
        if (mail != null) {
            stmt.bindString(13, mail);
        }
 
        String pinyin = entity.getPinyin();
        if (pinyin != null) {
            stmt.bindString(14, pinyin);
        }
 
        String pinyin_head = entity.getPinyin_head();
        if (pinyin_head != null) {
            stmt.bindString(15, pinyin_head);
        }
 
        String user_state = entity.getUser_state();
        if (user_state != null) {
            stmt.bindString(16, user_state);
        }
 
        String orgId_arr = entity.getOrgId_arr();
        if (orgId_arr != null) {
            stmt.bindString(17, orgId_arr);
        }
 
        String corp_id = entity.getCorp_id();
        if (corp_id != null) {
            stmt.bindString(18, corp_id);
        }
 
        String org_id = entity.getOrg_id();
        if (org_id != null) {
            stmt.bindString(19, org_id);
        }
 
        String org_name = entity.getOrg_name();
        if (org_name != null) {
            stmt.bindString(20, org_name);
        }
 
        String duty = entity.getDuty();
        if (duty != null) {
            stmt.bindString(21, duty);
        }
 
        // priority is bound at parameter 22 as a long; its Long type is kept the same in
        // readEntity with getLong at offset + 21.
        Long priority = entity.getPriority();
        if (priority != null) {
            stmt.bindLong(22, priority);
        }
 
        // Parameter 23 is the highest index and matches the last column, PHONE_VISIBLE. A column
        // appended to the table would follow it at parameter 24 and cursor offset + 23.
        Integer phone_visible = entity.getPhone_visible();
        if (phone_visible != null) {
            stmt.bindLong(23, phone_visible);
        }
    }

    @Override
    protected void attachEntity(Contact entity) {
        super.attachEntity(entity);
        // Hands the entity this DAO's session so its own delete, update and refresh calls work.
        // With the one-argument constructor the session passed here is null, and those calls throw
        // DaoException.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Only the first column of this entity's block, _id at offset + 0, forms the key. NULL
        // there yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Contact readEntity(Cursor cursor, int offset) {
        // Reads each column at offset plus its ordinal, and NULL becomes null for every type. With
        // offset 10, for example, _id comes from column 10 and phone_visible from column 32.
        Contact entity = new Contact( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // user_org_corp_key
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // uid
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // message
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // visible_by_code
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // visible_by_relate
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // phone
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // phone_arr
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // fixed_phone
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // shortphone
            cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11), // avatarTime
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // mail
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // pinyin
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // pinyin_head
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // user_state
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // orgId_arr
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // corp_id
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // org_id
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // org_name
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // duty
            cursor.isNull(offset + 21) ? null : cursor.getLong(offset + 21), // priority
            cursor.isNull(offset + 22) ? null : cursor.getInt(offset + 22) // phone_visible
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Contact entity, int offset) {
        // Overwrites every field of an existing entity from the cursor in the same order, setting
        // null for NULL columns instead of keeping old values.
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUser_org_corp_key(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMessage(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        // visible_by_code and visible_by_relate at offsets 5 and 6 are read with getInt to match
        // their Integer setters.
        entity.setVisible_by_code(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setVisible_by_relate(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setPhone(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setPhone_arr(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setFixed_phone(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setShortphone(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        // avatarTime at offset 11 is read with getLong, unlike the surrounding Integer columns.
        entity.setAvatarTime(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
        entity.setMail(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setPinyin(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setPinyin_head(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setUser_state(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setOrgId_arr(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setCorp_id(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setOrg_id(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setOrg_name(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setDuty(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setPriority(cursor.isNull(offset + 21) ? null : cursor.getLong(offset + 21));
        entity.setPhone_visible(cursor.isNull(offset + 22) ? null : cursor.getInt(offset + 22));
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Contact entity, long rowId) {
        // Writes the rowid that SQLite assigned into _id, so after an insert the entity carries
        // the key it was stored under.
        entity.set_id(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(Contact entity) {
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
        // Returning true lets AbstractDao's update and refresh paths accept Contact entities.
        return true;
    }

    /** Public here: the helpers run their own raw SELECT * on this table and read the rows through it. */
    @Override
    public List<Contact> loadAllAndCloseCursor(Cursor cursor) {
        // Delegates unchanged to AbstractDao. Rows are turned into entities by this class's
        // readEntity starting at column 0, so the raw query must return the CONTACT columns in
        // table order, as SELECT * does. The cursor is closed before the list is returned, so
        // callers must not use it afterwards.
        return super.loadAllAndCloseCursor(cursor);
    }

}
