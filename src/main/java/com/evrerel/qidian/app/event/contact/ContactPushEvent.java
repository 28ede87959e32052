package com.evrerel.qidian.app.event.contact;

import com.evrerel.qidian.app.event.base.BaseEvent;

/**
 * A pushed change of the corporate directory (type, corp, message id) that asks for a reload.
 */
public class ContactPushEvent extends BaseEvent {

    private String type;
    private String corpId;
    private String msgid;
    private boolean showLoading;
    private boolean reload;

    /** A server push: reload = true asks for the whole directory, false for the changes; no loading dialog. */
    public ContactPushEvent(String type, String corpId, String msgid, boolean reload) {
        this(type, corpId, msgid, reload, false);
    }

    public ContactPushEvent(String type, String corpId, String msgid, boolean reload, boolean showLoading) {
        this.type = type;
        this.corpId = corpId;
        this.msgid = msgid;
        this.showLoading = showLoading;
        this.reload = reload;
    }

    public String getMsgid() {
        return msgid;
    }

    public boolean isShowLoading() {
        return showLoading;
    }

    public boolean isReload() {
        return reload;
    }
}
