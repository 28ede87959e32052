/*
 * Request kinds; each moments task switches on this to choose its parsing.
 */
package com.evrerel.qidian.workmoments.task;

public enum MomentRequestType {
    timeline,
    comment,
    like,
    moment_publish,
    notify_red_dot,
    notify,
    create_comment,
    like_it,
    delete_moment,
    delete_comment,
    thumb_pic

}
