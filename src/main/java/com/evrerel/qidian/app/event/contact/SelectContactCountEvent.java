/*
 * An immutable event holding the selection count fixed at construction, for subscribers that
 * display or check how many are chosen.
 */
package com.evrerel.qidian.app.event.contact;

import com.evrerel.qidian.app.event.base.BaseEvent;

/**
 * Number of contacts selected so far.
 */
public class SelectContactCountEvent extends BaseEvent {

    private int count;

    public SelectContactCountEvent(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
