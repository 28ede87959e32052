/*
 * Has no fields, so receiving an instance is the whole signal.
 */
package com.evrerel.qidian.app.event.message;

import com.evrerel.qidian.app.event.base.IEventType;

public class SuicideEvent implements IEventType{
    public SuicideEvent(){}
}
