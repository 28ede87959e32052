/*
 * Registers the DAO classes of schema version 15, creates all their tables and hands out
 * DaoSession objects. Through OpenHelper it also opens a SQLCipher database with a password.
 * OpenHelper wraps the raw SQLCipher database in an EncryptedDatabase before passing it to
 * onCreate and onUpgrade, so the DAO code works against greenDAO's Database interface. Every
 * session is built from the same per-class configuration map filled in the constructor.
 */
package com.evrerel.qidian.app.db.dao;

import android.content.Context;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.database.Database;
import de.greenrobot.dao.database.EncryptedDatabase;

/**
 * Master of DAO (schema version 15): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to both AbstractDaoMaster and the SQLCipher helper; raising it makes the helper call
     * onUpgrade for files stored at a lower version.
     */
    public static final int SCHEMA_VERSION = 15;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // Each call runs one CREATE TABLE; when ifNotExists is false, a table that already exists
        // makes that statement fail.
        ContactDao.createTable(db, ifNotExists);
        ContactOrgDao.createTable(db, ifNotExists);
        OrganizationDao.createTable(db, ifNotExists);
        RelateContactDao.createTable(db, ifNotExists);
        RelateContactOrgDao.createTable(db, ifNotExists);
        RelateOrganizationDao.createTable(db, ifNotExists);
        ConversationDao.createTable(db, ifNotExists);
        MessageDao.createTable(db, ifNotExists);
        NotificationDao.createTable(db, ifNotExists);
        GroupEQDao.createTable(db, ifNotExists);
        LocalContactDao.createTable(db, ifNotExists);
        CardContactDao.createTable(db, ifNotExists);
        TaskDao.createTable(db, ifNotExists);
        DynamicDao.createTable(db, ifNotExists);
        FoldersDao.createTable(db, ifNotExists);
        MailMessagesDao.createTable(db, ifNotExists);
        MessagePartsDao.createTable(db, ifNotExists);
        ThreadsDao.createTable(db, ifNotExists);
        RemoteAppInfoDao.createTable(db, ifNotExists);
    }

    public DaoMaster(Database db) {
        // Each registerDaoClass call adds a DaoConfig for its class to daoConfigMap. DaoSession
        // looks the configs up by class, so a DAO left out here receives a null config there.
        super(db, SCHEMA_VERSION);
        registerDaoClass(ContactDao.class);
        registerDaoClass(ContactOrgDao.class);
        registerDaoClass(OrganizationDao.class);
        registerDaoClass(RelateContactDao.class);
        registerDaoClass(RelateContactOrgDao.class);
        registerDaoClass(RelateOrganizationDao.class);
        registerDaoClass(ConversationDao.class);
        registerDaoClass(MessageDao.class);
        registerDaoClass(NotificationDao.class);
        registerDaoClass(GroupEQDao.class);
        registerDaoClass(LocalContactDao.class);
        registerDaoClass(CardContactDao.class);
        registerDaoClass(TaskDao.class);
        registerDaoClass(DynamicDao.class);
        registerDaoClass(FoldersDao.class);
        registerDaoClass(MailMessagesDao.class);
        registerDaoClass(MessagePartsDao.class);
        registerDaoClass(ThreadsDao.class);
        registerDaoClass(RemoteAppInfoDao.class);
    }

    public DaoSession newSession() {
        // Every call builds a new session, with its own DAO instances, over the same database and
        // config map.
        return new DaoSession(db, daoConfigMap);
    }

    /**
     * Opens the (SQLCipher) database of the given name at SCHEMA_VERSION and hands it on as an EncryptedDatabase:
     * onCreate makes every table, onUpgrade is the subclass's.
     */
    public static abstract class OpenHelper {
        /**
         * The SQLCipher helper does the opening, the version check and the create or upgrade
         * callbacks.
         */
        private final net.sqlcipher.database.SQLiteOpenHelper helper;

        public OpenHelper(Context context, String name, android.database.sqlite.SQLiteDatabase.CursorFactory factory) {
            // The anonymous subclass forwards SQLCipher's create and upgrade callbacks to this
            // OpenHelper, wrapping the raw database first.
            helper = new net.sqlcipher.database.SQLiteOpenHelper(context, name, null, SCHEMA_VERSION) {
                @Override
                public void onCreate(net.sqlcipher.database.SQLiteDatabase db) {
                    OpenHelper.this.onCreate(new EncryptedDatabase(db));
                }

                @Override
                public void onUpgrade(net.sqlcipher.database.SQLiteDatabase db, int oldVersion, int newVersion) {
                    OpenHelper.this.onUpgrade(new EncryptedDatabase(db), oldVersion, newVersion);
                }
            };
        }

        public void onCreate(Database db) {
            // onCreate runs only for a file without a stored version, so plain CREATE TABLE
            // without IF NOT EXISTS is used.
            createAllTables(db, false);
        }

        /**
         * Subclasses decide how to bring the tables from oldVersion to newVersion.
         */
        public abstract void onUpgrade(Database db, int oldVersion, int newVersion);

        public Database getReadableDatabase(String password) {
            // The password unlocks the encrypted file; a first open of a new or older file runs
            // onCreate or onUpgrade before the database is returned.
            return new EncryptedDatabase(helper.getReadableDatabase(password));
        }

        public void close() {
            helper.close();
        }
    }
}
