/*
 * Wraps a WebView for showing HTML mail bodies: configure() sets the display options, and
 * setText() loads an HTML string into the page.
 */
package com.evrerel.qidian.mail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * 显示邮件正文（HTML）的 WebView。
 */
public class MessageWebView extends WebView {

    public MessageWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 只显示，不执行脚本；showPictures 为 false 时不取网络上的图片
     */
    public void configure(boolean showPictures) {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(false);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(false);
        settings.setLoadWithOverviewMode(true);
        // Remote pictures stay unloaded until configure(true) is called.
        settings.setBlockNetworkImage(!showPictures);
        setVerticalScrollBarEnabled(false);
    }

    public void setText(String html) {
        // A null body loads as an empty page, and the file base URL gives relative links in the
        // HTML something to resolve against.
        loadDataWithBaseURL("file:///", html == null ? "" : html, "text/html", "utf-8", null);
    }
}
