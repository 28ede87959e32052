/*
 * Labels each kind of contact adapter; getType returns one value.
 */
package com.evrerel.qidian.contact.adapter.base;

public enum AdapterType {
    INDEX, SELECT_CONTACT, SEARCH_CONTACT, MY_DEPARTMENT, ORGANIZATION, GROUP_CHAT_LIST, COMMON
 }
