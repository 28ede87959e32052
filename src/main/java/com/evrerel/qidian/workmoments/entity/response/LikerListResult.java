package com.evrerel.qidian.workmoments.entity.response;

import com.evrerel.qidian.workmoments.entity.BaseResult;
import com.evrerel.qidian.workmoments.entity.LikerBean;

import java.util.List;

/**
 * A page of a moment's likes, with the moment's current comment and like counts.
 */
public class LikerListResult extends BaseResult {
    List<LikerBean> likers;
    int comment_num;
    int like_num;

    public List<LikerBean> getLikers() {
        return likers;
    }

    public void setLikers(List<LikerBean> likers) {
        this.likers = likers;
    }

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
