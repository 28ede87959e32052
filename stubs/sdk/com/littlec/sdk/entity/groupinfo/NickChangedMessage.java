/*
 * Stand-in for the littlec IM SDK's group notice (a member changed nick): com.littlec.sdk.entity.groupinfo.NickChangedMessage.
 */
package com.littlec.sdk.entity.groupinfo;

public class NickChangedMessage extends GroupInfo {
    private final String nickName;

    public NickChangedMessage(String groupId, String nickName) {
        super(groupId);
        this.nickName = nickName;
    }

    public String getNickName() {
        return nickName;
    }
}
