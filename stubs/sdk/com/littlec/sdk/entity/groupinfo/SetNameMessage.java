/*
 * Stand-in for the littlec IM SDK's group notice (the group was renamed): com.littlec.sdk.entity.groupinfo.SetNameMessage.
 */
package com.littlec.sdk.entity.groupinfo;

public class SetNameMessage extends GroupInfo {
    private final String groupName;

    public SetNameMessage(String groupId, String groupName) {
        super(groupId);
        this.groupName = groupName;
    }

    public String getGroupName() {
        return groupName;
    }
}
