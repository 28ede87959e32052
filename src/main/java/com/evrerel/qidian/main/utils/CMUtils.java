package com.evrerel.qidian.main.utils;

import com.evrerel.qidian.app.db.bean.Contact;
import com.littlec.sdk.entity.CMMember;
import com.littlec.sdk.manager.CMIMHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * IM (CMIM) helpers: members of a group on the IM server, and IM members made from contacts
 * (member id "uid_corpId", nick = contact name).
 */
public class CMUtils {

    /**
     * The members of the group as the IM server has them now (the owner first).
     */
    public static List<CMMember> getMembersFromGroup(String groupId) throws Exception {
        return CMIMHelper.getCmGroupManager().getGroupInfoFromServer(groupId).getMembers();
    }

    public static List<CMMember> getMembersFromContacts(List<Contact> contacts, String corpId) {
        List<CMMember> members = new ArrayList<>();
        for (Contact contact : contacts) {
            members.add(new CMMember(contact.getUid() + "_" + corpId, contact.getName()));
        }
        return members;
    }
}
