/*
 * Carries one int code, set at construction, naming which message operation finished or that an
 * error occurred.
 */
package com.evrerel.qidian.app.event.mail;

import com.evrerel.qidian.app.event.base.IEventType;

/**
 * <p/>
 * 当邮件加标记/删除/移动状态时，产生此事件
 */
public class MailMessageOperEvent implements IEventType
{

    /**
     * Codes start at 1, so zero matches none of them.
     */
    public static final int TYPE_FLAG = 1;
    public static final int TYPE_MOVE = 2;
    public static final int TYPE_DELETE = 3;
    public static final int TYPE_ERROR = 4;

    int type;

    public MailMessageOperEvent(int type) {

        this.type = type;
    }

    public int getType() {
        return type;
    }
}
