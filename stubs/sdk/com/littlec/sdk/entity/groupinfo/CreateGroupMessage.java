/*
 * Stand-in for the littlec IM SDK's group notice (a group was created): com.littlec.sdk.entity.groupinfo.CreateGroupMessage.
 */
package com.littlec.sdk.entity.groupinfo;

import com.littlec.sdk.entity.CMGroup;

public class CreateGroupMessage extends GroupInfo {
    private final CMGroup group;

    public CreateGroupMessage(String groupId, CMGroup group) {
        super(groupId);
        this.group = group;
    }

    public CMGroup getGroup() {
        return group;
    }
}
