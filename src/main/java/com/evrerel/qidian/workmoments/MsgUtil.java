/*
 * Static helpers for the messaging layer. They normalise phone numbers and e-mail addresses, read
 * and write recipient, conversation, group and message rows through the content resolver, ask XMPP
 * multi-user chat rooms for owners and members, copy a stored message to the clipboard, and import
 * server-side history over HTTP. The conversation-id methods share one lock and follow the same
 * order: find the recipient row by address or insert it, then find the conversation row by
 * recipient id or insert it. Each new row id is read from the URI that the insert returns.
 * getHistoryMessage uses getHistoryConversationId and insertMessageList to turn one JSON response
 * into conversation and message rows. Some lookups that look read-only, such as the two notify
 * checks, also insert a recipient row when the address is unknown.
 */
package com.evrerel.qidian.workmoments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;

import com.evrerel.qidian.app.RCSApp;
import com.evrerel.qidian.common.utils.MyLogger;
import com.evrerel.qidian.workmoments.provider.RcsContract;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.muc.Affiliate;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every member is static. All database methods except copyMessage get their resolver from
 * RCSApp.getInstance() rather than from a Context passed in by the caller.
 */
public class MsgUtil {

	public static final MyLogger logger = MyLogger.getLogger("MsgUtil");
	
	/**
	 * Prefix that getFormatedPhoneNumber puts in front of any number that does not already start
	 * with '+'.
	 */
	public static final String COUNTRY_CODE = "+86";
	
	/**
	 * Null, empty and '+'-prefixed input comes back unchanged. A leading "0086" is replaced by the
	 * prefix, so "0086123" gives "+86123". Any other number simply gets the prefix, so "123" also
	 * gives "+86123".
	 */
	public static String getFormatedPhoneNumber(String phoneNumber) {
		if (phoneNumber == null || phoneNumber.length() == 0) {
			return phoneNumber;
		}
		
		if (phoneNumber.startsWith("+")) {
			return phoneNumber;
		}
		
		if (phoneNumber.startsWith("0086")) {
			return COUNTRY_CODE + phoneNumber.substring(4 , phoneNumber.length());
		}
		
		return COUNTRY_CODE + phoneNumber;
	}
	
	/**
	 * Shift width and base offset used only by restore.
	 */
	private static int timestampLeftShift = 18;
	private static final long twepoch = 1361753741828L;
	
	public static boolean isEmailAddress(String address) {
		if (TextUtils.isEmpty(address)) {
			return false;
		}

		String s = extractAddrSpec(address);
		Matcher match = Patterns.EMAIL_ADDRESS.matcher(s);
		return match.matches();
	}
	
    /**
     * Matches the name-addr form: optional spaces, then a display name that is either a
     * double-quoted string or a run with no <, > or quote character, then an address in angle
     * brackets with no nested brackets. Group 2 holds the bracketed address.
     */
    public static final Pattern NAME_ADDR_EMAIL_PATTERN =
        Pattern.compile("\\s*(\"[^\"]*\"|[^<>\"]+)\\s*<([^<>]+)>\\s*");
    
    public static String extractAddrSpec(String address) {
        Matcher match = NAME_ADDR_EMAIL_PATTERN.matcher(address);
        if (match.matches()) {
            return  match.group(2);
        }
        return address;
    }
    
    /**
     * 判断该手机是否允许被接受信息
     */
    public static boolean isRecipientNotifyReceive(String address, int addressType) {
        // Reads _notify from the first recipient row with this address. Any value of 10 or more
        // counts as allowed: 10 and 11 both give true, and 9 gives false. When no row is found,
        // including when the cursor is null, it inserts a row with _notify 11 and returns true. It
        // returns false only if that insert yields null or a URI without path segments.
        boolean isnotify = true;
        int recipientId = -1;
        // Same default as the _notify value given to new rows; it is only replaced when an
        // existing row is read.
        int notify = 11;
        // 查询当前号码是否被接收信息
        Cursor cursor = RCSApp.getInstance().getContentResolver().query(RcsContract.Recipient.CONTENT_URI,
                new String[]{"_id", "_address_type", "_address", "_notify"},
                "_address=?", new String[]{String.valueOf(address)}, null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                recipientId = cursor.getInt(0);
                notify = cursor.getInt(3);
                cursor.close();
            } else {
                cursor.close();
            }
        }
        if (recipientId == -1) {
            ContentValues recipientvv = new ContentValues();
            recipientvv.put("_address_type", addressType);
            recipientvv.put("_address", address);
            recipientvv.put("_notify", 11);
            Uri recipientResult = RCSApp.getInstance().getContentResolver().insert(RcsContract.Recipient.CONTENT_URI, recipientvv);
            // 先得到recipientid
            if (recipientResult == null || recipientResult.getPathSegments() == null) {
                isnotify = false;
            } else {
                // The second path segment is taken as the new row id; segments [x, 42] give "42".
                // parseInt throws on a non-numeric segment, and this method has no try block to
                // catch it.
                String temp = recipientResult.getPathSegments().get(1);
                if (Integer.parseInt(temp) != -1) {
                    isnotify = true;
                }
            }
        } else {
            if (notify >= 10) {
                isnotify = true;
            } else {
                isnotify = false;
            }
        }
        return isnotify;
    }
    
    /**
     * 判断该手机是否允许被接受消息详情
     */
    public static boolean isRecipientNotifyDetailReceive(String address, int addressType) {
        // Same lookup and insert as isRecipientNotifyReceive, but an existing row passes only when
        // _notify is exactly 11. So 11 gives true, while 9, 10 and 12 give false. A row with
        // _notify 10 or 12 is therefore allowed by the other check but refused by this one.
        boolean isnotify = true;
        int recipientId = -1;
        int notify = 11;
        // 查询当前号码是否被接收信息
        Cursor cursor = RCSApp.getInstance().getContentResolver().query(RcsContract.Recipient.CONTENT_URI,
                new String[]{"_id", "_address_type", "_address", "_notify"},
                "_address=?", new String[]{String.valueOf(address)}, null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                recipientId = cursor.getInt(0);
                notify = cursor.getInt(3);
                cursor.close();
            } else {
                cursor.close();
            }
        }
        if (recipientId == -1) {
            ContentValues recipientvv = new ContentValues();
            recipientvv.put("_address_type", addressType);
            recipientvv.put("_address", address);
            recipientvv.put("_notify", 11);
            Uri recipientResult = RCSApp.getInstance().getContentResolver().insert(RcsContract.Recipient.CONTENT_URI, recipientvv);
            // 先得到recipientid
            if (recipientResult == null || recipientResult.getPathSegments() == null) {
                isnotify = false;
            } else {
                String temp = recipientResult.getPathSegments().get(1);
                if (Integer.parseInt(temp) != -1) {
                    isnotify = true;
                }
            }
        } else {
            if (notify - 10 == 1) {
                isnotify = true;
            } else {
                isnotify = false;
            }
        }
        return isnotify;
    }
    
    /**
     * Reports whether any message row carries this _packet_id. A null id returns true at once
     * without a query. A null cursor returns false.
     */
    public static boolean isMessageAlreadyExist(String packet_id) {
        boolean result = false;
        if (packet_id == null) {
            return true;
        }
        Cursor cursor = null;
        String[] projection = {"_id"};
        String whereClause = "_packet_id = ? ";
        String[] whereArgs = {packet_id};
        cursor = RCSApp.getInstance().getContentResolver().query(RcsContract.Message.CONTENT_URI, projection, whereClause, whereArgs, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                result = true;
            }
            cursor.close();
        }
        return result;
    }

    /**
     * True when at least one group row has this _contribution_id; false when there is none or the
     * cursor is null. getHistoryConversationId relies on it so it does not create recipients for
     * unknown groups.
     */
    public static boolean isGroupExist(String contribution_id) {
        boolean result = false;
        Cursor cursor = null;
        String[] projection = {"_id"};
        String whereClause = "_contribution_id = ? ";
        String[] whereArgs = {contribution_id};
        cursor = RCSApp.getInstance().getContentResolver().query(RcsContract.Group.CONTENT_URI, projection, whereClause, whereArgs, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                result = true;
            } else {
                result = false;
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Collects each member's nickname in the collection's iteration order; an empty room gives an
     * empty list. A null room returns null. Any exception while fetching or iterating is logged to
     * the "all" logger and also returns null.
     */
    public static ArrayList<String> getMemberListfromServer(MultiUserChat muc) {
        ArrayList<String> mList = null;
        if (muc == null) {
            return null;
        }
        try {
            Collection<Affiliate> memberCollec = muc.getMembers();
            mList = new ArrayList<String>();
            Iterator<Affiliate> memIter = memberCollec.iterator();
            while (memIter.hasNext()) {
                Affiliate mem = memIter.next();
                mList.add(mem.getNick());
            }

        } catch (Exception e) {
            MyLogger.getLogger("all").e("", e);
            return null;
        }
        return mList;
    }

    /**
     * Writes _remind as 1 or 0 on the conversation row with this id, which isConversationRemind
     * reads back. An unknown id updates no rows and this is not reported.
     */
    public static void setConversationRemind(int conversation_id, boolean isRemind) {
        ContentResolver cr = RCSApp.getInstance().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("_remind", isRemind ? 1 : 0);
        String where = "_id =? ";
        String[] mWhereArray = new String[]{String.valueOf(conversation_id)};
        cr.update(RcsContract.Conversation.CONTENT_URI, values, where, mWhereArray);
    }

    /**
     * Returns owner nicknames first, then the member nicknames from getMemberListfromServer. If
     * the member fetch fails, that call yields null and only the owners are returned. A failure
     * while fetching owners returns null. XMPPException is declared, but exceptions raised inside
     * are caught and logged.
     */
    public static ArrayList<String> getMemberListWithOwnerfromServer(MultiUserChat muc) throws XMPPException {
        ArrayList<String> mList = null;
        if (muc == null) {
            return null;
        }
        try {
            Collection<Affiliate> ownerCollec = muc.getOwners();
            mList = new ArrayList<String>();
            Iterator<Affiliate> ownerIter = ownerCollec.iterator();
            while (ownerIter.hasNext()) {
                Affiliate owner = ownerIter.next();
                mList.add(owner.getNick());
            }
            ArrayList<String> memberList = getMemberListfromServer(muc);
            if (memberList != null) {
                mList.addAll(memberList);
            }
        } catch (Exception e) {
            MyLogger.getLogger("all").e("", e);
            return null;
        }
        return mList;
    }
    
    /**
     * Joins the part before '@' of each owner's JID with ';', so owners a@h and b@h give "a;b".
     * The final separator is removed once anything has been appended. A null room or a server
     * error is caught and logged. The text built before the error is still returned, so a failure
     * yields "" or a partial list.
     */
    public static String getMemberStringByMuc(MultiUserChat muc){
    	StringBuilder sb = new StringBuilder();
    	 try {
		     Collection<Affiliate> ownerCollec = muc.getOwners();
		     Iterator<Affiliate> ownerIter = ownerCollec.iterator();
		     while (ownerIter.hasNext()) {
		         Affiliate owner = ownerIter.next();
		         sb.append(owner.getJid().split("@")[0]);
		         sb.append(";");
		     }
		     if (sb.length() > 1){
		    	 sb.deleteCharAt(sb.length() - 1);
		     }
		 }catch (Exception e) {
		     MyLogger.getLogger("all").e("", e);
		 }
    	return sb.toString();
    }
    
    /**
     * Counts conversation rows whose _unread_count is not 0, so the result is the number of
     * conversations with unread messages, not the number of messages. Unlike
     * getConversationUnreadNum, it counts every conversation type.
     */
    public static int getConversationNum() {
        int result = 0;
        String[] projection = {"_id"};
        String selection = "_unread_count != ? ";
        Cursor c = RCSApp.getInstance().getContentResolver().query(RcsContract.Conversation.CONTENT_URI, projection, selection, new String[]{"0"}, null);
        if (c != null) {
            result = c.getCount();
            c.close();
        }
        return result;
    }

    /**
     * Sums _unread_count over conversations that have unread messages and are not TYPE_MAIL. For
     * example, rows with 2 and 3 unread plus a mail row with 5 give 5. Returns 0 when the cursor
     * is null or has no row.
     */
    public static int getConversationUnreadNum() {
        int result = 0;
        ContentResolver contentResolver = RCSApp.getInstance().getContentResolver();
        String[] projection = {"sum(_unread_count)"};
        String selection = "_unread_count != ? " + " AND " + "_type != ? ";
        Cursor c = contentResolver.query(RcsContract.Conversation.CONTENT_URI, projection, selection, new String[]{"0", String.valueOf(RcsContract.Conversation.TYPE_MAIL)}, null);
        if (c != null && c.moveToNext()) {
            result = c.getInt(0);
        }
        if (c != null) {
            c.close();
        }
        return result;
    }

    /**
     * Monitor held by the four conversation-id methods, so their find-or-insert of recipient and
     * conversation rows runs for one thread at a time. Because it is private, only those methods
     * are serialised by it.
     */
    private static final byte[] sLock = new byte[0];
    /**
     * Labels for the ClipData that copyMessage puts on the clipboard; the text label is also used
     * for letter messages.
     */
    public static final String CLIP_TEXT = "clip_text";
    public static final String CLIP_PICTURE = "clip_picture";
    public static final String CLIP_AUDIO = "clip_audio";

    /**
     * 查找对方地址对应的recipient（不存在则创建），
     * 再按recipient查找conversation，若不存在则创建该conversation，返回其id
     */
    public static int getConversationId(int addressType, String address, int conversation_type) {
        synchronized (sLock) {
            int conversation_id = -1;
            try {
                ContentResolver resolver = RCSApp.getInstance().getContentResolver();
                // Conversation type 9, or an address containing "msggw1", skips recipients
                // entirely. The first conversation with _type 9 is returned, or -1 if none exists
                // or the cursor is null, and nothing is created. Because of the short-circuit, a
                // null address is harmless with type 9. With any other type, address.contains
                // throws, the catch below logs it, and the method returns -1.
                if (conversation_type == 9 || address.contains("msggw1")) {
                	//查询类型为9的会话
                    Cursor cursor = resolver.query(RcsContract.Conversation.CONTENT_URI, new String[]{"_id"}, "_type=?", new String[]{"9"}, null);
                    if (cursor != null) {
                        if (cursor.moveToNext()) {
                            conversation_id = cursor.getInt(0);
                            cursor.close();
                            return conversation_id;
                        } else {
                            cursor.close();
                            return conversation_id;
                        }
                    }
                } else {
                    // Looks up the recipient by exact address; only the first matching row is
                    // used.
                    int recipientId = -1;
                	//当有此recipient时返回
                    Cursor cursor = RCSApp.getInstance().getContentResolver().query(RcsContract.Recipient.CONTENT_URI,
                            new String[]{"_id", "_address_type", "_address", "_notify"},
                            "_address=?", new String[]{String.valueOf(address)}, null);
                    if (cursor != null) {
                        if (cursor.moveToNext()) {
                            recipientId = cursor.getInt(0);
                            cursor.close();
                        } else {
                            cursor.close();
                        }
                    }
                	//当无此recipient时创建返回
                    if (recipientId == -1) {
                        ContentValues recipientvv = new ContentValues();
                        recipientvv.put("_address_type", addressType);
                        recipientvv.put("_address", address);
                        recipientvv.put("_notify", 11);
                        // If this insert returns null, the getPathSegments call throws. The catch
                        // below logs it and the method returns -1.
                        Uri recipientResult = RCSApp.getInstance().getContentResolver().insert(RcsContract.Recipient.CONTENT_URI, recipientvv);
                        // 先得到recipientid
                        String temp = recipientResult.getPathSegments().get(1);
                        recipientId = Integer.parseInt(temp);
                    }
                    String[] projection = {"_id"};
                    String selection = "_recipient_id = ? ";
                    // Only the first conversation for this recipient is used. A new one starts
                    // with the current time rounded down to a whole second, empty content, content
                    // type 0, and -1 for _msg_status and _msg_send_recv.
                    Cursor c = resolver.query(RcsContract.Conversation.CONTENT_URI, projection, selection, new String[]{String.valueOf(recipientId)}, null);
                    if (c != null) {
                        if (c.moveToNext()) {
                            conversation_id = c.getInt(c.getColumnIndexOrThrow("_id"));
                        } else {
                            ContentValues conversationvv = new ContentValues();
                            conversationvv.put("_recipient_id", recipientId);
                            conversationvv.put("_type", conversation_type);
                            conversationvv.put("_date", getCurrentTime());
                            conversationvv.put("_msg_content_type", 0);
                            conversationvv.put("_msg_content", "");
                            conversationvv.put("_msg_status", -1);
                            conversationvv.put("_msg_send_recv", -1);
                            Uri conUri = resolver.insert(RcsContract.Conversation.CONTENT_URI, conversationvv);
                            String temp = conUri.getPathSegments().get(1);
                            conversation_id = Integer.parseInt(temp);
                        }
                        c.close();
                    }
                }
            } catch (Exception exception) {
                // Failures are only logged at debug level, so callers must treat -1 as "no
                // conversation".
                MyLogger.getLogger("getConversationId").d("会话创建：" + exception.toString());
            }
            return conversation_id;
        }
    }
    
    /**
     * Same find-or-create steps as the three-argument overload, but without the type-9 shortcut.
     * It stores _name and _url only when it creates the conversation. An existing conversation
     * keeps its stored name and URL, which updateConversationNameAndUrl can change.
     */
    public static int getConversationId(int addressType, String address, int conversation_type,String name,String url) {
        synchronized (sLock) {
            int conversation_id = -1;
            try {
                ContentResolver resolver = RCSApp.getInstance().getContentResolver();
                int recipientId = -1;
                Cursor cursor = RCSApp.getInstance().getContentResolver().query(RcsContract.Recipient.CONTENT_URI,
                        new String[]{"_id", "_address_type", "_address", "_notify"},
                        "_address=?", new String[]{String.valueOf(address)}, null);
                if (cursor != null) {
                    if (cursor.moveToNext()) {
                        recipientId = cursor.getInt(0);
                        cursor.close();
                    } else {
                        cursor.close();
                    }
                }
                if (recipientId == -1) {
                    ContentValues recipientvv = new ContentValues();
                    recipientvv.put("_address_type", addressType);
                    recipientvv.put("_address", address);
                    recipientvv.put("_notify", 11);
                    Uri recipientResult = RCSApp.getInstance().getContentResolver().insert(RcsContract.Recipient.CONTENT_URI, recipientvv);
                    // 先得到recipientid
                    String temp = recipientResult.getPathSegments().get(1);
                    recipientId = Integer.parseInt(temp);
                }
                    String[] projection = {"_id"};
                    String selection = "_recipient_id = ? ";
                    Cursor c = resolver.query(RcsContract.Conversation.CONTENT_URI, projection, selection, new String[]{String.valueOf(recipientId)}, null);
                    if (c != null) {
                        if (c.moveToNext()) {
                            conversation_id = c.getInt(c.getColumnIndexOrThrow("_id"));
                        } else {
                            ContentValues conversationvv = new ContentValues();
                            conversationvv.put("_recipient_id", recipientId);
                            conversationvv.put("_type", conversation_type);
                            conversationvv.put("_date", getCurrentTime());
                            conversationvv.put("_msg_content_type", 0);
                            conversationvv.put("_msg_content", "");
                            conversationvv.put("_msg_status", -1);
                            conversationvv.put("_msg_send_recv", -1);
                            conversationvv.put("_name", name);
                            conversationvv.put("_url",url);
                            Uri conUri = resolver.insert(RcsContract.Conversation.CONTENT_URI, conversationvv);
                            String temp = conUri.getPathSegments().get(1);
                            conversation_id = Integer.parseInt(temp);
                        }
                        c.close();
                    }
            } catch (Exception exception) {
                MyLogger.getLogger("getConversationId").d("会话创建：" + exception.toString());
            }
            return conversation_id;
        }
    }

    /**
     * Builds a comma-separated list of recipient ids in array order, creating recipients as
     * needed; addresses [a, b] with ids 3 and 7 give "3,7". The whole string is stored in and
     * matched against _recipient_id, so [b, a] gives "7,3" and finds or creates a different
     * conversation. Nothing here is caught, so a failed insert throws to the caller. A new row
     * gets no _msg_send_recv value.
     */
    static int getConversationIdByMulti(int addressType, String[] address, int conversation_type) {
        synchronized (sLock) {
            ContentResolver resolver = RCSApp.getInstance().getContentResolver();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < address.length; i++) {
                int recipientId = -1;
                // 判断当前的address是否在数据库中存在
                Cursor cursor = RCSApp.getInstance().getContentResolver().query(RcsContract.Recipient.CONTENT_URI,
                        new String[]{"_id", "_address_type", "_address", "_notify"},
                        "_address=?", new String[]{String.valueOf(address[i])}, null);
                if (cursor != null) {
                    if (cursor.moveToNext()) {
                        recipientId = cursor.getInt(0);
                        cursor.close();
                    } else {
                        cursor.close();
                    }
                }
                if (recipientId == -1) {
                    ContentValues recipientvv = new ContentValues();
                    recipientvv.put("_address_type", addressType);
                    recipientvv.put("_address", address[i]);
                    recipientvv.put("_notify", 11);
                    Uri recipientResult = resolver.insert(RcsContract.Recipient.CONTENT_URI, recipientvv);
                    // 先得到recipientid
                    String temp = recipientResult.getPathSegments().get(1);
                    recipientId = Integer.parseInt(temp);
                }
                // A comma follows every id except the last, so the list has no trailing comma.
                if (i != address.length - 1) {
                    sb.append(recipientId + ",");
                } else {
                    sb.append(recipientId);
                }
            }
            int conversation_id = -1;
            String[] projection = {"_id"};
            String selection = "_recipient_id = ? ";
            Cursor c = resolver.query(RcsContract.Conversation.CONTENT_URI, projection, selection, new String[]{sb.toString()}, null);
            if (c != null) {
                if (c.moveToNext()) {
                    conversation_id = c.getInt(c.getColumnIndexOrThrow("_id"));
                } else {
                    ContentValues conversationvv = new ContentValues();
                    conversationvv.put("_recipient_id", sb.toString());
                    conversationvv.put("_type", conversation_type);
                    conversationvv.put("_date", getCurrentTime());
                    conversationvv.put("_msg_content_type", 0);
                    conversationvv.put("_msg_content", "");
                    conversationvv.put("_msg_status", -1);
                    Uri conUri = resolver.insert(RcsContract.Conversation.CONTENT_URI, conversationvv);
                    String temp = conUri.getPathSegments().get(1);
                    conversation_id = Integer.parseInt(temp);
                }
                c.close();
            }
            return conversation_id;
        }
    }

    /**
     * Used by getHistoryMessage. It resolves the recipient the same way as the other methods, but
     * a group-type address with no recipient row must first exist as a group. Otherwise it returns
     * -1 without inserting anything.
     */
    public static int getHistoryConversationId(int addressType, String address) {
        synchronized (sLock) {
            try {
                int conversation_id = -1;
                ContentResolver resolver = RCSApp.getInstance().getContentResolver();
                int recipientId = -1;
                Cursor cursor = RCSApp.getInstance().getContentResolver().query(RcsContract.Recipient.CONTENT_URI,
                        new String[]{"_id", "_address_type", "_address", "_notify"},
                        "_address=?", new String[]{String.valueOf(address)}, null);
                if (cursor != null) {
                    if (cursor.moveToNext()) {
                        recipientId = cursor.getInt(0);
                        cursor.close();
                    } else {
                        cursor.close();
                    }
                }
                if (recipientId == -1) {
                	//type为1时，表示群聊，address为该群对应的contributionID，如果该群不存在，则不插入群消息
                	if(addressType ==RcsContract.Recipient.TYPE_GROUP && !MsgUtil.isGroupExist(address)){
                		return conversation_id;
                	}
                    ContentValues recipientvv = new ContentValues();
                    recipientvv.put("_address_type", addressType);
                    recipientvv.put("_address", address);
                    recipientvv.put("_notify", 11);
                    Uri recipientResult = RCSApp.getInstance().getContentResolver().insert(RcsContract.Recipient.CONTENT_URI, recipientvv);
                    // 先得到recipientid
                    String temp = recipientResult.getPathSegments().get(1);
                    recipientId = Integer.parseInt(temp);
                }
                String[] projection = {"_id"};
                String selection = "_recipient_id = ? ";
                Cursor c = resolver.query(RcsContract.Conversation.CONTENT_URI, projection, selection, new String[]{String.valueOf(recipientId)}, null);
                if (c != null) {
                    if (c.moveToNext()) {
                        conversation_id = c.getInt(c.getColumnIndexOrThrow("_id"));
                    } else {
                        // A new row takes _type from addressType, since no conversation type is
                        // passed in, and gets _date 0 instead of the current time. As a result,
                        // getHistoryMessage's dateBefore > date check does not fire for a
                        // conversation it has just created.
                        ContentValues conversationvv = new ContentValues();
                        conversationvv.put("_recipient_id", recipientId);
                        conversationvv.put("_type", addressType);
                        conversationvv.put("_date", 0);
                        conversationvv.put("_msg_content_type", 0);
                        conversationvv.put("_msg_content", "");
                        conversationvv.put("_msg_status", -1);
                        conversationvv.put("_msg_send_recv", -1);
                        Uri conUri = resolver.insert(RcsContract.Conversation.CONTENT_URI, conversationvv);
                        String temp = conUri.getPathSegments().get(1);
                        conversation_id = Integer.parseInt(temp);
                    }
                    c.close();
                }
                return conversation_id;
            } catch (Exception exception) {
                MyLogger.getLogger("getHistoryConversationId").d("历史会话创建：" + exception.toString());
            }
            return -1;
        }
    }

    /**
     * Formats a millisecond time as month, day and 24-hour time, with the Chinese characters for
     * month and day, in the device's default time zone. A new SimpleDateFormat is built on each
     * call, so no formatter instance is shared between callers.
     */
    public static String getFormattedTime(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm", Locale.getDefault());
        Date date = new Date(time);
        return sdf.format(date);
    }

    /**
     * Loads _content and _content_type for the message id. For text, picture, voice or letter
     * messages, it puts the stored content string on the clipboard as plain text with the matching
     * label; for pictures and voice this is the stored string itself, not the media. Other content
     * types, a missing row or a null cursor leave the clipboard unchanged.
     */
    public static void copyMessage(Context mContext, int mCopyMessageId) {
        String[] sRcsMessageColumns = {"_content", "_content_type"};
        ContentResolver cr = mContext.getContentResolver();
        int copyContentType = 0;
        ClipData clipData = null;
        Cursor cursor = cr.query(ContentUris.withAppendedId(RcsContract.Message.CONTENT_URI, mCopyMessageId), sRcsMessageColumns, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                // getCount() > 0 guarantees that this moves onto the first row.
                cursor.moveToNext();
                copyContentType = cursor.getInt(1);
                String content = cursor.getString(0);
                switch (copyContentType) {
                    case RcsContract.Message.TYPE_TEXT:
                        clipData = ClipData.newPlainText(CLIP_TEXT, content);
                        break;
                    // 图片
                    case RcsContract.Message.TYPE_PIC:
                        clipData = ClipData.newPlainText(CLIP_PICTURE, content);
                        break;
                    // 语音
                    case RcsContract.Message.TYPE_VOICE:
                        clipData = ClipData.newPlainText(CLIP_AUDIO, content);
                        break;
                    case RcsContract.Message.TYPE_LETTER_MESSAGE:
                        clipData = ClipData.newPlainText(CLIP_TEXT, content);
                        break;
                    default:
                        break;
                }
            }
            if (clipData != null) {
                ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setPrimaryClip(clipData);
            }
            cursor.close();
        }
    }

    /**
     * Current time truncated to whole seconds but kept in milliseconds; 1234567 becomes 1234000.
     */
    public static long getCurrentTime() {
        return System.currentTimeMillis() / 1000 * 1000;
    }

    /**
     * Shifts the packed value right by timestampLeftShift bits, which drops the low bits, and adds
     * twepoch. With the shift of 18, an input of 262144 (1 << 18) gives twepoch + 1, and 262145
     * gives the same result.
     */
    static public long restore(long timestamp) {
        return (timestamp >> timestampLeftShift) + twepoch;
    }

    /**
     * Trims an address to a bare number: cut at the first '_', then at the first space, then
     * delete every "+86". For example, "+86123_x y" becomes "+86123" and then "123". Null or empty
     * input returns null.
     */
    public static String formatPhoneNum(String address) {
        if (TextUtils.isEmpty(address)) {
            return null;
        }
        address = address.contains("_") ? address.split("_")[0] : address;
        address = address.contains(" ") ? address.split(" ")[0] : address;
        address = address.contains("+86") ? address.replace("+86", "") : address;
        return address;
    }

    /**
     * Returns the group's _subject when a row exists; otherwise it returns the contribution id
     * that was passed in. A null subject column comes back as null.
     */
    public static String getGroupSubject(String contribution_id) {
    	ContentResolver resolver = RCSApp.getInstance().getContentResolver();
        Cursor cursor = resolver.query(RcsContract.Group.CONTENT_URI, new String[]{"_subject"}, "_contribution_id = ?", new String[]{contribution_id}, null);
        if (cursor != null && cursor.moveToNext()) {
            contribution_id = cursor.getString(0);
        }
        if (cursor != null) {
            cursor.close();
        }
		return contribution_id;
    }

    /**
     * True when the group's _quit equals Group.QUIT. A missing group, a null cursor or a query
     * error also gives true, so unknown groups count as quit.
     */
    public static Boolean isGroupQuit(String contribution_id) {
        ContentResolver resolver = RCSApp.getInstance().getContentResolver();
        Cursor cursor = null;
        try {
            cursor = resolver.query(RcsContract.Group.CONTENT_URI, new String[]{"_quit"}, "_contribution_id = ?", new String[]{contribution_id}, null);
            if (cursor != null && cursor.moveToNext()) {
                return cursor.getInt(0) == RcsContract.Group.QUIT ? true : false;
            }
        } catch (Exception e) {
            MyLogger.getLogger("isGroupQuit").d(e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return true;
    }

    /**
     * True only when the row exists and _remind is 1, the value setConversationRemind writes when
     * reminding is on. Missing rows and errors give false. The id is passed as a string here,
     * while setConversationRemind takes an int.
     */
    public static Boolean isConversationRemind(String conversation_id) {
        ContentResolver resolver = RCSApp.getInstance().getContentResolver();
        Cursor cursor = null;
        try {
            cursor = resolver.query(RcsContract.Conversation.CONTENT_URI, new String[]{"_remind"}, "_id = ?", new String[]{conversation_id}, null);
            if (cursor != null && cursor.moveToNext()) {
            	return cursor.getInt(0) == 1 ? true : false;
            }
        } catch (Exception e) {
        	MyLogger.getLogger("isConversationRemind").d(e.toString());
        } finally {
            if (cursor != null) {
            	cursor.close();
            }
        }
        return false;
    }

    /**
     * True when the group's _type is 1; any other value, a missing group or an error gives false.
     */
    public static Boolean isGroupInterest(String contribution_id) {
        ContentResolver resolver = RCSApp.getInstance().getContentResolver();
        Cursor cursor = null;
        try {
            cursor = resolver.query(RcsContract.Group.CONTENT_URI, new String[]{"_type"}, "_contribution_id = ?", new String[]{contribution_id}, null);
            if (cursor != null && cursor.moveToNext()) {
            	return cursor.getInt(0) == 1 ? true : false;
            }
        } catch (Exception e) {
        	MyLogger.getLogger("isGroupInterest").d(e.toString());
        } finally {
            if (cursor != null) {
            	cursor.close();
            }
        }
        return false;
    }

    /**
     * True when _silent equals Group.SILENT, the value setGroupSilent stores; unknown groups and
     * errors give false.
     */
    public static Boolean isGroupSilent(String contribution_id) {
        ContentResolver resolver = RCSApp.getInstance().getContentResolver();
        Cursor cursor = null;
        try {
            cursor = resolver.query(RcsContract.Group.CONTENT_URI, new String[]{"_silent"}, "_contribution_id = ?", new String[]{contribution_id}, null);
            if (cursor != null && cursor.moveToNext()) {
            	return cursor.getInt(0) == RcsContract.Group.SILENT ? true : false;
            }
        } catch (Exception e) {
        	MyLogger.getLogger("isGroupSilent").d(e.toString());
        } finally {
            if (cursor != null) {
            	cursor.close();
            }
        }
        return false;
    }

    /**
     * True when the conversation's _top equals Conversation.TOP; missing rows and errors give
     * false.
     */
    public static Boolean isConversationTop(int conversation_id) {
        ContentResolver resolver = RCSApp.getInstance().getContentResolver();
        Cursor cursor = null;
        String conversatioid = String.valueOf(conversation_id);
        try {
            cursor = resolver.query(RcsContract.Conversation.CONTENT_URI, new String[]{"_top"}, "_id = ?", new String[]{conversatioid}, null);
            if (cursor != null && cursor.moveToNext()) {
            	return cursor.getInt(0) == RcsContract.Conversation.TOP? true : false;
            }
        } catch (Exception e) {
            MyLogger.getLogger("isConversationTop").d(e.toString());
        } finally {
            if (cursor != null) {
            	cursor.close();
            }
        }
        return false;
    }

    /**
     * Stores SILENT or NOT_SILENT on every group row with this contribution id; isGroupSilent
     * reads the value back.
     */
    public static void setGroupSilent(boolean isSilent, String contributionId) {
        ContentValues values = new ContentValues();
        values.put("_silent", isSilent ? RcsContract.Group.SILENT : RcsContract.Group.NOT_SILENT);
        String where = "_contribution_id = ? ";
        String[] mWhereArray = new String[]{contributionId};
        RCSApp.getInstance().getContentResolver().update(RcsContract.Group.CONTENT_URI, values, where, mWhereArray);
    }

    /**
     * Overwrites _name and _url on the conversation with this id; null arguments are stored as
     * null values.
     */
    public static void updateConversationNameAndUrl(int mConversationId, String name, String mUrl) {
        ContentResolver resolver = RCSApp.getInstance().getContentResolver();
        ContentValues values = new ContentValues();
        String updatMesgId = String.valueOf(mConversationId);
        values.put("_name", name);
        values.put("_url", mUrl);
        resolver.update(RcsContract.Conversation.CONTENT_URI, values, "_id=?", new String[]{updatMesgId});
    }

    /**
     * Sends a GET request and, only on status 200, parses the body as a JSON object whose
     * "conversationTable" array lists conversations. For each entry it finds or creates the
     * conversation with getHistoryConversationId, inserts the entry's "message" array with
     * insertMessageList, and then updates the conversation row. Non-200 responses are ignored. IO
     * errors from execute propagate to the caller. The connection manager is shut down in every
     * case.
     */
    public static void getHistoryMessage(String url) throws ClientProtocolException, IOException {
        HttpClient httpClient = new DefaultHttpClient();
        try {
        HttpGet request = new HttpGet(url);
        HttpResponse response = httpClient.execute(request);
        if (response.getStatusLine().getStatusCode() == 200) {
            try {
                StringBuilder builder = new StringBuilder();
                InputStream in = response.getEntity().getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                String line = null;
                // readLine drops line breaks, so the JSON text is joined into one line before
                // parsing.
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
                in.close();
                // A single exception from here on, for example a missing conversationTable or an
                // entry without recipientAddress, recipientType or date, stops the whole import at
                // that entry. Entries already processed stay written.
                JSONObject json = new JSONObject(builder.toString());
                JSONArray conversationarray = json.getJSONArray("conversationTable");
                for (int i = 0; i < conversationarray.length(); i++) {
                    JSONObject conversation = conversationarray.getJSONObject(i);
                    String recipientAddress = conversation.getString("recipientAddress");
                    int recipientType = conversation.getInt("recipientType");
                    MyLogger.getLogger("getHistoryMessage").d("recipientAddress：" + recipientAddress + "recipientType" + recipientType);
                    long date = conversation.getLong("date");
                    // Defaults used when the conversation row cannot be read, including when
                    // converId is -1.
                    long dateBefore = 0;
                    String content = "";
                    String contentType = "";
                    // A -1 id, from an unknown group or an error, still runs the query below,
                    // which finds nothing; the entry is then skipped by the converId check.
                    int converId = getHistoryConversationId(recipientType, recipientAddress);
                    ContentResolver cr = RCSApp.getInstance().getContentResolver();
                    String[] projection = {"_date", "_msg_content", "_msg_content_type"};
                    String selection = "_id = ? ";
                    String[] selectionArgs = new String[]{String.valueOf(converId)};
                    Cursor c = cr.query(RcsContract.Conversation.CONTENT_URI, projection, selection, selectionArgs, null);
                    if (c != null && c.moveToNext()) {
                        dateBefore = c.getLong(c.getColumnIndexOrThrow("_date"));
                        content = c.getString(c.getColumnIndexOrThrow("_msg_content"));
                        contentType = c.getString(c.getColumnIndexOrThrow("_msg_content_type"));
                    }
                    if (c != null) {
                        c.close();
                    }
                    JSONArray itemarray = conversation.optJSONArray("message");
                    // An entry without a "message" array causes no inserts and no update, not even
                    // of its name or image.
                    if (converId != -1 && itemarray != null) {
                        insertMessageList(converId, itemarray);
                        ContentValues values = new ContentValues();
                        // The date and summary read before insertMessageList are written back when
                        // that stored date is later than the entry's date. For example, a stored
                        // _date of 2000 and an entry date of 1500 write 2000 and the old content
                        // back. A row created just now has _date 0, so it gets no date values from
                        // here.
                        if (dateBefore > date) {
                            values.put("_date", dateBefore);
                            values.put("_msg_content", content);
                            values.put("_msg_content_type", contentType);
                        }
                        // Only group conversations take a name and image URL from the entry's
                        // conversationName and conversationImg.
                        if (recipientType == RcsContract.Recipient.TYPE_GROUP) {
                            if (conversation.optString("conversationName") != null) {
                                values.put("_name", conversation.optString("conversationName"));
                            }
                            if (conversation.optString("conversationImg") != null) {
                                values.put("_url", conversation.optString("conversationImg"));
                            }
                        }
                        cr.update(RcsContract.Conversation.CONTENT_URI, values, "_id=?", new String[]{String.valueOf(converId)});
                    }
                }
            } catch (Exception e) {
                // Parsing and database errors are logged once, and the remaining entries are not
                // processed.
                MyLogger.getLogger("getHistoryMessage").d("历史消息插入错误：" + e.toString());
            }
        }
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * Inserts each JSON item, in array order, as an unread message row of the conversation.
     * content, contentType, sendOrRecv, address, status and time are required. If one is missing,
     * getString throws, and only that item is logged and skipped; the rest are still inserted.
     * These fields are read with getString, so numbers in the JSON are stored as their text.
     */
    private static void insertMessageList(int converId, JSONArray itemarray) {
        ContentResolver cr = RCSApp.getInstance().getContentResolver();
        for (int j = 0; j < itemarray.length(); j++) {
            try {
                JSONObject item = itemarray.getJSONObject(j);
                ContentValues values = new ContentValues();
                values.put("_content", item.getString("content"));
                values.put("_content_type", item.getString("contentType"));
                values.put("_conversation_id", converId);
                values.put("_read", 0);
                values.put("_send_recv", item.getString("sendOrRecv"));
                values.put("_address", item.getString("address"));
                values.put("_status", item.getString("status"));
                values.put("_time", item.getString("time"));
                if (item.optString("fromName") != null) {
                    values.put("_message_from_name", item.optString("fromName"));
                }
                if (item.optString("fromUrl") != null) {
                    values.put("_message_from_url", item.optString("fromUrl"));
                }
                if (item.optString("thumb_url") != null) {
                    values.put("_thumb_url", item.optString("thumb_url"));
                }
                if (item.optString("trsf") != null) {
                    values.put("_trsfId", item.optString("trsf"));
                }
                if (item.optString("scale") != null) {
                    values.put("_scale", item.optString("scale"));
                }
                cr.insert(RcsContract.Message.CONTENT_URI, values);
            } catch (Exception e) {
                MyLogger.getLogger("insertMessageList").d("消息插入错误：" + e.toString());
            }
        }
    }

    /**
     * Returns the group's raw _members text, or null for an unknown group, a null cursor or an
     * error. String.valueOf turns a null id into the text "null" before it is bound to the query.
     */
    public static String getGroupMembersById(String mContributionId) {
        Cursor cursor = null;
        try {
            ContentResolver cr = RCSApp.getInstance().getContentResolver();
            cursor = cr.query(RcsContract.Group.CONTENT_URI, new String[]{"_members"}, "_contribution_id = ?", new String[]{String.valueOf(mContributionId)}, null);
            if (cursor != null && cursor.moveToNext()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            MyLogger.getLogger("getGroupMembersById").d("获取群成员：" + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
