/*
 * Holds the state of one conference call: the host, the conference number and ID, the participant
 * contacts, and the latest pushed status for each phone number. Participants are kept both in a
 * list and in a map keyed by phone number, and the map is what stops a number being added twice.
 * State is seeded either by the local user starting a call (initConferenceBySelf) or from a pushed
 * participant list (initConferenceByPush). After that, addParticipantInfo and
 * updateParticipantInfo change membership as invitations and pushes arrive, and clear resets
 * everything except profile.
 */
package com.evrerel.qidian.conference.bean;

import com.evrerel.qidian.app.db.bean.Contact;
import com.evrerel.qidian.app.db.daohelper.ContactDaoHelper;
import com.evrerel.qidian.conference.constant.ConfConstant;
import com.evrerel.qidian.main.bean.Account;
import com.evrerel.qidian.main.manager.AccountManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class Conference {


    public String hostPhone = "";// 主持人电话

    public String conferenceId = ""; // 会议ID

    public String conferencePhone = ""; // 会议电话

    /**
     * Captured once when the object is built; isHost and initConferenceBySelf compare against its
     * phone number.
     */
    public Account profile = AccountManager.getInstance().getAccount();// 自己的信息

    private Contact hostContact = null; // 主持人的信息

    private List<Contact> list = new ArrayList<Contact>();// 参会人列表

    /**
     * Unlike the list, this map can also hold the host's contact, so the host's number is treated
     * as already known by the add and update methods.
     */
    private HashMap<String, Contact> map = new HashMap<String, Contact>();// 参会人map

    /**
     * Keyed by phone number and written for every pushed entry, including the host and deleted
     * participants.
     */
    private HashMap<String, ParticipantInfo> status = new HashMap<String, ParticipantInfo>();// 参会人状态信息

    public void clear() {
        hostPhone = "";
        conferenceId = "";
        conferencePhone = "";
        hostContact = null;
        list.clear();
        map.clear();
        status.clear();
    }


    public Contact getHost() {
        return hostContact;
    }


    /**
     * Returns the live list, so callers see later additions and removals.
     */
    public List<Contact> getParticipantList() {
        return list;
    }


    /**
     * A null list leaves all state unchanged. The host is first looked up by number, then replaced
     * by the local user's own entry if that entry appears in the list. That entry is removed from
     * the caller's list, and the caller's list object then becomes the participant list. The map
     * is not cleared first.
     */
    public void initConferenceBySelf(List<Contact> list, String host,
                                     String phone, String confID) {
        if (list != null) {
            hostPhone = host;
            hostContact = ContactDaoHelper.getInstance()
                    .getContactByNum(host);
            conferencePhone = phone;
            conferenceId = confID;
            Iterator<Contact> iterator = list.iterator();
            while (iterator.hasNext()) {
                Contact contact = iterator.next();
                // Only the first contact for a number enters the map; the list itself is not
                // deduplicated here.
                if (!map.containsKey(contact.getPhone())) {
                    map.put(contact.getPhone(), contact);
                }
                // 自己作为主持人，不放在参会人列表里
                if (contact.getPhone().equals(profile.getPhone())) {
                    hostContact = contact;
                    // Removing through the iterator avoids a ConcurrentModificationException while
                    // the loop is still walking the list.
                    iterator.remove();
                }
            }
            this.list = list;
        }
    }


    /**
     * Calls clear first, so a push replaces all state, and hostPhone and conferenceId stay empty.
     * Entries with no local contact are skipped entirely: they are neither listed nor mapped.
     */
    public void initConferenceByPush(List<ParticipantInfo> plist) {
        if (plist != null) {
            clear();
            for (ParticipantInfo info : plist) {
                Contact contact = ContactDaoHelper.getInstance()
                        .getContactByNum(info.getPhoneNum());
                if (contact != null) {
                    if (info.isIscaller())
                        hostContact = contact;
                    else
                        list.add(contact);
                    map.put(info.getPhoneNum(), contact);
                }
            }
        }
    }


    public void addParticipantInfo(List<Contact> contactList) {
        for (Contact contact : contactList) {
            // Numbers already in the map, including the host's, are skipped, so re-inviting
            // someone does not duplicate them.
            if (!map.containsKey(contact.getPhone())) {
                map.put(contact.getPhone(), contact);
                list.add(contact);
            }
        }
    }


    /**
     * Status is always stored, even for host or deleted entries. Unknown numbers with a local
     * contact are added unless they are the host or DELETED. Known numbers are dropped on DELETED. getStatus must be
     * non-null.
     */
    public void updateParticipantInfo(List<ParticipantInfo> plist) {
        for (ParticipantInfo info : plist) {
            status.put(info.getPhoneNum(), info);
            if (!map.containsKey(info.getPhoneNum())) {
                if (!info.isIscaller() && !info.getStatus().equals(ConfConstant.DELETED)) {
                    Contact contact = ContactDaoHelper.getInstance().getContactByNum(info.getPhoneNum());
                    if (contact != null) {
                        list.add(contact);
                        map.put(info.getPhoneNum(), contact);
                    }
                }
            } else {
                if (info.getStatus().equals(ConfConstant.DELETED)) {
                    Contact contact = map.get(info.getPhoneNum());
                    // For example, a push for known number 100 with status "5" removes that
                    // contact from both the list and the map. If the number is the host's, the
                    // list has no such entry and only the map loses it.
                    list.remove(contact);
                    map.remove(info.getPhoneNum());
                }
            }
        }
    }


    /**
     * Looks up by phone number and returns null until a push has mentioned that number.
     */
    public ParticipantInfo getParticipantInfoByUid(String uid) {
        return status.get(uid);
    }


    public boolean isHost() {
        // The empty check matters after clear, when hostPhone is "": if the profile phone were
        // also "", equals alone would report host.
        return hostPhone.equals(profile.getPhone()) && !hostPhone.equals("");
    }


    public String getConferenceId() {
        return conferenceId;
    }

}
