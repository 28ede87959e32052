package com.evrerel.qidian.app.event.base;

/**
 * 事件基类
 */
public interface IEventType {
}
