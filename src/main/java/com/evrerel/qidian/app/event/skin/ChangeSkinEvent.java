/*
 * Carries no fields; the event's class alone is the signal.
 */
package com.evrerel.qidian.app.event.skin;

import com.evrerel.qidian.app.event.base.BaseEvent;

public class ChangeSkinEvent extends BaseEvent{
    public ChangeSkinEvent(){
    }
}
