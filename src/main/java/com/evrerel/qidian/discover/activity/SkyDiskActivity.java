/*
 * Shows one directory of the corporation's cloud disk at a time in a pull-to-refresh list,
 * navigating with a stack of directory ids in pathIds whose root is the empty string. getSkyByFid
 * requests the listing for the top id, rebuilds the rows with a synthetic back entry below the
 * root, and on success snapshots the stack into shownPathIds. onItemClick pushes a folder, pops on
 * the back entry, or opens a file. A failed load puts the stack back to the snapshot so it matches
 * the rows on screen.
 */
package com.evrerel.qidian.discover.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evrerel.qidian.R;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.common.base.activity.BaseEventActivity;
import com.evrerel.qidian.common.utils.FileSuffix;
import com.evrerel.qidian.common.utils.FileUtil;
import com.evrerel.qidian.common.utils.MyLogger;
import com.evrerel.qidian.common.utils.app.HttpEqClient;
import com.evrerel.qidian.discover.adapter.SkyDiskFileAdapter;
import com.evrerel.qidian.discover.bean.SkyDisk;
import com.evrerel.qidian.main.bean.Corporation;
import com.evrerel.qidian.main.manager.AccountManager;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 云盘主界面
 */
public class SkyDiskActivity extends BaseEventActivity implements SwipeRefreshLayout.OnRefreshListener, SkyDiskFileAdapter.OnItemClickListener{

    /**
     * Passed to the adapter in onCreate and only cleared and refilled in place, never reassigned,
     * so that reference stays the one refilled.
     */
    private List<SkyDisk> mSkyDiskDataList = new ArrayList<>();
    private static int RESULT_SELECT_FILE = 1003;
    /**
     * Stack of directory ids from the root down; the last element is requested, and the empty root
     * id is sent with no dir_id. It must not be emptied, since getSkyByFid reads the last element.
     */
    private List<String> pathIds = new ArrayList<>();
    /**
     * Copy of pathIds for the listing currently shown, empty until the first listing loads.
     */
    private List<String> shownPathIds = new ArrayList<>();
    /**
     * Synthetic up-one-level row, recognised in onItemClick by version equal to back; built once
     * here and reused by every listing below the root.
     */
    private SkyDisk reBackSkyDisk;
    private RecyclerView mSkyDiskListview = null;
    private SkyDiskFileAdapter skyDiskFileAdapter = null;
    private SwipeRefreshLayout mSwipeLayout = null;

    /**
     * 进入云盘
     * @param context 环境
     */
    public static void showActivity(Context context) {
        Intent intent = new Intent(context, SkyDiskActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skydisk_main);
        setTitle("云盘");
        initNavigation(0, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishActivity();
            }
        });
        initData();
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe);
        mSwipeLayout.setOnRefreshListener(this);
        mSkyDiskListview =  (RecyclerView) findViewById(R.id.sky_rv);
        mSkyDiskListview.setHasFixedSize(true);
        mSkyDiskListview.setItemAnimator(new DefaultItemAnimator());
        mSkyDiskListview.setLayoutManager(new LinearLayoutManager(this));
        skyDiskFileAdapter = new SkyDiskFileAdapter(mSkyDiskDataList,this);
        skyDiskFileAdapter.setOnItemClickListener(this);
        mSkyDiskListview.setAdapter(skyDiskFileAdapter);
        //默认从根目录开始
        pathIds.add("");
        reBackSkyDisk = new SkyDisk();
        reBackSkyDisk.is_dir = true;
        reBackSkyDisk.version = "back";
        reBackSkyDisk.fileName = "返回上一级";

        // Posted so the first fetch runs after onCreate, when mSwipeLayout, the adapter, the root
        // id and the back row all exist; getSkyByFid needs each of them.
        mSkyDiskListview.post(new Runnable() {
            @Override
            public void run() {
                // 拉取云盘数据
                getSkyByFid();
            }
        });
    }

    @Override
    protected void initData(){
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onEventMainThread(IEventType iEventType) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == RESULT_SELECT_FILE) {

            }
        }
    }

    private void finishActivity(){
        finish();
    }

    @Override
    public void onRefresh() {
        getSkyByFid();
    }

    /**
     * The back row pops an id and a directory pushes its id, both then reloading. A file opens
     * directly when a local copy exists, found by joining ACCOUNT_SKYDISK and the server path as
     * plain strings; otherwise it goes to preview if allowed, to the image downloader for listed
     * image suffixes, or to the generic downloader.
     */
    @Override
    public void onItemClick(SkyDisk skyDisk) {
        // The back row is listed only when the path held more than the root, so this pop keeps at
        // least the root; e.g. root, A, B becomes root, A.
        if ("back".equals(skyDisk.version)) {
            pathIds.remove(pathIds.size() - 1);
            getSkyByFid();
        } else if(skyDisk.is_dir) {
            pathIds.add(skyDisk.id);
            getSkyByFid();
        } else {
            File file = new File(FileUtil.ACCOUNT_SKYDISK + skyDisk.filePath);
            if (file.exists()){
                FileSuffix.OpenFileIntent(file, this);
            } else {
                if (FileSuffix.canPreview(skyDisk.fileName, this)){
                    SkyDiskPreviewActivity.showActivity(this,skyDisk);
                } else if (FileSuffix.checkEndsWithInStringArray(skyDisk.fileName,getResources().getStringArray(R.array.fileEndingImage))) {
                    SkyDiskDownImageActivity.showActivity(this,skyDisk);
                }else {
                    SkyDiskDownFileActivity.showActivity(this,skyDisk);
                }
            }
        }
    }

    /**
     * Loads the listing for the last id in pathIds, turning the spinner on unless a pull already
     * did; the logged-in corporation's id selects the URL.
     */
    private void getSkyByFid(){
        if (!mSwipeLayout.isRefreshing()) mSwipeLayout.setRefreshing(true);
        String id = pathIds.get(pathIds.size()-1);
        RequestParams requestParams = new RequestParams();
        if (!TextUtils.isEmpty(id)){
            requestParams.add("dir_id",id);
        }

        Corporation corporation = AccountManager.getInstance().getAccount().getLoginCorporation();
        HttpEqClient.get(HttpEqClient.Sky.getSkyFiles(corporation.getCorp_id()), requestParams, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                MyLogger.getLogger().d("SkyDiskActivity:getSkyByFid:failure ["+statusCode+"]"  + responseString);
                Toast.makeText(SkyDiskActivity.this, "请求出错", Toast.LENGTH_SHORT).show();
                // Rolls a failed push or pop back: with root, A shown, tapping B and failing
                // returns the stack to root, A.
                restoreShownPath();
                if (mSwipeLayout.isRefreshing()) mSwipeLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    List<SkyDisk> skyDisks = new ArrayList<>();
                    if (pathIds.size() > 1) skyDisks.add(reBackSkyDisk);
                    JSONArray skyList = JSON.parseArray(responseString);
                    int len = skyList.size();
                    for (int i = 0; i < len; i++) {
                        JSONObject skyFile = skyList.getJSONObject(i);
                        SkyDisk skyDisk = new SkyDisk();
                        skyDisk.is_dir = skyFile.getBoolean("is_dir");
                        skyDisk.createTime = skyFile.getLongValue("create_time");
                        skyDisk.filePath = skyFile.getString("path");
                        // The name is the text after the last slash: /docs/a.pdf gives a.pdf, and
                        // a path with no slash gives lastIndexOf -1, start 0, the whole path.
                        skyDisk.fileName = skyDisk.filePath.substring(skyDisk.filePath.lastIndexOf("/")+1);
                        skyDisk.fileSize = skyFile.getString("size_string");
                        skyDisk.id = skyFile.getString("id");
                        skyDisk.uploadCreator = skyFile.getString("creator_id");
                        skyDisk.version = skyFile.getString("version");
                        skyDisks.add(skyDisk);
                    }
                    // Rows are replaced only after every entry parsed, so a JSON error leaves the
                    // old rows shown.
                    mSkyDiskDataList.clear();
                    mSkyDiskDataList.addAll(skyDisks);
                    skyDiskFileAdapter.notifyDataSetChanged();
                    // Copied, not shared, so later pushes and pops on pathIds leave the snapshot
                    // intact.
                    shownPathIds = new ArrayList<>(pathIds);
                } catch (Exception e) {
                    MyLogger.getLogger().e("SkyDiskActivity:getSkyByFid:JSON parsing failure"  + e.toString());
                    Toast.makeText(SkyDiskActivity.this, "请求出错", Toast.LENGTH_SHORT).show();
                    // A parse failure is handled like a request failure, keeping the old rows and
                    // the matching stack.
                    restoreShownPath();
                }
                // Reached on both the success and parse-failure paths, so the spinner always
                // stops.
                if (mSwipeLayout.isRefreshing()) mSwipeLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Puts pathIds back to the directory whose listing is shown, once any listing has loaded.
     */
    private void restoreShownPath() {
        // Before the first successful load there is no snapshot, so the stack is left as is,
        // normally just the root.
        if (shownPathIds.isEmpty()) return;
        pathIds.clear();
        pathIds.addAll(shownPathIds);
    }
}
