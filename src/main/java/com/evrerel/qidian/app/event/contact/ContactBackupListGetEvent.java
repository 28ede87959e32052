/*
 * Event pairing a LOAD_SUCCESS or LOAD_FAIL code with a list of ContactsBackupItemBean entries.
 */
package com.evrerel.qidian.app.event.contact;

import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.contact.bean.ContactsBackupItemBean;

import java.util.ArrayList;

/**
 * 联系人备份列表回调
 */
public class ContactBackupListGetEvent implements IEventType {
    public static final int LOAD_SUCCESS = 0;
    public static final int LOAD_FAIL = 1;
    public int result = LOAD_SUCCESS;
    private ArrayList<ContactsBackupItemBean> list;

    public ContactBackupListGetEvent(int result, ArrayList<ContactsBackupItemBean> list) {
        this.result = result;
        this.list = list;
    }

    /**
     * A null list yields a new empty list on every call, so changes made to that returned list are
     * not kept.
     */
    public ArrayList<ContactsBackupItemBean> getListData() {
        return this.list == null ? new ArrayList<ContactsBackupItemBean>() : list;
    }
}
