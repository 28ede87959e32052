package com.evrerel.qidian.message.jimao.deckview;

/**
 * 一封鸡毛信：服务器返回的内容（文本，或语音的地址与时长）和阅读情况
 */
public class JiMaoInfo {
    /** 鸡毛信ID */
    public long jid;
    /** 发信人 uid */
    public String from;
    /** "audio" 语音，其他为文本 */
    public String type;
    /** 文本内容，或语音文件地址 */
    public String content;
    /** 语音时长（秒） */
    public int duration;
    /** 未读成员 uid 的 JSON 数组 */
    public String unread_members;
    /** 已读成员 uid 的 JSON 数组 */
    public String read_members;
    /** 1 = 不提供阅读名单 */
    public int action;
}
