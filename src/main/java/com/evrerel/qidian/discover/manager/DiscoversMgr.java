package com.evrerel.qidian.discover.manager;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evrerel.qidian.R;
import com.evrerel.qidian.app.RCSApp;
import com.evrerel.qidian.common.utils.MyLogger;
import com.evrerel.qidian.common.utils.app.HttpEqClient;
import com.evrerel.qidian.discover.activity.RcsWebActivity;
import com.evrerel.qidian.main.manager.AccountManager;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * Discover's server requests that open a plug-in page.
 */
public class DiscoversMgr {

    private static DiscoversMgr instance;

    public static DiscoversMgr getInstance() {
        if (instance == null) {
            synchronized (DiscoversMgr.class) {
                if (instance == null) {
                    instance = new DiscoversMgr();
                }
            }
        }
        return instance;
    }

    private DiscoversMgr() {
    }

    /**
     * Asks the server for the "政企专享流量" page of the login corporation ({"url":...}) and opens it in the
     * in-app browser.
     */
    public void getLiuliangUrl() {
        long corpId = AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id();
        HttpEqClient.get(HttpEqClient.HTTPRES + "corps/" + corpId + "/liuliang_url", null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                MyLogger.getLogger("DiscoversMgr").d("getLiuliangUrl failure [" + statusCode + "] " + responseString);
                Toast.makeText(RCSApp.getInstance(), R.string.network_ill, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                String url = null;
                try {
                    JSONObject obj = JSON.parseObject(responseString);
                    url = obj == null ? null : obj.getString("url");
                } catch (Exception e) {
                    MyLogger.getLogger("DiscoversMgr").e("", e);
                }
                if (TextUtils.isEmpty(url)) {
                    Toast.makeText(RCSApp.getInstance(), R.string.please_wait, Toast.LENGTH_LONG).show();
                    return;
                }
                Intent intent = new Intent(RCSApp.getInstance(), RcsWebActivity.class);
                intent.putExtra(RcsWebActivity.INTENT_TITLE, "政企专享流量");
                intent.putExtra(RcsWebActivity.INTENT_WEBURL, url);
                intent.putExtra(RcsWebActivity.INTENT_TITLE_BAR, false);
                intent.putExtra(RcsWebActivity.IS_X, true);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                RCSApp.getInstance().startActivity(intent);
            }
        });
    }
}
