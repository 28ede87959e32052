/*
 * Event object announcing a change to the mail list, tagged with an int code that listeners read
 * through getType.
 */
package com.evrerel.qidian.app.event.mail;

import com.evrerel.qidian.app.event.base.IEventType;

public class MailListChangeEvent implements IEventType
{
    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_EMPTY_LIST = 1;
    public static final int TYPE_LOAD_OVER = 2;

    int type;

    /**
     * Without an argument the code is TYPE_DEFAULT.
     */
    public MailListChangeEvent() {
        this.type = TYPE_DEFAULT;
    }

    public MailListChangeEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
