/*
 * Holds one notification about a moment: the moment it belongs to, an integer notify_type, and the
 * comment, reply comment or like attached to it. It is a plain holder with no logic of its own,
 * and any field that does not apply to a notification stays null.
 */
package com.evrerel.qidian.workmoments.entity;

public class NotifyBean {
    MomentBean moment; // 该条消息所属的说说
    int notify_type; // 通知消息的类型
    CommentBean comment;
    /**
     * A second CommentBean next to comment, for a notification that carries a reply comment.
     */
    CommentBean reply_comment;
    LikerBean like;

    public int getNotify_type() {
        return notify_type;
    }

    public void setNotify_type(int notify_type) {
        this.notify_type = notify_type;
    }

    public MomentBean getMoment() {
        return moment;
    }

    public void setMoment(MomentBean moment) {
        this.moment = moment;
    }

    public CommentBean getComment() {
        return comment;
    }

    public void setComment(CommentBean comment) {
        this.comment = comment;
    }

    public CommentBean getReply_comment() {
        return reply_comment;
    }

    public void setReply_comment(CommentBean reply_comment) {
        this.reply_comment = reply_comment;
    }

    public LikerBean getLike() {
        return like;
    }

    public void setLike(LikerBean like) {
        this.like = like;
    }

}
