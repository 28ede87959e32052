/*
 * Holds one comment on a moment, serializable so it can be passed or stored as a whole. It carries
 * the commenter's UserInfo and, for a reply, the replied-to user's UserInfo. Equality and hashing
 * both go only by comment_id.
 */
package com.evrerel.qidian.workmoments.entity;

import java.io.Serializable;

public class CommentBean implements Serializable{
    /**
     * Serialized copies stay readable as long as this value is not changed.
     */
    private static final long serialVersionUID = 1L;
    String comment_id;
    String content;
    String create_time;

    UserInfo userinfo; // 该条评论的评论者信息

    UserInfo replyUserinfo; // 如果该条评论是回复某人的，该人的信息

    String father_id; // 该条评论所述的说说id
    String father_owner_id;//该条评论所属说说的owner_id

    String owner_id; // 评论者id
    String moment_id;
    public String getComment_id() {
        return comment_id;
    }

    public void setComment_id(String comment_id) {
        this.comment_id = comment_id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getOwner_id() {
        return owner_id;
    }

    public void setOwner_id(String owner_id) {
        this.owner_id = owner_id;
    }

    public UserInfo getReplyUserinfo() {
        return replyUserinfo;
    }

    public void setReplyUserinfo(UserInfo replyUserinfo) {
        this.replyUserinfo = replyUserinfo;
    }

    public UserInfo getUserinfo() {
        return userinfo;
    }

    public void setUserinfo(UserInfo userinfo) {
        this.userinfo = userinfo;
    }

    public String getFather_id() {
        return father_id;
    }

    public void setFather_id(String father_id) {
        this.father_id = father_id;
    }

    public String getFather_owner_id() {
        return father_owner_id;
    }

    public void setFather_owner_id(String father_owner_id) {
        this.father_owner_id = father_owner_id;
    }

    public String getMoment_id() {
        return moment_id;
    }

    public void setMoment_id(String moment_id) {
        this.moment_id = moment_id;
    }

    @Override
    public boolean equals(Object o) {
        // Two comments with the same comment_id are equal whatever their content; the other
        // object's id is dereferenced, so a matching instance with a null comment_id throws
        // NullPointerException.
        return o instanceof CommentBean && ((CommentBean) o).getComment_id().equals(comment_id);
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }
    @Override
    public int hashCode() {
        // The hash uses comment_id, the same field that equality uses.
        return comment_id == null ? 0 : comment_id.hashCode();
    }
}
