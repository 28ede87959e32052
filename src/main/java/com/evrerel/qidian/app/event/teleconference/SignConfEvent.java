/*
 * Event carrying a single conference token string to its receivers, set at construction and
 * replaceable through the setter.
 */
package com.evrerel.qidian.app.event.teleconference;

import com.evrerel.qidian.app.event.base.BaseEvent;

public class SignConfEvent extends BaseEvent {
    String conferenceToken;

    public SignConfEvent(String conferenceToken) {
        this.conferenceToken = conferenceToken;
    }

    public String getConferenceToken() {
        return conferenceToken;
    }

    public void setConferenceToken(String conferenceToken) {
        this.conferenceToken = conferenceToken;
    }
}
