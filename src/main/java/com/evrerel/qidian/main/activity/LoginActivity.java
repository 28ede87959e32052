/*
 * Runs the login and startup splash flow. onCreate proceeds only for a task-root launch, a launch
 * from the guide, or a launch after logout, and it sends first-run users to the guide. It then
 * either shows the login form or logs back in to the last corporation. From there, EventBus events
 * drive each step in onEventMainThread: login response, corporation list, account data, contact
 * load, permissions and update check. The flow ends in checklogo, which either shows a branded
 * countdown or starts the message service and finishes. The fields loginDialog, fl_content
 * visibility and transitLogo/transitAttr/slogan are shared state across these handlers.
 */
package com.evrerel.qidian.main.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrerel.qidian.R;
import com.evrerel.qidian.Test;
import com.evrerel.qidian.app.RCSApp;
import com.evrerel.qidian.app.db.daohelper.ContactDaoHelper;
import com.evrerel.qidian.app.event.base.ErrorEvent;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.app.event.contact.ContactFirstLoadEvent;
import com.evrerel.qidian.app.event.contact.ContactUserInfoEvent;
import com.evrerel.qidian.app.event.main.AccountPermissionEvent;
import com.evrerel.qidian.app.event.main.GetCorpEvent;
import com.evrerel.qidian.app.event.main.LoginResponseEvent;
import com.evrerel.qidian.app.event.main.LoginSuicideEvent;
import com.evrerel.qidian.app.event.version.CancelUpdateEvent;
import com.evrerel.qidian.app.event.version.CheckUpdateEvent;
import com.evrerel.qidian.common.base.activity.NewBaseActivity;
import com.evrerel.qidian.common.utils.DESEncryptUtil;
import com.evrerel.qidian.common.utils.DialogFactory;
import com.evrerel.qidian.common.utils.MyLogger;
import com.evrerel.qidian.common.utils.app.HttpEqClient;
import com.evrerel.qidian.contact.ContactMgr;
import com.evrerel.qidian.main.bean.Account;
import com.evrerel.qidian.main.bean.Corporation;
import com.evrerel.qidian.main.bean.RegstierInfo;
import com.evrerel.qidian.main.fragment.LoginFragment;
import com.evrerel.qidian.main.fragment.RegisterPswFragment;
import com.evrerel.qidian.main.fragment.RegisterTeamFragment;
import com.evrerel.qidian.main.fragment.RegisterTeamMultiFragment;
import com.evrerel.qidian.main.fragment.VerifyCodeFragment;
import com.evrerel.qidian.main.handler.UpdateHandler;
import com.evrerel.qidian.main.manager.AccountManager;
import com.evrerel.qidian.main.manager.LoginManager;
import com.evrerel.qidian.main.receiver.KeyDownReceiver;
import com.evrerel.qidian.workmoments.RCSSharedPreferences;
import com.evrerel.qidian.workmoments.http.NetworkUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends NewBaseActivity {

    public static final String TAG = "LoginActivity";
    /**
     * Preference key read in onCreate with a default of true, so on a fresh install the guide
     * activity is launched instead of the login form.
     */
    public static final String IS_FIRST = "is_first";
    static int duration = 4;
    /**
     * Decoded by DESEncryptUtil in checkSignature, parsed as an int and compared with the hash
     * code of the first signing certificate.
     */
    public static final String SIGNATURE = "287e7b4b915e26dbc55040195353eb56";
    /**
     * Created lazily by getLoginDialog; dismiss paths check for null, so they never create it.
     */
    private Dialog loginDialog;
    /**
     * Built in startCountLogo for the branded splash; cancelled when the user taps the count text
     * to skip.
     */
    private CountDownTimer countDownTimer;
    private LoginFragment loginFragment;
    private FragmentManager fragmentManager;
    private FrameLayout fl_content;
    int mCountDown = duration;
    /**
     * Set when the user taps the count text. The timer's finish runnable checks it, so the message
     * service is not started and finish() is not called a second time.
     */
    boolean isJump = false;
    ImageView ivLogo;
    TextView tvCountTime;
    /**
     * Set by the key receiver for home or recent-apps presses, and reset to false in both onStart
     * and onStop.
     */
    boolean isKeyDown = false;
    KeyDownReceiver keyDownReceiver;
    /**
     * Taken from the intent extra; together with isTaskRoot and from_guide it decides whether
     * onCreate sets up the screen or finishes at once.
     */
    private boolean byLogout = false;
    /**
     * Handed to LoginFragment.newInstance each time the login form is shown.
     */
    private String loginNumber;
    /**
     * Filled by initLogo from the login corporation. A non-empty transitAttr is what makes
     * checklogo show the splash countdown rather than finish straight away.
     */
    String slogan, transitLogo, transitAttr;
    TextView tvSlogan;
    ImageView ivLogoRight;
    TextView tvSloganRight;

    /**
     * Read when fetching the corporation list fails on the password screen, to get the phone
     * number for getCorplistByContacts. If it was never set, the resulting exception is caught
     * there and the error toast is shown instead.
     */
    private RegstierInfo regstierInfo;

    public RegstierInfo getRegstierInfo() {
        return regstierInfo;
    }

    /**
     * Creates the loading dialog once and caches it; callers show it themselves, and the event
     * handlers dismiss it.
     */
    public Dialog getLoginDialog() {
        if (loginDialog == null) {
            loginDialog = DialogFactory.getLoadingDialog(this, "正在登录…");
        }
        return loginDialog;
    }

    public void setRegstierInfo(RegstierInfo regstierInfo) {
        this.regstierInfo = regstierInfo;
    }

    /**
     * The byLogout extra lets onCreate proceed even when this activity is not the task root;
     * loginNumber is passed on to the login form.
     */
    public static void startByLogout(Context context, String loginNumber) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("byLogout", true);
        intent.putExtra("loginNumber", loginNumber);
        context.startActivity(intent);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK allows starting from a non-activity context. No byLogout extra is
     * set, so onCreate relies on isTaskRoot to let this launch through.
     */
    public static void startByStart(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Registered before anything can post a login event; onDestroy unregisters, which also
        // covers the path that finishes immediately below.
        EventBus.getDefault().register(this);
        Log.e("zll", "LoginActivity:onCreate: " + System.currentTimeMillis());
        byLogout = getIntent().getBooleanExtra("byLogout", false);
        boolean isFromGuide = getIntent().getBooleanExtra("from_guide", false);
        MyLogger.getLogger(getClass().getName()).d(" isTaskRoot  = " + isTaskRoot() + " isFromGuide = " + isFromGuide);
        // A launch that lands on top of an existing task (not root, not from the guide, not after
        // logout) finishes at once, so a second login screen is never shown.
        if (isTaskRoot() || isFromGuide || byLogout) {
            boolean isFirst = RCSSharedPreferences.getBoolean(IS_FIRST, true);
            // finish() does not return, so after starting the guide the rest of the setup below
            // still runs on this instance before it is destroyed.
            if(isFirst){
                Intent intent = new Intent(this, GuideActivity.class);
                startActivity(intent);
                finish();
            }

            // Order matters: findViews needs the layout, and checkAccountStatus needs fl_content
            // and the logo views that findViews looks up.
            setContentView(R.layout.activity_login);
            loginNumber = getIntent().getStringExtra("loginNumber");
            findViews();
            checkAccountStatus();

            // The server base URL can be overridden through preferences; the release server
            // constant is the default.
            String url = RCSApp.getInstance().getPreferences().getString("HttpEqClient_url", HttpEqClient.HTTP_APP_SERVER_RELEASE);
            // getDeviceId requires the READ_PHONE_STATE permission, and Android 10+ refuses it to
            // ordinary apps; the device id is then left out.
            String imei = null;
            try {
                imei = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getDeviceId();
            } catch (SecurityException e) {
                MyLogger.getLogger(getClass().getName()).w("getDeviceId refused", e);
            }
            // Receives the URL and the device id, which is null when getDeviceId was refused. The
            // online re-login in checkAccountStatus is posted to the main looper, so it runs after
            // onCreate returns, which is after this init.
            HttpEqClient.init(url, imei);
            antiJD();
        } else {
            finish();
            return;
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        MyLogger.getLogger(getClass().getName()).d("LoginActivity onStop()");
        isKeyDown = false;
        if (keyDownReceiver != null) {
            unregisterReceiver(keyDownReceiver);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A fresh receiver is made on each start. It listens for ACTION_CLOSE_SYSTEM_DIALOGS, and
        // its listener marks isKeyDown only for the home and recent-apps codes.
        keyDownReceiver = new KeyDownReceiver();
        keyDownReceiver.setOnKeyDownListener(new KeyDownReceiver.OnKeyDownListener() {
            @Override
            public void onKeyDown(int code) {
                if (code == KeyDownReceiver.CODE_RECENT || code == KeyDownReceiver.CODE_HOME) {
                    isKeyDown = true;
                }
            }
        });
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(keyDownReceiver, intentFilter);
        isKeyDown = false;
    }

    private void antiJD() {
        switch (0) {
            case 1: {
                String date = null, second = null;
                try {
                    JSONObject jsoObj = new JSONObject();
                    date = jsoObj.getString("date");
                    second = jsoObj.getString("second");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Test.settime(date, second);
            }
            break;
            default:
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // checkSignature returns true when the signing certificate does not match, and the dialog
        // shown then ends the process on confirmation.
        if(checkSignature()){
            illeglalUpdate();
        }

        if(checkDex()){

        }

        // Umeng session tracking; paired with MobclickAgent.onPause in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    public void findViews() {
        fl_content = (FrameLayout) findViewById(R.id.fl_login_content);
        ivLogo = (ImageView) findViewById(R.id.ivLogo);
        ivLogoRight = (ImageView) findViewById(R.id.ivLogoRight);
        tvSlogan = (TextView) findViewById(R.id.tvSlogan);
        tvSloganRight = (TextView) findViewById(R.id.tvSloganRight);
        tvCountTime = (TextView) findViewById(R.id.tvCountTime);
        // Taps on the countdown text are routed to this activity's onClick, which handles skipping
        // the splash.
        tvCountTime.setOnClickListener(this);
    }

    /**
     * 检查账户登录信息
     */
    public void checkAccountStatus() {
        // Whether a login corporation is saved decides the path. Without one, the login form is
        // shown. With one, initLogo hides the content area, and a re-login to that corporation
        // starts either online or from local data.
        final Account account = AccountManager.getInstance().getAccount();

        if (account == null || account.getLoginCorporation() == null) {
            // 启动后，账户未登录或者最近一次登录失败
            initViews();

        } else {
            initLogo();
            // 账户最近一次登录成功
            if (NetworkUtil.isNetworkAvailable(this)) {
                // A delay of 0 still defers the request until the current main-thread work,
                // including the rest of onCreate, has finished.
                fl_content.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 每次启动后尝试登录至上一次的企业
                        LoginManager.getInstance().setLogingetCorporation(account.getLoginCorporation().getCorp_id());
                    }
                }, 0);
            } else {
                MyLogger.getLogger().d("When account has logined at least once and network is not available, read local logined corporation data.");
                // 没有网络连接时，使用本地保存的上次登录企业数据
                LoginManager.getInstance().setLogingetCorporationLocal(account.getLoginCorporation().getCorp_id());
            }
        }
    }

    /**
     * Hides fl_content and loads transitLogo, transitAttr and slogan from the login corporation,
     * with empty strings when there is none. slogan is only replaced when a corporation exists,
     * and a null value becomes "". An empty transitAttr hides the whole logo area; otherwise the
     * logo is loaded if there is a URL.
     */
    private void initLogo() {
        final Account account = AccountManager.getInstance().getAccount();
        fl_content.setVisibility(View.GONE);
        if (account != null && account.getLoginCorporation() != null) {
            transitLogo = account.getLoginCorporation().getTransitLogo();
            transitAttr = account.getLoginCorporation().getTransitAttr();
        } else {
            transitLogo = "";
            transitAttr = "";
        }

        if (account != null && account.getLoginCorporation() != null) {
            slogan = account.getLoginCorporation().getSlogan();
        }

        if (slogan == null) {
            slogan = "";
        }

        if (TextUtils.isEmpty(transitAttr)) {
            findViewById(R.id.root_layout).setVisibility(View.GONE);
        } else {
            if (!TextUtils.isEmpty(transitLogo)) {
                ImageLoader.getInstance().displayImage(transitLogo, ivLogo);
            } else {
                ivLogo.setVisibility(View.GONE);
            }

        }
        if (TextUtils.isEmpty(slogan)) {
            tvSlogan.setVisibility(View.GONE);
        } else {
            tvSlogan.setText(slogan);
        }
    }

    public void initViews() {
        showLoginFragment();
    }

    /**
     * Each call adds a new LoginFragment on top of whatever is in the container rather than
     * replacing it. commitAllowingStateLoss keeps the commit from throwing when an event arrives
     * after the activity state has been saved.
     */
    public void showLoginFragment() {
        fl_content.setVisibility(View.VISIBLE);
        getWindow().setBackgroundDrawableResource(R.color.background_material_light);
        loginFragment = LoginFragment.newInstance(LoginFragment.FROM_NORMAL, loginNumber);
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.fl_login_content, loginFragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * 登录失败、联系人首次全量加载失败或出错时回到登录界面
     */
    private void loginFailed() {
        // Skips showing the form when the login or verify-code screen is already visible, so
        // repeated failures do not stack extra login fragments.
        Fragment fragment = getVisibleFragment();

        if (!(fragment instanceof LoginFragment) &&
                !(fragment instanceof VerifyCodeFragment)) {
            showLoginFragment();
        }
    }

    /**
     * Single EventBus entry point, called on the main thread; it dispatches on the concrete event
     * class. For LoginResponseEvent, the request type selects the step: 0 for the login itself, 2
     * for the corporation list, 3 for setting the login corporation. A response type of 0 means
     * success.
     */
    public void onEventMainThread(IEventType event) {
        if (event instanceof LoginResponseEvent) {

            LoginResponseEvent event_login_response = (LoginResponseEvent) event;
            switch (event_login_response.getRequest_type()) {

                case 0: {
                    // A successful login goes straight on to fetching the corporation list. On
                    // failure, the server's error_description is shown, a message that is not JSON
                    // gets the generic network toast, and the form is made visible again. None of
                    // this happens while the verify-code screen is up.
                    if (event_login_response.getResponse_type() == 0) {
                        LoginManager.getInstance().getCorporationListAsync();
                    } else {
                        if (loginDialog != null) {
                            loginDialog.dismiss();
                        }
                        Fragment fragment = getVisibleFragment();
                        if (!(fragment instanceof VerifyCodeFragment)) {
                            try {
                                JSONObject jsonObject = new JSONObject(event_login_response.getResponse_msg());
                                if (jsonObject.has("error_description")) {
                                    Toast.makeText(this, jsonObject.getString("error_description"), Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                Toast.makeText(this, "网络连接存在问题，请稍后再试", Toast.LENGTH_SHORT).show();
                            }
                            fl_content.setVisibility(View.VISIBLE);
                        }
                    }
                }
                break;
                case 2: {
                    if (event_login_response.getResponse_type() == 0) {

                        // The branch depends on how many corporations came back. For 0, a toast;
                        // for 1, a direct login to it. For 3, for example, the list dialog opens,
                        // and tapping position 1 shows the loading dialog and logs in to the
                        // second corporation's id.
                        int corpSize = AccountManager.getInstance().getAccount().getCorporationList().size();

                        if (corpSize == 0) {
                            // 没有企业列表
                            if (loginDialog != null) {
                                loginDialog.dismiss();
                            }
                            Toast.makeText(LoginActivity.this, "您的号码尚未被企业上传，请上传后重试", Toast.LENGTH_SHORT).show();
                        } else if (corpSize == 1) {
                            // 直接登录
                            LoginManager.getInstance().setLogingetCorporation(AccountManager.getInstance().getAccount().getCorporationList().get(0).getCorp_id());
                        } else {
                            if (AccountManager.getInstance().getAccount().getCorporationList().size() == 1) {
                                LoginManager.getInstance().setLogingetCorporation(AccountManager.getInstance().getAccount().getCorporationList().get(0).getCorp_id());
                            } else {
                                if (loginDialog != null) {
                                    loginDialog.dismiss();
                                }
                                DialogFactory.getCorpListDialog(this, AccountManager.getInstance().getAccount().getCorporationList(), new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        getLoginDialog().show();
                                        LoginManager.getInstance().setLogingetCorporation(AccountManager.getInstance().getAccount().getCorporationList().get(position).getCorp_id());
                                    }
                                }, false).show();
                            }
                        }

                    } else {
                        if (loginDialog != null) {
                            loginDialog.dismiss();
                        }
                        // On the password screen, a failed list fetch falls back to looking up
                        // corporations from the phone's contacts and the registration number. The
                        // break leaves the switch and skips the toast; if the lookup throws, the
                        // error toast below is shown instead.
                        if (!(getVisibleFragment() instanceof VerifyCodeFragment)) {
                            Fragment fragment = getVisibleFragment();
                            if (fragment instanceof RegisterPswFragment) {
                                try {

                                    String phoneContacts = AccountManager.getInstance().getPhoneContacts();
                                    AccountManager.getInstance().getCorplistByContacts(phoneContacts, getRegstierInfo().getTel());

                                    break;
                                } catch (Exception e) {

                                }
                            }

                            try {
                                JSONObject jsonObject = new JSONObject(event_login_response.getResponse_msg());
                                if (jsonObject.has("error_description")) {
                                    Toast.makeText(this, "拉取企业列表失败:" + jsonObject.getString("error_description"), Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                Toast.makeText(this, "网络连接存在问题，请稍后再试", Toast.LENGTH_SHORT).show();
                            }
                            fl_content.setVisibility(View.VISIBLE);
                        }
                    }


                }
                break;
                case 3: {
                    // Response type 0 loads account data online and type 2 loads it from local
                    // storage. Any other type is a failure: loginFailed runs only when the message
                    // is JSON with error_description or cannot be parsed, but the content area is
                    // shown in either case.
                    if (event_login_response.getResponse_type() == 0) {
                        MyLogger.getLogger().d("Start initializing personal information after logining normally");
                        LoginManager.getInstance().initAccountDataAfterLogin(this);
                    } else if (event_login_response.getResponse_type() == 2) {
                        // 无网络时按本地数据完成登录
                        MyLogger.getLogger().d("Start initializing personal information after logining abnormally");

                        Log.e("zll", "Start initializing personal information after logining abnormally");
                        LoginManager.getInstance().initAccountDataAfterLoginLocal(this);
                    } else {
                        if (loginDialog != null) {
                            loginDialog.dismiss();
                        }
                        if (!(getVisibleFragment() instanceof VerifyCodeFragment)) {
                            MyLogger.getLogger().e(" set login corporation failed");
                            try {
                                JSONObject jsonObject = new JSONObject(event_login_response.getResponse_msg());
                                if (jsonObject.has("error_description")) {
                                    loginFailed();
                                }
                            } catch (Exception e) {
                                Toast.makeText(this, "网络连接存在问题，请稍后再试", Toast.LENGTH_SHORT).show();
                                loginFailed();
                            }
                            fl_content.setVisibility(View.VISIBLE);
                        }
                    }
                }
                break;
            }

        } else if (event instanceof LoginSuicideEvent) {
            if (loginDialog != null) {
                loginDialog.dismiss();
            }

        } else if (event instanceof ContactFirstLoadEvent) {
            // A failed first full contact load returns to the login form. Any other result moves
            // on to fetching the account's permissions.
            if (((ContactFirstLoadEvent) event).getType() == ContactFirstLoadEvent.LOAD_FAIL) {
                // 第一次全量加载失败
                if (loginDialog != null) {
                    loginDialog.dismiss();
                }
                fl_content.setVisibility(View.VISIBLE);
                loginFailed();
            } else {
                // 第一次全量加载成功时，获取权限
                AccountManager.getInstance().getPermission();
            }

        } else if (event instanceof AccountPermissionEvent) {
            if (loginDialog != null) {
                loginDialog.dismiss();
            }

            AccountPermissionEvent accountPermissionEvent = (AccountPermissionEvent) event;
            Log.e("zll", "AccountPermissionEvent:" + accountPermissionEvent.isSucceed());
            // Failing permissions still continue to the update check. Granted permissions without
            // a network skip the update check and go straight to checklogo.
            if (accountPermissionEvent.isSucceed()) {
                if (!NetworkUtil.isNetworkAvailable(this)) {
                    checklogo();
                } else {
                    checkUpdate();

                }

            } else {
                checkUpdate();

            }

        } else if (event instanceof CheckUpdateEvent) {
            CheckUpdateEvent checkUpdateEvent = (CheckUpdateEvent) event;
            // A newer version not on the ignore list opens the update dialog. An ignored version
            // only sets the update hint and continues. No update clears the hint.
            if (checkUpdateEvent.isUpdate()) {
                // 显示对话框
                if (!isVersionIgnored(checkUpdateEvent.getInfo().getVersion())) {
                    new UpdateHandler(LoginActivity.this, checkUpdateEvent.getInfo()).showUpdateDialog();
                } else {
                    RCSApp.getInstance().setUpdateHint(true);
                    checklogo();
                }
            } else {
                RCSApp.getInstance().setUpdateHint(false);
                checklogo();
            }
        } else if (event instanceof CancelUpdateEvent) {
            // 取消更新
            String version = ((CancelUpdateEvent) event).getVersion();
            // The cancelled version is added to the app's ignore list and the hint is kept on; an
            // empty version is not recorded, but checklogo still runs either way.
            if (!TextUtils.isEmpty(version)) {
                RCSApp.getInstance().appendIgnoreVersion(version);
                RCSApp.getInstance().setUpdateHint(true);
            }
            checklogo();

        } else if (event instanceof GetCorpEvent) {
            GetCorpEvent getCorpEvent = (GetCorpEvent) event;
            // The loading dialog closes for every result; a non-success response type does nothing
            // beyond that.
            dissmissLoginDialog();
            if (getCorpEvent.getResponse_type() == GetCorpEvent.CREATE_REPONSE_SUCCESS) {
                // Navigation happens only while the login, verify-code or password screen is
                // visible. A non-empty JSON array opens the multi-team screen, and an empty array
                // or an unparseable message opens the single-team screen.
                if (getVisibleFragment() instanceof LoginFragment ||
                        getVisibleFragment() instanceof VerifyCodeFragment ||
                        getVisibleFragment() instanceof RegisterPswFragment) {
                    try {

                        JSONArray jArray = new JSONArray(getCorpEvent.getResponse_msg());

                        if (jArray.length() != 0) {
                            // Pushed onto the back stack, but onBackPressed ignores back on the
                            // team screens, so they are left only by moving forward.
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.replace(R.id.fl_login_content, RegisterTeamMultiFragment.newInstance(getCorpEvent.getResponse_msg()));
                            fragmentTransaction.addToBackStack(null);
                            fragmentTransaction.commit();

                        } else {

                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.replace(R.id.fl_login_content, new RegisterTeamFragment());
                            fragmentTransaction.addToBackStack(null);
                            fragmentTransaction.commit();

                        }

                    } catch (Exception e) {

                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.replace(R.id.fl_login_content, new RegisterTeamFragment());
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();

                    }


                } else {
                    // On any other screen the single-team screen is still pushed, unless this
                    // event is also an ErrorEvent, in which case only its error text is shown.
                    if (event instanceof ErrorEvent) {
                        Toast.makeText(this, ((ErrorEvent) event).getErrorStr(), Toast.LENGTH_SHORT).show();
                    } else {
                        MyLogger.getLogger().e("GetCorpEvent LoginActivity replace fl_login_content,RegisterTeamFragment");
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.replace(R.id.fl_login_content, new RegisterTeamFragment());
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                    }

                }


            }
        } else if (event instanceof ErrorEvent) {
            ErrorEvent event2 = (ErrorEvent) event;

            // Any other error event sends the user back to the login form.
            loginFailed();

        } else if (event instanceof ContactUserInfoEvent) {
            MyLogger.getLogger("LoginActivity").d("LoginActivity:ContactUserInfoEvent:getFullLoadCode " + AccountManager.getInstance().getAccount().getFullLoadCode());
            Log.e("zll", "getFullLoadCode " + AccountManager.getInstance().getAccount().getFullLoadCode());

            // A full contact load runs when the account's full-load flag is set (the flag is
            // cleared for this corporation first) or when the user changed. For the same user,
            // contacts are reused only if the database has rows and a last update time exists. For
            // example, user id "u1" with corp id 42 reads preference key "u1_42_lastUpdateTime"; a
            // value of 0 forces a full load.
            if (AccountManager.getInstance().getAccount().getFullLoadCode()) {
                Corporation corp = AccountManager.getInstance().getAccount().getLoginCorporation();
                MyLogger.getLogger("LoginActivity").d("setFullLoadCode " + corp.getCorp_id() + " false");
                AccountManager.getInstance().getAccount().setFullLoadCode(String.valueOf(corp.getCorp_id()), false);
                ContactMgr.getInstance().fullLoad();
            } else {

                if (((ContactUserInfoEvent) event).getType() == ContactUserInfoEvent.LOAD_CHANGE) {
                    MyLogger.getLogger("LoginActivity").d("Start fullload contact when current account changed.");
                    Log.e("zll", "LOAD_CHANGE --->  fullLoad");
                    ContactMgr.getInstance().fullLoad();
                } else {
                    // 账户未变：本地有联系人且有上次更新时间时沿用旧数据，否则全量更新联系人
                    long count = ContactDaoHelper.getInstance().getTotalCount();
                    if (count > 0) {
                        MyLogger.getLogger("LoginActivity").d("When current account doesn't change and db is not empty but contact update timestamp equals 0, USE OLD DATA count:" + count);
                        long timestamp = RCSApp.getInstance().getPreferences().getLong(AccountManager.getInstance().getAccount().getUserId() + "_" + AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id() + "_lastUpdateTime", 0);
                        Log.e("zll", "When current account doesn't change and db is not empty but contact update timestamp equals 0, USE OLD DATA count:" + count + " lastUpdateTime:" + timestamp);

                        if (timestamp == 0) {
                            ContactMgr.getInstance().fullLoad();
                        } else {
                            AccountManager.getInstance().getPermission();
                        }
                    } else {
                        MyLogger.getLogger("LoginActivity").d("When current account doesn't change but db is empty, FULLLOAD contact");
                        Log.e("zll", "LOAD_SUCCESS ---> fullLoad");
                        ContactMgr.getInstance().fullLoad();
                    }
                }
            }
        }

    }


    /**
     * Calls initLogo again so the transit fields match the corporation that just logged in. With a
     * transit attribute set, the splash countdown runs; without one, the message service starts
     * and the activity finishes at once.
     */
    private void checklogo() {
        initLogo();
        if (!TextUtils.isEmpty(transitAttr)) {
            startCountLogo();
        } else {
            fl_content.setVisibility(View.VISIBLE);
            LoginManager.getInstance().startMessageService(this);
            finish();
        }
    }


    /**
     * 更新
     */
    private void checkUpdate() {
        LoginManager.getInstance().checkUpdate(this);
    }

    /**
     * 开启倒计时
     */
    private void startCountLogo() {
        // Hides the centred slogan and logo and shows the right-hand panel instead. When both logo
        // and slogan are empty, the panel is made INVISIBLE, keeping its space, and isLogoNull
        // selects the plain background variants below.
        tvCountTime.setVisibility(View.VISIBLE);
        findViewById(R.id.root_layout).setVisibility(View.VISIBLE);


        tvSlogan.setVisibility(View.GONE);
        ivLogo.setVisibility(View.GONE);

        boolean isLogoNull = false;
        if (TextUtils.isEmpty(transitLogo) && TextUtils.isEmpty(slogan)) {
            isLogoNull = true;
            findViewById(R.id.right_layout).setVisibility(View.INVISIBLE);
        } else {
            findViewById(R.id.right_layout).setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(slogan)) {
                tvSloganRight.setText(slogan);
            } else {
                tvSloganRight.setText("");
            }
            if (!TextUtils.isEmpty(transitLogo)) {
                ImageLoader.getInstance().displayImage(transitLogo, ivLogoRight);
            } else {
                ivLogoRight.setVisibility(View.INVISIBLE);
            }
        }
        // transitAttr is read again from the account into a local that shadows the field. If it is
        // empty, the default splash background and the centred logo and slogan are used instead of
        // the right panel.
        String transitAttr = "";
        if (AccountManager.getInstance().getAccount() != null) {
            if (AccountManager.getInstance().getAccount().getLoginCorporation() != null) {
                transitAttr = AccountManager.getInstance().getAccount().getLoginCorporation().getTransitAttr();
            }
        }

        if (TextUtils.isEmpty(transitAttr)) {
            ((ImageView) findViewById(R.id.ivBackGround)).setImageResource(R.drawable.bg_splash);

            tvSlogan.setVisibility(View.VISIBLE);
            ivLogo.setVisibility(View.VISIBLE);
            findViewById(R.id.right_layout).setVisibility(View.GONE);
            if (!TextUtils.isEmpty(slogan)) {
                tvSlogan.setText(slogan);
            }
            ImageLoader.getInstance().displayImage(transitLogo, ivLogo);
        } else {
            // Each of the twelve industry names selects a background: the _no drawable when there
            // is no logo or slogan, the _yes one otherwise. A name not in the list leaves the
            // background unchanged.
            if (TextUtils.equals(transitAttr, "交通物流")) {
                if (isLogoNull) {
                    ((ImageView) findViewById(R.id.ivBackGround)).setImageResource(R.drawable.jiaotongwuliu_no);
                } else {
                    ((ImageView) findViewById(R.id.ivBackGround)).setImageResource(R.drawable.jiaotongwuliu_yes);
                }
            } else if (TextUtils.equals(transitAttr, "工业制造")) {
                if (isLogoNull) {
                    ((ImageView) findViewById(R.id.ivBackGround)).setImageResource(R.drawable.gongyezhizao_no);
                } else {
                    ((ImageView) findViewById(R.id.ivBackGround)).setImageResource(R.drawable.gongyezhizao_yes);
                }
            } else if (TextUtils.equals(transitAttr, "能源电力")) {
                if (isLogoNull) {
                    ((ImageView) findViewById(R.id.ivBackGround)).setImageResource(R.drawable.nengyuandianli_no);
                } else {
                    ((ImageView) findViewById(R.id.ivBackGround)).setImageResource(R.drawable.nengyuandianli_yes);
                }
            } else if (TextUtils.equals(transitAttr, "农林牧渔")) {
                if (isLogoNull) {
                    ((ImageView) findViewById(R.id.ivBackGround)).setImageResource(R.drawable.nonglinmuyu_no);
                } else {
                    ((ImageView) findViewById(R.id.ivBackGround)).setImageResource(R.drawable.nonglinmuyu_yes);
                }
            } else if (TextUtils.equals(transitAttr, "文化教育")) {
                if (isLogoNull) {
                    ((ImageView) findViewById(R.id.ivBackGround)).setImageResource(R.drawable.wenhuajiaoyu_no);
                } else {
                    ((ImageView) findViewById(R.id.ivBackGround)).setImageResource(R.drawable.wenhuajiaoyu_yes);
                }
            } else if (TextUtils.equals(transitAttr, "电子政务")) {
                if (isLogoNull) {
                    ((ImageView) findViewById(R.id.ivBackGround)).setImageResource(R.drawable.dianzizhengwu_no);
                } else {
                    ((ImageView) findViewById(R.id.ivBackGround)).setImageResource(R.drawable.dianzizhengwu_yes);
                }
            } else if (TextUtils.equals(transitAttr, "公安执法")) {
                if (isLogoNull) {
                    ((ImageView) findViewById(R.id.ivBackGround)).setImageResource(R.drawable.gonganzhifa_no);
                } else {
                    ((ImageView) findViewById(R.id.ivBackGround)).setImageResource(R.drawable.gonganzhifa_yes);
                }
            } else if (TextUtils.equals(transitAttr, "金融保险")) {
                if (isLogoNull) {
                    ((ImageView) findViewById(R.id.ivBackGround)).setImageResource(R.drawable.jingrongbaoxian_no);
                } else {
                    ((ImageView) findViewById(R.id.ivBackGround)).setImageResource(R.drawable.jingrongbaoxian_yes);
                }
            } else if (TextUtils.equals(transitAttr, "军队建设")) {
                if (isLogoNull) {
                    ((ImageView) findViewById(R.id.ivBackGround)).setImageResource(R.drawable.junduijianshe_no);
                } else {
                    ((ImageView) findViewById(R.id.ivBackGround)).setImageResource(R.drawable.junduijianshe_yes);
                }
            } else if (TextUtils.equals(transitAttr, "商贸旅游")) {
                if (isLogoNull) {
                    ((ImageView) findViewById(R.id.ivBackGround)).setImageResource(R.drawable.shangmaolvyou_no);
                } else {
                    ((ImageView) findViewById(R.id.ivBackGround)).setImageResource(R.drawable.shangmaolvyou_yes);
                }
            } else if (TextUtils.equals(transitAttr, "医疗健康")) {
                if (isLogoNull) {
                    ((ImageView) findViewById(R.id.ivBackGround)).setImageResource(R.drawable.yiliaojiankang_no);
                } else {
                    ((ImageView) findViewById(R.id.ivBackGround)).setImageResource(R.drawable.yiliaojiankang_yes);
                }
            } else if (TextUtils.equals(transitAttr, "其他行业")) {
                if (isLogoNull) {
                    ((ImageView) findViewById(R.id.ivBackGround)).setImageResource(R.drawable.qitahangye_no);
                } else {
                    ((ImageView) findViewById(R.id.ivBackGround)).setImageResource(R.drawable.qitahangye_yes);
                }
            }
        }
        if (loginDialog != null) {
            loginDialog.dismiss();
        }
        // Only hides the container; the fragments stay attached to the fragment manager.
        removeFragments();
        // A one-second timer with one-second ticks. The tick text shows whole seconds through
        // integer division, so 999 ms left displays as 0 and 1000 ms as 1.
        countDownTimer = new CountDownTimer(1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tvCountTime.setText(getString(R.string.passTip, millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                tvCountTime.setText(getString(R.string.passTip, 0));
                // Posted to the view so it runs on the main thread after the finish callback. It
                // moves on to the message service unless the user has already skipped through
                // onClick.
                fl_content.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isJump) {
                            LoginManager.getInstance().startMessageService(LoginActivity.this);
                            finish();
                        }
                        cancel();
                    }
                });

            }
        };
        countDownTimer.start();

    }

    private void removeFragments() {
        fl_content.setVisibility(View.GONE);
    }

    /**
     * Lets fragments see every touch on the activity before normal dispatch. Listeners must not
     * register or unregister from inside onTouchEvent, because the for-each over the ArrayList
     * would then throw ConcurrentModificationException.
     */
    public interface MyTouchListener {
        public void onTouchEvent(MotionEvent event);
    }

    // List of TouchListener interface
    private ArrayList<MyTouchListener> myTouchListeners = new ArrayList<MyTouchListener>();

    // Method to register TouchListener
    public void registerMyTouchListener(MyTouchListener listener) {
        myTouchListeners.add(listener);
    }

    // Method to unregister TouchListener
    public void unRegisterMyTouchListener(MyTouchListener listener) {
        myTouchListeners.remove(listener);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Dispatch touch event to all listeners
        if (myTouchListeners.size() != 0) {
            for (MyTouchListener listener : myTouchListeners) {
                listener.onTouchEvent(ev);
            }
        }
        // Listeners only observe the event; the activity's own dispatch result is returned
        // unchanged.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Results of activities started from the registration fragments (InviteCodeActivity is
     * started on this activity) go on to the fragment on screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getVisibleFragment().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back closes the activity on the login form and does nothing on the password and team
        // screens. Any other screen, such as verify-code, pops the back stack to the previous
        // entry.
        final Fragment fragment = getVisibleFragment();
        if (fragment instanceof LoginFragment) {
            finish();
        } else if (fragment instanceof RegisterPswFragment || fragment instanceof RegisterTeamFragment
                || fragment instanceof RegisterTeamMultiFragment) {

        } else {
            getSupportFragmentManager().popBackStack();
        }
    }

    private void setFullScreen() {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // OR sets only the fullscreen bit; setNotFullScreen ANDs with its complement to clear just
        // that bit and keep the other window flags.
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    private void setNotFullScreen() {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attrs);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    /**
     * Unlike the other dismiss sites, it also checks isShowing before dismissing.
     */
    private void dissmissLoginDialog() {
        if (loginDialog != null && loginDialog.isShowing()) {
            loginDialog.dismiss();
        }

    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; then the skip path sets isJump so the timer's
        // pending finish cannot start the service again, cancels the timer and finishes.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tvCountTime:
                isJump = true;
                LoginManager.getInstance().startMessageService(this);
                tvCountTime.setVisibility(View.GONE);
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                finish();

                break;
        }
    }

    private boolean checkDex() {

        // Expected CRC-32 stored as an encoded resource string, decoded and parsed as a long.
        String crcStr = DESEncryptUtil.decode(getString(R.string.crc));
        long crc = Long.parseLong(crcStr);

        try {
            // The CRC of classes.dex comes from the zip directory of the installed APK at the
            // package code path. The method returns false only on a match; an IOException falls
            // through to true.
            ZipFile zf = new ZipFile(getApplicationContext().getPackageCodePath());
            ZipEntry ze = zf.getEntry("classes.dex");
            MyLogger.getLogger(getClass().getName()).d("ze = " + String.valueOf(ze.getCrc()));
            MyLogger.getLogger(getClass().getName()).d("crc = " + crc);
            if(ze.getCrc() == crc){
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * The single confirm button ends this app's own process through killProcess on myPid.
     */
    private void illeglalUpdate() {
        Dialog illealDialog = DialogFactory.getSingleConfirmDialog(this, "提示",
                getString(R.string.illegalUpdate), getString(android.R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                });

        illealDialog.show();
    }

    /**
     * Only checked when the package name is the expected one; any other package name returns true.
     * If reading the signature throws, sig stays 0, and the result is false only when sig equals
     * the decoded hash.
     */
    private boolean checkSignature() {
        boolean result = true;
        PackageManager pm = getPackageManager();
        String packageName = getPackageName();
        if (packageName.equals("com.evrerel.qidian")) {
            int sig = 0;
            try {
                sig = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures[0].hashCode();
            } catch (Exception e) {
                e.printStackTrace();
            }
            String signature = DESEncryptUtil.decode(SIGNATURE);
            int sigHash = 0;
            if (!TextUtils.isEmpty(signature)) {
                sigHash = Integer.parseInt(signature);
            }
            MyLogger.getLogger(getClass().getName()).d("sigHash = " + sigHash + " sig = " + sig);
            if(sig == sigHash){
                result = false;
            }
        }
        return result;
    }
}
