/*
 * Event object reporting the outcome of an attachment download as one int code, fixed at
 * construction and read through getType.
 */
package com.evrerel.qidian.app.event.mail;

import com.evrerel.qidian.app.event.base.IEventType;

public class MailDownloadAttachmentEvent implements IEventType
{

    public static final int TYPE_SUCCESS = 0;
    public static final int TYPE_FAILED = 1;
    public static final int TYPE_PART_NOT_FOUND = 2;

    int type;

    public MailDownloadAttachmentEvent(int type)
    {

        this.type = type;
    }

    public int getType()
    {

        return type;
    }


}
