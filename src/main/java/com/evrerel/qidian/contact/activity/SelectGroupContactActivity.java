/*
 * Declares an empty public class with no members or behavior.
 */
package com.evrerel.qidian.contact.activity;

public class SelectGroupContactActivity {}
