/*
 * Maps CardContact entities to and from the CARD_CONTACT table through greenDAO's AbstractDao,
 * keyed by the Long _id column. One thirteen-column order is repeated in four places: the
 * Properties ordinals, the CREATE TABLE text, bindValues' 1-based parameter indexes and the cursor
 * offsets read by both readEntity methods. Adding, removing or reordering a column therefore means
 * changing all four together. On insert, a null _id is left unbound so SQLite's AUTOINCREMENT
 * picks the rowid, and updateKeyAfterInsert writes that rowid back into the entity. Loaded
 * entities receive the session given to the two-argument constructor, so their own delete, update
 * and refresh calls reach this DAO.
 */
package com.evrerel.qidian.app.db.dao;

import android.database.Cursor;

import com.evrerel.qidian.app.db.bean.CardContact;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.database.Database;
import de.greenrobot.dao.database.DatabaseStatement;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "CARD_CONTACT".
*/
public class CardContactDao extends AbstractDao<CardContact, Long> {

    public static final String TABLENAME = "CARD_CONTACT";

    /**
     * Properties of entity CardContact.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 and the primary-key flag make _id the column that readKey and getKey use. Each
         * property with ordinal n is read at cursor offset + n and bound at parameter n + 1; for
         * example, Phone, ordinal 2, is read at offset + 2 and bound at parameter 3.
         */
        public final static Property _id = new Property(0, Long.class, "_id", true, "_ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Phone = new Property(2, String.class, "phone", false, "PHONE");
        public final static Property Fixed_phone = new Property(3, String.class, "fixed_phone", false, "FIXED_PHONE");
        public final static Property Job = new Property(4, String.class, "job", false, "JOB");
        public final static Property Department = new Property(5, String.class, "department", false, "DEPARTMENT");
        public final static Property Company = new Property(6, String.class, "company", false, "COMPANY");
        public final static Property Addr = new Property(7, String.class, "addr", false, "ADDR");
        public final static Property Fax = new Property(8, String.class, "fax", false, "FAX");
        public final static Property Mail = new Property(9, String.class, "mail", false, "MAIL");
        public final static Property Website = new Property(10, String.class, "website", false, "WEBSITE");
        public final static Property Img_big = new Property(11, String.class, "img_big", false, "IMG_BIG");
        public final static Property Img_small = new Property(12, String.class, "img_small", false, "IMG_SMALL");
    }

    /**
     * This is the session handed to every loaded entity in attachEntity. It stays null when the
     * one-argument constructor is used.
     */
    private DaoSession daoSession;

    public CardContactDao(DaoConfig config) {
        super(config);
    }

    public CardContactDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS "CARD_CONTACT"
        // (...), so it can run against a database that already has the table without failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"CARD_CONTACT\" (" + //
                "\"_ID\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: _id
                "\"NAME\" TEXT," + // 1: name
                "\"PHONE\" TEXT," + // 2: phone
                "\"FIXED_PHONE\" TEXT," + // 3: fixed_phone
                "\"JOB\" TEXT," + // 4: job
                "\"DEPARTMENT\" TEXT," + // 5: department
                "\"COMPANY\" TEXT," + // 6: company
                "\"ADDR\" TEXT," + // 7: addr
                "\"FAX\" TEXT," + // 8: fax
                "\"MAIL\" TEXT," + // 9: mail
                "\"WEBSITE\" TEXT," + // 10: website
                "\"IMG_BIG\" TEXT," + // 11: img_big
                "\"IMG_SMALL\" TEXT );"); // 12: img_small
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true this yields DROP TABLE IF EXISTS "CARD_CONTACT", which succeeds even
        // when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CARD_CONTACT\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, CardContact entity) {
        // The statement is reused from row to row. Clearing first means a null field of this
        // entity stays NULL instead of keeping the previous entity's bound value.
        stmt.clearBindings();
 
        Long _id = entity.get_id();
        // A null _id is left unbound, so the insert stores NULL for the key and AUTOINCREMENT
        // assigns the next rowid.
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(3, phone);
        }
 
        String fixed_phone = entity.getFixed_phone();
        if (fixed_phone != null) {
            stmt.bindString(4, fixed_phone);
        }
 
        String job = entity.getJob();
        if (job != null) {
            stmt.bindString(5, job);
        }
 
        String department = entity.getDepartment();
        if (department != null) {
            stmt.bindString(6, department);
        }
 
        String company = entity.getCompany();
        if (company != null) {
            stmt.bindString(7, company);
        }
 
        String addr = entity.getAddr();
        if (addr != null) {
            stmt.bindString(8, addr);
        }
 
        String fax = entity.getFax();
        if (fax != null) {
            stmt.bindString(9, fax);
        }
 
        String mail = entity.getMail();
        if (mail != null) {
            stmt.bindString(10, mail);
        }
 
        String website = entity.getWebsite();
        if (website != null) {
            stmt.bindString(11, website);
        }
 
        String img_big = entity.getImg_big();
        if (img_big != null) {
            stmt.bindString(12, img_big);
        }
 
        String img_small = entity.getImg_small();
        if (img_small != null) {
            stmt.bindString(13, img_small);
        }
    }

    @Override
    protected void attachEntity(CardContact entity) {
        super.attachEntity(entity);
        // Gives the entity this DAO's session so that its delete, update and refresh calls have a
        // DAO to call and do not throw DaoException. With the one-argument constructor, the
        // session passed here is null.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the column where this entity's values start in the cursor row, and only that
        // first column, _id, forms the key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public CardContact readEntity(Cursor cursor, int offset) {
        // Each column is read at offset plus its ordinal, and NULL becomes null. With offset 3,
        // for example, _id comes from column 3 and img_small from column 15.
        CardContact entity = new CardContact( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // phone
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // fixed_phone
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // job
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // department
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // company
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // addr
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // fax
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // mail
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // website
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // img_big
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12) // img_small
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, CardContact entity, int offset) {
        // Fills an existing entity in place in the same column order. Every field is overwritten,
        // including with null when the column is NULL.
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPhone(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFixed_phone(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setJob(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDepartment(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCompany(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setAddr(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setFax(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setMail(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setWebsite(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setImg_big(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setImg_small(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(CardContact entity, long rowId) {
        // Copies the rowid assigned by SQLite into the entity, so after an insert get_id() returns
        // the stored key.
        entity.set_id(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(CardContact entity) {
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
        // Returning true lets AbstractDao's update and refresh paths accept CardContact entities.
        return true;
    }

}
