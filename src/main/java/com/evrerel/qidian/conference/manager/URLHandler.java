/*
 * Holds server API names as string constants and builds request URLs from them. getReqeust joins
 * the release server base, the "eas/" path and an API name, then appends URL-encoded key/value
 * pairs as a query string. TeleConferenceManager passes URL_JOIN_CONFERENCE and
 * URL_KICK_CONFERENCE through it when adding, recalling and kicking participants.
 */
package com.evrerel.qidian.conference.manager;

import android.text.TextUtils;

import com.evrerel.qidian.common.utils.MyLogger;
import com.evrerel.qidian.common.utils.app.HttpEqClient;

import java.net.URLEncoder;

/**
 * URL处理
 *
 */
public class URLHandler {

    // 活动上的接口
    public static final String URL_POST_RECEIPT = "journeysubmit2"; //发送三合一接口
    /**
     * Each endpoint value is the final path segment that getReqeust appends after "eas/".
     */
    public static final String URL_GET_RECEIPT = "myjourney2";  //拉取三合一接口
    public static final String URL_GET_JOURNEY = "mytrip"; //获取出行方式
    public static final String URL_GET_LODGEMENT = "mylodgement"; //获取住宿安排
    public static final String URL_GET_MEAL_LIST = "meals"; //获取用餐列表
    public static final String URL_GET_MAP_LOCATION = "meetingmap"; //获取地图签到位置
    public static final String URL_INVITE = "invite"; //邀请码接口
    public static final String URL_VERIFY = "verify"; //验证码接口

    // 同步组合通讯录的接口
    public static final String URL_SELECT_COMPANY = "selectEnterprise";
    public static final String URL_GET_COR_LIST = "getCorporationList";
    public static final String URL_ADD_PERSON = "addPersons";
    // 其他
    public static final String URL_GET_VERIFICATION_CODE = "getVerify";
    /**
     * Value appended after "eas/" to form the request path.
     */
    public static final String URL_GROUP_CALL = "conference";
    public static final String URL_EXHIBITION_GET_PRODUCT_DETAIL = "productdetail";
    public static final String URL_EXHIBITION_PRODUCT_LIKE = "productup";
    public static final String URL_EXHIBITION_GET_TYPE_LIST = "producttype";
    public static final String URL_EXHIBITION_GET_LIST = "product";
    public static final String URL_USER_MAIL_INFO = "mailinfo";
    public static final String URL_GET_MESSAGES = "notifypull";
    public static final String URL_DEL_QUESTION_COMMENTS = "questionevadel";
    public static final String URL_POST_QUESTION_COMMENTS = "questeva";
    public static final String URL_GET_QUESTION_COMMENTS_LIST = "questevalist";
    public static final String URL_GET_QUESTION_LIST = "topicquestionlist";
    public static final String URL_CHANGE_PWD = "changepsd";
    //数据统计
    public static final String URL_GET_ACTION_LIST = "actionlist"; // 获取行为列表
    public static final String URL_UPDATE_ACTION = "actionlogsubmit"; // 提交行为列表
    //获取公众号
    public static final String URL_GET_SQUARE_LIST = "publicaccountlist"; // 获取公众号列表
    public static final String URL_GET_FLLOW_RSS_LIST = "GetUserPublicAccount";
    public static final String URL_FOLLOW_PUB_ACCOUNT = "FollowPublicAccount";
    public static final String URL_UN_FOLLOW_PUB_ACCOUNT = "UnFollowPublicAccount";
    public static final String URL_GET_HISTORY_MESSAGE = "PublicAccountMsg";
    public static final String URL_GET_HISTORY_SUB_MESSAGE = "GetPubMsgById";

    // 赛事日历
    public static final String URL_GET_DATE_LIST = "calendar";
    // 直播
    public static final String URL_GET_LIVE_VIDEO = "topicvideolist";
    public static final String URL_GET_TOPIC_DETAIL = "topicdetail";
    //--话题评论
    public static final String URL_DEL_TOPIC_COMMENTS = "subevadel";
    public static final String URL_POST_TOPIC_COMMENTS = "subeva";
    public static final String URL_GET_TOPIC_COMMENTS_LIST = "subevalist";
    //--
    public static final String URL_GET_TOPIC_LIST = "sublist";
    public static final String URL_GET_LIVE_TEXT = "speechdetail";
    public static final String URL_GET_LIVE_FORUM = "topicsituationlist";
    /**
     * Conference group; joinConf and delPartners are the two that the conference manager sends
     * through getReqeust.
     */
    public static final String URL_GET_CONF_TIME = "confTime";
    public static final String URL_CREAT_CONFERENCE = "createConf";
    /**
     * Used for both adding participants and recalling a single one.
     */
    public static final String URL_JOIN_CONFERENCE = "joinConf";
    /**
     * Used when kicking a participant.
     */
    public static final String URL_KICK_CONFERENCE = "delPartners";
    public static final String URL_MEETING_SERVICE = "stele";

    public static final String URL_UPDATE_AVATAR = "updateavatar";
    public static final String URL_MODIFY_PWD = "updatepsd";
    public static final String URL_FIND_PWD = "findpsd";
    public static final String URL_RSGIST = "regist";
    public static final String URL_LOGIN = "login";
    public static final String URL_AUTHOR_LOGOUT = "logout";
    public static final String URL_PUBLISH_WEIBO = "weibopublish";
    public static final String URL_GET_MY_WEIBO = "myweibo";
    public static final String URL_GET_WEIBO = "circlelist";
    public static final String URL_GET_COMMENT = "weiboevalist";
    public static final String URL_GET_MY_COMMENT = "myweiboeva";

    /**
     * Another path segment; getReqeust appends it like any other.
     */
    public static final String URL_INVALIDE_INTERFACE = "nosuchinterface";
    public static final String URL_UPDATE_LOG = "logurl";
    public static final String URL_COMMIT_LOG = "errorlog";
    public static final String URL_FEEDBACK = "feedback";
    public static final String URL_POST_FEED_BACK = "advise";
    public static final String URL_CHECK_UPDATE = "appcheck";
    public static final String URL_DETAIL_CONTACT = "guestdetail";
    public static final String URL_UPDATE_APPROVAL = "UpdateApprovedLeaveServlet";
    public static final String URL_GET_SUIT_LIST = "pollsuitlist";
    public static final String URL_POST_QUESTIONAIRE = "pollanswer";
    public static final String URL_GET_QUESTIONAIRE = "polllist";
    public static final String URL_UPDATE_CONTACT = "guests2";
    public static final String URL_GET_SIGN_INFO = "checklist";
    public static final String URL_ADDRESS_SIGN_INFO = "locationcheckin2";
    public static final String URL_TWOD_SIGN_INFO = "twodcheckin2";
    public static final String URL_GET_PERSONAL_WEIBO = "myalbum";
    public static final String URL_CANCEL_UPLOG = "weiboupcancel";
    public static final String URL_SEND_UPLOG = "weiboup";
    public static final String URL_DOC_COMMENTS_DELETE = "doccommentdel";
    public static final String URL_DOC_COMMENTS_SUBMIT = "doccommentsub";
    public static final String URL_GET_DOC_COMMENT_LIST = "doccommentlist";
    public static final String URL_GET_DOC_LIST = "docs";
    public static final String URL_GET_APP_LIST = "userapps";
    public static final String URL_GET_SINGLE_DAY_SCHEDULE = "calendarforum";
    public static final String URL_GET_CONTENT = "noticeinfo_multi";
    //组织结构展示
    public static final String URL_GET_MEETING_GROUP_LIST = "grouplist";
    //投票接口
    public static final String URL_GET_VOTE_LIST = "votelist";
    public static final String URL_POST_VOTE_SUBMIT = "votesubmit";
    public static final String URL_GET_HAS_VOTE = "hasvote";
    public static final String URL_GET_PROFILE = "userinfo";
    //verify
    public static final String URL_TRY_ACCOUNT_REGISTER = "experience.html";
    // service
    public static final String ACTION_LOGIN_OUT = "action_login_out";
    /**
     * Values under the service heading are not endpoint names, and nothing here appends them to a
     * URL.
     */
    public static final String ACTION_EXIT_APP = "action_exit_app";

    /**
     * Returns null for a null or empty api or an odd number of params, which are read as
     * alternating key and value. For example, api "login" with "a","1","b","x y" gives base +
     * "eas/login?a=1&b=x+y".
     */
    public static String getReqeust(String api, String... params) {
        if (!TextUtils.isEmpty(api)) {
            // An odd count returns null rather than dropping the last key, so callers get null
            // instead of a URL.
            if (params != null && params.length % 2 != 0) {
                return null;
            } else {
                StringBuilder url = new StringBuilder();
                // No separator is added between the base value and "eas/", so the base value
                // supplies any needed trailing separator itself.
                url.append(HttpEqClient.HTTP_APP_SERVER_RELEASE + "eas/" + api);

                // Steps by two over the pairs; the null check also covers an explicitly passed
                // null array, which yields a URL with no query.
                for (int i = 0; params != null && i < params.length; i += 2) {
                    String key = params[i];
                    String value = params[i + 1];
                    // The first pair opens the query with "?", and every later pair is joined with
                    // "&".
                    if (i == 0) {
                        url.append("?");
                    } else {
                        url.append("&");
                    }
                    // The one-argument URLEncoder.encode uses the platform default charset and
                    // form encoding, so a space becomes "+" and "&" becomes "%26".
                    url.append(URLEncoder.encode(key)).append("=").append(URLEncoder.encode(value));
                }
                // Logs the full URL, query values included, at debug level.
                MyLogger.getLogger().d("request:" + url.toString());
                return url.toString();// 返回的是请求的URL地址
            }
        } else {
            return null;
        }
    }
}
