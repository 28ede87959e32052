/*
 * Base activity for the app's screens: it themes each screen from a skin type stored in shared
 * preferences, wires a shared header or toolbar, and runs app-wide checks as screens resume and
 * stop. onCreate reads the skin type and sets the theme. Each setContentView override then finds
 * the header views once, fills the press list, recomputes the static skin resource ids in
 * changeSkin and applies them in resetResource. On the first resume after the app left the
 * foreground, onResume may log the user out after 30 idle days or fetch version info and show an
 * update dialog that can download the package. dispatchTouchEvent swallows a touch-down that
 * repeats the previous one closely in time and place, and hands the other events to registered
 * listeners.
 */
package com.evrerel.qidian.common.base.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.evrerel.qidian.R;
import com.evrerel.qidian.app.RCSActivityManager;
import com.evrerel.qidian.app.RCSApp;
import com.evrerel.qidian.app.event.base.ErrorEvent;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.app.event.main.UpdateHintEvent;
import com.evrerel.qidian.common.utils.DialogFactory;
import com.evrerel.qidian.common.utils.FileUtil;
import com.evrerel.qidian.common.utils.MyLogger;
import com.evrerel.qidian.common.utils.app.HttpEqClient;
import com.evrerel.qidian.common.utils.xutils.HttpUtils;
import com.evrerel.qidian.common.utils.xutils.exception.HttpException;
import com.evrerel.qidian.common.utils.xutils.http.ResponseInfo;
import com.evrerel.qidian.common.utils.xutils.http.callback.RequestCallBack;
import com.evrerel.qidian.common.view.dialog.DownloadProgressDialog;
import com.evrerel.qidian.main.activity.AboutRcsActivity;
import com.evrerel.qidian.main.activity.LoginActivity;
import com.evrerel.qidian.main.bean.Account;
import com.evrerel.qidian.main.manager.AccountManager;
import com.evrerel.qidian.main.manager.LoginManager;
import com.evrerel.qidian.workmoments.RCSSharedPreferences;
import com.evrerel.qidian.workmoments.util.TextUtil;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses inherit the header click handling through onClick and override clickLeft, clickRight
 * and clickMore to react to it.
 */
public class NewBaseActivity extends AppCompatActivity implements View.OnClickListener {

    public Toolbar mToolbar;
    protected ImageView tvLeft;
    protected TextView tvTitle;
    protected TextView tvLeftText;
    protected TextView tvRight;
    protected ViewGroup rlHead;
    protected ViewGroup rlMore;
    protected ImageView ivMore;
    protected View line;
    protected ViewGroup root_layout;

    /**
     * 所有可点击的控件
     * */
    protected List<View> mBackViews;
    /**
     * 所有按下改变的控件
     * */
    protected List<View> mPressViews;

    /**
     * 所有改变文字颜色的控件
     * */
    protected List<TextView> mTextViews;

    private HttpUtils baseHttpUtils = null;
    private DownloadProgressDialog baseNewUpdateDialog = null;

    public static final String SKIN_TYPE = "skin_type";

    /**
     * Static, so every activity shares one skin type; it stays -1 until onCreate or changeSkin
     * reads preferences.
     */
    public static int type = -1;

    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_ENERGY = 1;
    public static final int TYPE_PARTY = 2;
    public static final int TYPE_FINANCE = 3;

    public static boolean isInitResource = false;
    /**
     * Makes the skin-type migration in changeSkin run only on its first call in the process.
     */
    public static boolean isFirstLoad = true;

    /**
     * Guards initView so its lookups and listener setup happen once per activity.
     */
    protected boolean isInitView = false;

    /**
     * Skin resource ids recomputed by changeSkin; being static, they always hold the values from
     * the latest call made by any activity.
     */
    public static int resId;
    public static int pressResId;
    public static int lineColor;
    public static int textColor;
    public static int transColorc;

    /**
     * Read from the theme in initActivityAnimation and replayed in finish.
     */
    private int activityCloseEnterAnimation;
    private int activityCloseExitAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Read before setTheme so the theme offset below matches the stored skin.
        type = RCSSharedPreferences.getInstance().getInt(SKIN_TYPE, TYPE_NORMAL);
        // Window features must be requested before the content is installed, so this comes ahead
        // of super.onCreate.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // The theme id is a fixed base plus the skin type, so type 1 selects the id one above type
        // 0.
        setTheme(2131296378 + type);
        // Runs after setTheme so the window animation style is read from the chosen theme.
        initActivityAnimation();
        RCSActivityManager.getInstance().addActivity(this);
        // The lists must exist before setContentView, because initView and initList add to them.
        mPressViews = new ArrayList<>();
        mTextViews = new ArrayList<>();
        mBackViews = new ArrayList<>();

    }

    /**
     * Makes the first child of the content frame fit system windows so its content is padded clear
     * of the system bars; the call needs API 14 or later.
     */
    private void initStyle() {
        ViewGroup contentView = (ViewGroup)findViewById(android.R.id.content);
        View mChildView = contentView.getChildAt(0);
        if (mChildView !=null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            mChildView.setFitsSystemWindows(true);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // Each setContentView overload inflates first, so initView can find the header views, and
        // then applies the skin.
        super.setContentView(layoutResID);
        initView();
        initSkin();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        initView();
        initSkin();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        initView();
        initSkin();
    }

    /**
     * Order matters: views are queued first, changeSkin then fills the static ids, and
     * resetResource reads those ids.
     */
    private void initSkin() {
        initList();
        changeSkin();
        resetResource();
    }

    /**
     * Any header id missing from the layout leaves its field null, and the later null checks skip
     * that view.
     */
    protected void initView() {
        if (!isInitView) {
            tvLeft = (ImageView) findViewById(R.id.tvLeft);
            tvTitle = (TextView) findViewById(R.id.tvTitle);
            tvRight = (TextView) findViewById(R.id.tvRight);
            tvLeftText = (TextView) findViewById(R.id.tvLeftText);
            rlHead = (ViewGroup) findViewById(R.id.ll_head);
            rlMore = (ViewGroup) findViewById(R.id.rl_operate);
            ivMore = (ImageView) findViewById(R.id.iv_more);
            line = findViewById(R.id.view);
            mToolbar = (Toolbar) findViewById(R.id.toolbar);

            root_layout = (ViewGroup) findViewById(R.id.root_layout);

            if (tvLeft != null) {
                tvLeft.setOnClickListener(this);
                // initList adds tvLeft again, so it sits in mPressViews twice; resetResource only
                // sets its background twice, with the same result.
                mPressViews.add(tvLeft);
            }

            if (tvRight != null) {
                tvRight.setOnClickListener(this);
                mPressViews.add(tvRight);
            }

            if (rlMore != null) {
                // The more area and the divider start hidden; subclasses show them when needed.
                rlMore.setVisibility(View.GONE);
                rlMore.setOnClickListener(this);
            }

            if (line != null) {
                line.setVisibility(View.GONE);
            }
            isInitView = true;
        }
    }

    /**
     * 将左侧按钮和更多按钮加入按下效果列表
     * */
    protected void initList() {
        // Runs on every setContentView call, so each call appends these views again.
        if (tvLeft != null) {
            mPressViews.add(tvLeft);
        }
        if (rlMore != null) {
            mPressViews.add(rlMore);
        }
    }

    /**
     * Rereads the stored type on each call, so a skin saved elsewhere takes effect the next time a
     * screen sets its content.
     */
    public static void changeSkin() {
        type = RCSSharedPreferences.getInstance().getInt(SKIN_TYPE,TYPE_NORMAL);
        // On the first call only, stored types 5, 6, 7 and 9 are reset to the normal skin and 8 is
        // moved to 5; commit writes the change synchronously.
        if(isFirstLoad) {
            isFirstLoad = false;
            if(type == 5 || type == 6 || type == 7 || type == 9) {
                type = TYPE_NORMAL;
                RCSSharedPreferences.getInstance().edit().putInt(SKIN_TYPE, type).commit();
            }else if(type == 8) {
                type = 5;
                RCSSharedPreferences.getInstance().edit().putInt(SKIN_TYPE, type).commit();
            }
        }
        MyLogger.getLogger(NewBaseActivity.class.getName()).d("changeSkin type = "+type);
        // Each id is its own base plus the type; for type 2, resId is 2131558477 and pressResId
        // 2131558487.
        resId = 2131558475 + type;
        pressResId = 2131558485 + type;
        textColor = 2131558505 + type;
        // The divider color is the same for every skin.
        lineColor = R.color.public_vertical_line;
       transColorc = 2131558495 + type;

            isInitResource = true;
    }

    /**
     * 重置所有文本的颜色和按钮选中的效果
     * */
    public void resetResource() {

        // The normal skin uses resId as the header background; other skins use
        // getDrawableId(R.drawable.bg2_1) - 1, which is bg2_1 + type - 1, so type 1 gets bg2_1
        // itself and type 2 the id after it.
        if (rlHead != null) {
            if(type == TYPE_NORMAL){
                rlHead.setBackgroundResource(resId);
            }else{
                rlHead.setBackgroundResource(getDrawableId(R.drawable.bg2_1) - 1);
            }
        }

        // Each view gets its own StateListDrawable: the pressResId drawable while pressed,
        // transparent otherwise.
        if (mPressViews.size() > 0) {
            // 初始化按钮的效果
            for (View v : mPressViews) {
                StateListDrawable drawable = new StateListDrawable();
                drawable.addState(new int[]{ android.R.attr.state_pressed }, getResources().getDrawable(pressResId));
                drawable.addState(new int[]{ -android.R.attr.state_pressed }, getResources().getDrawable(android.R.color.transparent));
                v.setBackground(drawable);
            }
        }

        // This class never fills mTextViews or mBackViews; subclasses add views to them before
        // setContentView runs this.
        if (mTextViews.size() > 0) {
            for (TextView v : mTextViews) {
                v.setTextColor(getResources().getColor(textColor));
            }
        }

        if (mBackViews.size() > 0) {
            // 初始化按钮的效果
            for (View v : mBackViews) {
                StateListDrawable drawable = new StateListDrawable();
                drawable.addState(new int[]{ android.R.attr.state_pressed }, getResources().getDrawable(pressResId));
                drawable.addState(new int[]{ -android.R.attr.state_pressed }, getResources().getDrawable(android.R.color.transparent));
                v.setBackground(drawable);
            }
        }

        if (line != null) {
            line.setBackgroundResource(lineColor);
        }

        // Toolbar layouts get the same background rule as the header.
        if (mToolbar != null) {
            initToolBarSkin();
        }
    }

    private void initToolBarSkin() {
        if(type == TYPE_NORMAL){
            mToolbar.setBackgroundResource(resId);
        }else{
            mToolbar.setBackgroundResource(getDrawableId(R.drawable.bg2_1) - 1);
        }
    }

    protected void initData() {

    }

    /**
     * Two lookups are needed: first the theme's window animation style id, then the close
     * animations inside that style; any missing attribute yields 0.
     */
    private void initActivityAnimation() {
        TypedArray a = getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowAnimationStyle});
        int windowAnimationStyleResId = a.getResourceId(0, 0);
        a.recycle();

        // Each TypedArray is recycled right after reading, as the framework requires.
        a = getTheme().obtainStyledAttributes(windowAnimationStyleResId, new int[] { android.R.attr.activityCloseEnterAnimation, android.R.attr.activityCloseExitAnimation });
        activityCloseEnterAnimation = a.getResourceId(0, 0);
        activityCloseExitAnimation = a.getResourceId(1, 0);
        a.recycle();
    }

    /**
     * Only acts when the layout has a toolbar; a null or empty title is set as given.
     */
    public void setTitle(String title) {
        if (mToolbar!=null) {
            mToolbar.setTitleTextColor(getResources().getColor(R.color.textColorPrimary));
            mToolbar.setTitle(title);
            if (!TextUtils.isEmpty(title)) {
                // Titles longer than 9 characters become the first 8 plus "...", so "ABCDEFGHIJ"
                // shows as "ABCDEFGH..."; a 9-character title is kept whole.
                if (title.length() > 9) {
                    String subTitle = title.substring(0, 8) + "...";
                    mToolbar.setTitle(subTitle);
                } else {
                    mToolbar.setTitle(title);
                }
            }
        }
    }

    public Toolbar getToolbar(){
        // Passing null clears the toolbar title before the toolbar is handed out.
        setTitle(null);
        return mToolbar;
    }

    /**
     * An id of 0 selects R.drawable.back; pressResId must already be set by setContentView, and
     * mToolbar must exist.
     */
    public void initNavigation(int id, View.OnClickListener listener){

        if(id == 0){
            id = R.drawable.back;
        }
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{ android.R.attr.state_pressed }, getResources().getDrawable(pressResId));
        drawable.addState(new int[]{ -android.R.attr.state_pressed }, getResources().getDrawable(id));
        // The toolbar becomes the support action bar before its navigation icon and listener are
        // set.
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(drawable);
        mToolbar.setNavigationOnClickListener(listener);
    }

    public Menu getMenu(){
        setTitle(null);
        return mToolbar.getMenu();
    }

    @Override
    public void onClick(View v) {

        // Dispatches header clicks by view id; ids not listed here are ignored.
        switch (v.getId()) {
            case R.id.tvLeft:
                clickLeft();
                break;
            case R.id.tvRight:
                clickRight();
                break;
            case R.id.rl_operate:
                clickMore();
                break;
            default:
                break;
        }
    }

    protected void clickRight() {
    }

    protected void clickMore() {
    }

    /**
     * By default the left header button acts as the back button.
     */
    protected void clickLeft() {
        this.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses an update dialog still tied to this activity so it is not left showing after
        // the activity is destroyed.
        if (baseNewUpdateDialog != null && baseNewUpdateDialog.isShowing()) {
            baseNewUpdateDialog.dismiss();
        }
        // Counterpart of addActivity in onCreate.
        RCSActivityManager.getInstance().finishActivity(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Once no process of this package is at foreground importance, the app is marked as in the
        // background and the time is stored; onResume measures the idle time from it.
        if (!isAppOnForeground()) {
            RCSApp.isActiveForeground = false;
            RCSApp.getInstance().setRelaxStartTime(System.currentTimeMillis());
        }
    }

    /**
     * Scans the running processes for one named like this package with IMPORTANCE_FOREGROUND.
     */
    public boolean isAppOnForeground() {
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        // If the system returns no process list, the app counts as not in the foreground.
        if (appProcesses == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName) && appProcess.importance
                    == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // The flag lives on RCSApp, so only the first activity resumed after backgrounding runs
        // the checks below.
        if (!RCSApp.isActiveForeground) {
            RCSApp.isActiveForeground = true;

            long startTime = RCSApp.getInstance().getRelaxStartTime();
            // A start time of 0 means none was recorded; requiring endTime > startTime skips the
            // check if the clock moved backwards.
            if (startTime != 0) {
                long endTime = System.currentTimeMillis();
                // 30 days is 2,592,000,000 ms, above the int maximum, so the 30L keeps the product
                // in long arithmetic.
                if (endTime > startTime) {
                    // 超过30天未使用则退出登录
                    if (endTime - startTime >= 30L * 24 * 60 * 60 * 1000 && AccountManager.getInstance().getAccount() != null) {
                        LoginManager.getInstance().logOut(this);
                        // After logout the update check is skipped, and the foreground flag stays
                        // true.
                        return;
                    }
                }
            }

            // The login and about screens never trigger the update check.
            if (!(NewBaseActivity.this instanceof LoginActivity) &&
                    !(NewBaseActivity.this instanceof AboutRcsActivity)) {
                checkUpdateProcess(240368);
            }

        }
    }

    private void checkUpdateProcess(int versionCode) {
        RequestParams params = new RequestParams();
        // The version code is sent as a request parameter named "User-Agent", not as a header.
        params.put("User-Agent", versionCode);
        HttpEqClient.get("/neas_sc/v1/versions", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(NewBaseActivity.this, TextUtil.GET_DATA_FAILED, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                // HTTP 204 (No Content) means there is no newer version, so the update hint is
                // cleared.
                if (statusCode == 204) {
                    RCSApp.getInstance().setUpdateHint(false);
                } else if (!isFinishing()) {
                    JSONObject object = JSONObject.parseObject(responseString);
                    final String version = object.getString("version");
                    final boolean is_force = object.getBoolean("is_force");
                    final String description = object.getString("description");
                    final String file_url = object.getString("file_url");
                    object.getLongValue("size");
                    // File.getName drops any directory part of the version, so version "2.1" gives
                    // "yiqi2.1.apk".
                    final String fileName = new File("yiqi"+version + ".apk").getName();
                    String[] updateLogs = new String[1];
                    updateLogs[0] = "无更新日志";

                    // The description is split on ';', then the full-width '；', then CRLF, tried
                    // in that order, so "a;b" gives two lines; an empty description keeps the
                    // single placeholder line.
                    if (!TextUtils.isEmpty(description)) {
                        if (description.contains(";")) {
                            updateLogs = description.split(";");
                        } else if (description.contains("；")) {
                            updateLogs = description.split("；");
                        } else if (description.contains("\r\n")) {
                            updateLogs = description.split("\r\n");
                        } else {
                            updateLogs[0] = description;
                        }
                    }

                    // A forced update offers only exit and upgrade, with no cancel handler; any
                    // dialog already showing is dismissed before it is replaced.
                    if (is_force) {
                        if (baseNewUpdateDialog != null && baseNewUpdateDialog.isShowing()) {
                            baseNewUpdateDialog.dismiss();
                        }

                        baseNewUpdateDialog = DialogFactory.getNewUpdateConfirmDialog(NewBaseActivity.this, getResources().getString(R.string
                                        .newversion),
                                updateLogs, getResources().getString(R.string.exit), getResources().getString(R.string.upgrade), null, new View
                                        .OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The field is read when the button is clicked, so it
                                        // refers to the dialog assigned just above.
                                        downLoadFile(baseNewUpdateDialog,file_url,FileUtil.MTC_DOWN_PATH + fileName);

                                    }
                                });
                        if (baseNewUpdateDialog != null && !baseNewUpdateDialog.isShowing()) {
                            baseNewUpdateDialog.show();
                        }
                    } else {
                        // Optional updates show a dialog unless this user has ignored the version;
                        // an ignored version only turns on the update hint.
                        if (!isVersionIgnored(version)) {
                            if (baseNewUpdateDialog != null && baseNewUpdateDialog.isShowing()) {
                                baseNewUpdateDialog.dismiss();
                            }

                            baseNewUpdateDialog = DialogFactory.getNewUpdateConfirmDialog(NewBaseActivity.this, getResources().getString(R.string
                                            .newversion),
                                    updateLogs, getResources().getString(R.string.cancel), getResources().getString(R.string.upgrade), new
                                            OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // Cancelling records the version as ignored, turns
                                                    // on the hint and posts UpdateHintEvent so
                                                    // subscribed screens can show it.
                                                    if (!TextUtils.isEmpty(version)) {
                                                        RCSApp.getInstance().appendIgnoreVersion(version);
                                                        RCSApp.getInstance().setUpdateHint(true);
                                                        EventBus.getDefault().post(new UpdateHintEvent());

                                                    }
                                                }
                                            }, new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            downLoadFile(baseNewUpdateDialog,file_url,FileUtil.MTC_DOWN_PATH + fileName);
                                        }
                                    });
                            if (baseNewUpdateDialog != null && !baseNewUpdateDialog.isShowing()) {
                                baseNewUpdateDialog.show();
                            }
                        } else {
                            RCSApp.getInstance().setUpdateHint(true);
                        }
                    }
                }
            }
        });
    }

    public void downLoadFile(final DownloadProgressDialog dialog,final String url, final String filePath){
        // One HttpUtils is created lazily and reused for later downloads from this activity.
        if(baseHttpUtils == null){
            baseHttpUtils = new HttpUtils();
        }

        baseHttpUtils.download(url, filePath, new RequestCallBack<File>() {
            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                MyLogger.getLogger().d(url+" down Success, localFile="+responseInfo.result.getAbsolutePath());
                dialog.complementUpdate(new File(filePath));
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
                // Progress is current/total scaled to a percent: 512 of 2048 bytes gives 0.25,
                // shown as 25.
                float progress = (float) (current * 1.0 / total);
                dialog.updateProgress((int) (100.0f * progress));
            }

            @Override
            public void onFailure(HttpException e, String s) {
                MyLogger.getLogger().d(url+" down Failure");

                // On failure the progress dialog is closed.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Ignored versions are stored per user as a ';'-separated list under userId +
     * "_IGNORE_VERSION".
     */
    public boolean isVersionIgnored(String version) {
        Account account = AccountManager.getInstance().getAccount();
        if (account != null) {
            // With "1.2;1.3" stored, version "1.3" is ignored but "1.30" is not, since each item
            // must match exactly.
            String versions = RCSApp.getInstance().getPreferences().getString(account.getUserId() + "_IGNORE_VERSION", "");
            if (!TextUtils.isEmpty(versions)) {
                String[] ignoreVersions = versions.split(";");
                for (String item : ignoreVersions) {
                    if (TextUtils.equals(version, item)) {
                        return true;
                    }
                }
            }
            return false;
        }
        // With no signed-in account, every version counts as ignored, so no optional update dialog
        // appears.
        return true;
    }


    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void finish() {
        super.finish();
        // The close animations read from the theme are applied; an id of 0 means no animation for
        // that side.
        overridePendingTransition(activityCloseEnterAnimation, activityCloseExitAnimation);
    }

    /**
     * Shifts a base id by the current static skin type, so type 3 returns id + 3.
     */
    public static int getDrawableId(int id){
        return (id + type);
    }

    /**
     * dispatchTouchEvent ignores the returned value, so a listener cannot consume an event.
     */
    public interface MyOnTouchListener {
        boolean onTouch(MotionEvent event);
    }

    /**
     * 10 is only the starting capacity; the same listener can be registered more than once, and
     * remove takes out one entry at a time.
     */
    protected ArrayList<MyOnTouchListener> onTouchListeners = new ArrayList<MyOnTouchListener>(10);

    public void registerMyOnTouchListener(MyOnTouchListener myOnTouchListener) {
        onTouchListeners.add(myOnTouchListener);
    }

    public void unregisterMyOnTouchListener(MyOnTouchListener myOnTouchListener) {
        onTouchListeners.remove(myOnTouchListener);
    }

    /**
     * Distances are in raw screen pixels, compared against the previous touch-down point.
     */
    public static final long FAST_CLICK_INTERVAL = 600;
    public static final int FAST_CLICK_DISTANCE = 70;
    public static final int FAST_SLIDE_DISTANCE = 100;

    private long lastClickTime = 0;
    /**
     * Starting 500 px off-screen, together with lastClickTime 0, ensures the first touch-down is
     * never counted as fast.
     */
    private int lastX = -500;
    private int lastY = -500;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A fast repeat down returns true before the listeners and super run, so that down reaches
        // no view.
        if(ev.getAction() == MotionEvent.ACTION_DOWN){
            if(isFastDoubleClick((int)ev.getRawX(), (int)ev.getRawY())){
                return true;
            }
        }else if(ev.getAction() == MotionEvent.ACTION_UP){
            // After a drag of 100 px or more, the release point becomes the reference for the next
            // fast-click check.
            isSlide((int)ev.getRawX(), (int)ev.getRawY());
        }

        // Listeners see every event that was not swallowed above, before the views do.
        for (MyOnTouchListener listener : onTouchListeners){
            listener.onTouch(ev);
        }
        // If the view hierarchy throws during dispatch, the error is logged and the event is
        // reported as consumed.
        boolean isConsumed = true;
        try{
            isConsumed = super.dispatchTouchEvent(ev);
        }catch (Exception e){
            // 捕获手势分发中抛出的异常
            Log.e("zll", "catch some gesture exception.");
        }

        return isConsumed;
    }

    /**
     * 判断是否是快速点击（重复点击）
     */
    private boolean isFastDoubleClick(int eventX, int eventY) {
        // Time and position are updated on every down, fast or not, so in a burst of taps each one
        // counts as fast when it falls within 600 ms of the one before.
        long time = System.currentTimeMillis();
        long timeDiff = time -  lastClickTime;
        lastClickTime = time;
        // Down at (300,400) at t=1000 ms, then at (320,430) at t=1400: 400 ≤ 600, 20 < 70 and 30 <
        // 70, so the second down is fast.
        boolean isFast = timeDiff <= FAST_CLICK_INTERVAL && Math.abs(eventX - lastX) < FAST_CLICK_DISTANCE && Math.abs(eventY - lastY) < FAST_CLICK_DISTANCE;
        lastX = eventX;
        lastY = eventY;
        return isFast;
    }

    /**
     * 判断是否是拖动还是点击事件
     */
    private void isSlide(int eventX, int eventY) {
        // Smaller movements leave the down point in place, so a short tap does not shift the
        // reference.
        if (Math.abs(eventX - lastX) >= FAST_SLIDE_DISTANCE || Math.abs(eventY - lastY) >= FAST_SLIDE_DISTANCE){
            lastX = eventX;
            lastY = eventY;
        }
    }

    /**
     * Returns the first visible fragment in the manager's list.
     */
    public Fragment getVisibleFragment() {
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments != null && !fragments.isEmpty()) {
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment.isVisible()) {
                    return fragment;
                }
            }
        }
        // If no fragment is visible, a new unattached Fragment is returned, so callers never get
        // null.
        return new Fragment();
    }

    protected void handleError(IEventType event) {
        // The event must be an ErrorEvent; any other type makes the cast throw, and an empty
        // message falls back to TextUtil.GET_DATA_FAILED.
        String errorStr = ((ErrorEvent) event).getErrorStr();
        if (TextUtils.isEmpty(errorStr)) {
            errorStr = TextUtil.GET_DATA_FAILED;
        }

        Toast.makeText(this, errorStr, Toast.LENGTH_LONG).show();

    }
}
