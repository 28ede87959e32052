package com.evrerel.qidian.k9mail_library;

import java.security.cert.CertificateException;

import javax.net.ssl.SSLException;

/**
 * 邮箱的收信端（远程为 store.RemoteStore）。
 */
public abstract class Store {

    /**
     * 连接并登录一次，检查帐号设置是否可用。
     */
    public abstract void checkSettings() throws MessagingException;

    /**
     * 把邮件包（javax.mail）的异常换成本库的异常：密码错误、证书不被信任、其他。
     */
    protected static MessagingException toMessagingException(Exception e) {
        if (e instanceof MessagingException) {
            return (MessagingException) e;
        }
        if (e instanceof javax.mail.AuthenticationFailedException) {
            return new AuthenticationFailedException(e.getMessage(), e);
        }
        for (Throwable cause = e; cause != null; cause = cause.getCause()) {
            if (cause instanceof SSLException || cause instanceof CertificateException) {
                return new CertificateValidationException(e.getMessage(), e);
            }
        }
        return new MessagingException(e.getMessage(), e);
    }
}
