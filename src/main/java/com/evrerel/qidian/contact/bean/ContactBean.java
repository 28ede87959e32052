/*
 * Pairs a list of ContactDeptBean with a list of ContactUserBean. Both are null until set, and the
 * setters store the given list itself.
 */
package com.evrerel.qidian.contact.bean;

import java.util.List;

public class ContactBean {
    List<ContactDeptBean> depts;
    List<ContactUserBean> users;

    public List<ContactDeptBean> getDepts() {
        return depts;
    }

    public void setDepts(List<ContactDeptBean> depts) {
        this.depts = depts;
    }

    public List<ContactUserBean> getUsers() {
        return users;
    }

    public void setUsers(List<ContactUserBean> users) {
        this.users = users;
    }
}
