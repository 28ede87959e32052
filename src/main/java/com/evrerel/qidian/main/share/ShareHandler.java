/*
 * Holds the text, title and link for a share and sends them to one chosen platform through the
 * share SDK's ShareAction. One of the initShare overloads must run before share, because share
 * reads the three fields they set, and until then those fields are null. The no-argument and
 * one-argument overloads fill in defaults from string resources and pass them to the
 * three-argument overload, which stores them. The callback logs a finished share and shows a short
 * toast on error or cancel.
 */
package com.evrerel.qidian.main.share;

import android.app.Activity;
import android.widget.Toast;

import com.evrerel.qidian.R;
import com.evrerel.qidian.common.utils.MyLogger;
import com.evrerel.qidian.common.utils.app.HttpEqClient;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 分享到微信好友 / 朋友圈：先用 initShare 设定文字、标题和链接，再 share(平台)。
 */
public class ShareHandler {

    private final Activity mActivity;
    private String mText;
    private String mTitle;
    private String mLink;

    public ShareHandler(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * 分享本应用。
     */
    public void initShare() {
        // The share text resource is formatted with the app's share URL, and that same URL is also
        // used as the link.
        initShare(mActivity.getString(R.string.shareText, HttpEqClient.SHARE_URL),
                mActivity.getString(R.string.app_name), HttpEqClient.SHARE_URL);
    }

    /**
     * 分享一个链接。
     */
    public void initShare(String link) {
        initShare(link, mActivity.getString(R.string.app_name), link);
    }

    public void initShare(String text, String title, String link) {
        this.mText = text;
        this.mTitle = title;
        this.mLink = link;
    }

    /**
     * A new ShareAction is built on each call, so the same stored content can be sent to several
     * platforms in turn.
     */
    public void share(SHARE_MEDIA platform) {
        new ShareAction(mActivity).setPlatform(platform).withTitle(mTitle).withText(mText).withTargetUrl(mLink)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onResult(SHARE_MEDIA platform) {
                        MyLogger.getLogger().d("ShareHandler: shared to " + platform);
                    }

                    @Override
                    public void onError(SHARE_MEDIA platform, Throwable t) {
                        Toast.makeText(mActivity, "分享失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA platform) {
                        Toast.makeText(mActivity, "分享已取消", Toast.LENGTH_SHORT).show();
                    }
                }).share();
    }
}
