/*
 * BaseEvent with no data, so receivers can act only on its type.
 */
package com.evrerel.qidian.app.event.teleconference;

import com.evrerel.qidian.app.event.base.BaseEvent;

public class DeleteConfEvent extends BaseEvent {

    public DeleteConfEvent(){

    }
}
