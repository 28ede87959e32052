/*
 * Stand-in for the littlec IM SDK's group (com.littlec.sdk.entity.CMGroup), as the relay reports it: the owner is
 * the first member.
 */
package com.littlec.sdk.entity;

import java.util.List;

public class CMGroup {
    private final String groupId;
    private final String groupName;
    private final List<CMMember> members;

    public CMGroup(String groupId, String groupName, List<CMMember> members) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.members = members;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public List<CMMember> getMembers() {
        return members;
    }
}
