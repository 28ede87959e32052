package com.evrerel.qidian.app.db.bean;

import com.evrerel.qidian.app.db.dao.DaoSession;
import com.evrerel.qidian.app.db.dao.CardContactDao;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;

/**
 * Entity mapped to table "CARD_CONTACT".
 * A scanned business card. It is a Contact (shown in the contact lists); _id, name, phone, fixed_phone and mail
 * are the Contact fields.
 */
public class CardContact extends Contact implements Serializable {

    private String job;
    private String department;
    private String company;
    private String addr;
    private String fax;
    private String website;
    private String img_big;
    private String img_small;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient CardContactDao myDao;

    public CardContact() {
    }

    public CardContact(Long _id) {
        set_id(_id);
    }

    public CardContact(Long _id, String name, String phone, String fixed_phone, String job, String department, String company, String addr, String fax, String mail, String website, String img_big, String img_small) {
        set_id(_id);
        setName(name);
        setPhone(phone);
        setFixed_phone(fixed_phone);
        this.job = job;
        this.department = department;
        this.company = company;
        this.addr = addr;
        this.fax = fax;
        setMail(mail);
        this.website = website;
        this.img_big = img_big;
        this.img_small = img_small;
    }

    /** called by internal mechanisms, do not call yourself. */
    @Override
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getCardContactDao() : null;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getImg_big() {
        return img_big;
    }

    public void setImg_big(String img_big) {
        this.img_big = img_big;
    }

    public String getImg_small() {
        return img_small;
    }

    public void setImg_small(String img_small) {
        this.img_small = img_small;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    @Override
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    @Override
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    @Override
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

}
