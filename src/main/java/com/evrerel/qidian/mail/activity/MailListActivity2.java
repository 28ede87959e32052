/*
 * Shows the inbox of the default mail account in a MailListRecylerViewFragment, or opens account
 * selection and closes when no account exists. initData always resolves the folder to the
 * account's inbox name and to its id from FoldersDaoHelper. initFragment receives that id and adds
 * the fragment only when the container is empty. The toolbar's navigation icon closes the screen,
 * and its write item opens compose for the account.
 */
package com.evrerel.qidian.mail.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.db.daohelper.FoldersDaoHelper;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.app.event.mail.MailListChangeEvent;
import com.evrerel.qidian.common.base.activity.BaseEventActivity;
import com.evrerel.qidian.mail.account.MailAccount;
import com.evrerel.qidian.mail.fragment.MailListRecylerViewFragment;
import com.evrerel.qidian.mail.preferences.Preferences;

import java.util.List;

/**
 * 收件箱
 */

public class MailListActivity2 extends BaseEventActivity {

    /**
     * Folder fields hold the inbox chosen in initData; folderId is handed to initFragment as the
     * inbox id.
     */
    private FoldersDaoHelper daoHelper;
    private MailAccount   mAccount;
    private int folderId ;
    private String folderName;
    private Fragment      fragment;

    public static void showMailListActivity(Context context) {
        Intent intent = new Intent(context,MailListActivity2.class);
        context.startActivity(intent);
    }

    /**
     * @param context
     * @param boxName 文件夹名
     * @param boxId   文件夹ｉｄ
     */
    public static void showMailListActivity(Context context ,String boxName ,String boxId) {
        Intent intent = new Intent(context,MailListActivity2.class);
        intent.putExtra("folder_name",boxName);
        intent.putExtra("folder_id",boxId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<MailAccount> accounts = Preferences.getIntance(this).getAccounts();
        // When there are no accounts, the activity finishes before any setup, so mAccount is never
        // loaded.
        if(accounts.size() < 1) {
            ChooseMailActivity.showChooseMailActivity(this);
            finish();
        } else {
            setContentView(R.layout.mail_list_recyclerview);
            initData();
            findViews();
            initViews();
            setUpListeners();
            // Runs last because it needs mAccount and folderId from initData.
            initFragment(folderId);
        }
    }

    @Override
    public void initData() {
        daoHelper = FoldersDaoHelper.getInstance();
        mAccount = Preferences.getIntance(this).getDefaultAccount();

        if(getIntent() != null && !TextUtils.isEmpty(getIntent().getStringExtra("folder_name"))) {
        }
        // Always shows the inbox, whatever folder was passed in
        folderName = mAccount.getInboxFolderName();
        folderId = daoHelper.getFolderId(mAccount.getInboxFolderName(), mAccount.getUuid());
    }

    private void findViews() {

    }

    private void initViews() {
        setTitle("收件箱");
    }

    private void setUpListeners() {

        initNavigation(0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_write :
                        ComposeMailActivity.actionCompose(MailListActivity2.this,mAccount);
                        break;
                }
                return false;
            }
        });

    }

    private void initFragment(int inboxId) {
        FragmentManager fm = getSupportFragmentManager();
        fragment = fm.findFragmentById(R.id.fragment_container);
        // A fragment restored after recreation is kept, so a new one is not stacked on top of it.
        if (fragment == null) {
            // Passes the inbox name straight from the account; it matches the folderName set in
            // initData.
            fragment = MailListRecylerViewFragment.newInstance(mAccount.getUuid(), mAccount.getInboxFolderName(),inboxId);
            fm.beginTransaction()
                    .add(R.id.fragment_container, fragment)
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_mail, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public void onEventMainThread(IEventType iEventType) {
        if(iEventType instanceof MailListChangeEvent) {

        }
    }
}
