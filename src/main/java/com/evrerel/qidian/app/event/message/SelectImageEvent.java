/*
 * Holds no data, so the event's class alone is the message.
 */
package com.evrerel.qidian.app.event.message;

import com.evrerel.qidian.app.event.base.IEventType;

public class SelectImageEvent implements IEventType{
    public SelectImageEvent(){}
}
