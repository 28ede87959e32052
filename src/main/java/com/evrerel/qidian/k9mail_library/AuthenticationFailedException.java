package com.evrerel.qidian.k9mail_library;

/**
 * 服务器拒绝了用户名或密码。
 */
public class AuthenticationFailedException extends MessagingException {

    public AuthenticationFailedException(String message, Throwable cause) {
        super(message, cause);
    }
}
