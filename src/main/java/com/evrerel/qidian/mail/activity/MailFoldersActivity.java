/*
 * Opens a folder-picking screen for a result. The caller's current folder name and id travel in
 * the intent. The screen hosts a MailFoldersFragment built from them inside fragment_container.
 */
package com.evrerel.qidian.mail.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evrerel.qidian.R;
import com.evrerel.qidian.common.base.activity.BaseActivity;
import com.evrerel.qidian.mail.fragment.MailFoldersFragment;

/**
 * 选一个文件夹：结果 foldername / folderid（请求码 9832）。
 */
public class MailFoldersActivity extends BaseActivity {

    public static final int REQUEST_CODE = 9832;

    /**
     * context must be an Activity, because it is cast for startActivityForResult. The answer
     * reaches that activity's onActivityResult under REQUEST_CODE.
     */
    public static void showMailFoldersActivity(Context context, String folderName, int folderId) {
        Intent intent = new Intent(context, MailFoldersActivity.class);
        intent.putExtra(MailListActivity.FOLDER_NAME, folderName);
        intent.putExtra(MailListActivity.FOLDER_ID, folderId);
        ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mail_list);
        setTitle(getString(R.string.mail_folders_title));
        initNavigation(0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves without setting a result, so the caller sees RESULT_CANCELED.
                finish();
            }
        });
        // Adds the fragment only on first creation. After re-creation the framework restores the
        // old one, and adding again would stack a second copy. A missing folder id reaches the
        // fragment as -1.
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, MailFoldersFragment.newInstance(
                    getIntent().getStringExtra(MailListActivity.FOLDER_NAME),
                    getIntent().getIntExtra(MailListActivity.FOLDER_ID, -1))).commit();
        }
    }
}
