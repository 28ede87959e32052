/*
 * Shows the default mail account's local folders with their unread counts, and puts a check before
 * the folder that is currently open. Rows are read from the account's LocalStore into a
 * CommonAdapter when the view is built. They are read again whenever a
 * MailListFolderStatusChangeEvent arrives on the EventBus; registering in onCreate and
 * unregistering in onDestroy bracket the fragment's life. A tap does one of two things. It hands
 * the folder to a hosting MailListActivity, or it returns the folder's name and id as an activity
 * result and closes the host.
 */
package com.evrerel.qidian.mail.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.db.bean.Folders;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.app.event.mail.MailListFolderStatusChangeEvent;
import com.evrerel.qidian.common.base.adapter.CommonAdapter;
import com.evrerel.qidian.common.base.adapter.ViewHolder;
import com.evrerel.qidian.common.utils.MyLogger;
import com.evrerel.qidian.k9mail_library.MessagingException;
import com.evrerel.qidian.mail.account.MailAccount;
import com.evrerel.qidian.mail.activity.MailListActivity;
import com.evrerel.qidian.mail.adapter.FolderInfoHolder;
import com.evrerel.qidian.mail.preferences.Preferences;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 邮箱的文件夹列表（含未读数）。在邮件列表页中点选即切换文件夹；在选文件夹页中点选即把
 * 文件夹名（foldername）和 id（folderid）作为结果返回。
 */
public class MailFoldersFragment extends Fragment {

    /**
     * Always the default account; unlike MailListFragment, no uuid argument is consulted, and
     * newInstance passes null for it.
     */
    private MailAccount mAccount;
    /**
     * Compared by equals with each folder's stored name to choose the row that gets the check
     * prefix; if no argument was set it stays null and no row is checked.
     */
    private String mCurrentFolderName;
    private CommonAdapter<Folders> mAdapter;

    public static Fragment newInstance(String folderName, int folderId) {
        // Reuses MailListFragment's argument bundle, so the folder name sits under
        // ARG_FOLDER_NAME, where onCreate reads it back.
        return MailListFragment.withArguments(new MailFoldersFragment(), null, folderName, folderId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAccount = Preferences.getIntance(getActivity()).getDefaultAccount();
        mCurrentFolderName = getArguments().getString(MailListFragment.ARG_FOLDER_NAME);
        // Paired with unregister in onDestroy; folder status events delivered in between trigger a
        // reload.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = (ListView) inflater.inflate(R.layout.mail_folders_fragment, container, false);
        mAdapter = new CommonAdapter<Folders>(getActivity(), new ArrayList<Folders>(), R.layout.mail_folder_item) {
            @Override
            public void convert(ViewHolder holder, Folders item, int position) {
                String name = FolderInfoHolder.getDisplayName(getActivity(), mAccount, item.getName());
                // The label uses FolderInfoHolder's display name, but the check compares the raw
                // stored name; a stored name equal to the current folder gives a label starting
                // with a check mark and a space.
                holder.setText(R.id.tv_folder_name, item.getName().equals(mCurrentFolderName) ? "✓ " + name : name);
                Integer unread = item.getUnread_count();
                // Null or zero leaves the unread label empty instead of showing 0; a count of 5
                // shows as 5.
                holder.setText(R.id.tv_folder_unread, unread == null || unread == 0 ? "" : String.valueOf(unread));
            }
        };
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Folders folder = mAdapter.getItem(position);
                // The host decides the mode: inside the mail list a tap switches folders in place,
                // while any other host uses this list as a picker.
                if (getActivity() instanceof MailListActivity) {
                    ((MailListActivity) getActivity()).selectItem(folder.getName(), folder.getId());
                } else {
                    Intent data = new Intent();
                    data.putExtra("foldername", folder.getName());
                    // Stored as an int extra, so the receiver reads it with getIntExtra under the
                    // key folderid.
                    data.putExtra("folderid", (int) folder.getId());
                    getActivity().setResult(Activity.RESULT_OK, data);
                    getActivity().finish();
                }
            }
        });
        // Fills the adapter from the database on the calling thread before the view is returned.
        loadFolders();
        return listView;
    }

    private void loadFolders() {
        List<Folders> folders = new ArrayList<>();
        try {
            // On a MessagingException the list stays empty, so the adapter is cleared rather than
            // left with old rows.
            folders.addAll(mAccount.getLocalStore().getFolders());
        } catch (MessagingException e) {
            MyLogger.getLogger().e("MailFoldersFragment loadFolders", e);
        }
        // A fresh list replaces the adapter data on each reload, so repeated events never
        // duplicate rows.
        mAdapter.setmDatas(folders);
        mAdapter.notifyDataSetChanged();
    }

    public void onEventMainThread(IEventType event) {
        // Other event types on the bus are ignored here.
        if (event instanceof MailListFolderStatusChangeEvent) {
            loadFolders();
        }
    }
}
