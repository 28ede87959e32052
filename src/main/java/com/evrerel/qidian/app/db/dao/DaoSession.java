/*
 * Holds one DAO instance per entity table for a single session, all built over the same database
 * from the configurations DaoMaster registered. Each DAO receives this session, and the DAOs shown
 * pass it into every entity they attach. The getters return the instances made in the constructor.
 */
package com.evrerel.qidian.app.db.dao;

import com.evrerel.qidian.app.db.bean.*;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.database.Database;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * {@inheritDoc}
 * 
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * The fields are final and set once in the constructor, so a session keeps the same DAOs for
     * its whole life.
     */
    private final ContactDao contactDao;
    private final ContactOrgDao contactOrgDao;
    private final OrganizationDao organizationDao;
    private final RelateContactDao relateContactDao;
    private final RelateContactOrgDao relateContactOrgDao;
    private final RelateOrganizationDao relateOrganizationDao;
    private final ConversationDao conversationDao;
    private final MessageDao messageDao;
    private final NotificationDao notificationDao;
    private final GroupEQDao groupEQDao;
    private final LocalContactDao localContactDao;
    private final CardContactDao cardContactDao;
    private final TaskDao taskDao;
    private final DynamicDao dynamicDao;
    private final FoldersDao foldersDao;
    private final MailMessagesDao mailMessagesDao;
    private final MessagePartsDao messagePartsDao;
    private final ThreadsDao threadsDao;
    private final RemoteAppInfoDao remoteAppInfoDao;

    public DaoSession(Database db, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Each config is fetched by the DAO's class; a class missing from DaoMaster's
        // registerDaoClass list gives null here.
        contactDao = new ContactDao(daoConfigMap.get(ContactDao.class), this);
        contactOrgDao = new ContactOrgDao(daoConfigMap.get(ContactOrgDao.class), this);
        organizationDao = new OrganizationDao(daoConfigMap.get(OrganizationDao.class), this);
        relateContactDao = new RelateContactDao(daoConfigMap.get(RelateContactDao.class), this);
        relateContactOrgDao = new RelateContactOrgDao(daoConfigMap.get(RelateContactOrgDao.class), this);
        relateOrganizationDao = new RelateOrganizationDao(daoConfigMap.get(RelateOrganizationDao.class), this);
        // ConversationDao stores and passes on this session reference for its entities.
        conversationDao = new ConversationDao(daoConfigMap.get(ConversationDao.class), this);
        messageDao = new MessageDao(daoConfigMap.get(MessageDao.class), this);
        notificationDao = new NotificationDao(daoConfigMap.get(NotificationDao.class), this);
        groupEQDao = new GroupEQDao(daoConfigMap.get(GroupEQDao.class), this);
        localContactDao = new LocalContactDao(daoConfigMap.get(LocalContactDao.class), this);
        cardContactDao = new CardContactDao(daoConfigMap.get(CardContactDao.class), this);
        taskDao = new TaskDao(daoConfigMap.get(TaskDao.class), this);
        // DynamicDao also serves the Task-to-dynamics lookup through _queryTask_Dynamics.
        dynamicDao = new DynamicDao(daoConfigMap.get(DynamicDao.class), this);
        foldersDao = new FoldersDao(daoConfigMap.get(FoldersDao.class), this);
        mailMessagesDao = new MailMessagesDao(daoConfigMap.get(MailMessagesDao.class), this);
        messagePartsDao = new MessagePartsDao(daoConfigMap.get(MessagePartsDao.class), this);
        threadsDao = new ThreadsDao(daoConfigMap.get(ThreadsDao.class), this);
        remoteAppInfoDao = new RemoteAppInfoDao(daoConfigMap.get(RemoteAppInfoDao.class), this);
    }

    /**
     * Each getter returns the same instance on every call within this session.
     */
    public ContactDao getContactDao() {
        return contactDao;
    }

    public ContactOrgDao getContactOrgDao() {
        return contactOrgDao;
    }

    public OrganizationDao getOrganizationDao() {
        return organizationDao;
    }

    public RelateContactDao getRelateContactDao() {
        return relateContactDao;
    }

    public RelateContactOrgDao getRelateContactOrgDao() {
        return relateContactOrgDao;
    }

    public RelateOrganizationDao getRelateOrganizationDao() {
        return relateOrganizationDao;
    }

    /**
     * Entities attached by this DAO carry this session.
     */
    public ConversationDao getConversationDao() {
        return conversationDao;
    }

    public MessageDao getMessageDao() {
        return messageDao;
    }

    public NotificationDao getNotificationDao() {
        return notificationDao;
    }

    public GroupEQDao getGroupEQDao() {
        return groupEQDao;
    }

    public LocalContactDao getLocalContactDao() {
        return localContactDao;
    }

    public CardContactDao getCardContactDao() {
        return cardContactDao;
    }

    public TaskDao getTaskDao() {
        return taskDao;
    }

    /**
     * Callers resolving a task's dynamics use this instance's _queryTask_Dynamics.
     */
    public DynamicDao getDynamicDao() {
        return dynamicDao;
    }

    public FoldersDao getFoldersDao() {
        return foldersDao;
    }

    public MailMessagesDao getMailMessagesDao() {
        return mailMessagesDao;
    }

    public MessagePartsDao getMessagePartsDao() {
        return messagePartsDao;
    }

    public ThreadsDao getThreadsDao() {
        return threadsDao;
    }

    public RemoteAppInfoDao getRemoteAppInfoDao() {
        // Last of the getters; every DAO field has exactly one accessor.
        return remoteAppInfoDao;
    }

}
