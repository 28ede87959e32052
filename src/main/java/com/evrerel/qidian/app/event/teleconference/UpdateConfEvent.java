/*
 * Event that hands one TeleConferenceBean to its receivers; the bean is set at construction and
 * can be swapped later through the setter.
 */
package com.evrerel.qidian.app.event.teleconference;

import com.evrerel.qidian.app.event.base.BaseEvent;
import com.evrerel.qidian.teleconference.bean.TeleConferenceBean;

public class UpdateConfEvent extends BaseEvent {

    TeleConferenceBean conference;

    public UpdateConfEvent(TeleConferenceBean conference ) {
        this.conference = conference;
    }

    public TeleConferenceBean getConference() {
        return conference;
    }

    public void setConference(TeleConferenceBean conference) {
        this.conference = conference;
    }
}
