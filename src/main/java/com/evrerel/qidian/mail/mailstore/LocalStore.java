/*
 * Reads and writes one mail account's folders and messages in the app database through the
 * DaoSession from DbManager. Folder queries are filtered by the account uuid. Each database call
 * fetches the session anew and turns a missing session into a MessagingException, so callers deal
 * with a single exception type. Message listing, uid lookup and unread counts are keyed by the
 * folder id of the folders row. Attachment files go in a directory per message under the app's
 * external files area.
 */
package com.evrerel.qidian.mail.mailstore;

import android.database.Cursor;
import android.os.Environment;

import com.evrerel.qidian.app.RCSApp;
import com.evrerel.qidian.app.db.DbManager;
import com.evrerel.qidian.app.db.bean.Folders;
import com.evrerel.qidian.app.db.bean.MailMessages;
import com.evrerel.qidian.app.db.bean.MessageParts;
import com.evrerel.qidian.app.db.dao.DaoSession;
import com.evrerel.qidian.app.db.dao.FoldersDao;
import com.evrerel.qidian.app.db.dao.MailMessagesDao;
import com.evrerel.qidian.app.db.daohelper.FoldersDaoHelper;
import com.evrerel.qidian.k9mail_library.MessagingException;
import com.evrerel.qidian.mail.account.MailAccount;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 一个邮箱帐号在本地保存的文件夹和邮件：数据库的 folders、mail_messages、message_parts 表，
 * 附件保存在 <外部文件目录>/Alarms/<帐号uuid>/<文件夹id>_<uid>/ 下。
 */
public class LocalStore {

    /** 每个文件夹默认显示的邮件数，加载更多时每次增加这么多 */
    public static final int DEFAULT_VISIBLE_LIMIT = 20;

    /** 列的顺序即 MailMessages.populateFromGetMessageCursor 读取的顺序 */
    private static final String GET_MESSAGES_COLS = "subject, sender_list, date, uid, flags, id, to_list, cc_list, "
            + "bcc_list, reply_to_list, attachment_count, internal_date, message_id, folder_id, preview, NULL, NULL, "
            + "deleted, read, flagged, answered, forwarded, message_part_id, mime_type, is_task ";

    /**
     * Supplies the uuid that filters folder rows and is stamped onto saved messages.
     */
    private final MailAccount mAccount;

    public LocalStore(MailAccount account) {
        mAccount = account;
    }

    /**
     * Fetched on each call rather than cached; a null session becomes a MessagingException, so
     * callers need to handle only that type.
     */
    private DaoSession session() throws MessagingException {
        DaoSession session = DbManager.getInstance().getDaoSession();
        if (session == null) {
            throw new MessagingException("mail database not open");
        }
        return session;
    }

    /**
     * 把邮件标记为已转为任务（flag 1）
     */
    public void setTaskFlag(String uid, int flag) throws MessagingException {
        // Matches on both uid and account uuid, so the same uid in another account is left alone,
        // while rows of this account with that uid are updated in every folder.
        session().getDatabase().execSQL("UPDATE mail_messages SET is_task = ? WHERE uid = ? AND uuid = ?",
                new Object[]{flag, uid, mAccount.getUuid()});
    }

    // ---- folders ----

    public List<Folders> getFolders() throws MessagingException {
        // Only this account's folders, picked by the uuid column.
        return session().getFoldersDao().queryBuilder().where(FoldersDao.Properties.Uuid.eq(mAccount.getUuid())).list();
    }

    public Folders getFolder(String name) throws MessagingException {
        List<Folders> list = session().getFoldersDao().queryBuilder().where(FoldersDao.Properties.Name.eq(name),
                FoldersDao.Properties.Uuid.eq(mAccount.getUuid())).list();
        // Null when this account has no folder of that name; if several match, the first one
        // returned is used.
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * 以服务器上的文件夹名单更新本地文件夹：新的加入，服务器上已没有的删除（其邮件由触发器一并删除）
     */
    public void syncFolders(List<String> remoteNames) throws MessagingException {
        FoldersDao dao = session().getFoldersDao();
        List<Folders> added = new ArrayList<>();
        // Existing folders are reused, so their ids and stored values survive. Unknown names get a
        // new Folders built with a null id and DEFAULT_VISIBLE_LIMIT.
        for (String name : remoteNames) {
            Folders folder = getFolder(name);
            if (folder == null) {
                folder = new Folders(null, name, 0, 0, DEFAULT_VISIBLE_LIMIT, null, null, null, 0, 0, 0,
                        null, null, null, null, mAccount.getUuid(), null);
            }
            added.add(folder);
        }
        // Deletes the local folders whose names are no longer on the remote list; an empty remote
        // list therefore deletes every folder of this account.
        for (Folders folder : dao.queryBuilder().where(FoldersDao.Properties.Uuid.eq(mAccount.getUuid())).list()) {
            if (!remoteNames.contains(folder.getName())) {
                dao.delete(folder);
            }
        }
        // Reused and newly built folders go to addList together, in remote-list order.
        FoldersDaoHelper.getInstance().addList(added);
    }

    public void updateFolder(Folders folder) throws MessagingException {
        session().getFoldersDao().update(folder);
    }

    // ---- messages ----

    /**
     * 文件夹中最新的 limit 封邮件（按日期倒序）
     */
    public List<MailMessages> getMessages(int folderId, int limit) throws MessagingException {
        List<MailMessages> list = new ArrayList<>();
        // The literal column list must keep the order that populateFromGetMessageCursor reads.
        // Rows with a null uid are skipped and the newest come first, so a limit of 20 returns at
        // most the 20 latest. Only folder_id filters the rows here, not the account uuid.
        Cursor cursor = session().getDatabase().rawQuery("SELECT " + GET_MESSAGES_COLS + "FROM mail_messages "
                        + "WHERE folder_id = ? AND uid IS NOT NULL ORDER BY date DESC LIMIT ?",
                new String[]{String.valueOf(folderId), String.valueOf(limit)});
        try {
            while (cursor.moveToNext()) {
                MailMessages message = new MailMessages();
                message.populateFromGetMessageCursor(cursor);
                message.setFolder_id(folderId);
                list.add(message);
            }
        } finally {
            // Closed in finally, so the cursor is released even when populating a row throws.
            cursor.close();
        }
        return list;
    }

    /**
     * 一封邮件（含正文）；folderId 小于等于 0 时只按 uid 查找
     */
    public MailMessages getMessage(String uid, int folderId) throws MessagingException {
        MailMessagesDao dao = session().getMailMessagesDao();
        // A folderId of zero or less drops the folder filter, so a uid found in several folders
        // may match any of them; the first result is returned, or null if there is none.
        List<MailMessages> list = folderId > 0
                ? dao.queryBuilder().where(MailMessagesDao.Properties.Uid.eq(uid), MailMessagesDao.Properties.Folder_id.eq(folderId)).list()
                : dao.queryBuilder().where(MailMessagesDao.Properties.Uid.eq(uid)).list();
        return list.isEmpty() ? null : list.get(0);
    }

    public Set<String> getUids(int folderId) throws MessagingException {
        Set<String> uids = new HashSet<>();
        for (MailMessages message : session().getMailMessagesDao().queryBuilder()
                .where(MailMessagesDao.Properties.Folder_id.eq(folderId)).list()) {
            // Set semantics collapse duplicate uids, and a null uid is kept as one entry.
            uids.add(message.getUid());
        }
        return uids;
    }

    /**
     * 新邮件入库，并为它建一个正文部分的根记录（删除邮件时由触发器一并删除）
     */
    public void saveMessage(MailMessages message) throws MessagingException {
        DaoSession session = session();
        MessageParts root = new MessageParts();
        // The empty part row is inserted first, so that it has an id for the message to link to.
        session.getMessagePartsDao().insert(root);
        message.setMessage_part_id(root.getId());
        // Stamps the account uuid, which setTaskFlag's update matches on.
        message.setUuid(mAccount.getUuid());
        session.getMailMessagesDao().insert(message);
    }

    public void updateMessage(MailMessages message) throws MessagingException {
        session().getMailMessagesDao().update(message);
    }

    public void deleteMessage(String uid, int folderId) throws MessagingException {
        // Follows getMessage's lookup rules, so a folderId of zero or less deletes the first match
        // for the uid in any folder; an unknown uid does nothing.
        MailMessages message = getMessage(uid, folderId);
        if (message != null) {
            session().getMailMessagesDao().delete(message);
        }
    }

    public long getUnreadCount(int folderId) throws MessagingException {
        // Counts only rows whose read equals 0; a row with a null read value is not counted.
        return session().getMailMessagesDao().queryBuilder().where(MailMessagesDao.Properties.Folder_id.eq(folderId),
                MailMessagesDao.Properties.Read.eq(0)).buildCount().count();
    }

    /**
     * 一封邮件的附件目录
     */
    public File getAttachmentDir(String uid, int folderId) {
        // Builds the path only and does not create the directory; folder 3 and uid 17 give the
        // account uuid, then 3_17, under the alarms external files directory.
        return new File(RCSApp.getInstance().getExternalFilesDir(Environment.DIRECTORY_ALARMS),
                mAccount.getUuid() + File.separator + folderId + "_" + uid);
    }
}
