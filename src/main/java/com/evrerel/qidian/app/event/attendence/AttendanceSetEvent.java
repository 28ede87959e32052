/*
 * Marker event with no fields; posting an instance is its whole signal.
 */
package com.evrerel.qidian.app.event.attendence;

import com.evrerel.qidian.app.event.base.IEventType;

public class AttendanceSetEvent implements IEventType {
}
