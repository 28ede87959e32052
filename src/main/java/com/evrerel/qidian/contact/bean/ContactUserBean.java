package com.evrerel.qidian.contact.bean;

/**
 * A user entry of a ContactBean payload.
 */
public class ContactUserBean {
}
