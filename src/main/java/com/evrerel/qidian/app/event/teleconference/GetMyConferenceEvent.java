/*
 * Event that delivers a list of TeleConferenceBean objects to its receivers, set at construction
 * and replaceable through the setter.
 */
package com.evrerel.qidian.app.event.teleconference;

import com.evrerel.qidian.app.event.base.BaseEvent;
import com.evrerel.qidian.teleconference.bean.TeleConferenceBean;

import java.util.List;

public class GetMyConferenceEvent extends BaseEvent {

    /**
     * Holds the caller's list reference as passed, so sender and receivers see the same list
     * object.
     */
    List<TeleConferenceBean> conferences ;

    public GetMyConferenceEvent(List<TeleConferenceBean> list) {
        this.conferences = list;
    }

    public List<TeleConferenceBean> getConferences() {
        return conferences;
    }

    public void setConferences(List<TeleConferenceBean> conferences) {
        this.conferences = conferences;
    }
}
