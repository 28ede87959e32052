/*
 * Stand-in for the littlec IM SDK's group notice (the group was dissolved): com.littlec.sdk.entity.groupinfo.GroupDestroyedMessage.
 */
package com.littlec.sdk.entity.groupinfo;

public class GroupDestroyedMessage extends GroupInfo {

    public GroupDestroyedMessage(String groupId) {
        super(groupId);
    }
}
