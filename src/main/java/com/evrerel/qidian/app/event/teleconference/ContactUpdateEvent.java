/*
 * Tells subscribers how the selected member set changed. Each constructor sets the action and at
 * most one payload, so a reader chooses getContact or getContacts by the action. The payload not
 * passed stays null.
 */
package com.evrerel.qidian.app.event.teleconference;

import com.evrerel.qidian.app.db.bean.Contact;
import com.evrerel.qidian.app.event.base.BaseEvent;
import java.util.List;

/**
 * A change of the selected members: action 0 remove / 1 add one contact, 2 added / 3 removed a list, 4 done.
 */
public class ContactUpdateEvent extends BaseEvent {

    private int action;
    private Contact contact;
    private List<Contact> contacts;

    /**
     * Used for single-contact actions such as 0 or 1. The contacts list stays null.
     */
    public ContactUpdateEvent(Contact contact, int action) {
        this.contact = contact;
        this.action = action;
    }

    /**
     * Used for list actions such as 2 or 3. The single contact stays null.
     */
    public ContactUpdateEvent(List<Contact> contacts, int action) {
        this.contacts = contacts;
        this.action = action;
    }

    /**
     * Action only, for example 4 for done. Both payloads stay null.
     */
    public ContactUpdateEvent(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }

    public Contact getContact() {
        return contact;
    }

    public List<Contact> getContacts() {
        return contacts;
    }
}
