/*
 * Holds the SDK's constants: login result codes, call state codes with deprecated aliases,
 * conference types, key names for routing and start time fields, and error codes with Chinese
 * descriptions for member invitation, member removal and conference creation. getCurrentCallState
 * is the only method; it reads the current state from the native SIP layer and maps it onto the
 * call state constants.
 */
package com.mobile.voip.sdk.constants;

import com.suwoit.sip.android.SipJni;

/**
 *
 * VoIP 常量类
 *
 */
public class VoIpConstant {

    //VoIP
    public static final int VOIP_LOGIN_SUCCESS = 50;//登陆成功
    public static final int VOIP_INIT_FAIL = 51;//VoIP初始化失败(设备不支持)
    public static final int VOIP_REG_FAIL = 52;//非法违约用户
    public static final int VOIP_SERVER_ERROR = 53;//服务器错误
    public static final int VOIP_NET_ERROR = 54;//网络异常
    public static final int VOIP_LOGIN_TIMEOUT = 55;//登陆超时
    public static final int VOIP_LOGIN_INVALID_APPKY = 56;//用户AK信息校验失败

    /**
     * An alias with the same value, 52, as VOIP_REG_FAIL, so a listener comparing against either
     * one matches the same event.
     */
    public static final int VOIP_LOGIN_INVALID_USER = VOIP_REG_FAIL; // error notice

    //callState
    public static final int CALL_STATE_RELEASED = 0;//闲置
    public static final int CALL_STATE_PROCEEDING = 1;//呼叫进行中
    public static final int CALL_STATE_INCOMING = 2;//呼入
    public static final int CALL_STATE_ANSWERED = 3;//连接成功
    public static final int CALL_STATE_MAKE_FAILED = 4;//发送消息失败
    public static final int CALL_STATE_ALERTING = 5;//远端振铃

    /**
     * Most deprecated VOIP_STATE_* names reuse CALL_STATE_* values; VOIP_STATE_REG_FAILED (11) is
     * not deprecated and is the only state outside the 0 to 5 range.
     */
    @java.lang.Deprecated
    public static final int VOIP_STATE_IDLE = CALL_STATE_RELEASED;//idle 了话机等待状态
    @java.lang.Deprecated
    public static final int VOIP_STATE_DIALING = CALL_STATE_PROCEEDING;//Dialing 发送注册消息还未得到应答，或者找到目标终端，请求对端接听尚未收到对端反馈，含发起呼叫。
    @java.lang.Deprecated
    public static final int VOIP_STATE_RINGING = CALL_STATE_INCOMING;//Ringing 激活载荷Ringtone 对端接听电话，等待用户接听，含被对端呼叫
    @java.lang.Deprecated
    public static final int VOIP_STATE_TALKING = CALL_STATE_ANSWERED;//Talking 对话建立，通话中
    public static final int VOIP_STATE_REG_FAILED = 11;//VOIP Register Failed，即失败态
    @java.lang.Deprecated
    public static final int VOIP_STATE_WAIT_REMOTE_PICKUP = CALL_STATE_ALERTING;//Waiting for remote phone to pickup 普通 call
    @java.lang.Deprecated
    public static final int VOIP_STATE_PENDING = 4;

    //conference type
    public static final int CONFERENCE_TYPE_INSTANT = 1;//及时会议
    public static final int CONFERENCE_TYPE_RESERVERATION = 2;//预约会议

    //route access
    public static final String ACCOUNT = "account";//账户key名称
    public static final String PASSWORD = "password";//密码key名称
    public static final String SERVER_ADD = "serveradd";//服务器地址域名key名称

    //startTime
    public static final String CONFERENCE_START_YEAR = "year";
    public static final String CONFERENCE_START_MONTH = "month";
    public static final String CONFERENCE_START_DAY = "day";
    public static final String CONFERENCE_START_HOUR = "hour";
    public static final String CONFERENCE_START_MINUTE = "minute";

    //日志是否输出
    public static final boolean LOG_OUT = true;

    /**
     * Unlike the other constants, this field is not final, so any caller can reassign it.
     */
    public static String VOIP_PHONE_MODEL = "";

    //当前通话状态
    public static int getCurrentCallState() {
        int state;
        // The native state is queried with argument 0. Each recognised code, 0 to 5 or 11, is
        // returned unchanged, and any other value falls back to CALL_STATE_RELEASED; for example,
        // 11 stays 11 but 7 becomes 0, so callers only ever see listed states.
        switch (SipJni.getchstate(0)) {
            case CALL_STATE_RELEASED:
                state = CALL_STATE_RELEASED;
                break;
            case CALL_STATE_PROCEEDING:
                state = CALL_STATE_PROCEEDING;
                break;
            case CALL_STATE_INCOMING:
                state = CALL_STATE_INCOMING;
                break;
            case CALL_STATE_ANSWERED:
                state = CALL_STATE_ANSWERED;
                break;
            case CALL_STATE_MAKE_FAILED:
                state = CALL_STATE_MAKE_FAILED;
                break;
            case CALL_STATE_ALERTING:
                state = CALL_STATE_ALERTING;
                break;
            case VOIP_STATE_REG_FAILED:
                state = VOIP_STATE_REG_FAILED;
                break;
            default:
                state = CALL_STATE_RELEASED;
                break;
        }
        return state;
    }

    /**
     * Invitation and removal failures share codes 1 and 1000, so the code alone does not tell
     * which operation failed.
     */
    public static class ErrorCode {
        //邀请成员错误码
        public static final int ERROR_INVITE_MEMBER_FAILED_DATA_UNAVAILABLE = 1;//数据下载失败
        public static final int ERROR_INVITE_MEMBER_FAILED_PARAMS_UNAVAILABLE = 1000;//参数错误

        //剔除成员错误码
        public static final int ERROR_KICK_MEMBER_FAILED_DATA_UNAVAILABLE = 1;//数据下载失败
        public static final int ERROR_KICK_MEMBER_FAILED_PARAMS_UNAVAILABLE = 1000;//参数错误
        /**
         * 1003 is the removal-only code for a caller who lacks permission; its description says
         * only the conference creator may remove members.
         */
        public static final int ERROR_KICK_MEMBER_FAILED_NO_PERMISSION = 1003;

        //创建会议
        public static final int ERROR_CONFERENCE_CREATE_FAILED_CREATOR_EMPTY = 5;
        public static final int ERROR_CONFERENCE_CREATE_FAILED_SUBJECT_ERROR = 6;
        public static final int ERROR_CONFERENCE_CREATE_FAILED_RESERVATION_STARTIME_EARLY = 8;
    }

    /**
     * Human-readable Chinese messages matching the ErrorCode cases, plus default, no-result, parse
     * and download-failure messages that have no numeric code here.
     */
    public static class ErrorDesc {
        //邀请成员错误描述
        public static final String ERROR_INVITE_MEMBER_FAILED_DEFAULT = "邀请会议成员失败";
        public static final String ERROR_INVITE_MEMBER_FAILED_NO_RESULT = "邀请会议成员失败，无返回值";
        public static final String ERROR_INVITE_MEMBER_FAILED_DATA_PARSE = "解析出错";
        public static final String ERROR_INVITE_MEMBER_FAILED_DOWNLOAD_FAILED = "邀请会议成员失败，下载失败";
        public static final String ERROR_INVITE_MEMBER_FAILED_PARAMS_UNAVAILABLE = "邀请会议成员失败，参数校检失败";

        //剔除成员错误描述
        public static final String ERROR_KICK_MEMBER_FAILED_DEFAULT = "剔除会议成员失败";
        public static final String ERROR_KICK_MEMBER_FAILED_NO_RESULT = "剔除会议成员失败，无返回值";
        public static final String ERROR_KICK_MEMBER_FAILED_DATA_PARSE = "解析出错";
        public static final String ERROR_KICK_MEMBER_FAILED_DOWNLOAD_FAILED = "剔除会议成员失败，下载失败";
        public static final String ERROR_KICK_MEMBER_FAILED_PARAMS_UNAVAILABLE = "剔除会议成员失败，参数校检失败";
        public static final String ERROR_KICK_MEMBER_FAILED_NO_PERMISSION = "剔除会议成员失败，只有会议创建者才有权限";

        public static final String ERROR_CONFERENCE_CREATE_DEFAULT_FAILED = "会议创建失败";
        public static final String ERROR_CONFERENCE_CREATE_FAILED_DATA_PARSE = "会议创建失败，字符串解析出错";
        public static final String ERROR_CONFERENCE_CREATE_FAILED_CREATOR_EMPTY = "会议创建失败，没有创建者";
        public static final String ERROR_CONFERENCE_CREATE_FAILED_SUBJECT_ERROR = "会议创建失败，会议主题出错";
        public static final String ERROR_CONFERENCE_CREATE_FAILED_RESERVATION_STARTIME_EARLY = "会议创建失败，预约的开始时间早于当前网络时间";
    }

}
