/*
 * Carries only a success flag set in the constructor; it is readable only through package access.
 */
package com.evrerel.qidian.app.event.present;

import com.evrerel.qidian.app.event.base.BaseEvent;

public class RecommandConfirmEvent extends BaseEvent{
    boolean isSucceed;

    public RecommandConfirmEvent(boolean isSucceed){
        this.isSucceed = isSucceed;
    }
}
