/*
 * Constant holders for the local database, with no methods. The nested classes group table names,
 * column names and the integer or string codes stored in those columns, by area: group dynamics,
 * tasks, contacts, organizations, chat messages, notifications, conversations, groups and
 * corporations. RcsOpenHelper builds its message and conversation triggers from the
 * MessageDbContants and ConversationDbContants strings, so renaming one of those changes the
 * trigger SQL. The same numbers, above all 0 and 1, mean different things in different nested
 * classes, so a stored number can only be read together with the column it came from.
 */
package com.evrerel.qidian.app.db;

public class DbConstants {
	/*
	 * Q部落表
	 */
	public static class DynamicDbContants {
		public final static String TABLE_NAME = "Dynamic";

		/** 消息类型  {@link#TYPE_NORMAL,TYPE_SYSTEM}**/
		public final static int TYPE_NORMAL = 0;
		public final static int TYPE_SYSTEM = 1;

		/*** 问体类型  {@link#CATEGORY_TEXT,CATEGORY_AUDIO,CATEGORY_PICTURE,CATEGORY_FILE}**/
		public final static int CATEGORY_TEXT = 0;
		/**
		 * Each CATEGORY_ integer has a _STR twin, so the number and the text label map one to one:
		 * 0 is "text", 1 is "audio", 2 is "picture" and 3 is "file".
		 */
		public final static String CATEGORY_TEXT_STR = "text";
		public final static int CATEGORY_AUDIO = 1;
		public final static String CATEGORY_AUDIO_STR = "audio";
		public final static int CATEGORY_PICTURE = 2;
		public final static String CATEGORY_PICTURE_STR = "picture";
		public final static int CATEGORY_FILE = 3;
		public final static String CATEGORY_FILE_STR = "file";


		/**
		 * READ and READ_NOT use 1 and 0, the same values as VOICE_READ and VOICE_READ_NOT below.
		 * READ_ALL is a third, negative value, so a check that tests for 0 by equality does not
		 * treat it as unread.
		 */
		public final static int READ = 1; //表示该用户已读了这条信息(voise)
		public final static int READ_NOT = 0; //表示该用户没有读这条信息（voise）
		public final static int READ_ALL = -1; //该条信息所有人已读


		/*** 语音消息状态
		 * {@link#ACTION_SEND,ACTION_SENDING,ACTION_SENDER,ACTION_SENDED,ACTION_SENDRS}
		 **/
		public final static int ACTION_SEND = 0; //消息已发送

		/**
		 * These codes are not in lifecycle order. Send failure is -1, while 0, 1, 2 and 3 are
		 * sent, receiving, received and receive failure according to their comments. Compare
		 * against the named constants rather than by numeric range.
		 */
		public final static int ACTION_SENDING = 1; // 消息接收中
		public final static int ACTION_SENDER = -1; // 消息发送失败
		public final static int ACTION_SENDED = 2; // 消息已接收
		public final static int ACTION_SENDRS = 3; // 消息接收失败

		/**  语音消息已读状态 目前有2种状态 **/
		public final static int VOICE_READ = 1; //已读
		public final static int VOICE_READ_NOT = 0; //未读

		/** 系统消息修改消息  **/
		public final static String SYSTEM_EDIT_CONTENT = "0"; //修改主题
		/**
		 * The system edit codes are the strings "0" to "7", not ints. They must be compared as
		 * text: an int 0 never equals SYSTEM_EDIT_CONTENT.
		 */
		public final static String SYSTEM_ADD_DESCRIPTION = "1"; //添加描述
		public final static String SYSTEM_EDIT_DESCRIPTION = "2"; //修改描述
		public final static String SYSTEM_EDIT_MEMBER = "3"; //添加人员
		public final static String SYSTEM_EXIT_TASK = "4"; //退出任务
		public final static String SYSTEM_EDIT_DEADTIME = "5";//修改截止时间
		public final static String SYSTEM_COMPLETE = "6";//完成任务
		public final static String SYSTEM_ADD_DEADTIME = "7";//添加截止时间

	}
	public static class TaskDbContants{
		public final static String TABLE_NAME = "Task";

		public final static int CATEGORY_COMPLETE = 4;
		public final static int CATEGORY_MUTE = 2;
		public final static int CATEGORY_STAR = 1;
	}
	/*
	 * 通讯录
	 */
	public static class ContactDbContants {
		public final static String TABLE_NAME = "Contact";
		public final static String UID = "uid";
		public final static String ORG_ID = "org_id";
		public final static String ORG_NAME = "org_name";
		public final static String NAME = "name";
		public final static String IMACCT = "imacct";
		public final static String TELE = "tele";
		public final static String PHONE = "phone";
		public final static String SHORT_PHONE = "shortphone";
		public final static String MAIL = "mail";
		public final static String PINYIN = "pinyin";
		public final static String PINYIN_HEAD = "pinyin_head";
		public final static String IMAGE = "image";
		public final static String DUTY = "duty"; // 职级
		public final static String POSITION = "position"; // 职位
		public final static String PRIORITY = "priority"; // 显示在首页的优先级
		public final static String IS_MULTI = "isMulti"; // 是否多终端在线
		/**
		 * Unlike the other members of this class, USER_STATE_EQTEAM is a column value, not a
		 * column name.
		 */
		public final static String USER_STATE_EQTEAM = "128";//固化作战设备用户状态
	}
	/*
	 * 通讯录 - 组织部门
	 */
	public static class OrganizationDbContants {

		public final static String TABLE_NAME = "Organization";
		public final static String ORG_ID = "org_id";
		public final static String PARENT_ID = "parent_id";
		public final static String NAME = "name";
		public final static String PRIORITY = "priority";

	}

	public static class MessageDbContants {

		/**
		 * The insert and status triggers in RcsOpenHelper read the columns named here from each
		 * new or updated row. The unread recount there counts rows whose read column equals 1,
		 * which is UNREAD.
		 */
		public final static String TABLE_NAME = "Message";

		/** id */
		public final static String ID = "_id";

		/** 会话ID */
		public final static String CONVERSATION_ID = "conversation_id";

		/** 消息ID */
		public final static String PACKET_ID = "packet_id";

		/** 接收/发送方 */
		public final static String ADDRESS = "address";

		/** 消息内容 */
		public final static String CONTENT = "content";

		/** 消息内容的类型 */
		public final static String CONTENT_TYPE = "content_type";

		/** 消息类型， 是发送还是接收 */
		public final static String SEND_RECV = "send_recv";

		/** 消息状态，草稿/等待发送/发送中/发送成功/发送失败/接收中/接收成功/接收失败 */
		public final static String STATUS = "status";

		/** 1:未读 ， 0:已读 */
		public final static String READ = "read";

		/** 消息时间 */
		public final static String TIME = "time";

		public final static String THUMB_URL = "thumb_url";

		public final static String MIDDLE_URL = "middle_url";

		public final static String ORIGIN_URL = "origin_url";

		/** 语音时长 */
		public final static String DURATION = "duration";

		public final static String SCALE = "scale";

		public final static String PLAY = "play";

		/**
		 * TASK is a column name like the strings above it. The ints that follow are codes stored
		 * in columns, not column names.
		 */
		public final static String TASK="task";



		/** 0 和你无关的消息，1和你有关的消息 */
		public final static int NOT_TASK = 0;
		public final static int IS_TASK = 1;

		/** 未读 */
		public final static int UNREAD = 1;
		/** 已读 */
		public final static int READED = 0;

		/** 发送 */
		public final static int MSG_SEND = 0;
		/** 接收 */
		public final static int MSG_RECV = 1;

		/** 草稿 */
		public final static int STATUS_DRAFT = -1;
		/** 准备 */
		public final static int STATUS_READY = 0;
		/** 发送中 */
		public final static int STATUS_SENDING = 1;
		/** 发送成功 */
		public final static int STATUS_SENT = 2;
		/** 发送失败 */
		public final static int STATUS_SEND_FAIL = 3;
		/** 接收中 */
		public final static int STATUS_RECVING = 4;
		/** 接收成功 */
		public final static int STATUS_RECVED = 5;
		/** 接收失败 */
		public final static int STATUS_RECV_FAIL = 6;

		/** 消息内容类型 */
		/** 文本类型 */
		public final static int TYPE_TEXT = 0;
		/** 图片类型 */
		public final static int TYPE_PIC = 1;
		/** 语音类型 */
		public final static int TYPE_VOICE = 2;
		/** 视频类型 */
		public final static int TYPE_VIDEO = 3;
		/** 通知 */
		public final static int TYPE_NOTIFY = 4;
		/** 文件类型 */
		public final static int TYPE_FILE = 5;
		/** 音频 */
		public final static int TYPE_AUDIO = 6;
		/** 邮件 */
		public final static int TYPE_MAIL = 7;
		/** 文字+图片 */
		public final static int TYPE_TEXT_AND_PIC = 8;
        /** 鸡毛类型 */
        public final static int TYPE_JIMAO = -2;


		/** 指定人消息 */
		public final static int TYPE_ADMIN = 9;
		/** 指定多个人的消息 */
		public final static int TYPE_ATMSG = 11;

		/**
		 * VOICE_PLAY is 0 and VOICE_UNPLAY is 1, which follows the same polarity as READED = 0 and
		 * UNREAD = 1: 0 marks the message as done.
		 */
		public final static int VOICE_PLAY = 0;
		public final static int VOICE_UNPLAY = 1;



	}


	/**
	 * 消息提醒
	 * 
	 * @hide
	 */
	public static class NotificationContants {

		/**
		 * NOTIFICATION_TYPE is a key name, and the int codes below are the values stored under it.
		 * No code is assigned to 7.
		 */
		public final static String NOTIFICATION_TYPE = "notification_type";

		/** 默认通知的ID */
		public final static int DEFAULT_CODE = -1;

		/** 新消息会话列表 */
		public final static int VIEWCHATLIST = 1;

		/** 我发起的任务 */
		public final static int TASKFLOW = 0;

		/** 聊天-私聊 */
		public final static int STARTCHAT = 2;

		/** 聊天-群聊 */
		public final static int STARTGROUPCHAT = 3;

		/** 系统管理员 */
		public final static int ADMIN = 4;

		/** 聊天-群组 */
		public final static int GROUPTEAM = 5;

		/** 考勤打卡 */
		public final static int SIGN = 6;

		/** 系统消息 跳到新消息会话列表 */
		public final static int SYSTEM = 8;

		/** 跳转到各自界面的标识 ***/
		public final static int REQUEST_CODE_DEFAULT = 100;// 默认
		/**
		 * The REQUEST_CODE_ values run from 100 to 105, so they never collide with the 0 to 8 type
		 * codes above.
		 */
		public final static int REQUEST_CODE_CONFERENCE = 101;// 会议
		public final static int REQUEST_CODE_TASKFLOW = 102;// 任务
		public final static int REQUEST_CODE_MAIL = 103;// 邮件
		public final static int REQUEST_CODE_VOIP = 104;// 语音电话
		public final static int REQUEST_CODE_CHAT = 105;// 聊天

	}

	public static class Notification {
		/**
		 * NOTIFY and NOTIFY_DETAIL are 0, so a stored 0 in _notify or _notify_detail means
		 * notification is on and 1 means off.
		 */
		public static String TABLE_NAME = "Notification";
		public final static String _ID = "_id";
		public final static String _ADDRESS = "_address";
		public final static String _NOTIFY = "_notify";
		public final static String _NOTIFY_DETAIL = "_notify_detail";

		public final static int NOTIFY = 0;
		public final static int NOT_NOTIFY = 1;
		public final static int NOTIFY_DETAIL = 0;
		public final static int NOT_NOTIFY_DETAIL = 1;
	}

	public static class ConversationDbContants {

		public final static String TABLE_NAME = "Conversation";
		public final static String ID = "_id";
		public final static String RECIPIENT_ADDRESS = "recipient_address";
		/**
		 * TOTAL_COUNT and UNREAD_COUNT are recomputed by the message insert trigger. When
		 * UNREAD_COUNT is set to 0, a second trigger marks every message of that conversation as
		 * read.
		 */
		public final static String TOTAL_COUNT = "total_count";
		public final static String UNREAD_COUNT = "unread_count";
		public final static String MSG_CONTENT = "msg_content";

		/** 类型，0单人会话，1群组会话 */
		public final static String TYPE = "type";

		public final static String DATE = "date";

		public final static String EDIT_DATE = "edit_date";

		/**
		 * MSG_STATUS, MSG_SEND_RECV, MSG_CONTENT and MSG_CONTENT_TYPE hold the latest message's
		 * values, using MessageDbContants codes. They are copied by the insert trigger, and
		 * MSG_STATUS is also refreshed whenever a message's status changes.
		 */
		public final static String MSG_STATUS = "msg_status";

		/** 最后一条消息是发送还是接收 */
		public final static String MSG_SEND_RECV = "msg_send_recv";

		public final static String MSG_CONTENT_TYPE = "msg_content_type";

		/** 
		 * 是否置顶,0不置顶，1置顶 
		 */
		public final static String _TOP = "top";

		public final static int NOT_TOP = 0;
		public final static int TOP = 1;

		/**
		 * TYPE_RCS (0) and TYPE_GROUP (1) are the two values named in the type column comment.
		 * TYPE_GROUPTEAM, TYPE_MAIL and TYPE_APPROVE extend the range to 2, 3 and 4.
		 */
		public final static int TYPE_RCS = 0;
		public final static int TYPE_GROUP = 1;
		/** 作战会话 */
		public final static int TYPE_GROUPTEAM = 2;
		/** 邮件 */
		public final static int TYPE_MAIL = 3;
		/** 审批通知会话 */
		public final static int TYPE_APPROVE = 4;



	}

	public static class GroupDbContants {

		public final static String TABLE_NAME = "Group";
		public final static String ID = "_id";
		public final static String GROUP_ID = "group_id";
		public final static String SUBJECT = "subject";
		public final static String CHAIRMAN = "chairman";
		public final static String PORTRAIT = "portrait";
		public final static String MEMBERS = "members";
		public final static String _SAVE = "save";	
		
		/**
		 * The _SAVE column holds either SAVE (1) or NOT_SAVE (0).
		 */
		public final static int SAVE = 1;	
		public final static int NOT_SAVE = 0;

	}

	public static class CorporationDbContants {
		/**
		 * Status values are upper-case strings compared as text. Note that STATUT_NORMAL's value
		 * is "FREE".
		 */
		public final static String STATUT_ACTIVE = "ACTIVE";
		public final static String STATUT_EXPIRED = "EXPIRED";
		public final static String STATUT_NORMAL = "FREE";
		public final static int TASK_COMPLETE_SIZE = 1000;
	}
}
