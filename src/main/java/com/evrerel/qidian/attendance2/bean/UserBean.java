package com.evrerel.qidian.attendance2.bean;

/**
 * A member of an attendance group as the statistics list shows it.
 */
public class UserBean {
    private String name;
    private String phone;
    private String user_id;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
}
