/*
 * Sends three sign-up requests to the server through HttpEqClient and reports each outcome
 * asynchronously as an EventBus event rather than a return value. registerAccount posts name,
 * phone and verification code, and on a token-bearing reply stores a new Account in AccountManager
 * before posting success. createNewTeam posts a company name and invite code and forwards the
 * returned corp_id. registerPsw PUTs a password and reports success when user_id comes back. In
 * every handler, a transport failure, a body without the expected key, and an unparseable body all
 * end in a FAIL event.
 */
package com.evrerel.qidian.main.manager;

import com.evrerel.qidian.app.event.main.CreateResponseEvent;
import com.evrerel.qidian.app.event.main.RegisterPswEvent;
import com.evrerel.qidian.app.event.main.RegisterResponseEvent;
import com.evrerel.qidian.common.utils.MyLogger;
import com.evrerel.qidian.common.utils.app.HttpEqClient;
import com.evrerel.qidian.main.bean.Account;
import com.evrerel.qidian.main.bean.RegstierInfo;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public class RegisterManager {
    /**
     * Shared instance, created lazily on the first getInstance call.
     */
    private static RegisterManager mRegisterManager;

    /**
     * Private so that getInstance is the only way to obtain a manager.
     */
    private RegisterManager(){
    }

    public static RegisterManager getInstance(){
        // The outer check skips locking once the instance exists. The inner check stops a thread
        // that waited on the lock from creating a second instance.
        if (mRegisterManager == null){
            synchronized (RegisterManager.class){
                if (mRegisterManager == null){
                    mRegisterManager = new RegisterManager();
                }
            }
        }
        return mRegisterManager;
    }

    /**
     * 注册帐号
     */
    public void registerAccount(RegstierInfo regstierInfo, String verify_code) {
        // The name and phone values come from RegstierInfo's getName and getTel.
        RequestParams requestParams = new RequestParams();
        requestParams.add("name", regstierInfo.getName());
        requestParams.add("phone", regstierInfo.getTel());
        requestParams.add("verify_code", verify_code);
        // The call returns at once, so callers learn the outcome only through
        // RegisterResponseEvent.
        HttpEqClient.post("/neas_sc/v1/users", requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // The loopj handler calls onFailure both for network errors and for non-2xx
                // statuses. The raw body, which may be null, becomes the event message.
                MyLogger.getLogger().d("RegisterManager:registerAccount:failure [" + statusCode + "]" + responseString);
                EventBus.getDefault().post(new RegisterResponseEvent(RegisterResponseEvent.REGISTER_REPONSE_FAIL, responseString));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    // A 2xx reply can still describe an error, so success means the "error" key is
                    // absent.
                    if (!jsonObject.has("error")) {
                        // the response carries the tokens, so it is not logged
                        MyLogger.getLogger().d("RegisterManager:registerAccount:success [" + statusCode + "]");
                        // For example,
                        // {"user_id":"42","token_info":{"access_token":"a","refresh_token":"r","expires_in":7200}}
                        // yields an Account with user id "42" and expiresIn 7200. A missing
                        // user_id or token field throws before AccountManager is updated.
                        if (jsonObject.has("token_info")) {
                            //将信息存入account
                            Account account = new Account();
                            account.setUserId(jsonObject.getString("user_id"));
                            account.setAccess_token(jsonObject.getJSONObject("token_info").getString("access_token"));
                            account.setRefresh_token(jsonObject.getJSONObject("token_info").getString("refresh_token"));
                            // getLong accepts either a JSON number or a numeric string.
                            account.setExpiresIn(jsonObject.getJSONObject("token_info").getLong("expires_in"));
                            //更新全局帐号信息
                            AccountManager.getInstance().setAccount(account);
                            // Subscribers receive the full raw response, not just the parsed
                            // fields.
                            EventBus.getDefault().post(new RegisterResponseEvent(RegisterResponseEvent.REGISTER_REPONSE_SUCCESS, responseString));
                        } else {
                            EventBus.getDefault().post(new RegisterResponseEvent(RegisterResponseEvent.REGISTER_REPONSE_FAIL, "token_info 不存在!"));
                        }
                    } else {
                        // error_description is optional. Without it the failure message is an
                        // empty string.
                        EventBus.getDefault().post(new RegisterResponseEvent(RegisterResponseEvent.REGISTER_REPONSE_FAIL, jsonObject.has("error_description") ? jsonObject.getString("error_description") : ""));
                    }
                } catch (Exception e) {
                    // Any exception inside the try, including a missing key, is reported with this
                    // one generic message.
                    EventBus.getDefault().post(new RegisterResponseEvent(RegisterResponseEvent.REGISTER_REPONSE_FAIL, "JSON parsing failure"));
                    MyLogger.getLogger().e("RegisterManager:registerAccount:JSON parsing failure" + e.toString());
                }
            }
        });
    }

    public void createNewTeam(String corp_name, String invite_code) {
        RequestParams requestParams = new RequestParams();
        requestParams.add("corp_name", corp_name);
        // The invite code is sent under the key "code".
        requestParams.add("code", invite_code);
        HttpEqClient.post("/neas_sc/v1/user/corps/", requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                MyLogger.getLogger().d("RegisterManager:createNewTeam:failure [" + statusCode + "]" + responseString);
                EventBus.getDefault().post(new CreateResponseEvent(CreateResponseEvent.CREATE_REPONSE_FAIL, responseString));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    // Unlike registerAccount, success here is detected by the presence of corp_id
                    // rather than the absence of "error".
                    if (jsonObject.has("corp_id")) {
                        MyLogger.getLogger().d("RegisterManager:createNewTeam:success [" + statusCode + "]" + responseString);
                        // getString also turns a numeric corp_id into text, so subscribers always
                        // get a String.
                        EventBus.getDefault().post(new CreateResponseEvent(CreateResponseEvent.CREATE_REPONSE_SUCCESS, jsonObject.getString("corp_id")));
                    } else {
                        EventBus.getDefault().post(new CreateResponseEvent(CreateResponseEvent.CREATE_REPONSE_FAIL, jsonObject.has("error_description") ? jsonObject.getString("error_description") : ""));
                    }
                } catch (Exception e) {
                    EventBus.getDefault().post(new CreateResponseEvent(CreateResponseEvent.CREATE_REPONSE_FAIL, "JSON parsing failure"));
                    MyLogger.getLogger().e("RegisterManager:createNewTeam:JSON parsing failure" + e.toString());
                }
            }
        });
    }

    /**
     * 设置帐号密码
     */
    public void registerPsw(String password) {
        RequestParams requestParams = new RequestParams();
        requestParams.add("password", password);
        // PUT on the user resource with only the password field. The handler follows the same
        // success and failure pattern as the two calls above.
        HttpEqClient.put("/neas_sc/v1/user", requestParams, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                MyLogger.getLogger().d("RegisterManager:registerPsw:failure [" + statusCode + "]" + responseString);
                // Password results reuse the CREATE_REPONSE_* constants defined on
                // RegisterPswEvent.
                EventBus.getDefault().post(new RegisterPswEvent(RegisterPswEvent.CREATE_REPONSE_FAIL, responseString));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    // A returned user_id is the only success signal. The whole body is forwarded
                    // rather than the id alone.
                    if (jsonObject.has("user_id")) {
                        MyLogger.getLogger().d("RegisterManager:registerPsw:success [" + statusCode + "]" + responseString);
                        EventBus.getDefault().post(new RegisterPswEvent(RegisterPswEvent.CREATE_REPONSE_SUCCESS, responseString));
                    } else {
                        EventBus.getDefault().post(new RegisterPswEvent(RegisterPswEvent.CREATE_REPONSE_FAIL, jsonObject.has("error_description") ? jsonObject.getString("error_description") : ""));
                    }
                } catch (Exception e) {
                    // A body that is not JSON, for example an HTML error page sent with a 2xx
                    // status, ends up here.
                    EventBus.getDefault().post(new RegisterPswEvent(RegisterPswEvent.CREATE_REPONSE_FAIL, "JSON parsing failure"));
                    MyLogger.getLogger().e("RegisterManager:registerPsw:JSON parsing failure" + e.toString());
                }
            }
        });
    }


}
