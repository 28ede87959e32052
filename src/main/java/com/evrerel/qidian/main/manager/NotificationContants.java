/*
 * Holds notification constants: a request code from 100 to 106 for each feature, the intent extra
 * key for a notification's type, and the type values -1 to 7 stored under that key.
 */
package com.evrerel.qidian.main.manager;

public class NotificationContants {

    public final static int REQUEST_CODE_DEFAULT = 100;
    public final static int REQUEST_CODE_CONFERENCE = 101;
    public final static int REQUEST_CODE_TASKFLOW = 102;
    public final static int REQUEST_CODE_CHAT = 103;
    public final static int REQUEST_CODE_MAIL = 104;
    public final static int REQUEST_CODE_VOIP = 105;
    public final static int REQUEST_CODE_DOWNLOAD = 106;

    /**
     * NotifClickReceiver reads this key and falls back to DEFAULT_CODE when it is absent.
     */
    public final static String NOTIFICATION_TYPE = "notification_type";

    public final static int DEFAULT_CODE = -1;
    public final static int CONFERENCE = 0;
    public final static int TASKFLOW = 1;
    public final static int VIEWCHATLIST = 2;
    public final static int STARTCHAT = 3;
    public final static int STARTGROUPCHAT = 4;
    public final static int MAILSINGLE = 5;
    public final static int MAILMULTI = 6;
    public final static int VOIP = 7;
}
