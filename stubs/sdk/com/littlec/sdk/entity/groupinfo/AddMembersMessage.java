/*
 * Stand-in for the littlec IM SDK's group notice (members were added): com.littlec.sdk.entity.groupinfo.AddMembersMessage.
 */
package com.littlec.sdk.entity.groupinfo;

import com.littlec.sdk.entity.CMMember;

import java.util.List;

public class AddMembersMessage extends GroupInfo {
    private final List<CMMember> addedCMMembers;

    public AddMembersMessage(String groupId, List<CMMember> addedCMMembers) {
        super(groupId);
        this.addedCMMembers = addedCMMembers;
    }

    public List<CMMember> getAddedCMMembers() {
        return addedCMMembers;
    }
}
