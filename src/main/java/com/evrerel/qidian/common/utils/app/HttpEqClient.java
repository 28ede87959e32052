/*
 * Builds the app's REST server addresses and endpoint paths, and sends every API request through
 * one shared AsyncHttpClient whose headers persist between calls. init() sets the server base,
 * timeout and default headers, and must run before relative paths are joined to a configured
 * server. The public get, post, put and delete helpers all go through httpWithVerifToken. It sets
 * the Authorization and If-Modified-Since headers, joins relative paths to the server base and
 * wraps the caller's handler. The wrapper acts on token expiry (refresh through AccountManager),
 * invalid_grant and license expiry before passing results on. Nested classes hold path constants
 * under HTTPRES, small helpers format ids into them, and getMyShareUrl builds a share-card link
 * from locally stored contact and organization data.
 */
package com.evrerel.qidian.common.utils.app;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evrerel.qidian.app.db.bean.Contact;
import com.evrerel.qidian.app.db.bean.ContactOrg;
import com.evrerel.qidian.app.db.bean.Organization;
import com.evrerel.qidian.app.db.bean.RelateContactOrg;
import com.evrerel.qidian.app.db.daohelper.ContactOrgDaoHelper;
import com.evrerel.qidian.app.db.daohelper.OrgDaoHelper;
import com.evrerel.qidian.app.db.daohelper.RelateContactOrgDaoHelper;
import com.evrerel.qidian.app.db.daohelper.RelateOrgDaoHelper;
import com.evrerel.qidian.common.utils.MyLogger;
import com.evrerel.qidian.main.manager.AccountManager;
import com.evrerel.qidian.main.manager.LoginManager;
import com.evrerel.qidian.teleconference.bean.ErrorBean;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.Base64;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.conn.ssl.SSLSocketFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.util.List;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpEqClient {

    public static final String HTTPRES = "/neas_sc/v1/";
    public static final String HTTPOAUTH = "/login_sc/";
    public static final String SHARE = "/eec_sc/sharecard/shareCard.html?userinfo=";

    public static String HTTP_TEST = "203.0.113.12";
    public static String HTTP_STAGE = "stage.corpapp.example";
    public static String HTTPS_API = "api.corpapp.example";
    public static String HTTP_RELEASE = "www.corpapp.example";
    public static String HTTP_TYPE_HTTP = "http";
    public static String HTTP_TYPE_HTTPS = "https";

    /**
     * Holds a bare host with no scheme until init() replaces it. Relative URLs are joined to
     * the scheme-prefixed form built from it.
     */
    public static String HTTP_APP_SERVER = HTTPS_API;
    /**
     * Scheme that init() puts in front of a server given without "://".
     */
    public static String HTTP_TYPE = HTTP_TYPE_HTTPS;
    /**
     * Built at class load from the initial HTTP_TYPE and HTTP_APP_SERVER, and again by init() from
     * the server it sets, as is HTTP_APP_SERVER_RELEASE.
     */
    public static String HTTP_IN_HTTPS_SERVER_RELELSE = HTTP_TYPE

            + "://" + HTTP_APP_SERVER;
    public static String HTTP_APP_SERVER_RELEASE = HTTP_TYPE + "://" + HTTP_APP_SERVER + "/";
    /** The release address as built at class load; init() leaves it unchanged. */
    public static final String HTTP_RELEASE_SERVER = HTTP_APP_SERVER_RELEASE;

    public static String SHARE_URL = HTTP_TYPE_HTTP + "://" + HTTP_RELEASE;
    public static String HTTP_LOGIN_SERVER = "";
    public static String HTTP_BASE_SERVER = "";
    public static String APP_KEY_RELEASE = "YOUR_APP_KEY_RELEASE";

    public static String APP_KEY_ONLINE = "YOUR_APP_KEY_ONLINE";
    public static String APP_KEY_TEST = "YOUR_APP_KEY_TEST"; //测试用
    public static String APP_KEY = APP_KEY_RELEASE;

    /**
     * Shared by every request and upload in this class; the arguments keep the library's
     * NoHttpResponse workaround off and use ports 80 and 443. Headers added to it stay for all
     * later requests until removed or replaced.
     */
    public static AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);

    /**
     * Normalises the server address, rebuilds the derived base URLs, hands the upload base to
     * UploadFileAsync and resets the shared client's headers. Calling it again replaces everything
     * it set. server must be non-null and non-empty: for "" both sides of the slash test are -1,
     * so substring(0, -1) throws.
     */
    public static void init(String server, String deviceid) {

        // 去掉末尾的 "/"
        if (server.lastIndexOf("/") == server.length() -

                1) {
            // Only one trailing slash is removed, so "B/" becomes "B" and "B//" becomes "B/". This
            // lets relative paths that start with "/" join with a single slash.
            HTTP_APP_SERVER = server.substring(0, server.length() - 1);
        } else {
            HTTP_APP_SERVER = server;
        }
        HTTP_IN_HTTPS_SERVER_RELELSE = HTTP_APP_SERVER.contains("://") ? HTTP_APP_SERVER : HTTP_TYPE + "://" + HTTP_APP_SERVER;
        HTTP_APP_SERVER_RELEASE = HTTP_IN_HTTPS_SERVER_RELELSE + "/";
        // Uploads use the same normalised base followed by "/pafs", so they follow the server
        // chosen here.
        UploadFileAsync.init(HTTP_IN_HTTPS_SERVER_RELELSE + "/pafs");
        // Clears any Authorization or If-Modified-Since header left by earlier requests before the
        // defaults are added again.
        client.removeAllHeaders();
        // Sets the client timeout to 20 * 1000 ms, that is 20 seconds.
        client.setTimeout(20 * 1000);
        client.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
        client.addHeader("Accept", "application/vnd.yiqiapp-cn.v1+json");
        // The agent string ends with "(Android <os release>;<model>;<deviceid>)", with no space
        // between the fields.
        client.addHeader("User-Agent",
                "yiqiapp_chxin/android/1.3.0.240368" //client
                        + "(Android" + " "
                        + Build.VERSION.RELEASE + ";" //os
                        + Build.MODEL //model
                        + ";" + deviceid + ")"); //imei
        // Uses the HTTP library's default SSL socket factory for https requests.
        client.setSSLSocketFactory(SSLSocketFactory.getSocketFactory());
    }

    public enum RequsetResult {
        /**
         * 没取到数据
         */
        DATA_NULL,

        /**
         * 从网络获取返回为空
         */
        RESPONSE_NULL,

        /**
         * 解析错误
         */
        PARSE_ERROR,

        /**
         * 未知错误
         */
        UNKNOWN_ERROR,

        /**
         * 成功获取
         */
        SUCCESS,

        /**
         * 成功解析成HttpUrlManagerResult对象结果，该errorNo不等于0，非正常请求结果提示
         */
        FAILED;
    }

    /**
     * The four verbs httpWithVerifToken dispatches on; each value has its own client call there.
     */
    public enum HttpType { POST, GET, DELETE, PUT}

    public class Account {
        // /neas_sc/v1/users 用户注册
        public static final String REGISTER = HTTPRES + "users";

        // /neas_sc/v1/msgs/verify_code 请求验证码
        public static final String VERIFY = HTTPRES + "msgs/verify_code";

        // /neas_sc/v1/user 完善账号资料
        public static final String USER = HTTPRES + "user";

        public static final String PERMISSION = HTTPRES + "users/permission";

        // neas_sc/v1/groups 创建群组
        public static final String SAVEGROUP = HTTPRES + "groups";

        // neas_sc/v1/users/grouping 设置群组用户
        public static final String GROUPS = HTTPRES + "users/grouping";

        // /neas_sc/v1/user/feedback 意见反馈
        public static final String FEEDBACK = HTTPRES + "user/feedback";

        // neas_sc/v1/user/avatar 设置个人头像
        public static final String PORTRAIT = HTTPRES + "user/avatar";

        // /neas_sc/v1/user/groups 获取所属群组
        public static final String GETGROUP = HTTPRES + "user/groups";

        /**
         * httpWithVerifToken compares request paths to this exact string. Token requests skip the
         * refresh guard and are sent with Basic authorization rather than the user's bearer token.
         */
        public static final String OAUTH_TOKEN = HTTPOAUTH + "oauth/token";

        public static final String HEARTBEAT = HTTPRES + "heartbeat";
    }

    public class Corporation {
        // /neas_sc/v1/user/corps 获取用户所有企业
        public static final String USER_CORPS = HTTPRES + "user/corps";

        /**
         * Ends with "/" so callers append an id or further path.
         */
        public static final String MARQUEE = HTTPRES + "marquee/";

        // /neas_sc/v1/user 获取用户基本信息
        public static final String USER_INFO = HTTPRES + "user";

        public static final String CORPS = HTTPRES + "corps/";

        // /neas_sc/v1/user/login_corp 用户登录企业
        public static final String USER_LOGIN = HTTPRES + "user/login_corp";

        public static final String CREATE_CORPS = HTTPRES + "user/corps/";
        //删除企业
        public static final String DELETE_CORP = HTTPRES + "corps/%1s";
        //授权企业
        public static final String GRENT_CORP = HTTPRES + "corps/%1s/licenses";
        //得到授权信息
        public static final String LICENSES = HTTPRES + "licenses";
    }

    public class User {
        public static final String USER_SIGNATURE = HTTPRES + "user/signature";
        //退出企业
        public static final String USER_QUIT_CORP = HTTPRES + "user/corps/%1s";
        //从企业删除用户
        public static final String USER_DELETE_FROM_CROP = HTTPRES + "corps/%1s/users/%2s";
    }

    /**
     * 任务接口 /neas_sc/v1/tasks/
     */
    public static class Task {
        /**
         * Private base shared by the two URL helpers below.
         */
        private static final String TASKS = HTTPRES + "tasks/";
        // /neas_sc/v1/user/tasks 用户任务
        public static final String USER_TASKS = HTTPRES + "user/tasks";

        /**
         * 任务更新
         */
        public static String getTaskUpdateUrl(long ttaskId) {
            // Example: id 7 gives "/neas_sc/v1/tasks/7", a relative path to pass to the request
            // helpers.
            return TASKS + ttaskId;
        }

        /**
         * 任务动态url /neas_sc/v1/tasks/:idx/statuses
         */
        public static String getDynamicUrl(long taskId) {
            // Example: id 7 gives "/neas_sc/v1/tasks/7/statuses".
            return TASKS + taskId + "/statuses";
        }
    }

    //  提交验证码和电话， /neas_sc/v1/msgs/jimao
    //   /neas_sc/v1/msgs/jimao/:id  提交jimao结果
    public static class Message {
        public static final String VERIFY_CODE = HTTPRES + "msgs/verify_code";

        public static final String CREATE_JIMAO = HTTPRES + "msgs/jimao";

        public static String getJiMaoInfo(long id) {

            // Example: id 3 gives "/neas_sc/v1/msgs/jimao/3".
            return HTTPRES + "msgs/jimao/" + id;
        }

    }

    /**
     * 网盘接口
     */
    public static class Sky {
        /**
         * 获取云盘文件列表
         */
        public static String getSkyFiles(long corpId) {
            // Example: corpId 5 gives "/neas_sc/v1/corps/5/files".
            return HTTPRES + "corps/" + corpId + "/files";
        }

        /**
         * 文件预览
         */
        public static String getPreviewUrl(long corpId) {
            return HTTPRES + "corps/" + corpId + "/preview_files";
        }

        /**
         * 下载文件
         */
        public static String getDownLoadUrl(long corpId, String fileId) {
            // fileId is appended without URL encoding, so it must already be safe as a path
            // segment.
            return HTTPRES + "corps/" + corpId + "/files/" + fileId;
        }
    }

    /**
     * Uses HTTP_IN_HTTPS_SERVER_RELELSE (the init() server) with absolute = true. A different
     * timeTemp gives a different URL for the same avatar.
     */
    public static String getUserHeadUrl(String uid, long timeTemp) {
        return getAbsoluteUrl(HTTP_IN_HTTPS_SERVER_RELELSE +

                "/neas_sc/v1/users/" + uid + "/avatar" + "?timetemp=" + timeTemp, true);
    }

    /**
     * 用户信息
     *
     * @param uids 查询用户ID
     */
    public static String getUserInfoUrl(String uids) {
        // uids is inserted as given, so any separator between ids passes through unchanged.
        return HTTPRES + "users/" + uids;
    }

    public class Activitys {
        //url = "/neas_sc/v1/activity/" + userid
        public static final String ACTIVITY = HTTPRES + "activity/";
        /**
         * Like ACTIVITY, it ends with "/" so an id can be appended.
         */
        public static final String GET_INVITE_ALLOW = HTTPRES + "invite/";
    }

    public class Attendance {
        public static final String SET_ATTENDENCE_RULES = HTTPRES + "rule/set";

        public static final String GET_ATTENDENCE_RULES = HTTPRES + "rule/get";

        public static final String GET_ATTENDENCE_RECORDS = HTTPRES + "signin/record";

        public static final String SIGN_IN = HTTPRES + "signin/action";

        public static final String STATISTICS_GROUP = HTTPRES + "statistics/group";

        public static final String STATISTICS_PERSONAL = HTTPRES + "statistics/person";

        public static final String STATISTICS_GROUP_DETAIL = HTTPRES + "statistics/stateList";

    }

    /**
     * Every path sits under "attend/" below HTTPRES and is relative, so it is joined to the init()
     * server.
     */
    public class Attendance2 {
        public static final String SET_RULES = HTTPRES + "attend/rule/insert_rule";

        public static final String GET_RULES = HTTPRES + "attend/rule/get_rule";

        public static final String GET_MONTH_ATTEND = HTTPRES + "attend/sum/get_attend";

        public static final String INSERT_LOG = HTTPRES + "attend/log/insert_log";

        public static final String UPDATE_LOG = HTTPRES + "attend/log/update_log";

        public static final String DELETE_LOG = HTTPRES + "attend/log/delete_log";

        public static final String GET_LOG = HTTPRES + "attend/log/log";

        public static final String UPDATE_USER_TYPE = HTTPRES + "attend/sign/user_type";

        public static final String POST_SIGN_SIGN = HTTPRES + "attend/sign/sign";

        public static final String GET_SIGN_DATA = HTTPRES + "attend/sign/select";

        public static final String SET_BE_MY_GROUP = HTTPRES + "attend/group/change_avail_group";

        public static final String CHANGE_MEMBER = HTTPRES + "attend/group/change_group_member";

        public static final String GET_GROUP_MEMBERS = HTTPRES + "attend/sum/get_user";

        public static final String DELETE_GROUP = HTTPRES + "attend/group/delete_group";

        public static final String GET_MANAGE_GROUP = HTTPRES + "attend/sum/get_group";

        public static final String CREATE_GROUP = HTTPRES + "attend/group/create_group";

        public static final String GET_MY_SIGNIN_GROUP = HTTPRES + "attend/group/select_group_list";


    }

    /**
     * All constants except CONFERENCE_RES are built on HTTPRES; the %n$s forms are filled by
     * String.format, as in getEndConferenceUrl and getConferenceStatistics.
     */
    public class TeleConference {
        // /neas_sc/v1/teleconfs 发起预约会议 取消预约会议
        public static final String CONFERENCE = HTTPRES + "teleconfs";

        // /neas/v1/ 发起预约会议
        public static final String CONFERENCE_RES = "/neas/v1/";

        // /neas_sc/v1/teleconfs 创建预约会议
        public static final String CREATE_CONFERENCE = HTTPRES + "teleconfs";

        /**
         * Ends with "/" so the conference id can be appended.
         */
        public static final String DELETE_CONFERENCE = HTTPRES + "teleconfs/online/";

        // /neas_sc/v1/teleconfs/list/:uid 我的预约会议列表
        public static final String GET_MY_CONFERENCE = HTTPRES + "teleconfs/list/";

        // /neas_sc/v1/teleconfs/signin/:confId 签到接口
        public static final String SIGN_IN_CONFERENCE = HTTPRES + "teleconfs/signin/";

        // /neas_sc/v1/teleconfs/:id 预约会议详情
        public static final String CONFERNEC_DETAIL = HTTPRES + "teleconfs/";

        // /neas_sc/v1/teleconfs/:confId 结束预约会议
        public static final String END_CONFERENCE = HTTPRES + "teleconfs/%1s";

        //建立两人通话  /neas_sc/v1/teleconfs/:visible/display/:stop/callee/:callee
        public static final String TWO_USER_CONFERENCE = HTTPRES + "teleconfs/%1$s/display/%2$s/callee/%3$s";

        //企业会议统计信息
        public static final String CONFERENCE_STATISTICS = HTTPRES + "corps/%1s/statistics";

    }

    /**
     * 邀请 /neas_sc/v1/corps/users
     */
    public class Register {

        /**
         * 申请加入企业
         */
        public static final String APPLY_INVITE_JOIN_IN = HTTPRES + "corps/%1s/users";
    }

    public class Version {
        /**
         * 检查更新
         */
        public static final String CHECK_UPDATE = HTTPRES + "versions";
    }

    public class Logs {
        /**
         * 发送日志单
         */
        public static final String UPLOAD_CRASH_LOG = HTTPRES + "logs";
    }

    /**
     * POST and GET share one path, so the HTTP verb decides whether a backup is created or listed.
     */
    public class ContactUrl {
        /**
         * 创建归档文件信息
         */
        public static final String POST_CONTACT_BACKUP = HTTPRES + "files/personalcontact";

        /**
         * 获取文件列表
         */
        public static final String GET_CONTACT_BACKUP_LIST = HTTPRES + "files/personalcontact";

        /**
         * 删除归档联系人
         */
        public static final String DELETE_CONTACT_BACKUP = HTTPRES + "files/delete-personalcontact";
    }

    /**
     * 上传文件
     *
     * @param path 本地文件路径
     * @throws Exception
     */
    public static void uploadFile(String path, String url,
                                  AsyncHttpResponseHandler asyncHttpResponse)
            throws Exception {
        // Posts the file as multipart field "content" straight to url, which is used as given and
        // not joined to the server base.
        File file = new File(path);
        RequestParams params = new RequestParams();
        params.put("content", file);
        // A missing or zero-length file sends nothing, and the handler is never called.
        if (file.exists() && file.length() > 0) {
            client.post(url, params, asyncHttpResponse);
        }
    }

    /**
     * Same as the path overload: field "content", url used as given, and no request or callback
     * for an empty or missing file.
     */
    public static void uploadFile(File file, String url, AsyncHttpResponseHandler responseHandler)
            throws Exception {
        RequestParams params = new RequestParams();
        params.put("content", file);
        if (file.exists() && file.length() > 0) {
            client.post(url, params, responseHandler);
        }
    }

    /**
     * Passes IfModifiedSince 0, so any If-Modified-Since header left on the shared client is
     * removed before sending.
     */
    public static void put(String url, RequestParams params,
                           TextHttpResponseHandler responseHandler) {
        httpWithVerifToken(HttpType.PUT, url, 0, params, responseHandler);
    }

    /**
     * Relative url and no If-Modified-Since header.
     */
    public static void get(String url, RequestParams params,
                           TextHttpResponseHandler responseHandler) {
        httpWithVerifToken(HttpType.GET, url, 0, params, responseHandler);
    }

    /**
     * absoluter true sends url unchanged; false joins it to the init() server.
     */
    public static void get(String url, RequestParams params,
                           TextHttpResponseHandler responseHandler, boolean absoluter) {
        httpWithVerifToken(HttpType.GET, url, 0, params, responseHandler, absoluter);
    }

    /**
     * @param url             请求完整URL
     * @param IfModifiedSince 修改或者创建时间
     * @param params          请求参数
     * @param responseHandler 请求返回参数
     */
    public static void get(String url, RequestParams params, long IfModifiedSince,
                           TextHttpResponseHandler responseHandler) {
        // A positive IfModifiedSince is sent as the header's value; 0 or a negative value removes
        // the header.
        httpWithVerifToken(HttpType.GET, url, IfModifiedSince, params, responseHandler);
    }


    public static void post(String url, RequestParams params,
                            TextHttpResponseHandler responseHandler) {
        // Relative url and no If-Modified-Since header.
        httpWithVerifToken(HttpType.POST, url, 0, params, responseHandler);
    }

    public static void post(String url, RequestParams params,
                            TextHttpResponseHandler responseHandler, boolean absoluter) {
        httpWithVerifToken(HttpType.POST, url, 0, params, responseHandler, absoluter);
    }

    public static void delete(String url, RequestParams params,
                              TextHttpResponseHandler responseHandler) {
        httpWithVerifToken(HttpType.DELETE, url, 0, params, responseHandler);
    }


    /**
     * Treats url as relative to the init() server.
     */
    private static void httpWithVerifToken(final HttpType httpType, final String url, final long IfModifiedSince,
                                           final RequestParams params,
                                           final TextHttpResponseHandler responseHandler) {
        httpWithVerifToken(httpType, url, IfModifiedSince, params, responseHandler, false);
    }

    private static void httpWithVerifToken(final HttpType httpType,
                                           final String url, final long IfModifiedSince,
                                           final RequestParams params,
                                           final TextHttpResponseHandler responseHandler,
                                           final boolean isAbsolute /*默认url为相对的*/) {
        // While a token refresh is in progress, any request other than the token request only
        // reports a 400 failure with an empty body to the caller's handler and is not sent.
        if (!url.equals(Account.OAUTH_TOKEN) && AccountManager.getInstance().isRefreshToken()) {
            if (responseHandler != null) {
                responseHandler.onFailure(400, null, "", null);
            }
            return;
        }

        // Logs the full URL with its query string, decoded for reading; this step sends nothing.
        MyLogger.getLogger()
                .d("HttpEqClient::" + httpType + "::"
                        + "url::start, "
                        + URLDecoder.decode(AsyncHttpClient
                        .getUrlWithQueryString(false,
                                getAbsoluteUrl(url, isAbsolute/*默认url为相对的*/), params))
                        + "; IfModifiedSince=" + IfModifiedSince);
        // Wraps the caller's handler. Success passes straight through, while failures with a JSON
        // body can trigger a token refresh or a license lookup before the caller is told.
        final TextHttpResponseHandler tokenResponseHandler = new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                                  Throwable throwable) {
                // An empty or null body skips the JSON checks and goes straight to the generic
                // forward below.
                if (!TextUtils.isEmpty(responseString)) {
                    try {
                        // A non-JSON body throws here; it is logged by the catch and then
                        // forwarded unchanged like any other failure.
                        JSONObject e = JSONObject.parseObject(responseString);
                        if (statusCode == 401) {
                            if ("invalid_token".equals(e.getString("error"))) {
                                if (AccountManager.getInstance().isRefreshToken()) {
                                    // This re-issues with the same isAbsolute, IfModifiedSince
                                    // and params; while the refresh runs, that reports a failure
                                    // to the caller instead of sending again.
                                    httpWithVerifToken(httpType, url, IfModifiedSince, params, responseHandler, isAbsolute);
                                } else {
                                    MyLogger.getLogger().d("want to refresh, HttpEqClient now not refreshToken");
                                    // The caller's handler is not called here. The verb, url,
                                    // params, IfModifiedSince and handler are handed to
                                    // AccountManager to replay after the refresh.
                                    AccountManager.getInstance().autoRefreshAccessToken(httpType, url,
                                            params, IfModifiedSince, responseHandler);
                                    // 需要刷新token
                                }
                                // Returning here keeps the generic forward below from also calling
                                // the handler.
                                return;
                            } else if ("invalid_grant".equals(e.getString("error"))) {
                                MyLogger.getLogger().d("invalid_grant error, so want to logout");
                                if (responseHandler != null) {
                                    responseHandler.onFailure(statusCode, headers,
                                            responseString, throwable);
                                }
                                return;
                            }
                        } else if (statusCode == 402
                                && "license_expired".equals(e.getString("error"))) {
                            // Asks LoginManager for the logged-in corporation's info by its corp
                            // id, then reports the original 402 to the caller. This needs an
                            // account with a login corporation.
                            LoginManager.getInstance().getCorporationInfo(
                                    AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id());
                            if (responseHandler != null) {
                                responseHandler.onFailure(statusCode, headers, responseString,
                                        throwable);
                            }
                            return;
                        }
                    } catch (Exception e) {
                        MyLogger.getLogger().e("", e);
                    }
                }

                // Reached for any status other than the handled 401 and 402 cases, for bodies
                // without a recognised error, and after a parse failure.
                if (responseHandler != null) {
                    responseHandler.onFailure(statusCode, headers, responseString,
                            throwable);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (responseHandler != null) {
                    responseHandler.onSuccess(statusCode, headers, responseString);
                }
            }
        };

        // 绑定oauth2_0登录方式
        if (url.equals(Account.VERIFY)) {
            // 验证码确定，不需要权限验证
        } else if (url.equals(Account.OAUTH_TOKEN) ||

                (url.equals(HttpEqClient.Account.REGISTER) && httpType == HttpType.POST)) {
            // The token endpoint and POST registration run before a user token exists, so they
            // carry Basic credentials built from the client id. NO_WRAP keeps the Base64 value on
            // one line, as a header value needs. A VERIFY request adds no header of its own, and
            // the shared client keeps any Authorization value an earlier call set.
            client.addHeader("Authorization", "Basic "

                    + Base64.encodeToString("YOUR_CLIENT_ID:".getBytes(),

                    Base64.NO_WRAP));



        } else if (AccountManager.getInstance().getAccount() != null) {
            // 登录成功后全部接口
            client.addHeader("Authorization", "Bearer " +

                    AccountManager.getInstance().getAccount().getAccess_token());
        }

        // This header is removed rather than left alone because the shared client would otherwise
        // send an older request's value. Example: 1500 is sent as "1500".
        if (0 < IfModifiedSince) {
            client.addHeader("If-Modified-Since", String.valueOf(IfModifiedSince));
        } else {
            client.removeHeader("If-Modified-Since");
        }


        // If dispatch throws, the error is printed and the caller's handler gets a failure.
        try {
            // Each verb resolves the URL the same way: relative paths are joined to
            // HTTP_IN_HTTPS_SERVER_RELELSE and absolute ones are used as is.
            if (httpType == HttpType.GET) {
                client.get(getAbsoluteUrl(url, isAbsolute /*默认为相对url*/),

                        params, tokenResponseHandler);
            } else if (httpType == HttpType.POST) {
                client.post(getAbsoluteUrl(url, isAbsolute /*默认为相对url*/),
                        params, tokenResponseHandler);
            } else if (httpType == HttpType.DELETE) {
                client.delete(getAbsoluteUrl(url, isAbsolute /*默认为相对url*/),
                        params, tokenResponseHandler);
            } else if (httpType == HttpType.PUT) {
                client.put(getAbsoluteUrl(url, isAbsolute /*默认为相对url*/),
                        params, tokenResponseHandler);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (responseHandler != null) {
                // Status 0 with null headers and body marks a failure raised on the device before
                // any response.
                responseHandler.onFailure(0, null, (String) null, e);
            }
        }

    }

    /*自定义*/
    private static void defaultHttp(final String url, final boolean isAbsolute, final RequestParams params) {
        new Thread() {

            public void run() {
                HttpGet doGet = new HttpGet(URLDecoder.decode(AsyncHttpClient
                        .getUrlWithQueryString(false, getAbsoluteUrl(url, isAbsolute),

                                params)));

                HttpClient httpClient = new DefaultHttpClient();

                InputStream stream = null;
                try {
                    stream = httpClient.execute(doGet).getEntity().getContent();

                    BufferedReader reader = new BufferedReader(new InputStreamReader(stream));

                    String line = null;
                    String result = "";
                    while ((line = reader.readLine()) != null) {
                        result += line;
                    }
                    System.out.println(result);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

        }.

                start();
    }

    /**
     * Joins by plain concatenation, so relativeUrl should start with "/". For example, after
     * init("B/") the path "/neas_sc/v1/user" becomes "<scheme>://B/neas_sc/v1/user" when B has no
     * scheme.
     */
    private static String getAbsoluteUrl(String relativeUrl, boolean isAbsolute) {
        if (isAbsolute) {
            return relativeUrl;
        } else {
            return HTTP_IN_HTTPS_SERVER_RELELSE +

                    relativeUrl;
        }

    }

    public class BizCard {
        /**
         * Relative, ends with "/" for an appended id.
         */
        public static final String CARD = HTTPRES + "bizCard/";//名片库
    }

    /**
     * The JSON text is appended URL-encoded after "userinfo=". The phone is included only
     * when the visible flag is 1, and "short" is always empty.
     */
    public static String getMyShareUrl(Contact contact, String corpName) {
        StringBuilder url = new StringBuilder();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("name", contact.getName());

        if (contact != null

                && contact.getPhone_visible() == 1) {
            jsonObject.put("phone", contact.getPhone());
        }
        jsonObject.put("short", "");


        List<ContactOrg> contactOrgs =

                ContactOrgDaoHelper.getInstance().getDataByUid(contact.getUid());
        // Only the last stored organization link is used; with three links, index 2 supplies the
        // department name.
        if(contactOrgs != null && contactOrgs.size() > 0)
        {
            Organization organization = OrgDaoHelper.getInstance().getOrgById(contactOrgs.get(
                    contactOrgs.size() - 1));
            if (organization != null) {
                jsonObject.put("department", organization.getName());
            }
        }
        else
        {
            // Looked up only when the contact has no ContactOrg rows, and the department is then
            // set only if the related organization exists.
            List<RelateContactOrg> relateContactOrgs = RelateContactOrgDaoHelper.getInstance().getDataByUid(contact.getUid());
            if (relateContactOrgs != null && relateContactOrgs.size() > 0
                    && RelateOrgDaoHelper.getInstance().getOrgById(
                            relateContactOrgs.get(relateContactOrgs.size()-1)) != null) {
                jsonObject.put("department",
                        RelateOrgDaoHelper.getInstance().getOrgById(
                                relateContactOrgs.get(relateContactOrgs.size()-1)).getName());
            }
        }
        jsonObject.put("company", corpName);
        String imgUrl = "";
        // The avatar link has no timetemp parameter and is joined to the init() server; a contact
        // with avatar time 0 gets an empty "imgurl".
        if (contact.getAvatarTime() > 0) {
            imgUrl = getAbsoluteUrl("/neas_sc/v1/users/" + contact.getUid() + "/avatar", false);
        }
        jsonObject.put("imgurl", imgUrl);

        // Uri.encode escapes the quotes, braces and spaces of the JSON, so the whole object can
        // follow "userinfo=".
        url.append(HTTP_IN_HTTPS_SERVER_RELELSE).append(SHARE).append(Uri.encode(jsonObject.toJSONString()));
        return url.toString();
    }

    /**
     * Returns the "error_description" field of a JSON error body. It returns "" when obj cannot be
     * parsed or parses to null, and otherwise the field's own value, which may be null.
     */
    public static String getErrorStr(String obj) {
        String errorStr = "";
        try {
            ErrorBean errorBean =JSON.parseObject(obj,ErrorBean.class);
            if (errorBean != null) {
                errorStr = errorBean.getError_description();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return errorStr;
    }

    /**
     * Both branches join the path to HTTP_IN_HTTPS_SERVER_RELELSE, so "/service/moment/" paths get
     * the same base as every other path.
     */
    public static String getAbsoluteUrl(String relativeUrl) {

        if (relativeUrl.contains("/service/moment/")) {
            return HTTP_IN_HTTPS_SERVER_RELELSE +
                    relativeUrl;
        } else {
            return HTTP_IN_HTTPS_SERVER_RELELSE +
                    relativeUrl;
        }

    }

    /**
     * /neas_sc/v1/users/{uid}/avatar
     */
    public static String getUerHeadUrl(String uid, long timeTemp) {
        // Like getUserHeadUrl, this joins to HTTP_IN_HTTPS_SERVER_RELELSE, so it follows the
        // server set by init().
        return

                getAbsoluteUrl("/neas_sc/v1/users/" + uid + "/avatar" + "?timetemp=" + timeTemp);
    }

    public static String getUserQuitCorpUrl( Long id) {
        // Example: id 12 gives "/neas_sc/v1/user/corps/12"; a null id is formatted as "null".
        return String.format(User.USER_QUIT_CORP, id);
    }

    public static String getDeleteCorpUrl( Long id) {
        // Example: id 12 gives "/neas_sc/v1/corps/12".
        return String.format(Corporation.DELETE_CORP, id);
    }

    public static String getDeleteUserUrl( Long id, String uid) {
        // Example: id 4 and uid "u9" give "/neas_sc/v1/corps/4/users/u9".
        return String.format(User.USER_DELETE_FROM_CROP, id, uid);
    }

    public static String getGrentCorpUrl(long id) {
        // Example: id 4 gives "/neas_sc/v1/corps/4/licenses".
        return String.format(Corporation.GRENT_CORP, id);
    }

    public static String getConferenceStatistics(Long id) {
        // Example: id 4 gives "/neas_sc/v1/corps/4/statistics".
        return String.format(TeleConference.CONFERENCE_STATISTICS, id);
    }

    public static String getEndConferenceUrl( String url) {
        // The argument is a conference id despite the parameter name; "abc" gives
        // "/neas_sc/v1/teleconfs/abc".
        return String.format(TeleConference.END_CONFERENCE, url);
    }

    public static String getCheckUpdateUrl(String version) {
        return String.format(Version.CHECK_UPDATE, version);
    }
}
