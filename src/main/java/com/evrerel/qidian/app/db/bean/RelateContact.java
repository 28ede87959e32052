/*
 * Holds one contact row as a Serializable bean that extends Contact and overrides its accessors to
 * read and write fields declared here. Each getter and setter returns or stores its own private
 * field with no conversion or checks, so any value, null included, passes straight through.
 * __setDaoSession binds the entity to a RelateContactDao, and delete, update and refresh delegate
 * to it, throwing DaoException when no DAO is bound. The DAO references are transient, so an
 * instance read back from a serialized stream is detached until a session is set again.
 */
package com.evrerel.qidian.app.db.bean;

import com.evrerel.qidian.app.db.dao.DaoSession;
import com.evrerel.qidian.app.db.dao.RelateContactDao;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;

/**
 * 联系人实体
 */
public class RelateContact extends Contact  implements Serializable {

    /**
     * Boxed, so it can be null, as it is after the no-argument constructor.
     */
    private Long _id;
    private String user_org_corp_key;
    private String uid;
    private String name;
    private String message;
    private Integer visible_by_code;
    private Integer visible_by_relate;
    private String phone;
    private String phone_arr;
    private String fixed_phone;
    private String shortphone;
    private Long avatarTime;
    private String mail;
    private String pinyin;
    private String pinyin_head;
    private String user_state;
    private String orgId_arr;
    private String corp_id;
    private String org_id;
    private String org_name;
    private String duty;
    private Long priority;
    private Integer phone_visible;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient RelateContactDao myDao;


    /**
     * Leaves all fields null and the entity detached.
     */
    public RelateContact() {
    }

    /**
     * Sets only _id; every other field stays null.
     */
    public RelateContact(Long _id) {
        this._id = _id;
    }

    /**
     * Parameters are assigned in field order, and many neighbours are Strings (phone, phone_arr,
     * fixed_phone, shortphone), so a positional mix-up by a caller compiles without error.
     */
    public RelateContact(Long _id, String user_org_corp_key, String uid, String name, String message, Integer visible_by_code, Integer visible_by_relate, String phone, String phone_arr, String fixed_phone, String shortphone, Long avatarTime, String mail, String pinyin, String pinyin_head, String user_state, String orgId_arr, String corp_id, String org_id, String org_name, String duty, Long priority, Integer phone_visible) {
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
    @Override
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Overrides the Contact version, so a session passed through a Contact reference still
        // binds the RelateContactDao; a null session detaches the entity.
        myDao = daoSession != null ? daoSession.getRelateContactDao() : null;
    }

    /**
     * Every accessor from here on overrides one declared in Contact, so a call through a Contact
     * reference reads or writes the fields declared in this class.
     */
    @Override
    public Long get_id() {
        return _id;
    }

    @Override
    public void set_id(Long _id) {
        this._id = _id;
    }

    @Override
    public String getUser_org_corp_key() {
        return user_org_corp_key;
    }

    @Override
    public void setUser_org_corp_key(String user_org_corp_key) {
        this.user_org_corp_key = user_org_corp_key;
    }

    @Override
    public String getUid() {
        return uid;
    }

    @Override
    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public Integer getVisible_by_code() {
        return visible_by_code;
    }

    @Override
    public void setVisible_by_code(Integer visible_by_code) {
        this.visible_by_code = visible_by_code;
    }

    @Override
    public Integer getVisible_by_relate() {
        return visible_by_relate;
    }

    @Override
    public void setVisible_by_relate(Integer visible_by_relate) {
        this.visible_by_relate = visible_by_relate;
    }

    @Override
    public String getPhone() {
        return phone;
    }

    @Override
    public void setPhone(String phone) {
        this.phone = phone;
    }

    @Override
    public String getPhone_arr() {
        return phone_arr;
    }

    @Override
    public void setPhone_arr(String phone_arr) {
        this.phone_arr = phone_arr;
    }

    @Override
    public String getFixed_phone() {
        return fixed_phone;
    }

    @Override
    public void setFixed_phone(String fixed_phone) {
        this.fixed_phone = fixed_phone;
    }

    @Override
    public String getShortphone() {
        return shortphone;
    }

    @Override
    public void setShortphone(String shortphone) {
        this.shortphone = shortphone;
    }

    @Override
    public Long getAvatarTime() {
        // Returned as stored; a caller that unboxes it to a long must first handle null.
        return avatarTime;
    }

    @Override
    public void setAvatarTime(Long avatarTime) {
        this.avatarTime = avatarTime;
    }

    @Override
    public String getMail() {
        return mail;
    }

    @Override
    public void setMail(String mail) {
        this.mail = mail;
    }

    @Override
    public String getPinyin() {
        return pinyin;
    }

    @Override
    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    @Override
    public String getPinyin_head() {
        return pinyin_head;
    }

    @Override
    public void setPinyin_head(String pinyin_head) {
        this.pinyin_head = pinyin_head;
    }

    @Override
    public String getUser_state() {
        return user_state;
    }

    @Override
    public void setUser_state(String user_state) {
        this.user_state = user_state;
    }

    @Override
    public String getOrgId_arr() {
        return orgId_arr;
    }

    @Override
    public void setOrgId_arr(String orgId_arr) {
        this.orgId_arr = orgId_arr;
    }

    @Override
    public String getCorp_id() {
        return corp_id;
    }

    @Override
    public void setCorp_id(String corp_id) {
        this.corp_id = corp_id;
    }

    @Override
    public String getOrg_id() {
        return org_id;
    }

    @Override
    public void setOrg_id(String org_id) {
        this.org_id = org_id;
    }

    @Override
    public String getOrg_name() {
        return org_name;
    }

    @Override
    public void setOrg_name(String org_name) {
        this.org_name = org_name;
    }

    @Override
    public String getDuty() {
        return duty;
    }

    @Override
    public void setDuty(String duty) {
        this.duty = duty;
    }

    @Override
    public Long getPriority() {
        // Same boxed-Long rule as avatarTime: null is possible and is passed through.
        return priority;
    }

    @Override
    public void setPriority(Long priority) {
        this.priority = priority;
    }

    @Override
    public Integer getPhone_visible() {
        // Boxed Integer, so it may be null; no default is applied here.
        return phone_visible;
    }

    @Override
    public void setPhone_visible(Integer phone_visible) {
        this.phone_visible = phone_visible;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    @Override
    public void delete() {
        // myDao is null until __setDaoSession receives a non-null session, and again after
        // deserialization because the field is transient.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    @Override
    public void update() {
        // Same detached check as delete.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    @Override
    public void refresh() {
        // Same detached check as delete.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        // Reloads this object's fields from the stored row, replacing any unsaved changes made
        // through the setters.
        myDao.refresh(this);
    }

}
