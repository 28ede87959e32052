/*
 * Holds one business card as plain strings: two picture links, name, mobile and fixed phones,
 * department, duty, company name and address, fax, email and website. Every getter and setter only
 * reads or stores its field, with no checks or conversion. Nulls, empty strings and badly formed
 * values therefore reach the screens that show the card unchanged.
 */
package com.evrerel.qidian.contact.bean;

/**
 * One business card as the card service sends it (JSON keys = property names; fastjson fills it via
 * the setters). Every field stays null when the server leaves it out.
 */
public class CardDataBean {
    /**
     * Both picture links are stored as received; nothing here fetches, resolves or checks them.
     */
    private String imgBigLink;
    private String imgSmallLink;
    private String name;
    private String phone;
    /**
     * Kept apart from phone, so a card can carry both a mobile and a fixed number.
     */
    private String fixPhone;
    private String department;
    private String duty;
    private String corpName;
    private String corpAddress;
    private String fax;
    private String email;
    /**
     * A bare string; nothing here adds a scheme or checks the format before it is shown or opened.
     */
    private String officialSite;

    public String getImgBigLink() {
        return imgBigLink;
    }

    public void setImgBigLink(String imgBigLink) {
        this.imgBigLink = imgBigLink;
    }

    public String getImgSmallLink() {
        return imgSmallLink;
    }

    public void setImgSmallLink(String imgSmallLink) {
        this.imgSmallLink = imgSmallLink;
    }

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

    public String getFixPhone() {
        return fixPhone;
    }

    public void setFixPhone(String fixPhone) {
        this.fixPhone = fixPhone;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getDuty() {
        return duty;
    }

    public void setDuty(String duty) {
        this.duty = duty;
    }

    public String getCorpName() {
        return corpName;
    }

    public void setCorpName(String corpName) {
        this.corpName = corpName;
    }

    public String getCorpAddress() {
        return corpAddress;
    }

    public void setCorpAddress(String corpAddress) {
        this.corpAddress = corpAddress;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getOfficialSite() {
        return officialSite;
    }

    public void setOfficialSite(String officialSite) {
        this.officialSite = officialSite;
    }
}
