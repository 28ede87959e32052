/*
 * Manages the schema of the encrypted greenDAO database. onCreate lets the generated DaoMaster
 * create the tables, then installs SQL triggers. These keep conversation summaries in step with
 * their messages and cascade deletes from folders to mail messages to message parts. onUpgrade
 * applies column and table changes keyed on oldVersion, so the steps from an older version run in
 * ascending order. Triggers are installed only when the database is first created, not during an
 * upgrade. DbManager subclasses this helper and runs these upgrade steps before its own.
 */
package com.evrerel.qidian.app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.evrerel.qidian.app.RCSApp;
import com.evrerel.qidian.app.db.DbConstants.ConversationDbContants;
import com.evrerel.qidian.app.db.DbConstants.MessageDbContants;
import com.evrerel.qidian.app.db.dao.DaoMaster;
import com.evrerel.qidian.common.utils.MyLogger;
import com.evrerel.qidian.main.manager.AccountManager;
import com.evrerel.qidian.task.manager.TaskMgr;

import de.greenrobot.dao.database.Database;
import de.greenrobot.dao.database.EncryptedDatabase;

public class RcsOpenHelper extends DaoMaster.OpenHelper{

    public RcsOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }
    @Override
    public void onCreate(Database db) {
        super.onCreate(db);
        // The cast requires an EncryptedDatabase. A plain Database from an unencrypted open would
        // throw ClassCastException here.
        setMessageTrigger(((EncryptedDatabase) db).getSQLiteDatabase());
    }

    private void setMessageTrigger(net.sqlcipher.database.SQLiteDatabase db) {
        // On insert, copies the new message's time (into both date and edit_date), content,
        // content_type, status and send_recv into the conversation whose _id equals its
        // conversation_id. It then recounts total and unread (read = 1) messages; for example, 3
        // messages with 1 unread plus a new unread message gives 4 and 2. A conversation_id that
        // matches no conversation row changes nothing. Setting unread_count also fires the
        // unread-zero trigger below, which changes nothing unless the count is 0.
        db.execSQL("CREATE TRIGGER IF NOT EXISTS update_conversation_after_insert_message"
                + " AFTER INSERT ON "
                + MessageDbContants.TABLE_NAME
                + " BEGIN "
                + "   UPDATE "
                + ConversationDbContants.TABLE_NAME
                + " SET "
                + ConversationDbContants.DATE
                + " = new."
                + MessageDbContants.TIME
                + ", "
                + ConversationDbContants.EDIT_DATE
                + " = new."
                + MessageDbContants.TIME
                + ", "
                + ConversationDbContants.MSG_CONTENT
                + " = new."
                + MessageDbContants.CONTENT
                + ", "
                + ConversationDbContants.MSG_CONTENT_TYPE
                + " = new."
                + MessageDbContants.CONTENT_TYPE
                + ", "
                + ConversationDbContants.MSG_STATUS
                + " = new."
                + MessageDbContants.STATUS
                + ", "
                + ConversationDbContants.MSG_SEND_RECV
                + " = new."
                + MessageDbContants.SEND_RECV

                + "  "
                + " WHERE "
                + ConversationDbContants.ID
                + " = new."
                + MessageDbContants.CONVERSATION_ID
                + " ;"
                + "    UPDATE "
                + ConversationDbContants.TABLE_NAME
                + " SET "
                + ConversationDbContants.TOTAL_COUNT
                + " = (SELECT COUNT("
                + MessageDbContants.TABLE_NAME
                + "."
                + MessageDbContants.ID
                + ") FROM "
                + MessageDbContants.TABLE_NAME
                + " WHERE "
				+ MessageDbContants.TABLE_NAME
				+ "."
				+ MessageDbContants.CONVERSATION_ID
				+ " = new."
				+ MessageDbContants.CONVERSATION_ID
				+ ")"
				+ ", "
				+ ConversationDbContants.UNREAD_COUNT
				+ " = "
				+ "(SELECT COUNT("
				+ MessageDbContants.TABLE_NAME
				+ "."
				+ MessageDbContants.ID
				+ ") FROM "
				+ MessageDbContants.TABLE_NAME
				+ " WHERE "
				+ MessageDbContants.TABLE_NAME
				+ "."
				+ MessageDbContants.CONVERSATION_ID
				+ " = new."
				+ MessageDbContants.CONVERSATION_ID
				+ " AND "
				+ MessageDbContants.TABLE_NAME
				+ "."
				+ MessageDbContants.READ
				+ " = 1)"
				+ "  "
				+ " WHERE "
				+ ConversationDbContants.ID
				+ " = new."
				+ MessageDbContants.CONVERSATION_ID
				+ " ;"
				+ " "
				+ " END;");

		// Fires only when status is among the UPDATE's columns. msg_status takes the status of the
		// conversation's newest message by time, not of the updated row. For example, marking an
		// older message failed leaves the status of the latest message in place.
		db.execSQL("CREATE TRIGGER IF NOT EXISTS update_conversation_after_update_message_status"
				+ " AFTER UPDATE OF "
				+ MessageDbContants.STATUS
				+ " ON "
				+ MessageDbContants.TABLE_NAME
				+ " BEGIN "
				+ "   UPDATE "
				+ ConversationDbContants.TABLE_NAME
				+ " SET "
				+ ConversationDbContants.MSG_STATUS
				+ " = (SELECT "
				+ MessageDbContants.STATUS
				+ " FROM "
				+ MessageDbContants.TABLE_NAME
				+ " WHERE "
				+ MessageDbContants.CONVERSATION_ID
				+ " = new."
				+ MessageDbContants.CONVERSATION_ID
				+ " ORDER BY "
				+ MessageDbContants.TIME
				+ " DESC LIMIT 1 )"
				+ "  "
				+ " WHERE "
				+ ConversationDbContants.TABLE_NAME + "." + ConversationDbContants.ID + " = new."
				+ MessageDbContants.CONVERSATION_ID + ";" + " " + " END;");

		// Deleting a conversation removes all its messages. The reverse does not apply: deleting
		// messages leaves the conversation row and its counts unchanged.
		db.execSQL("CREATE TRIGGER IF NOT EXISTS delete_messages_after_delete_conversation"
				+ " AFTER DELETE ON "
				+ ConversationDbContants.TABLE_NAME
				+ " BEGIN "
				+ "   DELETE FROM "
				+ MessageDbContants.TABLE_NAME
				+ " WHERE "
				
				+ MessageDbContants.TABLE_NAME + "." + MessageDbContants.CONVERSATION_ID + " = old." + ConversationDbContants.ID +";" + " " + " END;");

		// Only a new unread_count of 0 has any effect: every message in that conversation then
		// gets read = 0 (READED). Lowering the count to 2, for example, marks no message as read.
		db.execSQL("CREATE TRIGGER IF NOT EXISTS update_message_after_update_conversation_unread_zero"
				+ " AFTER UPDATE OF "
				+ ConversationDbContants.UNREAD_COUNT
				+ " ON "
				+ ConversationDbContants.TABLE_NAME
				+ " BEGIN "
				+ "   UPDATE "
				+ MessageDbContants.TABLE_NAME
				+ " SET "
				+ MessageDbContants.READ
				+ " = 0"

				+ " WHERE "
				+ "new."
				+ ConversationDbContants.UNREAD_COUNT
				+ " = 0 AND "

				+ MessageDbContants.TABLE_NAME + "." + MessageDbContants.CONVERSATION_ID
				+ " = new." + ConversationDbContants.ID + ";" + " " + " END;");

        // message_parts表插入后，root为空时设为自身id
        db.execSQL("CREATE TRIGGER set_message_part_root AFTER INSERT ON message_parts BEGIN UPDATE message_parts SET root=id WHERE root IS NULL AND ROWID = NEW.ROWID; END");

        // threads表插入后，root为空时设为自身id
        db.execSQL("CREATE TRIGGER set_thread_root AFTER INSERT ON threads BEGIN UPDATE threads SET root=id WHERE root IS NULL AND ROWID = NEW.ROWID; END");

        // 删除文件夹时删除文件夹下邮件的trigger
        db.execSQL("DROP TRIGGER IF EXISTS delete_folder");
        // Runs before the folder row is removed and deletes its mail_messages. Each of those
        // deletions fires delete_message, so a single folder delete clears rows from three tables.
        db.execSQL("CREATE TRIGGER delete_folder BEFORE DELETE ON folders BEGIN DELETE FROM mail_messages WHERE old.id = folder_id; END;");

        // 删除邮件时，删除邮件中的消息部分
        db.execSQL("DROP TRIGGER IF EXISTS delete_message");
        // Removes the parts whose root equals the mail's message_part_id. Because the insert
        // trigger above sets a null root to the part's own id, a top-level part matches itself.
        db.execSQL("CREATE TRIGGER delete_message BEFORE DELETE ON mail_messages BEGIN DELETE FROM message_parts WHERE root = OLD.message_part_id;END");
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        MyLogger.getLogger().d("RcsOpenHelper on Upgrade from oldVersion" + oldVersion+"to new Version " + newVersion);
        if (oldVersion < newVersion) {
            // 当升级的时候，又有以下几种情况
            // 1. 新建了一个表，直接按上面表来模式建表
            // 2. 在老的表里面增加了字段：alter table
            if (oldVersion < 2) {
                // There is no step for versions 5 to 8, so upgrading from 4 goes straight to the 9
                // step. For example, upgrading from 1 to 10 runs steps 2, 3, 4, 9 and 10.
                db.execSQL("ALTER TABLE 'CONTACT' ADD 'USER_STATE' TEXT;");
             }
            if(oldVersion < 3){
            	 db.execSQL("ALTER TABLE 'MESSAGE' ADD 'JIMAO_ID' INTEGER;");
            }
            if(oldVersion < 4){
            	db.execSQL("ALTER TABLE 'MESSAGE' ADD 'AT_CONTACTS' TEXT;");
            }
            if (oldVersion < 9) {
                // Unlike DbManager's steps, this one checks the account and its corporation for
                // null. When either is missing, only the preference reset is skipped; the schema
                // changes below still run.
                if (AccountManager.getInstance().getAccount() != null && AccountManager.getInstance()
                        .getAccount().getLoginCorporation() != null) {
                    RCSApp.getInstance().getPreferences().edit().putLong(AccountManager.getInstance().getAccount()
                            .getUserId() + "_" + AccountManager.getInstance().getAccount().getLoginCorporation()
                            .getCorp_id()+"_" + "lastUpdateTime", 0l).commit();
                }
                db.execSQL("ALTER TABLE 'ORGANIZATION' ADD 'PRIORITY_LEVEL' INTEGER;");
                // IF NOT EXISTS keeps this step from failing when CONTACT_ORG is already present.
                db.execSQL("CREATE TABLE IF NOT EXISTS 'CONTACT_ORG' ('_id' INTEGER PRIMARY KEY AUTOINCREMENT ,'UID' TEXT,'CORP_ID' INTEGER,'ORG_ID' TEXT,'DUTY' TEXT,'POSITION' TEXT,'PRIORITY' INTEGER);");
                db.execSQL("CREATE INDEX  IF NOT EXISTS IDX_CONTACT_ORG__id ON CONTACT_ORG (_id);");
            }
            if (oldVersion < 10) {
                // Sets TaskMgr's task HTTP timestamp to 0 at the same step that adds the
                // STATUS_READ_TIME column to TASK.
                TaskMgr.getInstance().setTaskHttpTimeStamp(0L);
                db.execSQL("ALTER TABLE 'TASK' ADD 'STATUS_READ_TIME' INTEGER;");
            }
        }
    }
}
