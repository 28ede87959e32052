package com.evrerel.qidian.mail.account;

import android.content.SharedPreferences;

import com.evrerel.qidian.app.db.DbManager;
import com.evrerel.qidian.k9mail_library.MessagingException;
import com.evrerel.qidian.k9mail_library.Store;
import com.evrerel.qidian.k9mail_library.store.RemoteStore;
import com.evrerel.qidian.mail.mailstore.LocalStore;
import com.evrerel.qidian.mail.preferences.Preferences;

/**
 * 一个邮箱帐号的设置，保存在 Preferences 里（键为 "<uuid>.<项>"）。
 */
public class MailAccount {

    private final String mUuid;
    private String mEmail;
    private String mName;
    private String mStoreUri;
    private String mTransportUri;
    private String mInboxFolderName;
    private String mDraftsFolderName;
    private String mTrashFolderName;
    private String mSentFolderName;
    private String mArchiveFolderName;
    private String mSpamFolderName;
    private RemoteStore mRemoteStore;
    private LocalStore mLocalStore;

    public MailAccount(Preferences preferences, String uuid) {
        this.mUuid = uuid;
        SharedPreferences storage = preferences.getStorage();
        mEmail = storage.getString(uuid + ".email", null);
        mName = storage.getString(uuid + ".name", null);
        mStoreUri = storage.getString(uuid + ".storeUri", null);
        mTransportUri = storage.getString(uuid + ".transportUri", null);
        mInboxFolderName = storage.getString(uuid + ".inboxFolderName", "INBOX");
        mDraftsFolderName = storage.getString(uuid + ".draftsFolderName", "Drafts");
        mTrashFolderName = storage.getString(uuid + ".trashFolderName", "Trash");
        mSentFolderName = storage.getString(uuid + ".sentFolderName", "Sent");
        mArchiveFolderName = storage.getString(uuid + ".archiveFolderName", "Archive");
        mSpamFolderName = storage.getString(uuid + ".spamFolderName", "Spam");
    }

    /** 是否已保存过 */
    public boolean isSaved() {
        return mEmail != null && mStoreUri != null;
    }

    public synchronized void save(Preferences preferences) {
        preferences.getStorage().edit()
                .putString(mUuid + ".email", mEmail)
                .putString(mUuid + ".name", mName)
                .putString(mUuid + ".storeUri", mStoreUri)
                .putString(mUuid + ".transportUri", mTransportUri)
                .putString(mUuid + ".inboxFolderName", mInboxFolderName)
                .putString(mUuid + ".draftsFolderName", mDraftsFolderName)
                .putString(mUuid + ".trashFolderName", mTrashFolderName)
                .putString(mUuid + ".sentFolderName", mSentFolderName)
                .putString(mUuid + ".archiveFolderName", mArchiveFolderName)
                .putString(mUuid + ".spamFolderName", mSpamFolderName)
                .commit();
        preferences.addSavedAccount(this);
    }

    public String getUuid() {
        return mUuid;
    }

    public String getInboxFolderName() {
        return mInboxFolderName;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getName() {
        return mName;
    }

    public String getTransportUri() {
        return mTransportUri;
    }

    public String getSentFolderName() {
        return mSentFolderName;
    }

    public String getTrashFolderName() {
        return mTrashFolderName;
    }

    public String getDraftsFolderName() {
        return mDraftsFolderName;
    }

    public String getSpamFolderName() {
        return mSpamFolderName;
    }

    /**
     * 收信服务器（IMAP），连接在多次操作之间保留
     */
    public synchronized Store getRemoteStore() throws MessagingException {
        if (mStoreUri == null) {
            throw new MessagingException("no store uri for account " + mUuid);
        }
        if (mRemoteStore == null) {
            mRemoteStore = new RemoteStore(mStoreUri);
        }
        return mRemoteStore;
    }

    /**
     * 本地保存的文件夹与邮件（数据库的 folders / mail_messages 等表）
     */
    public synchronized LocalStore getLocalStore() throws MessagingException {
        if (DbManager.getInstance().getDaoSession() == null) {
            throw new MessagingException("mail database not open");
        }
        if (mLocalStore == null) {
            mLocalStore = new LocalStore(this);
        }
        return mLocalStore;
    }

    public void setEmail(String email) {
        this.mEmail = email;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public synchronized void setStoreUri(String storeUri) {
        this.mStoreUri = storeUri;
        this.mRemoteStore = null;
    }

    public void setTransportUri(String transportUri) {
        this.mTransportUri = transportUri;
    }

    public void setDraftsFolderName(String name) {
        this.mDraftsFolderName = name;
    }

    public void setTrashFolderName(String name) {
        this.mTrashFolderName = name;
    }

    public void setSentFolderName(String name) {
        this.mSentFolderName = name;
    }

    public void setArchiveFolderName(String name) {
        this.mArchiveFolderName = name;
    }

    public void setSpamFolderName(String name) {
        this.mSpamFolderName = name;
    }
}
