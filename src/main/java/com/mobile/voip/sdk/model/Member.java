/*
 * Holds one conference member's display name, id and two flags, whether they joined and whether
 * they created the conference, through plain accessors; both flags are false until set.
 */
package com.mobile.voip.sdk.model;

/**
 * A member of a conference as the conference events report it
 */
public class Member {

    private String userName;
    private String memberId;
    private boolean joined;
    private boolean creator;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public void setJoined(boolean joined) {
        this.joined = joined;
    }

    public boolean isCreator() {
        return creator;
    }

    public void setCreator(boolean creator) {
        this.creator = creator;
    }
}
