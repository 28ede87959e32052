/*
 * Stand-in for the littlec IM SDK's group notice (the owner changed): com.littlec.sdk.entity.groupinfo.OwnerChangedMessage.
 */
package com.littlec.sdk.entity.groupinfo;

import com.littlec.sdk.entity.CMMember;

public class OwnerChangedMessage extends GroupInfo {
    private final CMMember owner;

    public OwnerChangedMessage(String groupId, CMMember owner) {
        super(groupId);
        this.owner = owner;
    }

    public CMMember getOwner() {
        return owner;
    }
}
