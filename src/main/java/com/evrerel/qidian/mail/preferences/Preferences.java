/*
 * Keeps the mail accounts in a private SharedPreferences file, as a comma-joined uuid list under
 * one key. Each account's settings sit under keys prefixed by its uuid and a dot. A process-wide
 * singleton builds MailAccount objects from that list on first use and caches them, and newAccount
 * can add unsaved accounts to that cache. Readers see only accounts whose isSaved is true, and the
 * first of those is the default. Removing an account rewrites the uuid list and drops its prefixed
 * keys in one commit.
 */
package com.evrerel.qidian.mail.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evrerel.qidian.mail.account.MailAccount;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 邮箱帐号的本地保存：帐号列表（uuid）与各帐号的设置，第一个为默认帐号。
 */
public class Preferences {

    private static final String NAME = "mail_preferences";
    private static final String ACCOUNT_UUIDS = "accountUuids";

    /**
     * Singleton; the first caller's context is used only for its application context.
     */
    private static Preferences mPreferences;
    private final SharedPreferences mStorage;
    /**
     * Built on the first loadAccounts call; it can also hold unsaved accounts added by newAccount.
     */
    private List<MailAccount> mAccounts;

    private Preferences(Context context) {
        mStorage = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static synchronized Preferences getIntance(Context context) {
        if (mPreferences == null) {
            mPreferences = new Preferences(context);
        }
        return mPreferences;
    }

    public SharedPreferences getStorage() {
        return mStorage;
    }

    /**
     * Empty pieces are skipped, so a missing key or doubled commas add nothing; the list "a,,b"
     * yields two accounts.
     */
    private synchronized List<MailAccount> loadAccounts() {
        if (mAccounts == null) {
            mAccounts = new ArrayList<>();
            String uuids = mStorage.getString(ACCOUNT_UUIDS, "");
            for (String uuid : uuids.split(",")) {
                if (!TextUtils.isEmpty(uuid)) {
                    mAccounts.add(new MailAccount(this, uuid));
                }
            }
        }
        return mAccounts;
    }

    /**
     * 已保存的帐号。
     */
    public synchronized List<MailAccount> getAccounts() {
        List<MailAccount> saved = new ArrayList<>();
        for (MailAccount account : loadAccounts()) {
            // Accounts whose isSaved is false are left out, so a new account stays out of this
            // list until it is saved.
            if (account.isSaved()) {
                saved.add(account);
            }
        }
        return saved;
    }

    public synchronized MailAccount getDefaultAccount() {
        List<MailAccount> accounts = getAccounts();
        // Null when there is no saved account; otherwise the first saved account in list order.
        return accounts.isEmpty() ? null : accounts.get(0);
    }

    /**
     * 新帐号，save 之后才会保存。
     */
    public synchronized MailAccount newAccount() {
        MailAccount account = new MailAccount(this, UUID.randomUUID().toString());
        // Added to the cache only; the stored uuid list changes when addSavedAccount runs.
        loadAccounts().add(account);
        return account;
    }

    /**
     * 帐号保存后记入帐号列表（MailAccount.save 调用）。
     */
    public synchronized void addSavedAccount(MailAccount account) {
        // Reads the stored list rather than the cache, so only uuids already written are
        // considered.
        List<String> uuids = new ArrayList<>();
        for (String uuid : mStorage.getString(ACCOUNT_UUIDS, "").split(",")) {
            if (!TextUtils.isEmpty(uuid)) {
                uuids.add(uuid);
            }
        }
        // A uuid already in the list is not added again, so saving an account twice writes it
        // once; commit writes synchronously.
        if (!uuids.contains(account.getUuid())) {
            uuids.add(account.getUuid());
            mStorage.edit().putString(ACCOUNT_UUIDS, TextUtils.join(",", uuids)).commit();
        }
    }

    public synchronized void removeAccount(MailAccount account) {
        if (account == null) {
            return;
        }
        // Drops the account from the cache, then rebuilds the stored list without its uuid.
        loadAccounts().remove(account);
        List<String> uuids = new ArrayList<>();
        for (String uuid : mStorage.getString(ACCOUNT_UUIDS, "").split(",")) {
            if (!TextUtils.isEmpty(uuid) && !uuid.equals(account.getUuid())) {
                uuids.add(uuid);
            }
        }
        SharedPreferences.Editor editor = mStorage.edit();
        editor.putString(ACCOUNT_UUIDS, TextUtils.join(",", uuids));
        for (String key : mStorage.getAll().keySet()) {
            // The dot keeps the prefix exact: removing uuid "ab" does not touch the keys of an
            // account whose uuid is "abc".
            if (key.startsWith(account.getUuid() + ".")) {
                editor.remove(key);
            }
        }
        // One commit writes both the shortened list and the removed settings.
        editor.commit();
    }

    public synchronized void deleteAccount(MailAccount account) {
        removeAccount(account);
    }

    /**
     * 退出登录时删除全部邮箱帐号。
     */
    public synchronized void removeAllAccount() {
        // Iterates a copy, because removeAccount removes from the cached list being walked.
        for (MailAccount account : new ArrayList<>(loadAccounts())) {
            removeAccount(account);
        }
        mAccounts.clear();
    }
}
