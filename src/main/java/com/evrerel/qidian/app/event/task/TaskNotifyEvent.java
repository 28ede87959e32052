/*
 * Carries a notify type in a public field: NOTIFY_NO (-1) means no notification, and
 * NOTIFY_CATEGORY (0) is the category case.
 */
package com.evrerel.qidian.app.event.task;

import com.evrerel.qidian.app.event.base.IEventType;

public class TaskNotifyEvent implements IEventType{
    public static final int NOTIFY_NO = -1;
    public static final int NOTIFY_CATEGORY = 0;

    public int notifyType = NOTIFY_NO;

    public TaskNotifyEvent(int notify){
        notifyType = notify;
    }
}
