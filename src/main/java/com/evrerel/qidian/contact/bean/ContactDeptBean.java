package com.evrerel.qidian.contact.bean;

/**
 * A department entry of a ContactBean payload.
 */
public class ContactDeptBean {
}
