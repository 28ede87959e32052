/*
 * Plain class with no fields and no base type; only its type carries meaning.
 */
package com.evrerel.qidian.app.event.teleconference;

public class DeleteTeleConfEvent {

    public DeleteTeleConfEvent() {
    }
}
