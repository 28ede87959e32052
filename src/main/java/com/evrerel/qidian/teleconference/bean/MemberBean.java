package com.evrerel.qidian.teleconference.bean;

import java.io.Serializable;

/**
 * A member of a teleconference: what is sent as the "members" JSON (phone, name, email, sms) and,
 * from the server, the member's line state in "type" ("online", "offline" or "calling").
 */
public class MemberBean implements Serializable {

    private String phone;
    private String name;
    private String email;
    private String sms;
    private String type;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSms() {
        return sms;
    }

    public void setSms(String sms) {
        this.sms = sms;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
