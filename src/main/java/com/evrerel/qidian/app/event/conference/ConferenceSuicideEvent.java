/*
 * Empty event type with no fields; only its class identifies it.
 */
package com.evrerel.qidian.app.event.conference;

import com.evrerel.qidian.app.event.base.IEventType;

public class ConferenceSuicideEvent implements IEventType {
}
