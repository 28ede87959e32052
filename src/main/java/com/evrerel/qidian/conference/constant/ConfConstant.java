/*
 * Lists the participant status codes carried as strings in conference pushes, and the JSON keys of
 * a participant entry. Statuses are compared with equals, so they must match the pushed text
 * exactly.
 */
package com.evrerel.qidian.conference.constant;

public class ConfConstant {

    //  快速会议的常量
    public static final String WAITING = "0";   // 0等待
    public static final String INVITING = "1";  // 1正在邀请
    public static final String CALLING = "2";   // 2参会中
    public static final String EXITED = "3";     // 3离会
    public static final String INVITE_FAILED = "4";   // 4表示邀请失败
    /**
     * Conference.updateParticipantInfo drops a known participant on this code and never adds an
     * unknown one carrying it.
     */
    public static final String DELETED = "5";   // 5被删除
    public static final String HOST_END = "6";  // 6正常结束
    public static final String UNKNOW = "9";  // 未知状态

    // 会议参会人状态的Key
    public static final String CALLEE = "callee";
    public static final String STATUS = "status";
    public static final String SPEAK = "speak";
    public static final String MUTE = "mute";
    public static final String ISCALLER = "iscaller";
    public static final String BEGIN = "begin";
    public static final String END = "end";
}
