/*
 * Keeps the local mail database in step with the remote IMAP store and carries out user actions on
 * messages. The public async methods queue Runnables on a single-thread executor, so syncs, view
 * loads, deletes, moves and sends run one at a time in call order. Each reports back by posting
 * EventBus events or showing notifications, not by return value. synchronizeMailboxSynchronous
 * does the actual folder sync and is reused by refresh and load-more; it calls
 * listFoldersSynchronous when a folder is unknown locally. The private static helpers turn
 * javax.mail messages into MailMessages rows, body HTML and saved attachment files.
 */
package com.evrerel.qidian.mail.controller;

import android.app.Application;
import android.text.Html;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evrerel.qidian.app.db.bean.Folders;
import com.evrerel.qidian.app.db.bean.MailMessages;
import com.evrerel.qidian.app.event.mail.MailDownloadAttachmentEvent;
import com.evrerel.qidian.app.event.mail.MailListChangeEvent;
import com.evrerel.qidian.app.event.mail.MailListFolderStatusChangeEvent;
import com.evrerel.qidian.app.event.mail.MailLoadMoreEvent;
import com.evrerel.qidian.app.event.mail.MailMessageOperEvent;
import com.evrerel.qidian.app.event.mail.MailRefreshEvent;
import com.evrerel.qidian.common.utils.MyLogger;
import com.evrerel.qidian.k9mail_library.MessagingException;
import com.evrerel.qidian.k9mail_library.Transport;
import com.evrerel.qidian.k9mail_library.store.RemoteStore;
import com.evrerel.qidian.mail.account.MailAccount;
import com.evrerel.qidian.mail.mailstore.LocalStore;
import com.evrerel.qidian.message.manager.NotificationManager;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.mail.Address;
import javax.mail.FetchProfile;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.UIDFolder;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;

/**
 * 邮件的收取与操作：远程（IMAP/SMTP，经 k9mail_library）与本地（LocalStore）之间的同步。
 * 异步的操作在一个后台线程里依次执行，结果经 EventBus 发出。
 */
public class MessagingController {

    /** 文件夹列表取完时回调 */
    public interface MessagingListener {
        /**
         * Called at the end of listFoldersSynchronous, whether or not the server was queried.
         */
        void listFoldersFinished(MailAccount account);
    }

    /**
     * Maximum number of characters kept in a message's preview text.
     */
    private static final int PREVIEW_LENGTH = 100;

    private static MessagingController instance;
    private final Application mApplication;
    /**
     * One worker thread, so a long sync delays a later delete or send queued behind it.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    private MessagingController(Application application) {
        mApplication = application;
    }

    /**
     * Lazily creates the shared instance. The Application passed on the first call is kept, and
     * later arguments are ignored.
     */
    public static synchronized MessagingController getInstance(Application application) {
        if (instance == null) {
            instance = new MessagingController(application);
        }
        return instance;
    }

    /**
     * 取服务器上的文件夹列表存入本地（MailFolderCreateEvent）
     */
    public void listFoldersSynchronous(MailAccount account, boolean refreshRemote, MessagingListener listener)
            throws MessagingException {
        // With refreshRemote false nothing is read or written; only the listener is notified.
        if (refreshRemote) {
            RemoteStore remote = (RemoteStore) account.getRemoteStore();
            account.getLocalStore().syncFolders(remote.getFolderNames());
        }
        if (listener != null) {
            listener.listFoldersFinished(account);
        }
    }

    /**
     * 下拉刷新：同步文件夹中最新的邮件，完成后发 MailRefreshEvent
     */
    public void synchronizeMailbox(final MailAccount account, final String folderName) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    synchronizeMailboxSynchronous(account, folderName);
                } catch (Exception e) {
                    MyLogger.getLogger().e("MessagingController synchronizeMailbox " + folderName, e);
                }
                // Posted after success and failure alike, so listeners always get an end signal.
                EventBus.getDefault().post(new MailRefreshEvent());
            }
        });
    }

    /**
     * 加载更多：文件夹显示的邮件数增加一页后再同步，完成后发 MailLoadMoreEvent
     */
    public void loadMoreMessages(final MailAccount account, final String folderName) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    LocalStore localStore = account.getLocalStore();
                    Folders folder = localStore.getFolder(folderName);
                    if (folder != null) {
                        // Grows the window by one page. With a stored limit of null or 0 the base
                        // is the default, so the first load-more sets it to twice
                        // DEFAULT_VISIBLE_LIMIT.
                        folder.setVisible_limit(visibleLimit(folder) + LocalStore.DEFAULT_VISIBLE_LIMIT);
                        localStore.updateFolder(folder);
                    }
                    synchronizeMailboxSynchronous(account, folderName);
                } catch (Exception e) {
                    MyLogger.getLogger().e("MessagingController loadMoreMessages " + folderName, e);
                }
                // Posted even when the limit update or the sync failed.
                EventBus.getDefault().post(new MailLoadMoreEvent());
            }
        });
    }

    /**
     * 同步一个文件夹：取最新的 visible_limit 封邮件中本地没有的，更新已有邮件的标记，删去服务器上已没有的。
     * 列表有变化时发 MailListChangeEvent（空文件夹 TYPE_EMPTY_LIST，全部取完 TYPE_LOAD_OVER）。
     *
     * @return 新收到的邮件数
     */
    public int synchronizeMailboxSynchronous(MailAccount account, String folderName) throws MessagingException {
        LocalStore localStore = account.getLocalStore();
        Folders localFolder = localStore.getFolder(folderName);
        // An unknown folder triggers one refresh of the folder list from the server. If the folder
        // is still absent, the sync fails with MessagingException.
        if (localFolder == null) {
            listFoldersSynchronous(account, true, null);
            localFolder = localStore.getFolder(folderName);
            if (localFolder == null) {
                throw new MessagingException("no folder " + folderName);
            }
        }
        int folderId = localFolder.getId();
        int newMessages = 0;
        Folder folder = ((RemoteStore) account.getRemoteStore()).getFolder(folderName);
        try {
            // Read-only is enough: this pass only reads messages and flags from the server, and
            // all writes go to the local store.
            folder.open(Folder.READ_ONLY);
            UIDFolder uidFolder = (UIDFolder) folder;
            int count = folder.getMessageCount();
            int limit = visibleLimit(localFolder);

            // UIDs and flags are fetched for every message, so deletions anywhere in the folder
            // are found, not only in the visible window.
            Message[] all = folder.getMessages();
            FetchProfile uidProfile = new FetchProfile();
            uidProfile.add(UIDFolder.FetchProfileItem.UID);
            uidProfile.add(FetchProfile.Item.FLAGS);
            folder.fetch(all, uidProfile);
            Set<String> remoteUids = new HashSet<>();
            for (Message message : all) {
                remoteUids.add(String.valueOf(uidFolder.getUID(message)));
            }
            // Local rows whose UID no longer exists on the server are removed.
            Set<String> localUids = localStore.getUids(folderId);
            for (String uid : localUids) {
                if (!remoteUids.contains(uid)) {
                    localStore.deleteMessage(uid, folderId);
                }
            }

            // Takes the last limit messages by sequence number. For example, count 120 and limit
            // 50 give messages 71 to 120. Local messages before the window are kept, but their
            // flags are not refreshed.
            Message[] window = count > limit ? folder.getMessages(count - limit + 1, count) : all;
            FetchProfile profile = new FetchProfile();
            profile.add(FetchProfile.Item.ENVELOPE);
            profile.add(FetchProfile.Item.CONTENT_INFO);
            folder.fetch(window, profile);
            for (Message message : window) {
                String uid = String.valueOf(uidFolder.getUID(message));
                // Known messages only get their flags rewritten, and the row is saved only when
                // applyFlags reports a change.
                if (localUids.contains(uid)) {
                    MailMessages local = localStore.getMessage(uid, folderId);
                    if (local != null && applyFlags(local, message.getFlags())) {
                        localStore.updateMessage(local);
                    }
                } else {
                    MailMessages local = new MailMessages();
                    local.setFolder_id(folderId);
                    local.setUid(uid);
                    fillFromMessage(local, message);
                    localStore.saveMessage(local);
                    // Only messages inserted here count toward the returned total.
                    newMessages++;
                }
            }
            localFolder.setUnread_count(folder.getUnreadMessageCount());
            // Seconds since the epoch, narrowed to int.
            localFolder.setLast_updated((int) (System.currentTimeMillis() / 1000));
            localStore.updateFolder(localFolder);

            // An empty folder gives TYPE_EMPTY_LIST. A folder that fits in the window (e.g. 30
            // messages with limit 50) gives TYPE_LOAD_OVER. A larger folder gives TYPE_DEFAULT.
            int type = count == 0 ? MailListChangeEvent.TYPE_EMPTY_LIST
                    : count <= limit ? MailListChangeEvent.TYPE_LOAD_OVER : MailListChangeEvent.TYPE_DEFAULT;
            EventBus.getDefault().post(new MailListChangeEvent(type));
            EventBus.getDefault().post(new MailListFolderStatusChangeEvent());
        } catch (MessagingException e) {
            // MessagingException passes through unchanged; any other exception is wrapped, so
            // callers handle one checked type.
            throw e;
        } catch (Exception e) {
            throw new MessagingException(e.getMessage(), e);
        } finally {
            // Closed without expunge on every path, including failures.
            close(folder, false);
        }
        return newMessages;
    }

    /**
     * 取一封邮件的正文和附件（附件存入 LocalStore.getAttachmentDir），标为已读；
     * 完成后发 MailDownloadAttachmentEvent（服务器上已没有时为 TYPE_PART_NOT_FOUND）
     */
    public void loadMessageForView(final MailAccount account, final String folderName, final int folderId, final String uid) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Stays TYPE_SUCCESS unless the message is missing or an exception is caught.
                int result = MailDownloadAttachmentEvent.TYPE_SUCCESS;
                Folder folder = null;
                try {
                    LocalStore localStore = account.getLocalStore();
                    MailMessages local = localStore.getMessage(uid, folderId);
                    folder = ((RemoteStore) account.getRemoteStore()).getFolder(folderName);
                    // Opened read-write because the SEEN flag is set on the server below.
                    folder.open(Folder.READ_WRITE);
                    // uid is the numeric IMAP UID kept as text. A non-numeric value throws and
                    // ends as TYPE_FAILED.
                    Message message = ((UIDFolder) folder).getMessageByUID(Long.parseLong(uid));
                    // A message missing on either the server or the local side means nothing can
                    // be filled in.
                    if (message == null || local == null) {
                        result = MailDownloadAttachmentEvent.TYPE_PART_NOT_FOUND;
                    } else {
                        List<Part> texts = new ArrayList<>();
                        List<Part> attachments = new ArrayList<>();
                        collectParts(message, texts, attachments);
                        // The body is only set in memory here. If saving attachments throws,
                        // updateMessage is skipped and the stored row keeps its old body.
                        local.setHtml_body(htmlOf(texts));
                        saveAttachments(attachments, localStore.getAttachmentDir(uid, folderId));
                        // Marks the message read both on the server and in the local row.
                        message.setFlag(Flags.Flag.SEEN, true);
                        local.setRead(1);
                        localStore.updateMessage(local);
                    }
                } catch (Exception e) {
                    MyLogger.getLogger().e("MessagingController loadMessageForView " + uid, e);
                    result = MailDownloadAttachmentEvent.TYPE_FAILED;
                } finally {
                    close(folder, false);
                }
                // Posted on every path, carrying the result code.
                EventBus.getDefault().post(new MailDownloadAttachmentEvent(result));
            }
        });
    }

    /**
     * 删除邮件：不在已删除文件夹中的移入已删除，否则从服务器删去
     */
    public void deleteMessages(MailAccount account, String folderName, int folderId, List<String> uids) {
        String trash = account.getTrashFolderName();
        // With no trash folder configured, or when the messages are already in the trash, the
        // destination is null and operate deletes them outright.
        boolean inTrash = trash == null || trash.equals(folderName);
        operate(account, folderName, folderId, uids, inTrash ? null : trash, MailMessageOperEvent.TYPE_DELETE);
    }

    /**
     * 把邮件移到另一个文件夹
     */
    public void moveMessages(MailAccount account, String folderName, int folderId, List<String> uids, String destFolderName) {
        operate(account, folderName, folderId, uids, destFolderName, MailMessageOperEvent.TYPE_MOVE);
    }

    /**
     * Shared by delete and move. It copies the messages to destFolderName when one is given, flags
     * them DELETED, expunges the source, then drops the local rows. It posts MailMessageOperEvent
     * with type on success or TYPE_ERROR on failure, followed by a folder status event.
     */
    private void operate(final MailAccount account, final String folderName, final int folderId, final List<String> uids,
                         final String destFolderName, final int type) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                int result = type;
                Folder folder = null;
                try {
                    LocalStore localStore = account.getLocalStore();
                    RemoteStore remote = (RemoteStore) account.getRemoteStore();
                    folder = remote.getFolder(folderName);
                    folder.open(Folder.READ_WRITE);
                    // Every UID must parse as a long. One bad value fails the whole batch before
                    // anything changes.
                    long[] remoteUids = new long[uids.size()];
                    for (int i = 0; i < remoteUids.length; i++) {
                        remoteUids[i] = Long.parseLong(uids.get(i));
                    }
                    List<Message> messages = new ArrayList<>();
                    for (Message message : ((UIDFolder) folder).getMessagesByUID(remoteUids)) {
                        // UIDs that no longer exist on the server come back null and are skipped.
                        if (message != null) {
                            messages.add(message);
                        }
                    }
                    Message[] array = messages.toArray(new Message[messages.size()]);
                    if (destFolderName != null) {
                        Folder dest = remote.getFolder(destFolderName);
                        // When the destination is missing, a move fails before any message is
                        // touched. A delete skips the copy and still removes the messages.
                        if (dest.exists()) {
                            folder.copyMessages(array, dest);
                        } else if (type == MailMessageOperEvent.TYPE_MOVE) {
                            throw new MessagingException("no folder " + destFolderName);
                        }
                    }
                    // The copy runs before the delete flag and expunge, so a failed copy throws
                    // and leaves the source intact.
                    folder.setFlags(array, new Flags(Flags.Flag.DELETED), true);
                    folder.expunge();
                    // Local rows are removed for every requested UID, including ones the server no
                    // longer had. Rows are kept if any earlier step threw.
                    for (String uid : uids) {
                        localStore.deleteMessage(uid, folderId);
                    }
                } catch (Exception e) {
                    MyLogger.getLogger().e("MessagingController operate " + type, e);
                    result = MailMessageOperEvent.TYPE_ERROR;
                } finally {
                    close(folder, false);
                }
                EventBus.getDefault().post(new MailMessageOperEvent(result));
                EventBus.getDefault().post(new MailListFolderStatusChangeEvent());
            }
        });
    }

    /**
     * 发送一封邮件（发送中/成功/失败以通知栏提示），成功后存入已发送文件夹
     */
    public void sendMessage(final MailAccount account, final MimeMessage message) {
        // Shown on the calling thread at once, before the send waits its turn in the queue.
        NotificationManager.getInstance().showSendingMailNotify();
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Transport transport = null;
                try {
                    transport = Transport.getInstance(mApplication, account);
                    transport.sendMessage(message);
                    NotificationManager.getInstance().showSendingMailSuccessNotify();
                } catch (Exception e) {
                    MyLogger.getLogger().e("MessagingController sendMessage", e);
                    NotificationManager.getInstance().showSendingMailFailNotify();
                    // A failed send returns after the finally closes the transport, so no copy is
                    // saved to the sent folder.
                    return;
                } finally {
                    if (transport != null) {
                        transport.close();
                    }
                }
                // Saving the sent copy is best effort: failures are only logged, and the success
                // notification already shown stays.
                try {
                    Folder sent = ((RemoteStore) account.getRemoteStore()).getFolder(account.getSentFolderName());
                    if (sent.exists()) {
                        // Set before appending, so the stored copy arrives already read. Skipped
                        // when the sent folder does not exist.
                        message.setFlag(Flags.Flag.SEEN, true);
                        sent.appendMessages(new Message[]{message});
                    }
                } catch (Exception e) {
                    MyLogger.getLogger().e("MessagingController save sent mail", e);
                }
            }
        });
    }

    // ---- parsing ----

    private static int visibleLimit(Folders folder) {
        Integer limit = folder.getVisible_limit();
        // A missing or non-positive stored limit falls back to DEFAULT_VISIBLE_LIMIT.
        return limit == null || limit <= 0 ? LocalStore.DEFAULT_VISIBLE_LIMIT : limit;
    }

    /** @return 是否有变化 */
    private static boolean applyFlags(MailMessages local, Flags flags) {
        // Each flag becomes 1 or 0. A null stored value counts as a change so it gets filled in.
        // The values are written even when nothing changed.
        int read = flags.contains(Flags.Flag.SEEN) ? 1 : 0;
        int flagged = flags.contains(Flags.Flag.FLAGGED) ? 1 : 0;
        int answered = flags.contains(Flags.Flag.ANSWERED) ? 1 : 0;
        boolean changed = local.getRead() == null || local.getRead() != read || local.getFlagged() == null
                || local.getFlagged() != flagged || local.getAnswered() == null || local.getAnswered() != answered;
        local.setRead(read);
        local.setFlagged(flagged);
        local.setAnswered(answered);
        return changed;
    }

    /**
     * Copies headers, flags and a text preview into a new row. Sets deleted, forwarded, empty and
     * is_task to 0 and clears flags.
     */
    private static void fillFromMessage(MailMessages local, Message message) throws Exception {
        local.setSubject(message.getSubject());
        // The received time falls back to the current time. The display date prefers the sent
        // date, then that received value.
        long received = message.getReceivedDate() != null ? message.getReceivedDate().getTime() : System.currentTimeMillis();
        local.setDate(message.getSentDate() != null ? message.getSentDate().getTime() : received);
        local.setInternal_date(received);
        local.setSender_list(addressList(message.getFrom()));
        local.setTo_list(addressList(message.getRecipients(Message.RecipientType.TO)));
        local.setCc_list(addressList(message.getRecipients(Message.RecipientType.CC)));
        local.setBcc_list(addressList(message.getRecipients(Message.RecipientType.BCC)));
        local.setReply_to_list(addressList(message.getReplyTo()));
        if (message instanceof MimeMessage) {
            local.setMessage_id(((MimeMessage) message).getMessageID());
        }
        String contentType = message.getContentType();
        // Keeps only the lowercased type, e.g. "Text/HTML; charset=UTF-8" becomes "text/html".
        local.setMime_type(contentType == null ? null : contentType.split(";")[0].trim().toLowerCase());
        // The return value is not needed, since the row is new.
        applyFlags(local, message.getFlags());
        local.setDeleted(0);
        local.setForwarded(0);
        local.setEmpty(0);
        local.setIs_task(0);
        local.setFlags(null);

        List<Part> texts = new ArrayList<>();
        List<Part> attachments = new ArrayList<>();
        // Walking the parts here reads body content during sync, to count attachments and build
        // the preview.
        collectParts(message, texts, attachments);
        local.setAttachment_count(attachments.size());
        // The body HTML is rendered to plain text, whitespace runs collapse to single spaces, and
        // the result is cut to PREVIEW_LENGTH characters.
        String text = Html.fromHtml(htmlOf(texts)).toString().replaceAll("\\s+", " ").trim();
        local.setPreview(text.length() > PREVIEW_LENGTH ? text.substring(0, PREVIEW_LENGTH) : text);
    }

    /**
     * 地址列表：每个地址为 "邮箱;姓名"，多个以 "," 分隔
     */
    private static String addressList(Address[] addresses) {
        // Returns null rather than an empty string when there are no addresses.
        if (addresses == null || addresses.length == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (Address address : addresses) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            if (address instanceof InternetAddress) {
                InternetAddress ia = (InternetAddress) address;
                sb.append(ia.getAddress());
                if (!TextUtils.isEmpty(ia.getPersonal())) {
                    sb.append(';').append(ia.getPersonal());
                }
            } else {
                sb.append(address.toString());
            }
        }
        return sb.toString();
    }

    /**
     * Walks the MIME tree depth-first, keeping part order, and splits the leaves into body text
     * and attachments.
     */
    private static void collectParts(Part part, List<Part> texts, List<Part> attachments) throws Exception {
        if (part.isMimeType("multipart/*")) {
            Multipart multipart = (Multipart) part.getContent();
            for (int i = 0; i < multipart.getCount(); i++) {
                collectParts(multipart.getBodyPart(i), texts, attachments);
            }
        } else if (Part.ATTACHMENT.equalsIgnoreCase(part.getDisposition()) || part.getFileName() != null
                || (part instanceof MimeBodyPart && ((MimeBodyPart) part).getContentID() != null)
                || !part.isMimeType("text/*")) {
            attachments.add(part);
        } else {
            texts.add(part);
        }
    }

    /**
     * 正文的 HTML：有 text/html 部分时用它，否则把纯文本转成 HTML
     */
    private static String htmlOf(List<Part> texts) throws Exception {
        // The first text/html part wins, so for multipart/alternative the HTML version is used
        // over the plain one.
        for (Part part : texts) {
            if (part.isMimeType("text/html")) {
                return String.valueOf(part.getContent());
            }
        }
        StringBuilder sb = new StringBuilder();
        // Without HTML, every plain part is escaped and joined, with newlines turned into <br/>.
        // An empty list yields "".
        for (Part part : texts) {
            sb.append(TextUtils.htmlEncode(String.valueOf(part.getContent())).replace("\n", "<br/>"));
        }
        return sb.toString();
    }

    /**
     * 附件存为文件，并写一个 attachments.json：[{filename, filepath, contentId(内嵌图片才有)}]
     */
    private static void saveAttachments(List<Part> attachments, File dir) throws Exception {
        // usedNames only tracks this call, so a file left in dir from an earlier load under the
        // same name is overwritten.
        dir.mkdirs();
        JSONArray array = new JSONArray();
        Set<String> usedNames = new HashSet<>();
        for (int i = 0; i < attachments.size(); i++) {
            Part part = attachments.get(i);
            String name = part.getFileName();
            // Unnamed parts get a 1-based placeholder such as attachment3. Encoded header names
            // are decoded.
            name = TextUtils.isEmpty(name) ? "attachment" + (i + 1) : MimeUtility.decodeText(name);
            // '/' is replaced so a name cannot point into a subdirectory.
            File file = new File(dir, name.replace('/', '_'));
            // On a clash the 1-based index is prefixed until the name is unused. For example, a
            // second "a.pdf" at index 1 becomes "2_a.pdf".
            while (!usedNames.add(file.getName())) {
                file = new File(dir, (i + 1) + "_" + file.getName());
            }
            InputStream in = part.getInputStream();
            try {
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    // Copies until read reports the end of the stream.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
            JSONObject object = new JSONObject();
            // filename keeps the decoded name, which can differ from the file on disk after '/'
            // replacement or a clash prefix.
            object.put("filename", name);
            object.put("filepath", file.getAbsolutePath());
            if (part instanceof MimeBodyPart && ((MimeBodyPart) part).getContentID() != null) {
                // Surrounding angle brackets are stripped, e.g. <img1@host> becomes img1@host.
                object.put("contentId", ((MimeBodyPart) part).getContentID().replaceAll("^<|>$", ""));
            }
            array.add(object);
        }
        // The index is written after all files, so it is created only when every attachment was
        // saved.
        writeText(new File(dir, ATTACHMENTS_JSON), array.toJSONString());
    }

    /** 附件目录中记录附件的文件 */
    public static final String ATTACHMENTS_JSON = "attachments.json";

    /**
     * Overwrites file with text encoded as UTF-8.
     */
    private static void writeText(File file, String text) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(text.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    private static void close(Folder folder, boolean expunge) {
        // Closes only an open folder. Close errors are logged at debug level and swallowed, so
        // they never escape the callers' finally blocks and replace their result. Every call here
        // passes expunge false.
        if (folder != null && folder.isOpen()) {
            try {
                folder.close(expunge);
            } catch (Exception e) {
                MyLogger.getLogger().d("MessagingController close folder: " + e);
            }
        }
    }
}
