/*
 * Event object reporting whether a mail folder was created, as an int code fixed at construction.
 */
package com.evrerel.qidian.app.event.mail;

import com.evrerel.qidian.app.event.base.IEventType;

public class MailFolderCreateEvent implements IEventType
{
	public  static int FOLDER_CREATE_SUCCESS  = 0;
	public  static int FOLDER_CREATE_FAILED  = 1;

	private int type ;

	/**
	 * Without an argument the event reports success.
	 */
	public MailFolderCreateEvent()
	{
		this.type = FOLDER_CREATE_SUCCESS;
	}

	public MailFolderCreateEvent(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
