/*
 * Integer codes marking a moment or a comment as already deleted.
 */
package com.evrerel.qidian.workmoments.util;

/**
 * ErrorCode: 错误code定义
 */

public class ErrorCode {

    public static final int CODE_MOMENT_DELETE = 1006; //朋友圈已删除
    public static final int CODE_COMMENT_DELETE = 1007; //评论已删除
}
