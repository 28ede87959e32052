/*
 * Wraps the app's invitation and sign-in HTTP calls behind one lazily created shared instance.
 * Each public method builds a path under /neas_sc/v1 from the current account's user id (plus, for
 * some calls, a corporation id), then sends it through HttpEqClient with an anonymous
 * TextHttpResponseHandler. Results never come back as return values: the handlers parse the body
 * with fastjson and post events on the default EventBus. Invite calls report failures as a generic
 * ErrorEvent, while sign-in and exchange calls post a SigninEvent tagged with an EventType and a
 * SUCCESS or FAIL flag. Apart from the singleton, the object keeps no request state.
 */
package com.evrerel.qidian.present.manager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evrerel.qidian.app.db.bean.Contact;
import com.evrerel.qidian.app.event.base.ErrorEvent;
import com.evrerel.qidian.app.event.present.InvitedEvent;
import com.evrerel.qidian.app.event.present.RecommandAllowEvent;
import com.evrerel.qidian.app.event.present.RecommandConfirmEvent;
import com.evrerel.qidian.app.event.present.RecommandEvent;
import com.evrerel.qidian.app.event.present.RecommandRecordEvent;
import com.evrerel.qidian.app.event.present.SigninEvent;
import com.evrerel.qidian.common.utils.MyLogger;
import com.evrerel.qidian.common.utils.app.HttpEqClient;
import com.evrerel.qidian.main.bean.Account;
import com.evrerel.qidian.main.bean.Corporation;
import com.evrerel.qidian.main.manager.AccountManager;
import com.evrerel.qidian.present.bean.ExchangeRecordBean;
import com.evrerel.qidian.present.bean.RecommandBean;
import com.evrerel.qidian.present.bean.RecommandRecordBean;
import com.evrerel.qidian.present.bean.SigninBean;
import com.evrerel.qidian.teleconference.bean.ErrorBean;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Stateless request dispatcher, so one shared instance can serve every screen; callers subscribe
 * on EventBus for the outcomes.
 */
public class ActivityManager {

    /**
     * Set once by getInstance and reused for the rest of the process.
     */
    private static ActivityManager instance;

    private ActivityManager() {

    }

    /**
     * Creates the instance on first use; the second null check inside the lock stops two threads
     * that both passed the first check from each building one.
     */
    public static ActivityManager getInstance() {
        if (instance == null) {
            synchronized (ActivityManager.class) {
                if (instance == null) {
                    instance = new ActivityManager();
                }
            }
        }
        return instance;
    }

    /**
     * Fixed JSON text whose top-level "invites" array has the same shape that queryInviteRecord
     * reads into RecommandRecordBean objects.
     */
    String responseString = "{\"invites\":[{\"confirm\":0,\"invite_time\":1461049673000,\"invitee\":[\"1590078677945346\"],\"name\":\"\u5f20\u4e09\",\"user_id\":\"1557178917668864\"},{\"confirm\":0,\"invite_time\":1461049371000,\"invitee\":[\"1590078677945346\"],\"name\":\"\u5f20\u4e09\",\"user_id\":\"1557178917668864\"},{\"confirm\":0,\"invite_time\":1461049673000,\"invitee\":[\"1590078677945348\"],\"name\":\"\u5f20\u4e09\",\"user_id\":\"1557178917668864\"}]}";

    /**
     * Asks which users may be invited within the given corporation, using that corporation's id
     * rather than the account's login corporation, and posts the list as a RecommandAllowEvent.
     */
    public void getInviteAllow(Corporation corporation) {
        StringBuilder builder = new StringBuilder("/neas_sc/v1");
        builder.append("/invite/");
        Account account = AccountManager.getInstance().getAccount();
        // Resulting path: /neas_sc/v1/invite/{corp_id}/{user_id}/users_allow.
        builder.append(corporation.getCorp_id()).append("/").append(account.getUserId()).append("/").append("users_allow");
        HttpEqClient.get(builder.toString(), null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String s, Throwable throwable) {
                MyLogger.getLogger().d("ActivityManager:getAllowed:failure [" + statusCode + "]" + s);
                // getErrorStr falls back to an empty string when the body is not a readable error
                // object, so the ErrorEvent may carry empty text.
                String error = getErrorStr(s);
                EventBus.getDefault().post(new ErrorEvent(error));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String s) {
                MyLogger.getLogger().d("ActivityManager:getAllowed:succeed [" + statusCode + "]" + s);
                // Stays null if the body lacks "user_lists" or does not parse, and the event is
                // then posted with null, so listeners must accept a null list.
                List<RecommandBean> datas = null;
                try {
                    // The array is re-serialised to text and parsed again, which is how fastjson
                    // turns the raw value into typed RecommandBean objects.
                    String str = JSON.parseObject(s).get("user_lists").toString();
                    datas = JSON.parseArray(str, RecommandBean.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                EventBus.getDefault().post(new RecommandAllowEvent(datas));
            }
        });
    }

    /**
     * Sends the chosen contacts' uids as one comma-joined form field and posts a bare
     * RecommandEvent on success.
     */
    public void inviteUser(List<Contact> users) {
        // The early return matters: with no contacts the builder would be empty and
        // deleteCharAt(-1) would throw.
        if (users == null || users.isEmpty()) {
            return;
        }
        StringBuilder builder = new StringBuilder("/neas_sc/v1");
        builder.append("/invite/");
        Account account = AccountManager.getInstance().getAccount();
        // Unlike getInviteAllow, the corporation comes from the account's login corporation.
        builder.append(account.getLoginCorporation().getCorp_id()).append("/").append(account.getUserId()).append("/").append("invite_users");
        StringBuilder userBuilder = new StringBuilder();
        for (Contact contact : users) {
            userBuilder.append(contact.getUid()).append(",");
        }
        // Drops the trailing separator, so uids 7 and 9 give "7,9," and then "7,9".
        userBuilder.deleteCharAt(userBuilder.length() - 1);
        RequestParams params = new RequestParams();
        params.put("invite_users", userBuilder.toString());
        HttpEqClient.post(builder.toString(), params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String s, Throwable throwable) {
                MyLogger.getLogger().d("ActivityManager:inviteUser:failure [" + statusCode + "]" + s);
                String error = getErrorStr(s);
                EventBus.getDefault().post(new ErrorEvent(error));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String s) {
                MyLogger.getLogger().d("ActivityManager:inviteUser:succeed [" + statusCode + "]" + s);
                EventBus.getDefault().post(new RecommandEvent());
            }
        });
    }

    /**
     * Fetches the invitations this user has sent and posts them as a RecommandRecordEvent, with
     * null when the body cannot be read.
     */
    public void queryInviteRecord(){
        StringBuilder builder = new StringBuilder("/neas_sc/v1");
        builder.append("/invite/");
        Account account = AccountManager.getInstance().getAccount();
        // This path has no corporation segment: /neas_sc/v1/invite/{user_id}/invite.
        builder.append(account.getUserId()).append("/").append("invite");
        HttpEqClient.get(builder.toString(), null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String s, Throwable throwable) {
                MyLogger.getLogger().d("ActivityManager:queryInviteRecord:failure [" + statusCode + "]" + s);
                String error = getErrorStr(s);
                EventBus.getDefault().post(new ErrorEvent(error));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String s) {
                MyLogger.getLogger().d("ActivityManager:queryInviteRecord:succeed [" + statusCode + "]" + s);
                List<RecommandRecordBean> datas = null;
                try {
                    // Reads the "invites" array; a missing key makes get return null, toString
                    // throws, and datas stays null.
                    datas = JSON.parseArray(JSON.parseObject(s).get("invites").toString(), RecommandRecordBean.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                EventBus.getDefault().post(new RecommandRecordEvent(datas));
            }
        });
    }

    /**
     * Fetches the invitations this user has received, reusing RecommandRecordBean for each entry,
     * and posts them as an InvitedEvent.
     */
    public void getInvited(){
        StringBuilder builder = new StringBuilder("/neas_sc/v1");
        builder.append("/invite/");
        Account account = AccountManager.getInstance().getAccount();
        builder.append(account.getUserId()).append("/invited");
        HttpEqClient.get(builder.toString(), null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String s, Throwable throwable) {
                MyLogger.getLogger().d("ActivityManager:getInvited:failure [" + statusCode + "]" + s);
                String error = getErrorStr(s);
                EventBus.getDefault().post(new ErrorEvent(error));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String s) {
                MyLogger.getLogger().d("ActivityManager:getInvited:succeed [" + statusCode + "]" + s);
                List<RecommandRecordBean> datas = null;
                try {
                    // The key is "invited by" with a space, and it must match the server's field
                    // name exactly or the list comes back null.
                    datas = JSON.parseArray(JSON.parseObject(s).get("invited by").toString(), RecommandRecordBean.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                EventBus.getDefault().post(new InvitedEvent(datas));
            }
        });
    }

    /**
     * Confirms one invitation record; the path comes entirely from the record's user_id and
     * invitee, so no account lookup is made.
     */
    public void confirmInvited(RecommandRecordBean recommand) {
        StringBuilder builder = new StringBuilder("/neas_sc/v1");
        builder.append("/invite/");
        builder.append(recommand.getUser_id()).append("/").append(recommand.getInvitee()).append("/").append("confirm");
        HttpEqClient.post(builder.toString(), null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String s, Throwable throwable) {
                MyLogger.getLogger().d("ActivityManager:confirmInvited:failure [" + statusCode + "]" + s);
                // Failure here posts only a false flag in RecommandConfirmEvent, not an
                // ErrorEvent, so the server's error text is not passed on.
                EventBus.getDefault().post(new RecommandConfirmEvent(false));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String s) {
                MyLogger.getLogger().d("ActivityManager:getInvited:succeed [" + statusCode + "]" + s);
                EventBus.getDefault().post(new RecommandConfirmEvent(true));
            }
        });
    }


    /**
     * Pulls the error_description from a failure body parsed as ErrorBean; returns an empty string
     * when the body parses to null or throws.
     */
    @SuppressWarnings("TryWithIdenticalCatches")
    private String getErrorStr(String content) {
        String error = "";
        try {
            ErrorBean bean = JSON.parseObject(content, ErrorBean.class);
            if (bean != null) {
                error = bean.getError_description();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return error;
    }

    /**
     * Reads the user's sign-in state and posts it as a GET_SIGNIN SigninEvent carrying the parsed
     * SigninBean.
     */
    public void getSignin() {
        StringBuilder builder = new StringBuilder("/neas_sc/v1");
        builder.append("/activity/");
        Account account = AccountManager.getInstance().getAccount();
        // Same path as makeSigned; the HTTP verb alone separates reading the state (GET) from
        // recording a sign-in (POST).
        builder.append(account.getUserId()).append("/signin");
        HttpEqClient.get(builder.toString(), null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String s, Throwable throwable) {
                MyLogger.getLogger().d("ActivityManager:queryInviteRecord:failure [" + statusCode + "]" + s);
                String error = getErrorStr(s);
                EventBus.getDefault().post(new SigninEvent(SigninEvent.EventType.GET_SIGNIN, SigninEvent.FAIL, error));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String s) {
                MyLogger.getLogger().d("ActivityManager:queryInviteRecord:succeed [" + statusCode + "]" + s);
                try {
                    SigninBean datas = JSON.parseObject(s, SigninBean.class);
                    // If the body parses to null or the parse throws, a failure event with empty
                    // error text is posted, so a listener waiting on GET_SIGNIN still gets a reply.
                    if (datas != null) {
                        EventBus.getDefault().post(new SigninEvent(SigninEvent.EventType.GET_SIGNIN, SigninEvent.SUCCESS, datas));
                    } else {
                        EventBus.getDefault().post(new SigninEvent(SigninEvent.EventType.GET_SIGNIN, SigninEvent.FAIL, ""));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    EventBus.getDefault().post(new SigninEvent(SigninEvent.EventType.GET_SIGNIN, SigninEvent.FAIL, ""));
                }
            }
        });
    }

    /**
     * Records today's sign-in with an empty POST; the body is not parsed.
     */
    public void makeSigned() {
        StringBuilder builder = new StringBuilder("/neas_sc/v1");
        builder.append("/activity/");
        Account account = AccountManager.getInstance().getAccount();
        builder.append(account.getUserId()).append("/signin");
        HttpEqClient.post(builder.toString(), null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String s, Throwable throwable) {
                MyLogger.getLogger().d("ActivityManager:queryInviteRecord:failure [" + statusCode + "]" + s);
                String error = getErrorStr(s);
                EventBus.getDefault().post(new SigninEvent(SigninEvent.EventType.MAKE_SIGNED, SigninEvent.FAIL, error));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String s) {
                MyLogger.getLogger().d("ActivityManager:queryInviteRecord:succeed [" + statusCode + "]" + s);
                // A SUCCESS event here carries null, so a listener that needs fresh sign-in data
                // has to call getSignin again.
                EventBus.getDefault().post(new SigninEvent(SigninEvent.EventType.MAKE_SIGNED, SigninEvent.SUCCESS, null));
            }
        });
    }

    /**
     * Requests that the given credit amount be exchanged, sending credit and phone as form fields,
     * and reports the result as a SCORES_EXCHANGE SigninEvent.
     */
    public void exchange(int scores, String phone) {
        StringBuilder builder = new StringBuilder("/neas_sc/v1");
        builder.append("/activity/");
        Account account = AccountManager.getInstance().getAccount();
        builder.append(account.getUserId()).append("/signin").append("/exchange");
        RequestParams params = new RequestParams();
        // The int is sent as form text, so a score of 100 is sent as credit=100.
        params.put("credit", scores);
        params.put("phone", phone);
        HttpEqClient.post(builder.toString(), params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String s, Throwable throwable) {
                MyLogger.getLogger().d("ActivityManager:queryInviteRecord:failure [" + statusCode + "]" + s);
                String error = getErrorStr(s);
                EventBus.getDefault().post(new SigninEvent(SigninEvent.EventType.SCORES_EXCHANGE, SigninEvent.FAIL, error));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String s) {
                MyLogger.getLogger().d("ActivityManager:queryInviteRecord:succeed [" + statusCode + "]" + s);
                try {
                    JSONObject object = JSON.parseObject(s);
                    // An HTTP success can still be a refusal: a "status" of "0" posts FAIL with
                    // the server's "message" text, and any other status value posts SUCCESS.
                    if (object.get("status").toString().equals("0")) {
                        EventBus.getDefault().post(new SigninEvent(SigninEvent.EventType.SCORES_EXCHANGE, SigninEvent.FAIL, object.get("message").toString()));
                    } else {
                        EventBus.getDefault().post(new SigninEvent(SigninEvent.EventType.SCORES_EXCHANGE, SigninEvent.SUCCESS, null));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Lists past exchanges with a GET on the same path that exchange posts to, and posts the
     * parsed ExchangeRecordBean as a GET_EXCHANGE_HISTORY_LIST event.
     */
    public void getExchangeRecord() {
        StringBuilder builder = new StringBuilder("/neas_sc/v1");
        builder.append("/activity/");
        Account account = AccountManager.getInstance().getAccount();
        // Resulting path: /neas_sc/v1/activity/{user_id}/signin/exchange.
        builder.append(account.getUserId()).append("/signin").append("/exchange");
        HttpEqClient.get(builder.toString(), null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String s, Throwable throwable) {
                MyLogger.getLogger().d("ActivityManager:queryInviteRecord:failure [" + statusCode + "]" + s);
                String error = getErrorStr(s);
                EventBus.getDefault().post(new SigninEvent(SigninEvent.EventType.GET_EXCHANGE_HISTORY_LIST, SigninEvent.FAIL, error));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String s) {
                MyLogger.getLogger().d("ActivityManager:queryInviteRecord:succeed [" + statusCode + "]" + s);
                try {
                    ExchangeRecordBean datas = JSON.parseObject(s, ExchangeRecordBean.class);
                    // As with getSignin, a null parse result or an exception posts a failure
                    // event with empty error text.
                    if (datas != null) {
                        EventBus.getDefault().post(new SigninEvent(SigninEvent.EventType.GET_EXCHANGE_HISTORY_LIST, SigninEvent.SUCCESS, datas));
                    } else {
                        EventBus.getDefault().post(new SigninEvent(SigninEvent.EventType.GET_EXCHANGE_HISTORY_LIST, SigninEvent.FAIL, ""));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    EventBus.getDefault().post(new SigninEvent(SigninEvent.EventType.GET_EXCHANGE_HISTORY_LIST, SigninEvent.FAIL, ""));
                }
            }
        });
    }
}
