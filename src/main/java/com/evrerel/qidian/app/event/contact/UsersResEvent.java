/*
 * Holds a list of Contact entries that is never null: the constructor swaps null for an empty list
 * and setUsers ignores null. Unlike the other events it does not implement IEventType.
 */
package com.evrerel.qidian.app.event.contact;

import com.evrerel.qidian.app.db.bean.Contact;

import java.util.ArrayList;
import java.util.List;

public class UsersResEvent {

    private List<Contact> users;


    public UsersResEvent(List<Contact> users) {
        if (users == null) {
            this.users = new ArrayList<>();
        } else {
            this.users = users;
        }
    }

    public void setUsers(List<Contact> users) {
        if (users != null) {
            this.users = users;
        }
    }

    public List<Contact> getUsers() {
        return users;
    }
}
