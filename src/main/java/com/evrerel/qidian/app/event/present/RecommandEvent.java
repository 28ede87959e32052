/*
 * Has no fields; sending an instance is the entire message.
 */
package com.evrerel.qidian.app.event.present;

import com.evrerel.qidian.app.event.base.BaseEvent;

public class RecommandEvent extends BaseEvent {
    public RecommandEvent(){}
}
