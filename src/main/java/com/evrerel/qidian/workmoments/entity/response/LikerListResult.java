package com.evrerel.qidian.workmoments.entity.response;

import com.evrerel.qidian.workmoments.entity.LikerBean;

import java.util.List;

/**
 * A page of a moment's likes, with the moment's current comment and like counts.
 */
public class LikerListResult extends CountResult {
    List<LikerBean> likers;

    public List<LikerBean> getLikers() {
        return likers;
    }

    public void setLikers(List<LikerBean> likers) {
        this.likers = likers;
    }
}
