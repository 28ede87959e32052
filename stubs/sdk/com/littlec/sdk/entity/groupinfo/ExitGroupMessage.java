/*
 * Stand-in for the littlec IM SDK's group notice (a member left): com.littlec.sdk.entity.groupinfo.ExitGroupMessage.
 */
package com.littlec.sdk.entity.groupinfo;

public class ExitGroupMessage extends GroupInfo {

    public ExitGroupMessage(String groupId) {
        super(groupId);
    }
}
