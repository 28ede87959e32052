/*
 * Same mail list as MailListFragment; only the created class differs, so arguments, loading and
 * events are inherited.
 */
package com.evrerel.qidian.mail.fragment;

import android.support.v4.app.Fragment;

/**
 * 收件箱列表（MailListActivity2 用）：与 MailListFragment 是同一个列表。
 */
public class MailListRecylerViewFragment extends MailListFragment {

    public static Fragment newInstance(String uuid, String folderName, int folderId) {
        return withArguments(new MailListRecylerViewFragment(), uuid, folderName, folderId);
    }
}
