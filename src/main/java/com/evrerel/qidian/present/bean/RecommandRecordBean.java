/*
 * Holds one record of two user identifiers, a phone string, names, an int confirm value and two
 * timestamps. Each is exposed through a plain getter and setter with no checks.
 */
package com.evrerel.qidian.present.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * Serializable works because every field is a String, an int or a java.util.Date, and each of
 * those can be serialized.
 */
public class RecommandRecordBean implements Serializable {
    String user_id;
    String name;
    int confirm;
    Date invite_time;
    /**
     * Kept separate from invite_time, so the two can differ. Both stay null until set.
     */
    Date confirm_time;
    String invitee;
    String invitee_phone;
    String invitee_name;

    public int getConfirm() {
        return confirm;
    }

    public void setConfirm(int confirm) {
        this.confirm = confirm;
    }

    public Date getInvite_time() {
        return invite_time;
    }

    public void setInvite_time(Date invite_time) {
        this.invite_time = invite_time;
    }

    public Date getConfirm_time() {
        return confirm_time;
    }

    public void setConfirm_time(Date confirm_time) {
        this.confirm_time = confirm_time;
    }

    public String getInvitee() {
        return invitee;
    }

    public void setInvitee(String invitee) {
        this.invitee = invitee;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getInvitee_name() {
        return invitee_name;
    }

    public void setInvitee_name(String invitee_name) {
        this.invitee_name = invitee_name;
    }

    public String getInvitee_phone() {
        return invitee_phone;
    }

    public void setInvitee_phone(String invitee_phone) {
        this.invitee_phone = invitee_phone;
    }
}
