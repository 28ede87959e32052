/*
 * Stand-in for the littlec IM SDK's group member (com.littlec.sdk.entity.CMMember): IM id "<userId>_<corpId>" and nick.
 */
package com.littlec.sdk.entity;

public class CMMember {
    private final String memberId;
    private final String memberNick;

    public CMMember(String memberId, String memberNick) {
        this.memberId = memberId;
        this.memberNick = memberNick;
    }

    public String getMemberId() {
        return memberId;
    }

    public String getMemberNick() {
        return memberNick;
    }
}
