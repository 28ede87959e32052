/*
 * Static helpers for the chat screens: they decide when a message gets a timestamp and format it
 * relative to today, build the conversation-list preview with unread, mention, draft and status
 * prefixes, and look up or lazily insert Conversation and Notification rows through the DAO helper
 * singletons. Several methods parse or build ";"-separated member strings, where each entry's uid
 * is the part before "_" and contacts are resolved by that uid. Many calls read the current
 * account from AccountManager and dereference it directly. Building a preview calls
 * createNotificationIfNotExits, so rendering the list can insert notification rows.
 */
package com.evrerel.qidian.message.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.Time;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.evrerel.qidian.app.db.bean.Contact;
import com.evrerel.qidian.app.db.bean.Conversation;
import com.evrerel.qidian.app.db.bean.GroupEQ;
import com.evrerel.qidian.app.db.bean.Message;
import com.evrerel.qidian.app.db.bean.Notification;
import com.evrerel.qidian.app.db.daohelper.ContactDaoHelper;
import com.evrerel.qidian.app.db.daohelper.ConversationDaoHelper;
import com.evrerel.qidian.app.db.daohelper.MessageDaoHelper;
import com.evrerel.qidian.app.db.daohelper.NotificationDaoHelper;
import com.evrerel.qidian.common.utils.app.HeadImgCreate;
import com.evrerel.qidian.main.bean.Account;
import com.evrerel.qidian.main.manager.AccountManager;
import com.evrerel.qidian.message.manager.EmojiManager;
import com.littlec.sdk.entity.CMMember;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Has no fields and only static methods, so calls share no state beyond what the DAO helpers and
 * AccountManager hold.
 */
public class MsgUtils {

    /**
     * 设置聊天具体时间显示相关
     *
     * @param context
     * @param position
     * @param dataList
     * @param tvTime
     */
    public static void setDateElement(Context context, int position, List<Message> dataList, TextView tvTime) {
        long time1;
        long time2;
        long interval;
        // The first item always shows its time; any later item is compared only with its direct
        // predecessor in dataList, not with the last item that showed a time.
        if (position != 0) { //如果当前不是第一个元素，则获取前面元素的时间与当前元素时间做比较
            time1 = dataList.get(position - 1).getTime().getTime();
            time2 = dataList.get(position).getTime().getTime();
            interval = time2 - time1;
            // The threshold is 300000 ms. If the previous message was at 10:00:00, one at 10:04:59
            // (299000 ms) hides its time and one at 10:05:00 (exactly 300000) shows it; a negative
            // gap, from a message older than its predecessor, is also hidden.
            if (interval < 1000 * 60 * 5) {  //小于五分钟，不显示
                // Every branch sets visibility explicitly, so the outcome does not depend on the
                // TextView's earlier state.
                tvTime.setVisibility(View.GONE);
            } else {
                tvTime.setVisibility(View.VISIBLE);
                tvTime.setText(getDetailFormattedTime(context, dataList.get(position).getTime().getTime()));
            }
        } else {
            tvTime.setVisibility(View.VISIBLE);
            tvTime.setText(getDetailFormattedTime(context, dataList.get(position).getTime().getTime()));
        }
    }

    /**
     * 会话列表、聊天界面获取时间
     *
     * @param context
     * @param milliseconds
     */
    public static String getDetailFormattedTime(Context context, final long milliseconds) {
        SimpleDateFormat sdf;
        Time then = new Time();
        then.set(milliseconds);
        Time now = new Time();
        now.setToNow();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(milliseconds);
        Locale local = Locale.getDefault();

        // Day matching compares the year, month and monthDay fields of two
        // android.text.format.Time values in local time, so "today" follows the calendar date, not
        // a 24-hour window.
        if (now.year == then.year &&
                now.month == then.month &&
                now.monthDay == then.monthDay) {
            sdf = new SimpleDateFormat("HH:mm", local);
        } else if (now.year == then.year &&
                now.month == then.month &&
                (now.monthDay - 1) == then.monthDay) {
            // The Chinese characters are not ASCII letters, so SimpleDateFormat copies them
            // literally and only HH and mm are replaced.
            sdf = new SimpleDateFormat("昨天 HH:mm", local);
        } else if (now.year == then.year &&
                now.month == then.month &&
                (now.monthDay - 2) == then.monthDay) {
            sdf = new SimpleDateFormat("前天 HH:mm", local);
        } else {
            // This pattern has no year, so a date in another year shows only month and day.
            sdf = new SimpleDateFormat("MM-dd HH:mm", local);
        }
        return sdf.format(new Date(milliseconds));
    }

    /**
     * 判断点击位置是否在 view 之内
     *
     * @param xInView
     * @param yInView
     * @param width
     * @param height
     * @param locationInWindow
     * @return
     */
    public static boolean isTouchInsideView(float xInView, float yInView, int width, int height, int[] locationInWindow) {
        // The comparisons are strict, so the edges count as outside: with the view at x 100 and
        // width 50, x 100 and x 150 miss while 149.9 hits. locationInWindow must hold at least the
        // x and y origin.
        return xInView > locationInWindow[0] && xInView < locationInWindow[0] + width && yInView > locationInWindow[1] && yInView < locationInWindow[1] + height;
    }

    //如果没有会话会话则会创建
    public static Conversation createConvertionIfNoExits(String address, int type) {
        Conversation conversation;
        // Type 2 is a single shared conversation found by type alone; address is ignored for it.
        if (type == 2)
            conversation = ConversationDaoHelper.getInstance().getConversationByType(type);
        else
            conversation = ConversationDaoHelper.getInstance().getConversationByAddress(address);
        // An existing row is returned as is, even if its stored type differs from the requested
        // one.
        if (conversation == null) {
            if (type == 2) {
                conversation = new Conversation();
                conversation.setDate(new Date());
                conversation.setEdit_date(new Date());
                // The group-team conversation is stored under the fixed address "group_team", not
                // the caller's address.
                conversation.setRecipient_address("group_team");
                conversation.setTop(0);
                conversation.setTotal_count(0);

                conversation.setType(2);
                conversation.setUnread_count(0);
                ConversationDaoHelper.getInstance().addData(conversation);
            } else {  //type 为 0 时保持 0，其余都记为 1
                conversation = new Conversation();
                conversation.setDate(new Date());
                conversation.setEdit_date(new Date());
                conversation.setRecipient_address(address);
                conversation.setTop(0);
                conversation.setTotal_count(0);
                // Any type other than 0 or 2 is stored as 1, so a request with type 3 creates a
                // type-1 conversation.
                if (type == 0) {
                    conversation.setType(0);
                } else {
                    conversation.setType(1);
                }
                conversation.setUnread_count(0);
                ConversationDaoHelper.getInstance().addData(conversation);
            }
        }
        return conversation;
    }

    public static CharSequence getConversationContentWithType(Conversation conversation, Message tmpMessage, float smallTextSize) {
        CharSequence content = "";
        // A null message yields an empty preview, and nothing is looked up or created.
        if (tmpMessage == null) {
            return content;
        }
        SpannableStringBuilder style = new SpannableStringBuilder("");
        Notification notification = MsgUtils.createNotificationIfNotExits(conversation.getRecipient_address());
        // The count prefix is added only when the conversation's notification flag is 1 and more
        // than one message is unread: unread 3 gives "[3条]", unread 1 gives nothing.
        if (notification.get_notify() == 1) {
            String prefix = conversation.getUnread_count() > 1 ? "[" + conversation.getUnread_count() + "条]" : "";
            style.append(prefix);
        }
        // Type-1 conversations with unread messages are checked for a message mentioning the
        // current user.
        if (conversation.getType() == 1) {
            if (conversation.getUnread_count() > 0) {
                boolean isAt = MessageDaoHelper.getInstance().getAtMeMessage(conversation.getId(), AccountManager
                        .getInstance().getAccount().getUserId());
                String prefix = isAt ? "[有人@我]" : "";
                style.append(prefix);
                // The red span runs from 0 to the current length, so it also covers a count prefix
                // added above; being EXCLUSIVE_EXCLUSIVE, it does not spread to text appended
                // later.
                style.setSpan(new ForegroundColorSpan(Color.RED), 0, style.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        // Status -1 marks a draft, 1 a message being sent and 3 a failed send; any other status
        // adds no prefix.
        switch (tmpMessage.getStatus()) {
            case -1:
                String prefix = "[草稿]";
                style.append(prefix);
                break;
            case 1:
                prefix = "[发送中…]";
                style.append(prefix);
                break;
            case 3:
                prefix = "[发送失败]";
                style.append(prefix);
                break;
            default:
                break;
        }
        // Content types 0 and 4 show the raw content; 2, 1, 8 and -2 show a fixed label; other
        // types add nothing after the prefixes. With notify 1, two unread, a mention, status 3 and
        // text "hi", a type-1 conversation previews as "[2条][有人@我][发送失败]hi" with the first part
        // red.
        switch (tmpMessage.getContent_type()) {
            case 0:
                style.append(tmpMessage.getContent());
                break;
            case 2:
                style.append("[语音]");
                break;
            case 1:
                style.append("[图片]");
                break;
            case 8:
                style.append("[图文]");
                break;
            case 4:
                style.append(tmpMessage.getContent());
                break;
            case -2:
                style.append("[鸡毛信]");
                break;
            default:
                break;
        }
        // Emoji codes in the assembled text are turned into spans sized by smallTextSize.
        return EmojiManager.getInstance().getSmileySpan(style, smallTextSize);
    }

    /**
     * 复制到粘贴板
     *
     * @param context
     * @param tmpMessage
     */
    public static void copyMessage(Context context, Message tmpMessage) {
        // The message's content field is copied as plain text under the label "clip_text",
        // whatever its content type.
        ClipData clipData = ClipData.newPlainText("clip_text", tmpMessage.getContent());
        if (clipData != null) {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(clipData);
        }
    }

    /**
     * 获取群组内的联系人 (去除 uid 为 currentUserId 的联系人)
     *
     * @param eq
     * @return
     */
    public static ArrayList<Contact> getContacListFromGroup(GroupEQ eq, String currentUserId) {
        ArrayList<Contact> list = new ArrayList<>();
        // Each ";" entry is cut at its first "_" to get the uid; entries without a contact record,
        // and the current user, are left out.
        String[] membersStr = eq.getMembers().split(";");
        for (String tmp : membersStr) {
            Contact contact = ContactDaoHelper.getInstance().getContactByUid(tmp.split("_")[0]);
            if (contact != null && !contact.getUid().equals(currentUserId))
                list.add(contact);
        }
        return list;
    }

    public static List<HeadImgCreate.ImgInfo> getImgInfoByMembers(String members) {
        if (!TextUtils.isEmpty(members)) {
            List<HeadImgCreate.ImgInfo> imgs = new ArrayList<>();
            Account account = AccountManager.getInstance().getAccount();
            String[] split = members.split(";");
            for (String temp : split) {
                // The size check runs before each entry, so at most two other members are
                // collected and the loop stops early.
                if (imgs.size() == 2)
                    break;
                try {
                    Contact contact = ContactDaoHelper.getInstance().getContactByUid(temp.split("_")[0]);
                    if (contact != null && !contact.getUid().equals(account.getUserId())) {
                        imgs.add(new HeadImgCreate.ImgInfo(contact.getName(), contact.getUid(), contact.getAvatarTime()));
                    }
                } catch (Exception e) {

                }
            }
            // The current account is put first, so the list holds one to three entries with the
            // user at index 0; an empty or null members string returns null instead.
            imgs.add(0, new HeadImgCreate.ImgInfo(account.getName(), account.getUserId(), account.getAvatarTime()));
            return imgs;
        }
        return null;
    }

    /**
     * 获取群组内除自己以外成员的 uid (JSON 数组字符串)
     *
     * @param members
     * @return
     */
    public static String getGroupMembersUid(String members) {
        JSONArray array = new JSONArray();
        String[] membersStr = members.split(";");
        for (String tmp : membersStr) {
            // Only entries containing "_" are looked up. For "a_1;b_1;me_1", where "me" is the
            // current user and both others have contacts, the result is ["a","b"].
            if (tmp != null && tmp.contains("_")) {
                Contact contact = ContactDaoHelper.getInstance().getContactByUid(tmp.split("_")[0]);
                if (contact != null && !contact.getUid().equals(AccountManager.getInstance().getAccount().getUserId()))
                    array.add(contact.getUid());
            }
        }
        return array.toString();
    }

    /**
     * 根据成员id 获取群内成员列表的name
     *
     * @param members
     * @return
     */
    public static String getGroupMembersName(String members) {
        StringBuilder stringBuilder = new StringBuilder();
        String[] membersStr = members.split(";");
        int i = 1;
        for (String temp : membersStr) {
            Contact contact = null;
            if (temp != null && temp.contains("_")) {
                contact = ContactDaoHelper.getInstance().getContactByUid(temp.split("_")[0]);
            }
            // i counts positions in membersStr, including skipped entries, so the separator is
            // dropped only for the array's last entry: "a_1;b_1" gives "A，B".
            if (contact != null) {
                if (i == membersStr.length) {
                    stringBuilder.append(contact.getName());
                } else {
                    stringBuilder.append(contact.getName() + "，");
                }
            }
            i++;
        }
        return stringBuilder.toString();
    }

    /**
     * 获取群组内除 uid 以外的成员
     * return: uid_corpid;
     *
     * @param members
     * @return
     */
    public static String getGroupMembersExcept(String members, String uid) {
        StringBuilder stringBuilder = new StringBuilder();
        String[] membersStr = members.split(";");
        int i = 1;
        for (String temp : membersStr) {
            if (temp != null && temp.contains("_")) {
                String[] tmp = temp.split("_");
                String uidTmp = tmp[0];
                // Entries are kept whole, including the part after "_"; excluding "b" from
                // "a_1;b_1;c_1" gives "a_1;c_1".
                if (!uidTmp.equals(uid)) {
                    if (i == membersStr.length) {
                        stringBuilder.append(temp);
                    } else {
                        stringBuilder.append(temp + ";");
                    }
                }
            }
            i++;
        }
        return stringBuilder.toString();
    }

    /**
     * 获取群组内成员们的uid
     *
     * @param data
     * @return
     */
    public static String getGroupMembersUid(List<CMMember> data, String uid) {
        StringBuilder ids = new StringBuilder();
        // A null or empty list returns "".
        if (data != null && data.size() > 0) {
            for (CMMember member : data) {
                if (uid == null) {
                    ids.append(member.getMemberId()).append(";");
                } else {
                    // The uid is compared whole, against the member id or its part before "_". A
                    // skipped member gets no ";", so leaving out b from members a, b and c
                    // gives "a;c".
                    String memberId = member.getMemberId();
                    if (!memberId.equals(uid) && !memberId.split("_")[0].equals(uid)) {
                        ids.append(memberId).append(";");
                    }
                }
            }
            // Each kept id is followed by ";", so the last character is dropped, turning "a;c;"
            // into "a;c".
            if (ids != null && ids.length() > 0) {
                ids.deleteCharAt(ids.length() - 1);
            }
        }
        return ids.toString();
    }

    /**
     * 获取某个会话的通知
     *
     * @param addr
     * @return
     */
    public static Notification createNotificationIfNotExits(String addr) {
        Notification notification = NotificationDaoHelper.getInstance().getNotifyByAddress(addr);
        // A new notification starts with notify and notify_detail at 0 and is written at once, so
        // later calls for the same address find that row.
        if (notification == null) {
            notification = new Notification();
            notification.set_address(addr);
            notification.set_notify(0);
            notification.set_notify_detail(0);
            NotificationDaoHelper.getInstance().addData(notification);
        }
        return notification;

    }

    /**
     * 以 ";" 为前缀拼接群组成员
     *
     * @param contacts
     * @return
     */
    public static String getMembersFromHashMap(HashMap<String, String> contacts) {
        StringBuilder stringBuilder = new StringBuilder();
        // Only the keys are used and the values are ignored; every key gets a leading ";", so keys
        // a and b give ";a;b", in HashMap iteration order.
        for (String tmp : contacts.keySet()) {
            stringBuilder.append(";" + tmp);
        }

        return stringBuilder.toString();
    }

    /**
     * 以 ";" 为前缀拼接群组成员
     *
     * @param contacts
     * @return
     */
    public static String getMembersFromList(List<CMMember> contacts) {
        StringBuilder stringBuilder = new StringBuilder();
        for (CMMember tmp : contacts) {
            // Ids keep the list's order, each with a leading ";": members a and b give ";a;b", and
            // an empty list gives "".
            stringBuilder.append(";" + tmp.getMemberId());
        }

        return stringBuilder.toString();
    }

    /**
     * 草稿消息
     *
     * @param draft
     */
    public static void saveDraftMessage(String draft, long conv_id) {
        // Any earlier draft of this conversation is deleted before the new one is written.
        MessageDaoHelper.getInstance().deleteDraftMessageByConversation(conv_id);
        Message message = new Message();
        // The packet id is the conversation id as a string.
        message.setPacket_id(conv_id + "");
        message.setConversation_id(conv_id + "");
        // The address is built as "uid_corpid" from the current account and its login corporation.
        message.setAddress(AccountManager.getInstance().getAccount().getUserId()
                + "_" + AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id());
        message.setSend_recv(0);
        message.setTime(new Date());
        // Status -1 and content type 0 are the values the preview shows as "[草稿]" followed by the
        // draft text.
        message.setStatus(-1);
        message.setContent_type(0);
        message.setContent(draft);
        message.setTask(0);
        MessageDaoHelper.getInstance().addData(message);
    }

    //根据选择的成员以及自己构成群名
    public static String getGroupName(ArrayList<Contact> mSelectedList) {
        StringBuilder name = new StringBuilder();
        name.append(AccountManager.getInstance().getAccount().getName()).append("，");
        int max = 1;
        for (Contact contact : mSelectedList) {
            // The current user is skipped without using up one of the two name slots.
            if (contact.getUid().equals(AccountManager.getInstance().getAccount().getUserId())) {
                continue;
            }
            // The first other member is followed by "，" and the second by "等", and the loop stops
            // after that: with own name Li and selected Li, Wang, Zhang and Zhao, the name is
            // "Li，Wang，Zhang等".
            if (max == 1) {
                name.append(contact.getName()).append("，");
            } else if (max == 2) {
                name.append(contact.getName()).append("等");
            }else{
                break;
            }
            max ++;
        }
        return name.toString();
    }
}
