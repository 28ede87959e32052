/*
 * An immutable event carrying one flag, fixed in the constructor, that tells subscribers how
 * saving a group's rule ended.
 */
package com.evrerel.qidian.app.event.attendence2;

import com.evrerel.qidian.app.event.base.IEventType;

/**
 * A group's rule was saved (flag 1).
 */
public class SaveRuleEvent implements IEventType {
    private int flag;

    public SaveRuleEvent(int flag) {
        this.flag = flag;
    }

    public int getFlag() {
        return flag;
    }
}
