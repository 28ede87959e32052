/*
 * An attendance group in the settings list, with its creator, creation time as unparsed text,
 * address, Wi-Fi, member count and three int flags.
 */
package com.evrerel.qidian.attendance2.bean;

/**
 * An attendance group in the settings list (attend/group/select_group_list).
 */
public class SignGroupBean {
    private String group_id;
    private String group_name;
    private String creator;
    private String creator_id;
    private String create_time;
    private String address;
    private String wifi;
    /**
     * Primitive int fields read 0 when the source leaves them out, so a missing flag looks the
     * same as 0.
     */
    private int members;
    private int availState;
    private int isIn;
    private int isManager;

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getCreator_id() {
        return creator_id;
    }

    public void setCreator_id(String creator_id) {
        this.creator_id = creator_id;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getWifi() {
        return wifi;
    }

    public void setWifi(String wifi) {
        this.wifi = wifi;
    }

    public int getMembers() {
        return members;
    }

    public void setMembers(int members) {
        this.members = members;
    }

    public int getAvailState() {
        return availState;
    }

    public void setAvailState(int availState) {
        this.availState = availState;
    }

    public int getIsIn() {
        return isIn;
    }

    public void setIsIn(int isIn) {
        this.isIn = isIn;
    }

    public int getIsManager() {
        return isManager;
    }

    public void setIsManager(int isManager) {
        this.isManager = isManager;
    }
}
