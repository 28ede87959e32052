/*
 * Maps Task beans to and from the SQLite table TASK through the greenDAO base class, with one
 * column per bean field. The base class calls bindValues to write a row, and readKey or the two
 * readEntity methods to read one back. It calls updateKeyAfterInsert after an insert and
 * attachEntity when an entity comes under this DAO. One ordinal ties the columns together: for
 * each column, the Properties ordinal, the column's position in CREATE TABLE, the bind slot
 * (ordinal + 1) and the cursor column (offset + ordinal) must stay in step. A new or moved column
 * has to change all four places together.
 */
package com.evrerel.qidian.app.db.dao;

import android.database.Cursor;

import com.evrerel.qidian.app.db.bean.Task;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.database.Database;
import de.greenrobot.dao.database.DatabaseStatement;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "TASK".
*/
public class TaskDao extends AbstractDao<Task, Long> {

    /**
     * Must match the quoted table name used in the CREATE and DROP statements below.
     */
    public static final String TABLENAME = "TASK";

    /**
     * Properties of entity Task.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The ordinal 0 is both the CREATE TABLE position and the cursor offset. The primitive
         * long type matches TASK_ID being NOT NULL, so a Task always has a key to bind.
         */
        public final static Property TaskId = new Property(0, long.class, "taskId", true, "TASK_ID");
        public final static Property Content = new Property(1, String.class, "content", false, "CONTENT");
        public final static Property Description = new Property(2, String.class, "description", false, "DESCRIPTION");
        public final static Property DescriptionBrief = new Property(3, String.class, "descriptionBrief", false, "DESCRIPTION_BRIEF");
        public final static Property Quote = new Property(4, String.class, "quote", false, "QUOTE");
        /**
         * Boxed Integer and Long types let a SQL NULL stay null in the bean, where a primitive
         * would turn it into 0. They are still stored as INTEGER columns.
         */
        public final static Property QuoteType = new Property(5, Integer.class, "quoteType", false, "QUOTE_TYPE");
        public final static Property TimeOfDead = new Property(6, Long.class, "timeOfDead", false, "TIME_OF_DEAD");
        public final static Property TimeOfCreate = new Property(7, Long.class, "timeOfCreate", false, "TIME_OF_CREATE");
        public final static Property TimeOfUpdate = new Property(8, Long.class, "timeOfUpdate", false, "TIME_OF_UPDATE");
        public final static Property Members = new Property(9, String.class, "members", false, "MEMBERS");
        public final static Property Creator = new Property(10, String.class, "creator", false, "CREATOR");
        public final static Property StatusCnt = new Property(11, Integer.class, "statusCnt", false, "STATUS_CNT");
        public final static Property StatusReadTime = new Property(12, Long.class, "statusReadTime", false, "STATUS_READ_TIME");
        public final static Property Category = new Property(13, Integer.class, "category", false, "CATEGORY");
    }

    /**
     * Kept only so attachEntity can hand it to each entity. It stays null when the one-argument
     * constructor is used.
     */
    private DaoSession daoSession;

    /**
     * Without a session, attachEntity later passes null to each entity.
     */
    public TaskDao(DaoConfig config) {
        super(config);
    }

    public TaskDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the SQL becomes CREATE TABLE IF NOT EXISTS "TASK" (...), so a
        // repeated call does not fail on an existing table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"TASK\" (" + //
                "\"TASK_ID\" INTEGER PRIMARY KEY NOT NULL," + // 0: taskId
                "\"CONTENT\" TEXT," + // 1: content
                "\"DESCRIPTION\" TEXT," + // 2: description
                "\"DESCRIPTION_BRIEF\" TEXT," + // 3: descriptionBrief
                "\"QUOTE\" TEXT," + // 4: quote
                "\"QUOTE_TYPE\" INTEGER," + // 5: quoteType
                "\"TIME_OF_DEAD\" INTEGER," + // 6: timeOfDead
                "\"TIME_OF_CREATE\" INTEGER," + // 7: timeOfCreate
                "\"TIME_OF_UPDATE\" INTEGER," + // 8: timeOfUpdate
                "\"MEMBERS\" TEXT," + // 9: members
                "\"CREATOR\" TEXT," + // 10: creator
                "\"STATUS_CNT\" INTEGER," + // 11: statusCnt
                "\"STATUS_READ_TIME\" INTEGER," + // 12: statusReadTime
                "\"CATEGORY\" INTEGER );"); // 13: category
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, the result is DROP TABLE "TASK", which throws if the table is
        // absent. With true, the statement is a no-op in that case.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TASK\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, Task entity) {
        // The statement is reused, and null fields below are skipped rather than bound. Clearing
        // first makes every skipped slot NULL instead of the previous entity's value.
        stmt.clearBindings();
        // Slots are 1-based, so the slot is the Property ordinal + 1. taskId is primitive, so it
        // is bound unconditionally.
        stmt.bindLong(1, entity.getTaskId());
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(2, content);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(3, description);
        }
 
        String descriptionBrief = entity.getDescriptionBrief();
        if (descriptionBrief != null) {
            stmt.bindString(4, descriptionBrief);
        }
 
        String quote = entity.getQuote();
        if (quote != null) {
            stmt.bindString(5, quote);
        }
 
        Integer quoteType = entity.getQuoteType();
        if (quoteType != null) {
            // Integer values go through bindLong, widened to long, since SQLite INTEGER holds
            // both.
            stmt.bindLong(6, quoteType);
        }
 
        Long timeOfDead = entity.getTimeOfDead();
        if (timeOfDead != null) {
            stmt.bindLong(7, timeOfDead);
        }
 
        Long timeOfCreate = entity.getTimeOfCreate();
        if (timeOfCreate != null) {
            stmt.bindLong(8, timeOfCreate);
        }
 
        Long timeOfUpdate = entity.getTimeOfUpdate();
        if (timeOfUpdate != null) {
            stmt.bindLong(9, timeOfUpdate);
        }
 
        String members = entity.getMembers();
        if (members != null) {
            stmt.bindString(10, members);
        }
 
        String creator = entity.getCreator();
        if (creator != null) {
            stmt.bindString(11, creator);
        }
 
        Integer statusCnt = entity.getStatusCnt();
        if (statusCnt != null) {
            stmt.bindLong(12, statusCnt);
        }
 
        Long statusReadTime = entity.getStatusReadTime();
        if (statusReadTime != null) {
            stmt.bindLong(13, statusReadTime);
        }
 
        Integer category = entity.getCategory();
        if (category != null) {
            // Slot 14 is ordinal 13, the last column. A new column would take slot 15.
            stmt.bindLong(14, category);
        }
    }

    @Override
    protected void attachEntity(Task entity) {
        super.attachEntity(entity);
        // Runs after the base attach, so each loaded or inserted Task carries this DAO's session.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets a row be read where the Task columns do not start at 0. For example,
        // with offset 5, TASK_ID is read from column 5. The isNull check is skipped because the
        // column is NOT NULL.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Task readEntity(Cursor cursor, int offset) {
        // Arguments follow the Task constructor order, which is the column order. Each nullable
        // column is tested with isNull first, so a SQL NULL becomes null rather than 0.
        Task entity = new Task( //
            cursor.getLong(offset + 0), // taskId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // content
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // description
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // descriptionBrief
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // quote
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // quoteType
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // timeOfDead
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // timeOfCreate
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // timeOfUpdate
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // members
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // creator
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // statusCnt
            cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12), // statusReadTime
            cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13) // category
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Task entity, int offset) {
        // Refreshes an existing instance in place with the same column mapping, instead of
        // allocating a new Task.
        entity.setTaskId(cursor.getLong(offset + 0));
        entity.setContent(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDescription(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDescriptionBrief(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setQuote(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setQuoteType(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setTimeOfDead(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setTimeOfCreate(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setTimeOfUpdate(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setMembers(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setCreator(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setStatusCnt(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setStatusReadTime(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
        entity.setCategory(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Task entity, long rowId) {
        // TASK_ID is declared INTEGER PRIMARY KEY, which SQLite treats as the rowid. The rowId
        // returned by the insert is therefore the key and is written back into the bean.
        entity.setTaskId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(Task entity) {
        // A null entity yields a null key instead of a NullPointerException.
        if(entity != null) {
            return entity.getTaskId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets the base class update and refresh Task rows, not only insert and
        // read them.
        return true;
    }

}
