/*
 * Exposes the VoIP SDK's public API as a lazily created singleton that routes login, calls, camera
 * control and conferences to helper managers and the native SIP layer. Login validates input and
 * tears down any previous session through release(). It then fetches server configuration
 * asynchronously and runs a login task whose schedule callback starts the VoIpInit thread and arms
 * a two-minute timer for register scheduling. The fields mAppContext, voIpInit, mNetworkMonitor
 * and mRegisterTimer are shared across these steps. clear() stops the native stack, network
 * monitor, timer and conference events but keeps voIpInit, so listeners added before login
 * survive.
 */
package com.mobile.voip.sdk.api;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.mobile.voip.sdk.IVoiceExecute;
import com.mobile.voip.sdk.api.utils.ConferenceEventManager;
import com.mobile.voip.sdk.api.utils.ConferenceUtil;
import com.mobile.voip.sdk.api.utils.MediaEngineManager;
import com.evrerel.qidian.common.utils.MyLogger;
import com.mobile.voip.sdk.api.utils.NetworkMonitor;
import com.mobile.voip.sdk.api.utils.RegisterSchdule;
import com.mobile.voip.sdk.api.utils.StringUtils;
import com.mobile.voip.sdk.api.utils.VoIpInit;
import com.mobile.voip.sdk.api.utils.asyncTask.GetVoipConfigTask;
import com.mobile.voip.sdk.api.utils.asyncTask.VoIpLoginTask;
import com.mobile.voip.sdk.callback.VoIP;
import com.mobile.voip.sdk.callback.VoIpCallStateCallBack;
import com.mobile.voip.sdk.callback.VoIpDialCallBack;
import com.mobile.voip.sdk.callback.VoIpInComingCallListener;
import com.mobile.voip.sdk.callback.VoIpInstantConferenceCallBack;
import com.mobile.voip.sdk.callback.VoIpLoginCallBack;
import com.mobile.voip.sdk.callback.VoIpReservationConferenceCallBack;
import com.mobile.voip.sdk.config.VoIpConfig;
import com.mobile.voip.sdk.constants.VoIPSharedPreferences;
import com.mobile.voip.sdk.constants.VoIpConstant;
import com.suwoit.sip.android.SipJni;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Callers obtain the object only through getInstance(), because the constructor is private.
 */
public class VoIpManager implements IVoiceExecute {

    private static final MyLogger sLogger = MyLogger.getLogger("VoIpManager");

    /**
     * Created on first use by getInstance() and then reused for the life of the process.
     */
    private static VoIpManager mVoIpManager = null;
    /**
     * Set by doLogin before release() runs; the delayed register task reads it and skips
     * registration while it is still null.
     */
    private Context mAppContext;

    /**
     * Created on demand by onlogin or by either listener-adding method; clear() stops it but never
     * nulls it, so its registered listeners persist across logins.
     */
    private VoIpInit voIpInit = null;
    /**
     * Nulled by clear(), so each login builds a fresh monitor from mAppContext.
     */
    private NetworkMonitor mNetworkMonitor = null;
    /**
     * Only the most recently scheduled timer is kept: handleVoipInfo cancels the old one before
     * replacing it, and clear() cancels and nulls it.
     */
    private Timer mRegisterTimer = null;

    private VoIpManager() {
    }

    /**
     * Compares the first character of the stored appkey with the current one. VoIpConfig.appkey
     * must already be set and non-empty, which doLogin guarantees. For example, stored "123456ab"
     * against current "923456cd" takes the else branch.
     */
    private static boolean isAppkeyEnvironmentNeedChange() {
        // 判断APPKEY切换环境前后是否一致
        String lastKey = VoIPSharedPreferences.getString("cmcc-voip-appkey", "");
        boolean appkeyChanged;
        // 两个分支都返回 true，即总是先获取配置
        if (TextUtils.isEmpty(lastKey) || lastKey.charAt(0) == VoIpConfig.appkey.charAt(0)) { // APPKEY没变
            appkeyChanged = true;
        } else { // APPKEY有变动
            appkeyChanged = true;
        }
        return appkeyChanged;
    }

    //get  ApplicationContext
    public Context getApplicationContext() {
        return mAppContext;
    }

    /**
     * Uses double-checked locking on the class object, so concurrent first calls create only one
     * instance.
     */
    public static VoIpManager getInstance() {
        if (mVoIpManager == null) {
            synchronized (VoIpManager.class) {
                if (mVoIpManager == null) {
                    mVoIpManager = new VoIpManager();
                }
            }
        }
        return mVoIpManager;
    }


    /**
     * 登录接口。需要获取 SDK 返回的回调数据，可以判断本次登陆的成功与否。
     *
     * @param context         上下文
     * @param userAttr        用户附加信息
     * @param appkey          通过接口传入的 appkey，6位数字后加2位字母。
     * @param voIpLoginCallBack 处理登录回调结果的接口。
     */
    public synchronized void doLogin(Context context, final Map<String, String> userAttr, String appkey, final VoIpLoginCallBack voIpLoginCallBack) {

        // Null arguments throw before the appkey is checked. The key is validated after trimming:
        // " 123456AB " passes the regex and is stored as "123456ab", while "12345abc" throws.
        if (context == null || userAttr == null || voIpLoginCallBack == null) {// 入参为空，直接抛出异常
            throw new NullPointerException("入参为空");
        }
        if (TextUtils.isEmpty(appkey) || !appkey.trim().matches("^\\d{6}[a-zA-Z]{2}$")) {
            throw new RuntimeException("app key 传入出错,应该为6位数字后加2位字母");
        }

        //记录手机型号信息
        VoIpConstant.VOIP_PHONE_MODEL = "手机型号:" + Build.MODEL;
        sLogger.e("doLogin");
        mAppContext = context;
        // Tears down any earlier session before the new key and configuration take effect, so
        // calling doLogin again restarts cleanly.
        release();
        // Must be assigned before isAppkeyEnvironmentNeedChange(), which reads it. The lowercased
        // key is later appended to every dialed number.
        VoIpConfig.appkey = appkey.trim().toLowerCase();

        if (isAppkeyEnvironmentNeedChange()) { // 先去获取一下参数配置，再登录
            // Login proceeds only if fetching the configuration succeeds; on failure, the caller
            // receives the task's error code through onLoginFailed and no login task runs.
            GetVoipConfigTask task = new GetVoipConfigTask(new VoIP.CallBack() {
                @Override
                public void onSuccess() {
                    onlogin(context, userAttr, voIpLoginCallBack);
                }

                @Override
                public void onFailed(int errorCode, String errorMessage) {
                    voIpLoginCallBack.onLoginFailed(errorCode);
                }
            });
            sLogger.d("GetVoipConfigTask" + VoIpConfig.getServerConfigAddress());
            task.execute(new String[]{VoIpConfig.getServerConfigAddress()});
        } else { // 直接登录
            onlogin(context, userAttr, voIpLoginCallBack);
        }
    }

    /**
     * Reuses an existing VoIpInit but recreates the network monitor that release() destroyed. The
     * login task receives a schedule callback, and each time the task invokes it, handleVoipInfo
     * runs and starts registration.
     */
    private void onlogin(Context context, final Map<String, String> userAttr, final VoIpLoginCallBack voIpLoginCallBack) {
        if (this.mNetworkMonitor == null) {
            this.mNetworkMonitor = new NetworkMonitor(this.mAppContext);
        }
        if (this.voIpInit == null) {
            sLogger.d("new VoIpInit()");
            this.voIpInit = new VoIpInit();
        }
        RegisterSchdule.SchduleCallBack schduleCallBack = new RegisterSchdule.SchduleCallBack() {

            @Override
            public void schduleCallBack() {
                VoIpManager.this.handleVoipInfo();
            }
        };

        VoIpLoginTask task = new VoIpLoginTask(context, userAttr, voIpLoginCallBack, schduleCallBack);
        task.execute("");
    }

    /** * 初始化监听 来电接口 */
    public void addInComingCallListener(VoIpInComingCallListener mVoIpReceiveCall) {
        // Creates VoIpInit if needed, so the listener can be attached before login and survives
        // later logins.
        if (mVoIpReceiveCall == null) {
            throw new NullPointerException("回调接口不能为null");

        }
        if (this.voIpInit == null) {
            this.voIpInit = new VoIpInit();
        }
        this.voIpInit.setVoIpReceiveCallCallBack(mVoIpReceiveCall);
    }

    /** * 初始化监听 电话状态回调 */
    public void addCallStateListener(VoIpCallStateCallBack voIpCallStateCallBack) {
        // Same lazy creation as the incoming-call listener, so state callbacks can also be
        // registered ahead of login.
        if (voIpCallStateCallBack == null) {
            throw new NullPointerException("回调接口不能为null");
        }
        if (this.voIpInit == null) {
            this.voIpInit = new VoIpInit();
             }
        this.voIpInit.addVoIpCallStateCallBack(voIpCallStateCallBack);
    }

    /**
     * 移除CallStateListener移除监听通话状态的变化
     *
     * @param voIpCallStateCallBack VoIpCallStateCallBack
     */
    public void removeCallStateListener(VoIpCallStateCallBack voIpCallStateCallBack) {
        // Does nothing if no VoIpInit was ever created.
        if (this.voIpInit != null) {
            this.voIpInit.removeCallStateListener(voIpCallStateCallBack);
        }
    }

    /**
     * 初始化摄像头配置
     * @param smallView  小窗口
     * @param largeView 全屏大窗口
     */
    public void initCameraConfig(RelativeLayout smallView, RelativeLayout largeView) {
        // Both views must be supplied; either one being null throws before the media engine is
        // touched.
        if(largeView==null || smallView==null){
            throw new NullPointerException("view should not be null");
        }
        sLogger.e("initCameraConfig");
        MediaEngineManager.getInstance().initCameraConfig(smallView, largeView);
    }


    /**
     * 交换大小窗口中的本地图像与对方图像
     * @return 错误码
     */
    public int swapLocalAndRemoteView() {
        // Returns the engine's error code unchanged.
        return MediaEngineManager.getEngine().swapLocalAndRemoteView();
    }

    /**
     * 交换前/后摄像头
     * @return 错误码
     */
    public int toggleLocalCamera(){
        return MediaEngineManager.getEngine().toggleLocalCamera();
    }


    /**
     * 打开前后摄像头
     * @param cameraIndex 前后摄像头的参数定义在 android CameraInfo.CAMERA_FACING_BACK(0)  CameraInfo.CAMERA_FACING_FRONT(1)
     * @return 错误码
     */
    public int switchCameraDevice(int cameraIndex){
        // Accepts only 0 or 1 and throws for any other index, unlike setCallVideoResolutionType,
        // which returns a code instead.
        if((cameraIndex == 0)||(cameraIndex == 1)) {
            return MediaEngineManager.getEngine().switchCameraDevice(cameraIndex);
        } else {
            throw new IllegalStateException("Illegal camera index " + cameraIndex + " , only CameraInfo.CAMERA_FACING_BACK(0) or CameraInfo.CAMERA_FACING_FRONT(1)");
        }
    }

    /**
     * 设置视频质量
     * @param resolutionType int 质量类型 0~2
     * @return 错误码，类型越界时为 -2
     */
    public int setCallVideoResolutionType(int resolutionType){
        // An out-of-range type returns -2 without calling the engine. For example, 3 returns -2,
        // and 2 is passed through.
        if(resolutionType >= 0 && resolutionType <= 2)
        {
            return MediaEngineManager.getEngine().setCallVideoResolutionType(resolutionType);
        }
        return -2;
    }

    // 外呼基础接口
    public void call(String number, VoIpDialCallBack voIpDialCallBack) {
        // Category 0 places an ordinary voice call.
        call(number, 0, voIpDialCallBack);
    }

    /**
     * category 1为视频通话，0为普通通话，2为会议
     */
    private static void call(String tel, int category, VoIpDialCallBack voIpDialCallBack) {
        // A null callback throws. An empty number, or one containing anything other than letters,
        // digits and underscores, reports error 1. For example, "138-0000" fails, and "Alice_1" is
        // dialed as "alice_1" plus the appkey, such as "alice_1123456ab". A nonzero native return
        // reports error 2.
        if (voIpDialCallBack == null) {// 回调接口为空。直接抛出异常
            throw new NullPointerException("voIpDialCallBack回调接口传入出错,不能为null");
        }

        if (TextUtils.isEmpty(tel)||(!tel.matches("[0-9A-Za-z_]*$"))) {
            voIpDialCallBack.onHandleDialError(1);
        } else {
            sLogger.e("call:" + tel + VoIpConfig.appkey);
            // The leading 0 is the same first argument passed to hangup, pickup and sendDtmf.
            int ret = SipJni.callout(0, tel.toLowerCase() + VoIpConfig.appkey, category);
            if (ret == 0) {
                voIpDialCallBack.onHandleDialSuccess();
                // 保存当前通话的模式 为视频
                if(category == 1){
                    // The call type is recorded only after a successful dial. Category 2
                    // (conference) falls into the else branch and is recorded as one-to-one audio.
                    MediaEngineManager.getInstance().setCurrentCallType(
                            VoIP.CallType.TYPE_VIDEO_1V1, true);
                }else{ // 普通语音
                    MediaEngineManager.getInstance().setCurrentCallType(
                            VoIP.CallType.TYPE_AUDIO_1V1, false);
                }
            } else {
                voIpDialCallBack.onHandleDialError(2);
            }
        }
    }

    /** 专门用来开始一个视频 1v1 通话 */
    public void makeVideoCall(String tel, VoIpDialCallBack voIpDialCallBack) {
        sLogger.e("makeVideoCall");
        call(tel, 1, voIpDialCallBack);
    }

    /** 专门用来加入会议 */
    public void joinConference(String conferenceNumber, VoIpDialCallBack voIpDialCallBack) {
        sLogger.e("joinConference");
        call(conferenceNumber, 2, voIpDialCallBack);
    }

    // 挂断电话
    @Override
    public void hangUpCall() {
        sLogger.e("挂断 hangUpCall");
        // Media is disposed and conference members are cleared before the native hangup is issued.
        MediaEngineManager.getInstance().disposeMediaEngine();
        ConferenceEventManager.getInstance().clearMembers();
        SipJni.hangup(0);
    }

    @Override
    public void pickUpCall() {
        sLogger.e("接听 pickUpCall");
        SipJni.pickup(0);
    }

    /**
     * 静音
     */
    @Override
    public void setMute(boolean mute) {
        MediaEngineManager.getInstance().setMute(mute);
    }

    /**
     * 启动线程，并在两分钟后开始注册调度
     */
    private void handleVoipInfo() {
        // Does nothing until VoIpInit exists. Otherwise it starts the thread immediately and
        // defers register scheduling, cancelling any earlier timer so at most one delayed task is
        // pending.
        if(this.voIpInit!=null){
            this.voIpInit.startThread();
            if (mRegisterTimer != null) {
                mRegisterTimer.cancel();
            }
            final Timer timer = new Timer();
            mRegisterTimer = timer;
            TimerTask task = new TimerTask() {
                public void run() {
                    if (mAppContext!=null) {
                        voIpInit.startRegisterSchdule(mAppContext);
                    }
                }
            };
            // 1000 * 60 * 2 ms = 120000 ms, two minutes. Each call replaces the previous Timer, and
            // mAppContext is checked again when the task fires.
            timer.schedule(task, 1000 * 60 * 2l);
        }
    }

    // 清理数据
    private void clear() {
        // The native quit call runs only when VoIpInit exists. The VoIpInit object itself is kept,
        // so its listeners remain.
        if (this.voIpInit != null) { // 停止检测手机状态
            this.voIpInit.stopCheckVoIpStatus();
             SipJni.quit();
        }
        if (this.mNetworkMonitor != null) {
            this.mNetworkMonitor.destory();
            this.mNetworkMonitor = null;
        }
        if (this.mRegisterTimer != null) {
            this.mRegisterTimer.cancel();
            this.mRegisterTimer = null;
        }
        ConferenceEventManager.getInstance().destroy();
    }

    /**
     * Unlike release(), which disposes only the current media engine, this method also calls
     * MediaEngineManager.destroy().
     */
    public void destroy() {
        sLogger.e("destroy");
        clear();
        MediaEngineManager.getInstance().destroy();
    }

    private void release() {
        this.clear();
        MediaEngineManager.getInstance().disposeMediaEngine();
    }

    @Override
    public void createInstantConference(VoIpInstantConferenceCallBack instantConferenceCallBack,
                                        String userData, List<String> members, int relevant_minutes) {
        sLogger.e("createInstantConference");
        // An instant conference passes "0" as the date and null as the PIN.
        ConferenceUtil.createConference(instantConferenceCallBack, VoIpConstant.CONFERENCE_TYPE_INSTANT,userData, members, "0", relevant_minutes, null);
    }

    @Override
    public void createReservationConference(
            VoIpReservationConferenceCallBack reservationConferenceCallBack,
            String userData, List<String> members, Map<String, Integer> timeMap,
            int relevant_minutes, String pin) {
        // A null or empty map is reported through onError. All five keys must be present, because
        // unboxing the null that get returns for a missing key throws.
        if (null == timeMap || timeMap.size() <= 0) {
            reservationConferenceCallBack.onError("输入map年月日时分属性值为空");
        } else {

            int year = timeMap.get("year");
            int month = timeMap.get("month");
            int day = timeMap.get("day");
            int hour = timeMap.get("hour");
            int minute = timeMap.get("minute");
            // For example, 2036 continues, while 2037 or later is rejected through onError.
            if (year >= 2037) {
                reservationConferenceCallBack.onError("预约年份不能是2037年或之后");
            } else {
                // The parts are joined as year-month-day hour:minute, each passed through
                // single2Double. checkValidDate returns null to reject the string; otherwise its
                // return value replaces date.
                String date = StringUtils.single2Double(year) + "-"
                        + StringUtils.single2Double(month) + "-" + StringUtils.single2Double(day)
                        + " " + StringUtils.single2Double(hour) + ":"
                        + StringUtils.single2Double(minute);
                date = StringUtils.checkValidDate(date);
                if (null == date) {
                    reservationConferenceCallBack.onError("输入map中年月日时分属性值有误");
                } else {
                    sLogger.e("createReservationConference");
                    ConferenceUtil.createConference(reservationConferenceCallBack,
                            VoIpConstant.CONFERENCE_TYPE_RESERVERATION, userData, members, date,
                            relevant_minutes, pin);

                }
            }
        }
    }

    /**
     * 发送 DTMF
     * @param keyCode
     *            键位0~9 *;#
     */
    public synchronized void sendDTMF(int keyCode) {
        // Accepted codes form the range 7 to 18, which matches Android KeyEvent codes for digits 0
        // to 9 (7–16), star (17) and pound (18). Any other code is only logged, and nothing is
        // sent.
        if ((keyCode>=7&&keyCode<=16)||keyCode==17||keyCode==18) {
            int result_code = ConferenceUtil.converToAscii(keyCode);
            SipJni.sendDtmf(0, result_code);
        }else{
            sLogger.e("keyCode is incorrect");
        }

    }

    /**
     * 监听 订阅会议内成员信息变化接口
     * @param member 成员变化监听
     */
    public void addConferenceUpdateListener(VoIP.OnMemberUpdatedListener member){
        // Adding a listener goes straight to the shared ConferenceEventManager, which clear()
        // destroys on logout or re-login.
        ConferenceEventManager.getInstance().addConferenceUpdateListener(member);
    }

    /**
     * 取消监听 订阅会议内成员信息变化接口
     * @param member 成员变化监听
     */
    public void removeConferenceUpdateListener(VoIP.OnMemberUpdatedListener member){
        ConferenceEventManager.getInstance().removeConferenceUpdateListener(member);
    }

    /**
     * 邀请更多人入会
     * @param conferenceNumber 会议号码
     * @param members          添加成员
     * @param callBack         结果回调
     */
    public void inviteMembersToConference(String conferenceNumber, List<String> members,VoIP.CallBack callBack){
        sLogger.e("inviteMembersToConference");
        // Validation and the result callback are handled inside ConferenceUtil.
        ConferenceUtil.inviteMembersToConference(conferenceNumber, members, callBack);
    }

    /**
     * 踢出成员
     * @param conferenceNumber  会议号码
     * @param memberNumber      成员号码
     * @param callBack          结果回调
     */
    public void kickMemberFromConference(String conferenceNumber, String memberNumber,VoIP.CallBack callBack){
        sLogger.e("kickMemberFromConference");
        // Like invitations, the kick is delegated to ConferenceUtil, which reports through
        // callBack.
        ConferenceUtil.kickMemberFromConference(conferenceNumber, memberNumber, callBack);
    }
}
