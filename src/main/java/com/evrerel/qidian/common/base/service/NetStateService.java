/*
 * Runs as an unbound background service that drives account setup after login, from connectivity
 * broadcasts and EventBus events. When a network becomes available and the stored offlineLogin
 * flag is set, it re-requests login for the account's corporation. Events chain in order: a
 * successful login response of request type 3 fetches user info. Loaded or changed user info
 * fetches permissions. Delete and close results are re-posted as AccountUpdateEvent. A successful
 * permission check starts MessageService and clears offlineLogin. onCreate registers the receiver
 * and the EventBus subscription, and onDestroy removes them.
 */
package com.evrerel.qidian.common.base.service;

import android.app.Dialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.util.Log;

import com.evrerel.qidian.app.RCSApp;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.app.event.contact.ContactUserInfoEvent;
import com.evrerel.qidian.app.event.main.AccountPermissionEvent;
import com.evrerel.qidian.app.event.main.AccountUpdateEvent;
import com.evrerel.qidian.app.event.main.LoginResponseEvent;
import com.evrerel.qidian.common.utils.MyLogger;
import com.evrerel.qidian.contact.ContactMgr;
import com.evrerel.qidian.main.bean.Account;
import com.evrerel.qidian.main.manager.AccountManager;
import com.evrerel.qidian.main.manager.LoginManager;
import com.evrerel.qidian.message.service.MessageService;

import de.greenrobot.event.EventBus;

public class NetStateService extends Service {

    private NetworkInfo info;
    private ConnectivityManager connectivityManager;
    private boolean offlineLogin;
    /**
     * Reacts only to connectivity changes. A null active network means no connection, so nothing
     * is done.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                info = connectivityManager.getActiveNetworkInfo();
                if (info != null && info.isAvailable()) {
                    info.getTypeName();
                    // Read fresh on every change, so the permission step that clears it stops
                    // further login retries.
                    offlineLogin = AccountManager.getInstance().getPreferences().getBoolean("offlineLogin", false);
                    if(offlineLogin){
                        MyLogger.getLogger().e("### When network is available, request the login corporation again for user logined offline last time. ###");
                        Account account = AccountManager.getInstance().getAccount();
                        // Skips the retry when there is no account or no login corporation to
                        // re-request.
                        if (account != null && account.getLoginCorporation() != null) {
                            LoginManager.getInstance().setLogingetCorporation(account.getLoginCorporation().getCorp_id());
                        }
                    }

                }
            }
        }
    };
    private Dialog mInCompanyDialog;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mReceiver, mFilter);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
        EventBus.getDefault().unregister(this);
        stopSelf();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * EventBus delivers every posted IEventType here on the main thread, and the handler branches
     * by runtime type. Other event classes are ignored.
     */
    public void onEventMainThread(IEventType event) {
        if (event instanceof LoginResponseEvent) {
            LoginResponseEvent e = (LoginResponseEvent) event;
            // Only request type 3 combined with response type 0 starts user-info loading. Any
            // other combination is ignored.
            if (e.getRequest_type() == 3 && e.getResponse_type() == 0) {
                Log.e("netstate", "初始化相关数据");
                ContactMgr.getInstance().getUserInfo();
            }
        } else if (event instanceof ContactUserInfoEvent) {
            ContactUserInfoEvent e = (ContactUserInfoEvent) event;
            if (e.getType() == ContactUserInfoEvent.LOAD_CHANGE || e.getType() == ContactUserInfoEvent.LOAD_SUCCESS) {
                AccountManager.getInstance().getPermission();
            } else if (e.getType() == ContactUserInfoEvent.DELETE_ACCOUNT) {
                Log.e("netstate", "DELETE_ACCOUNT");
                AccountUpdateEvent accountUpdateEvent = new AccountUpdateEvent(AccountUpdateEvent.TYPE_DELETE, AccountUpdateEvent.ACCOUNT_UPDATE_REPONSE_SUCCESS);
                EventBus.getDefault().post(accountUpdateEvent);
            } else if (e.getType() == ContactUserInfoEvent.CLOSE_ACCOUNT) {
                Log.e("netstate", "CLOSE_ACCOUNT");
                AccountUpdateEvent accountUpdateEvent = new AccountUpdateEvent(AccountUpdateEvent.TYPE_CLOSE, AccountUpdateEvent.ACCOUNT_UPDATE_REPONSE_SUCCESS);
                EventBus.getDefault().post(accountUpdateEvent);
            }
        } else if (event instanceof AccountPermissionEvent) {
            AccountPermissionEvent e = (AccountPermissionEvent) event;
            if (e.isSucceed()) {
                //权限校验通过，启动IM服务
                Log.e("netstate", "permission seccued");
                // The service id joins the user id and corp id with an underscore: user 42 in corp
                // 7 gives "42_7". The account and its login corporation must be non-null here.
                MessageService.startMessageService(RCSApp.getInstance(),
                        AccountManager.getInstance().getAccount().getUserId() + "_" + AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id(), "123456");
                // commit writes the flag synchronously, so a connectivity change that arrives
                // right after this no longer triggers a login retry.
                AccountManager.getInstance().getPreferences().edit().putBoolean("offlineLogin",false).commit();
            }
        }
    }
}
