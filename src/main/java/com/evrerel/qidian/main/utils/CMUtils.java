/*
 * Converts app contacts into IM group members and fetches a group's members from the IM server.
 * Member accounts are built as the uid, an underscore, then the corporation id.
 */
package com.evrerel.qidian.main.utils;

import com.evrerel.qidian.app.db.bean.Contact;
import com.evrerel.qidian.common.utils.MyLogger;
import com.littlec.sdk.entity.CMGroup;
import com.littlec.sdk.entity.CMMember;
import com.littlec.sdk.manager.CMIMHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人与 IM 群成员之间的转换：IM 帐号为 "<uid>_<corp_id>"。
 */
public class CMUtils {

    public static List<CMMember> getMembersFromContacts(List<Contact> contacts, String corpId) {
        List<CMMember> members = new ArrayList<>();
        if (contacts != null) {
            for (Contact contact : contacts) {
                // For uid 12 and corpId 3 the account becomes "12_3", and the contact's name
                // becomes the display name.
                members.add(new CMMember(contact.getUid() + "_" + corpId, contact.getName()));
            }
        }
        return members;
    }

    /**
     * 从 IM 服务器取群成员；取不到时为 null。
     */
    public static List<CMMember> getMembersFromGroup(String groupId) {
        // Any exception from the server call is logged and turned into null, the same result as a
        // missing group, so callers cannot tell the two apart.
        try {
            CMGroup group = CMIMHelper.getCmGroupManager().getGroupInfoFromServer(groupId);
            return group == null ? null : group.getMembers();
        } catch (Exception e) {
            MyLogger.getLogger().e("CMUtils:getMembersFromGroup " + groupId, e);
            return null;
        }
    }
}
