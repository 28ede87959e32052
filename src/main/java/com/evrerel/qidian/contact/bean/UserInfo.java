/*
 * A serializable holder for one contact's values: ids, name, several phone fields, mail, imacct,
 * pinyin, state, organization, duty, position and priority. It has a no-argument constructor and
 * one that sets all nineteen fields in declaration order. Each field has a getter and setter that
 * read or write it without checks.
 */
package com.evrerel.qidian.contact.bean;

import java.io.Serializable;

public class UserInfo implements Serializable {

    private String uid;

    private String name;

    private String phone;

    private String tele;

    private String shortphone;

    /**
     * Long, Boolean and Short fields default to null, not 0 or false. Unboxing an unset value,
     * such as assigning getAvatarTime() to a long, throws NullPointerException.
     */
    private Long avatarTime;

    private String mail;

    private String imacct;

    private String pinyin;

    private String pinyin_head;

    private Boolean isMulti;
    private String user_state;
    private Long id;
    /**
     * A Short here, but a long in ContactUserDeptInfo and UserDeptInfo. A long above 32767 must be
     * cast to fit: 40000 becomes -25536.
     */
    private Short corp_id;
    private String org_id;
    private String org_name;
    private String duty;
    private String position;
    private Long priority;

    /**
     * Leaves every field null until the setters fill it.
     */
    public UserInfo() {
    }

    /**
     * Arguments map one-to-one to fields in declaration order. Swapping two neighbouring Strings,
     * such as phone and tele, still compiles, so check argument order at each call site.
     */
    public UserInfo(String uid, String name, String phone, String tele,
                    String shortphone, Long avatarTime, String mail, String imacct, String pinyin,
                    String pinyin_head, Boolean isMulti, String user_state, Long id, Short corp_id, String org_id,
                    String org_name, String duty, String position, Long priority) {
        this.uid = uid;
        this.name = name;
        this.phone = phone;
        this.tele = tele;
        this.shortphone = shortphone;
        this.avatarTime = avatarTime;
        this.mail = mail;
        this.imacct = imacct;
        this.pinyin = pinyin;
        this.pinyin_head = pinyin_head;
        this.isMulti = isMulti;
        this.user_state = user_state;
        this.id = id;
        this.corp_id = corp_id;
        this.org_id = org_id;
        this.org_name = org_name;
        this.duty = duty;
        this.position = position;
        this.priority = priority;
    }

    public String getUid() {
        return this.uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return this.phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getTele() {
        return this.tele;
    }

    public void setTele(String tele) {
        this.tele = tele;
    }

    public String getShortphone() {
        return this.shortphone;
    }

    public void setShortphone(String shortphone) {
        this.shortphone = shortphone;
    }

    public Long getAvatarTime() {
        return this.avatarTime;
    }

    public void setAvatarTime(Long avatarTime) {
        this.avatarTime = avatarTime;
    }

    public String getMail() {
        return this.mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getImacct() {
        return this.imacct;
    }

    public void setImacct(String imacct) {
        this.imacct = imacct;
    }

    public String getPinyin() {
        return this.pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getPinyin_head() {
        return this.pinyin_head;
    }

    public void setPinyin_head(String pinyin_head) {
        this.pinyin_head = pinyin_head;
    }

    /**
     * Returns the Boolean as stored, which may be null; Boolean.TRUE.equals tests it without
     * unboxing.
     */
    public Boolean getIsMulti() {
        return isMulti;
    }

    public void setIsMulti(Boolean isMulti) {
        this.isMulti = isMulti;
    }

    public String getUser_state() {
        return this.user_state;
    }

    public void setUser_state(String user_state) {
        this.user_state = user_state;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Short getCorp_id() {
        return this.corp_id;
    }

    public void setCorp_id(Short corp_id) {
        this.corp_id = corp_id;
    }

    public String getOrg_id() {
        return this.org_id;
    }

    public void setOrg_id(String org_id) {
        this.org_id = org_id;
    }

    public String getOrg_name() {
        return this.org_name;
    }

    public void setOrg_name(String org_name) {
        this.org_name = org_name;
    }

    public String getDuty() {
        return this.duty;
    }

    public void setDuty(String duty) {
        this.duty = duty;
    }

    public String getPosition() {
        return this.position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public Long getPriority() {
        return this.priority;
    }

    public void setPriority(Long priority) {
        this.priority = priority;
    }

}
