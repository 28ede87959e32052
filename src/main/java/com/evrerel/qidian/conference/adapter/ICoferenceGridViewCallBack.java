package com.evrerel.qidian.conference.adapter;

import com.evrerel.qidian.app.db.bean.Contact;

/**
 * Taps on the participant grid of the group call screen.
 */
public interface ICoferenceGridViewCallBack {

    /**
     * The "+" cell was tapped.
     */
    void onAddContact();

    /**
     * A participant was tapped.
     */
    void onSelectContact(Contact contact);
}
