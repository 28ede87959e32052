/*
 * Defines the names that the content provider and its callers share: one authority, plus nested
 * classes holding table names, content URIs, column names and the integer or string codes stored
 * in those columns. Every nested class except Contact2 pairs one TABLE_NAME with a CONTENT_URI,
 * built by appending that name to AUTHORITY_URI. Contact2 names several tables and gives each of
 * them its own URI. Words and Contact2 also carry raw SQL joins built only from these constants,
 * so renaming a column constant changes the SQL with it. Mail.STATE is the only member that is not
 * final.
 */
package com.evrerel.qidian.workmoments.provider;

import android.net.Uri;

public class RcsContract {
    /**
     * Must match the authority the provider is registered under, because ContentResolver chooses a
     * provider by the authority part of a URI. If they differ, none of the CONTENT_URI values
     * below resolve.
     */
    public static final String AUTHORITY = "com.evrerel.qidian.workmoments.provider";

    public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);

    public static final String DB_PREFIX = "rcs_";
 

    /**
     * Column names for the moment table. The string values are what the schema stores, and several
     * differ from their constant names, so projections, selections and ContentValues should use
     * the constants and not retyped literals.
     */
    public static class Moment
    {
        public static final String TABLE_NAME  = "moment";

        public static final Uri CONTENT_URI = Uri.withAppendedPath(
                AUTHORITY_URI, TABLE_NAME);

        public static final String _ID = "_id";

        public static final String _AVATAR = "_avatar";
        public static final String _NAME = "_name";
        public static final String _IMG = "_IMG";
        public static final String _SM = "_sm";
        public static final String _CONTENT = "_content";
        public static final String _PHONE = "_phone";
        public static final String _EMAIL = "_email";
        public static final String _GROUP_NAME = "_group_name";
        public static final String _LEADERPHONEVISIBILITY = "_leaderphonevisivility";
        public static final String _SHORTNUM = "_shortnum";
        public static final String _MOMENT_ID = "_moment_id";
        public static final String _ORG_ID = "_org_id";
        public static final String _OWNER_ID = "_owner_id";
        public static final String _UID= "_uid";
        public static final String _COMMENT_NUM= "_COMMENT_NUM";
        public static final String _LIKE_NUM= "_like_num";
        public static final String _LIKED = "_liked";
        /**
         * Unlike its neighbours this column has no leading underscore. Its stored name is time,
         * the same string Mail.MAIL_TIME uses for the mail table.
         */
        public static final String _CREATE_TIME= "time";
        public static final String _FATHER_ID = "_father_id";
        /**
         * Values for the _liked column, kept as Strings so they can go straight into a
         * selectionArgs array or ContentValues.put(String, String) with no conversion.
         */
        public static final String LIKED = "1";
        public static final String UNLIKED = "0";
    }
    /**
     * Only a table name and URI are declared for comments, so rows here are addressed through
     * CONTENT_URI with column names from outside this class.
     */
    public static class Comment
    {
        public static final String TABLE_NAME  = "comment";

        public static final Uri CONTENT_URI = Uri.withAppendedPath(
                AUTHORITY_URI, TABLE_NAME);
    }
    public static class Notification
    {
        public static final String TABLE_NAME = "notification";
        
        /**
         * Integer codes for notification columns. IS_RECEIVE, UNREAD and TYPE are all 1, and READ
         * and RECEIVED are both 0, so a stored number only has meaning together with the column it
         * came from.
         */
        public static final int IS_RECEIVE = 1;
        public static final int UNREAD = 1;
        public static final int READ = 0;
        public static final int TYPE = 1;
        public static final int RECEIVED = 0;
        
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, TABLE_NAME);
        
        public static final String _ID = "_id";
        public static final String _TIME_MILLISECOND = "_time_millisecond";
        public static final String _CONTENT = "_content";
        public static final String _TITLE = "_title";
        public static final String _PIC_URL = "_pic_url";
        public static final String _IS_URL = "_is_url";
        public static final String _CREAT_TIME = "_creat_time";
        public static final String _MSG_ID = "_msg_id";
        public static final String _READ = "_read";
        public static final String _RECEIVE = "_receive";
    }


    public static class Task
    {
        public static final String TABLE_NAME = "task";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(
                AUTHORITY_URI, TABLE_NAME);
    }

    public static class Call
    {
        public static final String TABLE_NAME = "call";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(
                AUTHORITY_URI, TABLE_NAME);

        public static final String CALL_CONTACT_ID = "contactID";
        public static final String CALL_NUMBER = "number";
        public static final String CALL_TYPE = "type";
        public static final String CALL_STATE = "state";
        public static final String CALL_BEGIN_TIME = "beginTime";
        public static final String CALL_END_TIME = "endTime";
        public static final String CALL_DURATION = "duration";
        public static final String CALL_MEDIA_TYPE = "mediaType";

        /**
         * Direction codes for a call record. The media codes 4 and 5 and the source codes 6 and 7
         * continue the same numbering, so no two int constants in Call share a value.
         */
        public static final int CALL_OUTGOING = 2;
        public static final int CALL_INCOMING = 1;
        public static final int CALL_MISSED = 3;
        public static final int CALL_AUDIO = 4;
        public static final int CALL_VIDIO = 5;

        public static final int CALL_APP_TYPE = 6;

        public static final int CALL_NATIVE_TYPE = 7;

    }


    /**
     * A search index table. index_text holds the text to match, table_to_use says which source
     * table a row belongs to (the message query below requires 1), and source_id holds the _id of
     * the matching row in that table.
     */
    public static class Words
    {
        public static final String TABLE_NAME = "words";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(
                AUTHORITY_URI, TABLE_NAME);

        public static final String ID = "_id";
        public static final String TABLE_ID = "table_to_use";
        public static final String INDEXED_TEXT = "index_text";
        public static final String SOURCE_ROW_ID = "source_id";

        /**
         * Joins message and words and returns the message _id aliased as _id, plus conversation
         * id, address, content, time, content type and the matched index_text. There is a single ?
         * placeholder, and the caller supplies the whole LIKE pattern with its own wildcards, for
         * example "%lunch%". message._id is qualified because both tables have an _id column,
         * while the other message columns are left bare. Because STATUS_DRAFT is a compile-time
         * int, the text ends in "_status != 0)", so drafts never appear in results. Only index
         * rows whose table_to_use is 1 are joined.
         */
        public static final String MESSAGE_QUERY = "SELECT " +
                                                   Message.TABLE_NAME + "." + Message._ID + " AS " + ID + "," +
                                                   Message._CONVERSATION_ID + "," +
                                                   Message._ADDRESS + "," + 
                                                   Message._CONTENT + "," +
                                                   Message._TIME + "," + 
                                                   Message._CONTENT_TYPE + "," + 
                                                   TABLE_NAME + "." + INDEXED_TEXT + " AS " + INDEXED_TEXT +
                                                   " FROM " + 
                                                   Message.TABLE_NAME + "," +
                                                   TABLE_NAME +
                                                   " WHERE ( " +
                                                   INDEXED_TEXT + " like ? AND " +
                                                   Message.TABLE_NAME + "." + Message._ID + "=" + TABLE_NAME + "." + SOURCE_ROW_ID + " AND " +
                                                   TABLE_NAME + "." + TABLE_ID + "=1 AND " +
                                                   Message._STATUS + " != " + Message.STATUS_DRAFT     +
                                                   ")";


    }


    /**
     * Column names and codes for stored mail. Plain-text and HTML bodies sit in separate columns,
     * and bodySummary is a third, separate text column.
     */
    public static class Mail
    {
        public static final String TABLE_NAME = "mail";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(
                AUTHORITY_URI, TABLE_NAME);

        //邮件正文纯文本
        public static final String MAIL_TEXT_BODY = "textbody";

        //邮件正文html格式
        public static final String MAIL_HTML_BODY = "htmlbody";
        public static final String MAIL_CC = "cc";
        public static final String MAIL_TIME = "time";
        public static final String MAIL_TYPE = "mailType";
        public static final String MAIL_LOCAL_ID = "mailLocalId";
        public static final String MAIL_REMOTE_ID = "mailRemoteId";
        public static final String MAIL_MESSAGE_ID = "mailMessageID";
        public static final String MAIL_UID = "mailUid";

        /**
         * Flag columns named like booleans. No constant in this class fixes the values they store,
         * so every reader and writer has to agree on them directly.
         */
        public static final String MAIL_ISSTAR = "isStar";
        public static final String MAIL_ISREAD = "isRead";
        public static final String MAIL_ISDELETED = "isDelete";

        public static final String MAIL_ISSHOWIMAGE = "isShowImage";
        public static final String MAIL_ISREPLIED = "isReplied";
        public static final String MAIL_ISFORWARDED = "isForwarded";

        public static final String MAIL_SUBJECT = "subject";
        public static final String MAIL_BODYSUMMARY = "bodySummary";
        public static final String MAIL_TO = "mailTo";
        public static final String MAIL_FROM = "mailFrom";
        public static final String MAIL_ATTACHPATH = "attachPath";
        public static final String MAIL_ATTACHSIZE = "attachSize";
        public static final String MAIL_ATTACHFLAG = "attachflag";

        //是否是发送过来的邮件
        public static final String MAIL_ISRECEIVED = "isReceived";

        public static final String MAIL_STATE = "mailState";
        public static final String MAIL_ISLOCAL="isLocal";
        
        //邮件接收
        public static final int TYPE_RECEIVE = 0;
        //邮件发送
        public static final int TYPE_SEND = 0X01;
        //邮件草稿
        public static final int TYPE_DRAFT=0X02;

        /**
         * Not final, unlike the rest of this class, so it is process-wide state. It starts at 0
         * and every class that reads or assigns Mail.STATE sees the same value.
         */
        public static int STATE=0;

        /**
         * Sits well outside the 0–2 range of the TYPE_ codes above, so it cannot be mistaken for
         * any of them where they are compared.
         */
        public static final int TYPE_DELETED=100;//彻底删除
        


    }

    /**
     * Column names for a mail account. The RECEIVE_ columns describe the incoming server (protocol
     * type, host, port, SSL) and the SMTP_ columns the outgoing one (host, port, SSL, STARTTLS).
     * These are kept beside the login columns USER and PWD.
     */
    public static class MailAccount
    {
        public static final String TABLE_NAME = "mail_account";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(
                AUTHORITY_URI, TABLE_NAME);

        public static final String MAIL_ADDRESS = "mail_address";
        public static final String MAIL_NAME = "mail_name";
        public static final String FOLDER_NAME = "folder_name";
        public static final String INDEX = "folder_index";
        public static final String RECEIVE_TYPE = "receive_type";
        public static final String RECEIVE_HOST = "receive_host";
        public static final String RECEIVE_PORT = "receive_port";
        public static final String RECEIVE_USE_SSL = "receive_use_ssl";
        public static final String SMTP_HOST = "smtp_host";
        public static final String SMTP_PORT = "smtp_port";
        public static final String SMTP_USE_SSL = "smtp_use_ssl";
        public static final String SMTP_USE_STARTTLS = "smtp_use_starttls";
        public static final String USER = "user";
        public static final String PWD = "pwd";
        public static final String SIGNATURE = "signature";
        public static final String SOCKET_FACTORY_PORT = "socket_factory_port";
        public static final String BY_NAME = "by_name";
        public static final String SYN_DELETE = "syn_delete";
        public static final String RECEIVE_AND_DELETE = "receive_and_delete";
        /**
         * The same string, uuid, is the column name that MailAttach.MAIL_UUID and
         * MailContact.MAIL_UUID use in their own tables.
         */
        public static final String UUID="uuid";

    }

    public static class MailAttach
    {
        public static final String TABLE_NAME = "mail_attach";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(
                AUTHORITY_URI, TABLE_NAME);

        /**
         * The key column is named id, not _id. CursorAdapter and similar Android classes require a
         * column called _id, so a cursor over this table needs an "id AS _id" alias before it is
         * used with them.
         */
        public static final String ID = "id";

        public static final String MAIL_UUID = "uuid";

        /**
         * Stored as mail_id here, while Mail.MAIL_REMOTE_ID is mailRemoteId. The two constants
         * share a Java name but not a column name.
         */
        public static final String MAIL_REMOTE_ID = "mail_id";

        public static final String LOCAL_PATH = "path";

        public static final String NAME = "name";

        public static final String SIZE= "size";

    }

    public static class MailContact
    {
        public static final String TABLE_NAME = "mail_contact";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(
                AUTHORITY_URI, TABLE_NAME);

        /**
         * Key column id, as in MailAttach, so it needs an _id alias for cursor adapters. The uuid
         * column carries the same name as MailAccount.UUID.
         */
        public static final String ID = "id";

        public static final String MAIL_UUID = "uuid";

        public static final String MAIL_NAME = "mail_name";

        public static final String MAIL_ADDRESS= "mail_address";

    }

     public static class MessageContact
    {
        /**
         * Stores a display name, address and image for message contacts. Its key column is id, not
         * _id, as in the mail tables above.
         */
        public static final String TABLE_NAME = "message_contact";
         public static final Uri CONTENT_URI = Uri.withAppendedPath(
                 AUTHORITY_URI, TABLE_NAME);

        public static final String ID = "id";



        public static final String MESSAGE_NAME = "message_name";

        public static final String MESSAGE_ADDRESS= "message_address";

        public static final String MESSAGE_IMG = "message_img";

    }


    /**
     * Read-state codes declared on RcsContract itself instead of inside Reminder. 0 means already
     * read and 1 means not yet read, the reverse of reading the number as a true/false "read"
     * flag.
     */
    public static final int REMINDER_HAS_READ = 0;
    public static final int REMINDER_NOT_READ = 1;


    /**
     * Notice-state codes that follow the same pattern: 0 for done and 1 for still pending.
     */
    public static final int REMINDER_HAS_NOTICE = 0;
    public static final int REMINDER_NOT_NOTICE = 1;


    public static class Reminder {
        public static final String TABLE_NAME = "reminder";

        public static final Uri CONTENT_URI = Uri.withAppendedPath(
                AUTHORITY_URI, TABLE_NAME);

        public static final String _ID = "_id";
        public static final String _PA_UUID = "_pa_uuid";
        public static final String _READ = "_read";
        public static final String _TEXT = "_text";
        public static final String _HASNOTICE = "_hasnotice";
        public static final String _AHEAD_TIME = "_ahead_time";
        public static final String _ALARM_DATE = "_alarm_date";
        public static final String _ALARM_TIME = "_alarm_time";
        public static final String _TYPE = "_type";
        /**
         * Stored as alarm_uuid, without the leading underscore that the other reminder columns
         * carry.
         */
        public static final String _ALARM_UUID = "alarm_uuid";

    }


    /**
     * Menu rows keyed by _PA_UUID and carrying a _TIME_STAMP. PSubMenuList repeats _TITLE,
     * _COMMAND_ID, _TYPE and _ORDER but holds _MENU_ID in place of these two.
     */
    public static class PMenu
    {
        public static final String TABLE_NAME = "pmenu";

        public static final Uri CONTENT_URI = Uri.withAppendedPath(
                AUTHORITY_URI, TABLE_NAME);

        public static final String _ID = "_id";
        public static final String _PA_UUID = "_pa_uuid";
        public static final String _TIME_STAMP = "_time_stamp";
        public static final String _TITLE = "_title";
        public static final String _COMMAND_ID = "_command_id";
        public static final String _TYPE = "_type";
        public static final String _ORDER = "_order";


    }



    public static class PSubMenuList
    {
        public static final String TABLE_NAME = "psubmenulist";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(
                AUTHORITY_URI, TABLE_NAME);
        public static final String _ID = "_id";
        /**
         * Holds the menu this sub-entry belongs to. PMenu's own key column is _id, the same name
         * as this table's key.
         */
        public static final String _MENU_ID = "_menu_id";
        public static final String _TITLE = "_title";
        public static final String _COMMAND_ID = "_command_id";
        public static final String _TYPE = "_type";
        public static final String _ORDER = "_order";
    }


    public static class PContact
    {
        public static final String TABLE_NAME = "pcontact";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(
                AUTHORITY_URI, TABLE_NAME);
        public static final String _ID = "_id";
        public static final String _PA_UUID = "_pa_uuid";
        public static final String _NAME = "_name";
        public static final String _LOGO = "_logo";
        public static final String _UPDATE_TIME = "_update_time";
        public static final String _TYPE = "_type";
        public static final String _COMPANY = "_company";
        public static final String _INTRO = "_intro";
        public static final String _QRCODE = "_qrcode";
        public static final String _MENU_TYPE = "_menu_type";
        public static final String _MENU_TIMESTAMP = "_menu_timestamp";
        public static final String _SUBSCRIBE_STATUS = "_subscribe_status";
        /**
         * The Java name reads RECOMMAND but the stored column is _recommend_level. Code should
         * refer to it only through this constant.
         */
        public static final String _RECOMMAND_LEVEL = "_recommend_level";
        public static final String _NOTIFY = "_notify";
        public static final String _SIP_URI = "_sip_uri";
    }


    /**
     * Only a table name and URI are declared for this table and for ApprovalConversationContact
     * below.
     */
    public static class PConversationContact
    {
        public static final String TABLE_NAME = "pconversationpcontact";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(
                AUTHORITY_URI, TABLE_NAME);

    }


    public static class ApprovalConversationContact
    {
        public static final String TABLE_NAME = "approvalconversationpcontact";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(
                AUTHORITY_URI, TABLE_NAME);

    }



    public static class PConversation
    {
        public static final String TABLE_NAME = "pconversation";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(
                AUTHORITY_URI, TABLE_NAME);
        public static final String _ID = "_id";
        public static final String _PA_UUID = "_pa_uuid";
        public static final String _MSG_CONTENT = "_msg_content";
        public static final String _DATE = "_date";
        public static final String _UNREAD_COUNT = "_unread_count";
        public static final String _HIDE = "_hide";

        /**
         * Codes for _HIDE, with 0 shown and 1 hidden. ApprovalConversation declares the same
         * column names and the same two values.
         */
        public static final int NOT_HIDE = 0;
        public static final int HIDE = 1;
    }


    public static class ApprovalConversation
    {
        public static final String TABLE_NAME = " approvalconversation";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(
                AUTHORITY_URI, TABLE_NAME);
        public static final String _ID = "_id";
        public static final String _PA_UUID = "_pa_uuid";
        public static final String _MSG_CONTENT = "_msg_content";
        public static final String _DATE = "_date";
        public static final String _UNREAD_COUNT = "_unread_count";
        public static final String _HIDE = "_hide";
        public static final int NOT_HIDE = 0;
        public static final int HIDE = 1;
    }

    public static class PMessage
    {
        public static final String TABLE_NAME = "pmessage";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(
                AUTHORITY_URI, TABLE_NAME);
        public static final String _ID = "_id";
        public static final String _MSG_UUID = "_msg_uuid";
        public static final String _CONVERSATION_ID = "_conversation_id";
        public static final String _PA_UUID = "_pa_uuid";
        public static final String _TEXT = "_text";
        public static final String _MEDIA_TYPE = "_media_type";
        public static final String _PIC_URI = "_pic_uri";
        public static final String _AUDIO_PATH = "_audio_path";
        public static final String _CREATE_TIME = "_create_time";
        public static final String _SMS_DIGEST = "_sms_digest";
        public static final String _READ = "_read";
        public static final String _STATUS = "_status";
        public static final String _SEND_RECV = "_send_recv";

        /**
         * Lifecycle codes for _STATUS. 0 is draft, 1 to 3 run from sending to sent or failed, and
         * 4 to 6 run from receiving to received or failed. ApprovalMessage and Message use the
         * same numbers, so a status read from one table compares equal to the other tables'
         * constants.
         */
        public static final int STATUS_DRAFT = 0;
        public static final int STATUS_SENDING = 1;
        public static final int STATUS_SENT = 2;
        public static final int STATUS_SEND_FAIL = 3;
        public static final int STATUS_RECVING = 4; 
        public static final int STATUS_RECVED = 5; 
        public static final int STATUS_RECV_FAIL = 6; 
        /**
         * MSG_SEND and MSG_RECV are the two codes for _SEND_RECV. READ is 0 and UNREAD is 1,
         * matching the other message tables.
         */
        public static final int MSG_SEND = 0;
        public static final int MSG_RECV = 1;
        public static final int READ = 0;
        public static final int UNREAD = 1;
    }



    public static class ApprovalMessage
    {
        /**
         * Same column names and code values as PMessage, kept in a separate approvalmessage table.
         */
        public static final String TABLE_NAME = "approvalmessage";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(
                AUTHORITY_URI, TABLE_NAME);
        public static final String _ID = "_id";
        public static final String _MSG_UUID = "_msg_uuid";
        public static final String _CONVERSATION_ID = "_conversation_id";
        public static final String _PA_UUID = "_pa_uuid";
        public static final String _TEXT = "_text";
        public static final String _MEDIA_TYPE = "_media_type";
        public static final String _PIC_URI = "_pic_uri";
        public static final String _AUDIO_PATH = "_audio_path";
        public static final String _CREATE_TIME = "_create_time";
        public static final String _SMS_DIGEST = "_sms_digest";
        public static final String _READ = "_read";
        public static final String _STATUS = "_status";
        public static final String _SEND_RECV = "_send_recv";

        public static final int STATUS_DRAFT = 0;
        public static final int STATUS_SENDING = 1;
        public static final int STATUS_SENT = 2;
        public static final int STATUS_SEND_FAIL = 3;
        public static final int STATUS_RECVING = 4;
        public static final int STATUS_RECVED = 5;
        public static final int STATUS_RECV_FAIL = 6;
        public static final int MSG_SEND = 0;
        public static final int MSG_RECV = 1;
        public static final int READ = 0;
        public static final int UNREAD = 1;
    }

    /**
     * Article details. _MSG_UUID has the same column name as PMessage._MSG_UUID, and _MEDIA_UUID
     * the same name as MediaBasic._MEDIA_UUID.
     */
    public static class MediaArticle
    {
        public static final String TABLE_NAME = "mediaarticle";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(
                AUTHORITY_URI, TABLE_NAME);

        public static final String _ID = "_id";
        public static final String _MSG_UUID = "_msg_uuid";
        public static final String _MEDIA_UUID = "_media_uuid";
        public static final String _TITLE = "_title";
        public static final String _DIGEST = "_digest";
        public static final String _MAIN_TEXT = "_main_text";
        public static final String _ORIGINAL_LINK = "_original_link";
        public static final String _THUMB_LINK = "_thumb_link";
        public static final String _ARTICLE_SOURCE_LINK = "_article_source_link";
        public static final String _AUTHOR = "_author";
        public static final String _SOURCE_LINK = "_source_link";
    }


    /**
     * Basic media file details. It has the same _MSG_UUID, _MEDIA_UUID, _TITLE and link column
     * names as MediaArticle, plus file type, size and duration.
     */
    public static class MediaBasic
    {
        public static final String TABLE_NAME = "mediabasic";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(
                AUTHORITY_URI, TABLE_NAME);

        public static final String _ID = "_id";
        public static final String _MSG_UUID = "_msg_uuid";
        public static final String _MEDIA_UUID = "_media_uuid";

        public static final String _FILE_TYPE = "_file_type";
        public static final String _ORIGINAL_LINK = "_original_link";
        public static final String _THUMB_LINK = "_thumb_link";
        public static final String _TITLE = "_title";
        public static final String _FILE_SIZE = "_file_size";
        public static final String _DURATION = "_duration";
    }


    public static class Message
    {
        /**
         * Joined to the search index by Words.MESSAGE_QUERY, which returns _ID, _CONVERSATION_ID,
         * _ADDRESS, _CONTENT, _TIME and _CONTENT_TYPE from this table.
         */
        public static final String TABLE_NAME = "message";
        public static final String _MESSAGE_FROM_NAME = "_message_from_name";
        public static final String _MESSAGE_FROM_URL = "_message_from_url";
        public static final String _ID = "_id";
        public static final String _CONVERSATION_ID = "_conversation_id";
        public static final String _PACKET_ID = "_packet_id";
        public static final String _ADDRESS = "_address";
        public static final String _CONTENT = "_content";
        public static final String _TIME = "_time";
        
        public static final String _CONTENT_TYPE = "_content_type";

        public static final String _STATUS = "_status";
        public static final String _SYNC = "_sync";
        public static final String _READ = "_read";
        public static final String _HIDE = "_hide";

        public static final String _EMOTION = "_emotion";
        public static final String _TRSFID = "_trsfId";
        public static final String _SCALE = "_scale";
        
        public static final String _GUID = "_guid";

        public static final String _SEND_RECV = "_send_recv";
        public static final String _THUMB_URL = "_thumb_url";

        public static final String _BACKUP1 = "_backup1";
        public static final String _BACKUP2 = "_backup2";
        public static final String _BACKUP3 = "_backup3";
        public static final String _BACKUP4 = "_backup4";
        public static final String _BACKUP5 = "_backup5";

        public static final Uri CONTENT_URI = Uri.withAppendedPath(
                AUTHORITY_URI, TABLE_NAME);

        /**
         * Codes for _CONTENT_TYPE, running 0 to 13 with no gaps. Words.MESSAGE_QUERY does not
         * filter on this column, so search results can be of any of these types.
         */
        public static final int TYPE_TEXT = 0;
        public static final int TYPE_PIC = 1;
        public static final int TYPE_VOICE = 2;
        public static final int TYPE_EMOTION = 3;
        public static final int TYPE_VIDEO = 4;
        public static final int TYPE_NOTIFY = 5;
        public static final int TYPE_FILE = 6;
        public static final int TYPE_AUDIO = 7;
        public static final int TYPE_NOTIFICATION = 8;
        public static final int TYPE_IMAGETEXT = 9;
        public static final int TYPE_LETTER_VOICE = 10;
        public static final int TYPE_LETTER_MESSAGE = 11;
        public static final int TYPE_REMIND = 12;
        public static final int TYPE_REDPACKET = 13;

        /**
         * Same numbers as PMessage.STATUS_ codes. STATUS_DRAFT, 0, is the one value
         * Words.MESSAGE_QUERY excludes.
         */
        public static final int STATUS_DRAFT = 0;
        public static final int STATUS_SENDING = 1;
        public static final int STATUS_SENT = 2;
        public static final int STATUS_SEND_FAIL = 3;
        public static final int STATUS_RECVING = 4;
        public static final int STATUS_RECVED = 5;
        public static final int STATUS_RECV_FAIL = 6;
        
        public static final int MSG_SEND = 0;
        public static final int MSG_RECV = 1;

        public static final int READ = 0;
        public static final int UNREAD = 1;

        /**
         * HIDE is 1 and NOT_HIDE is 0 here, the same as in Conversation, PConversation and
         * TaskPushMessage, even though this class declares HIDE first.
         */
        public static final int HIDE = 1;
        public static final int NOT_HIDE = 0;
    }

    /**
     * Task messages keep author id, name and logo, audio URL and duration, and picture links and
     * size inline on each row, plus six generic _EXTRA columns. READ and UNREAD are the only codes
     * declared for this table.
     */
    public static class TaskMessage
    {
        public static final String TABLE_NAME = "taskmessage";
        public static final String _ID = "_id";
        public static final String _MESSAGE_ID = "_message_id";
        public static final String _TASK_ID = "_task_id";
        public static final String _PACKET_ID = "_packet_id";
        public static final String _ADDRESS = "_address";
        public static final String _CONTENT = "_content";
        public static final String _TIME = "_time";
        public static final String _CONTENT_TYPE = "_content_type";

        public static final String _STATUS = "_status";
        public static final String _SYNC = "_sync";
        public static final String _READ = "_read";
        public static final String _HIDE = "_hide";

        public static final String _EMOTION = "_emotion";
        /**
         * Stored as _trsfid in lower case, while Message._TRSFID is _trsfId. Use each table's own
         * constant.
         */
        public static final String _TRSFID = "_trsfid";

        public static final String _SEND_RECV = "_send_recv";
        public static final String _AUTHOR = "_author";
        public static final String _AUTHOR_NAME = "_author_name";
        public static final String _AUTHOR_LOGO = "_author_logo";
        public static final String _AUDIO_URL = "_audio_url";
        public static final String _AUDIO_DURATION = "_audio_duration";
        public static final String _THUMBNAIL_PIC = "_thumbnail_pic";
        public static final String _ORIGINAL_PIC = "_original_pic";
        public static final String _PIC_WIDTH = "_pic_width";
        public static final String _PIC_HEIGHT = "_pic_height";

        public static final String _EXTRA = "_extra";
        public static final String _EXTRA1 = "_extra1";
        public static final String _EXTRA2 = "_extra2";
        public static final String _EXTRA3 = "_extra3";
        public static final String _EXTRA4 = "_extra4";
        public static final String _EXTRA5 = "_extra5";

        public static final Uri CONTENT_URI = Uri.withAppendedPath(
                AUTHORITY_URI, TABLE_NAME);

        public static final int READ = 0;
        public static final int UNREAD = 1;

    }

    /**
     * Push messages for tasks, carrying both an executor and an author column. The send/receive,
     * read and hide codes use the same values as Message.
     */
    public static class TaskPushMessage
    {
        public static final String TABLE_NAME = "taskpushmessage";
        public static final String _ID = "_id";
        public static final String _MESSAGE_ID = "_message_id";
        public static final String _CONVERSATION_ID = "_conversation_id";
        public static final String _PACKET_ID = "_packet_id";
        public static final String _TASK_ID = "_task_id";
        public static final String _CONTENT = "_content";
        public static final String _TIME = "_time";
        public static final String _CONTENT_TYPE = "_content_type";

        public static final String _STATUS = "_status";
        public static final String _SYNC = "_sync";
        public static final String _READ = "_read";
        public static final String _HIDE = "_hide";

        public static final String _EMOTION = "_emotion";

        public static final String _EXECUTOR = "_executor";
        public static final String _AUTHOR = "_author";


        public static final Uri CONTENT_URI = Uri.withAppendedPath(
                AUTHORITY_URI, TABLE_NAME);

        public static final int MSG_SEND = 0;
        public static final int MSG_RECV = 1;

        public static final int READ = 0;
        public static final int UNREAD = 1;

        public static final int HIDE = 1;
        public static final int NOT_HIDE = 0;
    }


    public static class Conversation
    {
        public static final String TABLE_NAME = "conversation";

        public static final String _ID = "_id";
        public static final String _TYPE = "_type";
        public static final String _NAME = "_name";
        public static final String _REMIND = "_remind";
        public static final String _RECIPIENT_ID = "_recipient_id";
        public static final String _DATE = "_date";
        public static final String _UNREAD_COUNT = "_unread_count";
        public static final String _HIDE = "_hide";
        public static final String _MSG_CONTENT = "_msg_content";
        public static final String _MSG_STATUS = "_msg_status";
        public static final String _MSG_CONTENT_TYPE = "_msg_content_type";
        public static final String _MSG_SEND_RECV = "_msg_send_recv";
        public static final String _TOP = "_top";
        public static final String _URL = "_url";
        /**
         * Stored on the conversation row beside _UNREAD_COUNT. No constant in this class gives
         * either count a fixed value.
         */
        public static final String _TOTAL_COUNT = "_total_count"; 

        public static final int NOT_HIDE = 0;
        public static final int HIDE = 1;

        /**
         * Codes for _TOP, with 1 pinned and 0 not.
         */
        public static final int NOT_TOP = 0;
        public static final int TOP = 1;

        public static final Uri CONTENT_URI = Uri.withAppendedPath(
                AUTHORITY_URI, TABLE_NAME);
        /**
         * Values for _TYPE. 0 to 2 equal Recipient's TYPE_RCS, TYPE_GROUP and TYPE_MULTI_RCS, but
         * 3 differs: it is a merged public-account type here and TYPE_PUBLIC_ACCOUNT in Recipient.
         * 11 is not assigned, and the single-item types sit at 100–103, apart from 0–12.
         */
        public static final int TYPE_RCS = 0;
        public static final int TYPE_GROUP = 1;
        public static final int TYPE_MULTI_RCS = 2;
        public static final int TYPE_MERGED_PUBLIC_ACCOUNT = 3;
        public static final int TYPE_MERGED_NOTIFICATION = 4;
        public static final int TYPE_MERGED_REMIND = 5;
        public static final int TYPE_MERGED_CUSTOM_PUBLIC_ACCOUNT = 6;
        public static final int TYPE_METTING_ASSISTANT = 7;
        public static final int TYPE_NOTIFICATION = 8;
        public static final int TYPE_GROUPTEAM = 9;
        public static final int TYPE_TASK_FLOW = 10;

        public static final int TYPE_LETTER = 12;

        public static final int TYPE_SINGLE_PUBLIC_ACCOUNT = 100;
        public static final int TYPE_SINGLE_NOTIFICATION = 101;
        public static final int TYPE_SINGLE_REMIND = 102;
        public static final int TYPE_MAIL = 103;

    }

    public static class Group
    {
        /**
         * The table is named groups. A bare group would be the SQL keyword GROUP and need quoting
         * in raw SQL.
         */
        public static final String TABLE_NAME = "groups";

        public static final String _ID = "_id";
        public static final String _SUBJECT = "_subject";
        public static final String _CHAIRMAN = "_chairman";
        public static final String _MEMBERS = "_members";
        public static final String _URI = "_uri";
        public static final String _TYPE = "_type";
        public static final String _PORTRAIT = "_portrait";
        public static final String _SILENT = "_silent";
        public static final String _QUIT = "_quit";
        public static final String _DESCRIPTION = "_description";
        public static final String _IMG = "_img";
        public static final String _LABEL = "_label";
        public static final String _CONTRIBUTION_ID = "_contribution_id";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(
                AUTHORITY_URI, TABLE_NAME);
        
        /**
         * For both _SILENT and _QUIT, 1 marks the set state and 0 the cleared one.
         */
        public static final int SILENT = 1;
        public static final int NOT_SILENT = 0;
        
        public static final int QUIT = 1;
        public static final int NOT_QUIT = 0;
    }

    public static class Recipient
    {
        public static final String TABLE_NAME = "recipient";

        public static final String _ID = "_id";
        public static final String _ADDRESS = "_address";
        public static final String _ADDRESS_TYPE = "_address_type";
        public static final String _ADDRESS_EXTRA = "_address_extra";
        public static final String _NOTIFY = "_notify";

        public static final Uri CONTENT_URI = Uri.withAppendedPath(
                AUTHORITY_URI, TABLE_NAME);

        /**
         * Codes named after the same address kinds as Conversation's first types, with the same
         * values 0 to 2.
         */
        public static final int TYPE_RCS = 0;
        public static final int TYPE_GROUP = 1;
        public static final int TYPE_MULTI_RCS = 2;
        public static final int TYPE_PUBLIC_ACCOUNT = 3;

        /**
         * Codes for _NOTIFY, with 1 on and 0 off.
         */
        public static final int NOTIFY = 1;
        public static final int NOT_NOTIFY = 0;
    }

    /**
     * Unlike the other nested classes, Contact2 has no single TABLE_NAME. It names several tables
     * in its TABLE_ constants, gives each one a URI below, and declares its column names once for
     * all of them.
     */
    public static class Contact2
    {
        public static final String EMAILADDRESS = "emailaddress";

        public static final String PINYIN_NAME_KEY ="pinyin_name_key";
        public static final String PINYIN_T9_KEY = "pinyin_t9_key";
        public static final String NAME_KEY ="name_key";
        public static final String NAME ="name";
        public static final String ID = "_id";
        public static final String IMAG_PATH = "imag_path";
        public static final String UID = "uid";
        public static final String TELEPHONE ="telephonenum";
        public static final String FIXEDTELE = "fixedtelephone";
        public static final String IMACCT = "imacct";
        public static final String PINYIN = "pinyin";
        public static final String ORGANIZATION = "organization";
        public static final String POSITION_NAME="position_name";
        public static final String WEIGHT = "weight";
        public static final String PINYIN_HEAD = "pinyin_head";
        public static final String SHORT_NUM = "short_num";
        public static final String SORT_KEY = "sort_key";
        public static final String SORT_NUM = "sort_num";
        public static final String POSITION = "position";
        public static final String SIZE = "str_size";

        public static final String ORGANIZATION_PARENT_TAG = "organiztion_parent_tag";
        public static final String ORGANIZATION_NAME = "organiztion_name";
        public static final String INDEX = "str_index";
        public static final String ORGANIZATION_HAVE_CHILD = "organiztion_have_child";
        public static final String ORGANIZATION_TAG = "organiztion_tag";
        public static final String VISIBILITY ="visibility";
        public static final String SEARCH_CONTACT = "search_visibility";

        public static final String LOCAL_CONTACT_ID = "local_contact_id";
        public static final String LOCAL_CONTACT_VERSION = "local_contact_version";

        public static final String PARAM_VERSION = "version";
        public static final String PARAM_UPDATE_TIME = "updatetime";
        public static final String PARAM_KEY = "param_key";
        public static final String PARAM_VALUE = "param_value";
        public static final String PARAM_ORGANIZATION_ID = "organization_id";
        public static final String PARAM_LOCAL_LOOKUP_UPDATE_TIME = "local_lookup_updatetime";



        /**
         * Visibility-table columns. CONTACT_VISIBILITY_QUERY matches rows on organization_id and
         * compares leader_visibility and staff_visibility with 1. The two PARAM_ALL_ names are not
         * used by that query.
         */
        public static final String PARAM_LEADER_VISIBILITY = "leader_visibility";
        public static final String PARAM_STAFF_VISIBILITY = "staff_visibility";
        public static final String PARAM_ALL_LEADER_PHONE_VISIBILITY = "all_leader_phone_visibility";
        public static final String PARAM_ALL_LEADER_VISIBILITY = "all_leader_visibility";




        public static final String KEY = "key";
        public static final String KEY_TYPE = "index_type";


        public static final String TABLE_LOOKUP = "lookup";
        public static final String TABLE_LOCAL_LOOKUP = "local_lookup";
        public static final String TABLE_CONTACT = "contact";
        public static final String TABLE_CONTACT_COLLECT = "contact_collect";
        public static final String TABLE_SETTING = "setting";
        public static final String TABLE_ORGANIZATION = "organiztions";
        public static final String TABLE_VISIBILITY = "visibility";



        public static final Uri LOOKUP_URI = Uri.withAppendedPath(
                AUTHORITY_URI, TABLE_LOOKUP);

        public static final Uri LOCAL_LOOKUP_URI = Uri.withAppendedPath(
                AUTHORITY_URI, TABLE_LOCAL_LOOKUP);

        /**
         * The path local_lookup_review is written as a literal and not through a TABLE_ constant.
         */
        public static final Uri LOCAL_LOOKUP_REVIEW_URI = Uri.withAppendedPath(
                AUTHORITY_URI, "local_lookup_review");

        public static final Uri CONTACT_URI = Uri.withAppendedPath(
                AUTHORITY_URI, TABLE_CONTACT);

        public static final Uri CONTACT_URI_COLLECT = Uri.withAppendedPath(
                AUTHORITY_URI, TABLE_CONTACT_COLLECT);

        public static final Uri SETTING_URI = Uri.withAppendedPath(
                AUTHORITY_URI, TABLE_SETTING);

        public static final Uri ORGANIZATION_URI = Uri.withAppendedPath(
                AUTHORITY_URI, TABLE_ORGANIZATION);

        public static final Uri VISIBILITY_URI = Uri.withAppendedPath(
                AUTHORITY_URI, TABLE_VISIBILITY);

        /**
         * Uses the column-name string search_visibility as its path, so this URI ends in
         * /search_visibility and not in a table name.
         */
        public static final Uri SEARCH_CONTACT_URI = Uri.withAppendedPath(
                AUTHORITY_URI, SEARCH_CONTACT);
        /**
         * Joins contact with visibility on contact.organization = visibility.organization_id. It
         * takes two placeholders in order: first the organization matched against
         * contact.organization, then a value compared with 1. A contact row passes if its position
         * equals the first literal and leader_visibility is 1, or the second literal and
         * staff_visibility is 1. It also passes if its position equals the third literal and the
         * second bound value equals 1, which ignores the visibility table's flags. Position values
         * other than these three literals never pass.
         */
        public static final String CONTACT_VISIBILITY_QUERY = "SELECT * FROM " + TABLE_CONTACT + "," + TABLE_VISIBILITY + " WHERE " + TABLE_CONTACT+ "." + ORGANIZATION + "=" + TABLE_VISIBILITY+ "." + Contact2.PARAM_ORGANIZATION_ID
                + " AND " + TABLE_CONTACT+ "." + ORGANIZATION + "=? AND ("
                + "(" + TABLE_CONTACT+ "." + POSITION + "='" + "领导" + "' AND " + TABLE_VISIBILITY+ "." + Contact2.PARAM_LEADER_VISIBILITY + "=1" + ")" + " OR "
                + "(" + TABLE_CONTACT+ "." + POSITION + "='" + "员工" + "' AND " + TABLE_VISIBILITY+ "." + Contact2.PARAM_STAFF_VISIBILITY + "=1" + ")" + " OR "
                + "(" + TABLE_CONTACT+ "." + POSITION + "='" + "公司领导" + "' AND ?=1)" + ")";
    }

    public static void initUser(String userName) {
    }


}
