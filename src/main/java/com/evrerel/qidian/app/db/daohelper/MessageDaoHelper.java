/*
 * Stores, deletes and queries chat Message rows through a greenDAO MessageDao held by a lazily
 * created shared instance, and posts EventBus events so other parts of the app can react to each
 * change. Inserts and updates post a MessageDbOperateEvent keyed by conversation id and a
 * ConvChangeEvent. Deletions also rebuild the owning Conversation's summary fields through
 * ConversationDaoHelper. Received messages of the TYPE_JIMAO content type are passed to
 * JiMaoManager after they are saved. Most methods first check messageDao, which stays null when
 * the DAO session could not be obtained, and then do nothing or return null, false or 0.
 */
package com.evrerel.qidian.app.db.daohelper;

import android.text.TextUtils;
import android.util.Log;

import com.evrerel.qidian.app.db.DbManager;
import com.evrerel.qidian.app.db.DbConstants.MessageDbContants;
import com.evrerel.qidian.app.db.bean.Conversation;
import com.evrerel.qidian.app.db.bean.Message;
import com.evrerel.qidian.app.db.dao.MessageDao;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.app.event.main.ConvChangeEvent;
import com.evrerel.qidian.app.event.message.MessageDbOperateEvent;
import com.evrerel.qidian.common.utils.MyLogger;
import com.evrerel.qidian.message.jimao.manager.JiMaoManager;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MessageDaoHelper implements IDaoHelper {

    private static final String LOG_TAG = "MessageDaoHelper";
    /**
     * Read once in the constructor; null when DbManager threw, which turns the guarded methods
     * into no-ops.
     */
    private MessageDao messageDao;

    private static MessageDaoHelper instance;

    /**
     * Builds the helper on first call and returns the same one until release() clears it.
     */
    public static MessageDaoHelper getInstance() {
        if (instance == null) {
            instance = new MessageDaoHelper();
        }
        return instance;
    }

    /**
     * Any failure to reach the DAO session is printed and swallowed, leaving messageDao null
     * rather than failing construction.
     */
    public MessageDaoHelper() {
        try {
            messageDao = DbManager.getInstance().getDaoSession().getMessageDao();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public <T> void addData(T data) {
        try {
            if (messageDao != null && data != null) {
                // A non-Message argument throws ClassCastException here, which is logged below,
                // and nothing is written or posted.
                Message item = (Message) data;
                // Computed before insertOrReplace, because greenDAO writes the generated key back
                // onto the entity, so afterwards getId would no longer be null; re-saving an
                // existing JIMAO row therefore does not reach JiMaoManager again.
                boolean isNew = item.getId() == null || item.getId() == 0;
                messageDao.insertOrReplace(item);
                // The per-conversation event is posted before the general conversation-list event.
                notifyEventBus((new MessageDbOperateEvent(MessageDbOperateEvent.TYPE_INSERT,
                        item.getConversation_id())));
                notifyEventBus(new ConvChangeEvent(ConvChangeEvent.TYPE_INSERT));

                // 被管家接收消息
                if (item.getContent_type() == MessageDbContants.TYPE_JIMAO
                        && item.getSend_recv() == MessageDbContants.MSG_RECV
                        && isNew) {
                    JiMaoManager.getInstance().onReceiverMessage(item);
                }
            }
        } catch (ClassCastException e) {
            Log.i(LOG_TAG, e.toString());
        }
    }

    public <T> void addList(Iterable<T> list) {
        try {
            if (messageDao != null && list != null) {
                // The whole batch is written in one transaction before any event is posted; an
                // Iterable that is not a List fails the cast and is only logged.
                messageDao.insertOrReplaceInTx((List<Message>) list);
                // Unlike addData, the conversation-list event goes out before the per-conversation
                // events.
                notifyEventBus(new ConvChangeEvent(ConvChangeEvent.TYPE_INSERT));
                // Used as a set of conversation ids so each conversation gets one insert event: a
                // batch in conversations 5, 5, 7 posts two events, in HashMap order rather than
                // list order.
                Map<String, Boolean> map = new HashMap();
                boolean hasJimao = false;
                for (Message item : (List<Message>) list) {
                    map.put(item.getConversation_id(), true);
                    // Only the first received JIMAO message of the batch reaches JiMaoManager, and
                    // with no new-row check: three such messages give one call, with the first.
                    if (item.getContent_type() == MessageDbContants.TYPE_JIMAO
                            && item.getSend_recv() == MessageDbContants.MSG_RECV
                            && !hasJimao) {
                        JiMaoManager.getInstance().onReceiverMessage(item);
                        hasJimao = true;
                    }
                }
                for (Iterator<Map.Entry<String, Boolean>> it = map.entrySet().iterator(); it.hasNext(); ) {
                    Map.Entry<String, Boolean> entry = it.next();
                    notifyEventBus((new MessageDbOperateEvent(MessageDbOperateEvent.TYPE_INSERT,
                            entry.getKey())));
                }
            }
        } catch (ClassCastException e) {
            Log.i(LOG_TAG, e.toString());
        }
    }

    public <T> void updateData(T data) {
        try {
            if (messageDao != null && data != null) {
                // Only ClassCastException is caught; any other exception from the DAO reaches the
                // caller.
                messageDao.update((Message) data);
                notifyEventBus((new MessageDbOperateEvent(MessageDbOperateEvent.TYPE_UPDATE,
                        ((Message) data).getConversation_id())));
                notifyEventBus((new ConvChangeEvent(ConvChangeEvent.TYPE_UPDATE)));
            }
        } catch (ClassCastException e) {
            Log.i(LOG_TAG, e.toString());
        }
    }

    public void deleteData(String key) {
        if (messageDao != null && !TextUtils.isEmpty(key)) {
            // The row is loaded first to learn its conversation id for the event and summary
            // refresh; a missing row leaves everything untouched. A non-numeric key throws
            // NumberFormatException, which is not caught.
            Message message = messageDao.load(Long.parseLong(key));
            if (message != null) {
                messageDao.deleteByKey(Long.parseLong(key));
                notifyEventBus((new MessageDbOperateEvent(MessageDbOperateEvent.TYPE_DELETE,
                        message.getConversation_id())));
                updateConversationAfterDelete(message);
            }
        }
    }

    /**
     * Messages are passed from one conversation: only the first element's conversation gets the
     * delete event and summary refresh. An empty list deletes nothing and posts nothing.
     */
    public <T> void deleteList(Iterable<T> list) {
        try {
            if (messageDao != null && list != null) {
                messageDao.deleteInTx((List<Message>) list);
                if (((List<Message>) list).size() != 0) {
                    notifyEventBus((new MessageDbOperateEvent(MessageDbOperateEvent.TYPE_DELETE,
                            ((List<Message>) list).get(0).getConversation_id())));
                    updateConversationAfterDelete(((List<Message>) list).get(0));
                }
            }
        } catch (ClassCastException e) {
            Log.i(LOG_TAG, e.toString());
        }
    }

    /**
     * Returns null when the DAO is missing or the key is empty; a non-numeric key throws
     * NumberFormatException to the caller.
     */
    public Message getDataById(String key) {
        try {
            if (messageDao != null && !TextUtils.isEmpty(key)) {
                return messageDao.load(Long.parseLong(key));
            }
        } catch (ClassCastException e) {
            Log.i(LOG_TAG, e.toString());
        }
        return null;
    }

    /**
     * Returns null when the DAO is missing, otherwise a possibly empty list of every row.
     */
    public List getAllData() {
        QueryBuilder<Message> qb = null;
        List<Message> curList = null;
        if (messageDao != null) {
            qb = messageDao.queryBuilder();
            curList = qb.list();
        }
        return curList;
    }

    public boolean hasKey(String key) {
        boolean isExist = false;

        if (messageDao != null && !TextUtils.isEmpty(key)) {
            QueryBuilder<Message> qb = messageDao.queryBuilder();
            // True as soon as one row's Id matches the key.
            qb.where(MessageDao.Properties.Id.eq(key));
            if (qb.buildCount().count() > 0) {
                isExist = true;
            }
        }

        return isExist;
    }

    /**
     * A missing DAO yields 0, the same as an empty table.
     */
    public long getTotalCount() {
        QueryBuilder<Message> qb = null;
        if (messageDao != null) {
            qb = messageDao.queryBuilder();
            return qb.buildCount().count();
        }
        return 0;
    }

    public void deleteAll() {
        if (messageDao != null) {
            // Posts no events and refreshes no conversation summaries.
            messageDao.deleteAll();
        }
    }

    public void notifyEventBus(IEventType eventType) {
        EventBus.getDefault().post(eventType);
    }

    /**
     * Includes drafts, unlike the history queries below; rows come lowest id first.
     */
    public List getAllMessageByConversation(long convserationID) {
        QueryBuilder<Message> qb = null;
        List<Message> curList = null;
        if (messageDao != null) {
            qb = messageDao.queryBuilder();
            qb.where(MessageDao.Properties.Conversation_id.eq(convserationID));
            qb.orderAsc(MessageDao.Properties.Id);
            curList = qb.list();
        }
        return curList;
    }

    /**
     * 查询管家消息
     */
    public Message getJMMessage(long jimaoId) {
        if (messageDao != null) {
            QueryBuilder<Message> qb = messageDao.queryBuilder();
            // When several rows share the JimaoId, the one with the lowest id is returned.
            qb.where(MessageDao.Properties.JimaoId.isNotNull(),
                    MessageDao.Properties.JimaoId.eq(jimaoId));
            qb.orderAsc(MessageDao.Properties.Id);
            if (qb.list().size() > 0) {
                return qb.list().get(0);
            }
        }
        return null;
    }

    /**
     * 是否有@自己的消息
     */
    public boolean getAtMeMessage(long convserationID, String uid) {
        boolean isExist = false;
        QueryBuilder<Message> qb = null;
        if (messageDao != null) {
            qb = messageDao.queryBuilder();
            // True when at least one received, unread message in the conversation contains uid
            // anywhere in its AtContacts text; as only a count is taken, the ordering has no
            // effect on the result.
            qb.where(MessageDao.Properties.Send_recv.eq(MessageDbContants.MSG_RECV),
                    MessageDao.Properties.Conversation_id.eq(convserationID),
                    MessageDao.Properties.AtContacts.like("%" + uid + "%"),
                    MessageDao.Properties.Read.eq(MessageDbContants.UNREAD));
            qb.orderAsc(MessageDao.Properties.Id);
            if (qb.buildCount().count() > 0) {
                isExist = true;
            }
        }
        return isExist;
    }

    /**
     * 获取所有未读的管家消息
     */
    public List getJMMessage() {
        QueryBuilder<Message> qb = null;
        List<Message> curList = null;
        if (messageDao != null) {
            qb = messageDao.queryBuilder();
            // Spans all conversations, and JimaoId must be positive as well as present.
            qb.where(MessageDao.Properties.JimaoId.isNotNull(),
                    MessageDao.Properties.JimaoId.gt(0),
                    MessageDao.Properties.Read.eq(MessageDbContants.UNREAD),
                    MessageDao.Properties.Send_recv.eq(MessageDbContants.MSG_RECV));
            qb.orderAsc(MessageDao.Properties.Id);
            curList = qb.list();
        }
        return curList;
    }

    /**
     * 获取管家未读消息的数量
     */
    public long getJMMessageNoReadSize() {
        QueryBuilder<Message> qb = null;
        if (messageDao != null) {
            qb = messageDao.queryBuilder();
            // Uses the same filter as getJMMessage(), so the count equals the size of that list.
            qb.where(MessageDao.Properties.JimaoId.isNotNull(),
                    MessageDao.Properties.JimaoId.gt(0),
                    MessageDao.Properties.Send_recv.eq(MessageDbContants.MSG_RECV),
                    MessageDao.Properties.Read.eq(MessageDbContants.UNREAD));
            qb.orderAsc(MessageDao.Properties.Id);
            return qb.buildCount().count();
        }
        return 0;
    }

    /**
     * 获取msgID之前的历史消息
     *
     * @param convserationID 会话ID
     * @param msgID          查询的消息ID
     * @param size           <pre>查询消息大小
     *                       &gt;0  查询指定个数的消息
     *                       &lt;0  查询msgID之前的所有消息
     *                       =0  查询msgID之前的所有消息
     *                       </pre>
     */
    public List getMessageHistorySize(long convserationID, long msgID, int size) {
        QueryBuilder<Message> qb = null;
        List<Message> curList = null;
        if (messageDao != null) {
            qb = messageDao.queryBuilder();
            // Only ids strictly below msgID, without drafts; sorting newest first lets the limit
            // keep the messages nearest msgID. With ids 1 to 10, msgID 8 and size 3, the query
            // gets 7, 6, 5 and the sort returns 5, 6, 7.
            qb.where(MessageDao.Properties.Conversation_id.eq(convserationID),
                    MessageDao.Properties.Id.lt(msgID),
                    MessageDao.Properties.Status.notEq(MessageDbContants.STATUS_DRAFT));
            qb.orderDesc(MessageDao.Properties.Id);
            if (size > 0) {
                qb.limit(size);
            }
            curList = qb.list();
            // Returns 1 when lhs has the larger id, so the list ends up oldest first.
            Collections.sort(curList, new Comparator<Message>() {
                @Override
                public int compare(Message lhs, Message rhs) {
                    return rhs.getId().longValue() < lhs.getId().longValue() ? 1
                            : (rhs.getId() == lhs.getId() ? 0 : -1);
                }
            });
        }
        return curList;
    }

    /**
     * 获取msgID id后的消息列表。
     *
     * @param convserationID 会话ID
     * @param msgID          查询的消息ID
     * @param size           <pre>查询消息大小
     *                       &gt;0  查询指定个数的消息
     *                       &lt;0  查询msgID之后的所有消息；
     *                       =0  查询msgID之后的所有消息；
     *                       </pre>
     */
    public List getMessageNewSize(long convserationID, long msgID, int size) {
        QueryBuilder<Message> qb = null;
        List<Message> curList = null;
        if (messageDao != null) {
            qb = messageDao.queryBuilder();
            // msgID -1 drops the lower bound and takes the whole conversation without drafts.
            if (msgID == -1) {
                qb.where(MessageDao.Properties.Conversation_id.eq(convserationID),
                        MessageDao.Properties.Status.notEq(MessageDbContants.STATUS_DRAFT));
            } else {
                qb.where(MessageDao.Properties.Conversation_id.eq(convserationID),
                        MessageDao.Properties.Id.gt(msgID),
                        MessageDao.Properties.Status.notEq(MessageDbContants.STATUS_DRAFT));
            }
            // The limit keeps the newest rows, not those just after msgID: with ids 1 to 10, msgID
            // 2 and size 3, the query gets 10, 9, 8 and the sort returns 8, 9, 10.
            qb.orderDesc(MessageDao.Properties.Id);
            if (size > 0) {
                qb.limit(size);
            }
            curList = qb.list();
            Collections.sort(curList, new Comparator<Message>() {
                @Override
                public int compare(Message lhs, Message rhs) {
                    return rhs.getId().longValue() < lhs.getId().longValue() ? 1
                            : (rhs.getId() == lhs.getId() ? 0 : -1);
                }
            });
        }
        return curList;
    }

    /**
     * 获取msgID及之后的消息。
     *
     * @param convserationID 会话ID
     * @param msgID          查询的消息ID
     */
    public List getMessageWithID(long convserationID, long msgID) {
        QueryBuilder<Message> qb = null;
        List<Message> curList = null;
        if (messageDao != null) {
            qb = messageDao.queryBuilder();
            // The bound is inclusive, so the message msgID itself comes first, followed by every
            // later non-draft message with no limit.
            qb.where(MessageDao.Properties.Conversation_id.eq(convserationID),
                    MessageDao.Properties.Id.ge(msgID),
                    MessageDao.Properties.Status.notEq(MessageDbContants.STATUS_DRAFT));
            qb.orderAsc(MessageDao.Properties.Id);
            curList = qb.list();
        }
        return curList;
    }

    /**
     * conv must be non-null; drafts are not filtered out, so a draft with the highest id is
     * returned.
     */
    public Message getLatestMessage(Conversation conv) {
        List<Message> curList = null;
        if (messageDao != null) {
            QueryBuilder<Message> qb = messageDao.queryBuilder();
            qb.where(MessageDao.Properties.Conversation_id.eq(conv.getId()));
            qb.orderDesc(MessageDao.Properties.Id);
            qb.limit(1);
            curList = qb.list();
            if (curList != null && !curList.isEmpty()) {
                return curList.get(0);
            }
        }
        return null;
    }

    public List getImageMessageByConversation(long convserationID) {
        QueryBuilder<Message> qb = null;
        List<Message> curList = null;
        if (messageDao != null) {
            qb = messageDao.queryBuilder();
            // Picture messages without drafts, oldest id first.
            qb.where(MessageDao.Properties.Conversation_id.eq(convserationID),
                    MessageDao.Properties.Content_type.eq(MessageDbContants.TYPE_PIC),
                    MessageDao.Properties.Status.notEq(MessageDbContants.STATUS_DRAFT));
            qb.orderAsc(MessageDao.Properties.Id);
            curList = qb.list();
        }
        return curList;
    }

    public Message getDraftMessageByConversation(long convserationID) {
        QueryBuilder<Message> qb = null;
        List<Message> curList = null;
        Message message = null;
        if (messageDao != null) {
            qb = messageDao.queryBuilder();
            // A draft is a TEXT message in STATUS_DRAFT; when several exist, the one with the
            // highest id is returned.
            qb.where(MessageDao.Properties.Conversation_id.eq(convserationID),
                    MessageDao.Properties.Content_type.eq(MessageDbContants.TYPE_TEXT),
                    MessageDao.Properties.Status.eq(MessageDbContants.STATUS_DRAFT));
            qb.orderDesc(MessageDao.Properties.Id);
            curList = qb.list();
            if (curList.size() != 0) {
                message = curList.get(0);
            }
        }
        return message;
    }

    /**
     * Removes only the newest draft and posts no MessageDbOperateEvent; the summary refresh still
     * posts a ConvChangeEvent.
     */
    public void deleteDraftMessageByConversation(long convserationID) {
        Message message = null;
        if (messageDao != null) {
            message = getDraftMessageByConversation(convserationID);
            if (message != null) {
                messageDao.delete(message);
                updateConversationAfterDelete(message);
            }
        }
    }

    /**
     * Requires messageDao to have been obtained. Matching uses SQL LIKE on the text, so % or _
     * inside msg act as wildcards; limit 0 or below means no limit, and the limit applies after
     * the newest-time-first ordering.
     */
    public List<Message> queryMessageForSearch(String msg,int limit) {
        QueryBuilder<Message> qb = null;
        List<Message> curList = null;
        qb = messageDao.queryBuilder();
        qb.where(MessageDao.Properties.Content_type.eq(MessageDbContants.TYPE_TEXT),MessageDao.Properties.Content.like("%"+msg+"%"));
        if (limit > 0) {
            qb.limit(limit);
        }
        qb.orderDesc(MessageDao.Properties.Time);
        curList = qb.list();
        return curList;
    }

    private void updateConversationAfterDelete(Message message) {
        // refresh the conversation summary from its remaining messages
        Conversation conversation = ConversationDaoHelper.getInstance().getDataById(
                message.getConversation_id());
        // Ordered by Time rather than Id, so the summary reflects the message with the latest
        // timestamp; the conversation row is expected to exist.
        QueryBuilder<Message> qb = messageDao.queryBuilder();
        qb.where(MessageDao.Properties.Conversation_id.eq(message.getConversation_id()));
        qb.orderDesc(MessageDao.Properties.Time);
        if (qb.list().size() == 0) {
            conversation.setMsg_content("");
            conversation.setMsg_send_recv("");
            conversation.setMsg_status("");
            conversation.setMsg_content_type("");
            // An emptied conversation gets blank summary fields and a zero count.
            conversation.setTotal_count(0);
        } else {
            // With three messages left, the fields come from the newest by time and total_count
            // becomes 3; numeric fields are stored as strings.
            conversation.setMsg_content(qb.list().get(0).getContent());
            conversation.setMsg_send_recv(qb.list().get(0).getSend_recv() + "");
            conversation.setMsg_status(qb.list().get(0).getStatus() + "");
            conversation.setMsg_content_type(qb.list().get(0).getContent_type() + "");
            conversation.setTotal_count(qb.list().size());
        }
        // The summary is saved before the conversation-list event, so subscribers read the new
        // values.
        ConversationDaoHelper.getInstance().updateData(conversation);
        notifyEventBus(new ConvChangeEvent(ConvChangeEvent.TYPE_UPDATE));
    }


    /**
     * Sets every message with status 0 or 1 to status 3.
     */
    public void updateMessageAction() {
        MyLogger.getLogger().d("MessageDaoHelper::updateMessageAction");
        // Requires messageDao to have been obtained; all matching rows are rewritten in one
        // transaction, and no events are posted.
        QueryBuilder<Message> qb = messageDao.queryBuilder();
        qb.whereOr(MessageDao.Properties.Status.eq(MessageDbContants.STATUS_SENDING),
                MessageDao.Properties.Status.eq(MessageDbContants.STATUS_READY));
        List<Message> messageNew = qb.list();
        for (Message msg : messageNew) {
            msg.setStatus(MessageDbContants.STATUS_SEND_FAIL);
        }

        messageDao.updateInTx(messageNew);
    }

    public void release() {
        // Only drops the shared reference; the next getInstance builds a new helper that reads the
        // DAO from DbManager again.
        instance = null;
    }

}
