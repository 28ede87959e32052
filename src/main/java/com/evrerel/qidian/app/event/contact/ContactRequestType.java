/*
 * Values that a ContactRequestEvent carries in its type field.
 */
package com.evrerel.qidian.app.event.contact;

/**
 * 联系人数据请求类型
 */
public enum ContactRequestType {
    FIRST_LOAD, USER_INFO, NORMAL, UPDATE
}
