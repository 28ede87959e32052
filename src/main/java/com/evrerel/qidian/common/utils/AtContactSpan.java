package com.evrerel.qidian.common.utils;

/**
 * Marks an "@name " mention inside the text being written; the send path collects the mentioned
 * users' ids from these spans.
 */
public class AtContactSpan {

    public String contactUid;

    public AtContactSpan(String contactUid, String name, int type) {
        this.contactUid = contactUid;
    }
}
