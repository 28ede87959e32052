/*
 * Holds one work-moment post: text, author UserInfo, counters, a liked marker, and JSON strings
 * for images, comments and likes. setImg, setComments and setLikes keep the raw string and also
 * parse it with fastjson into the typed lists imageUrls, commentsList and likesList. isShowAll,
 * lineCount and top are extra state that MomentResolver's column mapping does not store. Equality
 * and hashing go only by moment_id, so it must be set before the bean is compared or hashed.
 */
package com.evrerel.qidian.workmoments.entity;

import com.alibaba.fastjson.JSON;
import com.evrerel.qidian.common.utils.MyLogger;

import java.io.Serializable;
import java.util.List;

import org.apache.http.util.TextUtils;

public class MomentBean implements Serializable {
    private static final long serialVersionUID = 1L;
    String content;
    String img;
    String father_id;
    String moment_id;
    /**
     * MomentResolver stores and restores the author's avatar through userinfo, not through this
     * field.
     */
    String avatar;
    String owner_id;
    int comment_num;
    int like_num;
    String create_time;
    String liked;
    UserInfo userinfo;
    boolean isShowAll = false;
    int lineCount = 0;
    List<ImageBean> imageUrls;
    boolean top;

    public void setLineCount(int lineCount) {
        this.lineCount = lineCount;
    }

    public int getLineCount() {
        return lineCount;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
        MyLogger.getLogger(getClass().getName()).d("img = " + img);
        // Null, empty or "[]" input skips parsing and leaves the earlier imageUrls in place rather
        // than clearing it; a parse failure is printed and also leaves the old list.
        if (!TextUtils.isEmpty(img) && !img.equals("[]")) {
            try {
                imageUrls = JSON.parseArray(img, ImageBean.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public String getFather_id() {
        return father_id;
    }

    public void setFather_id(String father_id) {
        this.father_id = father_id;
    }

    public String getMoment_id() {
        return moment_id;
    }

    public void setMoment_id(String moment_id) {
        this.moment_id = moment_id;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getOwner_id() {
        return owner_id;
    }

    public void setOwner_id(String owner_id) {
        this.owner_id = owner_id;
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

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getLiked() {
        return liked;
    }

    public void setLiked(String liked) {
        this.liked = liked;
    }

    String comments;
    String likes;

    public UserInfo getUserinfo() {
        return userinfo;
    }

    public void setUserinfo(UserInfo userinfo) {
        this.userinfo = userinfo;
    }

    public boolean isShowAll() {
        return isShowAll;
    }

    public void setShowAll(boolean isShowAll) {
        this.isShowAll = isShowAll;
    }

    public List<ImageBean> getImageUrls() {
        return imageUrls;
    }

    public void setImageUrls(List<ImageBean> imageUrls) {
        this.imageUrls = imageUrls;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
        MyLogger.getLogger(getClass().getName()).d("comments = " + comments);
        // Same rule as setImg: an empty value or "[]" keeps the previous commentsList, and bad
        // JSON prints a stack trace and keeps it too.
        if (!TextUtils.isEmpty(comments) && !comments.equals("[]")) {
            try {
                commentsList = JSON.parseArray(comments, CommentBean.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public String getLikes() {
        return likes;
    }

    public void setLikes(String likes) {
        this.likes = likes;
        MyLogger.getLogger(getClass().getName()).d("likes = " + likes);
        // Same rule again for likesList: empty input, "[]" or a parse failure leave the previous
        // list unchanged.
        if (!TextUtils.isEmpty(likes) && !likes.equals("[]")) {
            try {
                likesList = JSON.parseArray(likes, LikerBean.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public List<CommentBean> getCommentsList() {
        return commentsList;
    }

    public void setCommentsList(List<CommentBean> commentsList) {
        this.commentsList = commentsList;
    }

    public List<LikerBean> getLikesList() {
        return likesList;
    }

    public void setLikesList(List<LikerBean> likesList) {
        this.likesList = likesList;
    }

    /**
     * Filled either by parsing in setComments and setLikes or by the direct setters; the direct
     * setters do not update the raw strings, so the two forms can differ.
     */
    List<CommentBean> commentsList;
    List<LikerBean> likesList;

    @Override
    public boolean equals(Object o) {
        // Moments are equal when their moment_id matches; a matching instance with a null
        // moment_id throws NullPointerException.
        return o instanceof MomentBean && ((MomentBean) o).getMoment_id().equals(moment_id);
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    public boolean getTop() {
        return top;
    }

    public void setTop(boolean top) {
        this.top = top;
    }

    @Override
    public int hashCode() {
        // Must stay consistent with equals, and throws NullPointerException while moment_id is
        // null.
        return moment_id.hashCode();
    }
}
