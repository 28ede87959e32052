/*
 * Holds one contact record as a plain bean. Its fields are filled by the full constructor or by
 * setters, and an attached instance can delete, update or refresh itself. The link to storage is
 * the session handed to __setDaoSession, which also caches the contact DAO taken from it. The
 * delete, update and refresh methods all go through that cached DAO and throw DaoException until a
 * non-null session has been set. The class is Serializable, but both session fields are transient,
 * so a deserialized copy comes back detached and must be given a session again before those calls
 * work.
 */
package com.evrerel.qidian.app.db.bean;

import com.evrerel.qidian.app.db.dao.ContactDao;
import com.evrerel.qidian.app.db.dao.DaoSession;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;

public class Contact implements Serializable{
    /**
     * _id is a boxed Long, so it can be null, as it is after the no-argument constructor, and
     * get_id then returns null rather than a default number.
     */
    private Long _id;
    private String user_org_corp_key;
    private String uid;
    private String name;
    private String message;
    private Integer visible_by_code;
    private Integer visible_by_relate;
    private String phone;
    /**
     * Kept as one String, not an array; nothing in this class splits or joins it, so the code that
     * sets it decides how entries are encoded.
     */
    private String phone_arr;
    private String fixed_phone;
    private String shortphone;

    private Long avatarTime;
    private String mail;
    private String pinyin;
    private String pinyin_head;
    private String user_state;

    /**
     * Like phone_arr, a single String; this class never parses it.
     */
    private String orgId_arr; //机构id数组
    private String corp_id;
    private String org_id;
    private String org_name;
    /**
     * 职位
     */
    private String duty;

    /**
     * 优先级
     */
    private Long priority;

    private Integer phone_visible;
    /**
     * Transient, so Java serialization skips it and it reads back as null; only __setDaoSession
     * writes it.
     */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient ContactDao myDao;

    public Contact() {
    }

    public Contact(Long _id) {
        this._id = _id;
    }

    /**
     * Arguments follow field declaration order from _id through phone_visible. Many neighbors
     * share a type, such as phone, phone_arr, fixed_phone and shortphone, so swapped arguments
     * compile without any error.
     */
    public Contact(Long _id, String user_org_corp_key, String uid, String name, String message, Integer visible_by_code, Integer visible_by_relate, String phone, String phone_arr, String fixed_phone, String shortphone, Long avatarTime, String mail, String pinyin, String pinyin_head, String user_state, String orgId_arr, String corp_id, String org_id, String org_name, String duty, Long priority, Integer phone_visible) {
        this._id = _id;
        this.user_org_corp_key = user_org_corp_key;
        this.uid = uid;
        this.name = name;
        this.message = message;
        this.visible_by_code = visible_by_code;
        this.visible_by_relate = visible_by_relate;
        this.phone = phone;
        this.phone_arr = phone_arr;
        this.fixed_phone = fixed_phone;
        this.shortphone = shortphone;
        this.avatarTime = avatarTime;
        this.mail = mail;
        this.pinyin = pinyin;
        this.pinyin_head = pinyin_head;
        this.user_state = user_state;
        this.orgId_arr = orgId_arr;
        this.corp_id = corp_id;
        this.org_id = org_id;
        this.org_name = org_name;
        this.duty = duty;
        this.priority = priority;
        this.phone_visible = phone_visible;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Deriving myDao here keeps it in step with daoSession. A null session yields a null DAO,
        // which detaches the entity so the three active methods below throw instead of reaching
        // storage.
        myDao = daoSession != null ? daoSession.getContactDao() : null;
    }

    public Long get_id() {
        return _id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public String getUser_org_corp_key() {
        return user_org_corp_key;
    }

    public void setUser_org_corp_key(String user_org_corp_key) {
        this.user_org_corp_key = user_org_corp_key;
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

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Integer getVisible_by_code() {
        return visible_by_code;
    }

    public void setVisible_by_code(Integer visible_by_code) {
        this.visible_by_code = visible_by_code;
    }

    public Integer getVisible_by_relate() {
        return visible_by_relate;
    }

    public void setVisible_by_relate(Integer visible_by_relate) {
        this.visible_by_relate = visible_by_relate;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhone_arr() { return phone_arr; }

    public void setPhone_arr(String phone_arr) { this.phone_arr = phone_arr; }

    public String getFixed_phone() {
        return fixed_phone;
    }

    public void setFixed_phone(String fixed_phone) {
        this.fixed_phone = fixed_phone;
    }

    public String getShortphone() {
        return shortphone;
    }

    public void setShortphone(String shortphone) {
        this.shortphone = shortphone;
    }

    public Long getAvatarTime() {
        return avatarTime;
    }

    public void setAvatarTime(Long avatarTime) {
        this.avatarTime = avatarTime;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getPinyin_head() {
        return pinyin_head;
    }

    public void setPinyin_head(String pinyin_head) {
        this.pinyin_head = pinyin_head;
    }

    public String getUser_state() {
        return user_state;
    }

    public void setUser_state(String user_state) {
        this.user_state = user_state;
    }

    public String getOrgId_arr() {
        return orgId_arr;
    }

    public void setOrgId_arr(String orgId_arr) {
        this.orgId_arr = orgId_arr;
    }

    public String getCorp_id() {
        return corp_id;
    }

    public void setCorp_id(String corp_id) {
        this.corp_id = corp_id;
    }

    public String getOrg_id() {
        return org_id;
    }

    public void setOrg_id(String org_id) {
        this.org_id = org_id;
    }

    public String getOrg_name() {
        return org_name;
    }

    public void setOrg_name(String org_name) {
        this.org_name = org_name;
    }

    public String getDuty() {
        return duty;
    }

    public void setDuty(String duty) {
        this.duty = duty;
    }

    public Long getPriority() {
        return priority;
    }

    public void setPriority(Long priority) {
        this.priority = priority;
    }

    public Integer getPhone_visible() {
        return phone_visible;
    }

    public void setPhone_visible(Integer phone_visible) {
        this.phone_visible = phone_visible;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // Checking the cached DAO first turns a detached entity into a DaoException with a clear
        // message instead of a NullPointerException on the next line; update and refresh repeat
        // the same guard.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Passes this object itself, so the DAO sees its current field values, including _id.
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // refresh receives this same instance and its result is not used, so any values it loads
        // must land in this object rather than in a new one.
        myDao.refresh(this);
    }
}
