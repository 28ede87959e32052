/*
 * Corporation is a serializable data holder for one company: id, name, logo, location, the user's
 * role bits in user_state, plan status, admins, config text and teleconference minutes and prices.
 * Account stores it as JSON and rebuilds partial copies from "id,name" strings. Most accessors are
 * plain; getStatus, getAdmins and setCorp_name normalize empty values, and isAdministrator tests a
 * bit in user_state.
 */
package com.evrerel.qidian.main.bean;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 企业
 */
public class Corporation implements Serializable {
    public static final int USER_LIMIT = 30;

    /**
     * Bit mask that isAdministrator tests against user_state.
     */
    private int ADMINISTARTOR_FLAG = 0x20;//admin:0x20

    private long corp_id = -1;// 企业id
    private String corp_name;
    private String corp_logo;
    private String city;
    private String province;
    /**
     * Declared long, but the constructor and setter accept only int.
     */
    private long root_dept_id = -1;
    private int users_cnt;
    /**
     * The default 1 has bit 0x20 clear, so a new Corporation is not an administrator.
     */
    private int user_state = 1;
    private boolean last_login = false;//true 表示是上一次登陆的公司
    /**
     * Read through getStatus, which turns null or empty into "FREE".
     */
    private String status;// 为空时视为 FREE
    private String license;
    private String admins;// 企业管理员
    private String configInfo;// 企业配置信息

    private String transitAttr = "";// 企业资源属性value 默认为空，有值代表有了
    private String transitLogo;// 企业默认logo
    private String slogan;//口号
    private Long lastLoginCorp;
    /**
     * Minute balances that Account.saveTeleconfTime copies into preferences under the corp id.
     */
    private float teleconf_free = 0f; //  赠送的会议时长
    private float teleconf_paid = 0f; //  付费的会议时长
    private float teleconf_used = 0f; //  已使用的会议时长

    /**
     * These defaults stay until set; Account does not write them to preferences.
     */
    private float teleconf_vip_price = 0.09f;
    private float teleconf_price = 0.12f;
    private int teleconf_license_id = 4;


    public Corporation() {
    }

    /**
     * Leaves users_cnt, license, the teleconf fields and the transit and slogan fields at their
     * declared defaults.
     */
    public Corporation(long corp_id, String corp_name, String corp_logo, String city, String province,
                       int root_dept_id, int user_state, boolean last_login, String status, String admins,
                       String configInfo) {
        this.corp_id = corp_id;
        this.corp_name = corp_name;
        this.corp_logo = corp_logo;
        this.city = city;
        this.province = province;
        this.root_dept_id = root_dept_id;
        this.user_state = user_state;
        this.last_login = last_login;
        this.status = status;
        this.admins = admins;
        this.configInfo = configInfo;
    }

    public String getTransitAttr() {
        return transitAttr;
    }

    public void setTransitAttr(String transitAttr) {
        this.transitAttr = transitAttr;
    }

    public float getTeleconf_free() {
        return teleconf_free;
    }

    public void setTeleconf_free(float teleconf_free) {
        this.teleconf_free = teleconf_free;
    }

    public float getTeleconf_paid() {
        return teleconf_paid;
    }

    public void setTeleconf_paid(float teleconf_paid) {
        this.teleconf_paid = teleconf_paid;
    }

    public float getTeleconf_used() {
        return teleconf_used;
    }

    public void setTeleconf_used(float teleconf_used) {
        this.teleconf_used = teleconf_used;
    }

    public long getCorp_id() {
        return corp_id;
    }

    public void setCorp_id(long corp_id) {
        this.corp_id = corp_id;
    }

    public String getCorp_name() {
        return corp_name;
    }

    public void setCorp_name(String corp_name) {
        // Null becomes "", but the constructor assigns corp_name directly, so it can still be
        // null.
        this.corp_name = corp_name == null ? "" : corp_name;
    }

    public String getCorp_logo() {
        return corp_logo;
    }

    public void setCorp_logo(String corp_logo) {
        this.corp_logo = corp_logo;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public long getRoot_dept_id() {
        return root_dept_id;
    }

    public void setRoot_dept_id(int root_dept_id) {
        this.root_dept_id = root_dept_id;
    }

    public int getUser_state() {
        return user_state;
    }

    public void setUser_state(int user_state) {
        this.user_state = user_state;
    }

    public boolean isLast_login() {
        return last_login;
    }

    public void setLast_login(boolean last_login) {
        this.last_login = last_login;
    }

    public String getStatus() {
        // Example: null or "" gives "FREE" and "vip" gives "VIP"; the stored value is left
        // unchanged.
        return TextUtils.isEmpty(status) ? "FREE" : status.toUpperCase();
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getLicense() {
        return license;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    public String getAdmins() {
        return TextUtils.isEmpty(admins) ? "" : admins;
    }

    public void setAdmins(String admins) {
        this.admins = admins;
    }

    public boolean isAdministrator() {
        // Example: user_state 0x21 (33) & 0x20 = 0x20, so true; 1 gives false; -1, as set by
        // Account.getRelateCorpList, has every bit set and gives true.
        return (user_state & ADMINISTARTOR_FLAG) == ADMINISTARTOR_FLAG;
    }

    public int getUsers_cnt() {
        return users_cnt;
    }

    public void setUsers_cnt(int users_cnt) {
        this.users_cnt = users_cnt;
    }

    public float getTeleconf_vip_price() {
        return teleconf_vip_price;
    }

    public void setTeleconf_vip_price(float teleconf_vip_price) {
        this.teleconf_vip_price = teleconf_vip_price;
    }

    public float getTeleconf_price() {
        return teleconf_price;
    }

    public void setTeleconf_price(float teleconf_price) {
        this.teleconf_price = teleconf_price;
    }

    public int getTeleconf_license_id() {
        return teleconf_license_id;
    }

    public void setTeleconf_license_id(int teleconf_license_id) {
        this.teleconf_license_id = teleconf_license_id;
    }

    public String getConfigInfo() {
        return configInfo;
    }

    public void setConfigInfo(String configInfo) {
        this.configInfo = configInfo;
    }

    public String getSlogan() {
        return slogan;
    }

    public void setSlogan(String slogan) {
        this.slogan = slogan;
    }

    public String getTransitLogo() {
        return transitLogo;
    }

    public void setTransitLogo(String transitLogo) {
        this.transitLogo = transitLogo;
    }

    public Long getLastLoginCorp() {
        // Boxed Long, so null when never set.
        return lastLoginCorp;
    }

    public void setLastLoginCorp(Long lastLoginCorp) {
        this.lastLoginCorp = lastLoginCorp;
    }
}
