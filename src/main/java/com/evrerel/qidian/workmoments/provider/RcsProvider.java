/*
 * Serves a per-user SQLCipher database to the app as a ContentProvider. The static matcher turns
 * each content URI into an integer code. query, insert, update, delete and getType switch on that
 * code to choose a table, add an _id filter for item URIs and send change notifications, while
 * bulkInsert and applyBatch wrap insert and the batch operations in one transaction. The database
 * helper is static and shared: onCreate only records the Context, setupUser must then build the
 * helper for a user, and close() discards it. While the helper is absent, query, insert and
 * applyBatch return null, update and delete return 0, and bulkInsert returns -1. A chain of static
 * updateDatebase methods adds missing tables, columns and triggers by probing sqlite_master, and
 * text messages are copied, spaced around Chinese characters, into a words table that the search
 * URI queries.
 */
package com.evrerel.qidian.workmoments.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.evrerel.qidian.app.RCSApp;
import com.evrerel.qidian.common.utils.MyLogger;
import com.evrerel.qidian.workmoments.MsgUtil;
import com.evrerel.qidian.workmoments.SdkLogger;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;
import net.sqlcipher.database.SQLiteQueryBuilder;

public class RcsProvider extends ContentProvider
{

    private static final MyLogger logger = MyLogger.getLogger("RcsProvider");

    /**
     * Codes returned by sUriMatcher for each registered path; the switches in query, insert,
     * update, delete and getType branch on them, so each value must stay distinct from the others.
     * The codes ending in _ITEM belong to paths that end in a numeric id segment.
     */
    private static final int URI_RECIPIENT = 1;

    private static final int URI_RECIPIENT_ITEM = 2;

    private static final int URI_CONVERSATION = 3;

    private static final int URI_CONVERSATION_ITEM = 4;

    private static final int URI_MESSAGE = 5;

    private static final int URI_MESSAGE_ITEM = 6;

    private static final int URI_GROUP = 7;

    private static final int URI_GROUP_ITEM = 8;

    private static final int URI_CONTACT = 9;

    private static final int URI_CONTACT_LOCAL_LOOKUP = 10;

    private static final int URI_PROFILE = 11;

    private static final int URI_CALL = 12;

    private static final int URI_MAIL = 13;

    private static final int URI_CONTACT_LOOKUP = 14;

    private static final int URI_CONTACT_SETTING = 15;

    private static final int URI_CONTACT_ORGANIZATION = 16;

    private static final int URI_PMESSAGE = 17;

    private static final int URI_MEDIAARTICLE = 18;

    private static final int URI_MEDIABASIC = 19;

    private static final int URI_PCONVERSATION = 20;

    private static final int URI_PCONTACT = 21;

    private static final int URI_PCONVERSATION_PCONTACT = 22;

    private static final int URI_PMENU = 23;

    private static final int URI_PMENU_LIST = 24;

    private static final int URI_CONTACT_COLLECT = 25;

    private static final int URI_CONVERSATIONCONTACT = 26;

    private static final int URI_SEARCH = 27;

    private static final int URI_REMINDER = 28;

    private static final int URI_CONTACT_VISIBILITY = 29;

    private static final int URI_SEARCH_CONTACT = 30;

    private static final int URI_APPROVALMESSAGE = 31;

    private static final int URI_APPROVALCONVERSATION = 32;

    private static final int URI_APPROVALCONVERSATION_PCONTACT = 33;

    private static final int URI_MAIL_ACCOUNT = 34;

    private static final int URI_MAIL_ATTACH = 35;

    private static final int URI_MAIL_CONTACT = 36;

    private static final int URI_TASK = 45;

    private static final int URI_TASK_ITEM = 46;

    private static final int URI_TASKMESSAGE = 47;

    private static final int URI_TASKMESSAGE_ITEM = 48;

    private static final int URI_TASKPUSHMESSAGE = 49;

    private static final int URI_TASKPUSHMESSAGE_ITEM = 50;

    private static final int URI_NOTIFICATION = 51;
    private static final int URI_MOMENT = 52;

    /**
     * Registered for both the bare message_contact path and its id form, so every handler treats
     * the two alike.
     */
    private static final int URI_MESSAGE_CONTACT = 53;

    /**
     * Filled once in the static block below. NO_MATCH makes match() return -1 for any unregistered
     * URI, which sends query, insert, update and delete to their throwing default branch and makes
     * getType return null.
     */
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Set by onCreate. setupUser builds no helper while this is still null, and every notifyChange
     * and setNotificationUri call in this class goes through it.
     */
    private static Context sContext = null;

    /**
     * Name given to the last setupUser call that passed its null checks; close() resets it to
     * null.
     */
    private static String sCurrentUserName = null;

    /**
     * One helper shared by all provider instances and by the static update methods. setupUser
     * creates it and only close() clears it. A null value makes the data methods return early with
     * their empty results.
     */
    private static RcsDbHelper mDbHelper;

    /**
     * Time in milliseconds of the last conversation-list notification sent by insert(); it keeps
     * that notification to at most one per second.
     */
    private long preTime = 0;
    /**
     * Same throttle as preTime but kept for update(), so inserts and updates do not hold back each
     * other's conversation notification.
     */
    private long preUpdateTime = 0;

    /**
     * Returns the shared helper, which is null before setupUser and after close().
     */
    public static RcsDbHelper getmDbHelper() {
        return mDbHelper;
    }

    /**
     * Every path is registered under the same authority. A '#' segment matches only digits, so the
     * item handlers can paste that segment into an _id filter as a number. For message_contact,
     * call, mail, mail_account, mail_attach and mail_contact, the plain path and the id path share
     * one code, so the handlers do not filter those by id.
     */
    static
    {
        // recipient
        sUriMatcher.addURI("com.evrerel.qidian.workmoments.provider", "recipient", URI_RECIPIENT);
        // Example: recipient/7 matches URI_RECIPIENT_ITEM, while recipient/abc matches nothing and
        // is rejected by the default branches.
        sUriMatcher.addURI("com.evrerel.qidian.workmoments.provider", "recipient/#", URI_RECIPIENT_ITEM);

        // conversation
        sUriMatcher.addURI("com.evrerel.qidian.workmoments.provider", "conversation", URI_CONVERSATION);
        sUriMatcher.addURI("com.evrerel.qidian.workmoments.provider", "conversation/#", URI_CONVERSATION_ITEM);

        // message
        sUriMatcher.addURI("com.evrerel.qidian.workmoments.provider", "message", URI_MESSAGE);
        sUriMatcher.addURI("com.evrerel.qidian.workmoments.provider", "message/#", URI_MESSAGE_ITEM);

        // group
        sUriMatcher.addURI("com.evrerel.qidian.workmoments.provider", "groups", URI_GROUP);
        sUriMatcher.addURI("com.evrerel.qidian.workmoments.provider", "groups/#", URI_GROUP_ITEM);

        sUriMatcher.addURI("com.evrerel.qidian.workmoments.provider", "message_contact", URI_MESSAGE_CONTACT);
        sUriMatcher.addURI("com.evrerel.qidian.workmoments.provider", "message_contact" + "/#", URI_MESSAGE_CONTACT);

        // contact
        sUriMatcher.addURI("com.evrerel.qidian.workmoments.provider", "local_lookup", URI_CONTACT_LOCAL_LOOKUP);
        sUriMatcher.addURI("com.evrerel.qidian.workmoments.provider", "lookup", URI_CONTACT_LOOKUP);
        sUriMatcher.addURI("com.evrerel.qidian.workmoments.provider", "contact", URI_CONTACT);
        sUriMatcher.addURI("com.evrerel.qidian.workmoments.provider", "contact_collect", URI_CONTACT_COLLECT);
        sUriMatcher.addURI("com.evrerel.qidian.workmoments.provider", "setting", URI_CONTACT_SETTING);
        sUriMatcher.addURI("com.evrerel.qidian.workmoments.provider", "organiztions", URI_CONTACT_ORGANIZATION);
        sUriMatcher.addURI("com.evrerel.qidian.workmoments.provider", "visibility", URI_CONTACT_VISIBILITY);
        sUriMatcher.addURI("com.evrerel.qidian.workmoments.provider", "search_visibility", URI_SEARCH_CONTACT);

        // CALL
        sUriMatcher.addURI("com.evrerel.qidian.workmoments.provider", "call", URI_CALL);
        sUriMatcher.addURI("com.evrerel.qidian.workmoments.provider", "call" + "/#", URI_CALL);

        sUriMatcher.addURI("com.evrerel.qidian.workmoments.provider", "mail", URI_MAIL);
        sUriMatcher.addURI("com.evrerel.qidian.workmoments.provider", "mail" + "/#", URI_MAIL);

        // mailaccount
        sUriMatcher.addURI("com.evrerel.qidian.workmoments.provider", "mail_account", URI_MAIL_ACCOUNT);
        sUriMatcher.addURI("com.evrerel.qidian.workmoments.provider", "mail_account" + "/#", URI_MAIL_ACCOUNT);

        // mailattach
        sUriMatcher.addURI("com.evrerel.qidian.workmoments.provider", "mail_attach", URI_MAIL_ATTACH);
        sUriMatcher.addURI("com.evrerel.qidian.workmoments.provider", "mail_attach" + "/#", URI_MAIL_ATTACH);

        // mailContact
        sUriMatcher.addURI("com.evrerel.qidian.workmoments.provider", "mail_contact", URI_MAIL_CONTACT);
        sUriMatcher.addURI("com.evrerel.qidian.workmoments.provider", "mail_contact" + "/#", URI_MAIL_CONTACT);

        // pmessage
        sUriMatcher.addURI("com.evrerel.qidian.workmoments.provider", "pmessage", URI_PMESSAGE);

        // pconversation
        sUriMatcher.addURI("com.evrerel.qidian.workmoments.provider", "pconversation", URI_PCONVERSATION);

        // pcontact
        sUriMatcher.addURI("com.evrerel.qidian.workmoments.provider", "pcontact", URI_PCONTACT);

        // pconversation_contact
        sUriMatcher.addURI("com.evrerel.qidian.workmoments.provider", "pconversationpcontact", URI_PCONVERSATION_PCONTACT);

        // approvalconversation_pcontact
        sUriMatcher.addURI("com.evrerel.qidian.workmoments.provider", "approvalconversationpcontact", URI_APPROVALCONVERSATION_PCONTACT);
        
        // media
        sUriMatcher.addURI("com.evrerel.qidian.workmoments.provider", "mediaarticle", URI_MEDIAARTICLE);
        sUriMatcher.addURI("com.evrerel.qidian.workmoments.provider", "mediabasic", URI_MEDIABASIC);

        // pmenu
        sUriMatcher.addURI("com.evrerel.qidian.workmoments.provider", "pmenu", URI_PMENU);
        sUriMatcher.addURI("com.evrerel.qidian.workmoments.provider", "psubmenulist", URI_PMENU_LIST);

        // search
        sUriMatcher.addURI("com.evrerel.qidian.workmoments.provider", "words", URI_SEARCH);
        
        // reminder
        sUriMatcher.addURI("com.evrerel.qidian.workmoments.provider", "reminder", URI_REMINDER);

        sUriMatcher.addURI("com.evrerel.qidian.workmoments.provider", "approvalmessage", URI_APPROVALMESSAGE);
        sUriMatcher.addURI("com.evrerel.qidian.workmoments.provider", " approvalconversation", URI_APPROVALCONVERSATION);

        // task
        sUriMatcher.addURI("com.evrerel.qidian.workmoments.provider", "task", URI_TASK);
        sUriMatcher.addURI("com.evrerel.qidian.workmoments.provider", "task" + "/#", URI_TASK_ITEM);
        sUriMatcher.addURI("com.evrerel.qidian.workmoments.provider", "taskmessage", URI_TASKMESSAGE);
        sUriMatcher.addURI("com.evrerel.qidian.workmoments.provider", "taskmessage" + "/#", URI_TASKMESSAGE_ITEM);
        sUriMatcher.addURI("com.evrerel.qidian.workmoments.provider", "taskpushmessage", URI_TASKPUSHMESSAGE);
        sUriMatcher.addURI("com.evrerel.qidian.workmoments.provider", "taskpushmessage" + "/#", URI_TASKPUSHMESSAGE_ITEM);
        sUriMatcher.addURI("com.evrerel.qidian.workmoments.provider", "notification", URI_NOTIFICATION);
        sUriMatcher.addURI("com.evrerel.qidian.workmoments.provider", "moment", URI_MOMENT);
    }

    /**
     * SQLCipher open helper for one user's file. The library calls onCreate when the file is new
     * and onUpgrade when the stored schema version is lower than the one given to the constructor,
     * which setupUser sets to 8.
     */
    private static class RcsDbHelper extends SQLiteOpenHelper
    {

        public RcsDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
        {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db)
        {
            MyLogger.getLogger(RcsProvider.class.getName()).i("====SQLiteDatabase onCreate====");
            // A new file gets only the moment table. The static update methods below add the task,
            // reminder, notification, message_contact and mail tables when they are absent.
            db.execSQL("CREATE TABLE IF NOT EXISTS moment(_id INTEGER PRIMARY KEY AUTOINCREMENT, _org_id TEXT, _uid TEXT, _content TEXT, _IMG TEXT, _father_id TEXT, _moment_id TEXT, _avatar TEXT, _name TEXT, _group_name TEXT, _owner_id TEXT, _COMMENT_NUM INTEGER, _like_num INTEGER, time LONG DEFAULT 0, _liked TEXT, _phone TEXT, _email TEXT, _shortnum TEXT, _sm TEXT, _leaderphonevisivility INTEGER );");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            // Any upgrade discards all data: every listed table, view and trigger is dropped, then
            // onCreate runs again and leaves only the moment table. The IF EXISTS forms let this
            // run on files where some of these objects were never created.
            db.execSQL("DROP TABLE IF EXISTS recipient");
            db.execSQL("DROP TABLE IF EXISTS conversation");
            db.execSQL("DROP TABLE IF EXISTS message");
            db.execSQL("DROP TABLE IF EXISTS groups");
            db.execSQL("DROP TABLE IF EXISTS message_contact");
            db.execSQL("DROP TABLE IF EXISTS call");
            db.execSQL("DROP TABLE IF EXISTS mail");
            db.execSQL("DROP TABLE IF EXISTS mail_account");
            db.execSQL("DROP TABLE IF EXISTS mail_attach");
            db.execSQL("DROP TABLE IF EXISTS mail_contact");
            db.execSQL("DROP TABLE IF EXISTS words;");
            db.execSQL("DROP TABLE IF EXISTS lookup;");
            db.execSQL("DROP TABLE IF EXISTS local_lookup;");
            db.execSQL("DROP TABLE IF EXISTS setting;");
            db.execSQL("DROP TABLE IF EXISTS contact;");
            db.execSQL("DROP TABLE IF EXISTS contact_collect;");
            db.execSQL("DROP TABLE IF EXISTS organiztions;");
            db.execSQL("DROP TABLE IF EXISTS visibility;");
            db.execSQL("DROP TABLE IF EXISTS pmessage;");
            db.execSQL("DROP TABLE IF EXISTS mediaarticle;");
            db.execSQL("DROP TABLE IF EXISTS mediabasic;");
            db.execSQL("DROP TABLE IF EXISTS pconversation;");
            db.execSQL("DROP TABLE IF EXISTS pcontact;");
            db.execSQL("DROP TABLE IF EXISTS pmenu;");
            db.execSQL("DROP TABLE IF EXISTS psubmenulist;");
            db.execSQL("DROP TABLE IF EXISTS reminder;");
            db.execSQL("DROP VIEW IF EXISTS pconversationpcontact;");
            db.execSQL(
                    "DROP TRIGGER IF EXISTS delete_pmessages_after_delete_pconversation");
            db.execSQL(
                    "DROP TRIGGER IF EXISTS delete_pmessages_after_delete_pcontact");
            db.execSQL("DROP TRIGGER IF EXISTS delete_media_after_delete_pmessage");
            db.execSQL("DROP TRIGGER IF EXISTS delete_psubmenulist_after_delete_pmenu");

            db.execSQL("DROP TABLE IF EXISTS  approvalconversation;");
            db.execSQL("DROP TABLE IF EXISTS approvalmessage;");
            db.execSQL(
                    "DROP TRIGGER IF EXISTS delete_approvalmessage_after_delete_approvalconversation");

            db.execSQL("DROP TABLE IF EXISTS taskpushmessage;");
            db.execSQL("DROP TABLE IF EXISTS task;");
            db.execSQL("DROP TABLE IF EXISTS taskmessage;");
            db.execSQL("DROP TABLE IF EXISTS notification;");
            db.execSQL("DROP TABLE IF EXISTS moment;");
            onCreate(db);
        }

    }

    /**
     * Builds the helper for the file named "rcs_" plus the user name. It does nothing when user is
     * null or before onCreate has set sContext. If a helper already exists it is kept even for a
     * different user, and only sCurrentUserName changes, so switching users needs close() first.
     * The helper does not open the file here; the first getWritableDatabase or getReadableDatabase
     * call does.
     */
    public static void setupUser(String user)
    {
        logger.d("Rcs Provider Try To Setup User ----------------------------> " + user);
        if (user != null && sContext != null)
        {
            sCurrentUserName = new String(user);
            logger.d("Rcs Provider Setup User ----------------------------> " + user);
            if (mDbHelper == null)
            {
                // The user name is part of the file name, so each user's data lives in its own
                // database file.
                mDbHelper = new RcsDbHelper(sContext, "rcs" + "_" + user, null,
                        8);
            }
        }
    }

    /**
     * First step of the upgrade chain. It creates the task tables and their unread-count triggers,
     * then always calls updateDatebase3, which calls updateDatebase4, which in turn runs
     * updateWorkMomentDatebase and insertMailToConversation. When no helper exists it calls
     * setupUser, so the provider must already be created; otherwise mDbHelper stays null and the
     * next line throws.
     */
    public static void updateDatebase2(String username) {
        MyLogger.getLogger(RcsProvider.class.getName()).d("updateDatebase2");

        if(mDbHelper == null){
            MyLogger.getLogger(RcsProvider.class.getName()).d("mDbHelper is null");

            setupUser(username);
        }

        // Every database open in this class passes the same passphrase literal. SQLCipher can read
        // the file only with the passphrase it was created with.
        SQLiteDatabase database = mDbHelper.getWritableDatabase("123456");

        // Only taskpushmessage is probed. task and taskmessage are created in the same block, so a
        // file that has taskpushmessage is taken to have all three, and a plain CREATE TABLE would
        // fail if task existed without taskpushmessage.
        if(!tabIsExist(database, "taskpushmessage")) {
            database.execSQL("CREATE TABLE taskpushmessage(_id INTEGER PRIMARY KEY, _task_id LONG NOT NULL, _author TEXT, _conversation_id INTEGER, _packet_id TEXT, _message_id LONG, _read INTEGER DEFAULT 0, _status INTEGER, _hide INTEGER, _time LONG DEFAULT 0, _sync INTEGER DEFAULT 0, _content TEXT, _content_type INTEGER DEFAULT 0, _executor TEXT, _emotion BLOB);");
            database.execSQL("CREATE TABLE task(_id INTEGER PRIMARY KEY, _task_id LONG NOT NULL, _name TEXT, _members TEXT, _chairman TEXT NOT NULL, _news_content TEXT, _news_type INTEGER, _latest_news_author TEXT, _deadline LONG, _complete_time LONG DEFAULT 0, _complete INTEGER DEFAULT 0, _total_count INTEGER DEFAULT 0, _unread_count INTEGER DEFAULT 0, _create_time LONG DEFAULT 0, _modify_time LONG DEFAULT 0, _portrait BLOB\uff0cORDER BY _modify_time DESC  );");
            database.execSQL("CREATE TABLE taskmessage(_id INTEGER PRIMARY KEY, _task_id LONG NOT NULL, _message_id LONG DEFAULT 0, _author TEXT, _packet_id TEXT, _content_type INTEGER NOT NULL, _content TEXT, _read INTEGER NOT NULL, _status INTEGER NOT NULL, _hide INTEGER DEFAULT 0, _send_recv INTEGER, _address TEXT, _time LONG NOT NULL, _sync INTEGER DEFAULT 0, _emotion BLOB,_original_pic TEXT, _thumbnail_pic TEXT, _audio_url TEXT, _audio_duration INTEGER, _pic_width INTEGER, _pic_height INTEGER, _trsfid TEXT);");

            // Both triggers set task._unread_count for the row's _task_id to the number of its
            // taskpushmessage rows with _read = 1. One runs after _read is updated and the other
            // after any insert. Example: a task with three push rows, two of them with _read = 1,
            // gets _unread_count 2.
            database.execSQL("CREATE TRIGGER update_task_unreadcount_after_update_taskpushmessage_read AFTER UPDATE OF _read ON taskpushmessage BEGIN    UPDATE task SET _unread_count = (SELECT COUNT(taskpushmessage._id) FROM taskpushmessage WHERE taskpushmessage._task_id = new._task_id AND taskpushmessage._read = 1)  WHERE _task_id = new._task_id ;  END;");
            database.execSQL("CREATE TRIGGER update_task_unreadcount_after_insert_taskpushmessage AFTER INSERT ON taskpushmessage BEGIN  UPDATE task SET _unread_count = (SELECT COUNT(taskpushmessage._id) FROM taskpushmessage WHERE taskpushmessage._task_id = new._task_id AND taskpushmessage._read = 1)  WHERE _task_id = new._task_id ;  END;");
        }

        updateDatebase3(username);
    }

    /**
     * Second step of the chain. It removes conversations with recipient id "10086", drops two
     * taskpushmessage triggers if present, and adds columns to task, message, groups,
     * contact_collect and conversation. Each block of ALTERs is guarded by one marker column, so a
     * table that has the marker but lacks the other columns of its block is left unchanged.
     */
    public static void updateDatebase3(String username) {
        MyLogger.getLogger(RcsProvider.class.getName()).d("updateDatebase3");

        if(mDbHelper == null){
            MyLogger.getLogger(RcsProvider.class.getName()).d("mDbHelper is null");

            setupUser(username);
        }

        SQLiteDatabase database = mDbHelper.getWritableDatabase("123456");

        // This is the same recipient id that updateDatabase5 inserts, so running the chain after
        // updateDatabase5 removes that conversation again.
        database.delete("conversation",
                "_recipient_id" + " = ?",
                new String[] { "10086"});

        // A failure while dropping the triggers is only logged, so the column checks below still
        // run.
        try{
        database.execSQL("DROP TRIGGER IF EXISTS update_conversation_first_rou_after_insert_taskpushmessage");
        database.execSQL("DROP TRIGGER IF EXISTS update_conversation_first_rou_after_update_taskpushmessage");
        }catch (Exception e){ logger.e("delete trigger failed");}

        // All eleven task columns are added when _description is absent. Each ALTER rewrites the
        // CREATE text stored in sqlite_master, so the next run finds the marker and skips the
        // whole block.
        if (!isExistField(database, "task", "_description")) {
            database.execSQL("ALTER TABLE task ADD _description TEXT");

            database.execSQL("ALTER TABLE task ADD _type INTEGER DEFAULT 0");

            database.execSQL("ALTER TABLE task ADD _top INTEGER DEFAULT 0");

            database.execSQL("ALTER TABLE task ADD _hide INTEGER DEFAULT 0");

            database.execSQL("ALTER TABLE task ADD _news_status INTEGER");

            database.execSQL("ALTER TABLE task ADD _extra TEXT");

            database.execSQL("ALTER TABLE task ADD _extra1 TEXT");

            database.execSQL("ALTER TABLE task ADD _extra2 TEXT");

            database.execSQL("ALTER TABLE task ADD _extra3 TEXT");

            database.execSQL("ALTER TABLE task ADD _extra4 TEXT");

            database.execSQL("ALTER TABLE task ADD _extra5 TEXT");
        }


        // The five backup columns are added together and checked only through _backup1.
        if (!isExistField(database, "message", "_backup1")) {
            database.execSQL("ALTER TABLE message ADD _backup1 TEXT");

            database.execSQL("ALTER TABLE message ADD _backup2 TEXT");

            database.execSQL("ALTER TABLE message ADD _backup3 TEXT");

            database.execSQL("ALTER TABLE message ADD _backup4 TEXT");

            database.execSQL("ALTER TABLE message ADD _backup5 TEXT");
        }

        if (!isExistField(database, "message", "_guid")) {
            database.execSQL("ALTER TABLE message ADD _guid TEXT");
        }

        if (!isExistField(database, "groups", "_silent")) {
            database.execSQL("ALTER TABLE groups ADD _silent INTEGER DEFAULT 0");

            database.execSQL("ALTER TABLE groups ADD _type INTEGER DEFAULT 0");

            database.execSQL("ALTER TABLE groups ADD _description TEXT");

            database.execSQL("ALTER TABLE groups ADD _label TEXT");

            database.execSQL("ALTER TABLE groups ADD _img TEXT");
        }

        // SQLite gives existing rows the declared default of a newly added column, so
        // contact_collect rows already present read visibility 1.
        if (!isExistField(database, "contact_collect", "visibility")) {
            database.execSQL("ALTER TABLE contact_collect ADD visibility INTEGER DEFAULT 1");
        }


        if (!isExistField(database, "conversation", "_remind")) {
            database.execSQL("ALTER TABLE conversation ADD _remind INTEGER DEFAULT 0");
        }


        updateDatebase4(username);
    }
    /**
     * Third step of the chain. It creates reminder and message_contact when absent, rebuilds
     * notification if it lacks _receive or _msg_id, adds two further notification columns, and
     * finally makes sure the moment table and the pinned mail conversation exist.
     */
    public static void updateDatebase4(String username) {
        MyLogger.getLogger(RcsProvider.class.getName()).d("updateDatebase4");

        if(mDbHelper == null){
            MyLogger.getLogger(RcsProvider.class.getName()).d("mDbHelper is null");

            setupUser(username);
        }

        SQLiteDatabase database = mDbHelper.getWritableDatabase("123456");

        if(!tabIsExist(database, "reminder")) {
            SdkLogger.Log("drop table reminder");
            // Despite the log text, this branch only creates reminder, because tabIsExist reported
            // it absent; nothing is dropped here.
            database.execSQL("CREATE TABLE reminder(_id INTEGER PRIMARY KEY, _pa_uuid TEXT, _text TEXT, _type TEXT, alarm_uuid TEXT, _alarm_date TEXT, _alarm_time TEXT, _ahead_time INTEGER, _read INTEGER, _hasnotice INTEGER NOT NULL );");
        }

        if(!tabIsExist(database, "message_contact")) {
            database.execSQL("CREATE TABLE IF NOT EXISTS message_contact (id INTEGER PRIMARY KEY AUTOINCREMENT,message_address TEXT,message_name TEXT,message_img TEXT);");
        }

        // Rebuilding discards every stored notification row. The recreated table has neither
        // _time_millisecond nor _is_url, so the two ALTER checks below must run after this block.
        if (!isExistField(database, "notification", "_receive")
                || !isExistField(database, "notification", "_msg_id")) {
            SdkLogger.Log("drop table notification");
            if(tabIsExist(database, "notification")) {
                database.execSQL("DROP TABLE IF EXISTS notification;");
            }
            database.execSQL("CREATE TABLE notification(_id INTEGER PRIMARY KEY, _creat_time TEXT, _title TEXT, _pic_url TEXT, _msg_id TEXT, _read INTEGER DEFAULT 0, _receive INTEGER DEFAULT 0, _content TEXT);");
        }

        if (!isExistField(database, "notification", "_time_millisecond")) {
            MyLogger.getLogger(RcsProvider.class.getName()).d("add notification _TIME_MILLISECOND");
            // Rows that existed before the column was added read its default of 0, stored in a
            // TEXT column.
            database.execSQL("ALTER TABLE notification ADD _time_millisecond TEXT DEFAULT 0");
        }

        if (!isExistField(database, "notification", "_is_url")) {
            MyLogger.getLogger(RcsProvider.class.getName()).d("add notification _IS_URL");
            database.execSQL("ALTER TABLE notification ADD _is_url INTEGER DEFAULT 0");
        }


        // Runs after the notification work, so the moment table and the mail conversation row both
        // exist when the chain returns.
        updateWorkMomentDatebase(username);
        insertMailToConversation();
    }

    /**
     * Keeps one pinned mail conversation. If any TYPE_MAIL row exists and the first one read is
     * NOT_TOP, every TYPE_MAIL row is set to TOP. If none exists, one is inserted with TOP, status
     * "2", empty content and the current time. This method does not call setupUser, so mDbHelper
     * must already be set.
     */
    public static void insertMailToConversation() {
        SQLiteDatabase database = mDbHelper.getWritableDatabase("123456");
        Cursor cursor=database.query("conversation",
                null,
                "_type" + " = ?",
                new String[] { String.valueOf(RcsContract.Conversation.TYPE_MAIL) },
                null,
                null,
                null,
                null);
        //判断是否存在，如果存在则更新状态、未存在则插入
        if(cursor != null && cursor.moveToNext()){
            // Only the first matching row's _top is examined; the update that follows applies to
            // all TYPE_MAIL rows.
            int top=cursor.getInt(cursor.getColumnIndex("_top"));
            if(top==RcsContract.Conversation.NOT_TOP){
                ContentValues values = new ContentValues();
                values.put("_top",RcsContract.Conversation.TOP);
                database.update("conversation", values,"_type" + " = ?", new String[]{String.valueOf(RcsContract.Conversation.TYPE_MAIL)});

            }
            cursor.close();
        }else{
            ContentValues values = new ContentValues();
            values.put("_recipient_id","10000");
            values.put("_type",RcsContract.Conversation.TYPE_MAIL);
            values.put("_top",RcsContract.Conversation.TOP);
            values.put("_hide","0");
            values.put("_msg_content_type","0");
            values.put("_msg_content","");
            values.put("_msg_status","2");
            values.put("_date",MsgUtil.getCurrentTime());
            database.insert("conversation", null, values);
            // The cursor may be non-null yet empty when this branch runs, so it is closed here
            // too.
            if(cursor != null){
                cursor.close();
            }

        }
    }
    /**
     * Inserts a meeting-assistant conversation each time it is called. Nothing checks for an
     * existing row, so every call adds another one, and updateDatebase3 deletes rows with this
     * recipient id. Unlike the chain methods, it does not try setupUser first.
     */
    public static void updateDatabase5(String userName) {
        SQLiteDatabase database = mDbHelper.getWritableDatabase("123456");
        ContentValues values = new ContentValues();
        values.put("_recipient_id","10086");
        values.put("_type",RcsContract.Conversation.TYPE_METTING_ASSISTANT);
        values.put("_top","12121");
        values.put("_hide","0");
        values.put("_msg_content_type","0");
        values.put("_msg_content","会议助理");
        values.put("_msg_status","2");
        values.put("_msg_send_recv","0");
        values.put("_date",MsgUtil.getCurrentTime());
        database.insert("conversation", null, values);

    }

    /**
     * Creates the moment table when tabIsExist finds it absent, using the same definition as
     * RcsDbHelper.onCreate. The two statements must stay identical so that new files and upgraded
     * files end up with the same columns.
     */
    public static void updateWorkMomentDatebase(String username) {
        MyLogger.getLogger(RcsProvider.class.getName()).d("updateDatebase");

        if(mDbHelper == null){
            MyLogger.getLogger(RcsProvider.class.getName()).d("mDbHelper is null");

            setupUser(username);
        }

        SQLiteDatabase database = mDbHelper.getWritableDatabase("123456");

        if(!tabIsExist(database, "moment")) {
            MyLogger.getLogger(RcsProvider.class.getName()).d("update RcsContract.Moment.TABLE_NAME");

            database.execSQL("CREATE TABLE IF NOT EXISTS moment(_id INTEGER PRIMARY KEY AUTOINCREMENT, _org_id TEXT, _uid TEXT, _content TEXT, _IMG TEXT, _father_id TEXT, _moment_id TEXT, _avatar TEXT, _name TEXT, _group_name TEXT, _owner_id TEXT, _COMMENT_NUM INTEGER, _like_num INTEGER, time LONG DEFAULT 0, _liked TEXT, _phone TEXT, _email TEXT, _shortnum TEXT, _sm TEXT, _leaderphonevisivility INTEGER );");
        }
    }

    /**
     * Not called by the updateDatebase2 chain. When mail_attach is absent, the mail table is
     * dropped and recreated and all mail_account rows are deleted before mail_attach is created,
     * so stored mail and accounts are lost. mail_contact is created on its own when absent.
     */
    public static void updateMailDatebase(String username) {
        MyLogger.getLogger(RcsProvider.class.getName()).d("updateDatebase");

        if(mDbHelper == null){
            MyLogger.getLogger(RcsProvider.class.getName()).d("mDbHelper is null");

            setupUser(username);
        }

        SQLiteDatabase database = mDbHelper.getWritableDatabase("123456");


        if(!tabIsExist(database, "mail_attach")) {
            MyLogger.getLogger(RcsProvider.class.getName()).d("update RcsContract.MailAttach.TABLE_NAME");
            //删除表
            database.execSQL("DROP TABLE IF EXISTS mail;");
            //删除全部数据
            database.execSQL("DELETE FROM mail_account;");
            //创建新表
            database.execSQL("CREATE TABLE mail (mailLocalId INTEGER PRIMARY KEY AUTOINCREMENT,mailRemoteId TEXT,mailUid TEXT,mailMessageID TEXT,mailType INTEGER,isRead INTEGER,isStar INTEGER,isReplied INTEGER,isForwarded INTEGER,isDelete INTEGER,isLocal INTEGER,isReceived INTEGER,mailFrom TEXT,mailTo TEXT,cc TEXT,subject TEXT,textbody TEXT,htmlbody TEXT,attachPath TEXT,attachSize TEXT,attachflag INTEGER,time TEXT, bodySummary TEXT, mailState INTEGER);");
            database.execSQL("CREATE TABLE mail_attach (id INTEGER PRIMARY KEY AUTOINCREMENT,uuid TEXT,mail_id TEXT,name TEXT,path TEXT,size INTEGER);");
        }

        if(!tabIsExist(database, "mail_contact")) {
            MyLogger.getLogger(RcsProvider.class.getName()).d("update RcsContract.mailcontact");

            database.execSQL("CREATE TABLE IF NOT EXISTS mail_contact (id INTEGER PRIMARY KEY AUTOINCREMENT,uuid TEXT,mail_name TEXT,mail_address TEXT);");

        }

    }

    /**
     * Adds the position column to local_lookup when isExistField finds no column text containing
     * "position".
     */
    public static void updateDatebase(String name){
        MyLogger.getLogger(RcsProvider.class.getName()).i("====updateDatebase====");
        if(mDbHelper == null){
            setupUser(name);
        }

        SQLiteDatabase database = mDbHelper.getWritableDatabase("123456");
        if (!isExistField(database, "local_lookup", "position")) {
            database.execSQL("ALTER TABLE local_lookup ADD position TEXT");
        }
    }


    /**
     * Adds _scale and _thumb_url to message together but checks only _scale, so a table that has
     * _scale without _thumb_url is left without it.
     */
    public static void updateMessageDatebase(String name){
        if(mDbHelper == null){
            setupUser(name);
        }

        SQLiteDatabase database = mDbHelper.getWritableDatabase("123456");
        if (!isExistField(database, "message", "_scale")) {
            database.execSQL("ALTER TABLE message ADD _scale TEXT");
            database.execSQL("ALTER TABLE message ADD _thumb_url TEXT");
        }
    }

    /**
     * Counts sqlite_master entries of type 'table' whose name equals the trimmed argument, so
     * views, indexes and triggers never count. A null name returns false. A query error is logged
     * and also reported as absent, which leads callers to try creating the table.
     */
    public static boolean tabIsExist(SQLiteDatabase db, String tabName)
    {

        boolean result = false;
        if (tabName == null) {
            return false;
        }
        Cursor c = null;
        try
        {
            String sql = "select count(*) as c from sqlite_master where type ='table' and name =? ";
            c = db.rawQuery(sql, new String[]{tabName.trim()});
            if (c.moveToNext())
            {
                int count = c.getInt(0);
                if (count > 0)
                {
                    result = true;
                }

            }

        }
        catch (Exception e)
        {
            SdkLogger.Log( e.toString());
        }
        finally
        {
            if(c != null) {
                c.close();
            }

        }
        return result;
    }



    /**
     * When contact lacks pinyin or visibility, drops and recreates the table, losing its rows, and
     * returns true; otherwise it returns false and changes nothing. After the rebuild it sets the
     * 'updatetime' setting row to "0" through the app's ContentResolver rather than the handle
     * held here. An exception during the rebuild is only logged, and true is still returned.
     */
    public static boolean isNeedUpdateContactTable(String name) {
        if(mDbHelper == null){
            setupUser(name);
        }

        SQLiteDatabase database = mDbHelper.getWritableDatabase("123456");

        boolean isNeedUpdate;
        if (!isExistField(database, "contact", "pinyin")
                || !isExistField(database, "contact", "visibility")) {
            isNeedUpdate = true;

            try {
                database.execSQL("DROP TABLE IF EXISTS contact;");
                database.execSQL("CREATE TABLE contact (_id INTEGER PRIMARY KEY,name TEXT,emailaddress TEXT,telephonenum TEXT,imacct TEXT,fixedtelephone TEXT,position_name TEXT,short_num TEXT,uid TEXT,sort_key TEXT,position TEXT,imag_path TEXT,weight INTEGER NOT NULL DEFAULT 0 ,organization TEXT,organiztion_name TEXT,visibility INTEGER DEFAULT 1 ,pinyin TEXT,pinyin_head TEXT,sort_num INTEGER NOT NULL DEFAULT 0);");
                ContentValues values = new ContentValues();
                values.put("param_value", "0");
                final String WHERE_PARAM2 = "(param_key='updatetime')";
                RCSApp.getInstance().getContentResolver().update(RcsContract.Contact2.SETTING_URI,values, WHERE_PARAM2, null);
            } catch (Exception e) {
                MyLogger.getLogger("all").e("", e);
            }
        } else {
            isNeedUpdate = false;
        }

        return isNeedUpdate;
    }

    /**
     * Checks a column by matching the table's stored CREATE statement against %name%, a substring
     * test on the SQL text. Checking "_type" on a table that only has "_content_type" returns
     * true. In LIKE, '_' matches any single character and ASCII case is ignored. Because ALTER
     * TABLE ADD updates the stored SQL, columns added by the update methods are found on later
     * runs. Errors return false.
     */
    private static boolean isExistField(SQLiteDatabase db, String strTableName,String strFileName) {
        Cursor cursor = null;
        int count = 0;
        try {
            cursor = db.query("sqlite_master"
                    , null
                    , "name = ? AND sql LIKE ?"
                    , new String[]{strTableName, "%" + strFileName + "%"}, null, null, null);
            SdkLogger.Log("tableName " + strTableName + " strFileName " +strFileName + " curusr cnt " + cursor.getCount());
            count = cursor.getCount();
        } catch (Exception e) {
            MyLogger.getLogger("all").e("", e);
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return count > 0;
    }

    /**
     * Closes and drops the shared helper and forgets the user. Until setupUser runs again, the
     * data methods return their empty results, and the next setupUser may open a different user's
     * file.
     */
    public static void close()
    {
        logger.e("RCSProvider execute db.close!!");

        sCurrentUserName = null;
        if (mDbHelper != null)
        {
            mDbHelper.close();
            mDbHelper = null;
        }
    }

    /**
     * Only records the Context; no database is opened, since the file name depends on the user
     * passed later to setupUser. Returning true reports a successful start.
     */
    @Override
    public boolean onCreate()
    {
        sContext = getContext();
        return true;
    }

    /**
     * Maps the URI to a table, or for search and visibility search to a fixed SQL statement, and
     * runs it on the readable database. Item URIs add _id=<segment> as a WHERE term, which
     * SQLiteQueryBuilder ANDs with the caller's selection. For conversation, message, task and
     * notification URIs, the cursor is registered for change notifications on the requested URI.
     */
    @Override
    public Cursor query(Uri uri, String[] projection,
                        String selection, String[] selectionArgs, String sortOrder)
    {

        // The caller must handle a null cursor both before setupUser and after close().
        if (mDbHelper == null)
        {
            return null;
        }

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String nodeString = "";
        boolean notifyOnChange = false;

        String sql = "";
        boolean useSql = false;
        String search_key = "";

        switch (sUriMatcher.match(uri))
        {
            case URI_RECIPIENT:
            {
                qb.setTables("recipient");
                break;
            }
            case URI_RECIPIENT_ITEM:
            {
                qb.setTables("recipient");
                // The second path segment holds the digits after the table name: recipient/42
                // gives "42" and the filter _id=42.
                nodeString = uri.getPathSegments().get(1);
                qb.appendWhere("_id" + "=" + nodeString);

                break;
            }
            case URI_CONVERSATION:
            {
                qb.setTables("conversation");
                notifyOnChange = true;
                break;
            }
            case URI_CONVERSATION_ITEM:
            {
                qb.setTables("conversation");
                nodeString = uri.getPathSegments().get(1);
                qb.appendWhere("_id" + "=" + nodeString);

                notifyOnChange = true;
                break;
            }
            case URI_MESSAGE:
            {
                qb.setTables("message");
                notifyOnChange = true;
                break;
            }
            case URI_MESSAGE_CONTACT:
            {
                qb.setTables("message_contact");
                break;
            }
            case URI_PMESSAGE:
            {
                qb.setTables("pmessage");
                break;
            }
            case URI_MESSAGE_ITEM:
            {
                qb.setTables("message");
                nodeString = uri.getPathSegments().get(1);
                qb.appendWhere("_id" + "=" + nodeString);

                notifyOnChange = true;

                break;
            }
            case URI_GROUP:
            {
                qb.setTables("groups");
                break;
            }
            case URI_GROUP_ITEM:
            {
                qb.setTables("groups");
                nodeString = uri.getPathSegments().get(1);
                qb.appendWhere("_id" + "=" + nodeString);

                break;
            }

            case URI_CONTACT:
            {
                qb.setTables("contact");
                break;
            }
            case URI_CONTACT_COLLECT:
            {
                qb.setTables("contact_collect");
                break;
            }

            case URI_CALL:
            {
                qb.setTables("call");
                break;
            }

            case URI_MAIL:
            {
                qb.setTables("mail");
                break;
            }

            case URI_MAIL_ACCOUNT:
            {
                qb.setTables("mail_account");
                break;
            }

            case URI_MAIL_ATTACH:
            {
                qb.setTables("mail_attach");
                break;
            }
            case URI_MAIL_CONTACT:
            {
                qb.setTables("mail_contact");
                break;
            }
            case URI_CONTACT_LOCAL_LOOKUP:
            {
                qb.setTables("local_lookup");
                break;
            }

            case URI_CONTACT_LOOKUP:
            {
                qb.setTables("lookup");
                break;
            }

            case URI_CONTACT_SETTING:
            {
                qb.setTables("setting");
                break;
            }
            case URI_CONTACT_ORGANIZATION:
            {
                qb.setTables("organiztions");
                break;
            }
            case URI_CONTACT_VISIBILITY:
            {
                qb.setTables("visibility");
                break;
            }
            case URI_MEDIAARTICLE:
            {
                qb.setTables("mediaarticle");
                break;
            }
            case URI_MEDIABASIC:
            {
                qb.setTables("mediabasic");
                break;
            }
            case URI_SEARCH:
            {
                // Runs raw SQL over message joined with words, so the caller's projection,
                // selection and sortOrder are ignored and its selectionArgs are replaced. The
                // pattern parameter is spaced the same way as stored text so LIKE can match: "中文"
                // becomes "中 文" and the argument "%中 文%". A missing pattern stays null, and the
                // concatenation yields "%null%". Only messages whose _status is not 0 are
                // returned.
                useSql = true;
                sql = "SELECT message._id AS _id,_conversation_id,_address,_content,_time,_content_type,words.index_text AS index_text FROM message,words WHERE ("
                        + " index_text like ? AND message._id=words.source_id AND words.table_to_use=1 AND _status != 0"
                        + ")"; // 只搜索已发送成功的
                search_key = uri.getQueryParameter("pattern");
                search_key = this.insertSegmentation(search_key, " ");
                selectionArgs = new String[]{"%" + search_key + "%"};
                break;
            }


            case URI_PMENU:
            {
                qb.setTables("pmenu");
                break;
            }
            case URI_PMENU_LIST:
            {
                qb.setTables("psubmenulist");
                break;
            }

            case URI_PCONVERSATION:
            {
                qb.setTables("pconversation");
                break;
            }
            case URI_PCONTACT:
            {
                qb.setTables("pcontact");
                break;
            }
            case URI_PCONVERSATION_PCONTACT:
            {
                qb.setTables("pconversationpcontact");
                break;
            }
            case URI_APPROVALCONVERSATION_PCONTACT:
            {
                qb.setTables("approvalconversationpcontact");

                break;
            }

            case URI_REMINDER:
            {
                qb.setTables("reminder");
                break;
            }

            case URI_SEARCH_CONTACT:
            {
                // Joins contact with visibility for the organization named by the orgId query
                // parameter. A row passes according to its position value and the matching
                // visibility flag, and the third position is governed by the leaderVisibility
                // parameter. The caller's projection, selection, arguments and order are not used.
                useSql = true;
                sql = "SELECT * FROM contact,visibility WHERE contact.organization=visibility.organization_id AND contact.organization=? AND ((contact.position='领导' AND visibility.leader_visibility=1) OR (contact.position='员工' AND visibility.staff_visibility=1) OR (contact.position='公司领导' AND ?=1))";
                String orgId = uri.getQueryParameter("orgId");
                String leaderVisibility = uri.getQueryParameter("leaderVisibility");
                selectionArgs = new String[]{orgId, leaderVisibility};
                break;
            }

            case URI_APPROVALMESSAGE:
            {
                qb.setTables("approvalmessage");
                break;
            }
            case URI_APPROVALCONVERSATION:
            {
                qb.setTables(" approvalconversation");
                break;
            }
            case URI_TASK:
            {
                qb.setTables("task");
                notifyOnChange = true;
                break;
            }
            case URI_TASK_ITEM:
            {
                qb.setTables("task");
                nodeString = uri.getPathSegments().get(1);
                qb.appendWhere("_id" + "=" + nodeString);
                notifyOnChange = true;
                break;
            }
            case URI_TASKMESSAGE:
            {
                qb.setTables("taskmessage");
                notifyOnChange = true;
                break;
            }
            case URI_TASKMESSAGE_ITEM:
            {
                qb.setTables("taskmessage");
                nodeString = uri.getPathSegments().get(1);
                qb.appendWhere("_id" + "=" + nodeString);
                notifyOnChange = true;
                break;
            }
            case URI_TASKPUSHMESSAGE:
            {
                qb.setTables("taskpushmessage");
                notifyOnChange = true;
                break;
            }
            case URI_TASKPUSHMESSAGE_ITEM:
            {
                qb.setTables("taskpushmessage");
                nodeString = uri.getPathSegments().get(1);
                qb.appendWhere("_id" + "=" + nodeString);
                notifyOnChange = true;
                break;
            }

            case URI_NOTIFICATION:
            {
                qb.setTables("notification");
                notifyOnChange = true;
                break;
            }
            case URI_MOMENT:
            {
                qb.setTables("moment");

                break;
            }

            // An unmatched URI throws here, whereas a missing helper produces null.
            default:
            {
                throw new IllegalArgumentException("Query unknown uri: " + uri);
            }
        }

        Cursor cursor;
        if (useSql)
        {
            // This raw path runs only the two fixed statements built above, binding the arguments
            // set in their cases.
            cursor = mDbHelper.getReadableDatabase("123456").rawQuery(sql, selectionArgs);
        }
        else
        {
            cursor = qb.query(mDbHelper.getReadableDatabase("123456"), projection, selection, selectionArgs,
                    null, null, sortOrder);

        }

        // Only the URIs flagged above register for notifications; cursors for other tables are not
        // refreshed by notifyChange.
        if (notifyOnChange)
        {
            cursor.setNotificationUri(sContext.getContentResolver(), uri);
        }

        return cursor;
    }

    /**
     * Runs the given SQL with no bind arguments on the readable database and returns null when no
     * helper exists; the caller must close the cursor.
     */
    public static Cursor rawQuery(String sql)
    {
        if (mDbHelper != null)
        {
            return mDbHelper.getReadableDatabase("123456").rawQuery(sql, null);
        }
        else
        {
            return null;
        }
    }

    /**
     * Inserts into the table for the URI and returns that table's contract URI with the new row id
     * appended, or null when there is no helper. Codes ending in _ITEM have no case here and
     * throw. Conversation and task-family inserts notify directly, while message and notification
     * inserts set notifyOnChange for the throttled block at the end.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values)
    {

        if (mDbHelper == null)
        {
            return null;
        }

        SQLiteDatabase db = mDbHelper.getWritableDatabase("123456");
        Uri uriReturn = null;
        boolean notifyOnChange = false;
        long id = 0;

        switch (sUriMatcher.match(uri))
        {
            case URI_RECIPIENT:
            {
                id = db.insert("recipient", null, values);

                uriReturn = ContentUris.withAppendedId(RcsContract.Recipient.CONTENT_URI, id);
                break;
            }
            case URI_CONVERSATION:
            {
                id = db.insert("conversation", null, values);
                uriReturn = ContentUris.withAppendedId(RcsContract.Conversation.CONTENT_URI, id);
                sContext.getContentResolver().notifyChange(RcsContract.Conversation.CONTENT_URI, null);
                break;
            }
            case URI_MESSAGE:
            {
                // With null values nothing is inserted; the method returns null and sends no
                // notification.
                if (values == null)
                {
                    break;
                }

                id = db.insert("message", null, values);
                // values must include _content_type. getAsInteger returns null when it is absent
                // or cannot be converted, and unboxing that null into an int throws.
                int msgtype = values.getAsInteger("_content_type");
                if (msgtype == RcsContract.Message.TYPE_TEXT)
                {
                    // A text message also gets a words row with the same id, holding the spaced
                    // content; "hi你好" is stored as "hi 你 好". table_to_use 1 is the value the
                    // search query joins on.
                    ContentValues cv = new ContentValues();
                    cv.put("_id", id);
                    String textBody = values.getAsString("_content");
                    cv.put("index_text", insertSegmentation(textBody, " "));
                    cv.put("source_id", id);
                    cv.put("table_to_use", 1);
                    db.insert("words", "index_text", cv);
                }

                // The result URI is built for every message type; only the words row depends on
                // the type.
                uriReturn = ContentUris.withAppendedId(RcsContract.Message.CONTENT_URI, id);
                notifyOnChange = true;
                break;
            }

            case URI_GROUP:
            {
                id = db.insert("groups", null, values);
                uriReturn = ContentUris.withAppendedId(RcsContract.Group.CONTENT_URI, id);
                break;
            }

            case URI_CONTACT:
            {
                id = db.insert("contact", null, values);
                // The result URI comes from the contract constant for each table, not from the
                // request URI, so each contact-family table appends the id to its own Contact2
                // URI.
                uriReturn = ContentUris.withAppendedId(RcsContract.Contact2.CONTACT_URI,
                        id);

                break;

            }
            case URI_CONTACT_COLLECT:
            {
                id = db.insert("contact_collect", null, values);
                uriReturn = ContentUris.withAppendedId(RcsContract.Contact2.CONTACT_URI_COLLECT,
                        id);

                break;

            }

            case URI_CONTACT_LOCAL_LOOKUP:
            {
                id = db.insert("local_lookup", null, values);
                uriReturn = ContentUris.withAppendedId(RcsContract.Contact2.LOCAL_LOOKUP_URI,
                        id);
                break;

            }

            case URI_CONTACT_LOOKUP:
            {
                id = db.insert("lookup", null, values);
                uriReturn = ContentUris.withAppendedId(RcsContract.Contact2.LOOKUP_URI,
                        id);
                break;

            }

            case URI_CONTACT_SETTING:
            {
                id = db.insert("setting", null, values);
                uriReturn = ContentUris.withAppendedId(RcsContract.Contact2.SETTING_URI,
                        id);
                break;

            }

            case URI_CONTACT_ORGANIZATION:
            {
                id = db.insert("organiztions", null, values);
                uriReturn = ContentUris.withAppendedId(RcsContract.Contact2.ORGANIZATION_URI,
                        id);
                break;

            }

            case URI_CONTACT_VISIBILITY:
            {
                id = db.insert("visibility", null, values);
                uriReturn = ContentUris.withAppendedId(RcsContract.Contact2.VISIBILITY_URI,
                        id);
                break;
            }

            case URI_CALL:
            {
                id = db.insert("call", null, values);
                uriReturn = ContentUris.withAppendedId(RcsContract.Call.CONTENT_URI, id);
                break;
            }
            case URI_MAIL:
            {
                id = db.insert("mail", null, values);
                uriReturn = ContentUris.withAppendedId(RcsContract.Mail.CONTENT_URI, id);
                break;
            }
            case URI_MAIL_ACCOUNT:
            {
                id = db.insert("mail_account", null, values);
                uriReturn = ContentUris.withAppendedId(RcsContract.MailAccount.CONTENT_URI, id);
                break;
            }
            case URI_MAIL_ATTACH:
            {
                id = db.insert("mail_attach", null, values);
                uriReturn = ContentUris.withAppendedId(RcsContract.MailAttach.CONTENT_URI, id);
                break;
            }
            case URI_MAIL_CONTACT:
            {
                id = db.insert("mail_contact", null, values);
                uriReturn = ContentUris.withAppendedId(RcsContract.MailContact.CONTENT_URI, id);
                break;
            }
            case URI_PMESSAGE:
            {
                id = db.insert("pmessage", null, values);
                uriReturn = ContentUris.withAppendedId(RcsContract.PMessage.CONTENT_URI, id);
                break;
            }
            case URI_MEDIAARTICLE:
            {
                id = db.insert("mediaarticle", null, values);
                uriReturn = ContentUris.withAppendedId(RcsContract.MediaArticle.CONTENT_URI, id);
                break;
            }
            case URI_MEDIABASIC:
            {
                id = db.insert("mediabasic", null, values);
                uriReturn = ContentUris.withAppendedId(RcsContract.MediaBasic.CONTENT_URI, id);
                break;
            }

            case URI_PMENU:
            {
                id = db.insert("pmenu", null, values);
                uriReturn = ContentUris.withAppendedId(RcsContract.PMenu.CONTENT_URI, id);
                break;
            }
            case URI_PMENU_LIST:
            {
                id = db.insert("psubmenulist", null, values);
                uriReturn = ContentUris.withAppendedId(RcsContract.PSubMenuList.CONTENT_URI, id);
                break;
            }

            case URI_PCONVERSATION:
            {
                id = db.insert("pconversation", null, values);
                uriReturn = ContentUris.withAppendedId(RcsContract.PConversation.CONTENT_URI, id);
                break;
            }

            case URI_PCONTACT:
            {
                id = db.insert("pcontact", null, values);
                uriReturn = ContentUris.withAppendedId(RcsContract.PContact.CONTENT_URI, id);
                break;
            }
            case URI_REMINDER:
            {
                id = db.insert("reminder", null, values);
                uriReturn = ContentUris.withAppendedId(RcsContract.Reminder.CONTENT_URI, id);
                break;
            }
            case URI_APPROVALMESSAGE:
            {
                id = db.insert("approvalmessage", null, values);
                uriReturn = ContentUris.withAppendedId(RcsContract.ApprovalMessage.CONTENT_URI, id);
                break;
            }
            case URI_APPROVALCONVERSATION:
            {
                id = db.insert(" approvalconversation", null, values);
                uriReturn = ContentUris.withAppendedId(RcsContract.ApprovalConversation.CONTENT_URI, id);
                break;
            }
            // Inserts into task, taskmessage and taskpushmessage all notify only the Task URI, so
            // observers of that URI see changes to all three tables.
            case URI_TASK:
            {
                id = db.insert("task", null, values);
                uriReturn = ContentUris.withAppendedId(RcsContract.Task.CONTENT_URI, id);
                sContext.getContentResolver().notifyChange(RcsContract.Task.CONTENT_URI, null);
                break;
            }
            case URI_TASKMESSAGE:
            {
                id = db.insert("taskmessage", null, values);
                uriReturn = ContentUris.withAppendedId(RcsContract.TaskMessage.CONTENT_URI, id);
                sContext.getContentResolver().notifyChange(RcsContract.Task.CONTENT_URI, null);
                break;
            }
            case URI_TASKPUSHMESSAGE:
            {
                // Errors here are only logged: uriReturn stays null, and the Task notification is
                // still sent.
                try {
                    id = db.insert("taskpushmessage", null, values);
                    uriReturn = ContentUris.withAppendedId(RcsContract.TaskPushMessage.CONTENT_URI, id);
                }catch (Exception e){ MyLogger.getLogger("all").e("", e);
                }
                sContext.getContentResolver().notifyChange(RcsContract.Task.CONTENT_URI, null);
                break;
            }

            case URI_NOTIFICATION:
            {
                id = db.insert("notification", null, values);
                uriReturn = ContentUris.withAppendedId(RcsContract.Notification.CONTENT_URI, id);
                notifyOnChange = true;
                break;
            }
            // Moment and message_contact inserts send no notification, so their observers must
            // query again on their own.
            case URI_MOMENT:
            {
                id = db.insert("moment", null, values);
                uriReturn = ContentUris.withAppendedId(RcsContract.Moment.CONTENT_URI, id);

                break;
            }
            case URI_MESSAGE_CONTACT:
            {
                id = db.insert("message_contact", null, values);
                uriReturn = ContentUris.withAppendedId(RcsContract.MessageContact.CONTENT_URI, id);

                break;
            }
            default:
            {
                throw new IllegalArgumentException("Insert unknown uri: " + uri);
            }
        }

        // Message and notification inserts always notify the Message and Notification URIs, but
        // the conversation URI at most once per second. Starting from preTime 0, an insert at time
        // T notifies, one at T+400 ms does not, and one at T+1200 ms does and moves preTime there.
        // A skipped notification is never sent later. Math.abs also lets a clock that moved
        // backwards trigger one.
        if (notifyOnChange)
        {
            long nowTime = System.currentTimeMillis();
            if (Math.abs(nowTime - preTime) > 1000)
            {
                preTime = nowTime;
                sContext.getContentResolver().notifyChange(RcsContract.Conversation.CONTENT_URI, null);
            }
            sContext.getContentResolver().notifyChange(RcsContract.Message.CONTENT_URI, null);
            sContext.getContentResolver().notifyChange(RcsContract.Notification.CONTENT_URI, null);
        }

        return uriReturn;
    }

    /**
     * Deletes rows from the mapped table and returns how many were removed, or 0 with no helper.
     * For item codes the WHERE clause is _id=<segment>, followed by " AND (selection)" when a
     * selection is given: conversation/5 with "_type=2" deletes where _id=5 AND (_type=2).
     * selectionArgs pass through unchanged, so all their placeholders must sit inside the caller's
     * selection.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        if (mDbHelper == null)
        {
            return 0;
        }

        SQLiteDatabase db = mDbHelper.getWritableDatabase("123456");
        StringBuilder sbWhere = new StringBuilder();
        int count = 0;
        boolean notifyOnChange = false;

        switch (sUriMatcher.match(uri))
        {
            case URI_RECIPIENT:
            {
                count = db.delete("recipient", selection, selectionArgs);
                break;
            }
            case URI_RECIPIENT_ITEM:
            {
                sbWhere.append("_id");
                sbWhere.append("=");
                // The id is appended as text; the '#' in the matcher guarantees it is digits.
                sbWhere.append(uri.getPathSegments().get(1));
                if (!TextUtils.isEmpty(selection))
                {
                    sbWhere.append(" AND (");
                    sbWhere.append(selection);
                    sbWhere.append(')');
                }

                count = db.delete("recipient", sbWhere.toString(), selectionArgs);
                break;
            }
            case URI_CONVERSATION:
            {
                count = db.delete("conversation", selection, selectionArgs);
                notifyOnChange = true;
                break;
            }
            case URI_CONVERSATION_ITEM:
            {
                sbWhere.append("_id");
                sbWhere.append("=");
                sbWhere.append(uri.getPathSegments().get(1));
                if (!TextUtils.isEmpty(selection))
                {
                    sbWhere.append(" AND (");
                    sbWhere.append(selection);
                    sbWhere.append(')');
                }
                count = db.delete("conversation", sbWhere.toString(), selectionArgs);
                notifyOnChange = true;
                break;
            }
            case URI_MESSAGE:
            {
                count = db.delete("message", selection, selectionArgs);
                notifyOnChange = true;
                break;
            }
            case URI_MESSAGE_CONTACT:
            {
                count = db.delete("message_contact", selection, selectionArgs);
                break;
            }
            case URI_MESSAGE_ITEM:
            {
                sbWhere.append("_id");
                sbWhere.append("=");
                sbWhere.append(uri.getPathSegments().get(1));
                if (!TextUtils.isEmpty(selection))
                {
                    sbWhere.append(" AND (");
                    sbWhere.append(selection);
                    sbWhere.append(')');
                }

                count = db.delete("message", sbWhere.toString(), selectionArgs);
                notifyOnChange = true;
                break;
            }

            case URI_GROUP:
            {
                count = db.delete("groups", selection, selectionArgs);
                break;
            }
            case URI_GROUP_ITEM:
            {
                sbWhere.append("_id");
                sbWhere.append("=");
                sbWhere.append(uri.getPathSegments().get(1));
                if (!TextUtils.isEmpty(selection))
                {
                    sbWhere.append(" AND (");
                    sbWhere.append(selection);
                    sbWhere.append(')');
                }
                count = db.delete("groups", sbWhere.toString(), selectionArgs);
                break;
            }

            case URI_CONTACT:
            {
                count = db.delete("contact", selection, selectionArgs);
                break;
            }

            case URI_CONTACT_LOCAL_LOOKUP:
            {
                count = db.delete("local_lookup", selection, selectionArgs);
                break;
            }

            case URI_CONTACT_LOOKUP:
            {
                count = db.delete("lookup", selection, selectionArgs);
                break;
            }
            case URI_CONTACT_SETTING:
            {
                count = db.delete("setting", selection, selectionArgs);
                break;
            }
            case URI_CONTACT_ORGANIZATION:
            {
                count = db.delete("organiztions", selection, selectionArgs);
                break;
            }
            case URI_CONTACT_VISIBILITY:
            {
                count = db.delete("visibility", selection, selectionArgs);
                break;
            }
            case URI_CONTACT_COLLECT:
            {
                count = db.delete("contact_collect", selection, selectionArgs);
                break;
            }
            case URI_CALL:
            {
                count = db.delete("call", selection, selectionArgs);
                break;
            }
            case URI_MAIL:
            {
                count = db.delete("mail", selection, selectionArgs);
                break;
            }
            case URI_MAIL_ACCOUNT:
            {
                count = db.delete("mail_account", selection, selectionArgs);
                break;
            }
            case URI_MAIL_ATTACH:
            {
                count = db.delete("mail_attach", selection, selectionArgs);
                break;
            }
            case URI_MAIL_CONTACT:
            {
                count = db.delete("mail_contact", selection, selectionArgs);
                break;
            }
            case URI_PMESSAGE:
            {
                count = db.delete("pmessage", selection, selectionArgs);
                break;
            }
            case URI_MEDIAARTICLE:
            {
                count = db.delete("mediaarticle", selection, selectionArgs);
                break;
            }

            case URI_MEDIABASIC:
            {
                count = db.delete("mediabasic", selection, selectionArgs);
                break;
            }

            case URI_PMENU:
            {
                count = db.delete("pmenu", selection, selectionArgs);
                break;
            }
            case URI_PMENU_LIST:
            {
                count = db.delete("psubmenulist", selection, selectionArgs);
                break;
            }

            case URI_PCONVERSATION:
            {
                count = db.delete("pconversation", selection, selectionArgs);
                break;
            }
            case URI_PCONTACT:
            {
                count = db.delete("pcontact", selection, selectionArgs);
                break;
            }
            case URI_REMINDER:
            {
                count = db.delete("reminder", selection, selectionArgs);
                break;
            }
            case URI_APPROVALMESSAGE:
            {
                count = db.delete("approvalmessage", selection, selectionArgs);
                break;
            }
            case URI_APPROVALCONVERSATION:
            {
                count = db.delete(" approvalconversation", selection, selectionArgs);
                break;
            }
            // Task-family deletes notify the Task URI inside each case, while conversation,
            // message and notification deletes use the block after the switch.
            case URI_TASK:
            {
                count = db.delete("task", selection, selectionArgs);
                sContext.getContentResolver().notifyChange(RcsContract.Task.CONTENT_URI, null);
                break;

            }
            case URI_TASK_ITEM:
            {
                sbWhere.append("_id");
                sbWhere.append("=");
                sbWhere.append(uri.getPathSegments().get(1));
                if (!TextUtils.isEmpty(selection))
                {
                    sbWhere.append(" AND (");
                    sbWhere.append(selection);
                    sbWhere.append(')');
                }
                count = db.delete("task", sbWhere.toString(), selectionArgs);
                sContext.getContentResolver().notifyChange(RcsContract.Task.CONTENT_URI, null);
                break;
            }
            case URI_TASKMESSAGE:
            {
                count = db.delete("taskmessage", selection, selectionArgs);
                sContext.getContentResolver().notifyChange(RcsContract.Task.CONTENT_URI, null);
                break;

            }
            case URI_TASKMESSAGE_ITEM:
            {
                sbWhere.append("_id");
                sbWhere.append("=");
                sbWhere.append(uri.getPathSegments().get(1));
                if (!TextUtils.isEmpty(selection))
                {
                    sbWhere.append(" AND (");
                    sbWhere.append(selection);
                    sbWhere.append(')');
                }
                count = db.delete("taskmessage", sbWhere.toString(), selectionArgs);
                sContext.getContentResolver().notifyChange(RcsContract.Task.CONTENT_URI, null);
                break;
            }
            case URI_TASKPUSHMESSAGE:
            {
                count = db.delete("taskpushmessage", selection, selectionArgs);
                sContext.getContentResolver().notifyChange(RcsContract.Task.CONTENT_URI, null);
                break;
            }
            case URI_TASKPUSHMESSAGE_ITEM:
            {
                sbWhere.append("_id");
                sbWhere.append("=");
                sbWhere.append(uri.getPathSegments().get(1));
                if (!TextUtils.isEmpty(selection))
                {
                    sbWhere.append(" AND (");
                    sbWhere.append(selection);
                    sbWhere.append(')');
                }
                count = db.delete("taskpushmessage",
                        sbWhere.toString(),
                        selectionArgs);
                sContext.getContentResolver().notifyChange(RcsContract.Task.CONTENT_URI, null);
                break;
            }
            case URI_NOTIFICATION:
            {
                count = db.delete("notification", selection, selectionArgs);
                notifyOnChange = true;
                break;
            }
            case URI_MOMENT:
            {
                count = db.delete("moment", selection, selectionArgs);
                break;
            }


            default:
            {
                throw new IllegalArgumentException("Delete unknown uri: " + uri);
            }

        }

        // Unlike insert and update, deletes notify all three URIs with no one-second throttle.
        if (notifyOnChange)
        {
            sContext.getContentResolver().notifyChange(RcsContract.Conversation.CONTENT_URI, null);
            sContext.getContentResolver().notifyChange(RcsContract.Message.CONTENT_URI, null);
            sContext.getContentResolver().notifyChange(RcsContract.Notification.CONTENT_URI, null);
        }

        return count;
    }

    /**
     * Applies values to the mapped table, building the WHERE clause for item codes the same way as
     * delete, and returns the number of rows changed. URIs with no case here throw
     * IllegalArgumentException; these include search, mediaarticle, mediabasic and the two
     * conversation-contact paths.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs)
    {

        if (mDbHelper == null)
        {
            return 0;
        }

        SQLiteDatabase db = mDbHelper.getWritableDatabase("123456");
        StringBuilder sbWhere = new StringBuilder();
        int count = 0;
        boolean notifyOnChange = false;

        switch (sUriMatcher.match(uri))
        {
            case URI_RECIPIENT:
            {
                count = db.update("recipient", values, selection,
                        selectionArgs);
                break;
            }

            case URI_RECIPIENT_ITEM:
            {
                sbWhere.append("_id");
                sbWhere.append("=");
                sbWhere.append(uri.getPathSegments().get(1));
                if (!TextUtils.isEmpty(selection))
                {
                    sbWhere.append(" AND (");
                    sbWhere.append(selection);
                    sbWhere.append(')');
                }

                count = db.update("recipient", values,
                        sbWhere.toString(), selectionArgs);
                break;
            }
            case URI_CONVERSATION:
            {
                count = db.update("conversation", values, selection,
                        selectionArgs);
                notifyOnChange = true;
                break;
            }
            case URI_CONVERSATION_ITEM:
            {
                sbWhere.append("_id");
                sbWhere.append("=");
                sbWhere.append(uri.getPathSegments().get(1));
                if (!TextUtils.isEmpty(selection))
                {
                    sbWhere.append(" AND (");
                    sbWhere.append(selection);
                    sbWhere.append(')');
                }

                count = db.update("conversation", values,
                        sbWhere.toString(), selectionArgs);
                notifyOnChange = true;
                break;
            }
            case URI_MESSAGE:
            {
                count = db.update("message", values, selection, selectionArgs);
                notifyOnChange = true;
                break;
            }

            case URI_MESSAGE_ITEM:
            {
                sbWhere.append("_id");
                sbWhere.append("=");
                sbWhere.append(uri.getPathSegments().get(1));
                if (!TextUtils.isEmpty(selection))
                {
                    sbWhere.append(" AND (");
                    sbWhere.append(selection);
                    sbWhere.append(')');
                }

                count = db.update("message", values, sbWhere.toString(), selectionArgs);
                notifyOnChange = true;
                break;
            }

            case URI_GROUP:
            {
                count = db.update("groups", values, selection,
                        selectionArgs);
                break;
            }

            case URI_GROUP_ITEM:
            {
                sbWhere.append("_id");
                sbWhere.append("=");
                sbWhere.append(uri.getPathSegments().get(1));
                if (!TextUtils.isEmpty(selection))
                {
                    sbWhere.append(" AND (");
                    sbWhere.append(selection);
                    sbWhere.append(')');
                }
                count = db.update("groups", values, sbWhere.toString(), selectionArgs);
                break;
            }

            case URI_CONTACT:
            {
                count = db.update("contact", values, selection,
                        selectionArgs);
                break;
            }

            case URI_CONTACT_LOCAL_LOOKUP:
            {
                count = db.update("local_lookup", values, selection,
                        selectionArgs);
                break;
            }
            case URI_CONTACT_SETTING:
            {
                count = db.update("setting", values, selection,
                        selectionArgs);
                break;
            }

            case URI_CONTACT_ORGANIZATION:
            {
                count = db.update("organiztions", values, selection,
                        selectionArgs);
                break;
            }
            case URI_CONTACT_COLLECT:
            {
                count = db.update("contact_collect", values, selection,
                        selectionArgs);
                break;
            }

            case URI_CONTACT_LOOKUP:
            {
                count = db.update("lookup", values,
                        selection,
                        selectionArgs);
                break;
            }
            case URI_CONTACT_VISIBILITY:
            {
                count = db.update("visibility", values, selection,
                        selectionArgs);
                break;
            }
            case URI_CALL:
            {
                count = db.update("call", values, selection, selectionArgs);
                break;
            }
            case URI_MAIL:
            {
                count = db.update("mail", values, selection, selectionArgs);
                break;
            }
            case URI_MAIL_ACCOUNT:
            {
                count = db.update("mail_account", values, selection, selectionArgs);
                break;
            }
            case URI_MAIL_ATTACH:
            {
                count = db.update("mail_attach", values, selection, selectionArgs);
                break;
            }
            case URI_MAIL_CONTACT:
            {
                count = db.update("mail_contact", values, selection, selectionArgs);
                break;
            }
            case URI_PCONVERSATION:
            {
                count = db.update("pconversation", values, selection, selectionArgs);
                break;
            }
            case URI_PMESSAGE:
            {
                count = db.update("pmessage", values, selection, selectionArgs);
                break;
            }

            case URI_PCONTACT:
            {
                count = db.update("pcontact", values, selection, selectionArgs);
                break;
            }

            case URI_PMENU:
            {
                count = db.update("pmenu", values, selection, selectionArgs);
                break;
            }
            case URI_PMENU_LIST:
            {
                count = db.update("psubmenulist", values, selection, selectionArgs);
                break;
            }
            case URI_REMINDER:
            {
                count = db.update("reminder", values, selection, selectionArgs);
                break;
            }
            case URI_APPROVALMESSAGE:
            {
                count = db.update("approvalmessage", values, selection, selectionArgs);
                break;
            }
            case URI_APPROVALCONVERSATION:
            {
                count = db.update(" approvalconversation", values, selection, selectionArgs);
                break;
            }
            case URI_TASK:
            {
                count = db.update("task", values, selection, selectionArgs);
                sContext.getContentResolver().notifyChange(RcsContract.Task.CONTENT_URI, null);
                break;

            }
            case URI_TASK_ITEM:
            {
                sbWhere.append("_id");
                sbWhere.append("=");
                sbWhere.append(uri.getPathSegments().get(1));
                if (!TextUtils.isEmpty(selection))
                {
                    sbWhere.append(" AND (");
                    sbWhere.append(selection);
                    sbWhere.append(')');
                }
                count = db.update("task", values, sbWhere.toString(), selectionArgs);
                sContext.getContentResolver().notifyChange(RcsContract.Task.CONTENT_URI, null);
                break;
            }
            case URI_TASKMESSAGE:
            {
                count = db.update("taskmessage", values, selection, selectionArgs);
                sContext.getContentResolver().notifyChange(RcsContract.Task.CONTENT_URI, null);
                break;

            }
            case URI_TASKMESSAGE_ITEM:
            {
                sbWhere.append("_id");
                sbWhere.append("=");
                sbWhere.append(uri.getPathSegments().get(1));
                if (!TextUtils.isEmpty(selection))
                {
                    sbWhere.append(" AND (");
                    sbWhere.append(selection);
                    sbWhere.append(')');
                }
                count = db.update("taskmessage",
                        values,
                        sbWhere.toString(),
                        selectionArgs);
                sContext.getContentResolver().notifyChange(RcsContract.Task.CONTENT_URI, null);
                break;
            }
            case URI_TASKPUSHMESSAGE:
            {
                count = db.update("taskpushmessage", values, selection, selectionArgs);
                sContext.getContentResolver().notifyChange(RcsContract.Task.CONTENT_URI, null);
                break;
            }
            case URI_TASKPUSHMESSAGE_ITEM:
            {
                sbWhere.append("_id");
                sbWhere.append("=");
                sbWhere.append(uri.getPathSegments().get(1));
                if (!TextUtils.isEmpty(selection))
                {
                    sbWhere.append(" AND (");
                    sbWhere.append(selection);
                    sbWhere.append(')');
                }
                count = db.update("taskpushmessage",
                        values,
                        sbWhere.toString(),
                        selectionArgs);
                sContext.getContentResolver().notifyChange(RcsContract.Task.CONTENT_URI, null);
                break;
            }
            case URI_NOTIFICATION:
            {
                count = db.update("notification", values, selection, selectionArgs);
                notifyOnChange = true;
                break;
            }
            case URI_MOMENT:
            {
                count = db.update("moment", values, selection, selectionArgs);

                break;
            }
            case URI_MESSAGE_CONTACT: {
                count = db.update("message_contact", values, selection, selectionArgs);
                break;
            }


            default:
            {
                throw new IllegalArgumentException("Update unknown uri: " + uri);
            }
        }

        // Same throttle as insert but based on preUpdateTime. Conversation is notified at most
        // once per second, while Message and Notification are notified on every conversation,
        // message or notification update.
        if (notifyOnChange)
        {
            long nowTime = System.currentTimeMillis();
            if (Math.abs(nowTime - preUpdateTime) > 1000)
            {
                preUpdateTime = nowTime;
                sContext.getContentResolver().notifyChange(RcsContract.Conversation.CONTENT_URI, null);
            }
            sContext.getContentResolver().notifyChange(RcsContract.Message.CONTENT_URI, null);
            sContext.getContentResolver().notifyChange(RcsContract.Notification.CONTENT_URI, null);
        }
        return count;
    }

    /**
     * Rebuilds the search index. It empties words, then adds one row per message whose _id and
     * source_id are both the message id. It copies _content without insertSegmentation and without
     * checking the content type, so its rows differ from the ones insert() writes.
     */
    @SuppressWarnings("unused")
    private static void populateWordsTable(SQLiteDatabase db)
    {
        db.delete("words", null, null);
        Cursor cursor = db.query("message", new String[]{"_id", "_content"},
                null, null, null, null, null);
        if (cursor != null)
        {
            try
            {
                // Positions the cursor before the first row so that the moveToNext loop starts at
                // row 0.
                cursor.moveToPosition(-1);
                ContentValues cv = new ContentValues();
                long id;
                String textBody;
                while (cursor.moveToNext())
                {
                    // cv is reused, so it is cleared on each pass to drop the previous row's
                    // values.
                    cv.clear();
                    id = cursor.getLong(0);
                    textBody = cursor.getString(1);
                    cv.put("_id", id);
                    cv.put("index_text", textBody);
                    cv.put("source_id", id);
                    cv.put("table_to_use", 1);
                    db.insert("words", "index_text", cv);
                }
            }
            finally
            {
                // The cursor is closed even if an insert throws partway through the loop.
                cursor.close();
            }
        }
    }

    private  String insertSegmentation(String sourText, String segFlag)
    {
        if (!TextUtils.isEmpty(sourText))
        {
            StringBuilder strBuilder = new StringBuilder();
            int size = sourText.length();
            if (size == 1)
            {
                return sourText;
            }
            strBuilder.append(sourText.charAt(0));
            String tempChar;
            for (int i = 1; i < size; i++)
            {
                tempChar = "" + sourText.charAt(i);
                if (tempChar.matches("[\u4E00-\u9FA5]"))
                {// 如果是中文就加间隔符
                    strBuilder.append(segFlag).append(tempChar);
                }
                else
                {
                    // A non-Chinese character directly after a Chinese one also gets the
                    // separator, which closes the Chinese run.
                    tempChar = "" + sourText.charAt(i - 1);
                    if (tempChar.matches("[\u4E00-\u9FA5]"))
                    {// 上一个是中文+加间隔符
                        strBuilder.append(segFlag).append(sourText.charAt(i));
                    }
                    else
                    {
                        strBuilder.append(sourText.charAt(i));
                    }
                }
            }
            // Logs the input and the output of each segmentation at debug level.
            logger.d("before:[" + sourText + "]");
            logger.d("after:[" + strBuilder + "]");
            return strBuilder.toString();
        }
        else
        {
            return sourText;
        }
    }

    /**
     * Runs the operations inside one transaction on the shared database. super.applyBatch applies
     * each operation through this provider's insert, update and delete, which use the same helper
     * on the same thread and so join the transaction. Returns null when there is no helper.
     */
    @Override
    public ContentProviderResult[] applyBatch(
            ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException
    {

        if (mDbHelper == null)
        {
            return null;
        }

        SQLiteDatabase db = mDbHelper.getWritableDatabase("123456");
        ContentProviderResult[] results = null;
        db.beginTransaction();
        try
        {
            results = super.applyBatch(operations);
            db.setTransactionSuccessful();
        }
        finally
        {
            // Commits only if setTransactionSuccessful has run; when any operation throws, it is
            // skipped and every change in the batch is rolled back.
            db.endTransaction();
        }
        return results;
    }

    /**
     * Sends each ContentValues through insert() inside one transaction, so either all rows are
     * committed or, after an exception, none are. It returns values.length rather than a count of
     * rows actually written, and -1 when there is no helper. insert's notifications still fire for
     * each row, with the conversation notification throttled.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values)
    {

        if (mDbHelper == null)
        {
            return -1;
        }

        SQLiteDatabase db = mDbHelper.getWritableDatabase("123456");
        int numValues = 0;
        db.beginTransaction();
        try
        {
            // A null array throws here, inside the try, so the empty transaction is ended before
            // the exception propagates.
            numValues = values.length;
            for (int i = 0; i < numValues; i++)
            {
                // Each row goes through insert()'s switch, so an unknown URI throws on the first
                // row and nothing is committed; the URIs returned for each row are discarded.
                insert(uri, values[i]);
            }
            db.setTransactionSuccessful();
        }
        finally
        {
            db.endTransaction();
        }
        return numValues;
    }

    /**
     * 特殊字符转换
     *
     * */
    public static String escapeSqliteContent(String content)
    {
        // Escapes text for a SQL literal and for a LIKE pattern whose escape character is '/':
        // quotes are doubled, and each of / [ ] % & _ ( ) gets a '/' in front. The '/' replacement
        // runs first so the slashes added later are not doubled again; "50%_a'b" becomes
        // "50/%/_a''b". Null yields an empty string.
        if (content == null)
        {
            return "";
        }

        String newContentStr = content;

        newContentStr = newContentStr.replace("/", "//");
        newContentStr = newContentStr.replace("'", "''");
        newContentStr = newContentStr.replace("[", "/[");
        newContentStr = newContentStr.replace("]", "/]");
        newContentStr = newContentStr.replace("%", "/%");
        newContentStr = newContentStr.replace("&", "/&");
        newContentStr = newContentStr.replace("_", "/_");
        newContentStr = newContentStr.replace("(", "/(");
        newContentStr = newContentStr.replace(")", "/)");

        return newContentStr;
    }

    /**
     * Returns a MIME type string for each matched URI and null for anything else, since there is
     * no default case. Several list URIs use the vnd.android.cursor.item prefix or a bare table
     * name such as "contact" instead of the vnd form, so callers that compare types must use these
     * exact strings.
     */
    @Override
    public String getType(Uri uri)
    {
        String type = null;

        switch (sUriMatcher.match(uri))
        {
            case URI_RECIPIENT:
            {
                type = "vnd.android.cursor.dir/recipient";
                break;
            }
            case URI_RECIPIENT_ITEM:
            {
                type = "vnd.android.cursor.item/recipient";
                break;
            }
            case URI_CONVERSATION:
            {
                type = "vnd.android.cursor.dir/conversation";
                break;
            }
            case URI_CONVERSATION_ITEM:
            {
                type = "vnd.android.cursor.item/conversation";
                break;
            }
            case URI_MESSAGE:
            {
                type = "vnd.android.cursor.dir/message";
                break;
            }
            case URI_MESSAGE_ITEM:
            {
                type = "vnd.android.cursor.item/message";
                break;
            }
            case URI_GROUP:
            {
                type = "vnd.android.cursor.dir/group";
                break;
            }
            case URI_GROUP_ITEM:
            {
                type = "vnd.android.cursor.item/group";
                break;
            }
            // The contact-family and reminder codes return a plain table-like name, not a
            // vnd.android.cursor form.
            case URI_CONTACT:
            {
                type = "contact";
                break;
            }
            case URI_CONTACT_LOCAL_LOOKUP:
            {
                type = "local_lookup";
                break;
            }

            case URI_CONTACT_LOOKUP:
            {
                type = "lookup";
                break;
            }

            case URI_CONTACT_SETTING:
            {
                type = "setting";
                break;
            }
            case URI_CONTACT_ORGANIZATION:
            {
                type = "organiztions";
                break;
            }
            case URI_CONTACT_COLLECT:
            {
                type = "contact_collect";
                break;
            }
            // call, mail and the mail tables report item types even for their plain list paths,
            // because each shares one code with its id path.
            case URI_CALL:
            {
                type = "vnd.android.cursor.item/call";
                break;
            }
            case URI_MAIL:
            {
                type = "vnd.android.cursor.item/mail";
                break;
            }
            case URI_MAIL_ACCOUNT:
            {
                type = "vnd.android.cursor.item/mail_account";
                break;
            }
            case URI_MAIL_ATTACH:
            {
                type = "vnd.android.cursor.item/mail_attach";
                break;
            }
            case URI_MAIL_CONTACT:
            {
                type = "vnd.android.cursor.item/mail_contact";
                break;
            }
            case URI_MESSAGE_CONTACT: {
                type = "vnd.android.cursor.item/message_contact";
                break;
            }

            case URI_PMESSAGE:
            {
                type = "vnd.android.cursor.dir/pmessage";
                break;
            }
            case URI_MEDIAARTICLE:
            {
                type = "vnd.android.cursor.dir/mediaarticle";
                break;
            }
            case URI_MEDIABASIC:
            {
                type = "vnd.android.cursor.dir/mediabasic";
                break;
            }
            case URI_PCONVERSATION:
            {
                type = "vnd.android.cursor.dir/pconversation";
                break;
            }
            case URI_PCONTACT:
            {
                type = "vnd.android.cursor.dir/pcontact";
                break;
            }
            case URI_PCONVERSATION_PCONTACT:
            {
                type = "vnd.android.cursor.dir/pconversationpcontact";
                break;
            }
            case URI_PMENU:
            {
                type = "vnd.android.cursor.dir/pmenu";
                break;
            }
            case URI_PMENU_LIST:
            {
                type = "vnd.android.cursor.dir/pmenulist";
                break;
            }
            case URI_CONTACT_VISIBILITY:
            {
                type = "visibility";
                break;
            }
            case URI_SEARCH:
            {
                type = "vnd.android.cursor.dir/words";
                break;
            }
            case URI_REMINDER:
            {
                type = "reminder";
                break;
            }

            case URI_SEARCH_CONTACT:
            {
                type = "search_visibility";
                break;
            }

            case URI_APPROVALMESSAGE:
            {
                type = "vnd.android.cursor.dir/approvalmessage";
                break;
            }
            case URI_APPROVALCONVERSATION:
            {
                type = "vnd.android.cursor.dir/approvalconversation";
                break;
            }
            case URI_APPROVALCONVERSATION_PCONTACT:
            {
                type = "vnd.android.cursor.dir/approvalconversationpcontact";
                break;
            }
            case URI_TASK:
            {
                type = "vnd.android.cursor.dir/task";
                break;
            }
            case URI_TASK_ITEM:
            {
                type = "vnd.android.cursor.item/task";
                break;
            }
            case URI_TASKMESSAGE:
            {
                type = "vnd.android.cursor.dir/taskmessage";
                break;
            }
            case URI_TASKMESSAGE_ITEM:
            {
                type = "vnd.android.cursor.item/taskmessage";
                break;
            }
            case URI_TASKPUSHMESSAGE:
            {
                type = "vnd.android.cursor.dir/taskpushmessage";
                break;
            }
            case URI_TASKPUSHMESSAGE_ITEM:
            {
                type = "vnd.android.cursor.item/taskpushmessage";
                break;
            }
            case URI_NOTIFICATION:
            {
                type = "vnd.android.cursor.dir/notification";
                break;
            }
            case URI_MOMENT:
            {
                type = "vnd.android.cursor.dir/moment";
                break;
            }

        }

        return type;
    }

}
