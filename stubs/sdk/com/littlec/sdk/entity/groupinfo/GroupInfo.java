/*
 * Stand-in for the littlec IM SDK's group info of a group message (com.littlec.sdk.entity.groupinfo.GroupInfo);
 * group notices use the subclasses in this package.
 */
package com.littlec.sdk.entity.groupinfo;

public class GroupInfo {
    private final String groupId;

    public GroupInfo(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupId() {
        return groupId;
    }
}
