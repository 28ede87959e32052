/*
 * Delivers a list of Contact objects. The list is kept by reference rather than copied, and
 * nothing here replaces it after construction.
 */
package com.evrerel.qidian.app.event.present;

import com.evrerel.qidian.app.db.bean.Contact;
import com.evrerel.qidian.app.event.base.BaseEvent;

import java.util.List;

public class RecommandContactEvent extends BaseEvent{
    List<Contact> contacts;

    public RecommandContactEvent(List<Contact> contactList){this.contacts = contactList;}

    public List<Contact> getContacts(){return contacts;}
}
