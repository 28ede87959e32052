package com.evrerel.qidian.k9mail_library;

/**
 * 登录邮件服务器的认证方式（用户名 + 密码）。
 */
public enum AuthType {
    PLAIN
}
