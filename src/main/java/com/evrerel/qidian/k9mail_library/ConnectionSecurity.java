package com.evrerel.qidian.k9mail_library;

/**
 * 与邮件服务器的连接方式：明文，或整个连接走 SSL/TLS。
 */
public enum ConnectionSecurity {
    NONE,
    SSL_TLS_REQUIRED
}
