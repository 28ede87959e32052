package com.mobile.voip.sdk;

import com.mobile.voip.sdk.callback.VoIpDialCallBack;
import com.mobile.voip.sdk.callback.VoIpInstantConferenceCallBack;
import com.mobile.voip.sdk.callback.VoIpReservationConferenceCallBack;

import java.util.List;
import java.util.Map;

/**
 * Call, conference and in-call control contract. The VoIpManager implementation rejects a null
 * dial callback with NullPointerException. An invalid number is reported through the callback as
 * error 1. A failed SIP callout is reported as error 2. Out-of-range DTMF codes are only logged
 * and never sent.
 */
public interface IVoiceExecute {

    /**
     * 外呼基础接口
     *
     * @param number             被叫号码
     * @param voIpDialCallBack 外呼回调接口
     */
    void call(String number, VoIpDialCallBack voIpDialCallBack);

    /**
     * 创建即时会议
     *
     * @param instantConferenceCallBack 即时会议回调
     * @param userData                  本次会议附加信息
     * @param members                   会议邀请的成员列表
     * @param relevant_minutes          分钟数
     */
    void createInstantConference(VoIpInstantConferenceCallBack instantConferenceCallBack, String userData, List<String> members, int relevant_minutes);

    /**
     * 创建预约会议
     *
     * @param reservationConferenceCallBack 预约会议回调
     * @param userData                      本次会议附加信息
     * @param members                       会议邀请的成员列表
     * @param timeMap                       会议预约时间，键为 year、month、day、hour、minute
     * @param relevant_minutes              分钟数
     * @param pin                           会议密码
     */
    void createReservationConference(VoIpReservationConferenceCallBack reservationConferenceCallBack, String userData, List<String> members,
                                     Map<String, Integer> timeMap, int relevant_minutes, String pin);

    /**
     * 挂断电话
     */
    void hangUpCall();

    /**
     * 接听电话
     */
    void pickUpCall();

    /**
     * 发送DTMF码
     * @param keyCode 按键码
     */
    public void sendDTMF(int keyCode);

    /**
     * 静音
     * @param isMute true:静音，false:不静音
     */
    void setMute(boolean isMute);
}
