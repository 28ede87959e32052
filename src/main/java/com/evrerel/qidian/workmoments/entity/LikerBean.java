/*
 * Holds one like on a moment, with its id, time and the liker's UserInfo. It is serializable, and
 * equality and hashing go by like_id alone.
 */
package com.evrerel.qidian.workmoments.entity;

import java.io.Serializable;

public class LikerBean implements Serializable {
    private static final long serialVersionUID = 1L;
    String like_id;
    String create_time;
    UserInfo userinfo;

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public UserInfo getUserinfo() {
        return userinfo;
    }

    public void setUserinfo(UserInfo userinfo) {
        this.userinfo = userinfo;
    }

    public String getLike_id() {
        return like_id;
    }

    public void setLike_id(String like_id) {
        this.like_id = like_id;
    }


    @Override
    public boolean equals(Object o) {
        // Likes with the same like_id are equal; a matching instance with a null like_id throws
        // NullPointerException.
        return o instanceof LikerBean && ((LikerBean) o).getLike_id().equals(like_id);
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }
    @Override
    public int hashCode() {
        // Requires like_id to be set: with a null id this throws NullPointerException, for example
        // when the bean is put into a HashSet.
        return like_id.hashCode();
    }
}
