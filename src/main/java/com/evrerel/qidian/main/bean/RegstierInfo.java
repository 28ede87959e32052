/*
 * Mutable holder for the name and phone number entered during registration, with plain getters and
 * setters and no checks.
 */
package com.evrerel.qidian.main.bean;

/**
 * 注册过程中填写的信息（姓名、手机号），由 LoginActivity 保存到注册完成。
 */
public class RegstierInfo {

    private String name;
    private String tel;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }
}
