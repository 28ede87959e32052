/*
 * Holds one invitation-style record: two user identifiers with their names, an invite time and an
 * int confirm value. Each is exposed through a plain getter and setter with no validation.
 */
package com.evrerel.qidian.present.bean;

import java.util.Date;

public class InvitedBean {
    String user_id;
    String name;
    /**
     * An int rather than a boolean, and this class gives its values no meaning.
     */
    int confirm;
    /**
     * Null until set, and the setter stores the given Date reference itself.
     */
    Date invite_time;
    String invitee;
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

    public String getInvitee() {
        return invitee;
    }

    public void setInvitee(String invitee) {
        this.invitee = invitee;
    }

    public String getInvitee_name() {
        return invitee_name;
    }

    public void setInvitee_name(String invitee_name) {
        this.invitee_name = invitee_name;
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
}
