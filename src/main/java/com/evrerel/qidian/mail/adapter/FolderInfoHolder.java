/*
 * Maps a folder name to the label shown in the UI. A name matching one of the account's special
 * folders gets a localized string, any other name is returned unchanged, and null yields an empty
 * string.
 */
package com.evrerel.qidian.mail.adapter;

import android.content.Context;

import com.evrerel.qidian.R;
import com.evrerel.qidian.mail.account.MailAccount;

/**
 * 文件夹的显示名：收件箱、已发送、已删除等特殊文件夹用中文名，其余用服务器上的名字。
 */
public class FolderInfoHolder {

    public static String getDisplayName(Context context, MailAccount account, String folderName) {
        if (folderName == null) {
            return "";
        }
        // Only the inbox match ignores case, so "inbox" and "INBOX" both map. Sent, trash, drafts
        // and spam must match the account's stored names exactly. The first matching branch wins.
        if (folderName.equalsIgnoreCase(account.getInboxFolderName())) {
            return context.getString(R.string.special_mailbox_name_inbox);
        } else if (folderName.equals(account.getSentFolderName())) {
            return context.getString(R.string.special_mailbox_name_sent);
        } else if (folderName.equals(account.getTrashFolderName())) {
            return context.getString(R.string.special_mailbox_name_trash);
        } else if (folderName.equals(account.getDraftsFolderName())) {
            return context.getString(R.string.special_mailbox_name_drafts);
        } else if (folderName.equals(account.getSpamFolderName())) {
            return context.getString(R.string.special_mailbox_name_spam);
        }
        return folderName;
    }
}
