/*
 * Empty event type with no fields; only its class identifies it.
 */
package com.evrerel.qidian.app.event.attendence2;

import com.evrerel.qidian.app.event.base.IEventType;

public class RefreshGroupListEvent implements IEventType {
}
