/*
 * Carries a user record as the server sends it. It is Serializable so it can travel in intents or
 * bundles. Apart from plain getters and setters, only setOrgname copies its argument, into a new
 * ArrayList, so the field keeps its ArrayList type and is detached from the caller's list.
 */
package com.evrerel.qidian.workmoments.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A user as the work-circle server describes one. id is the composite "uid_gid", uid the user id.
 */
public class UserInfo implements Serializable {
    /**
     * A fixed serial version keeps earlier serialized forms readable for as long as the fields
     * stay compatible.
     */
    private static final long serialVersionUID = 1L;
    String id;
    String uid;
    String name;
    String avatar;
    String phone;
    String email;
    String shortnum;
    String gid;
    /**
     * Declared as ArrayList so a Serializable list type is held. getOrgname returns this stored
     * list itself, so a caller's change to it shows here.
     */
    ArrayList<String> orgname;
    int leaderPhoneVisibility;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getShortnum() {
        return shortnum;
    }

    public void setShortnum(String shortnum) {
        this.shortnum = shortnum;
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public List<String> getOrgname() {
        return orgname;
    }

    public void setOrgname(List<String> orgname) {
        // Null stays null; any other list is copied, so later changes to the argument do not reach
        // this object.
        this.orgname = orgname == null ? null : new ArrayList<String>(orgname);
    }

    public int getLeaderPhoneVisibility() {
        return leaderPhoneVisibility;
    }

    public void setLeaderPhoneVisibility(int leaderPhoneVisibility) {
        this.leaderPhoneVisibility = leaderPhoneVisibility;
    }
}
