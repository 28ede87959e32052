/*
 * Lists this user's contact backups and runs the flows that upload, delete, download and restore
 * them. Each action calls ContactMgr, and each result comes back as an event to onEventMainThread.
 * Uploading goes from the menu item to uploadLocalContacts, then to a ContactToJsonStringEvent
 * whose text is written to a cache file, then to uploadContactBackup, and finally to a
 * ContactUploadEvent that reloads the list. Downloading goes from DownLoadContactEvent to
 * restoreContacts and then to RestoreContactsEvent. All of these flows share the single
 * loadingDialog field, so a later step dismisses whatever dialog an earlier step showed.
 */
package com.evrerel.qidian.contact.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.app.event.contact.BackupDeleteDEvent;
import com.evrerel.qidian.app.event.contact.ContactBackupListGetEvent;
import com.evrerel.qidian.app.event.contact.ContactToJsonStringEvent;
import com.evrerel.qidian.app.event.contact.ContactUploadEvent;
import com.evrerel.qidian.app.event.contact.DownLoadContactEvent;
import com.evrerel.qidian.app.event.contact.RestoreContactsEvent;
import com.evrerel.qidian.common.base.activity.BaseEventActivity;
import com.evrerel.qidian.common.utils.DialogFactory;
import com.evrerel.qidian.common.utils.FileUtil;
import com.evrerel.qidian.contact.ContactMgr;
import com.evrerel.qidian.contact.adapter.ContactBackupAdapter;
import com.evrerel.qidian.contact.bean.ContactsBackupItemBean;
import com.evrerel.qidian.workmoments.util.ToastUtil;
import com.evrerel.qidian.workmoments.http.NetworkUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * The activity registers itself as the swipe layout's refresh listener, so a pull-down gesture
 * calls onRefresh.
 */
public class LocalContactBackupActivity extends BaseEventActivity implements SwipeRefreshLayout.OnRefreshListener {

    private ArrayList<ContactsBackupItemBean> listDatas = new ArrayList<>();
    private SwipeRefreshLayout mSwipeLayout;
    private ContactBackupAdapter mAdapter;
    /**
     * The upload, download and restore steps all assign this field and later dismiss it. Because
     * of that, the field only refers to the dialog shown most recently.
     */
    private Dialog loadingDialog;

    public static void showActivity(Context context) {
        Intent intent = new Intent(context, LocalContactBackupActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_contact_backup);
        // initView must run before initData, because initData uses mSwipeLayout, which initView
        // assigns.
        initView();
        initData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_upload, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_upload) {

            // Without a connection, the user gets a toast and no confirm dialog or upload is
            // started.
            if(!NetworkUtil.isNetworkAvailable(this)){
                ToastUtil.showToast(this,"网络未连接");
            }else{
                DialogFactory.getConfirmDialog(this, "将个人通讯录备份至云端？", "取消", "确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The loading dialog is shown before the request starts. It stays open
                        // until a ContactToJsonStringEvent that fails or is empty, a failed write
                        // to the cache file, or any ContactUploadEvent dismisses it.
                        loadingDialog = DialogFactory.getLoadingDialog(LocalContactBackupActivity.this, "正在上传联系人");
                        loadingDialog.show();
                        ContactMgr.getInstance().uploadLocalContacts(LocalContactBackupActivity.this);
                    }
                }).show();
            }
        }

        // Every item, including the upload item, still returns the superclass result.
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void initView() {
        super.initView();
        setTitle("备份记录");
        // The navigation button closes the activity.
        initNavigation(0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        RecyclerView mRv_backups = (RecyclerView) findViewById(R.id.rv_backps);
        mRv_backups.setHasFixedSize(true);
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        mRv_backups.setItemAnimator(itemAnimator);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        mRv_backups.setLayoutManager(layoutManager);
        // The adapter starts with no data and is filled by the first ContactBackupListGetEvent
        // that initData requests.
        mAdapter = new ContactBackupAdapter(this);
        mRv_backups.setAdapter(mAdapter);

    }

    @Override
    protected void initData() {
        super.initData();
        // The spinner is turned on here and only turned off when a ContactBackupListGetEvent
        // arrives.
        mSwipeLayout.setRefreshing(true);
        ContactMgr.getInstance().getLocalContactBackupList();
    }

    @Override
    public void onRefresh() {
        // Pulling to refresh reloads the list the same way the first load does.
        initData();
    }

    @Override
    public void onEventMainThread(IEventType iEventType) {
        // 获取列表数据
        if (iEventType instanceof ContactBackupListGetEvent) {
            // The spinner stops before the result code is checked, so it stops whether the load
            // succeeded or failed.
            mSwipeLayout.setRefreshing(false);
            ContactBackupListGetEvent contactBackupListGetEvent = (ContactBackupListGetEvent) iEventType;
            switch (contactBackupListGetEvent.result) {
                case ContactBackupListGetEvent.LOAD_SUCCESS: {
                    ArrayList<ContactsBackupItemBean> data = contactBackupListGetEvent.getListData();
                    // The data is passed to the adapter even when it is null or empty, and the
                    // user then sees the "no backup records" toast.
                    mAdapter.refreshData(data);
                    if (data != null && data.size() > 0) {

                    } else {
                        ToastUtil.showToast(this, "暂无备份记录");
                    }
                }
                break;
                case ContactBackupListGetEvent.LOAD_FAIL:

                    ToastUtil.showToast(this, "获取数据失败，请重试");
                    break;
            }
        }
        // 备份
        else if (iEventType instanceof ContactToJsonStringEvent) {
            ContactToJsonStringEvent contactJson = (ContactToJsonStringEvent) iEventType;
            switch (contactJson.result) {
                case ContactToJsonStringEvent.LOAD_SUCCESS: {
                    String jsonString = contactJson.getJsonString();
                    // The cache file name ends with the current millisecond time, so uploads made
                    // in different milliseconds write to different files.
                    String filePath = FileUtil.MTC_CACHE_PATH + "/contact" + System.currentTimeMillis() + ".zip";
                    // If the write fails, the upload never starts and the dialog is dismissed in
                    // the else branch.
                    boolean status = FileUtil.string2File(jsonString, filePath);
                    if (status) {
                        // On this path the loading dialog stays open; the ContactUploadEvent that
                        // follows dismisses it. The contact total from the event is sent along
                        // with the file.
                        ContactMgr.getInstance().uploadContactBackup(new File(filePath), contactJson.getTotal());
                    } else {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        ToastUtil.showToast(this, "上传失败，请重试");
                    }
                }
                break;
                case ContactToJsonStringEvent.LOAD_EMPTY: {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    ToastUtil.showToast(this, "本地通讯录为空");
                }
                break;
                case ContactToJsonStringEvent.LOAD_FAIL: {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    ToastUtil.showToast(this, "上传失败，请重试");
                }
                break;
            }
        }
        // 上传
        else if (iEventType instanceof ContactUploadEvent) {
            // The dialog is dismissed before the status is checked, so it closes on both success
            // and failure.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            ContactUploadEvent contactUploadEvent = (ContactUploadEvent) iEventType;
            switch (contactUploadEvent.getStatus()) {
                case ContactUploadEvent.LOAD_SUCCESS:
                    // A successful upload only reloads the list, so the new backup shows up
                    // without a toast.
                    initData();
                    break;
                case ContactUploadEvent.LOAD_FAIL:
                    ToastUtil.showToast(this, "上传失败，请重试");
                    break;
            }
        }
        // 删除
        else if (iEventType instanceof BackupDeleteDEvent) {
            BackupDeleteDEvent backupDeleteDEvent = (BackupDeleteDEvent) iEventType;
            switch (backupDeleteDEvent.getStatus()) {
                case BackupDeleteDEvent.LOAD_SUCCESS:
                    // Deleting uses no loading dialog. A success reloads the list, and a failure
                    // only shows a toast.
                    initData();
                    break;
                case BackupDeleteDEvent.LOAD_FAIL:
                    ToastUtil.showToast(this, "删除失败，请重试");
                    break;
            }
        }
        // 下载
        else if (iEventType instanceof DownLoadContactEvent) {
            DownLoadContactEvent downLoadContactEvent = (DownLoadContactEvent) iEventType;
            switch (downLoadContactEvent.getResult()) {
                case DownLoadContactEvent.LOAD_ING:
                    // This replaces the field with a new download dialog, which LOAD_SUCCESS or
                    // LOAD_FAIL later dismisses.
                    loadingDialog = DialogFactory.getLoadingDialog(this, "正在下载联系人数据");
                    loadingDialog.show();
                    break;
                case DownLoadContactEvent.LOAD_SUCCESS:
                    if (loadingDialog != null) {
                        // The download dialog is swapped for a restore dialog. The restore dialog
                        // stays open until the RestoreContactsEvent raised by restoreContacts
                        // arrives.
                        loadingDialog.dismiss();
                    }
                    loadingDialog = DialogFactory.getLoadingDialog(this, "正在恢复,请等待");
                    loadingDialog.show();
                    String data = downLoadContactEvent.getJsonString();
                    // The downloaded text is passed to restoreContacts unchanged.
                    ContactMgr.getInstance().restoreContacts(this,data);
                    break;

                case DownLoadContactEvent.LOAD_FAIL:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    ToastUtil.showToast(this, "还原失败，请重试");
                    break;

            }
        }
        // 还原
        else if (iEventType instanceof RestoreContactsEvent) {
            // The restore dialog is closed and the result shown.
            if (loadingDialog != null) {
                // This dismisses whichever dialog the field refers to at that moment, normally the
                // restore dialog shown on download success.
                loadingDialog.dismiss();
            }
            // Any result other than LOAD_SUCCESS shows the failure message, so unknown codes are
            // treated as failures.
            ToastUtil.showToast(this, ((RestoreContactsEvent) iEventType).getResult() == RestoreContactsEvent.LOAD_SUCCESS ? "还原成功" : "还原失败，请重试");

        }
    }
}
