/*
 * Event type with no instance data; the percent lives in a static field shared by all users.
 */
package com.evrerel.qidian.app.event.contact;

import com.evrerel.qidian.app.event.base.IEventType;

public class ContactLoadPercentEvent implements IEventType {

    public static int percent = 0;

}
