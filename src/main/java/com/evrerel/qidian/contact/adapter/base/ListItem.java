/*
 * One list row that holds either a contact object or a section character, tagged by an int type.
 * getData returns the payload that matches that type.
 */
package com.evrerel.qidian.contact.adapter.base;

/**
 * 列表对象
 * 
 */
public class ListItem {
	public static final int CONTACT = 0;
	public static final int CHARACTER = 1;
	public static final int COMPANY = 2;
	public static final int GROUP = 3;

	int type = -1;
	String character = "";
	Object contact = null;

	public ListItem(int type){
		this.type = type;
	}
	
	public ListItem(Object contact) {
		type = CONTACT;
		this.contact = contact;
	}

	public ListItem(String character) {
		type = CHARACTER;
		this.character = character;
	}

	/**
	 * Returns null for any type other than CONTACT or CHARACTER, e.g. a COMPANY or GROUP row built
	 * with the int constructor.
	 */
	public Object getData() {
		return type == CONTACT ? contact : type == CHARACTER ? character : null;
	}

	public int getType() {
		return type;
	}
}
