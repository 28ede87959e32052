/*
 * Permission holds one boolean per app feature, true when the feature is allowed and false
 * otherwise, with a plain getter and setter for each. Each flag defaults to false until set, so a
 * freshly created Permission grants nothing.
 */
package com.evrerel.qidian.main.bean;

/**
 * 用来支持权限，有则为true,无则为false
 */

public class Permission {

    /**
     * Fields are package-private, so classes in this package can read or change them without the
     * accessors.
     */
    boolean shared_platform;
    boolean card;
    boolean corp_contact;
    boolean fixed_callback;
    boolean main_page;
    boolean message;
    boolean personal_contact;
    boolean telconf;
    boolean invite;
    boolean voice_packet;
    boolean sign;
    /**
     * The accessors follow the names of the fields, so renaming a field means renaming its pair of
     * accessors.
     */
    boolean used;



    public boolean isShared_platform() {
        return shared_platform;
    }

    public void setShared_platform(boolean shared_platform) {
        this.shared_platform = shared_platform;
    }

    public boolean isCard() {
        return card;
    }

    public void setCard(boolean card) {
        this.card = card;
    }

    public boolean isCorp_contact() {
        return corp_contact;
    }

    public void setCorp_contact(boolean corp_contact) {
        this.corp_contact = corp_contact;
    }

    public boolean isFixed_callback() {
        return fixed_callback;
    }

    public void setFixed_callback(boolean fixed_callback) {
        this.fixed_callback = fixed_callback;
    }

    public boolean isMain_page() {
        return main_page;
    }

    public void setMain_page(boolean main_page) {
        this.main_page = main_page;
    }

    public boolean isMessage() {
        return message;
    }

    public void setMessage(boolean message) {
        this.message = message;
    }

    public boolean isPersonal_contact() {
        return personal_contact;
    }

    public void setPersonal_contact(boolean personal_contact) {
        this.personal_contact = personal_contact;
    }

    public boolean isTelconf() {
        return telconf;
    }

    public void setTelconf(boolean telconf) {
        this.telconf = telconf;
    }

    public boolean isVoice_packet() {
        return voice_packet;
    }

    public void setVoice_packet(boolean voice_packet) {
        this.voice_packet = voice_packet;
    }

    public boolean isInvite() {
        return invite;
    }

    public void setInvite(boolean invite) {
        this.invite = invite;
    }

    public boolean isSign() {
        return sign;
    }

    public void setSign(boolean sign) {
        this.sign = sign;
    }

    public boolean isUsed() {
        return used;
    }

    public void setUsed(boolean used) {
        this.used = used;
    }
}
