/*
 * Event base carrying a success flag that stays false until setIsSucceed is called.
 */
package com.evrerel.qidian.app.event.base;

public class BaseEvent implements IEventType {
    protected boolean isSucceed;

    public boolean isSucceed() {
        return isSucceed;
    }

    public void setIsSucceed(boolean is) {
        this.isSucceed = is;
    }
}
