package com.evrerel.qidian.main.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.evrerel.qidian.app.RCSApp;
import com.evrerel.qidian.app.event.base.ErrorEvent;
import com.evrerel.qidian.app.event.main.AccountPermissionEvent;
import com.evrerel.qidian.app.event.main.AccountUpdateEvent;
import com.evrerel.qidian.app.event.main.AdminApproveEvent;
import com.evrerel.qidian.app.event.main.AdminApproveOperateEvent;
import com.evrerel.qidian.app.event.main.CorpJoinEvent;
import com.evrerel.qidian.app.event.main.CreateResponseEvent;
import com.evrerel.qidian.app.event.main.FeedbackEvent;
import com.evrerel.qidian.app.event.main.GetCorpEvent;
import com.evrerel.qidian.common.utils.MyLogger;
import com.evrerel.qidian.common.utils.app.HttpEqClient;
import com.evrerel.qidian.main.bean.Account;
import com.evrerel.qidian.main.bean.Permission;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

import cz.msebera.android.httpclient.Header;
import de.greenrobot.event.EventBus;

/**
 * 帐号管理：当前登录帐号（内存中一份，持久化在 getPreferences() 里，由 Account.save/loadAccount 读写），
 * 登录权限、token 刷新，以及帐号相关的请求。请求结果通过 EventBus 发出。
 */
public class AccountManager {

    private static final String PREFERENCES_NAME = "account";

    private static AccountManager mAccountManager;
    private Account mAccount;
    private Permission loginPermission;
    private volatile boolean isRefreshToken = false;

    private AccountManager() {
    }

    public static AccountManager getInstance() {
        if (mAccountManager == null) {
            synchronized (AccountManager.class) {
                if (mAccountManager == null) {
                    mAccountManager = new AccountManager();
                }
            }
        }
        return mAccountManager;
    }

    public SharedPreferences getPreferences() {
        return RCSApp.getInstance().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 当前帐号；内存中没有时从本地读取上次保存的帐号，没有保存过则为 null（未登录）。
     */
    public synchronized Account getAccount() {
        if (mAccount == null) {
            initAccount();
        }
        return mAccount;
    }

    public synchronized void setAccount(Account account) {
        this.mAccount = account;
    }

    /**
     * 从本地重新读取帐号。
     */
    public synchronized void initAccount() {
        if (TextUtils.isEmpty(getPreferences().getString("userId", ""))) {
            mAccount = null;
            return;
        }
        Account account = Account.getAccountFromSp();
        mAccount = TextUtils.isEmpty(account.getUserId()) ? null : account;
    }

    public synchronized void removeDefaultAccout() {
        Account account = getAccount();
        if (account != null) {
            account.delete();
        }
        mAccount = null;
        loginPermission = null;
    }

    public Permission getLoginPermission() {
        return loginPermission;
    }

    /**
     * 获取登录帐号的权限，结果为 AccountPermissionEvent。
     */
    public void getPermission() {
        HttpEqClient.get(HttpEqClient.Account.PERMISSION, null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                MyLogger.getLogger().d("AccountManager:getPermission:failure [" + statusCode + "]" + responseString);
                AccountPermissionEvent event = new AccountPermissionEvent();
                event.setIsSucceed(false);
                EventBus.getDefault().post(event);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                AccountPermissionEvent event = new AccountPermissionEvent();
                try {
                    MyLogger.getLogger().d("AccountManager:getPermission:onSuccess [" + statusCode + "]" + responseString);
                    Permission permission = JSON.parseObject(responseString, Permission.class);
                    loginPermission = permission;
                    Account account = getAccount();
                    if (permission != null && account != null) {
                        RCSApp.getInstance().getPreferences().edit()
                                .putBoolean(account.getUserId() + "_USER_ISTELCONF", permission.isTelconf()).commit();
                    }
                    event.setIsSucceed(permission != null);
                } catch (Exception e) {
                    MyLogger.getLogger().e("AccountManager:getPermission:JSON parsing failure" + e.toString());
                    event.setIsSucceed(false);
                }
                EventBus.getDefault().post(event);
            }
        });
    }

    public boolean isRefreshToken() {
        return isRefreshToken;
    }

    /**
     * access token 失效（401 invalid_token）时用 refresh token 换新的 token，成功后重发原请求；
     * 失败时原请求的 handler 收到失败。
     */
    public void autoRefreshAccessToken(final HttpEqClient.HttpType httpType, final String url,
                                       final RequestParams params, final long ifModifiedSince,
                                       final TextHttpResponseHandler responseHandler) {
        final Account account = getAccount();
        if (account == null) {
            if (responseHandler != null) {
                responseHandler.onFailure(401, null, "", null);
            }
            return;
        }
        isRefreshToken = true;
        RequestParams requestParams = new RequestParams();
        requestParams.add("grant_type", "refresh_token");
        requestParams.add("refresh_token", account.getRefresh_token());
        HttpEqClient.post(HttpEqClient.Account.OAUTH_TOKEN, requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                MyLogger.getLogger().d("AccountManager:autoRefreshAccessToken:failure [" + statusCode + "]" + responseString);
                isRefreshToken = false;
                if (responseHandler != null) {
                    responseHandler.onFailure(statusCode, headers, responseString, throwable);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    MyLogger.getLogger().d("AccountManager:autoRefreshAccessToken:onSuccess [" + statusCode + "]");
                    com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(responseString);
                    account.setAccess_token(jsonObject.getString("access_token"));
                    if (jsonObject.containsKey("refresh_token")) {
                        account.setRefresh_token(jsonObject.getString("refresh_token"));
                    }
                    if (jsonObject.containsKey("expires_in")) {
                        account.setExpiresIn(jsonObject.getLongValue("expires_in"));
                    }
                    account.save();
                } catch (Exception e) {
                    MyLogger.getLogger().e("AccountManager:autoRefreshAccessToken:JSON parsing failure" + e.toString());
                    isRefreshToken = false;
                    if (responseHandler != null) {
                        responseHandler.onFailure(statusCode, headers, responseString, e);
                    }
                    return;
                }
                isRefreshToken = false;
                switch (httpType) {
                    case GET:
                        HttpEqClient.get(url, params, ifModifiedSince, responseHandler);
                        break;
                    case POST:
                        HttpEqClient.post(url, params, responseHandler);
                        break;
                    case PUT:
                        HttpEqClient.put(url, params, responseHandler);
                        break;
                    case DELETE:
                        HttpEqClient.delete(url, params, responseHandler);
                        break;
                }
            }
        });
    }

    /**
     * 手机通讯录里的号码，以 "," 分隔。
     */
    public String getPhoneContacts() {
        Set<String> numbers = new LinkedHashSet<>();
        Cursor cursor = null;
        try {
            cursor = RCSApp.getInstance().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String number = cursor.getString(0);
                    if (!TextUtils.isEmpty(number)) {
                        number = number.replaceAll("[^0-9]", "");
                        if (number.startsWith("86") && number.length() == 13) {
                            number = number.substring(2);
                        }
                        if (!TextUtils.isEmpty(number)) {
                            numbers.add(number);
                        }
                    }
                }
            }
        } catch (Exception e) {
            MyLogger.getLogger().e("AccountManager:getPhoneContacts", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return TextUtils.join(",", numbers);
    }

    /**
     * 按通讯录号码查找可加入的企业，结果为 GetCorpEvent（JSON 数组 [{corp_id,corp_name,count,user_state}]）。
     */
    public void getCorplistByContacts(String phoneContacts, String phone) {
        RequestParams requestParams = new RequestParams();
        requestParams.add("contacts", phoneContacts);
        requestParams.add("phone", phone);
        HttpEqClient.post(HttpEqClient.HTTPRES + "corps/by_contacts", requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                MyLogger.getLogger().d("AccountManager:getCorplistByContacts:failure [" + statusCode + "]" + responseString);
                EventBus.getDefault().post(new GetCorpEvent(GetCorpEvent.CREATE_REPONSE_FAIL, responseString));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                MyLogger.getLogger().d("AccountManager:getCorplistByContacts:onSuccess [" + statusCode + "]" + responseString);
                EventBus.getDefault().post(new GetCorpEvent(GetCorpEvent.CREATE_REPONSE_SUCCESS, responseString));
            }
        });
    }

    /**
     * 申请加入企业，结果为 CorpJoinEvent（失败时消息为企业 id）。
     */
    public void applyJoinCorp(final String corpId) {
        RequestParams requestParams = new RequestParams();
        requestParams.add("action", "apply");
        HttpEqClient.post(String.format(HttpEqClient.Register.APPLY_INVITE_JOIN_IN, corpId), requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                MyLogger.getLogger().d("AccountManager:applyJoinCorp:failure [" + statusCode + "]" + responseString);
                EventBus.getDefault().post(new CorpJoinEvent(CorpJoinEvent.CREATE_REPONSE_FAIL, corpId));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                MyLogger.getLogger().d("AccountManager:applyJoinCorp:onSuccess [" + statusCode + "]" + responseString);
                EventBus.getDefault().post(new CorpJoinEvent(CorpJoinEvent.CREATE_REPONSE_SUCCESS, responseString));
            }
        });
    }

    /**
     * 管理员获取加入企业的申请，结果为 AdminApproveEvent。
     */
    public void getAdminCheck(String corpId) {
        HttpEqClient.get(String.format(HttpEqClient.Register.APPLY_INVITE_JOIN_IN, corpId), null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                MyLogger.getLogger().d("AccountManager:getAdminCheck:failure [" + statusCode + "]" + responseString);
                EventBus.getDefault().post(new AdminApproveEvent(AdminApproveEvent.ADMIN_APPROVE_REPONSE_FAIL, responseString));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                EventBus.getDefault().post(new AdminApproveEvent(AdminApproveEvent.ADMIN_APPROVE_REPONSE_SUCCESS, responseString));
            }
        });
    }

    public void approveJoinCorp(String uid, int position) {
        operateJoinCorp(uid, position, AdminApproveOperateEvent.ADMIN_OPERATE_APPROVE);
    }

    public void denyJoinCorp(String uid, int position) {
        operateJoinCorp(uid, position, AdminApproveOperateEvent.ADMIN_OPERATE_DENY);
    }

    private void operateJoinCorp(String uid, final int position, final int operate) {
        String corpId = String.valueOf(getAccount().getLoginCorporation().getCorp_id());
        RequestParams requestParams = new RequestParams();
        requestParams.add("approve", operate == AdminApproveOperateEvent.ADMIN_OPERATE_APPROVE ? "1" : "0");
        HttpEqClient.put(String.format(HttpEqClient.User.USER_DELETE_FROM_CROP, corpId, uid), requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                MyLogger.getLogger().d("AccountManager:operateJoinCorp:failure [" + statusCode + "]" + responseString);
                EventBus.getDefault().post(new AdminApproveOperateEvent(operate, AdminApproveOperateEvent.ADMIN_OPERATE_REPONSE_FAIL, responseString, position));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                EventBus.getDefault().post(new AdminApproveOperateEvent(operate, AdminApproveOperateEvent.ADMIN_OPERATE_REPONSE_SUCCESS, responseString, position));
            }
        });
    }

    /**
     * 修改姓名，结果为 AccountUpdateEvent(TYPE_UPDATE_NAME, 0|1)；成功后本地联系人同步改名。
     */
    public void updateAccountName(final String name) {
        RequestParams requestParams = new RequestParams();
        requestParams.add("name", name);
        HttpEqClient.put(HttpEqClient.Account.USER, requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                MyLogger.getLogger().d("AccountManager:updateAccountName:failure [" + statusCode + "]" + responseString);
                EventBus.getDefault().post(new AccountUpdateEvent(AccountUpdateEvent.TYPE_UPDATE_NAME, AccountUpdateEvent.ACCOUNT_UPDATE_REPONSE_FAIL));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    getAccount().setName(name);
                } catch (Exception e) {
                    MyLogger.getLogger().e("AccountManager:updateAccountName", e);
                }
                EventBus.getDefault().post(new AccountUpdateEvent(AccountUpdateEvent.TYPE_UPDATE_NAME, AccountUpdateEvent.ACCOUNT_UPDATE_REPONSE_SUCCESS));
            }
        });
    }

    /**
     * 修改密码，结果为 CreateResponseEvent(0|1)。
     */
    public void updateAccountPsw(String password) {
        RequestParams requestParams = new RequestParams();
        requestParams.add("password", password);
        HttpEqClient.put(HttpEqClient.Account.USER, requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                MyLogger.getLogger().d("AccountManager:updateAccountPsw:failure [" + statusCode + "]" + responseString);
                EventBus.getDefault().post(new CreateResponseEvent(CreateResponseEvent.CREATE_REPONSE_FAIL, HttpEqClient.getErrorStr(responseString)));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                EventBus.getDefault().post(new CreateResponseEvent(CreateResponseEvent.CREATE_REPONSE_SUCCESS, responseString));
            }
        });
    }

    /**
     * 上传头像，结果为 CreateResponseEvent(0|1)；成功后更新头像时间。
     */
    public void uploadAccountPortrait(File file) {
        try {
            HttpEqClient.uploadFile(file, HttpEqClient.getAbsoluteUrl(HttpEqClient.Account.PORTRAIT), new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    MyLogger.getLogger().d("AccountManager:uploadAccountPortrait:failure [" + statusCode + "]" + responseString);
                    EventBus.getDefault().post(new CreateResponseEvent(CreateResponseEvent.CREATE_REPONSE_FAIL, responseString));
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    try {
                        getAccount().setAvatarTime(System.currentTimeMillis());
                    } catch (Exception e) {
                        MyLogger.getLogger().e("AccountManager:uploadAccountPortrait", e);
                    }
                    EventBus.getDefault().post(new CreateResponseEvent(CreateResponseEvent.CREATE_REPONSE_SUCCESS, responseString));
                }
            });
        } catch (Exception e) {
            MyLogger.getLogger().e("AccountManager:uploadAccountPortrait", e);
            EventBus.getDefault().post(new CreateResponseEvent(CreateResponseEvent.CREATE_REPONSE_FAIL, e.getMessage()));
        }
    }

    /**
     * 意见反馈，成功为 FeedbackEvent，失败为 ErrorEvent。
     */
    public void submitFeedback(String content) {
        RequestParams requestParams = new RequestParams();
        requestParams.add("content", content);
        HttpEqClient.post(HttpEqClient.Account.FEEDBACK, requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                MyLogger.getLogger().d("AccountManager:submitFeedback:failure [" + statusCode + "]" + responseString);
                EventBus.getDefault().post(new ErrorEvent(HttpEqClient.getErrorStr(responseString)));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                FeedbackEvent event = new FeedbackEvent();
                event.setIsSucceed(true);
                EventBus.getDefault().post(event);
            }
        });
    }

    /**
     * 记下企业信息最近一次从服务器更新的时间。
     */
    public void setUpdateCorporationTime() {
        getPreferences().edit().putLong("update_corporation_time", System.currentTimeMillis()).commit();
    }

    /*
     * 以下开关决定团队/帐号的哪些项可以修改或显示；本版本对所有帐号一律开放。
     */
    public boolean isTeamCantEdit() {
        return false;
    }

    public boolean isEditAccountTel() {
        return true;
    }

    public boolean isEditTeamMember() {
        return true;
    }

    public boolean isEditTeamExit() {
        return true;
    }

    public boolean isShowAccountBuy() {
        return true;
    }

    public boolean isShowTelBuy() {
        return true;
    }

    public boolean isEditTeamName() {
        return true;
    }
}
