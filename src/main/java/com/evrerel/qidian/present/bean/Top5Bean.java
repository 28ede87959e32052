package com.evrerel.qidian.present.bean;

/**
 * One row of the sign-in credit top list.
 */
public class Top5Bean {
    int credit;
    String phone;

    public int getCredit() {
        return credit;
    }

    public void setCredit(int credit) {
        this.credit = credit;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
