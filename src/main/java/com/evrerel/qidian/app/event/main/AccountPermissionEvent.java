package com.evrerel.qidian.app.event.main;

import com.evrerel.qidian.app.event.base.BaseEvent;

/**
 * Result of AccountManager.getPermission (isSucceed).
 */
public class AccountPermissionEvent extends BaseEvent {
}
