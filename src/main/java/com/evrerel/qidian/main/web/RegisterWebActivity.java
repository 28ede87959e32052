/*
 * Hosts a web page in a WebView, taking the start URL, an optional title and an optional cookie
 * string from Intent extras set by the showActivity helpers. initView reads the extras, turns on
 * JavaScript and storage, installs the two client callbacks and a JavaScript bridge named
 * "approval", applies any cookies to the start URL and only then loads it, so the first request
 * already carries them. Page script calls the bridge to change the title, open contact or chat
 * screens, or ask for a location. Location results go back to the page by loading a javascript:
 * URL on the UI thread. Links on the start URL's host stay in the view, and other links go to an
 * external app.
 */
package com.evrerel.qidian.main.web;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.db.bean.Contact;
import com.evrerel.qidian.app.db.bean.Conversation;
import com.evrerel.qidian.app.db.daohelper.ContactDaoHelper;
import com.evrerel.qidian.app.db.daohelper.ConversationDaoHelper;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.common.base.activity.BaseEventActivity;
import com.evrerel.qidian.common.utils.DialogFactory;
import com.evrerel.qidian.common.utils.MyLogger;
import com.evrerel.qidian.contact.activity.ContactDetailActivity;
import com.evrerel.qidian.message.activity.MessageActivity;

public class RegisterWebActivity extends BaseEventActivity {

    private WebView web;
    /**
     * Replaced in initView by the "web_url" extra; if that extra is missing, getStringExtra gives
     * null, and both RcsWebViewClient and setCookie then work with a null url.
     */
    private String url = "http://www.portal.example";
    private ImageView mDialogIvLoading;

    public static final String INTENT_TITLE = "web_title";
    /**
     * The showActivity helpers write the literal "web_url", which equals this key, and initView
     * reads it back the same way.
     */
    public static final String INTENT_WEBURL = "web_url";

    public static final String INTENT_COOKIE = "web_cookie";

    /**
     * No title extra is written here, so initView passes a null title to setTitle.
     */
    public static void showActivity(Context activity, String url) {

        Intent i = new Intent(activity, RegisterWebActivity.class);
        i.putExtra("web_url", url);
        activity.startActivity(i);

    }

    public static void showActivity( Context activity,String title, String url) {
        Intent i = new Intent(activity, RegisterWebActivity.class);
        i.putExtra(INTENT_TITLE, title);
        i.putExtra("web_url", url);
        activity.startActivity(i);
    }

    /**
     * The cookie argument may hold several cookies separated by ';', and setCookie applies each
     * one separately.
     */
    public static void showActivity(Context context, String title, String url, String cookie) {
        Intent i = new Intent(context, RegisterWebActivity.class);
        i.putExtra(INTENT_TITLE, title);
        i.putExtra("web_url", url);
        i.putExtra(INTENT_COOKIE, cookie);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_chrome);
        initView();
    }

    @Override
    protected void onDestroy() {
        // Releases the WebView before the activity is torn down; the null check covers a destroy
        // that happens before initView has assigned the field.
        if (web != null) {
            web.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onEventMainThread(IEventType event) {

    }

    @Override
    protected void initView() {

        super.initView();

        String title = getIntent().getStringExtra(INTENT_TITLE);
        setTitle(title);

        getToolbar().setVisibility(View.GONE);
        // From here on, url is the page's home address, used for host matching and as the cookie
        // domain.
        url = getIntent().getStringExtra("web_url");

        // The navigation button walks back through the WebView history first and closes the screen
        // only when there is no earlier page.
        initNavigation(0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (web.canGoBack()) {
                    web.goBack();
                } else
                    finishActivity();

            }
        });

        mDialogIvLoading = (ImageView) findViewById(R.id.dialog_iv_loading);
        // The loading animation starts now and is stopped and hidden by WebViewChromeClient once
        // progress reaches 100.
        mDialogIvLoading.setImageDrawable(DialogFactory.getAnimaDrawable());
        AnimationDrawable animationDrawable = (AnimationDrawable) mDialogIvLoading.getDrawable();
        animationDrawable.start();

        web = (WebView) findViewById(R.id.rcs_web);
        WebSettings settings = web.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setDatabaseEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        web.setWebChromeClient(new WebViewChromeClient());
        web.setWebViewClient(new RcsWebViewClient());
        // Page script reaches MyJsInterface as the global object "approval"; only methods marked
        // @JavascriptInterface are visible to it.
        web.addJavascriptInterface(new MyJsInterface(), "approval");

        // Cookies must be in CookieManager before loadUrl below, otherwise the first page request
        // would go out without them.
        String cookie = getIntent().getStringExtra(INTENT_COOKIE);
        if (!TextUtils.isEmpty(cookie)) {
            setCookie(cookie);
        }
        web.loadUrl(url);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Like the navigation button, the back key goes back in the WebView history while it can
        // and only then falls through to the default handling that closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && web.canGoBack()) {
            web.goBack();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * The WebView calls bridge methods on its own background thread, not the main thread, so each
     * method that touches views or starts activities posts its work with runOnUiThread.
     */
    public class MyJsInterface {

        @JavascriptInterface
        public void setAppTitle(final String title) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    RegisterWebActivity.this.setTitle(title);
                }
            });
        }

        @JavascriptInterface
        public void openContact(final String userId) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ContactDetailActivity.showDetailActivity(RegisterWebActivity.this, userId);
                }
            });
        }

        @JavascriptInterface
        public void openMessage(final String userId) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The userId is looked up in the local contact table; if there is no matching
                    // contact, the call does nothing.
                    Contact contact = ContactDaoHelper.getInstance().getContactByUid(userId);
                    if (contact != null) {
                        MessageActivity.startMessageActivityFromContactDetail(RegisterWebActivity.this, contact);
                    }
                }
            });
        }

        @JavascriptInterface
        public void openEqTeam() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // When no conversation of this type exists locally, -1 is passed in place of a
                    // conversation id.
                    Conversation conversation = ConversationDaoHelper.getInstance().getConversationByType(2);
                    if (conversation == null) {
                        MessageActivity.startMessageActivityFromGroupTeam(RegisterWebActivity.this, -1);
                    } else {
                        MessageActivity.startMessageActivityFromGroupTeam(RegisterWebActivity.this, conversation.getId());
                    }
                }
            });
        }

        @JavascriptInterface
        public void uploadImage(String backJsFunc) {


        }

        /**
         * Passes the fixed coordinates below to the double overload of setLocation; both are
         * nonzero, so the page always receives androidSuccess.
         */
        @JavascriptInterface
        public void getGeoLocation() {
            double latitude = 30.270183;
            double longitude = 120.105478;
            setLocation(latitude, longitude);
        }

    }

    private Location getLocation() {

        return null;
    }

    /**
     * Reports to the Angular scope of the element with id mainCtrl: a null location calls
     * androidFail(), and a non-null one calls androidSuccess with latitude and longitude as quoted
     * strings.
     */
    private void setLocation(final Location location) {
        if (location != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    web.loadUrl("javascript:angular.element(document.getElementById('mainCtrl')).scope().androidSuccess('"
                            + location.getLatitude() + "','" + location.getLongitude() + "')");
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    web.loadUrl("javascript:angular.element(document.getElementById('mainCtrl')).scope().androidFail()");
                }
            });
        }
    }

    private void setLocation(final double latitude, final double longitude) {
        // A zero in either coordinate counts as failure, so (0, 120.1) produces androidFail()
        // rather than a success call.
        if (latitude != 0 && longitude != 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MyLogger.getLogger().e("RCSWEBVIEW" + "javascript:angular.element(document.getElementById('mainCtrl')).scope().androidSuccess('"
                            + latitude + "','" + longitude + "')");
                    web.loadUrl("javascript:angular.element(document.getElementById('mainCtrl')).scope().androidSuccess('" + latitude
                            + "','" + longitude + "')");
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    web.loadUrl("javascript:angular.element(document.getElementById('mainCtrl')).scope().androidFail()");
                }
            });
        }
    }

    /**
     * 关闭这个webview
     */
    private void finishActivity() {
        this.finish();
    }

    /**
     * Decides where each clicked link goes and closes the screen when a URL containing a
     * particular host string is reached.
     */
    private class RcsWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String urlNew) {
            // Host comparison ignores letter case, so a link whose host differs from the start
            // URL's only in case still loads here; with a null url, homeHost is null and every
            // link leaves the view.
            String host = Uri.parse(urlNew).getHost();
            String homeHost = url == null ? null : Uri.parse(url).getHost();
            if (host != null && host.equalsIgnoreCase(homeHost)) {
                view.loadUrl(urlNew);
            } else if (urlNew.contains("baidu.com")) {
                finishActivity();
            } else {
                // Links with no host, or on another host, are handed to any app that handles
                // ACTION_VIEW; if none exists, the link is logged and dropped.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlNew)));
                } catch (ActivityNotFoundException e) {
                    MyLogger.getLogger().e("no activity for url:" + urlNew);
                }
            }
            // Returning true in every branch means the WebView never follows a clicked link by
            // itself; same-host pages load only through the view.loadUrl call above.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Loads started by loadUrl or by redirects do not pass through
            // shouldOverrideUrlLoading, so the same URL check is repeated here to close the screen
            // for them too.
            if (url.contains("baidu.com")) {
                finishActivity();
            }
        }
    }

    private class WebViewChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Checking isShown makes this run once: after the view is GONE, later progress events
            // of 100 leave it alone.
            if (newProgress == 100 && mDialogIvLoading.isShown()) {
                AnimationDrawable animationDrawable = (AnimationDrawable) mDialogIvLoading.getDrawable();
                animationDrawable.stop();
                mDialogIvLoading.setVisibility(View.GONE);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }
    }

    /**
     * CookieSyncManager.createInstance must run before its getInstance call below.
     */
    private void setCookie(String cookieStrings) {
        CookieSyncManager.createInstance(this);
        CookieManager manager = CookieManager.getInstance();
        manager.setAcceptCookie(true);

        // Splitting "a=1; b=2" gives "a=1" and " b=2"; the leading space is kept, and each piece
        // is stored against the start URL.
        String[] lists = cookieStrings.split(";");
        for (String cookie : lists) {
            manager.setCookie(url, cookie);
        }
        MyLogger.getLogger().e("cookie set for url:" + url);
        // sync flushes the stored cookies before the page request is made.
        CookieSyncManager.getInstance().sync();
    }
}
