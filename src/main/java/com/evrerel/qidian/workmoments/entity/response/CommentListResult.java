package com.evrerel.qidian.workmoments.entity.response;

import com.evrerel.qidian.workmoments.entity.CommentBean;

import java.util.List;

/**
 * A page of a moment's comments, with the moment's current comment and like counts.
 */
public class CommentListResult extends CountResult {
    List<CommentBean> comments;

    public List<CommentBean> getComments() {
        return comments;
    }

    public void setComments(List<CommentBean> comments) {
        this.comments = comments;
    }
}
