package com.evrerel.qidian.app.event.contact;

import com.evrerel.qidian.app.event.base.BaseEvent;

/**
 * 请求签到的事件
 */
public class SignEvent extends BaseEvent {
}
