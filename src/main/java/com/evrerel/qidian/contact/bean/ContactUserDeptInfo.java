/*
 * A plain holder for a user's department-related values: two long ids, a department name, duty and
 * position strings, and seven int codes. Each field has a getter and setter that read or write it
 * directly with no validation. Ints and longs therefore read as 0 and strings as null until set.
 * Accessor names repeat the underscored field name after get or set.
 */
package com.evrerel.qidian.contact.bean;

public class ContactUserDeptInfo {
    /**
     * With no access modifier, these fields can be read and written directly by code in the same
     * package, bypassing the accessors.
     */
    int addresslist_priority;
    long belong_dept_id;
    String belong_dept_name;
    long corp_id;
    String duty;
    String position;
    int position_code;
    int priority;
    int visible_by_code;
    int visible_by_relate;
    int visible_code;
    int visible_relate;

    /**
     * The visible_by_relate accessors come first, out of field order; the rest follow declaration
     * order.
     */
    public int getVisible_by_relate() {
        return visible_by_relate;
    }

    public void setVisible_by_relate(int visible_by_relate) {
        this.visible_by_relate = visible_by_relate;
    }

    public int getAddresslist_priority() {
        return addresslist_priority;
    }

    public void setAddresslist_priority(int addresslist_priority) {
        this.addresslist_priority = addresslist_priority;
    }

    public long getBelong_dept_id() {
        return belong_dept_id;
    }

    public void setBelong_dept_id(long belong_dept_id) {
        this.belong_dept_id = belong_dept_id;
    }

    public String getBelong_dept_name() {
        return belong_dept_name;
    }

    public void setBelong_dept_name(String belong_dept_name) {
        this.belong_dept_name = belong_dept_name;
    }

    public long getCorp_id() {
        return corp_id;
    }

    public void setCorp_id(long corp_id) {
        this.corp_id = corp_id;
    }

    public String getDuty() {
        return duty;
    }

    public void setDuty(String duty) {
        this.duty = duty;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public int getPosition_code() {
        return position_code;
    }

    public void setPosition_code(int position_code) {
        this.position_code = position_code;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getVisible_by_code() {
        return visible_by_code;
    }

    public void setVisible_by_code(int visible_by_code) {
        this.visible_by_code = visible_by_code;
    }

    public int getVisible_code() {
        return visible_code;
    }

    public void setVisible_code(int visible_code) {
        this.visible_code = visible_code;
    }

    public int getVisible_relate() {
        return visible_relate;
    }

    public void setVisible_relate(int visible_relate) {
        this.visible_relate = visible_relate;
    }
}
