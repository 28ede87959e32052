package com.evrerel.qidian.app.db.bean;

import com.evrerel.qidian.app.db.dao.DaoSession;
import com.evrerel.qidian.app.db.dao.DynamicDao;
import com.evrerel.qidian.app.db.dao.TaskDao;

import de.greenrobot.dao.DaoException;

import java.util.ArrayList;
import java.util.List;

/**
 * taskId is a primitive long, so it is never null. After the no-arg constructor it is 0, and a
 * first getDynamics call would then query with 0.
 */
public class Task {

    private long taskId;
    private String content;
    private String description;
    private String descriptionBrief;
    private String quote;
    private Integer quoteType;
    private Long timeOfDead;
    private Long timeOfCreate;
    private Long timeOfUpdate;
    private String members;
    private String creator;
    private Integer statusCnt;
    private Long statusReadTime;
    private Integer category;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient TaskDao myDao;

    /**
     * Holds the cached to-many list. A null value means it is not loaded yet, and the next
     * getDynamics call will query.
     */
    private List<Dynamic> dynamics;
    public Task() {
    }

    public Task(long taskId) {
        this.taskId = taskId;
    }

    public Task(long taskId, String content, String description, String descriptionBrief, String quote, Integer quoteType, Long timeOfDead, Long timeOfCreate, Long timeOfUpdate, String members, String creator, Integer statusCnt, Long statusReadTime, Integer category) {
        this.taskId = taskId;
        this.content = content;
        this.description = description;
        this.descriptionBrief = descriptionBrief;
        this.quote = quote;
        this.quoteType = quoteType;
        this.timeOfDead = timeOfDead;
        this.timeOfCreate = timeOfCreate;
        this.timeOfUpdate = timeOfUpdate;
        this.members = members;
        this.creator = creator;
        this.statusCnt = statusCnt;
        this.statusReadTime = statusReadTime;
        this.category = category;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getTaskDao() : null;
    }

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescriptionBrief() {
        return descriptionBrief;
    }

    public void setDescriptionBrief(String descriptionBrief) {
        this.descriptionBrief = descriptionBrief;
    }

    public String getQuote() {
        return quote;
    }

    public void setQuote(String quote) {
        this.quote = quote;
    }

    public Integer getQuoteType() {
        return quoteType;
    }

    public void setQuoteType(Integer quoteType) {
        this.quoteType = quoteType;
    }

    public Long getTimeOfDead() {
        return timeOfDead;
    }

    public void setTimeOfDead(Long timeOfDead) {
        this.timeOfDead = timeOfDead;
    }

    public Long getTimeOfCreate() {
        return timeOfCreate;
    }

    public void setTimeOfCreate(Long timeOfCreate) {
        this.timeOfCreate = timeOfCreate;
    }

    public Long getTimeOfUpdate() {
        return timeOfUpdate;
    }

    public void setTimeOfUpdate(Long timeOfUpdate) {
        this.timeOfUpdate = timeOfUpdate;
    }

    public String getMembers() {
        return members;
    }

    public void setMembers(String members) {
        this.members = members;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public Integer getStatusCnt() {
        return statusCnt;
    }

    public void setStatusCnt(Integer statusCnt) {
        this.statusCnt = statusCnt;
    }

    public Long getStatusReadTime() {
        return statusReadTime;
    }

    public void setStatusReadTime(Long statusReadTime) {
        this.statusReadTime = statusReadTime;
    }

    public Integer getCategory() {
        return category;
    }

    public void setCategory(Integer category) {
        this.category = category;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Dynamic> getDynamics() {
        // The query runs outside the lock, so two threads can both query. Only the first result is
        // kept, and both threads return that same list.
        if (dynamics == null) {
            // Being detached only matters when nothing is cached yet. A list that was loaded
            // earlier or supplied through setDynamicList is returned even without a session.
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            DynamicDao targetDao = daoSession.getDynamicDao();
            // This uses the taskId from the time of loading. Changing taskId later has no effect
            // on the cached list until resetDynamics is called.
            List<Dynamic> dynamicsNew = targetDao._queryTask_Dynamics(taskId);
            synchronized (this) {
                if(dynamics == null) {
                    dynamics = dynamicsNew;
                }
            }
        }
        return dynamics;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetDynamics() {
        // This is synchronized on the same monitor as the check-and-store in getDynamics.
        dynamics = null;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.refresh(this);
    }


    //数据库中没有字段
    public List<Dynamic> getDynamicList() {
        // Returns the cache as it is and never queries. The result is null if nothing has been
        // loaded or set.
        return dynamics;
    }

    /**
     * A non-null argument replaces the cached list with a copy of it. A list returned earlier keeps
     * its contents. A null argument clears the cache, so the next getDynamics call queries again.
     */
    public void setDynamicList(List<Dynamic> dynamicList) {
        if(dynamicList != null){
            dynamics = new ArrayList<Dynamic>(dynamicList);
        }else{
            dynamics = null;
        }
    }
}
