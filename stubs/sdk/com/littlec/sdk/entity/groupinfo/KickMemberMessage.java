/*
 * Stand-in for the littlec IM SDK's group notice (a member was removed): com.littlec.sdk.entity.groupinfo.KickMemberMessage.
 */
package com.littlec.sdk.entity.groupinfo;

import com.littlec.sdk.entity.CMMember;

public class KickMemberMessage extends GroupInfo {
    private final CMMember kickedMember;

    public KickMemberMessage(String groupId, CMMember kickedMember) {
        super(groupId);
        this.kickedMember = kickedMember;
    }

    public CMMember getKickedMember() {
        return kickedMember;
    }
}
