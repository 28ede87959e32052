/*
 * Adds the moment's comment and like counts to the result code. The comment list and liker list
 * results extend it, so every such answer carries both counts.
 */
package com.evrerel.qidian.workmoments.entity.response;

import com.evrerel.qidian.workmoments.entity.BaseResult;

/**
 * A result carrying the moment's current comment and like counts.
 */
public class CountResult extends BaseResult {
    int comment_num;
    int like_num;

    public int getComment_num() {
        return comment_num;
    }

    public void setComment_num(int comment_num) {
        this.comment_num = comment_num;
    }

    public int getLike_num() {
        return like_num;
    }

    public void setLike_num(int like_num) {
        this.like_num = like_num;
    }
}
