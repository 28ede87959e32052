/*
 * Hosts a web page in a WebView, chosen by intent extras, and lets that page drive native screens
 * through two JavaScript bridges. initView reads the extras, sets up the title bar, the loading
 * spinner and the WebView, registers MyJsInterface as "approval" and WebContainer as
 * "WebContainer", and then loads the page. Bridge methods either post UI work with runOnUiThread
 * or start a picker activity whose result returns through onActivityResult. Answers reach the page
 * by loading a "javascript:" URL that calls a page function, usually one whose name the page
 * passed in. The fields callback_function, imageBackId and datatimeString carry state from a
 * bridge call to its result, so only the latest pending request of each kind is remembered.
 */
package com.evrerel.qidian.discover.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evrerel.qidian.R;
import com.evrerel.qidian.app.RCSApp;
import com.evrerel.qidian.app.db.bean.Contact;
import com.evrerel.qidian.app.db.bean.Conversation;
import com.evrerel.qidian.app.db.daohelper.ContactDaoHelper;
import com.evrerel.qidian.app.db.daohelper.ConversationDaoHelper;
import com.evrerel.qidian.app.event.base.BaseEvent;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.common.base.activity.BaseEventActivity;
import com.evrerel.qidian.common.base.activity.NewBaseActivity;
import com.evrerel.qidian.common.location.GaoDeLocationActivity;
import com.evrerel.qidian.common.location.bean.LocationBean;
import com.evrerel.qidian.common.utils.ColorGenerator;
import com.evrerel.qidian.common.utils.DialogFactory;
import com.evrerel.qidian.common.utils.MyLogger;
import com.evrerel.qidian.common.utils.app.HttpEqClient;
import com.evrerel.qidian.common.view.dialog.Dialog;
import com.evrerel.qidian.common.view.dialog.DialogFragment;
import com.evrerel.qidian.common.view.dialog.SimpleDialog;
import com.evrerel.qidian.contact.activity.ContactChoiceActivity;
import com.evrerel.qidian.contact.activity.ContactDetailActivity;
import com.evrerel.qidian.contact.activity.SelectContactActivity;
import com.evrerel.qidian.workmoments.util.ToastUtil;
import com.evrerel.qidian.discover.util.AESUtil;
import com.evrerel.qidian.discover.util.DesImageUploadAsync;
import com.evrerel.qidian.main.manager.AccountManager;
import com.evrerel.qidian.main.utils.LogUploadUtils;
import com.evrerel.qidian.message.activity.ImageChooserActivity;
import com.evrerel.qidian.message.activity.MessageActivity;
import com.evrerel.qidian.task.widget.DateTimePicker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 基于WebView实现的Activity
 */
public class RcsWebActivity extends BaseEventActivity {
    //intent 值传递进来的标识：标题栏
    public static final String INTENT_TITLE_BAR = "web_title_bar";
    //intent 值传递进来的标识：放在头部的标题header
    public static final String INTENT_TITLE = "web_title";
    //intent 值传递进来的标识：页面链接
    public static final String INTENT_WEBURL = "web_url";
    // 唯一标识  标识哪个应用
    public static final String INTENT_APP_ID = "web_app_id";
    //请假审批页面
    public static String APPROVAL_PAGE = "http://api.webapp.example/eas/views/app/leaveList.html";
    //请假审批详情页面
    public static String DETAIL_PAGE = "http://api.webapp.example/eas/views/app/leaveDetail.html";
    //请假申请页面
    public static String LEAVE_PAGE = "http://api.webapp.example/eas/views/app/leaveApply.html";
    //注册
    public static String REGISTER_PAGE = "http://api.webapp.example/eas/register/";

    /**
     * Intent extra flag. When it is true, the left title icon becomes a close icon and the left
     * button finishes the activity instead of stepping back through the web history.
     */
    public static final String IS_X = "is_x";
    // webview
    private WebView web;
    //显示加载中
    private ImageView mDialogIvLoading;
    // JS 回调函数名
    private String callback_function;
    private String imageSurplus;
    /**
     * Id the page passed to getImage. It is handed, together with callback_function, to
     * DesImageUploadAsync when the image chooser returns.
     */
    private String imageBackId;
    private String parameter_3;
    //当前展示的url
    private String url = "http://www.webapp.example";
    //是否是常见问题
    private boolean isUploadLog = false;
    /**
     * Spins the right title icon while a log upload runs. It is started from clickRight or
     * onResume and cleared by any BaseEvent or by onDestroy.
     */
    public Animation animationRotate;
    //页面链接处理歌对象集合
    private List<LinkRefresh> linkRefreshList = new ArrayList<RcsWebActivity.LinkRefresh>();

    /**
     * Latest text shown by the date-time dialog. Every picker change overwrites it and also sets
     * the dialog title, so OK always sends what the title shows.
     */
    private String datatimeString = "";
    /**
     * The date-only pattern is used when the page asks for type "date". The pattern below, with
     * hours and minutes, is used for any other type.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
    private boolean isX = false;

    /**
     * Starts the page without a title, so initView falls back to the app name for the title bar.
     */
    public static void showActivity(final Context context, final String url, final boolean titlebar) {
        Intent intent = new Intent(context, RcsWebActivity.class);
        intent.putExtra(INTENT_WEBURL, url);
        intent.putExtra(INTENT_TITLE_BAR, titlebar);
        context.startActivity(intent);
    }

    /**
     * Same as above, but passes a title. The title "常见问题" also turns the right button into the log
     * upload button.
     */
    public static void showActivity(final Context context, final String title, final String url, final boolean titlebar) {
        Intent intent = new Intent(context, RcsWebActivity.class);
        intent.putExtra(INTENT_TITLE, title);
        intent.putExtra(INTENT_WEBURL, url);
        intent.putExtra(INTENT_TITLE_BAR, titlebar);
        context.startActivity(intent);
    }

    /**
     * Also passes the isX flag, which is read at the start of initView.
     */
    public static void showActivity(final Context context, final String title, final String url, final boolean titlebar, boolean isX) {
        Intent intent = new Intent(context, RcsWebActivity.class);
        intent.putExtra(INTENT_TITLE, title);
        intent.putExtra(INTENT_WEBURL, url);
        intent.putExtra(INTENT_TITLE_BAR, titlebar);
        intent.putExtra(IS_X, isX);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_chrome);
        // Loaded before onResume runs, because onResume may start this animation on tvRight.
        animationRotate = AnimationUtils.loadAnimation(this, R.anim.rotate_animation);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The upload flag lives on RCSApp, so it outlives this activity. If the page is reopened
        // while an upload is still running, the icon starts spinning again.
        if (RCSApp.uploadlog.get()) {//是否正在上传日志
            tvRight.startAnimation(animationRotate);
        }
    }

    @Override
    public void onEventMainThread(IEventType eventType) {
        // Any BaseEvent stops the spin, whatever its subtype.
        if (eventType instanceof BaseEvent) {
            tvRight.clearAnimation();
        }
    }

    @Override
    protected void clickRight() {
        // Acts only on the FAQ page and only when no upload is running. The flag is set before
        // start, so a second tap falls through to super.clickRight instead of starting another
        // upload.
        if (isUploadLog && !RCSApp.uploadlog.get()) {
            RCSApp.uploadlog.set(true);
            LogUploadUtils.getInstance().start();
            tvRight.startAnimation(animationRotate);
        } else
            super.clickRight();
    }

    @Override
    protected void clickLeft() {
        // With isX set, the left button closes the whole page; otherwise it behaves like the back
        // key.
        if (isX)
            finish();
        else
            clickBack();
    }

    @Override
    protected void initView() {
        super.initView();

        // Read first, so the left icon is swapped before the rest of the bar is set up.
        isX = getIntent().getBooleanExtra(IS_X, false);
        if (isX) {
            tvLeft.setImageResource(R.drawable.icon_x_white);
        }

        //获取传递过来的数据
        url = getIntent().getStringExtra(INTENT_WEBURL);
        String title = getIntent().getStringExtra(INTENT_TITLE);
        // 设置标题，为空时显示应用名
        tvLeftText.setText(TextUtils.isEmpty(title) ? getResources().getString(R.string.app_name) : title);
        // The FAQ title swaps the right text for an icon and enables isUploadLog, which clickRight
        // and onDestroy check. Any other title disables and hides the right button.
        if ("常见问题".equals(title)) {//常见问题页面右侧显示日志上传按钮
            tvRight.setText("");
            Drawable drawable = getResources().getDrawable(NewBaseActivity.getDrawableId(R.drawable.icon_update_0));
            // setCompoundDrawables draws nothing unless bounds are set, so the bounds are sized to
            // the drawable's minimum width and height.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tvRight.setCompoundDrawables(drawable, null, null, null);

            isUploadLog = true;
        } else {//隐藏右侧图标
            tvRight.setEnabled(false);
            tvRight.setVisibility(View.INVISIBLE);
        }
        // 显示加载框 web 会加载很长时间
        mDialogIvLoading = (ImageView) findViewById(R.id.dialog_iv_loading);
        // The spinner starts here and is stopped and hidden by WebViewChromeClient once progress
        // reaches 100.
        AnimationDrawable animationDrawable = DialogFactory.getAnimaDrawable();
        mDialogIvLoading.setImageDrawable(animationDrawable);
        animationDrawable.start();
        // 显示网页
        web = (WebView) findViewById(R.id.rcs_web);

        WebSettings ws = web.getSettings();
        // js可用
        ws.setJavaScriptEnabled(true);
        // 开启 DomStorage 缓存
        ws.setDomStorageEnabled(true);
        ws.setAllowFileAccess(true);
        // //开启 database storage API 功能
        ws.setDatabaseEnabled(true);
        ws.setDefaultTextEncodingName("UTF-8");
        //开启 Application Caches 功能
        ws.setAppCacheEnabled(true);

        // Both clients are set before the first load, so the first navigation and its progress are
        // already handled.
        web.setWebChromeClient(new WebViewChromeClient());
        web.setWebViewClient(new RcsWebViewClient());

        // 暴露接口
        web.addJavascriptInterface(new WebContainer(), "WebContainer");
        // Pages reach native calls under two names, window.WebContainer and window.approval. Every
        // method of MyJsInterface also exists in WebContainer with the same body.
        web.addJavascriptInterface(new MyJsInterface(), "approval");
        //该第三方页面需 POST 加密的登录信息
        if ("http://partner-qa.example/web-in/app/user/loginReq.html".equals(url)) {
            // For one specific login page, the request is a POST. Its body is a JSON object
            // holding an origin id and the current access token, encrypted by AESUtil. Every other
            // URL is loaded with a plain GET.
            String token = AccountManager.getInstance().getAccount().getAccess_token();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("originId", "YOUR_ORIGIN_ID");
            jsonObject.put("authorization", token);
            String aesStr = AESUtil.encrypt(jsonObject.toJSONString(), "YOUR_AES_KEY");

            web.postUrl(url, aesStr.getBytes());
        } else {
            web.loadUrl(url);
        }

        // 下载 & 打开
        web.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Downloads are not handled inside the app: the URL is passed to whichever
                // activity handles ACTION_VIEW for it.
                MyLogger.getLogger().e("开始下载 url=" + url);
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
    }

    private class WebViewChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Progress can reach 100 again on later loads. The isShown check stops and hides the
            // spinner only the first time.
            if (newProgress == 100) {
                if (mDialogIvLoading.isShown()) {//显示时才需要隐藏
                    ((AnimationDrawable) mDialogIvLoading.getDrawable()).stop();
                    mDialogIvLoading.setVisibility(View.GONE);
                }
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    /**
     * Keeps navigation under this class's control. Returning true means the WebView does not load
     * urlNew by itself, so each branch below must start its own load or hand the URL off.
     */
    private class RcsWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String urlNew) {

            MyLogger.getLogger().d("WebView newUrl:" + urlNew);
            Log.e("RcsWeb", "WebView newUrl:" + urlNew);
            // URLs with the "alipays" scheme go to an external app. URLs containing one particular
            // host fragment reload the starting url instead. All other URLs load here.
            if (urlNew.startsWith("alipays")) {//支付宝客户端支付
                pay(new Intent(Intent.ACTION_VIEW, Uri.parse(urlNew)));
            } else if (urlNew.contains("sitebuilder.example")) {
                view.loadUrl(url);
            } else {
                view.loadUrl(urlNew);
            }
            return true;
        }


        private void pay(Intent intent) {
            // Catches Exception broadly, so any failure to start the activity leaves the current
            // page as it is.
            try {
                startActivity(intent);
            } catch (Exception e) {
                //没有"支付宝钱包"客户端时忽略
            }
        }
    }

    /**
     * Back settings for one page, kept in linkRefreshList. setLinkInfo edits only the last entry.
     */
    private class LinkRefresh {
        public String link;
        public String id;
        public boolean canBack = true;// 是否可返回
        public boolean backNeedRefresh = false;//这个是从app界面返回，h5界面判断是否要刷新
        public String queryMenusButton;
        public String queryRightImgButton;
        public String queryRightTextButton;
        public String title;
    }

    /**
     * JS调用注入的方法
     */
    public class MyJsInterface {
        // 选择审批人
        @JavascriptInterface
        public void addApproval() {
            // The cast requires the helper to return an ArrayList. List.remove matches by equals,
            // so the account's own contact is dropped only when Contact equality matches it.
            ArrayList<Contact> contacts = (ArrayList<Contact>) ContactDaoHelper.getInstance().getDataWithOutTeam();
            Contact contactMe = AccountManager.getInstance().getAccount().getContact();
            contacts.remove(contactMe);//排除自己
            ContactChoiceActivity.showActivity(RcsWebActivity.this, "选择审批人", contacts);
        }

        @JavascriptInterface
        public void setAppTitle(final String title) {
            // JavaScript interface methods run on a WebView background thread, so view changes are
            // posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e("RcsWeb", "js 调用 setAppTitle");
                    tvLeftText.setText(title);
                }
            });
        }

        //跳转人员详情
        @JavascriptInterface
        public void openContact(final String userId) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ContactDetailActivity.showDetailActivity(RcsWebActivity.this, userId);
                }
            });
        }

        //跳转到会话窗口/聊天窗口
        @JavascriptInterface
        public void openMessage(final String userId) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A chat opens only when the uid maps to a local contact; an unknown uid does
                    // nothing.
                    Contact contact = ContactDaoHelper.getInstance().getContactByUid(userId);
                    if (contact != null)
                        MessageActivity.startMessageActivityFromContactDetail(RcsWebActivity.this, contact);
                }
            });
        }

        //跳转到官方团队会话
        @JavascriptInterface
        public void openEqTeam() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Looks up the conversation of type 2. When none exists yet, -1L is passed as
                    // the conversation id.
                    Conversation conversation = ConversationDaoHelper.getInstance().getConversationByType(2);
                    if (conversation == null)
                        MessageActivity.startMessageActivityFromGroupTeam(RcsWebActivity.this, -1L);
                    else
                        MessageActivity.startMessageActivityFromGroupTeam(RcsWebActivity.this, conversation.getId());
                }
            });
        }

        // 弹出联系人列表
        @JavascriptInterface
        public void selectContact(String title, String backContactFunc) {
            MyLogger.getLogger(this.getClass().getName()).d("selectContact");
            // Stores the page's callback name in the shared callback_function. The picker result
            // for request code 29100 is later sent to it by callbackContact.
            callback_function = backContactFunc;
            Intent i = new Intent(RcsWebActivity.this, SelectContactActivity.class);
            i.putExtra("key_request_from", SelectContactActivity.REQ_FROM_APPROVE);
            i.putExtra("key_selected_uid_list", "");
            i.putExtra("title_name", title);
            startActivityForResult(i, 29100);
        }


    }

    /**
     * RCS 提供的 WebContainer
     */
    public class WebContainer {

        // 返回发现模块版本号
        @JavascriptInterface
        public void getDiscoverVersion() {
            // Answers with the constant 3 through the fixed page function setDiscoverVersion. The
            // overload below calls a function name the page supplies instead.
            MyLogger.getLogger(this.getClass().getName()).d("getDiscoverVersion");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    web.loadUrl("javascript:setDiscoverVersion(3)");
                }
            });
        }

        @JavascriptInterface
        public void getDiscoverVersion(final String backFunc) {
            MyLogger.getLogger(this.getClass().getName()).d("getDiscoverVersion");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    web.loadUrl("javascript:" + backFunc + "(3)");
                }
            });
        }

        @JavascriptInterface
        public void uploadImage(String backJsFunc) {

        }

        @JavascriptInterface
        public void changeLinkBackRefresh(String pageId, boolean canBack, boolean backNeedRefresh) {

        }

        // 记录当前页面的返回设置
        @JavascriptInterface
        public void setLinkBackRefresh(final String pageId, final boolean canBack, final boolean backNeedRefresh) {
            // Records back behavior for the newest entry of linkRefreshList through setLinkInfo,
            // run on the UI thread.
            MyLogger.getLogger().d("setLinkBackRefresh, pageId=" + pageId + " || canBack=" + canBack + " || backNeedRefresh=" + backNeedRefresh);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setLinkInfo(pageId, canBack, backNeedRefresh);
                }
            });
        }

        @JavascriptInterface
        public void getLoction(String backId, String backLocFunc) {
            MyLogger.getLogger(this.getClass().getName()).d("getLoction");
            // Opens the location picker with the page's callback name and id. The result arrives
            // in onActivityResult under REQUEST_TO_SEND_LOCATION.
            GaoDeLocationActivity.showActivityForResult(RcsWebActivity.this, GaoDeLocationActivity.REQUEST_TO_SEND_LOCATION, backLocFunc, backId);
        }

        // 弹出联系人列表
        @JavascriptInterface
        public void selectContact(String title, String backContactFunc) {
            MyLogger.getLogger(this.getClass().getName()).d("selectContact");
            // Same flow as the MyJsInterface version: it overwrites callback_function, and the
            // result comes back under request code 29100.
            callback_function = backContactFunc;
            Intent i = new Intent(RcsWebActivity.this, SelectContactActivity.class);
            i.putExtra("key_request_from", SelectContactActivity.REQ_FROM_APPROVE);
            i.putExtra("key_selected_uid_list", "");
            i.putExtra("title_name", title);
            startActivityForResult(i, 29100);
        }

        // 选择审批人
        @JavascriptInterface
        public void addApproval() {
            // Same contact list as the MyJsInterface version, with the account's own contact
            // removed before the chooser opens.
            ArrayList<Contact> contacts = (ArrayList<Contact>) ContactDaoHelper.getInstance().getDataWithOutTeam();
            Contact contactMe = AccountManager.getInstance().getAccount().getContact();
            contacts.remove(contactMe);//排除自己
            ContactChoiceActivity.showActivity(RcsWebActivity.this, "选择审批人", contacts);
        }

        @JavascriptInterface
        public void setAppTitle(final String title) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e("RcsWeb", "js 调用 setAppTitle");
                    tvLeftText.setText(title);
                }
            });
        }

        //跳转人员详情
        @JavascriptInterface
        public void openContact(final String userId) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ContactDetailActivity.showDetailActivity(RcsWebActivity.this, userId);
                }
            });
        }

        //跳转到会话窗口/聊天窗口
        @JavascriptInterface
        public void openMessage(final String userId) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Contact contact = ContactDaoHelper.getInstance().getContactByUid(userId);
                    if (contact != null)
                        MessageActivity.startMessageActivityFromContactDetail(RcsWebActivity.this, contact);
                }
            });
        }

        //跳转到官方团队会话
        @JavascriptInterface
        public void openEqTeam() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Conversation conversation = ConversationDaoHelper.getInstance().getConversationByType(2);
                    if (conversation == null)
                        MessageActivity.startMessageActivityFromGroupTeam(RcsWebActivity.this, -1L);
                    else
                        MessageActivity.startMessageActivityFromGroupTeam(RcsWebActivity.this, conversation.getId());
                }
            });
        }

        /**
         * JS 调用获取联系人基本信息
         */
        @JavascriptInterface
        public void getContact(final String contactId, final String backId, final String backFunc, final String backInfo) {
            // The contact lookup runs on the bridge thread; only the loadUrl call is posted to the
            // UI thread.
            MyLogger.getLogger().d("getContact, contactId=" + contactId + " || backId="
                    + backId + " || backFunc=" + backFunc + " || backInfo=" + backInfo);
            Contact contact = ContactDaoHelper.getInstance().getDataById(contactId);
            //返回数据格式为
            /**
             *{
             "id":"xxx",
             "name":"xxx",
             "headColor":"",
             "headImg":""
             }
             */
            final JSONObject contactJSON = new JSONObject();
            // An unknown contactId leaves contactJSON empty, so the page receives '' as the second
            // argument. For example, getContact("u1","row2","onC","x") with a known contact calls
            // onC('row2', '{"id":...,"name":...}', 'x').
            if (contact != null) {
                contactJSON.put("id", contact.getUid());
                contactJSON.put("name", contact.getName());
                // headColor is derived from the contact name by ColorGenerator.DEFAULT.
                contactJSON.put("headColor", ColorGenerator.DEFAULT.getRgbColor(contact.getName()));
                contactJSON.put("headImg", "");
                if (contact.getAvatarTime() > 0)
                    contactJSON.put("headImg", "");
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String javascript = "javascript:" + backFunc + "('" + backId + "', '" + (contactJSON.isEmpty() ? "" : contactJSON.toJSONString()) + "', '" + backInfo + "')";
                    MyLogger.getLogger().d("getContact, javascript=" + javascript);
                    web.loadUrl(javascript);
                }
            });
        }

        @JavascriptInterface
        public void forCheckSingle(final String checkArray, final String backId, final String backFunc) {
            // A call missing any of the three arguments is dropped silently, and the page gets no
            // callback.
            if (!TextUtils.isEmpty(checkArray) && !TextUtils.isEmpty(backId) && !TextUtils.isEmpty(backFunc)) {
                // 对话框必须在主线程中显示
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showSingleCheckDialog(checkArray, backId, backFunc);
                    }
                });
            }
        }

        @JavascriptInterface
        public void forCheckMult(final String checkArray, final String backId, final String backFunc) {
            if (!TextUtils.isEmpty(checkArray) && !TextUtils.isEmpty(backId) && !TextUtils.isEmpty(backFunc)) {
                // 对话框必须在主线程中显示
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showMultCheckDialog(checkArray, backId, backFunc);
                    }
                });
            }
        }

        @JavascriptInterface
        public void getImage(int surplus, String backId, String backIMgFunc) {
            MyLogger.getLogger(this.getClass().getName()).d("getImage");
            // Unlike the dialog calls, a missing id or callback is reported to the user with a
            // toast.
            if (TextUtils.isEmpty(backId) || TextUtils.isEmpty(backIMgFunc)) {
                ToastUtil.showToast(RcsWebActivity.this, "id为空");
                return;
            }
            imageSurplus = "" + surplus;
            // These fields are read back when the chooser returns REQUEST_GET_PIC. A getImage or
            // selectContact call made before then replaces them.
            imageBackId = backId;
            callback_function = backIMgFunc;
            //图片选择
            ImageChooserActivity.startImageChooserActivityMulti(RcsWebActivity.this);
        }

        @JavascriptInterface
        public void forSetTime(String type, String backId, String backFunc) {
            MyLogger.getLogger(this.getClass().getName()).d("forSetTime");
            // Same rule as forCheckSingle: all three arguments must be non-empty, or nothing
            // happens.
            if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(backId)
                    && !TextUtils.isEmpty(backFunc)) {
                // 对话框必须在主线程中显示
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showTimeDialog(type, backId, backFunc);
                    }
                });
            }
        }
    }

    /**
     * Builds a picker dialog. Type "date" shows only the date; any other non-empty type adds hours
     * and minutes. The title starts at the current time and follows every picker change through
     * datatimeString.
     */
    private void showTimeDialog(final String type, final String backId, final String backFunc) {
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.AppThemeDialog_Light) {
            @Override
            protected void onBuildDone(final Dialog dialog) {
                final Calendar calendar = Calendar.getInstance();
                // Seconds and milliseconds are cleared, so the initial value carries no sub-minute
                // part.
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);

                if ("date".equals(type)) {
                    datatimeString = dateFormat.format(new Date(calendar.getTimeInMillis()));
                } else {
                    datatimeString = dateTimeFormat.format(new Date(calendar.getTimeInMillis()));
                }
                dialog.setTitle(datatimeString);

                DateTimePicker dateTimePicker = (DateTimePicker) dialog.findViewById(R.id.select_dt);
                // The picker receives the same millisecond value and the type, so its mode matches
                // the chosen format.
                dateTimePicker.setDate(calendar.getTimeInMillis(), type);
                dateTimePicker.setOnDateChangedListener(new DateTimePicker.OnDateChangedListener() {

                    @Override
                    public void onDateChanged(DateTimePicker view, long dateTime) {
                        if ("date".equals(type)) {
                            datatimeString = dateFormat.format(new Date(dateTime));
                        } else {
                            datatimeString = dateTimeFormat.format(new Date(dateTime));
                        }
                        dialog.setTitle(datatimeString);
                    }

                });
            }

            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                // OK sends backFunc('backId','text'), where the text is formatted with the date or
                // date-time pattern. Cancel sends an empty second argument instead.
                web.loadUrl("javascript:" + backFunc + "('" + backId + "','" + datatimeString + "')");
                super.onPositiveActionClicked(fragment);
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                web.loadUrl("javascript:" + backFunc + "('" + backId + "','')");
                super.onNegativeActionClicked(fragment);
            }
        };
        // The title starts empty and is replaced in onBuildDone with the formatted current time.
        builder.title("").line(true, true).cancel(false, false).positiveAction(getResources().getString(R.string.task_make_ok)).positiveColor(R.color.bgcor3).negativeAction(getResources().getString(R.string.task_make_cancal));

        builder.contentView(R.layout.dialog_select_datetime);
        DialogFragment fragment = DialogFragment.newInstance(builder);
        // The dialog is shown through the support FragmentManager under its own tag.
        fragment.show(getSupportFragmentManager(), "DATETIME_FRAGMENT");

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every back key press is consumed here, even when clickBack only navigates the WebView.
        // Other keys get the default handling.
        boolean handled = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            clickBack();
        } else {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    private void clickBack() {
        // web.canGoBack 告诉你的程序，是否有网页可以跳转
        if (web.canGoBack()) {
            // For these carrier pages there is no history step: the starting url is reloaded
            // instead.
            if (web.getUrl().contains("http://wap.carrier.example/activitydownload/index.html?channel=KF_")
                    || web.getUrl().contains("http://wap.carrier.example/kf")
                    || web.getUrl().equals("http://wap.carrier.example/aifengxiang/index.html?channel=KF_4")) {
                web.loadUrl(url);
            } else if (web.getUrl().equals(url) || web.getUrl().contains("http://203.0.113.10:8081/product/productHomePage.shtml?topId=")) {
                finishActivity();
            } else {
                // Any other page steps one entry back in the WebView history.
                web.goBack();
            }

        } else {
            // With no history left, back closes the activity.
            finishActivity();
        }
    }

    /**
     * 单选对话框
     */
    private void showSingleCheckDialog(final String checkArray, final String backId, final String backFunc) {

        // checkArray is split on ";" into the options. For example, "Yes;No" gives two rows, with
        // index 0 preselected.
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.AppThemeDialog_Light) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                CharSequence value = getSelectedValue();
                // With nothing selected, the page is not called and the super call is skipped.
                if (value != null) {
                    web.loadUrl("javascript:" + backFunc + "('" + backId + "','" + getSelectedValue() + "')");
                    super.onPositiveActionClicked(fragment);
                }
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                // Cancel always answers with an empty value, so the page can tell it apart from a
                // choice.
                web.loadUrl("javascript:" + backFunc + "('" + backId + "','')");
                super.onNegativeActionClicked(fragment);
            }
        };

        // line(false, true) and cancel(false, false) are passed as in the multi-choice dialog.
        builder.items(checkArray.split(";"), 0).line(false, true).cancel(false, false).positiveAction(getResources().getString(R.string.task_make_ok)).positiveColor(R.color.bgcor3).negativeAction(getResources().getString(R.string.task_make_cancal));

        DialogFragment fragment = DialogFragment.newInstance(builder);
        fragment.show(getSupportFragmentManager(), "SINGLECHECK_FRAGMENT");
    }

    /**
     * 复选对话框
     */
    private void showMultCheckDialog(final String checkArray, final String backId, final String backFunc) {
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.AppThemeDialog_Light) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                // Selected items are joined with ";", matching how checkArray was split. Choosing
                // "A" and "C" from "A;B;C" sends backFunc('backId','A;C').
                CharSequence[] value = getSelectedValues();
                if (value != null) {
                    StringBuffer sb = new StringBuffer();
                    int len = value.length;
                    for (int i = 0; i < len; i++) {
                        sb.append(value[i].toString());
                        if (i < len - 1) {
                            sb.append(";");
                        }
                    }
                    web.loadUrl("javascript:" + backFunc + "('" + backId + "','" + sb.toString() + "')");
                    super.onPositiveActionClicked(fragment);
                }
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                web.loadUrl("javascript:" + backFunc + "('" + backId + "','')");
                super.onNegativeActionClicked(fragment);
            }
        };

        // The options come from the same ";" split as the single-choice dialog, with index 0 given
        // to multiChoiceItems.
        builder.multiChoiceItems(checkArray.split(";"), 0).line(false, true).cancel(false, false).positiveAction(getResources().getString(R.string.task_make_ok)).positiveColor(R.color.bgcor3).negativeAction(getResources().getString(R.string.task_make_cancal));

        DialogFragment fragment = DialogFragment.newInstance(builder);
        fragment.show(getSupportFragmentManager(), "SINGLECHECK_FRAGMENT");
    }

    private void saveLink(String url) {
        LinkRefresh linkRefresh = new LinkRefresh();
        linkRefresh.link = url;
        linkRefreshList.add(linkRefresh);
        web.loadUrl(url);
    }

    /**
     * Only the newest entry is changed. With an empty list, the call has no effect.
     */
    private void setLinkInfo(String pageId, boolean canBack, boolean backNeedRefresh) {
        if (linkRefreshList.size() != 0) {
            LinkRefresh linkRefresh = linkRefreshList.get(linkRefreshList.size() - 1);
            linkRefresh.id = pageId;
            linkRefresh.canBack = canBack;
            linkRefresh.backNeedRefresh = backNeedRefresh;
        }
    }

    private void setLinkTitle(String title) {
        LinkRefresh linkRefresh = linkRefreshList.get(linkRefreshList.size() - 1);
        linkRefresh.title = title;
    }

    private void changeLinkInfo(String pageId, boolean canBack, boolean backNeedRefresh) {
        for (LinkRefresh l : linkRefreshList) {
            if (l.id.equals(pageId)) {
                l.canBack = canBack;
                l.backNeedRefresh = backNeedRefresh;
                break;
            }
        }
    }

    private void finishActivity() {
        finish();
    }

    /**
     * Sends backFunc('uid', '{json}') on the UI thread. Unlike getContact, the uid is the first
     * argument in place of a page id, and headImg gets a URL from HttpEqClient when the avatar
     * time is positive.
     */
    private void callbackContact(final Contact contact, final String backFunc) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //格式为
                /**
                 *{
                 "name":"xxx",
                 "headColor":"",
                 "headImg":""
                 }
                 */
                JSONObject contactJSON = new JSONObject();
                contactJSON.put("name", contact.getName());
                contactJSON.put("headColor", ColorGenerator.DEFAULT.getRgbColor(contact.getName()));
                contactJSON.put("headImg", "");
                if (contact.getAvatarTime() > 0)
                    contactJSON.put("headImg", HttpEqClient.getUerHeadUrl(contact.getUid(), contact.getAvatarTime()));

                web.loadUrl("javascript:" + backFunc + "('" + contact.getUid() + "', '" + contactJSON.toJSONString() + "')");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 审批人选择结果
        if (requestCode == 21008 && resultCode == RESULT_OK) {
            // A null data returns here, before super.onActivityResult is reached.
            if (data == null)
                return;
            Contact contact = (Contact) data.getSerializableExtra("list_contact");
            //请假审批设置审批人
            setApprover(contact);
        } else if (requestCode == ImageChooserActivity.REQUEST_GET_PIC && resultCode == RESULT_OK) {
            // Image paths go to DesImageUploadAsync together with the callback name and id stored
            // by getImage, and the WebView.
            ArrayList<String> imgPaths = data.getStringArrayListExtra("select_imgs");
            new DesImageUploadAsync(imgPaths, callback_function, imageBackId, web, RcsWebActivity.this).execute();
        } else if (requestCode == 29100 && resultCode == RESULT_OK) {// 联系人选择
            ArrayList<Contact> contacts = (ArrayList<Contact>) data.getSerializableExtra("contact_list");
            // Only the first selected contact is reported to the page.
            callbackContact(contacts.get(0), callback_function);
        } else if (requestCode == GaoDeLocationActivity.REQUEST_TO_SEND_LOCATION && resultCode == RESULT_OK) {

            if (data == null)
                return;

            Bundle b = data.getExtras();
            double longitude = b.getDouble("longitude");
            double latitude = b.getDouble("latitude");
            String address = b.getString("address");
            String title = b.getString("title");
            String imgUrl = b.getString("imagePath");
            String content = b.getString("content");
            String backJsFunc = b.getString("bak_func");
            // The callback name and id come from the result extras rather than from fields, so
            // another pending request cannot overwrite them.
            String backId = b.getString("back_id");

            // Only title, address, longitude and latitude are serialized with fastjson and passed
            // to the page.
            LocationBean mLocationBean = new LocationBean();//经纬度以及相关的标题和地址
            mLocationBean.setTitle(title);
            mLocationBean.setAddress(address);
            mLocationBean.setLongitude(longitude);
            mLocationBean.setLatitude(latitude);

            MyLogger.getLogger(this.getClass().getName()).d("javascript backFunc = "
                    + backJsFunc + " backId = " + backId + " location = " + JSON.toJSONString(mLocationBean));

            web.loadUrl("javascript:" + backJsFunc + "('" + backId
                    + "','" + JSON.toJSONString(mLocationBean) + "')");


        }
        // super is called for every result except the two early returns on null data.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Calls the fixed page function sendApproval with the name, phone and avatar time. A null
     * contact sends nothing.
     */
    private void setApprover(final Contact contact) {
        if (contact != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    web.loadUrl("javascript:sendApproval('" + contact.getName() + "','" + contact.getPhone() + "','" + contact.getAvatarTime() + "')");
                }
            });

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The animation is started only on the FAQ page, so only there is it cleared.
        if (isUploadLog) {
            tvRight.clearAnimation();

        }
    }
}
