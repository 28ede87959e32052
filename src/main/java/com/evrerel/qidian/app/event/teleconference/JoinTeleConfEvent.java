/*
 * Event that reports the outcome of a join attempt together with the conference it concerns.
 */
package com.evrerel.qidian.app.event.teleconference;

import com.evrerel.qidian.app.event.base.BaseEvent;
import com.evrerel.qidian.teleconference.bean.TeleConferenceBean;

public class JoinTeleConfEvent extends BaseEvent {
    TeleConferenceBean teleConferenceBean;

    public JoinTeleConfEvent(boolean result, TeleConferenceBean teleConferenceBean) {
        // Writes the success flag declared in BaseEvent, so receivers read the outcome from the
        // base type while the bean arrives through this class.
        this.isSucceed = result;
        this.teleConferenceBean = teleConferenceBean;
    }

    public TeleConferenceBean getTeleConferenceBean() {
        return teleConferenceBean;
    }

    public void setTeleConferenceBean(TeleConferenceBean teleConferenceBean) {
        this.teleConferenceBean = teleConferenceBean;
    }
}
