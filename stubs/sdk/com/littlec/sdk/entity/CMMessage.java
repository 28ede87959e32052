/*
 * Stand-in for the littlec IM SDK's message (com.littlec.sdk.entity.CMMessage). Chat types: 0 one-to-one, 1 group,
 * 2 business message to a gateway (buildBizMessage). Content types: 0 text, 1 image, 2 voice, 5 file.
 * The relay (manager.ImLink) fills sender, guid and time; packet ids are made here.
 */
package com.littlec.sdk.entity;

import com.littlec.sdk.entity.groupinfo.GroupInfo;
import com.littlec.sdk.entity.messagebody.AudioMessageBody;
import com.littlec.sdk.entity.messagebody.FileMessageBody;
import com.littlec.sdk.entity.messagebody.ImageMessageBody;
import com.littlec.sdk.entity.messagebody.MessageBody;
import com.littlec.sdk.entity.messagebody.TextMessageBody;

import java.util.UUID;

public class CMMessage {
    private final int chatType;
    private final String to;
    private final MessageBody messageBody;
    private String from;
    private String extra;
    private String bizType;
    private String packetId = UUID.randomUUID().toString();
    private String guid;
    private long time = System.currentTimeMillis();
    private GroupInfo groupInfo;

    public CMMessage(int chatType, String to, MessageBody messageBody) {
        this.chatType = chatType;
        this.to = to;
        this.messageBody = messageBody;
    }

    /** A business message of the given type to a gateway; content is the gateway's own payload. */
    public static CMMessage buildBizMessage(String gateway, String type, String content) {
        CMMessage m = new CMMessage(2, gateway, new TextMessageBody(content));
        m.bizType = type;
        return m;
    }

    public int getChatType() {
        return chatType;
    }

    public String getTo() {
        return to;
    }

    public MessageBody getMessageBody() {
        return messageBody;
    }

    public int getContentType() {
        if (messageBody instanceof ImageMessageBody) return 1;
        if (messageBody instanceof AudioMessageBody) return 2;
        if (messageBody instanceof FileMessageBody) return 5;
        return 0;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getBizType() {
        return bizType;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    public String getPacketId() {
        return packetId;
    }

    public void setPacketId(String packetId) {
        this.packetId = packetId;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /** The group of a group message (a notice's own subclass for group notices); null for one-to-one. */
    public GroupInfo getGroupInfo() {
        return groupInfo;
    }

    public void setGroupInfo(GroupInfo groupInfo) {
        this.groupInfo = groupInfo;
    }
}
