/*
 * A screen that offers four ways to pass on the share link: two social platforms through
 * ShareHandler, an SMS draft and a clipboard copy. onCreate builds the views and wires the four
 * buttons to onClick, then creates and initialises the ShareHandler that the platform branches
 * depend on. Each click is recorded as a MobclickAgent event under its own name. The exception is
 * a platform click made while offline, which only shows a network error toast.
 */
package com.evrerel.qidian.main.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.common.base.activity.BaseActivity;
import com.evrerel.qidian.common.utils.app.HttpEqClient;
import com.evrerel.qidian.workmoments.util.ToastUtil;
import com.evrerel.qidian.main.share.ShareHandler;
import com.evrerel.qidian.workmoments.http.NetworkUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class ShareRcsActivity extends BaseActivity implements View.OnClickListener {
    ShareHandler shareHandler;

    /**
     * No extras are passed, because the shared text comes only from HttpEqClient.SHARE_URL and
     * string resources.
     */
    public static void showActivity(Context context) {
        Intent intent = new Intent(context, ShareRcsActivity.class);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_share);
        initView();
        initShare();
    }

    @Override
    protected void initView() {
        super.initView();
        tvLeftText.setText(R.string.friendShare);
        // The right header button is hidden and also disabled, so it cannot be tapped. INVISIBLE
        // still keeps its layout space.
        tvRight.setVisibility(View.INVISIBLE);
        tvRight.setEnabled(false);
        findViewById(R.id.share_wx_friend).setOnClickListener(this);
        findViewById(R.id.share_wx_circle).setOnClickListener(this);
        findViewById(R.id.share_message).setOnClickListener(this);
        findViewById(R.id.share_link).setOnClickListener(this);
    }

    public void initShare() {
        // handleShare uses this instance, so it must be set before any platform button can be
        // clicked.
        shareHandler = new ShareHandler(this);
        shareHandler.initShare();
    }

    private void finishActivity() {
        finish();
    }

    public void onEventMainThread(IEventType iEventType) {

    }


    public void onClick(View v) {
        // The base class sees every click first. The switch below reacts only to the four share
        // button ids, and any other id passes through untouched.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.share_wx_friend:
                // Platform shares need the network, so connectivity is checked first. When
                // offline, no analytics event is sent and nothing is shared.
                if (NetworkUtil.isNetworkAvailable(this)) {
                    MobclickAgent.onEvent(this, "ShareWxFriend");
                    handleShare(SHARE_MEDIA.WEIXIN);
                } else {
                    ToastUtil.showToast(this, getString(R.string.hint_network_error));
                }
                break;
            case R.id.share_wx_circle:
                if (NetworkUtil.isNetworkAvailable(this)) {
                    MobclickAgent.onEvent(this, "ShareWxFriendCircle");
                    handleShare(SHARE_MEDIA.WEIXIN_CIRCLE);
                } else {
                    ToastUtil.showToast(this, getString(R.string.hint_network_error));
                }
                break;
            case R.id.share_message:
                MobclickAgent.onEvent(this, "ShareBySMS");
                // smsto: with no number opens a messaging app with an empty recipient. The
                // sms_body extra prefills the shareText resource, formatted with the share URL.
                Uri smsToUri = Uri.parse("smsto:");
                Intent intentSms = new Intent(Intent.ACTION_SENDTO, smsToUri);
                intentSms.putExtra("sms_body", getResources().getString(R.string.shareText, HttpEqClient.SHARE_URL));
                startActivity(intentSms);
                break;
            case R.id.share_link:
                MobclickAgent.onEvent(this, "ShareLink");
                // The bare URL is copied as plain text under the label clip_text, and a toast
                // confirms the copy.
                ClipData clip = ClipData.newPlainText("clip_text", HttpEqClient.SHARE_URL);
                if (clip != null) {
                    ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    cm.setPrimaryClip(clip);
                    Toast.makeText(this, R.string.share_link_clip, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * The single point where a platform share is handed to the ShareHandler created in initShare.
     */
    private void handleShare(SHARE_MEDIA platform) {
        shareHandler.share(platform);
    }
}
