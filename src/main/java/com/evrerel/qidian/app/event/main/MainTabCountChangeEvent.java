/*
 * Event object signalling a change in message count; its count field starts at zero.
 */
package com.evrerel.qidian.app.event.main;

import com.evrerel.qidian.app.event.base.IEventType;

/**
 * 更新消息数目
 * 
 * 
 */
public class MainTabCountChangeEvent implements IEventType {
    private int count = 0;
}
