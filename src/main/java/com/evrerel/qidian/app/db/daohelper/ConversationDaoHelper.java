package com.evrerel.qidian.app.db.daohelper;

import android.text.TextUtils;
import android.util.Log;

import com.evrerel.qidian.app.db.DbManager;
import com.evrerel.qidian.app.db.DbConstants;
import com.evrerel.qidian.app.db.DbConstants.ConversationDbContants;
import com.evrerel.qidian.app.db.bean.Conversation;
import com.evrerel.qidian.app.db.dao.ConversationDao;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.app.event.main.ConvChangeEvent;
import com.evrerel.qidian.message.utils.MsgUtils;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.List;

/**
 * Wraps ConversationDao. It posts ConvChangeEvent(1) after inserts, ConvChangeEvent(2) after
 * updates and ConvChangeEvent(3) after deletes. The single-key delete also passes the deleted id.
 */
public class ConversationDaoHelper implements IDaoHelper {

    /**
     * Log lines from this class appear under this tag, not under the class name.
     */
    private static final String LOG_TAG = "ContactDaoHelper";
    private ConversationDao conversationDao;
    private static ConversationDaoHelper instance;


    /**
     * 通过单例模式获取实例
     * @return 返回实例
     */
    public static ConversationDaoHelper getInstance() {

        if (instance == null) {
            // After release(), the next call builds a new helper and fetches the DAO again.
            instance = new ConversationDaoHelper();
        }
        return instance;
    }

    public ConversationDaoHelper() {

        try {
            conversationDao = DbManager.getInstance().getDaoSession().getConversationDao();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public <T> void addData(T t) {

        try {
            if(conversationDao != null && t != null) {
                conversationDao.insertOrReplace((Conversation)t);
                notifyEventBus(new ConvChangeEvent(ConvChangeEvent.TYPE_INSERT));
            }
        } catch (ClassCastException e) {
            Log.i(LOG_TAG, e.toString());
        }
    }

    @Override
    public <T> void addList(Iterable<T> t) {

        try {
            if(conversationDao != null && t != null) {
                conversationDao.insertOrReplaceInTx((List<Conversation>) t);
                notifyEventBus(new ConvChangeEvent(ConvChangeEvent.TYPE_INSERT));
            }
        } catch (ClassCastException e) {
            Log.i(LOG_TAG, e.toString());
        }
    }

    @Override
    public <T> void updateData(T t) {

        try {
            if(conversationDao != null && t != null) {
                conversationDao.update((Conversation)t);
                notifyEventBus(new ConvChangeEvent(ConvChangeEvent.TYPE_UPDATE));
            }
        } catch (ClassCastException e) {
            Log.i(LOG_TAG, e.toString());
        }
    }

    @Override
    public void deleteData(String id) {

        if(conversationDao != null && !TextUtils.isEmpty(id)) {
            // A non-numeric id throws NumberFormatException here, which is not caught. In that
            // case nothing is deleted and no event is posted.
            conversationDao.deleteByKey(Long.parseLong(id));
            notifyEventBus(new ConvChangeEvent(ConvChangeEvent.TYPE_DELETE, Long.parseLong(id)));
        }
    }

    @Override
    public <T> void deleteList(Iterable<T> t) {

        try {
            if(conversationDao != null && t != null) {
                conversationDao.deleteInTx((List<Conversation>) t);
                notifyEventBus(new ConvChangeEvent(ConvChangeEvent.TYPE_DELETE));
            }
        } catch (ClassCastException e) {
            Log.i(LOG_TAG, e.toString());
        }
    }

    @Override
    public Conversation getDataById(String id) {

        try {
            if(conversationDao != null && !TextUtils.isEmpty(id) ) {
                // Returns null for a missing DAO, an empty id or an unknown key.
                // NumberFormatException is not caught.
                return conversationDao.load(Long.parseLong(id));
            }
        } catch (ClassCastException e) {
            Log.i(LOG_TAG, e.toString());
        }

        return null;
    }

    @Override
    public List getAllData() {

        List<Conversation> result = null;

        if(conversationDao != null) {
            QueryBuilder<Conversation> builder = conversationDao.queryBuilder();
            result = builder.list();
        }

        return result;
    }

    public Conversation getMailData() {

        Conversation result = null;

        if(conversationDao != null) {
            QueryBuilder<Conversation> builder = conversationDao.queryBuilder();
            // Type 3 marks the mail conversation here and in getAllOrderData,
            // isMailConversationExit and getConversationUnreadNum. unique() throws if more than
            // one type-3 row exists.
            builder.where(ConversationDao.Properties.Type.eq(ConversationDbContants.TYPE_MAIL));
            result = builder.unique();
        }

        return result;
    }

    public Conversation deleteMailData() {

        Conversation result = null;

        if(conversationDao != null) {
            QueryBuilder<Conversation> builder = conversationDao.queryBuilder();
            builder.where(ConversationDao.Properties.Type.eq(ConversationDbContants.TYPE_MAIL));
            // Bulk delete without detaching, so Conversation objects already loaded stay in the
            // cache. No event is posted, and the method always returns null.
            builder.buildDelete().executeDeleteWithoutDetachingEntities();
        }

        return result;
    }

    public List getAllOrderData() {

        List<Conversation> result = null;

        if(conversationDao != null) {
            QueryBuilder<Conversation> builder = conversationDao.queryBuilder();
            // Pinned rows (Top > 0) come first, then unpinned rows (Top == 0), each group newest
            // Edit_date first, with mail excluded. For example, pinned rows edited at 10:00 and
            // 09:00 and an unpinned row edited at 11:00 come out as 10:00, 09:00, 11:00. Rows with
            // a negative Top fall into neither group.
            builder.where(ConversationDao.Properties.Top.gt(0), ConversationDao.Properties.Type.notEq(ConversationDbContants.TYPE_MAIL));
            builder.orderDesc(ConversationDao.Properties.Edit_date);
            result = builder.list();

            builder = conversationDao.queryBuilder();
            builder.where(ConversationDao.Properties.Top.eq(ConversationDbContants.NOT_TOP), ConversationDao.Properties.Type.notEq(ConversationDbContants.TYPE_MAIL));
            builder.orderDesc(ConversationDao.Properties.Edit_date);
            List list = builder.list();
            if( result != null) {
                result.addAll(list);
            }
        }

        return result;
    }

    @Override
    public boolean hasKey(String id) {

        boolean result = false;
        if(conversationDao == null || TextUtils.isEmpty(id)) {
            return result;
        }

        QueryBuilder<Conversation> queryBuilder = conversationDao.queryBuilder();
        queryBuilder.where(ConversationDao.Properties.Id.eq(id));
        if (queryBuilder.buildCount().count() > 0) {
            result = true;
        }

        return result;
    }

    @Override
    public long getTotalCount() {

        long count = 0;

        if(conversationDao != null) {
            QueryBuilder<Conversation> builder = conversationDao.queryBuilder();
            count = builder.buildCount().count();
        }
        return count;
    }

    @Override
    public void deleteAll() {

        if(conversationDao != null) {
            conversationDao.deleteAll();
        }
    }

    @Override
    public void notifyEventBus(IEventType eventType) {
        EventBus.getDefault().post(eventType);
    }

    /**
     * 设置conversation已读
     */
    public void markConversationReaded(String id) {

        if(conversationDao != null) {
            // id must name an existing conversation. Otherwise conv is null and the setter throws
            // NullPointerException. The same holds for setConversationTop and
            // setConversationNotTop.
            Conversation conv = getDataById(id);
            conv.setUnread_count(0);
            updateData(conv);
        }
    }

    /**
     * conversation get data by address
     */
    public Conversation getConversationByAddress(String address) {

        Conversation result = null;

        if(conversationDao != null) {

            QueryBuilder<Conversation> qb = conversationDao.queryBuilder();
            qb.where(ConversationDao.Properties.Recipient_address.eq(address));

            if (qb.list().size() != 0) {
                // When several conversations share the address, the first in query order is
                // returned.
                result = qb.list().get(0);
            }
        }

        return result;
    }

    /**
     * conversation get data by type
     */
    public Conversation getConversationByType(int type) {

        Conversation result = null;

        if(conversationDao != null) {

            QueryBuilder<Conversation> qb = conversationDao.queryBuilder();
            qb.where(ConversationDao.Properties.Type.eq(type));

            if (qb.list().size() != 0) {
                result = qb.list().get(0);
            }
        }

        return result;
    }

    /**
     * 设置conversation置顶
     */
    public void setConversationTop(String id) {

        if(conversationDao != null) {
            Conversation conv = getDataById(id);
            conv.setTop(ConversationDbContants.TOP);
            // Refreshing Edit_date makes a newly pinned conversation sort first among the pinned
            // ones. Unpinning keeps the old date, so the conversation returns to its place among
            // unpinned rows by last edit.
            conv.setEdit_date(new Date());
            updateData(conv);
        }
    }

    /**
     * 设置conversation 不置顶
     */
    public void setConversationNotTop(String id) {
        if(conversationDao != null) {
            Conversation conv = getDataById(id);
            conv.setTop(ConversationDbContants.NOT_TOP);
            updateData(conv);
        }
    }

    /**
     * 是否存在邮件对话
     */
    public boolean isMailConversationExit() {

        boolean result = false;

        try {

            // There is no null check on the DAO. A missing DAO raises NullPointerException, which
            // is caught below and gives false.
            QueryBuilder<Conversation> builder = conversationDao.queryBuilder();
            builder.where(ConversationDao.Properties.Type.eq(ConversationDbContants.TYPE_MAIL));

            if(builder.list().size() != 0) {
                result = true;
            }
        } catch (ClassCastException e) {
            Log.i(LOG_TAG, e.toString());
        } catch (NullPointerException e){
            Log.i(LOG_TAG, e.toString());
        }

        return result;
    }

    /**
     * 获取有未读消息的对话数量
     */
    public int getConversationNum() {

        int result = 0;

        try {
            QueryBuilder<Conversation> builder = conversationDao.queryBuilder();
            // Counts conversations, not messages, and unlike getConversationUnreadNum it includes
            // the mail conversation.
            builder.where(ConversationDao.Properties.Unread_count.notEq(0));

            result = builder.list().size();
        } catch (ClassCastException e) {
            Log.i(LOG_TAG, e.toString());
        }

        return result;
    }

    /**
     * 获取对话未读数量
     */
    public int getConversationUnreadNum() {

        int result = 0;

        if(conversationDao == null) {
            return result;
        }

        try {
            QueryBuilder<Conversation> builder = conversationDao.queryBuilder();
            builder.where(ConversationDao.Properties.Unread_count.notEq(0), ConversationDao.Properties.Type.notEq(ConversationDbContants.TYPE_MAIL));
            List<Conversation> list = builder.list();

            for( int i = 0; i < list.size(); i++) {
                Conversation conversation = list.get(i);
                // Only conversations whose get_notify() is 0 are summed. For example, unread
                // counts 2 and 5 with get_notify() values 0 and 1 give 2.
                if(MsgUtils.createNotificationIfNotExits(conversation.getRecipient_address()).get_notify() == DbConstants.Notification.NOTIFY) {
                    result += conversation.getUnread_count();
                }
            }

        } catch (ClassCastException e) {
            Log.i(LOG_TAG, e.toString());
            result = 0;
        }

        return result;
    }

    /**
     * 更新邮件对话未读数量
     */
    public void updateMailUnreadNum(int unread_count) {

        if(conversationDao != null) {

            QueryBuilder<Conversation> queryBuilder = conversationDao.queryBuilder();
            queryBuilder.where(ConversationDao.Properties.Msg_content_type.eq("-3"));
            Conversation conv = queryBuilder.unique();
            conv.setUnread_count(unread_count);
            conversationDao.update(conv);
        }
    }

    public void release() {
        // Only clears the static reference. Existing holders keep using this object.
        instance = null;
    }

}
