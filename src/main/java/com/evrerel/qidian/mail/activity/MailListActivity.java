/*
 * Shows the messages of one mail folder of the default account in a single fragment container, and
 * lets the user open search, compose or the folder screen. When no account is configured, onCreate
 * opens the account chooser and finishes. Otherwise initData picks the folder from the intent
 * extras or falls back to the inbox, saved state overrides that choice, and initFragment adds a
 * list fragment only when the container is empty. The current folder name and id are shared state:
 * they are saved across recreation, passed to the folder screen, and updated when a folder comes
 * back through onActivityResult or selectItem.
 */
package com.evrerel.qidian.mail.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.db.daohelper.FoldersDaoHelper;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.app.event.mail.MailListChangeEvent;
import com.evrerel.qidian.common.base.activity.BaseEventActivity;
import com.evrerel.qidian.mail.account.MailAccount;
import com.evrerel.qidian.mail.adapter.FolderInfoHolder;
import com.evrerel.qidian.mail.fragment.MailFoldersFragment;
import com.evrerel.qidian.mail.fragment.MailListFragment;
import com.evrerel.qidian.mail.preferences.Preferences;
import com.evrerel.qidian.search.activity.SearchMailActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 邮件列表页面
 */

public class MailListActivity extends BaseEventActivity {

    /**
     * These two keys name both the launch intent extras and the saved-state entries, so a folder
     * from either source is read the same way.
     */
    public static final String FOLDER_NAME = "folder_name";
    public static final String FOLDER_ID = "folder_id";

    /**
     * Holds the default account, set in initData; it stays null when onCreate takes the no-account
     * branch.
     */
    private MailAccount mAccount;
    private int currentFolderId;
    private String currentFolderName;
    private String currentDisplayFolderName;
    private FoldersDaoHelper daoHelper;

    private Fragment fragment = null;
    private ArrayList<String> folderLists;
    private ActionMode mActionMode;

    /**
     * Starts without folder extras, so initData falls back to the account's inbox.
     */
    public static void showMailListActivity(Context context) {
        Intent intent = new Intent(context,MailListActivity.class);
        context.startActivity(intent);
    }

    /**
     * @param context
     * @param folderName    文件夹名称
     * @param folderId      文件夹id
     */
    public static void showMailListActivity(Context context,String folderName ,int folderId) {
        // Both extras are put together because initData uses them only when both are present.
        Intent intent = new Intent(context,MailListActivity.class);
        intent.putExtra(FOLDER_NAME,folderName);
        intent.putExtra(FOLDER_ID,folderId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<MailAccount> accounts = Preferences.getIntance(this).getAccounts();
        // With no account the layout and views are never set up, so nothing below may run on this
        // path.
        if(accounts.size() < 1) {
           ChooseMailActivity.showChooseMailActivity(this);
            finish();
        } else {
            setContentView(R.layout.mail_list);

            initData();
            // Runs after initData so that a recreated activity keeps a folder picked later, not
            // the one in the launching intent; the current values serve as defaults when a key is
            // absent.
            if (savedInstanceState != null) {
                currentFolderName = savedInstanceState.getString(FOLDER_NAME, currentFolderName);
                currentFolderId = savedInstanceState.getInt(FOLDER_ID, currentFolderId);
            }
            // initFragment needs mAccount and the folder from initData, and the views need the
            // layout set above.
            initFragment();
            findViews();
            initViews();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("dd","MailListActivity onResume");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(FOLDER_NAME, currentFolderName);
        outState.putInt(FOLDER_ID, currentFolderId);
    }

    private void initFragment() {
        FragmentManager fm = getSupportFragmentManager();
        fragment = fm.findFragmentById(R.id.fragment_container);
        // After recreation the fragment manager puts the previous fragment back into the
        // container, so a new list is added only when it is empty; otherwise two lists would
        // stack.
        if (fragment == null) {
            fragment = MailListFragment.newInstance(mAccount.getUuid(), currentFolderName, currentFolderId);
            fm.beginTransaction()
                    .add(R.id.fragment_container, fragment)
                    .commit();
        }
    }

    private void replaceFragment(final String folderName,final int folderId) {

        // The swap is posted to the toolbar's message queue, so it runs on a later main-thread
        // pass after onActivityResult has returned.
        mToolbar.post(new Runnable() {
            @Override
            public void run() {
                setTitle(FolderInfoHolder.getDisplayName(MailListActivity.this,mAccount,folderName));
                FragmentManager fm = getSupportFragmentManager();
                fragment = MailListFragment.newInstance(mAccount.getUuid(),folderName, folderId);
                fm.beginTransaction()
                        .replace(R.id.fragment_container, fragment)
                        .commit();
            }
        });

    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        mAccount = Preferences.getIntance(this).getDefaultAccount();
        daoHelper = FoldersDaoHelper.getInstance();

        // The folder id becomes -1 only if the extra is present but not an int.
        if(intent.hasExtra(FOLDER_NAME) && intent.hasExtra(FOLDER_ID)) {
            currentFolderId = intent.getIntExtra(FOLDER_ID,-1);
            currentFolderName = intent.getStringExtra(FOLDER_NAME);
        } else {
            // The inbox id is looked up by folder name and account uuid, so it depends on the
            // folders table holding that row.
            currentFolderName = mAccount.getInboxFolderName();
            currentFolderId = daoHelper.getFolderId(currentFolderName, mAccount.getUuid());
        }
    }

    private void findViews() {

    }

    private void initViews() {
        setTitle(FolderInfoHolder.getDisplayName(this, mAccount, currentFolderName));

        initNavigation(0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Every branch returns false after starting the matching screen, and unknown items
                // are ignored.
                switch (item.getItemId()) {
                    case R.id.action_search:
                        MobclickAgent.onEvent(MailListActivity.this,"MailSearch");
                        SearchMailActivity.showActivity(MailListActivity.this);
                        break;
                    case R.id.action_write:
                        MobclickAgent.onEvent(MailListActivity.this,"MailWrite");
                        ComposeMailActivity.actionCompose(MailListActivity.this,mAccount);
                        break;
                    case R.id.action_showfolder:
                        MobclickAgent.onEvent(MailListActivity.this,"MailShowFolders");
                        MailFoldersActivity.showMailFoldersActivity(MailListActivity.this,currentFolderName,currentFolderId);
                        break;
                }
                return false;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_mail, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Unlike replaceFragment, this commits at once; it also records the folder as current, so it
     * is saved and passed on to the folder screen.
     */
    public void selectItem(String folderName ,int id) {
        fragment = MailListFragment.newInstance(mAccount.getUuid(), folderName, id);
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commit();
        mToolbar.setTitle(FolderInfoHolder.getDisplayName(this,mAccount,folderName));

        currentFolderId = id;
        currentFolderName = folderName;
    }

    public void showFoldersList(){
        Log.e("dd","MailListActivity showFolderList");
        // The current folder is passed to the folder fragment but left unchanged here, so saved
        // state still names the folder last listed.
        fragment = MailFoldersFragment.newInstance(currentFolderName, currentFolderId);
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commit();
        // The title is replaced by a fixed label while folders are shown.
        mToolbar.setTitle("邮箱");
    }

    @Override
    public void onEventMainThread(IEventType iEventType) {
        if(iEventType instanceof MailListChangeEvent) {

        }
    }

    public MailAccount getMailAccount() {
       // Falls back to the default account when mAccount is still null, for example if a fragment
       // asks before initData has run.
       return mAccount != null ? mAccount : Preferences.getIntance(this).getDefaultAccount();
    }

    /**
     * Drives the contextual action bar: it inflates the context menu, handles no item yet, and
     * clears mActionMode on exit.
     */
    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        // Called when the action mode is created; startActionMode() was called
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Inflate a menu resource providing context menu items
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.menu_mail_list_context, menu);
            return true;
        }

        // Called each time the action mode is shown. Always called after onCreateActionMode, but
        // may be called multiple times if the mode is invalidated.
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // False tells the framework the menu was not changed.
            return false; // Return false if nothing is done
        }

        // Called when the user selects a contextual menu item
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            item.getItemId();
            return false;
        }

        // Called when the user exits the action mode
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            Toast.makeText(getApplicationContext(), "Action Mode Closed", Toast.LENGTH_SHORT).show();
            // Clearing the reference lets a later start create a fresh action mode.
            mActionMode = null;
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result with request code 9832 is handled; a missing folderid extra
        // yields -1.
        if(resultCode == RESULT_OK && requestCode == 9832) {
            String folderName = data.getStringExtra("foldername");
            int folderId = data.getIntExtra("folderid",-1);
            // The current folder is updated before the posted swap, so a state save in between
            // already records the new folder.
            currentFolderName = folderName;
            currentFolderId = folderId;
            replaceFragment(folderName,folderId);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
